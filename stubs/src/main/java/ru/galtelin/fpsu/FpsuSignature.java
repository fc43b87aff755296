package ru.galtelin.fpsu;

/** Stand-in for the FPSU device's sign result. */
public class FpsuSignature {
  private final byte[] m_Signature;

  FpsuSignature(byte[] signature) {
    m_Signature = signature;
  }

  public byte[] getSignature() {
    return m_Signature;
  }
}
