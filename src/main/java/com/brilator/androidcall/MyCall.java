/*
 * Gives Unity one fragment whose methods act on UnityPlayer.currentActivity: installing an APK,
 * reading the SDK level and status bar height, and extending the window into display cutouts.
 * GetInstance creates and adds the fragment once, and later calls return the same object whatever
 * name they pass. Install results come back as strings: "true" once the installer starts, "false"
 * when the unknown-sources settings screen opened instead, or the exception text.
 */
package com.brilator.androidcall;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Bridge fragment attached to the current Unity activity under TAG. It starts activities through
 * that activity, as Unity may call it before the add has run.
 */
public class MyCall extends Fragment
{
    private static final String TAG = "AndroidMyCall";
    private static MyCall Instance;

    private String gameObjectName;

    //获取实例
    static public MyCall GetInstance(String _gameObjectName)
    {
        // commit() only schedules the add, so the fragment may not be attached yet when this
        // returns.
        if (Instance == null)
        {
            Instance = new MyCall();

            Instance.gameObjectName = _gameObjectName;

            //将AAR代码作为一个片段加入到游戏中去
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                       .add(Instance, TAG).commit();
        }

        return Instance;
    }

    //片段被创建时调用
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //在配置更改时，保持该片段的状态
        setRetainInstance(true);

        // From API 24, this replaces the process VM policy with one that has no checks or
        // penalties.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    //安装APP
    public String InstallNewApp(String _path)
    {
        //兼容8.0版本安装不了新应用的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the app needs the unknown-sources permission. Without it the settings
            // screen opens and "false" is returned, so the caller must call again after the user
            // allows it.
            if (UnityPlayer.currentActivity.getPackageManager().canRequestPackageInstalls()) {
                return InstallApp(UnityPlayer.currentActivity, _path);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UnityPlayer.currentActivity.startActivityForResult(intent, 1);
                return "false";
            }
        } else {
            return InstallApp(UnityPlayer.currentActivity, _path);
        }
    }
    String InstallApp(Context context, String apkPath)
    {
        try
        {
            File file = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("name", "");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The content URI uses the authority packageName + ".fileprovider". A path outside
                // the provider's configured paths makes getUriForFile throw, and that text is
                // returned.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no activity able to handle the intent, come back as toString text
            // instead of being thrown to Unity.
            return e.toString();
        }
        return "true";
    }
    public int getAndroidSdk()
    {
        return Build.VERSION.SDK_INT;
    }

    public int getStatusBarHeight() {
        int result = 0;
        try {
            // getIdentifier returns 0 when the dimen is missing, and that or any exception leaves
            // the height at 0.
            int resourceId = UnityPlayer.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = UnityPlayer.currentActivity.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        return result;
    }
    public void SetFullScreen()
    {
        Window window = UnityPlayer.currentActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Below API 28 the attributes are written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        window.setAttributes(lp);
    }

    public Activity getCurrActivity()
    {
        return UnityPlayer.currentActivity;
    }
}
