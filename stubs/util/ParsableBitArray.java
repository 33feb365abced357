/* Stand-in for media3's ParsableBitArray: reads a byte array bit by bit, most significant bit first. */
package util;

import java.nio.charset.Charset;

public final class ParsableBitArray {
  private final byte[] data;
  private final int byteLimit;
  private int bitPosition;

  public ParsableBitArray(byte[] data, int limit) {
    this.data = data;
    this.byteLimit = limit;
  }

  /** Reads n (at most 32) bits as an int. */
  public int readBits(int n) {
    int value = 0;
    for (int i = 0; i < n; i++, bitPosition++) {
      if (bitPosition >= byteLimit * 8) throw new IllegalStateException("read past limit");
      value = (value << 1) | ((data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
    }
    return value;
  }

  public void skipBits(int n) { bitPosition += n; }

  /** The position in whole bytes. */
  public int getBytePosition() { return bitPosition / 8; }

  /** Skips n bytes; the position must be byte aligned. */
  public void skipBytes(int n) {
    checkAligned();
    bitPosition += n * 8;
  }

  /** Sets the position in bits. */
  public void setPosition(int position) { bitPosition = position; }

  /** Reads length bytes from the byte aligned position as a string. */
  public String readBytesAsString(int length, Charset charset) {
    checkAligned();
    if (getBytePosition() + length > byteLimit) throw new IllegalStateException("read past limit");
    String s = new String(data, getBytePosition(), length, charset);
    bitPosition += length * 8;
    return s;
  }

  private void checkAligned() {
    if ((bitPosition & 7) != 0) throw new IllegalStateException("not byte aligned");
  }
}
