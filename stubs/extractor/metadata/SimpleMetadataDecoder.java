/* Stand-in for media3's SimpleMetadataDecoder: hands the input buffer's data to the subclass. */
package extractor.metadata;

import common.Metadata;
import java.nio.ByteBuffer;
import util.Assertions;

public abstract class SimpleMetadataDecoder {
  public final Metadata decode(MetadataInputBuffer inputBuffer) {
    return decode(inputBuffer, Assertions.checkNotNull(inputBuffer.data));
  }

  protected abstract Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer);
}
