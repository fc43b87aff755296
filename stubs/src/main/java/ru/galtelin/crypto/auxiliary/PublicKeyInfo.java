package ru.galtelin.crypto.auxiliary;

/** Stand-in for the signature library's public key description: identifier and 256-byte value field. */
public class PublicKeyInfo {
  private final String m_KeyIdent;
  private final byte[] m_Value;

  public PublicKeyInfo(String keyIdent, byte[] value) {
    m_KeyIdent = keyIdent;
    m_Value = value;
  }

  public String getKeyIdent() {
    return m_KeyIdent;
  }

  public byte[] getValue() {
    return m_Value;
  }
}
