package testing;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the system class loader, but the program's own J2ME
 * port (javax.microedition.lcdui, midlet, location) is built on Android classes: this runner loads
 * it inside the sandbox, next to the Android classes it uses. Each test method gets a sandbox of its
 * own, so it runs as a new process of the program: the program's static state starts afresh.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The test's process ends, and the program's worker threads ("Executor:...") end with it; left
     * running, a worker driving an animation on a surface that no display paints here spins on.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Executor:")) {
                thread.setUncaughtExceptionHandler((ended, death) -> { });
                thread.stop();
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        try {
            return new MidpConfiguration(super.createClassLoaderConfig(method), method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class MidpConfiguration extends InstrumentationConfiguration {
        private final FrameworkMethod method;

        @SuppressWarnings("unchecked")
        MidpConfiguration(InstrumentationConfiguration base, FrameworkMethod method) throws ReflectiveOperationException {
            super(base.classNameTranslations(), field(base, "interceptedMethods"), field(base, "instrumentedPackages"),
                    field(base, "instrumentedClasses"), field(base, "classesToNotAcquire"),
                    field(base, "packagesToNotAcquire"), field(base, "classesToNotInstrument"),
                    field(base, "packagesToNotInstrument"), field(base, "classesToNotInstrumentRegex"));
            this.method = method;
        }

        @SuppressWarnings("unchecked")
        private static <T> T field(InstrumentationConfiguration base, String name) throws ReflectiveOperationException {
            Field field = InstrumentationConfiguration.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(base);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                    || super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof MidpConfiguration && super.equals(other) && method.equals(((MidpConfiguration) other).method);
        }

        @Override
        public int hashCode() {
            return super.hashCode() + method.hashCode();
        }
    }
}
