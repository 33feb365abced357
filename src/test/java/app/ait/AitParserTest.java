/*
 * Checks the AIT parser on a section built byte by byte: it decodes one entry whose url is a base
 * url joined with a relative location, and it gives null once the section's first byte changes.
 * The second test writes an entry to a Parcel and reads it back through CREATOR.
 */
package app.ait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import common.Metadata;
import extractor.metadata.MetadataInputBuffer;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AitParserTest {
  /** Ints are single bytes, strings their ASCII bytes. */
  public static byte[] cat(Object... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object p : parts) {
      // write keeps only the low 8 bits, so 0xF0 becomes one byte; a part that is neither Integer
      // nor String must be a byte[], or the cast throws.
      if (p instanceof Integer) out.write((Integer) p);
      else if (p instanceof String) out.writeBytes(((String) p).getBytes(StandardCharsets.US_ASCII));
      else out.writeBytes((byte[]) p);
    }
    return out.toByteArray();
  }

  private static Metadata decode(byte[] section) {
    MetadataInputBuffer input = new MetadataInputBuffer();
    input.data = ByteBuffer.wrap(section);
    return new AitParser().decode(input);
  }

  @Test
  public void decodesApplicationsWithBaseAndRelativeUrl() {
    byte[] transport = cat(0x02, 17, 0, 3, 0, 12, "http://a.tv/", 0);
    byte[] location = cat(0x15, 10, "index.html");
    byte[] app1 = cat(0, 0, 0, 1, 0, 1, 1, 0xF0, 31, transport, location);
    byte[] app2 = cat(0, 0, 0, 1, 0, 2, 2, 0xF0, 19, transport);
    byte[] section = cat(0x74, 0xB0, 81, 0, 0x10, 0xC1, 0, 0, 0xF0, 0, 0xF0, 68, app1, app2, 0, 0, 0, 0);

    // Two application loops are built above, but only one entry comes out, with the location
    // appended to the transport's base url.
    Metadata metadata = decode(section);

    assertEquals(1, metadata.length());
    AitEntry entry = (AitEntry) metadata.get(0);
    assertEquals(1, entry.controlCode);
    assertEquals("http://a.tv/index.html", entry.url);

    // With only the first byte changed, decode returns null and not an empty Metadata.
    section[0] = 0x75;
    assertNull(decode(section));
  }

  @Test
  public void entrySurvivesParcel() {
    Parcel parcel = Parcel.obtain();
    new AitEntry(2, "http://a.tv/x").writeToParcel(parcel, 0);
    // The read must start from the beginning of the written data.
    parcel.setDataPosition(0);
    AitEntry copy = AitEntry.CREATOR.createFromParcel(parcel);
    assertEquals(2, copy.controlCode);
    assertEquals("http://a.tv/x", copy.url);
  }
}
