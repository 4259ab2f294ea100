/*
 * Starts a process log and CscVerifierLog, launches CscCompareService, and shows text that is
 * pushed to it through static methods. It holds the live instance in sInstance from onCreate until
 * onDestroy. addTextView, addTextViewLine and endUI do nothing while no instance is held;
 * otherwise they post their work with runOnUiThread, so they may be called from any thread. The
 * save button asks CscVerifierLog to write the log file unless a save is already running.
 */
package com.samsung.sec.android.application.csc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

// The *#9920# screen: runs the CSC verification and shows its log as it arrives.
public class CscVerifierActivity extends Activity {

    private static CscVerifierActivity sInstance = null;

    private TextView mLogText;
    private ScrollView mLogScroll;
    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csc_verifier);
        mLogText = (TextView) findViewById(R.id.log_text);
        mLogScroll = (ScrollView) findViewById(R.id.log_scroll);
        mSaveButton = (Button) findViewById(R.id.save_log);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!CscVerifierLog.getInstance().isSavingLog()) {
                    CscVerifierLog.getInstance().saveLogFile();
                }
            }
        });
        // This is set before the log and the service are started, so any addTextView call from
        // then on finds this screen.
        sInstance = this;

        CscUtil.startProcessLog("compare");
        CscVerifierLog.startLog();
        startService(new Intent(this, CscCompareService.class));
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this activity, so a newer instance
        // that already replaced it stays registered.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public static CscVerifierActivity getInstance() {
        return sInstance;
    }

    public static boolean isEnableUI() {
        return sInstance != null;
    }

    // type 0 plain, 1 a failure, 3 the final success, 4 the final failure
    public static void addTextView(String text, int type) {
        // The static is read once, so the null check and the posted Runnable use the same activity
        // even if sInstance changes in between.
        final CscVerifierActivity activity = sInstance;
        if (activity == null) {
            return;
        }
        final SpannableString piece = new SpannableString(text);
        // Types 1 and 4 share red and type 3 is blue; any other value, 2 included, is left
        // uncoloured.
        if (type == 1 || type == 4) {
            piece.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (type == 3) {
            piece.setSpan(new ForegroundColorSpan(Color.BLUE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.mLogText.append(piece);
                // The scroll is queued behind the append, so fullScroll reaches the bottom that
                // includes the new text.
                activity.mLogScroll.post(new Runnable() {
                    public void run() {
                        activity.mLogScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * This takes the same type codes as addTextView and only adds the line break.
     */
    public static void addTextViewLine(String text, int type) {
        addTextView(text + "\n", type);
    }

    // the verification has ended: its log can be saved now
    public static void endUI() {
        final CscVerifierActivity activity = sInstance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.mSaveButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Unlike the static helpers, this needs an instance, which callers get from getInstance;
     * getInstance returns null when no screen is open.
     */
    public void updateToast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CscVerifierActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
