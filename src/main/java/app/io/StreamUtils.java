/*
 * Copies an input stream into an output stream through one buffer and returns the number of bytes
 * copied; the second entry point fills in a default buffer size chosen by a bit mask.
 */
package app.io;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public static final long copyTo(InputStream $this$copyTo, OutputStream out, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter($this$copyTo, "<this>");
        Intrinsics.checkNotNullParameter(out, "out");
        long bytesCopied = 0;
        byte[] buffer = new byte[bufferSize];
        // Reading stops when read returns -1 at end of stream; the running total is a long, so
        // counts above the int range still add up correctly.
        int bytes = $this$copyTo.read(buffer);
        while (bytes >= 0) {
            out.write(buffer, 0, bytes);
            bytesCopied += (long) bytes;
            bytes = $this$copyTo.read(buffer);
        }
        return bytesCopied;
    }

    public static long copyTo$default(InputStream $this$copyTo, OutputStream out, int bufferSize, int mask, Object marker) throws IOException {
        // The bit value 2 in the mask marks bufferSize as not given, and it becomes 8192;
        // otherwise the passed size is used.
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }
        return copyTo($this$copyTo, out, bufferSize);
    }
}
