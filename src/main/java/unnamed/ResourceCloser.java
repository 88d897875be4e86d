/*
 * Picks the close route, AutoCloseable or a reflectively found public close(), then funnels any
 * failure into one catch that prefers the caller's throwable, and finally rethrows it through a
 * generic cast so no checked exception needs declaring.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

/** Closes a resource; if closing fails, the given exception (or else the close failure) is rethrown unchecked. */
public class ResourceCloser {

    /**
     * Returns normally when closing succeeds, even if exceptionToThrow is non-null.
     */
    public static void closeSuppressed(Throwable exceptionToThrow, Object resourceToClose) {
        try {
            try {
                if (resourceToClose instanceof AutoCloseable) {
                    ((AutoCloseable) resourceToClose).close();
                } else {
                    // Not an AutoCloseable: look up a public close() method reflectively
                    try {
                        resourceToClose.getClass().getMethod("close").invoke(resourceToClose);
                    } catch (NoSuchMethodException | SecurityException cause) {
                        // These AssertionErrors are caught below too, so a non-null
                        // exceptionToThrow replaces them.
                        throw new AssertionError(resourceToClose.getClass() + " does not have a close() method.", cause);
                    } catch (IllegalAccessException | IllegalArgumentException | ExceptionInInitializerError cause) {
                        throw new AssertionError("Fail to call close() on " + resourceToClose.getClass(), cause);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so the close() failure itself is
                        // rethrown.
                        throw e.getCause();
                    }
                }
            } catch (Throwable closeThrowable) {
                if (exceptionToThrow == null) {
                    throw closeThrowable;
                } else {
                    throw exceptionToThrow;
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow never returns; the throw only satisfies the compiler.
            throw sneakyThrow(undeclared);
        }
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type, so the cast is erased and not checked at runtime.
        throw (T) thrown;
    }
}
