package ru.galtelin.fpsu;

/** Stand-in for a key kept on the FPSU device: its number, identifier and parameter set. */
public class FpsuKey {
  private final short m_Number;
  private final String m_KeyIdent;
  private final FpsuParamSet m_ParamSet;

  FpsuKey(short number, String keyIdent, FpsuParamSet paramSet) {
    m_Number = number;
    m_KeyIdent = keyIdent;
    m_ParamSet = paramSet;
  }

  short getNumber() {
    return m_Number;
  }

  public String getKeyIdent() {
    return m_KeyIdent;
  }

  public FpsuParamSet getParamSet() {
    return m_ParamSet;
  }
}
