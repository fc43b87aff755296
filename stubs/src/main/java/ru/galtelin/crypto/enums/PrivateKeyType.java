package ru.galtelin.crypto.enums;

/** Stand-in for the signature library's private key kinds: a local key or one kept on the FPSU. */
public enum PrivateKeyType {
  Bicrypt,
  Fpsu
}
