package app.ait;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import com.google.common.base.Charsets;

import common.Metadata;

import q0.y_2;

import q1.c_2;

public final class AitParser extends c_2 {
  /**
   * Returns null when no application yields both a base and a relative part.
   */
  private static Metadata parseTable(y_2 data) {
    data.r(12);
    int sectionLength = data.h(12);

    // end stops 4 short of sectionLength past the current position, e.g. position 3 and length 100
    // give 99.
    int end = data.d() + sectionLength - 4;

    data.r(44);
    int commonDescriptorsLength = data.h(12);
    data.s(commonDescriptorsLength);
    data.r(16);

    ArrayList<AitEntry> entries = new ArrayList<>();
    while (data.d() < end) {
      data.r(48);
      int controlCode = data.h(8);
      data.r(4);

      String base = null;
      String relative = null;

      int appLength = data.h(12);
      // appEnd bounds this application's items so the inner loop cannot run into the next
      // application.
      int appEnd = data.d() + appLength;
      while (data.d() < appEnd) {
        int tag = data.h(8);
        int itemLength = data.h(8);
        int itemEnd = data.d() + itemLength;

        if (tag == 0x02) {
          int transport = data.h(16);
          data.r(8);
          // Only transport 0x03 is read here; other transports fall through to the realignment
          // below.
          if (transport == 0x03) {
            // Repeated URL entries overwrite base, so the last one wins.
            while (data.d() < itemEnd) {
              int urlLen = data.h(8);
              base = data.l(urlLen, Charsets.US_ASCII);
              int additional = data.h(8);
              for (int i = 0; i < additional; i++) {
                int v = data.h(8);
                data.s(v);
              }
            }
          }
        } else if (tag == 0x15) {
          // Tag 0x15 takes the whole item as the relative part.
          relative = data.l(itemLength, Charsets.US_ASCII);
        }

        // Realigns to itemEnd, scaled by 8, whatever the branch above consumed, so unknown tags
        // are passed over.
        data.p(itemEnd * 8);
      }
      data.p(appEnd * 8);

      // Applications missing either part are dropped.
      if (base != null && relative != null) {
        entries.add(new AitEntry(controlCode, base + relative));
      }
    }

    return !entries.isEmpty() ? new Metadata(entries) : null;
  }

  @Override
  protected Metadata b(q1.b_2 inputReader, ByteBuffer buffer) {
    // The first byte must be 0x74; get() also moves the buffer position past it.
    if (buffer.get() != 0x74) return null;
    y_2 data = new y_2(buffer.array(), buffer.limit());
    return parseTable(data);
  }
}
