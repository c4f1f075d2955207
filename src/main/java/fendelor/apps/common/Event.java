package fendelor.apps.common;

/**
 * Named event whose identity is its root. A plain event is its own root, while createConsumable
 * returns a wrapper whose root is this event, so matches compares roots by reference and a
 * consumable copy matches its source.
 */
public class Event {
  private String name;

  public Event(String name) {
    this.name = name;
  }

  private static Event rootOf(Event event) {
    if (event == null) return null;
    return event.root();
  }

  public Event root() {
    return this;
  }

  public boolean matches(Event event) {
    return matchesEither(event, null);
  }

  public boolean matchesEither(Event event, Event event2) {
    return rootOf(this) == rootOf(event) || rootOf(this) == rootOf(event2);
  }

  public Event createConsumable() {
    return new ConsumableEvent(this);
  }

  public void consume() {}

  public boolean isConsumed() {
    return false;
  }

  @Override
  public String toString() {
    return root().name;
  }
}
