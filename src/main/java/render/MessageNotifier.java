/*
 * Shows a custom view as a transient message. It uses a Toast when one is set and otherwise a
 * Snackbar built on the current display view. start runs a CountDownTimer that re-shows the
 * message every 200 ms until durationSeconds pass, then dismisses it. showOnce shows it a single
 * time without a timer, and cancel stops the timer and dismisses. The running flag keeps a second
 * start from creating another timer while one is active.
 */
package render;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

public class MessageNotifier {

    public MessageNotifier() {
        // DisplayManager.instance and its currentView must exist before this constructor runs.
        snackbar = Snackbar.make(DisplayManager.instance.currentView, "", Snackbar.LENGTH_LONG);
        snackbar.setAnimationMode(1);
        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // A zero color is fully transparent, so only the content added in setContent is visible.
        snackbarLayout.setBackgroundColor(0x0);
    }

    /**
     * Defaults to 2. setDurationSeconds replaces it only with larger values.
     */
    int durationSeconds = 2;

    boolean running;

    Toast toast;

    CountDownTimer timer;

    Snackbar snackbar;
    Snackbar.SnackbarLayout snackbarLayout;

    private void dismiss() {
        if (toast != null) {
            toast.cancel();
        } else {
            snackbar.dismiss();
        }
        // Clearing the flag allows a later start to create a new timer.
        running = false;
    }

    private void updateTimer(final boolean willRun) {
        if (willRun) {
            if (running) return;
            running = true;
            // keeps re-showing the message every 200 ms until the duration runs out
            timer = new CountDownTimer(durationSeconds * 1000, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    showMessage();
                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            }.start();
        } else {
            showMessage();
        }
    }

    private void showMessage() {
        if (toast != null) {
            View view = toast.getView();
            boolean shown = view.isShown();
            // Checking isShown keeps repeated ticks from calling show on a message that is already
            // visible.
            if (!shown) {
                toast.show();
            }
        } else {
            View view = snackbar.getView();
            boolean shown = view.isShown();
            if (!shown) {
                snackbar.show();
            }
        }
    }

    public void cancel() {
        if (timer != null) timer.cancel();
        dismiss();
    }

    public void setDurationSeconds(int v) {
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            snackbar.setDuration(Snackbar.LENGTH_LONG);
        }
        // Values of 2 or less are ignored. setDurationSeconds(1) keeps the current value, and
        // setDurationSeconds(5) makes the timer run 5000 ms.
        if (v > 2) this.durationSeconds = v;
    }

    public void setContent(View v) {
        Context context = MIDlet.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layout.addView(v);
        if (toast != null) {
            toast.setView(layout);
        } else {
            // The Snackbar's default children are removed so that only the new centered layout
            // remains.
            snackbarLayout.removeAllViews();
            // The bottom padding is the screen height divided by 3.5. A 1920 px screen gives 548
            // px.
            snackbarLayout.setPadding(0, 0, 0, (int) (DisplayManager.instance.metrics.heightPixels / 3.5f));
            snackbarLayout.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    public void showOnce() {
        updateTimer(false);
    }

    public void start() {
        updateTimer(true);
    }

}
