package ru.galtelin.ocsp.errorhandling;

/** Stand-in for the OCSP client's exception. */
public class OcspException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int m_Error;

  public OcspException(OcspError error, String message) {
    super(message);
    m_Error = error.getValue();
  }

  public int getError() {
    return m_Error;
  }
}
