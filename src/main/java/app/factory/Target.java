package app.factory;

import android.content.Context;

/**
 * The object ContextStringIntFactory builds from a context, a name and a number.
 */
public class Target {
  private final Context context;

  private final String name;

  private final int value;

  public Target(Context context, String name, int value) {
    this.context = context;
    this.name = name;
    this.value = value;
  }
}
