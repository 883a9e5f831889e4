/*
 * Decides whether input looks like an MP4-family file by peeking at its atom headers. It reads at
 * most 4096 bytes, or fewer when the input is shorter. checkFileType walks the atoms in order,
 * looking into the container atom, stopping at either of the two fragment atom types, and testing
 * the brand list of the file-type atom against isSupportedType. isMp4 accepts only fragmented
 * files and isMp4Variant only unfragmented ones.
 */
package unnamed;

import java.io.IOException;

public final class Mp4Detector {
  public static final int[] supportedTypes = {
      1769172845, 1769172786, 1769172787, 1769172788, 1769172789, 1769172790, 1769172793,
      1635148593, 1752589105, 1751479857, 1635135537, 1836069937, 1836069938, 862401121, 862401122, 862417462,
      862417718, 862414134, 862414646, 1295275552, 1295270176, 1714714144, 1801741417, 1295275600, 1903435808,
      1297305174, 1684175153, 1769172332, 1885955686
  };

  public static boolean isSupportedType(int brand, boolean acceptHeic) {
    // Matches on the top 24 bits alone, so every brand sharing those three bytes is accepted.
    if (brand >>> 8 == 3368816) {
      return true;
    }
    if (brand == 1751476579 && acceptHeic) {
      return true;
    }
    for (int type : supportedTypes) {
      if (type == brand) {
        return true;
      }
    }
    return false;
  }

  public static boolean isMp4(MediaInput input) throws IOException {
    return checkFileType(input, true, false);
  }

  public static boolean isMp4Variant(MediaInput input, boolean acceptHeic) throws IOException {
    return checkFileType(input, false, acceptHeic);
  }

  public static boolean checkFileType(MediaInput input, boolean fragmented, boolean acceptHeic)
      throws IOException {
    long inputLength = input.getLength();
    // An unknown length (-1) or one over 4096 gives 4096. A 1000-byte input gives 1000.
    int bytesToSearch = (int) (inputLength != -1L && inputLength <= 4096L ? inputLength : 4096L);
    ParsableBuffer buffer = new ParsableBuffer(64);
    int bytesSearched = 0;
    boolean foundGoodFileType = false;
    boolean isFragmented = false;
    while (bytesSearched < bytesToSearch) {
      buffer.reset(8);
      if (!input.tryPeekFully(buffer.getData(), 0, 8, true)) {
        break;
      }
      long atomSize = buffer.readUnsignedInt();
      int atomType = buffer.readInt();
      // 16 covers the 8-byte header plus the 64-bit extended size. The else branch sets 8.
      int headerSize = 16;
      if (atomSize == 1L) {
        // The size is stored in the following 64 bits.
        input.peekFully(buffer.getData(), 8, 8);
        buffer.reset(16);
        buffer.setPosition(8);
        atomSize = buffer.readUnsignedLongToLong();
      } else {
        if (atomSize == 0L) {
          // The atom extends to the end of the input.
          long endPosition = input.getLength();
          if (endPosition != -1L) {
            // The peek position is already past the 8-byte header, so 8 is added back. For
            // example, length 500 with peek position 108 gives 400. If the length is unknown, the
            // size stays 0 and the check below returns false.
            atomSize = endPosition - input.getPeekPosition() + 8;
          }
        }
        headerSize = 8;
      }
      if (atomSize < headerSize) {
        return false;
      }
      bytesSearched += headerSize;
      if (atomType == 1836019574) {
        // Search inside this container atom as well.
        bytesToSearch += (int) atomSize;
        // Clamped so a large container size cannot push the window past a known input length.
        if (inputLength != -1L && bytesToSearch > inputLength) {
          bytesToSearch = (int) inputLength;
        }
        continue;
      }
      // Either fragment atom ends the scan. The result then depends on whether the caller asked
      // for fragmented input.
      if (atomType == 1836019558 || atomType == 1836475768) {
        isFragmented = true;
        break;
      }
      // Stops when this atom's data would reach the end of the search window. The brand atom must
      // therefore fit inside the window to be read.
      if (bytesSearched + atomSize - headerSize >= bytesToSearch) {
        break;
      }
      int atomDataSize = (int) (atomSize - headerSize);
      bytesSearched += atomDataSize;
      if (atomType == 1718909296) {
        // At least two 4-byte words are required: the first brand and the skipped version word.
        if (atomDataSize < 8) {
          return false;
        }
        buffer.reset(atomDataSize);
        input.peekFully(buffer.getData(), 0, atomDataSize);
        // 16 data bytes give 4 words. Word 0 is tested, word 1 is skipped, and words 2 and 3 are
        // tested, stopping at the first supported brand.
        int brandsCount = atomDataSize / 4;
        for (int i = 0; i < brandsCount; i++) {
          if (i == 1) {
            // Skip the minor version.
            buffer.skipBytes(4);
          } else if (isSupportedType(buffer.readInt(), acceptHeic)) {
            foundGoodFileType = true;
            break;
          }
        }
        if (!foundGoodFileType) {
          return false;
        }
      } else if (atomDataSize != 0) {
        input.advancePeekPosition(atomDataSize);
      }
    }
    // Needs a supported brand and a fragmentation state equal to the requested one.
    return foundGoodFileType && fragmented == isFragmented;
  }
}
