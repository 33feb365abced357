/*
 * Stand-in for media3's VorbisUtil: reads Vorbis I header packets. readVorbisModes does not decode
 * the codebooks, floors, residues and mappings of the setup header; it reads only the mode table
 * back from the packet's end (each mode: block flag 1 bit, window type 16, transform type 16,
 * mapping 8; then the framing bit), taking the longest run of modes whose count field matches.
 */
package extractor;

import android.os.Parcel;
import common.Metadata;
import common.ParserException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.ParsableByteArray;

public final class VorbisUtil {
  private VorbisUtil() {}

  public static final class VorbisIdHeader {
    public final int channels;
    public final int sampleRate;
    public final int bitrateMaximum;
    public final int bitrateNominal;
    public final int bitrateMinimum;
    public final int blockSize0;
    public final int blockSize1;
    public final byte[] data;

    VorbisIdHeader(int channels, int sampleRate, int bitrateMaximum, int bitrateNominal,
        int bitrateMinimum, int blockSize0, int blockSize1, byte[] data) {
      this.channels = channels;
      this.sampleRate = sampleRate;
      this.bitrateMaximum = bitrateMaximum;
      this.bitrateNominal = bitrateNominal;
      this.bitrateMinimum = bitrateMinimum;
      this.blockSize0 = blockSize0;
      this.blockSize1 = blockSize1;
      this.data = data;
    }
  }

  public static final class CommentHeader {
    public final String vendor;
    public final String[] comments;

    CommentHeader(String vendor, String[] comments) {
      this.vendor = vendor;
      this.comments = comments;
    }
  }

  public static final class Mode {
    public final boolean blockFlag;
    public final int windowType;
    public final int transformType;
    public final int mapping;

    Mode(boolean blockFlag, int windowType, int transformType, int mapping) {
      this.blockFlag = blockFlag;
      this.windowType = windowType;
      this.transformType = transformType;
      this.mapping = mapping;
    }
  }

  /** A KEY=value user comment. */
  public static final class VorbisComment implements Metadata.Entry {
    public final String key;
    public final String value;

    VorbisComment(String key, String value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(key);
      dest.writeString(value);
    }
  }

  /** The number of bits needed to hold x. */
  public static int iLog(int x) {
    return x <= 0 ? 0 : 32 - Integer.numberOfLeadingZeros(x);
  }

  /** Reads the packet type byte and "vorbis"; a mismatch gives false when quiet, else throws. */
  public static boolean verifyVorbisHeaderCapturePattern(int headerType, ParsableByteArray header,
      boolean quiet) throws ParserException {
    String problem = null;
    if (header.bytesLeft() < 7) problem = "too short";
    else if (header.readUnsignedByte() != headerType) problem = "expected header type " + headerType;
    else if (!header.readString(6).equals("vorbis")) problem = "expected \"vorbis\"";
    if (problem == null) return true;
    if (quiet) return false;
    throw new ParserException("Vorbis header: " + problem);
  }

  public static VorbisIdHeader readVorbisIdentificationHeader(ParsableByteArray header)
      throws ParserException {
    verifyVorbisHeaderCapturePattern(1, header, false);
    header.skipBytes(4); // vorbis_version
    int channels = header.readUnsignedByte();
    int sampleRate = header.readLittleEndianInt();
    // Zero or negative bitrates are kept as read in this stub, while media3 replaces them with
    // Format.NO_VALUE.
    int bitrateMaximum = header.readLittleEndianInt();
    int bitrateNominal = header.readLittleEndianInt();
    int bitrateMinimum = header.readLittleEndianInt();
    int blockSizes = header.readUnsignedByte();
    header.skipBytes(1); // framing flag
    return new VorbisIdHeader(channels, sampleRate, bitrateMaximum, bitrateNominal, bitrateMinimum,
        1 << (blockSizes & 0x0F), 1 << (blockSizes >> 4),
        Arrays.copyOf(header.getData(), header.limit()));
  }

  public static CommentHeader readVorbisCommentHeader(ParsableByteArray header)
      throws ParserException {
    verifyVorbisHeaderCapturePattern(3, header, false);
    String vendor = header.readString((int) header.readLittleEndianUnsignedInt());
    String[] comments = new String[(int) header.readLittleEndianUnsignedInt()];
    for (int i = 0; i < comments.length; i++) {
      comments[i] = header.readString((int) header.readLittleEndianUnsignedInt());
    }
    // The framing bit is skipped without a check here, while media3 throws a ParserException when
    // it is not set.
    header.skipBytes(1); // framing bit
    return new CommentHeader(vendor, comments);
  }

  /** Entries for the KEY=value comments; null when there are none. */
  public static Metadata parseVorbisComments(List<String> comments) {
    List<VorbisComment> entries = new ArrayList<>();
    for (String comment : comments) {
      int eq = comment.indexOf('=');
      // A METADATA_BLOCK_PICTURE comment becomes a plain VorbisComment here, while media3 decodes
      // it into a PictureFrame.
      if (eq > 0) entries.add(new VorbisComment(comment.substring(0, eq), comment.substring(eq + 1)));
    }
    return entries.isEmpty() ? null : new Metadata(entries);
  }

  /**
   * channels is not read by this stub, while media3 needs it to parse the mappings that come
   * before the mode table.
   */
  public static Mode[] readVorbisModes(ParsableByteArray header, int channels)
      throws ParserException {
    verifyVorbisHeaderCapturePattern(5, header, false);
    byte[] data = header.getData();
    int start = header.getPosition() * 8;
    int framing = header.limit() * 8 - 1;
    while (framing >= start && bits(data, framing, 1) == 0) framing--;
    int count = 0;
    for (int n = 1; n <= 64 && framing - 41 * n - 6 >= start; n++) {
      int mode = framing - 41 * n;
      if (bits(data, mode + 1, 32) != 0 || bits(data, mode + 33, 8) > 63) break;
      if (bits(data, mode - 6, 6) == n - 1) count = n;
    }
    if (count == 0) throw new ParserException("Vorbis setup header: no mode table found");
    Mode[] modes = new Mode[count];
    for (int i = 0; i < count; i++) {
      int mode = framing - 41 * (count - i);
      modes[i] = new Mode(bits(data, mode, 1) == 1, bits(data, mode + 1, 16),
          bits(data, mode + 17, 16), bits(data, mode + 33, 8));
    }
    header.skipBytes(header.bytesLeft());
    return modes;
  }

  /** Reads n bits from bit position start, packed least significant bit first as Vorbis does. */
  private static int bits(byte[] data, int start, int n) {
    long value = 0;
    for (int i = 0; i < n; i++) {
      int p = start + i;
      value |= (long) ((data[p >> 3] >> (p & 7)) & 1) << i;
    }
    return (int) value;
  }
}
