package com.samsung.sec.android.application.csc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.MediaStore;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.telephony.ISub;
import com.sec.android.app.CscFeature;

import devicestub.DeviceContentProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a phone for the app under Robolectric, as `adb shell am` would drive it:
 * it delivers intents, creates and starts the services and activities the app starts (Robolectric
 * only records them), idles the main looper and waits for the app's worker threads.
 */
class DeviceSession {
    // the subscription of the SIM in slot 0
    static final int SIM_SUB_ID = 1;

    // the device's other apps whose content providers the app writes and reads
    static final String[] PROVIDER_AUTHORITIES = {"com.android.contacts", "com.android.calendar", "call_log", "sms", "mms",
        "telephony", "nwkinfo", "media", "com.android.browser", "browser", "com.sec.android.app.sbrowser",
        "com.sec.android.app.sbrowser.operatorbookmarks", "com.android.partnerbookmarks", "com.sec.android.calendar.preference",
        "com.android.mms.csc.PreferenceProvider", "cloud", "InfoAlarm", "com.samsung.android.memo.count2",
        "com.sec.android.widgetapp.q1_penmemo", "com.samsung.sec.android.clockpackage",
        "com.sec.android.app.launcher.providers.LauncherProvider.id"};

    /**
     * One application for the session. All intents and providers go through it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Keyed by class, so a second start of a service reaches the instance already created.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Every service and activity start the app made, in order, as record() saw them.
     */
    final List<Intent> sent = new ArrayList<>();
    final int user;
    private int seenDialogs = 0;
    /**
     * The content each written path had before its first write, or null if it did not exist.
     */
    private final Map<Path, byte[]> savedFiles = new HashMap<>();
    private final List<Path> createdDirs = new ArrayList<>();
    /**
     * Threads alive at construction. Only threads started later are waited for by settle().
     */
    private final Set<Thread> baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final boolean echo;
    private int printedBroadcasts = 0;
    private int startId = 0;

    /** A freshly reset phone (or Wi-Fi-only device) on which the app runs for that user (0, the owner, or a secondary user). */
    DeviceSession(boolean wifiOnly, int user, boolean echo) {
        this.echo = echo;
        this.user = user;
        // User 0, the owner, exists already. Another user is added and made current before
        // dataDir() builds paths with it.
        if (user != 0) {
            ShadowUserManager users = shadowOf(app.getSystemService(UserManager.class));
            users.addUser(user, "User " + user, ShadowUserManager.FLAG_FULL);
            users.switchUser(user);
        }
        // the phone's external storage is /sdcard, where the app's own literal paths point too
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // a freshly reset phone: an empty data folder, no OMC result, and a new process with the app's singletons unset
        File dataDir = new File(dataDir(app.getPackageName()));
        // Created first because listFiles() returns null for a missing folder. If new, the folder
        // is also recorded for restoreFiles.
        makeDirs(dataDir.toPath());
        for (File f : dataDir.listFiles()) {
            f.delete();
        }
        // Deleted outright. restoreFiles does not put it back.
        new File("/data/misc/radio/omc/omc.status").delete();
        for (String authority : PROVIDER_AUTHORITIES) {
            // Each authority gets its own DeviceContentProvider, so the app's writes to these
            // providers can be read back.
            Robolectric.setupContentProvider(DeviceContentProvider.class, authority);
        }
        // Static state left by a previous session would otherwise carry over into this one.
        CscTgManager.instance.mTgTable = null;
        ReflectionHelpers.setStaticField(CscSimProfile.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CscIms.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CscVerifierLog.class, "sCscVerifierLog", null);
        ReflectionHelpers.setStaticField(CscFeature.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CscUtil.class, "mWakeLock", null);
        // On a phone, isNetworkSupported answers true for any type. Every other call goes to the
        // original service. A Wi-Fi-only device keeps Robolectric's answers.
        if (!wifiOnly) {
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            final IConnectivityManager service = ReflectionHelpers.getField(cm, "mService");
            ReflectionHelpers.setField(cm, "mService", Proxy.newProxyInstance(IConnectivityManager.class.getClassLoader(),
                    new Class<?>[] {IConnectivityManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("isNetworkSupported")) {
                            return true;
                        }
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the service's own exception instead of the reflective
                            // wrapper, so callers see what the service threw.
                            throw e.getCause();
                        }
                    }));
        }
    }

    /** Writes a device file, keeping what stood there so that restoreFiles() puts it back (and removes new folders). */
    void writeFile(String path, String content) throws IOException {
        Path file = Paths.get(path);
        // Only a path's first write saves its old content. Later writes in the session keep that,
        // so restoring returns the state from before the session.
        if (!savedFiles.containsKey(file)) {
            savedFiles.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
        }
        makeDirs(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Creates a device folder, keeping the first new folder of its path so that restoreFiles() removes it. */
    private void makeDirs(Path folder) {
        Path newFolder = null;
        // Walks up to the highest missing ancestor. For /system/csc/x with only / present, /system
        // is recorded, and deleting it removes the whole new branch. Nothing is recorded when the
        // folder already exists.
        for (Path dir = folder; !Files.exists(dir); dir = dir.getParent()) {
            newFolder = dir;
        }
        if (newFolder != null) {
            createdDirs.add(newFolder);
        }
        folder.toFile().mkdirs();
    }

    void restoreFiles() throws IOException {
        for (Map.Entry<Path, byte[]> saved : savedFiles.entrySet()) {
            // A null means the file did not exist before the session, so it is deleted.
            if (saved.getValue() == null) {
                Files.deleteIfExists(saved.getKey());
            } else {
                Files.write(saved.getKey(), saved.getValue());
            }
        }
        savedFiles.clear();
        for (Path dir : createdDirs) {
            deleteTree(dir);
        }
        createdDirs.clear();
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            // Reverse order puts children before parents, so each folder is already empty when it
            // is deleted.
            Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    void setProp(String key, String value) {
        SystemProperties.set(key, value);
    }

    /** Installs a package, NAME or NAME/ACTIVITY_CLASS, with that activity and its data folder, empty as on a freshly reset phone. */
    void installPackage(String name) throws IOException {
        String[] parts = name.split("/", 2);
        PackageInfo info = new PackageInfo();
        info.packageName = parts[0];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = parts[0];
        info.applicationInfo.dataDir = dataDir(parts[0]);
        // Emptied before install as on a freshly reset phone. makeDirs then records the folder, so
        // restoreFiles removes it at the end.
        deleteTree(Paths.get(info.applicationInfo.dataDir));
        makeDirs(Paths.get(info.applicationInfo.dataDir));
        shadowOf(app.getPackageManager()).installPackage(info);
        if (parts.length > 1) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(parts[0], parts[1]));
        }
    }

    /** The data folder of a package for the session's user. */
    String dataDir(String packageName) {
        // For example, user 10 and com.android.browser give /data/user/10/com.android.browser.
        return "/data/user/" + user + "/" + packageName;
    }

    /**
     * A SIM in slot 0, as a phone has it once the SIM is loaded: an active subscription, the operator
     * and IMSI that TelephonyManager answers for it (through the phone's subscription and subscriber
     * info services), and the system properties the phone sets for a loaded SIM.
     */
    void insertSim(String mccmnc, String imsi) {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(SIM_SUB_ID).setSimSlotIndex(0).setMcc(mccmnc.substring(0, 3)).setMnc(mccmnc.substring(3)).buildSubscriptionInfo());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(mccmnc);
        // Only SIM_SUB_ID is in a slot, slot 0. Any other subscription answers -1.
        phoneService("isub", ISub.class, (method, args) -> method.equals("getPhoneId") ? ((int) args[0] == SIM_SUB_ID ? 0 : -1) : null);
        phoneService("iphonesubinfo", IPhoneSubInfo.class,
                (method, args) -> method.equals("getSubscriberIdForSubscriber") && (int) args[0] == SIM_SUB_ID ? imsi : null);
        setProp("gsm.sim.operator.numeric", mccmnc);
        setProp("gsm.sim.state", "READY");
    }

    /** Registers a service of the phone process that answers some of its methods; the others answer null, 0 or false. */
    private static <T extends IInterface> void phoneService(String name, Class<T> type, BiFunction<String, Object[], Object> answers) {
        Binder binder = new Binder();
        ShadowServiceManager.addBinderService(name, type, type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // asBinder always returns the same Binder, so the registered service has one
                    // fixed binder.
                    Object answer = method.getName().equals("asBinder") ? binder : answers.apply(method.getName(), args);
                    // A proxy must not return null for a primitive type, or the unboxing throws a
                    // NullPointerException.
                    if (answer == null && method.getReturnType().isPrimitive()) {
                        return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
                    }
                    return answer;
                })));
    }

    /** The dialogs the app has shown since the last call. */
    List<Dialog> newDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // A copy, since the shown list keeps growing. seenDialogs counts the dialogs already
        // returned.
        List<Dialog> fresh = new ArrayList<>(shown.subList(seenDialogs, shown.size()));
        seenDialogs = shown.size();
        return fresh;
    }

    /** A user's tap on the item or button with that text in the dialog on screen. */
    void click(String text) {
        Dialog dialog = null;
        // The last shown dialog that is still showing is the one on top.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                dialog = shown;
            }
        }
        if (dialog == null) {
            throw new IllegalStateException("no dialog on screen to click " + text);
        }
        ShadowAlertDialog alert = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog) : null;
        // A list item with exactly this text comes first. Otherwise any visible view showing it,
        // such as a button.
        int item = alert == null || alert.getItems() == null ? -1 : Arrays.asList(alert.getItems()).indexOf(text);
        if (item >= 0) {
            alert.clickOnItem(item);
        } else {
            View button = findText(dialog.getWindow().getDecorView(), text);
            if (button == null) {
                throw new IllegalStateException("nothing to click with the text " + text);
            }
            button.performClick();
        }
        settle();
    }

    /** The shown view in that tree whose text is that. */
    private static View findText(View view, String text) {
        // A hidden view hides its whole subtree, so nothing in it can be found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares with any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void broadcast(Intent intent) {
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            // The scan runs before the send, so the media entries exist when the receivers run.
            scanMedia(new File(intent.getData().getPath()));
        }
        app.sendBroadcast(intent);
        // The caller's own broadcast counts as already printed, so record() lists only what the
        // app sends after it.
        printedBroadcasts = shadowApp.getBroadcastIntents().size();
        // Robolectric keeps only the actions of a manifest receiver's filters, so an intent with data
        // misses it: deliver those as the system would, to the receivers the package manager resolves
        if (intent.getData() != null) {
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                // A new receiver instance for each delivery, and onReceive runs on the caller's
                // thread.
                try {
                    ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                            .onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        settle();
    }

    void startService(Intent intent) {
        app.startService(intent);
        settle();
    }

    void startActivity(Intent intent) {
        // Required when an activity is started from an application context rather than from an
        // activity.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /** What the media scanner does before it announces MEDIA_SCANNER_FINISHED: an entry for each new audio file. */
    void scanMedia(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getAbsolutePath();
            // Files under /system go to the internal volume, everything else to the external one.
            Uri media = path.startsWith("/system/") ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            if (file.isDirectory()) {
                scanMedia(file);
                continue;
            }
            try (Cursor known = app.getContentResolver().query(media, null, "_data=?", new String[] {path}, null)) {
                // Files already in the media store are skipped, so scanning twice adds no
                // duplicates.
                if (known.getCount() > 0) {
                    continue;
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            // The title is the file name without its last extension: Csc_Test_Tone.ogg becomes
            // Csc_Test_Tone.
            values.put(MediaStore.Audio.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            // The kind is taken from the folder name in the path.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, path.contains("/ringtones/") ? 1 : 0);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, path.contains("/notifications/") ? 1 : 0);
            values.put(MediaStore.Audio.Media.IS_ALARM, path.contains("/alarms/") ? 1 : 0);
            // the device's media player plays what the scanner found
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, app.getContentResolver().insert(media, values)),
                    new ShadowMediaPlayer.MediaInfo());
        }
    }

    /** Runs what is due now until nothing more happens: looper tasks, started components, worker threads. */
    void settle() {
        // Gives up after two minutes, so a thread that never ends cannot hang the run.
        long deadline = System.currentTimeMillis() + 120_000;
        boolean busy = true;
        // Loops until a whole round found nothing to do.
        while (busy && System.currentTimeMillis() < deadline) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                busy = true;
                record("startService", intent);
                startServiceNow(intent);
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                busy = true;
                record("startActivity", intent);
                activities.add(Robolectric.buildActivity(componentClass(intent).asSubclass(Activity.class), intent).setup());
            }
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Unnamed threads get default names Thread-N. Threads the app names itself are not
                // waited for.
                if (!baseline.contains(t) && t.isAlive() && t.getName().matches("Thread-\\d+")) {
                    busy = true;
                    try {
                        // A short join per round, so looper tasks the thread posts can run between
                        // the waits.
                        t.join(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        // On interrupt, settling stops and the interrupt flag is kept for the
                        // caller.
                        return;
                    }
                }
            }
            // recorded after the wait, so that a broadcast from a thread that has just ended is not missed
            List<Intent> broadcasts = shadowApp.getBroadcastIntents();
            while (printedBroadcasts < broadcasts.size()) {
                record("broadcast", broadcasts.get(printedBroadcasts++));
            }
            // Work posted during this round keeps the loop going.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /** Lets time pass on the main looper, one second at a time, while delayed work is pending. */
    void passTime(int maxSeconds) {
        // A zero next-task time means nothing is scheduled. Each second is followed by settle(),
        // so a task's consequences run before the next second passes.
        for (int i = 0; i < maxSeconds && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    private void startServiceNow(Intent intent) {
        Class<? extends Service> cls = componentClass(intent).asSubclass(Service.class);
        ServiceController<? extends Service> controller = services.get(cls);
        // Created once per class. Later starts call onStartCommand on the same instance, as the
        // system does.
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
        }
        // Start ids count 1, 2, 3 and so on across all services in the session.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private Class<?> componentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void record(String what, Intent intent) {
        sent.add(intent);
        if (echo) {
            System.out.println(">> " + what + " " + describe(intent));
        }
    }

    static String describe(Intent intent) {
        // Uses the action if there is one, otherwise the component class.
        StringBuilder sb = new StringBuilder(intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName());
        if (intent.getData() != null) {
            sb.append(" ").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            sb.append(" {");
            // Keys are sorted so the printed line is the same on every run.
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                if (value instanceof byte[]) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : (byte[]) value) {
                        // Byte arrays print as uppercase hex, two digits per byte: {1, -1} gives
                        // 01FF.
                        hex.append(String.format("%02X", b));
                    }
                    value = hex;
                }
                sb.append(' ').append(key).append('=').append(value);
            }
            sb.append(" }");
        }
        return sb.toString();
    }

    /** The intents the app broadcast so far with that action. */
    List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Includes the broadcasts sent through broadcast(), not only those the app sent.
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    Context context() {
        return app;
    }
}
