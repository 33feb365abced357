/*
 * Turns the packets of a Vorbis stream into a Format and per-packet sample counts. readHeaders
 * passes the first packets to readSetupPacket, which stores the identification and comment headers
 * until the setup header arrives, and then builds the Format from them. After that, readPacket
 * finds each audio packet's block size from its mode bits and appends a sample count to the
 * packet. onSeek and reset clear the state that links one packet's count to the block size of the
 * one before it.
 */
package app.vorbis;

import extractor.VorbisUtil;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.common.collect.ImmutableList;

import common.Format;
import common.Metadata;
import common.ParserException;

import org.checkerframework.checker.nullness.qual.EnsuresNonNullIf;

import util.Assertions;
import util.ParsableByteArray;

final class VorbisReader extends StreamReader {
    private VorbisUtil.VorbisIdHeader identificationHeader;
    private VorbisSetup setup;
    /**
     * Block size of the last audio packet; the next packet's count is built from it and that
     * packet's own block size.
     */
    private int previousSamples;
    private VorbisUtil.CommentHeader commentHeader;
    /**
     * False after a reset or a seek to granule 0, so the first audio packet after either one
     * yields 0 samples.
     */
    private boolean hasPreviousPacket;

    /**
     * Checks the packet against header type 1; a failed check returns false, and so does a
     * ParserException thrown by the check.
     */
    public static boolean verifyIdentificationHeader(ParsableByteArray packet) {
        try {
            if (VorbisUtil.verifyVorbisHeaderCapturePattern(1, packet, true)) {
                return true;
            }
        } catch (ParserException e) {
            return false;
        }
        return false;
    }

    @Override
    protected void onSeek(long granulePosition) {
        // After a seek to a nonzero granule, the next packet is treated as following another one,
        // with blockSize0 as the assumed previous size (0 if no headers have been read yet).
        super.onSeek(granulePosition);
        this.hasPreviousPacket = granulePosition != 0;
        VorbisUtil.VorbisIdHeader vorbisIdHeader = this.identificationHeader;
        this.previousSamples = vorbisIdHeader != null ? vorbisIdHeader.blockSize0 : 0;
    }

    @Override
    protected long readPacket(ParsableByteArray packet) {
        // A first byte with bit 0 set marks a header packet: it gets -1 and nothing is appended to it.
        boolean isHeaderPacket = (packet.getData()[0] & 1) == 1;
        if (isHeaderPacket) {
            return -1;
        }
        int packetBlockSize = getBlockSize(packet.getData()[0], Assertions.checkStateNotNull(this.setup));
        // The count is a quarter of the previous block size plus the current one: 256 followed by
        // 2048 gives (256 + 2048) / 4 = 576.
        long samplesInPacket = this.hasPreviousPacket ? (((long) (this.previousSamples + packetBlockSize)) / 4) : 0;
        // The count is written before the state is updated, so it uses the previous block size;
        // the current size then becomes the previous one.
        writeGranulePosition(packet, samplesInPacket);
        this.hasPreviousPacket = true;
        this.previousSamples = packetBlockSize;
        return samplesInPacket;
    }

    @Override
    @EnsuresNonNullIf(expression = {"#3.format"}, result = false)
    protected boolean readHeaders(ParsableByteArray packet, long position, StreamReader.SetupData setupData) throws ParserException {
        // Once setup exists the headers are complete; returning false guarantees that
        // setupData.format is non-null, as the annotation states and checkNotNull enforces.
        if (this.setup != null) {
            Assertions.checkNotNull(setupData.format);
            return false;
        }
        VorbisSetup setup = readSetupPacket(packet);
        this.setup = setup;
        // Null means only the identification or comment header was consumed; true is returned here
        // and after the format is built, and only calls made after setup is set return false.
        if (setup == null) {
            return true;
        }
        VorbisUtil.VorbisIdHeader vorbisIdHeader = setup.identification;
        // The initialization data holds the raw identification header followed by the full setup
        // packet bytes, in that order.
        ArrayList<byte[]> initializationData = new ArrayList<>();
        initializationData.add(vorbisIdHeader.data);
        initializationData.add(setup.setupData);
        Metadata vorbisMetadata = VorbisUtil.parseVorbisComments(ImmutableList.copyOf(setup.comment.comments));
        // The nominal bitrate becomes the average bitrate and the maximum becomes the peak
        // bitrate; channels, sample rate and the parsed comment metadata are copied into the
        // Format.
        setupData.format = new Format.Builder().setSampleMimeType("audio/vorbis").setAverageBitrate(vorbisIdHeader.bitrateNominal).setPeakBitrate(vorbisIdHeader.bitrateMaximum).setChannelCount(vorbisIdHeader.channels).setSampleRate(vorbisIdHeader.sampleRate).setInitializationData(initializationData).setMetadata(vorbisMetadata).build();
        return true;
    }

    @Override
    protected void reset(boolean headerData) {
        super.reset(headerData);
        // With headerData true the parsed headers are also dropped, so the next packets are read
        // as headers again; with false only the sample tracking is cleared.
        if (headerData) {
            this.setup = null;
            this.identificationHeader = null;
            this.commentHeader = null;
        }
        this.previousSamples = 0;
        this.hasPreviousPacket = false;
    }

    // Reads the identification, comment and setup headers in turn; returns null until all three are read.
    VorbisSetup readSetupPacket(ParsableByteArray packet) throws ParserException {
        if (this.identificationHeader == null) {
            this.identificationHeader = VorbisUtil.readVorbisIdentificationHeader(packet);
            return null;
        } else if (this.commentHeader == null) {
            this.commentHeader = VorbisUtil.readVorbisCommentHeader(packet);
            return null;
        } else {
            // The setup bytes are copied from index 0 up to limit, whatever the read position,
            // before the modes are parsed from the same packet.
            byte[] vorbisSetupData = new byte[packet.limit()];
            System.arraycopy(packet.getData(), 0, vorbisSetupData, 0, packet.limit());
            VorbisUtil.Mode[] modes = VorbisUtil.readVorbisModes(packet, this.identificationHeader.channels);
            // modeBits is iLog of the highest mode index and sets how many bits getBlockSize reads
            // for the mode number.
            return new VorbisSetup(this.identificationHeader, this.commentHeader, vorbisSetupData, modes, VorbisUtil.iLog(modes.length - 1));
        }
    }

    // Appends the value as four little-endian bytes after the packet's current limit.
    static void writeGranulePosition(ParsableByteArray magicBytes, long granulesPlayed) {
        // If the backing array lacks four spare bytes past limit, it is replaced by a copy four
        // bytes longer; otherwise only limit moves forward by four.
        if (magicBytes.capacity() < magicBytes.limit() + 4) {
            magicBytes.reset(Arrays.copyOf(magicBytes.getData(), magicBytes.limit() + 4));
        } else {
            magicBytes.setLimit(magicBytes.limit() + 4);
        }
        byte[] data = magicBytes.getData();
        // The least significant byte comes first: 576 (0x240) is written as 0x40, 0x02, 0x00,
        // 0x00, and bits above 32 are dropped.
        data[magicBytes.limit() - 4] = (byte) ((int) (granulesPlayed & 255));
        data[magicBytes.limit() - 3] = (byte) ((int) ((granulesPlayed >>> 8) & 255));
        data[magicBytes.limit() - 2] = (byte) ((int) ((granulesPlayed >>> 16) & 255));
        data[magicBytes.limit() - 1] = (byte) ((int) ((granulesPlayed >>> 24) & 255));
    }

    private static int getBlockSize(byte firstByte, VorbisSetup vorbisSetup) {
        // The mode number sits just above the packet-type bit, at offset 1, and is modeBits wide;
        // a set blockFlag selects blockSize1 instead of blockSize0.
        int modeNumber = readBits(firstByte, vorbisSetup.modeBits, 1);
        return !vorbisSetup.modes[modeNumber].blockFlag ? vorbisSetup.identification.blockSize0 : vorbisSetup.identification.blockSize1;
    }

    static int readBits(byte value, int n, int offset) {
        // Shifts right by offset and keeps the low n bits: a value of 0b110 with n 2 and offset 1
        // gives 3.
        return (value >> offset) & (255 >>> (8 - n));
    }

    /**
     * Bundles the three parsed headers with the raw setup bytes and the width of the mode field;
     * readSetupPacket builds it when the third header arrives.
     */
    static final class VorbisSetup {
        public final VorbisUtil.Mode[] modes;
        public final VorbisUtil.VorbisIdHeader identification;
        public final VorbisUtil.CommentHeader comment;
        public final int modeBits;
        public final byte[] setupData;

        public VorbisSetup(VorbisUtil.VorbisIdHeader identification, VorbisUtil.CommentHeader comment, byte[] setupData, VorbisUtil.Mode[] modes, int modeBits) {
            this.identification = identification;
            this.comment = comment;
            this.setupData = setupData;
            this.modes = modes;
            this.modeBits = modeBits;
        }
    }
}
