/* Stand-in for media3's ParsableByteArray: a byte array with a read position and a limit. */
package util;

import java.nio.charset.StandardCharsets;

public final class ParsableByteArray {
  private byte[] data;
  private int position;
  private int limit;

  public ParsableByteArray(byte[] data) {
    reset(data);
  }

  /** Takes data as the new backing array, with the limit at its length and the position at 0. */
  public void reset(byte[] data) {
    this.data = data;
    limit = data.length;
    position = 0;
  }

  public byte[] getData() { return data; }

  public int limit() { return limit; }

  public void setLimit(int limit) {
    if (limit < 0 || limit > data.length) throw new IllegalArgumentException();
    this.limit = limit;
  }

  public int capacity() { return data.length; }

  public int bytesLeft() { return limit - position; }

  public int getPosition() { return position; }

  public void skipBytes(int count) { position += count; }

  public int readUnsignedByte() { return data[position++] & 0xFF; }

  public int readLittleEndianInt() {
    int value = 0;
    for (int i = 0; i < 4; i++) value |= readUnsignedByte() << (8 * i);
    return value;
  }

  public long readLittleEndianUnsignedInt() { return readLittleEndianInt() & 0xFFFFFFFFL; }

  public String readString(int length) {
    String s = new String(data, position, length, StandardCharsets.UTF_8);
    position += length;
    return s;
  }
}
