package ru.galtelin.x509;

import java.io.IOException;

import ru.galtelin.crypto.HelperFuncs;

/** Stand-in for the signature library's x509 file helper. */
public class Helper {

  public static void writeFile(byte[] data, String path) throws IOException {
    HelperFuncs.writeFile(data, path);
  }
}
