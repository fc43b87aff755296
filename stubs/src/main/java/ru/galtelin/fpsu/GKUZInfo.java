package ru.galtelin.fpsu;

/** Stand-in for the GK (main key) and UZ (S-box) that the FPSU device hands out. */
public class GKUZInfo {
  private final byte[] m_GK;
  private final byte[] m_UZ;

  GKUZInfo(byte[] gk, byte[] uz) {
    m_GK = gk;
    m_UZ = uz;
  }

  public byte[] getGK() {
    return m_GK;
  }

  public byte[] getUZ() {
    return m_UZ;
  }
}
