/*
 * Receives messages one at a time; MessageLog, MessageScreen and UiThreadSink each implement it.
 */
package app.message;

public interface MessageSink
{
    void accept(Message2 message);
}
