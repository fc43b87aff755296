package ru.galtelin.crypto;

import java.util.Arrays;

import org.bouncycastle.math.ec.ECPoint;

import ru.galtelin.crypto.auxiliary.PublicKeyInfo;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.crypto.interfaces.PublicKey;

/** Stand-in for the signature library's public key (value layout in {@link Gost}); holds a handle. */
public class BicryptPublicKey implements PublicKey {
  private final byte[] m_Value;
  private final String m_KeyIdent;
  private final DigestParamSet m_ParamSet;
  private final ECPoint m_Point;
  private final long m_Handle;

  public BicryptPublicKey(byte[] value, String keyIdent) throws BicryptException {
    try {
      m_ParamSet = Gost.paramSet(value);
      m_Point = Gost.point(value);
    } catch (IllegalArgumentException argEx) {
      throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректный открытый ключ " + keyIdent);
    }
    m_Value = value.clone();
    m_KeyIdent = keyIdent;
    m_Handle = Bicrypt.openHandle(this);
  }

  String getKeyIdent() {
    return m_KeyIdent;
  }

  PublicKeyInfo getInfo() {
    return new PublicKeyInfo(m_KeyIdent, Arrays.copyOf(m_Value, 256));
  }

  /** Checks a sign over the data hashed with the key's digest. */
  public boolean checkBuffer(byte[] data, byte[] sign) throws BicryptException {
    return checkDigest(Gost.hash(m_ParamSet, data), sign);
  }

  public boolean checkDigest(byte[] digest, byte[] sign) throws BicryptException {
    return Gost.verify(m_Point, digest, sign);
  }

  public long getPublicKeyHandle() {
    return m_Handle;
  }

  public void close() throws BicryptException {
    Bicrypt.closeHandle(m_Handle);
  }
}
