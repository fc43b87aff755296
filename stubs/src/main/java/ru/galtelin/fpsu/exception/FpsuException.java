package ru.galtelin.fpsu.exception;

/** Stand-in for the FPSU device's exception. */
public class FpsuException extends Exception {
  private static final long serialVersionUID = 1L;
  private final FpsuError m_Error;

  public FpsuException(FpsuError error, String message) {
    super(message);
    m_Error = error;
  }

  public FpsuError getError() {
    return m_Error;
  }

  public int getErrorCode() {
    return m_Error.getValue();
  }
}
