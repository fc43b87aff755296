package ru.galtelin.x509.ocsp;

/** Stand-in for the signature library's crypto-net registration of a certificate. */
public enum RegistryInCryptoNet {
  Register,
  NotRegister
}
