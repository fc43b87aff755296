package ru.galtelin.bicrypt;

import ru.galtelin.crypto.Bicrypt;

/** Stand-in for the signature library's CMS native binding: checks its library on java.library.path. */
public class cms80 {

  public static void loadLibrary() {
    Bicrypt.requireLibrary("cms80_64", Bicrypt.libraryPath());
  }
}
