package ru.galtelin.crypto;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in for the signature library's sign envelope. A sign block, appended after the bytes it
 * covers: raw sign, CP866 identifier, sign length (2 bytes, high first), identifier length
 * (1 byte), the tag "BSGN".
 */
public class BicryptFileSign {
  private static final byte[] TAG = {'B', 'S', 'G', 'N'};

  public byte[] createFileSign(byte[] rawSign, String keyIdent) throws BicryptException {
    byte[] ident = keyIdent.getBytes(Gost.CP866);
    if (rawSign.length > 0xFFFF || ident.length > 0xFF) {
      throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректная подпись или идентификатор");
    }
    ByteArrayOutputStream block = new ByteArrayOutputStream();
    block.write(rawSign, 0, rawSign.length);
    block.write(ident, 0, ident.length);
    block.write(rawSign.length >> 8);
    block.write(rawSign.length);
    block.write(ident.length);
    block.write(TAG, 0, TAG.length);
    return block.toByteArray();
  }

  /** The last sign block of the data, or null where the data ends in none. */
  public BicryptFileSignInfo getOuterFileSign(byte[] data) throws BicryptException {
    int end = data.length;
    if (end < 7 || !Arrays.equals(TAG, Arrays.copyOfRange(data, end - 4, end))) {
      return null;
    }
    int identLength = data[end - 5] & 0xFF;
    int signLength = (data[end - 7] & 0xFF) << 8 | (data[end - 6] & 0xFF);
    int start = end - 7 - identLength - signLength;
    if (start < 0) {
      return null;
    }
    return new BicryptFileSignInfo(Arrays.copyOfRange(data, start, start + signLength),
            new String(data, start + signLength, identLength, Gost.CP866), Arrays.copyOfRange(data, 0, start));
  }
}
