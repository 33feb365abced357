/*
 * Writes a whole byte array to a file through a FileOutputStream, which creates or truncates the
 * file, and closes the stream on both the success and failure paths through
 * Closeables.closeFinally.
 */
package app.io;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileBytesWriter extends FileReadWriteBase {
    public static void writeBytes(File $this$writeBytes, byte[] array) throws IOException {
        Intrinsics.checkNotNullParameter($this$writeBytes, "<this>");
        Intrinsics.checkNotNullParameter(array, "array");
        FileOutputStream outputStream = new FileOutputStream($this$writeBytes);
        try {
            outputStream.write(array);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable cause) {
            try {
                throw cause;
            } finally {
                Closeables.closeFinally(outputStream, cause);
            }
        }
        Closeables.closeFinally(outputStream, null);
    }
}
