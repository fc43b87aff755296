package ru.galtelin.x509.asn1pars;

import ru.galtelin.crypto.Bicrypt;

/** Stand-in for the signature library's ASN.1 parser binding: checks its native library file. */
public class Asn1pars {

  public static void loadLibrary() {
    Bicrypt.requireLibrary("asn1pars_64", Bicrypt.libraryPath());
  }

  public static void loadLibrary(String dir) {
    Bicrypt.requireLibrary("asn1pars_64", dir);
  }
}
