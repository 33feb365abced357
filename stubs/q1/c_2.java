/*
 * Stand-in for media3's simple metadata decoder base, under the name the parsers use: hands the
 * input buffer's data to the subclass's b.
 */
package q1;

import common.Metadata;
import java.nio.ByteBuffer;
import util.Assertions;

public abstract class c_2 {
  public final Metadata a(b_2 inputBuffer) {
    return b(inputBuffer, Assertions.checkNotNull(inputBuffer.data));
  }

  protected abstract Metadata b(b_2 inputBuffer, ByteBuffer buffer);
}
