/*
 * Public static entry points that forward writing bytes and reading a file name's extension to
 * FileBytesWriter and FileUtilsKt, which do the work.
 */
package app.io;

import java.io.File;
import java.io.IOException;

public final class FilesKt extends FileUtilsKt {
    public static void writeBytes(File $this$writeBytes, byte[] array) throws IOException {
        FileBytesWriter.writeBytes($this$writeBytes, array);
    }

    public static String extension(File $this$extension) {
        return FileUtilsKt.extension($this$extension);
    }
}
