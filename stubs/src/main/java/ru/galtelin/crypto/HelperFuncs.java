package ru.galtelin.crypto;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** Stand-in for the signature library's file helpers. */
public class HelperFuncs {

  public static byte[] readFile(String path) {
    try {
      return Files.readAllBytes(new File(path).toPath());
    } catch (IOException ioEx) {
      throw new UncheckedIOException(ioEx);
    }
  }

  public static void writeFile(byte[] data, String path) throws IOException {
    Files.write(new File(path).toPath(), data);
  }
}
