package ru.galtelin.crypto.enums;

/** Stand-in for the signature library's key media types. */
public enum KeyStorageType {
  FileSystem,
  Tm
}
