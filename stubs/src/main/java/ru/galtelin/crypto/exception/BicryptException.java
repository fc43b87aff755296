package ru.galtelin.crypto.exception;

/** Stand-in for the signature library's exception: an error code with its message. */
public class BicryptException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int m_Error;

  public BicryptException(BicryptError error, String message) {
    super(message);
    m_Error = error.value();
  }

  public int getError() {
    return m_Error;
  }
}
