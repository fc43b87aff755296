package ru.galtelin.ocsp;

import ru.galtelin.ocsp.enums.OcspFilterType;

/** Stand-in for an OCSP client filter; the caller applies it. */
public class OcspFilter {
  private final OcspFilterType m_Type;

  public OcspFilter(OcspFilterType type) {
    m_Type = type;
  }

  public OcspFilterType getType() {
    return m_Type;
  }
}
