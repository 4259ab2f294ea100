/*
 * Replays a device session from an argument file. The options set up a DeviceSession, and each
 * command becomes an intent, a file copy or a dialog click. After every command it prints and
 * saves the dialogs that appeared, then lets up to five seconds of delayed work run. At the end it
 * lets up to 600 seconds pass and saves a PNG of each activity started. Lines beginning with ==
 * mark commands, dialogs and screen files.
 */
package com.samsung.sec.android.application.csc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * What ./device runs (not a test: the default test run skips it). Its arguments, one a line, are in
 * the file named by the system property device.args:
 * [--prop KEY=VALUE]... [--package NAME]... [--sim MCCMNC[:IMSI]] [--user N] [--wifi-only] COMMAND...,
 * where a COMMAND is broadcast ACTION [-d URI] [extras], startservice CLASS [extras], start CLASS
 * [extras], push LOCAL DEVICE_PATH or click TEXT, and extras are --es K V, --ei K N, --ez K true|false.
 * A LOCAL path is taken from the folder named by the system property device.cwd.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRunner {
    // the device's clock moves on between two commands, as it would between two adb commands
    static final int SECONDS_BETWEEN_COMMANDS = 5;

    /**
     * Counts the dialog screens saved across all commands, so the PNGs are named dialog-0,
     * dialog-1 and so on without clashing.
     */
    private int shownDialogs = 0;

    @Test
    public void run() throws Exception {
        // Each line is one argument, so a value that contains spaces stays a single argument.
        List<String> args = Files.readAllLines(new File(System.getProperty("device.args")).toPath(), StandardCharsets.UTF_8);
        ShadowLog.stream = System.out;
        boolean wifiOnly = args.contains("--wifi-only");
        // --wifi-only and --user are read before the session exists because its constructor needs
        // them; the loop below then steps over them.
        int user = args.contains("--user") ? Integer.parseInt(args.get(args.indexOf("--user") + 1)) : 0;
        // echo true makes the session print each intent that the app starts or broadcasts.
        DeviceSession device = new DeviceSession(wifiOnly, user, true);
        int i = 0;
        // Each branch moves i past its own values; a value missing at the end of the file makes
        // args.get throw IndexOutOfBoundsException.
        while (i < args.size()) {
            String arg = args.get(i++);
            if (arg.equals("--prop")) {
                String[] kv = args.get(i++).split("=", 2);
                // The limit of 2 keeps any later '=' inside the value; a KEY with no '=' makes
                // kv[1] throw.
                device.setProp(kv[0], kv[1]);
            } else if (arg.equals("--package")) {
                device.installPackage(args.get(i++));
            } else if (arg.equals("--sim")) {
                // a SIM's IMSI is its MCC and MNC, then its subscriber number
                String[] sim = args.get(i++).split(":", 2);
                // Without an IMSI, the MCCMNC is padded with zeros and cut to 15 digits: 20801
                // becomes 208010000000000.
                device.insertSim(sim[0], sim.length > 1 ? sim[1] : (sim[0] + "0000000000").substring(0, 15));
            } else if (arg.equals("--user")) {
                // Skips the user number, which was already used above.
                i++;
            } else if (arg.equals("push") || arg.equals("click")) {
                String target = args.get(i++);
                if (arg.equals("push")) {
                    Path to = Paths.get(args.get(i++));
                    System.out.println("== push " + target + " " + to);
                    Files.createDirectories(to.getParent());
                    // The LOCAL path is resolved against device.cwd, or the working folder if that
                    // property is unset, and any file already at the device path is overwritten.
                    Files.copy(Paths.get(System.getProperty("device.cwd", ".")).resolve(target), to, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    System.out.println("== click " + target);
                    device.click(target);
                }
                showDialogs(device);
                // Time passes only after the command's work has settled and its dialogs are
                // printed; a dialog raised by delayed work is printed after the next command, or
                // at the end.
                device.passTime(SECONDS_BETWEEN_COMMANDS);
            } else if (!arg.equals("--wifi-only")) {
                String target = args.get(i++);
                Intent intent = new Intent();
                if (arg.equals("broadcast")) {
                    intent.setAction(target);
                } else {
                    // A CLASS without a dot is taken as relative to this package, so
                    // CscVerifierActivity becomes
                    // com.samsung.sec.android.application.csc.CscVerifierActivity inside the app's
                    // own package.
                    intent.setComponent(new ComponentName(device.app, target.contains(".") ? target : getClass().getPackage().getName() + "." + target));
                }
                // Options continue while the next argument starts with '-', so the next command
                // word ends them.
                while (i < args.size() && args.get(i).startsWith("-")) {
                    String option = args.get(i++);
                    if (option.equals("-d")) {
                        intent.setData(Uri.parse(args.get(i++)));
                    } else if (option.equals("--es")) {
                        intent.putExtra(args.get(i++), args.get(i++));
                    } else if (option.equals("--ei")) {
                        intent.putExtra(args.get(i++), Integer.parseInt(args.get(i++)));
                    } else if (option.equals("--ez")) {
                        intent.putExtra(args.get(i++), Boolean.parseBoolean(args.get(i++)));
                    } else {
                        throw new IllegalArgumentException("unknown option " + option);
                    }
                }
                System.out.println("== " + arg + " " + DeviceSession.describe(intent));
                if (arg.equals("broadcast")) {
                    device.broadcast(intent);
                } else if (arg.equals("startservice")) {
                    device.startService(intent);
                } else if (arg.equals("start")) {
                    device.startActivity(intent);
                } else {
                    // An unknown command word is rejected only at this point, after its target and
                    // options have been parsed.
                    throw new IllegalArgumentException("unknown command " + arg);
                }
                showDialogs(device);
                device.passTime(SECONDS_BETWEEN_COMMANDS);
            }
        }
        // Lets delayed work run for up to ten minutes, stopping sooner once the main looper has
        // nothing scheduled.
        device.passTime(600);
        showDialogs(device);
        // The index n numbers the PNGs in start order, so two activities of the same class get
        // different files.
        for (int n = 0; n < device.activities.size(); n++) {
            Activity activity = device.activities.get(n).get();
            System.out.println("== screen of " + activity.getClass().getSimpleName() + ": "
                    + savePng(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-" + n));
        }
        System.out.println("== end of session");
    }

    /** Prints each dialog the app has newly put on screen, its title, items and buttons, and saves a PNG of it. */
    private void showDialogs(DeviceSession device) throws Exception {
        // newDialogs returns only the dialogs shown since the previous call, so each dialog is
        // printed once even while it stays on screen.
        for (Dialog dialog : device.newDialogs()) {
            StringBuilder shown = new StringBuilder("== dialog: ").append(shadowOf(dialog).getTitle());
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                CharSequence[] items = shadowOf(alert).getItems();
                // getItems is null for a dialog without a list, and then no items part is printed.
                if (items != null) {
                    shown.append(" | items: ").append(String.join(", ", Arrays.asList(items)));
                }
                shown.append(" | buttons:");
                for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    // Only buttons that exist and are visible are listed, so a dialog's unused
                    // buttons are left out.
                    if (alert.getButton(button) != null && alert.getButton(button).getVisibility() == View.VISIBLE) {
                        shown.append(" ").append(alert.getButton(button).getText());
                    }
                }
            }
            System.out.println(shown);
            System.out.println("== screen of the dialog: " + savePng(dialog.getWindow().getDecorView(), "dialog-" + shownDialogs++));
        }
    }

    private static File savePng(View view, String name) throws Exception {
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Files go under target/device relative to the working folder, and a later run with the
        // same name replaces them.
        File png = new File("target/device/" + name + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
