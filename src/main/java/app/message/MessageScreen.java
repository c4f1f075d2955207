/*
 * Shows log messages in a form, with the newest item at the top. loadLog has the MessageLog replay
 * its current and archived messages through a UiThreadSink, so accept runs through the display's
 * callSerially. Types 0 and 1 rewrite one reused text item. Types 5 and 6 insert fixed items, and
 * types 2, 3, 5 and 6 drop the current item so the next text starts a new one. The back command
 * detaches the log, and the cancel command cancels the pending task.
 */
package app.message;

import app.core.AppLog;
import app.core.ExecutorId;
import app.overlay2.CanvasHolder;
import app.ui3.AppController;
import shared.onyx.lang.StringTable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Spacer;

public class MessageScreen extends Form implements CommandListener, MessageSink
{
    private CanvasHolder connection;
    private final Command backCommand = AppController.cmdSelect;
    private final Command cancelCommand = new Command(StringTable.cancel, Command.ITEM, 2);
    private StringItem currentTextItem;
    private MessageLog log;
    private Cancellable pendingTask;

    public MessageScreen(CanvasHolder canvas, Cancellable pendingTask)
    {
        super(StringTable.synchronize);
        this.connection = canvas;
        canvas.setCurrent(this);
        setTicker(null);
        addCommand(backCommand);
        // Cancel is offered only when a task exists and reports canRun, but pendingTask is stored
        // either way, and commandAction checks it for null.
        if (pendingTask != null && pendingTask.canRun())
        {
            addCommand(cancelCommand);
        }
        setCommandListener(this);
        this.pendingTask = pendingTask;
    }

    public void loadLog(MessageLog log, ExecutorId executor)
    {
        this.log = log;
        // The sink is built with UI_THREAD, so replayed and later live messages reach accept on
        // the display thread, whichever executor replay runs on.
        log.replay(new UiThreadSink(this, ExecutorId.UI_THREAD), executor);
        resetScreen();
    }

    public void resetScreen()
    {
        deleteAll();
        showEffect(null);
        AppController.instance.refreshBackLight();
    }

    @Override
    public void resetAnimation()
    {
        // Releases the canvas holder and restores the backlight setting. It also detaches the log,
        // so the log stops forwarding live messages to this screen.
        super.resetAnimation();
        connection.clear();
        AppController.instance.applyBackLightSetting();
        if (log != null)
        {
            log.detach();
        }
    }

    @Override
    public void close()
    {
        connection.clear();
        AppController.instance.applyBackLightSetting();
        super.close();
    }

    @Override
    public void commandAction(Command item, Displayable handle)
    {
        // Errors raised while handling a command are logged instead of reaching the caller.
        try
        {
            if (item == backCommand)
            {
                resetAnimation();
                setTicker(null);
            }
            else if (item == cancelCommand)
            {
                if (pendingTask != null)
                {
                    pendingTask.cancel();
                }
            }
        }
        catch (Exception e)
        {
            AppLog.logError(e.getMessage(), e);
        }
    }


    @Override
    public void accept(Message2 message)
    {
        int type = message.getType();
        String text = message.getText();
        // Type 2 only drops the current text item, so the next type 0 or 1 message goes into a new
        // item.
        if (type == 2 && currentTextItem != null)
        {
            currentTextItem = null;
        }
        else if (type == 5)
        {
            currentTextItem = null;
            insertItem(0, new StringItem(null, message.getText()));
        }
        else if (type == 6)
        {
            currentTextItem = null;
            insertItem(0, new Spacer(message.getText()));
        }
        else if (type == 3)
        {
            setTicker(null);
            currentTextItem = null;
        }
        else
        {
            if (currentTextItem == null)
            {
                // The new item goes to index 0, so newer text appears above older items.
                insertItem(0, currentTextItem = new StringItem(null, null));
            }
            // Other types only make sure an item exists. Types 0 and 1 replace its text, so
            // successive progress texts overwrite each other in place.
            if (type == 0 || type == 1)
            {
                currentTextItem.setText(text);
            }
        }
    }
}
