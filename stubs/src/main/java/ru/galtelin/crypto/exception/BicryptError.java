package ru.galtelin.crypto.exception;

/**
 * Stand-in for the signature library's error codes: each carries the value of the ICError
 * constant of the same name.
 */
public enum BicryptError {
  ERR_OK(0),
  ERR_CRC_SK_FILE(9),
  ERR_OPEN_FILE(12),
  ERR_SIGN_NO_REG(19),
  ERR_DSCH(25),
  ERR_CRC_TM(26),
  ERR_NO_TM_ATTACHED(30),
  ERR_BAD_PARAM(32),
  ERR_BAD_HANDLE(33),
  ERR_BAD_CRYP(44),
  ERR_WRITE_FILE(47);

  private final int m_Value;

  BicryptError(int value) {
    m_Value = value;
  }

  public int value() {
    return m_Value;
  }
}
