/* Stand-in for media3's Format: the values that describe a media stream, built by its Builder. */
package common;

import java.util.List;

public final class Format {
  public final String sampleMimeType;
  public final int averageBitrate;
  public final int peakBitrate;
  public final int channelCount;
  public final int sampleRate;
  public final List<byte[]> initializationData;
  public final Metadata metadata;

  private Format(Builder b) {
    sampleMimeType = b.sampleMimeType;
    averageBitrate = b.averageBitrate;
    peakBitrate = b.peakBitrate;
    channelCount = b.channelCount;
    sampleRate = b.sampleRate;
    // An unset initializationData stays null in this stub, whereas media3's Format gives an empty
    // list.
    initializationData = b.initializationData;
    metadata = b.metadata;
  }

  public static final class Builder {
    private String sampleMimeType;
    private int averageBitrate = -1;
    private int peakBitrate = -1;
    private int channelCount = -1;
    private int sampleRate = -1;
    private List<byte[]> initializationData;
    private Metadata metadata;

    public Builder setSampleMimeType(String value) { sampleMimeType = value; return this; }

    public Builder setAverageBitrate(int value) { averageBitrate = value; return this; }

    public Builder setPeakBitrate(int value) { peakBitrate = value; return this; }

    public Builder setChannelCount(int value) { channelCount = value; return this; }

    public Builder setSampleRate(int value) { sampleRate = value; return this; }

    public Builder setInitializationData(List<byte[]> value) { initializationData = value; return this; }

    public Builder setMetadata(Metadata value) { metadata = value; return this; }

    public Format build() { return new Format(this); }
  }
}
