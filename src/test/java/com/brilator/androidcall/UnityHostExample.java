/*
 * Acts as the Unity game and makes, in the game's order, the calls its scripts make into the
 * plug-in, printing each result for a person to read instead of asserting. The inputs come from
 * system properties: the game object name, an optional APK to install, and an optional base64
 * image. The install path runs twice on one copied file, first with the shadow's default install
 * permission and then with the permission granted, so both outcomes are printed.
 */
package com.brilator.androidcall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the Unity game's part, under Robolectric: the calls its scripts make into the plug-in.
 * Inputs: -Dgame.object=NAME -Dapk=FILE -Dimage=BASE64 (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // The activity must exist and be published through currentActivity before GetInstance,
        // because the bridge attaches to that activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        MyCall call = MyCall.GetInstance(System.getProperty("game.object", "AndroidCall"));
        // Runs the pending fragment transaction, so the "attached" line can print true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("attached: " + (activity.getFragmentManager().findFragmentByTag("AndroidMyCall") == call));
        System.out.println("getAndroidSdk: " + call.getAndroidSdk());
        System.out.println("getStatusBarHeight: " + call.getStatusBarHeight());
        call.SetFullScreen();
        System.out.println("SetFullScreen: layoutInDisplayCutoutMode="
                + activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        System.out.println("getCurrActivity: " + call.getCurrActivity());

        String apk = System.getProperty("apk");
        if (apk != null) {
            // Copying into the external files directory keeps the file within the provider's
            // roots; a path elsewhere would print the IllegalArgumentException text instead.
            File update = new File(activity.getExternalFilesDir(null), new File(apk).getName());
            // Files.copy throws FileAlreadyExistsException if a file with this name is already
            // there.
            Files.copy(Paths.get(apk), update.toPath());
            install(call, activity, update.getPath());
            Shadows.shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            install(call, activity, update.getPath());
        }

        String image = System.getProperty("image");
        // With no -Dimage, image is null and the line prints "null", as UtilsTest expects for null
        // input.
        Bitmap bitmap = Utils.convertStringToBitmap(image);
        System.out.println("convertStringToBitmap: "
                + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activity
     * started by its own InstallNewApp.
     */
    private static void install(MyCall call, Activity activity, String path) throws Exception {
        System.out.println("InstallNewApp: " + call.InstallNewApp(path));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return;
        }
        System.out.println("  started: action=" + started.getAction() + " data=" + started.getData()
                + " type=" + started.getType() + " flags=0x" + Integer.toHexString(started.getFlags()));
        // Only content URIs are opened, since the settings intent from the denied path is not
        // expected to carry a content URI to read.
        if (started.getData() != null && "content".equals(started.getData().getScheme())) {
            try (InputStream in = activity.getContentResolver().openInputStream(started.getData())) {
                System.out.println("  installer reads " + in.readAllBytes().length + " bytes");
            }
        }
    }
}
