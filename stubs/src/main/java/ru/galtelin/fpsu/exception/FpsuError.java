package ru.galtelin.fpsu.exception;

/** Stand-in for the FPSU device's error codes. */
public enum FpsuError {
  NO_CONNECTION(1),
  KEY_NOT_FOUND(2),
  BAD_DATA(3);

  private final int m_Value;

  FpsuError(int value) {
    m_Value = value;
  }

  public int getValue() {
    return m_Value;
  }
}
