package fendelor.apps.common;

/**
 * Wraps an event for one dispatch and adds a consumed flag. Its root, and so its name and
 * matching, are those of the wrapped event.
 */
public class ConsumableEvent extends Event {
  private boolean consumed;
  private Event source;

  public ConsumableEvent(Event event) {
    super(null);
    this.source = event;
  }

  @Override
  public Event root() {
    return source;
  }

  @Override
  public void consume() {
    consumed = true;
  }

  @Override
  public boolean isConsumed() {
    return consumed;
  }
}
