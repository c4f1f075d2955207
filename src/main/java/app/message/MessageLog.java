package app.message;

import app.core.DateUtil;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.TaskExecutor;

import java.util.Date;

/**
 * Message log that buffers messages and replays them, together with up to three archived runs,
 * to an attached sink.
 */
public class MessageLog implements MessageSink
{
    /**
     * When true, the next type 0 or 1 message is appended instead of replacing the last entry.
     */
    private boolean textPending;
    private ObjectList<Message2> messages = new ObjectList<Message2>();
    private ObjectList<MessageLog> history = new ObjectList<MessageLog>();
    private Date startedAt = new Date();
    private boolean pendingArchive;
    private MessageSink downstream;

    /** Attaches a sink and replays the current and archived messages to it on the given executor */
    public void replay(MessageSink sink, ExecutorId executor)
    {
        final MessageLog self = this;
        final MessageSink sink2 = sink;
        // The sink is attached inside the task, on the executor, so the replay and later messages
        // are meant to reach it in order.
        TaskExecutor.runOn(new Runnable()
        {
            public void run()
            {
                downstream = sink2;
                replayTo(self, sink2, false);
                for (int i = 0; i < history.size(); i++)
                {
                    // Archived runs follow the current run, each closed by a type 6 timestamp
                    // message.
                    replayTo(history.get(i), sink2, true);
                }
            }
        }, executor);
    }

    /** Separate this log from a sink again */
    public void detach()
    {
        this.downstream = null;
    }

    @Override
    public void accept(Message2 message)
    {
        int type = message.getType();
        // The field is read into a local once, so a detach running at the same time cannot null it
        // between the check and the call.
        MessageSink downstream0 = downstream;
        if (downstream0 != null)
        {
            downstream0.accept(message);
        }
        // Type 7 only marks the run for archiving; it is neither stored nor resets textPending.
        if (type == 7)
        {
            this.pendingArchive = true;
            return;
        }
        else if (type == 5)
        {
            messages.add(message);
            textPending = true;
            return;
        }
        else if (type == 2)
        {
            textPending = true;
            return;
        }
        else if (type == 3)
        {
            messages.add(message);
            return;
        }
        else if (type == 0 || type == 1)
        {
            // Replace the previous text unless it is to be kept
            if (!textPending)
            {
                // Replaces the previous text entry, unless textPending is set; on an empty log
                // nothing is removed.
                removeLast();
            }
            messages.add(message);
        }
        // Reached only by types 0, 1 and unknown types; unknown types are forwarded but never
        // stored.
        textPending = false;
    }

    /** Archives the current messages and starts a new log */
    public void clear(ExecutorId executor)
    {
        TaskExecutor.runOn(new Runnable()
        {
            public void run()
            {
                // Must run before messages.clear(), since copy() reads the current messages.
                archiveCurrent();
                messages.clear();
                startedAt = new Date();
                pendingArchive = false;
            }
        }, executor);
    }

    /** Sends all messages of the log to the sink, followed by its start time if requested */
    private static void replayTo(MessageLog log, MessageSink sink, boolean timestamp)
    {
        for (Message2 message : log.messages)
        {
            sink.accept(message);
        }
        if (timestamp)
        {
            String date = DateUtil.formatTime(log.startedAt, ":");
            sink.accept(new Message2(6, date, true));
        }
    }

    private void archiveCurrent()
    {
        if (!messages.isEmpty())
        {
            if (pendingArchive)
            {
                history.add(copy());
                // Keeps at most the three newest archived runs by dropping the oldest.
                if (history.size() > 3)
                {
                    history.removeAt(0);
                }
            }
        }
    }

    private MessageLog copy()
    {
        MessageLog c = new MessageLog();
        // The message list is copied, but the Message2 objects are shared with the original.
        c.messages.addAll(messages);
        c.startedAt = startedAt;
        c.pendingArchive = pendingArchive;
        return c;
    }

    private void removeLast()
    {
        if (messages.isEmpty())
        {
            return;
        }
        messages.removeAt(messages.size() - 1);
    }
}
