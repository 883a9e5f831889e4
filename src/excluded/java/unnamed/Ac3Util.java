package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;

import java.nio.ByteBuffer;

/**
 * Static helpers that read AC-3 and E-AC-3 syncframe headers, their MP4 sample-entry boxes, and
 * the size code of MLP major sync headers.
 */
public final class Ac3Util {

    /**
     * Indexed by the 2-bit numblkscod. Each block holds 256 samples, so six blocks give 1536.
     */
    public static final int[] numBlocksTable = new int[] {1, 2, 3, 6};
    /**
     * Indexed by fscod 0 to 2. fscod 3 has no entry here, so callers must check the range or
     * switch to halfSampleRateTable.
     */
    public static final int[] sampleRateTable = new int[] {48000, 44100, 32000};
    /**
     * Used by E-AC-3 when fscod is 3, indexed by the following 2-bit field.
     */
    public static final int[] halfSampleRateTable = new int[] {24000, 22050, 16000};
    /**
     * Indexed by the 3-bit acmod, without the LFE channel. acmod 0 (1+1 dual mono) counts as two
     * channels.
     */
    public static final int[] channelCountTable =
            new int[] {2, 1, 2, 3, 3, 4, 4, 5};
    /**
     * Bitrates in kbit/s, indexed by half the frame size code, the same index as frameSizeTable.
     */
    public static final int[] bitrateTable =
            new int[] {
                    32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640
            };
    // Frame sizes in 16-bit words at 44.1 kHz, indexed by half the frame size code.
    public static final int[] frameSizeTable =
            new int[] {
                    69,
                    87,
                    104,
                    121,
                    139,
                    174,
                    208,
                    243,
                    278,
                    348,
                    417,
                    487,
                    557,
                    696,
                    835,
                    975,
                    1114,
                    1253,
                    1393
            };

    /**
     * Holds sample format information as presented by a syncframe header.
     */
    public static final class FrameInfo {

        /**
         * The mimeType for the stream the sample belongs to.
         */
        public final String mimeType;
        /**
         * The number of audio channels in the sample.
         */
        public final int channelCount;
        /**
         * The audio sample rate in Hz.
         */
        public final int sampleRate;
        /**
         * The syncframe size in bytes.
         */
        public final int frameSize;
        /** The number of audio samples represented by the syncframe. */
        public final int sampleCount;


        // The stream ID is accepted but not stored.
        public FrameInfo(String mimeType, int streamID, int channelCount, int sampleRate,
                         int frameSize, int sampleCount) {
            this.mimeType = mimeType;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.frameSize = frameSize;
            this.sampleCount = sampleCount;
        }

    }

    /**
     * Returns the offset relative to {@link ByteBuffer#position()} of the start of the first syncframe
     * carrying a major sync word, or -1 if none was found. The buffer's position is not modified.
     *
     * @param buffer The {@link ByteBuffer} within which to search.
     * @return The offset relative to {@link ByteBuffer#position()} of the start of a syncframe, or
     *     -1 if no syncframe was found.
     */
    public static int findSyncOffset(ByteBuffer buffer) {
        int startIndex = buffer.position();
        // Each candidate start keeps ten bytes before the limit. That covers the sync word at
        // +4..+7 and the size byte at +8 or +9 that getMlpFrameSize reads.
        int endIndex = buffer.limit() - 10;
        for (int i = startIndex; i <= endIndex; i++) {
            // Major sync word 0xF8726FBA or 0xF8726FBB, four bytes into the syncframe.
            if ((BuildInfo.readInt(buffer, i + 4) & ~1) == 0xF8726FBA) {
                return i - startIndex;
            }
        }
        return -1;
    }

    /**
     * Reads the number of audio samples represented by the given (E-)AC-3 syncframe. The buffer's
     * position is not modified.
     *
     * @param buffer The syncframe to read.
     * @return The number of audio samples represented by the syncframe.
     */
    public static int getAc3SampleCount(ByteBuffer buffer) {
        // Bits 7..3 of byte 5 hold bsid. A value above 10 marks E-AC-3; any other value is treated
        // as AC-3.
        if ((buffer.get(buffer.position() + 5) & 0xF8) >> 3 > 10) {
            // E-AC-3: the block count comes from numblkscod, or is six when fscod is 3.
            int numBlocks;
            // fscod sits in the top two bits of byte 4. When it is 3, the numblkscod bits carry a
            // different field and the block count is fixed at six.
            if (((buffer.get(buffer.position() + 4) & 0xC0) >> 6) == 0x03) {
                numBlocks = 6;
            } else {
                // numblkscod sits in bits 5..4 of byte 4.
                numBlocks = numBlocksTable[(buffer.get(buffer.position() + 4) & 0x30) >> 4];
            }
            // For example, numblkscod 2 gives 3 blocks, so 768 samples.
            return 256 * numBlocks;
        } else {
            // AC-3 syncframes always hold six blocks of 256 samples.
            return 1536;
        }
    }

    /**
     * Parses the sample format of the given syncframe. Profile information is skipped.
     *
     * @param data The syncframe to read.
     * @return A {@link FrameInfo} containing the parsed format.
     */
    public static FrameInfo parseFrameInfo(BitReader data) {
        String mimeType;
        int sampleCount;
        int channelCount;
        int sampleRate;
        int frameSize;
        int streamID = -1;

        int position = data.getPosition();
        // Skip to bit 40.
        data.skipBits(40);
        // In both formats bsid is the 5 bits starting at bit 40. It is peeked here so the header
        // can be parsed from the start.
        boolean isEac3 = data.readBits(5) > 10;

        // Reset to the beginning of the header.
        data.setPosition(position);

        if (isEac3) {
            data.skipBits(16); // syncword
            // Frame type 3 leaves streamID at -1, so every branch below that needs type 0, 1 or 2
            // is skipped.
            switch (data.readBits(2)) { // frametype
                case 0:
                    streamID = 0;
                    break;
                case 1:
                    streamID = 1;
                    break;
                case 2:
                    streamID = 2;
                    break;
                default:
                    break;
            }
            data.skipBits(3); // bsid
            // frmsiz counts 16-bit words minus one. For example, 767 gives 768 words, which is
            // 1536 bytes.
            frameSize = (data.readBits(11) + 1) * 2;

            int fscod = data.readBits(2);
            int numBlocksCode;
            int numBlocks;
            if (fscod == 0x3) {
                sampleRate = halfSampleRateTable[data.readBits(2)];
                // Setting the code to 3 makes the later numBlocksCode checks treat this frame as
                // six blocks.
                numBlocksCode = 3;
                numBlocks = 6;
            } else {
                numBlocksCode = data.readBits(2);
                numBlocks = numBlocksTable[numBlocksCode];
                sampleRate = sampleRateTable[fscod];
            }
            sampleCount = 256 * numBlocks;

            int acmod = data.readBits(3);
            boolean lfeon = data.readBit();
            // For example, acmod 7 (five channels) with LFE on gives six.
            channelCount = channelCountTable[acmod] + (lfeon ? 1 : 0);
            data.skipBits(10); // dialnorm, compre, dialnorme, compr2e
            if (data.readBit()) { // chanmape
                data.skipBits(8); // chanmap
            }
            if (acmod == 0x0) { // if 1+1 mode (dual mono, so some items need a second value)
                data.skipBits(5); // dialnorm2
                if (data.readBit()) { // compr2e
                    data.skipBits(8); // compr2
                }
            }
            if (streamID == 1 && data.readBit()) { // chanmap_exists
                data.skipBits(16); // chanmap
            }
            if (data.readBit()) { // mixmdate
                if (acmod > 2) { // 2+ channels (> L/R)
                    data.skipBits(2); // dmixmod
                }
                if ((acmod & 0x01) != 0 && acmod > 2) { // three front channels exist
                    data.skipBits(6); // ltrtcmixlev, lorocmixlev
                }
                if ((acmod & 0x04) != 0) { // if a surround channel exists
                    data.skipBits(6); // ltrsurmixlev, lorosurmixlev
                }
                if (lfeon && data.readBit()) { // lfemixlevcode
                    data.skipBits(5); // lfemixlevcod
                }
                if (streamID == 0) { // if type 0 (independent stream)
                    if (data.readBit()) { // pgmscle
                        data.skipBits(6); // pgmscl
                    }
                    if (acmod == 0 && data.readBit()) { // pgmscl2e
                        data.skipBits(6); // pgmscl2
                    }
                    if (data.readBit()) { // extpgmscle
                        data.skipBits(6); // extpgmscl
                    }
                    int mixdef = data.readBits(2);
                    if (mixdef == 1) {
                        data.skipBits(5);
                    } else if (mixdef == 2) {
                        data.skipBits(12); // mixdata
                    } else if (mixdef == 3) {
                        int mixdeflen = data.readBits(5);
                        if (data.readBit()) { // mixdata2e
                            data.skipBits(5); // premixcmpsel, drcsrc, premixcmpscl
                            if (data.readBit()) { // extpgmlscle
                                data.skipBits(4); // extpgmlscl
                            }
                            if (data.readBit()) { // extpgmcscle
                                data.skipBits(4); // extpgmcscl
                            }
                            if (data.readBit()) { // extpgmrscle
                                data.skipBits(4); // extpgmrscl
                            }
                            if (data.readBit()) { // extpgmlsscle
                                data.skipBits(4); // extpgmlsscl
                            }
                            if (data.readBit()) { // extpgmrsscle
                                data.skipBits(4); // extpgmrsscl
                            }
                            if (data.readBit()) { // extpgmlfescle
                                data.skipBits(4); // extpgmlfescl
                            }
                            if (data.readBit()) { // extpgmrfescle
                                data.skipBits(4); // extpgmrfescl
                            }
                            if (data.readBit()) { // extpgmcsale
                                if (data.readBit()) { // extpgmcladde
                                    data.skipBits(4); // extpgmclad1
                                }
                                if (data.readBit()) { // extpgmclsdde
                                    data.skipBits(4); // extpgmcls1
                                }
                            }
                        }
                        if (data.readBit()) { // mixdata3e
                            data.skipBits(5); // spchdat
                            if (data.readBit()) { // addspchdate
                                data.skipBits(7);
                                if (data.readBit()) {
                                    data.skipBits(8);
                                }
                            }
                        }
                        // The field holds mixdeflen + 2 bytes, so 0 skips 16 bits. The byte
                        // alignment that follows must come after this skip.
                        data.skipBits((mixdeflen + 2) * 8); // mixdata
                        data.byteAlign();
                    }
                    if (acmod < 2) { // if mono or dual mono source
                        if (data.readBit()) { // paninfoe
                            data.skipBits(14); // panmean, paninfo
                        }
                        if (acmod == 0 && data.readBit()) { // paninfo2e
                            data.skipBits(14); // panmean2, paninfo2
                        }
                    }
                    if (data.readBit()) { // frmmixcfginfoe
                        if (numBlocks == 1) { // numblkscod
                            data.skipBits(5); // blkmixcfginfo[0]
                        } else { // For each audio block in the syncframe
                            for (int blk = 0; blk < numBlocks; blk++) {
                                if (data.readBit()) { // blkmixcfginfoe
                                    data.skipBits(5); // blkmixcfginfo[blk]
                                }
                            }
                        }
                    }
                }
            }
            if (data.readBit()) { // infomdate
                data.skipBits(5); // bsmod
                boolean _3_front_channels_exist = acmod == 0x2;
                if (_3_front_channels_exist) {
                    data.skipBits(4); // dsurmod
                }
                if (acmod >= 0x6) {
                    data.skipBits(2); // dheadphonmod
                }
                if (data.readBit()) { // adconvtyp
                    data.skipBits(8); // xbsi1
                }
                if (acmod == 0x0) { // 1+1 mode (dual mono)
                    if (data.readBit()) { // xbsi2e
                        data.skipBits(8); // xbsi2
                    }
                }
                if (fscod < 0x3) {
                    data.skipBit(); // sourcefscod
                }
            }
            // convsync is present only in independent streams whose frames hold fewer than six
            // blocks.
            if (streamID == 0 && numBlocksCode != 0x3) { // not six blocks per syncframe
                data.skipBit(); // convsync
            }
            if (streamID == 0x02) {
                if (numBlocksCode == 0x3 || data.readBit()) { // blkid
                    data.skipBits(6);  // frmsizecod
                }
            }
            // The && chain keeps the read order. The 6-bit field is read only if the flag bit is
            // set, and the 8-bit field only if the 6-bit field equals 1.
            mimeType = data.readBit() && ((data.readBits(6) == 0x01) && (data.readBits(8) == 0x01)) ? "audio/eac3-joc" :
                    "audio/eac3";

        } else /* !isEac3 */ {
            // Skips the 16-bit sync word and the 16-bit CRC.
            data.skipBits(32);
            int fscod = data.readBits(2);
            // fscod 3 leaves the mime type null. The sample rate below then becomes -1, and
            // getFrameSize returns -1.
            mimeType = fscod == 3 ? null : "audio/ac3";
            frameSize = getFrameSize(fscod, data.readBits(6));
            // Skips bsid (5 bits) and bsmod (3 bits).
            data.skipBits(8);
            int acmod = data.readBits(3);
            // cmixlev is present when there are three front channels.
            if ((acmod & 0x1) != 0 && acmod != 1) {
                data.skipBits(2);
            }
            // surmixlev is present when a surround channel exists.
            if ((acmod & 0x4) != 0) {
                data.skipBits(2);
            }
            // dsurmod is present only in 2/0 stereo.
            if (acmod == 2) {
                data.skipBits(2);
            }
            sampleRate = fscod < sampleRateTable.length ? sampleRateTable[fscod] : -1;
            // The lfeon bit comes right after the optional mix fields.
            channelCount = channelCountTable[acmod] + (data.readBit() ? 1 : 0);
            sampleCount = 1536;
        }

        return new FrameInfo(mimeType, streamID, channelCount, sampleRate, frameSize, sampleCount);
    }

    /**
     * Returns the syncframe size in bytes, or -1 when a code is out of range. At 48 kHz,
     * frmsizecod 8 gives index 4, 64 kbit/s and 4 * 64 = 256 bytes. At 32 kHz the same code gives
     * 6 * 64 = 384 bytes.
     */
    public static int getFrameSize(int fscod, int frmsizecod) {
        int frameSizeIndex = frmsizecod / 2;
        if (fscod < 0
                || fscod >= sampleRateTable.length
                || frmsizecod < 0
                || frameSizeIndex >= frameSizeTable.length) {
            // Invalid fscod and/or frmsizecod values.
            return -1;
        }
        int sampleRate = sampleRateTable[fscod];
        if (sampleRate == 44100) {
            // At 44.1 kHz the size is not a whole multiple, so an odd code adds one word. For
            // example, code 9 gives (139 + 1) * 2 = 280 bytes.
            return (frameSizeTable[frameSizeIndex] + (frmsizecod % 2)) * 2;
        }
        int bitrate = bitrateTable[frameSizeIndex];
        return sampleRate == 32000 ? (6 * bitrate) : (4 * bitrate);
    }

    /**
     * Returns the size in bytes of the given (E-)AC-3 syncframe, or -1 if it is shorter than six
     * bytes or its size fields are invalid.
     *
     * @param syncframe The syncframe to parse.
     */
    public static int parseFrameSize(byte[] syncframe) {
        if (syncframe.length < 6) {
            return -1;
        }
        boolean isEac3 = ((syncframe[5] & 0xF8) >> 3) > 10;
        if (isEac3) {
            // frmsiz is 11 bits: the low 3 bits of byte 2 followed by all of byte 3.
            int frmsiz = (syncframe[2] & 0x07) << 8;
            frmsiz |= syncframe[3] & 0xFF;
            return (frmsiz + 1) * 2;
        }
        // fscod is the top 2 bits of byte 4 and frmsizecod the low 6 bits.
        return getFrameSize((syncframe[4] & 0xC0) >> 6, syncframe[4] & 0x3F);
    }

    /**
     * Returns the AC-3 format given {@code data} containing the AC3SpecificBox.
     *
     * @param data The AC3SpecificBox to parse.
     * @param trackId The track identifier to set on the format, or {@code null}.
     * @param language The language to set on the format, or {@code null}.
     * @param drmInitData {@link DrmInitData} to be included in the format.
     */
    public static Format createAc3Format(
            ByteReader data,
            String trackId,
            String language,
            DrmInitData drmInitData) {


        // fscod
        int fscod = (data.readUnsignedByte() & 0xC0) >> 6;
        // Reads exactly two bytes. fscod is used directly as the index, with no range check.
        int sampleRate = sampleRateTable[fscod];

        int nextByte = data.readUnsignedByte();
        // acmod sits in bits 5..3 of the second byte and lfeon in bit 2.
        int channelCount = channelCountTable[(nextByte & 0x38) >> 3];
        if ((nextByte & 0x04) != 0) { // lfeon
            channelCount++;
        }

        return new Format.Builder()
                .R(trackId)
                .c0("audio/ac3")
                .H(channelCount)
                .d0(sampleRate)
                .setDrmInitData(drmInitData)
                .U(language)
                .build();
    }

    /**
     * Returns the E-AC-3 format given {@code data} containing the EC3SpecificBox.
     *
     * @param data The EC3SpecificBox to parse.
     * @param trackId The track identifier to set on the format, or {@code null}.
     * @param language The language to set on the format, or {@code null}.
     * @param drmInitData {@link DrmInitData} to be included in the format.
     */
    public static Format createEac3Format(
            ByteReader data,
            String trackId,
            String language,
            DrmInitData drmInitData) {
        // Skips the leading 16-bit field.
        data.skipBytes(2); // data_rate

        int fscod = (data.readUnsignedByte() & 0xC0) >> 6;
        int sampleRate = sampleRateTable[fscod];

        int nextByte = data.readUnsignedByte();
        // In this box acmod sits in bits 3..1 and lfeon in bit 0.
        int channelCount = channelCountTable[(nextByte & 0x0E) >> 1];
        if ((nextByte & 0x01) != 0) {
            channelCount++;
        }

        // The chan_loc byte is present only when this 4-bit count is non-zero.
        int streamCount = (data.readUnsignedByte() & 0x1E) >> 1;
        if (streamCount > 0) {
            // The result is non-zero exactly when bit 1 of the byte is set. In that case two
            // channels are added.
            int chanLoc = ((data.readUnsignedByte() & 0x02) << 7); //chan_loc
            if (chanLoc != 0) {
                channelCount += 2;
            }
        }
        // The trailing byte is optional. When it is absent the stream is plain E-AC-3; otherwise
        // bit 0 selects JOC.
        String mimeType = data.bytesLeft() > 0 && (data.readUnsignedByte() & 0x01) != 0 ?
                "audio/eac3-joc" : "audio/eac3";

        return new Format.Builder()
                .R(trackId)
                .c0(mimeType)
                .H(channelCount)
                .d0(sampleRate)
                .setDrmInitData(drmInitData)
                .U(language)
                .build();
    }

    /**
     * Returns 40 shifted left by the 3-bit size code of the major sync header found at the given
     * offset from the buffer's position. The buffer's position is not modified.
     */
    public static int getMlpFrameSize(ByteBuffer buffer, int syncFrameStartPosition) {
        final int BIT_MASK = 0xff;
        final int FINAL_BYTE = 8;
        final int FINAL_BYTE_INVERSE = 9;
        final int MAGIC = 40;
        boolean isMlp = (buffer.get(buffer.position() + syncFrameStartPosition + 7) & BIT_MASK) == 0xBB;
        int nibble = (buffer.get(buffer.position() + syncFrameStartPosition
                + (isMlp ? FINAL_BYTE_INVERSE : FINAL_BYTE)) >> 4) & 0x07;
        return MAGIC << nibble;
    }

    /**
     * Returns 40 shifted left by the 3-bit size code of the given major syncframe, or 0 if the
     * syncframe has no major sync word.
     *
     * @param syncframe The syncframe to parse.
     */
    public static int parseMlpFrameSize(byte[] syncframe) {
        final int FINAL_BYTE = 8;
        final int FINAL_BYTE_INVERSE = 9;
        final int MAGIC = 40;
        // Major sync word 0xF8726FBA or 0xF8726FBB.
        if (syncframe[4] == (byte) 0xF8 && syncframe[5] == 0x72 && syncframe[6] == 0x6F
                && (syncframe[7] & 0xFE) == 0xBA) {
            int nibble = (syncframe[(syncframe[7] & 0xFF) == 0xBB ?
                    FINAL_BYTE_INVERSE : FINAL_BYTE] >> 4) & 0x07;
            return MAGIC << nibble;
        } else {
            return 0;
        }
    }

}
