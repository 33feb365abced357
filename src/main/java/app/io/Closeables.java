/*
 * Closes a possibly null Closeable after a block of work. When the block has already failed, an
 * exception thrown while closing is attached to the original exception as suppressed, so it does
 * not replace that exception.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;

public final class Closeables {
    public static final void closeFinally(Closeable $this$closeFinally, Throwable cause) throws IOException {
        if ($this$closeFinally != null) {
            if (cause == null) {
                $this$closeFinally.close();
                return;
            }
            try {
                $this$closeFinally.close();
            } catch (Throwable exception) {
                ExceptionsKt.addSuppressed(cause, exception);
            }
        }
    }
}
