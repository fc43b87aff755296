package ru.galtelin.crypto;

import org.bouncycastle.crypto.Digest;

import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.exception.BicryptException;

/** Stand-in for the signature library's incremental hash; holds a handle until closed. */
public class BicryptDigest {
  private final Digest m_Digest;
  private final long m_Handle;

  public BicryptDigest(DigestParamSet digestParamSet) throws BicryptException {
    m_Digest = Gost.digest(digestParamSet);
    m_Handle = Bicrypt.openHandle(this);
  }

  public void updateDigest(byte[] data, int length) {
    m_Digest.update(data, 0, length);
  }

  public byte[] getDigest() {
    byte[] out = new byte[m_Digest.getDigestSize()];
    m_Digest.doFinal(out, 0);
    return out;
  }

  public void close() {
    Bicrypt.closeHandle(m_Handle);
  }
}
