package ru.galtelin.crypto.enums;

/** Stand-in for the signature library's hash parameter sets. */
public enum DigestParamSet {
  HASH_GOST3411_1994_256,
  HASH_GOST3411_2012_256,
  HASH_GOST3411_2012_512
}
