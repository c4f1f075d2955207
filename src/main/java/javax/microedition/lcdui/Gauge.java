/*
 * Shows a horizontal Android ProgressBar, built with the MIDlet context, as an lcdui Item; the
 * label and interactive flag are not used. setValue stores the value and posts this object to the
 * Handler, whose run then applies it to the bar on the Handler's thread, while setMaxValue sets
 * the bar at once. The listener, command and layout methods do nothing, and getListener and
 * getCommands return null.
 */
package javax.microedition.lcdui;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class Gauge extends Item implements Runnable
{

    private Handler     handler;
    private ProgressBar progressBar;
    private int         max;
    private int         progress;

    public Gauge(String label, boolean interactive, int maxValue, int initialValue)
    {
        // Handler() binds to the looper of the constructing thread, so run executes there and the
        // Gauge must be built on a thread that has a looper.
        handler = new Handler();
        progress = 0;
        max = 0;

        progressBar = new ProgressBar(MIDlet.getContext(), null,
                android.R.attr.progressBarStyleHorizontal);

        max = maxValue;
        progress = initialValue;
        progressBar.setMax(maxValue);
        progressBar.setProgress(initialValue);
    }

    public void setMaxValue(int max)
    {
        // Only the bar's maximum changes here; the max field keeps the value given to the
        // constructor.
        progressBar.setMax(max);
    }

    public void setValue(int progress)
    {
        this.progress = progress;
        // If several posts are pending, each run reads the current progress field, so the bar ends
        // on the latest value set.
        handler.post(this);
    }

    @Override
    public void setItemStateListener(ItemStateListener itemStyle)
    {
    }

    @Override
    public void setListener(ItemSelectListener listener)
    {
    }

    @Override
    public void setOwner(Form context)
    {
    }

    @Override
    public View getView()
    {
        return progressBar;
    }

    @Override
    public ItemSelectListener getListener()
    {
        return null;
    }

    @Override
    public void notifyStateChanged()
    {
    }

    @Override
    public Vector<Command> getCommands()
    {
        return null;
    }

    @Override
    public void addCommand(Command scanQrCodeItem)
    {
    }

    @Override
    public void setLayout(int i)
    {
    }

    @Override
    public void run()
    {
        progressBar.setProgress(progress);
    }
}
