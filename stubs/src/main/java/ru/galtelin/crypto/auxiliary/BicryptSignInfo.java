package ru.galtelin.crypto.auxiliary;

/** Stand-in for the signature library's result of checking one sign of signed data. */
public class BicryptSignInfo {
  private final int m_SignNumber;
  private final boolean m_CheckResult;
  private final byte[] m_SignedContent;

  public BicryptSignInfo(int signNumber, boolean checkResult, byte[] signedContent) {
    m_SignNumber = signNumber;
    m_CheckResult = checkResult;
    m_SignedContent = signedContent;
  }

  public int getSignNumber() {
    return m_SignNumber;
  }

  public boolean isCheckResult() {
    return m_CheckResult;
  }

  public byte[] getSignedContent() {
    return m_SignedContent;
  }
}
