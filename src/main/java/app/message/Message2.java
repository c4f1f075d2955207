package app.message;

/**
 * One progress or status message handed to a {@link MessageSink}. The type selects how a sink
 * shows it (for example 2 starts a new text item, 5 and 6 add a fixed row, 7 only marks the log
 * for archiving).
 */
public class Message2
{
    private final int type;
    private final String text;
    /** Set for the start time that MessageLog adds after replaying its messages. */
    private final boolean timestamp;

    public Message2(int type, String text, boolean timestamp)
    {
        this.type = type;
        this.text = text;
        this.timestamp = timestamp;
    }

    public int getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }
}
