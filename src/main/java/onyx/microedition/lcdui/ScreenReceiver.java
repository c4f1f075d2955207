package onyx.microedition.lcdui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Receives the screen on and off broadcasts that MIDlet.onCreate registers for its window. When the
 * screen is switched off, the window stops showing above the keyguard and stops dismissing it, so a
 * screen that was woken over the lock screen (DisplayManager.setScreenOn) is locked normally again.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final Window window;

    public ScreenReceiver(Window window) {
        this.window = window;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (window == null || intent == null)
            return;
        // Screen-on needs no change: the flags are only set again while a screen lock is held.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
}
