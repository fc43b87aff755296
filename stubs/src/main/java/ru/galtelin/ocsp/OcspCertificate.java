package ru.galtelin.ocsp;

import ru.galtelin.crypto.BicryptCertificate;
import ru.galtelin.x509.ocsp.RegistryInCryptoNet;

/** Stand-in for an OCSP answer: the certificate, its status and its crypto-net registration. */
public class OcspCertificate {
  private final OcspStatus m_Status;
  private final RegistryInCryptoNet m_Registry;
  private final BicryptCertificate m_Certificate;

  OcspCertificate(OcspStatus status, RegistryInCryptoNet registry, BicryptCertificate certificate) {
    m_Status = status;
    m_Registry = registry;
    m_Certificate = certificate;
  }

  public OcspStatus getStatus() {
    return m_Status;
  }

  public RegistryInCryptoNet getRegistryInCryptoNet() {
    return m_Registry;
  }

  public BicryptCertificate getBicryptCertificate() {
    return m_Certificate;
  }
}
