package ru.galtelin.crypto.auxiliary;

/** Stand-in for the signature library's sign block of signed data: raw sign, signer, signed bytes. */
public class BicryptFileSignInfo {
  private final byte[] m_Sign;
  private final String m_KeyIdentifier;
  private final byte[] m_UnsignedContent;

  public BicryptFileSignInfo(byte[] sign, String keyIdentifier, byte[] unsignedContent) {
    m_Sign = sign;
    m_KeyIdentifier = keyIdentifier;
    m_UnsignedContent = unsignedContent;
  }

  public byte[] getSign() {
    return m_Sign;
  }

  public int getSignLength() {
    return m_Sign.length;
  }

  public String getKeyIdentifier() {
    return m_KeyIdentifier;
  }

  public byte[] getUnsignedContent() {
    return m_UnsignedContent;
  }
}
