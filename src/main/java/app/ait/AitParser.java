/*
 * Decodes a metadata section whose first byte is 0x74 into a Metadata of AitEntry items, one for
 * each application record that gives both a base URL and a relative path. decode checks that byte
 * and passes the buffer's backing array to parseTable, which walks the records and their tagged
 * items by byte position.
 */
package app.ait;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import com.google.common.base.Charsets;

import common.Metadata;

import extractor.metadata.MetadataInputBuffer;
import extractor.metadata.SimpleMetadataDecoder;

import util.ParsableBitArray;

public final class AitParser extends SimpleMetadataDecoder {
  private static Metadata parseTable(ParsableBitArray data) {
    data.skipBits(12);
    int sectionLength = data.readBits(12);

    // The bit array starts at index 0 of the backing array, so the first 12 skipped bits include
    // the byte decode already checked; end leaves out the section's last 4 bytes, e.g. a length of
    // 50 read at byte position 3 gives end 49.
    int end = data.getBytePosition() + sectionLength - 4;

    data.skipBits(44);
    int commonDescriptorsLength = data.readBits(12);
    data.skipBytes(commonDescriptorsLength);
    data.skipBits(16);

    ArrayList<AitEntry> entries = new ArrayList<>();
    while (data.getBytePosition() < end) {
      data.skipBits(48);
      int controlCode = data.readBits(8);
      data.skipBits(4);

      String base = null;
      String relative = null;

      int appLength = data.readBits(12);
      int appEnd = data.getBytePosition() + appLength;
      while (data.getBytePosition() < appEnd) {
        int tag = data.readBits(8);
        int itemLength = data.readBits(8);
        int itemEnd = data.getBytePosition() + itemLength;

        if (tag == 0x02) {
          int transport = data.readBits(16);
          data.skipBits(8);
          if (transport == 0x03) {
            while (data.getBytePosition() < itemEnd) {
              int urlLen = data.readBits(8);
              // If an item holds several URL entries, base keeps the last one read.
              base = data.readBytesAsString(urlLen, Charsets.US_ASCII);
              int additional = data.readBits(8);
              for (int i = 0; i < additional; i++) {
                int v = data.readBits(8);
                data.skipBytes(v);
              }
            }
          }
        } else if (tag == 0x15) {
          relative = data.readBytesAsString(itemLength, Charsets.US_ASCII);
        }

        // setPosition counts bits, so jumping to each item's declared end skips any bytes the
        // branches above left unread; the record end below works the same way.
        data.setPosition(itemEnd * 8);
      }
      data.setPosition(appEnd * 8);

      // Records that lack either part are dropped, and the entry URL is base followed by relative.
      if (base != null && relative != null) {
        entries.add(new AitEntry(controlCode, base + relative));
      }
    }

    // Returns null, not an empty Metadata, when no record is usable.
    return !entries.isEmpty() ? new Metadata(entries) : null;
  }

  @Override
  protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
    if (buffer.get() != 0x74) return null;
    ParsableBitArray data = new ParsableBitArray(buffer.array(), buffer.limit());
    return parseTable(data);
  }
}
