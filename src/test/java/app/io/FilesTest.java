/*
 * Checks the file helpers: writeBytes creates and truncates, extension looks at the text after the
 * last dot of the name only, copyTo copies a whole stream for any buffer size, and closeFinally
 * throws or suppresses a close error depending on whether a cause was given.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;

public class FilesTest {
  @Test
  public void writeBytesCreatesAndTruncates() throws IOException {
    File file = File.createTempFile("files", ".bin");
    FilesKt.writeBytes(file, new byte[] {1, 2, 3});
    // The second, shorter write must truncate the file, leaving only {4}.
    FilesKt.writeBytes(file, new byte[] {4});
    assertArrayEquals(new byte[] {4}, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void extensionTakesLastDotOfName() {
    assertEquals("gz", FilesKt.extension(new File("a.tar.gz")));
    // A name that is only a dot and a suffix still counts as having an extension; a dot in a
    // parent directory's name does not.
    assertEquals("rc", FilesKt.extension(new File(".rc")));
    assertEquals("", FilesKt.extension(new File("dir.d/name")));
  }

  @Test
  public void copyToCopiesEverything() throws IOException {
    // The last byte is nonzero so that a copy cut short by one chunk fails the array check; a
    // buffer of 3 takes 3334 reads.
    byte[] data = new byte[10000];
    data[9999] = 7;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(10000, StreamUtils.copyTo(new ByteArrayInputStream(data), out, 3));
    assertArrayEquals(data, out.toByteArray());
    out.reset();
    // Mask bit 2 replaces the bad size with the default.
    assertEquals(10000, StreamUtils.copyTo$default(new ByteArrayInputStream(data), out, -1, 2, null));
    assertArrayEquals(data, out.toByteArray());
  }

  @Test
  public void closeFinallyKeepsTheCause() throws IOException {
    IOException closeError = new IOException("close");
    Closeable failing = () -> { throw closeError; };
    // A null closeable and null cause do nothing.
    Closeables.closeFinally(null, null);
    // With no cause, the close error itself is thrown.
    assertSame(closeError, assertThrows(IOException.class, () -> Closeables.closeFinally(failing, null)));
    Exception cause = new Exception("write");
    // With a cause, the close error is added to it as suppressed and is not thrown.
    Closeables.closeFinally(failing, cause);
    assertSame(closeError, cause.getSuppressed()[0]);
  }
}
