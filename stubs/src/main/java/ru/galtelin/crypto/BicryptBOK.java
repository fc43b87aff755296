package ru.galtelin.crypto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.auxiliary.BicryptSignInfo;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.crypto.interfaces.PublicKey;

/**
 * Stand-in for the signature library's BOK (public key base). File: 288-byte records (256-byte
 * key value field, then 32-byte CP866 identifier, both zero-padded), then the sign block of the
 * key that certified it.
 */
public class BicryptBOK {
  public static final int RECORD = 288;

  private final byte[] m_Content;
  private final List<PublicKey> m_Keys = new ArrayList<PublicKey>();
  private final long m_Handle;

  public BicryptBOK(String path) throws BicryptException {
    m_Content = Gost.readFile(path);
    BicryptFileSignInfo sign = new BicryptFileSign().getOuterFileSign(m_Content);
    byte[] body = sign == null ? m_Content : sign.getUnsignedContent();
    if (body.length % RECORD != 0) {
      throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректный файл БОК: " + path);
    }
    for (int at = 0; at < body.length; at += RECORD) {
      int identLength = 0;
      while (identLength < 32 && body[at + 256 + identLength] != 0) {
        identLength++;
      }
      m_Keys.add(new BicryptPublicKey(Arrays.copyOfRange(body, at, at + 256),
              new String(body, at + 256, identLength, Gost.CP866)));
    }
    m_Handle = Bicrypt.openHandle(this);
  }

  public byte[] getContent() {
    return m_Content;
  }

  public List<PublicKey> getPublicKeys() {
    return m_Keys;
  }

  public PublicKey findPublicKey(String keyIdent) {
    for (PublicKey key : m_Keys) {
      if (((BicryptPublicKey) key).getKeyIdent().equals(keyIdent)) {
        return key;
      }
    }
    return null;
  }

  /** Checks each sign of the data, numbered from 1, with the BOK key of its identifier. */
  public List<BicryptSignInfo> checkMultiplySignes(byte[] data) throws BicryptException {
    List<BicryptSignInfo> results = new ArrayList<BicryptSignInfo>();
    for (BicryptFileSignInfo sign : new Bicrypt().getSignes(data)) {
      BicryptPublicKey key = (BicryptPublicKey) findPublicKey(sign.getKeyIdentifier());
      boolean ok = key != null && key.checkBuffer(sign.getUnsignedContent(), sign.getSign());
      results.add(new BicryptSignInfo(results.size() + 1, ok, sign.getUnsignedContent()));
    }
    return results;
  }

  /** Checks the signs of a file; with deleteSign, writes the file back without them. */
  public List<BicryptSignInfo> checkFile(String fileName, boolean deleteSign) {
    try {
      List<BicryptSignInfo> results = checkMultiplySignes(Gost.readFile(fileName));
      if (deleteSign && !results.isEmpty()) {
        HelperFuncs.writeFile(results.get(0).getSignedContent(), fileName);
      }
      return results;
    } catch (BicryptException bEx) {
      throw new IllegalStateException(bEx.getMessage(), bEx);
    } catch (IOException ioEx) {
      throw new IllegalStateException(ioEx.getMessage(), ioEx);
    }
  }

  public void close() throws BicryptException {
    for (PublicKey key : m_Keys) {
      ((BicryptPublicKey) key).close();
    }
    Bicrypt.closeHandle(m_Handle);
  }
}
