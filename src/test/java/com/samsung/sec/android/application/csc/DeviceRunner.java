package com.samsung.sec.android.application.csc;

import android.app.Activity;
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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * What ./device runs (not a test: the default test run skips it). Its arguments, one a line, are in
 * the file named by the system property device.args:
 * [--prop KEY=VALUE]... [--package NAME]... [--wifi-only] COMMAND..., where a COMMAND is
 * broadcast ACTION [-d URI] [extras], startservice CLASS [extras] or start CLASS [extras], and
 * extras are --es K V, --ei K N, --ez K true|false.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRunner {
    // the device's clock moves on between two commands, as it would between two adb commands
    static final int SECONDS_BETWEEN_COMMANDS = 5;

    @Test
    public void run() throws Exception {
        List<String> args = Files.readAllLines(new File(System.getProperty("device.args")).toPath(), StandardCharsets.UTF_8);
        ShadowLog.stream = System.out;
        boolean wifiOnly = args.contains("--wifi-only");
        DeviceSession device = new DeviceSession(wifiOnly, true);
        int i = 0;
        while (i < args.size()) {
            String arg = args.get(i++);
            if (arg.equals("--prop")) {
                String[] kv = args.get(i++).split("=", 2);
                device.setProp(kv[0], kv[1]);
            } else if (arg.equals("--package")) {
                device.installPackage(args.get(i++));
            } else if (!arg.equals("--wifi-only")) {
                String target = args.get(i++);
                Intent intent = new Intent();
                if (arg.equals("broadcast")) {
                    intent.setAction(target);
                } else {
                    intent.setComponent(new ComponentName(device.app, target.contains(".") ? target : getClass().getPackage().getName() + "." + target));
                }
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
                    throw new IllegalArgumentException("unknown command " + arg);
                }
                device.passTime(SECONDS_BETWEEN_COMMANDS);
            }
        }
        device.passTime(600);
        for (int n = 0; n < device.activities.size(); n++) {
            Activity activity = device.activities.get(n).get();
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File png = new File("target/device/" + activity.getClass().getSimpleName() + "-" + n + ".png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen of " + activity.getClass().getSimpleName() + ": " + png);
        }
        System.out.println("== end of session");
    }
}
