/* Stand-in for media3's metadata input buffer, under the name the parsers use. */
package q1;

import java.nio.ByteBuffer;

public class b_2 {
  public ByteBuffer data;
}
