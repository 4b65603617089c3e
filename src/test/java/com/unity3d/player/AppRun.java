/*
 * Shows the consent text on stdout, clicks the grant view as a user would, then idles the main
 * looper every 20 ms until INIT_SUCCEED appears or 15 seconds pass.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, Android's host here, as a user does: the launcher shows the
 * consent popup, the user grants, and the SDKs and the ad layer start. The log is printed. Not a
 * test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws InterruptedException {
        // Prints every log line as it is written, not only at the end.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = activity.popPermission.getContentView().findViewById(R.id.tv_content);
        System.out.println("Consent popup: " + content.getText());
        System.out.println("Granting consent");
        activity.popPermission.getContentView().findViewById(R.id.tv_permission_access).performClick();
        long end = System.currentTimeMillis() + 15000;
        // There is no assertion, so a timeout just ends the loop quietly.
        while (!ShadowLog.getLogsForTag(UnityPlayer.TAG).toString().contains("INIT_SUCCEED")
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
