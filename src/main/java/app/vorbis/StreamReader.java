package app.vorbis;

import common.Format;
import common.ParserException;

import util.ParsableByteArray;

/**
 * Base of the Ogg stream readers. The Ogg extractor hands each packet to readHeaders while it
 * returns true, and from then on to readPacket; onSeek and reset restart the reading.
 */
abstract class StreamReader {
    /** What readHeaders fills in: the format of the stream. */
    static class SetupData {
        Format format;
    }

    /** The granule position that the stream was last sought to. */
    protected long currentGranule;

    protected void onSeek(long granulePosition) {
        this.currentGranule = granulePosition;
    }

    /** Starts over; headerData also drops what the headers gave. */
    protected void reset(boolean headerData) {
        this.currentGranule = 0;
    }

    /** Returns the packet's duration in samples, or -1 when it holds none. */
    protected abstract long readPacket(ParsableByteArray packet);

    protected abstract boolean readHeaders(ParsableByteArray packet, long position, SetupData setupData) throws ParserException;
}
