/*
 * Tests how the MyCall bridge behaves when Unity drives it under Robolectric. Each test starts
 * from a fresh process-wide state, sets a new activity as UnityPlayer.currentActivity, and obtains
 * the bridge through GetInstance. The tests cover attaching the bridge as a retained fragment, the
 * three outcomes of InstallNewApp, and the device and window queries. The install tests first set
 * the shadow package manager's install permission and then inspect the intent the bridge started.
 */
package com.brilator.androidcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyCallTest {
    /**
     * Set up again before each test and shared with MyCall through UnityPlayer.currentActivity.
     */
    private Activity activity;
    private MyCall call;

    /**
     * The order of steps matters: both static caches are reset before the activity exists, and
     * currentActivity is set before GetInstance, which attaches to whatever activity it finds
     * there.
     */
    @Before
    public void attach() throws Exception {
        // The bridge is a process-wide singleton; each test starts as a fresh game would.
        Field instance = MyCall.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        // Passing null as the target works because Instance is static; without this reset,
        // GetInstance would return the bridge bound to an earlier test's activity.
        instance.set(null, null);
        // FileProvider caches each authority's roots process-wide; each test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() drives the activity through its lifecycle, so its fragment manager can accept
        // the bridge's fragment.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The add stays pending: Unity may call the bridge before the main thread has run it.
        call = MyCall.GetInstance("GameManager");
    }

    @Test
    public void getInstanceAttachesOneRetainedFragment() {
        // Running the main looper commits the pending fragment add; before this, findFragmentByTag
        // would return null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(call, activity.getFragmentManager().findFragmentByTag("AndroidMyCall"));
        assertTrue(call.getRetainInstance());
        // A second name still returns the first bridge, so the game object name is fixed by the
        // first call.
        assertSame(call, MyCall.GetInstance("Other"));
    }

    @Test
    public void installWithoutPermissionOpensSettings() throws Exception {
        Shadows.shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // The bridge reports failure as the string "false" rather than throwing, and sends the
        // user to the unknown-sources settings screen instead of the installer.
        assertEquals("false", call.InstallNewApp(apk().getPath()));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
    }

    @Test
    public void installStartsInstallerWithProviderUriServingTheBytes() throws Exception {
        Shadows.shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = apk();
        assertEquals("true", call.InstallNewApp(apk.getPath()));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // Masking with only these two bits lets the bridge set further flags without breaking the
        // test.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, started.getFlags() & flags);
        Uri uri = started.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.brilator.hejiajuphone.fileprovider", uri.getAuthority());
        // Reading through the content resolver proves the provider maps the URI back to the same
        // file, which is what the installer would read.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void installOutsideProviderRootsReturnsTheError() throws Exception {
        Shadows.shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The temp file is created under java.io.tmpdir, not under the external files directory,
        // so FileProvider's getUriForFile rejects it with IllegalArgumentException.
        File outside = File.createTempFile("update", ".apk");
        String result = call.InstallNewApp(outside.getPath());
        // The bridge returns the exception text instead of throwing, and the assertion message
        // shows that text when it fails.
        assertTrue(result, result.startsWith(IllegalArgumentException.class.getName()));
        // An empty queue shows the bridge stopped before it started any activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reportsDeviceAndWindow() {
        // This ties the test to Robolectric running at API level 35.
        assertEquals(35, call.getAndroidSdk());
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertTrue(call.getStatusBarHeight() > 0);
        // The bridge must return the platform's own status_bar_height dimension in pixels, not
        // some other measure.
        assertEquals(activity.getResources().getDimensionPixelSize(id), call.getStatusBarHeight());
        assertSame(activity, call.getCurrActivity());
        call.SetFullScreen();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    /**
     * The file is placed under the external files directory, which the provider covers; the
     * install tests compare the bytes read back with these bytes.
     */
    private File apk() throws IOException {
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4, 42});
        return apk;
    }
}
