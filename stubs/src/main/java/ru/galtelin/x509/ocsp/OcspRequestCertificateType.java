package ru.galtelin.x509.ocsp;

/** Stand-in for the signature library's kinds of certificate asked of the OCSP responder. */
public enum OcspRequestCertificateType {
  Bicrypt
}
