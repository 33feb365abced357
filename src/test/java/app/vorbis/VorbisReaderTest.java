/*
 * Drives VorbisReader through the three Vorbis header packets and then through audio packets. The
 * header packets must fill in the Format (channels, rate, bitrates, initialization data and
 * comments), and a fourth packet must end the header phase. Each audio packet must get its sample
 * count, which depends on its own block size and on the previous one, and the count is written
 * into the packet. The tests also check that seeking and both kinds of reset change that count,
 * and that reading with no headers throws.
 */
package app.vorbis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.ait.AitParserTest;
import common.Format;
import extractor.VorbisUtil;
import java.util.Arrays;
import org.junit.Test;
import util.ParsableByteArray;

public class VorbisReaderTest {
  /**
   * Little-endian, as Vorbis headers store ints; 44100 becomes 0x44, 0xAC, 0, 0.
   */
  private static byte[] le(int v) {
    return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
  }

  // Two channels at 44100 Hz, bitrates 192000 / 128000 / 0, block sizes 256 and 2048.
  private static final byte[] ID = AitParserTest.cat(1, "vorbis", le(0), 2, le(44100), le(192000),
      le(128000), le(0), 0xB8, 1);
  /**
   * Vendor "test", then two length-prefixed comments; only the one with '=' becomes metadata, as
   * headersGiveFormat checks.
   */
  private static final byte[] COMMENT = AitParserTest.cat(3, "vorbis", le(4), "test", le(2),
      le(10), "TITLE=Song", le(4), "junk", 1);
  // Mode 0 short blocks, mode 1 long blocks, after bits that stand for codebooks and the rest.
  private static final byte[] SETUP = AitParserTest.cat(5, "vorbis", new byte[6], 0x01, 0, 0, 0, 0,
      0x80, 0, 0, 0, 0, 0x01, 0x01);

  private static ParsableByteArray packet(byte[] data) {
    // A copy, because the reader writes into packets and ID and SETUP are later compared against
    // the format's initialization data.
    return new ParsableByteArray(data.clone());
  }

  private static VorbisReader readerWithHeaders(StreamReader.SetupData setupData) throws Exception {
    VorbisReader reader = new VorbisReader();
    assertTrue(reader.readHeaders(packet(ID), 0, setupData));
    assertTrue(reader.readHeaders(packet(COMMENT), 0, setupData));
    assertTrue(reader.readHeaders(packet(SETUP), 0, setupData));
    // The false answer ends the header phase, as StreamReader expects.
    assertFalse(reader.readHeaders(packet(new byte[] {0}), 0, setupData));
    return reader;
  }

  @Test
  public void headersGiveFormat() throws Exception {
    StreamReader.SetupData setupData = new StreamReader.SetupData();
    readerWithHeaders(setupData);
    Format format = setupData.format;
    assertEquals("audio/vorbis", format.sampleMimeType);
    assertEquals(2, format.channelCount);
    assertEquals(44100, format.sampleRate);
    // The nominal bitrate becomes the average and the maximum becomes the peak; the comment header
    // is not part of the initialization data.
    assertEquals(128000, format.averageBitrate);
    assertEquals(192000, format.peakBitrate);
    assertArrayEquals(ID, format.initializationData.get(0));
    assertArrayEquals(SETUP, format.initializationData.get(1));
    assertEquals(1, format.metadata.length());
    VorbisUtil.VorbisComment title = (VorbisUtil.VorbisComment) format.metadata.get(0);
    assertEquals("TITLE", title.key);
    assertEquals("Song", title.value);
    assertTrue(VorbisReader.verifyIdentificationHeader(packet(ID)));
    assertFalse(VorbisReader.verifyIdentificationHeader(packet(COMMENT)));
  }

  @Test
  public void audioPacketsGetSampleCountsAndGranule() throws Exception {
    VorbisReader reader = readerWithHeaders(new StreamReader.SetupData());
    ParsableByteArray shortBlock = packet(new byte[] {0});
    // The first audio packet has no block before it, so it counts 0 samples; the reader appends
    // that count as a 4-byte int, giving five zero bytes.
    assertEquals(0, reader.readPacket(shortBlock));
    assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, shortBlock.getData());

    ParsableByteArray longBlock = new ParsableByteArray(new byte[] {2, 9, 9, 9, 9, 9});
    longBlock.setLimit(1);
    // A long block after a short one counts (256 + 2048) / 4 = 576 = 0x0240, which is appended
    // after the packet as 0x40, 0x02, 0, 0, and the limit grows from 1 to 5.
    assertEquals((256 + 2048) / 4, reader.readPacket(longBlock));
    assertEquals(5, longBlock.limit());
    assertArrayEquals(new byte[] {2, 0x40, 0x02, 0, 0}, Arrays.copyOf(longBlock.getData(), 5));

    // A packet starting with byte 1 gives -1, the "holds no samples" answer.
    assertEquals(-1, reader.readPacket(packet(new byte[] {1})));

    reader.onSeek(1000);
    // After a seek to a nonzero granule, a short block counts as if the block before it were short
    // as well: (256 + 256) / 4 = 128.
    assertEquals((256 + 256) / 4, reader.readPacket(packet(new byte[] {0})));
    reader.onSeek(0);
    // After a seek to 0, the first packet counts 0 again, as at the start.
    assertEquals(0, reader.readPacket(packet(new byte[] {2})));

    reader.reset(false);
    // reset(false) keeps the headers but forgets the previous block; reset(true) drops the headers
    // too, so reading throws.
    assertEquals(0, reader.readPacket(packet(new byte[] {0})));
    reader.reset(true);
    assertThrows(IllegalStateException.class, () -> reader.readPacket(packet(new byte[] {0})));
  }
}
