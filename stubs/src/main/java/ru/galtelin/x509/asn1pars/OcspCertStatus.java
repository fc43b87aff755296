package ru.galtelin.x509.asn1pars;

/** Stand-in for the signature library's OCSP certificate statuses. */
public enum OcspCertStatus {
  Good,
  Revoked,
  Unknown
}
