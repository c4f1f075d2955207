/*
 * Dependency-injection factory that builds a Target from a Context, a String and an int, pulling
 * each value from its own Provider on every get call, so each call yields a new Target.
 */
package app.factory;

import android.content.Context;

import app.inject.Factory;
import javax.inject.Provider;

public final class ContextStringIntFactory implements Factory<Target> {
  private final Provider<Context> contextProvider;

  private final Provider<String> stringProvider;

  private final Provider<Integer> intProvider;

  public ContextStringIntFactory(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<Integer> intProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.intProvider = intProvider;
  }

  public static ContextStringIntFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<Integer> intProvider) {
    return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
  }

  public static Target newInstance(Context context, String string, int intValue) {
    return new Target(context, string, intValue);
  }

  @Override
  public Target get() {
    // The Integer is unboxed to int here, so intProvider must not return null.
    return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
  }
}
