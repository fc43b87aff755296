package ru.galtelin.ocsp;

import ru.galtelin.x509.asn1pars.OcspCertStatus;

/** Stand-in for the status part of an OCSP answer. */
public class OcspStatus {
  private final OcspCertStatus m_Status;

  OcspStatus(OcspCertStatus status) {
    m_Status = status;
  }

  public OcspCertStatus getStatus() {
    return m_Status;
  }
}
