package ru.galtelin.ocsp.errorhandling;

/** Stand-in for the OCSP client's error codes. */
public enum OcspError {
  CERT_NOT_FOUND(1),
  BAD_RESPONSE(2);

  private final int m_Value;

  OcspError(int value) {
    m_Value = value;
  }

  public int getValue() {
    return m_Value;
  }
}
