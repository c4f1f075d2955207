package app.command;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/** Forwards item state changes to items that implement {@link Executable}. */
public final class CommandBridge
{
    /** Creates a listener that executes changed items that are {@link Executable}. */
    public static ItemStateListener createCommandListener()
    {
        // The returned listener holds no state, so one instance can be shared by several forms.
        return new ItemStateListener()
        {
            @Override
            public void itemStateChanged(Item item)
            {
                dispatchCommand(item);
            }
        };
    }

    /** Executes the item if it is {@link Executable}; returns whether it was. */
    public static boolean dispatchCommand(Item item)
    {
        // Items that are not Executable are ignored, and the return value tells the caller it was
        // not handled.
        if (item instanceof Executable)
        {
            ((Executable)item).execute();
            return true;
        }
        return false;
    }
}
