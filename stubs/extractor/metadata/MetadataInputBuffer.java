/* Stand-in for media3's MetadataInputBuffer: the data handed to a metadata decoder. */
package extractor.metadata;

import java.nio.ByteBuffer;

public class MetadataInputBuffer {
  public ByteBuffer data;
}
