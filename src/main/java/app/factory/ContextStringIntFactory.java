package app.factory;

import android.content.Context;

import app.inject.Factory;
import app.provider.ValueProvider;

public final class ContextStringIntFactory implements Factory<Target> {
  private final ValueProvider<Context> contextProvider;

  private final ValueProvider<String> stringProvider;

  private final ValueProvider<Integer> intProvider;

  public ContextStringIntFactory(ValueProvider<Context> contextProvider,
      ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.intProvider = intProvider;
  }

  public static ContextStringIntFactory create(ValueProvider<Context> contextProvider,
      ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
    return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
  }

  /**
   * Builds a Target straight from values, without going through the providers.
   */
  public static Target newInstance(Context context, String string, int intValue) {
    return new Target(context, string, intValue);
  }

  @Override
  public Target get() {
    // Each call asks all three providers again and returns a new Target. The Integer is unboxed
    // here, so a null from intProvider throws a NullPointerException.
    return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
  }
}
