package ru.galtelin.ocsp.enums;

/** Stand-in for the OCSP client's filter kinds. */
public enum OcspFilterType {
  CryptoNet
}
