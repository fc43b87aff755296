package ru.galtelin.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.auxiliary.PublicKeyInfo;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in for the signature library's main API class: library loading, the random salt, hashes,
 * sign envelopes and the handle registry that every key, BOK, digest and context uses.
 * <p>
 * prnd.db3: CP866 "prnd", 72 random bytes, their GOST 28147-89 MAC under a zero key (4 bytes).
 */
public class Bicrypt {
  private static final Map<Long, Object> HANDLES = new HashMap<Long, Object>();
  private static long s_NextHandle = 1;

  /** Refuses a folder that lacks the 64-bit library file that installFiles copies there. */
  public static void loadLibrary(String dir) {
    requireLibrary("bicr5_64", dir);
  }

  /** Stand-in for loading a native library: only checks that its file is in one of the folders. */
  public static void requireLibrary(String name, String... dirs) {
    String file = System.mapLibraryName(name);
    for (String dir : dirs) {
      if (new File(dir, file).isFile()) {
        return;
      }
    }
    throw new UnsatisfiedLinkError("Библиотека " + file + " не найдена в " + Arrays.toString(dirs));
  }

  /** The folders of java.library.path. */
  public static String[] libraryPath() {
    return System.getProperty("java.library.path", "").split(File.pathSeparator);
  }

  static synchronized long openHandle(Object owner) {
    HANDLES.put(s_NextHandle, owner);
    return s_NextHandle++;
  }

  static synchronized void closeHandle(long handle) {
    HANDLES.remove(handle);
  }

  /** 0 when no handle is open, else 1000 plus the number open; frees them all. */
  public int finalizeHandles() {
    synchronized (Bicrypt.class) {
      int open = HANDLES.size();
      HANDLES.clear();
      return open == 0 ? 0 : 1000 + open;
    }
  }

  public PublicKeyInfo pubKeyInfo(long handle) throws BicryptException {
    Object owner;
    synchronized (Bicrypt.class) {
      owner = HANDLES.get(handle);
    }
    if (!(owner instanceof BicryptPublicKey)) {
      throw new BicryptException(BicryptError.ERR_BAD_HANDLE, "Некорректный хендл открытого ключа");
    }
    return ((BicryptPublicKey) owner).getInfo();
  }

  public void setPrndSalt(String path) throws BicryptException {
    byte[] prnd = Gost.readFile(path);
    if (prnd.length != 80 || !"prnd".equals(new String(prnd, 0, 4, Gost.CP866))
            || !Arrays.equals(Gost.mac(new byte[32], null, Arrays.copyOfRange(prnd, 4, 76)), Arrays.copyOfRange(prnd, 76, 80))) {
      throw new BicryptException(BicryptError.ERR_DSCH, "Файл ПДСЧ повреждён: " + path);
    }
    Gost.RANDOM.setSeed(Arrays.copyOfRange(prnd, 4, 76));
  }

  public byte[] getHash(byte[] data, DigestParamSet digestParamSet) throws BicryptException {
    return Gost.hash(digestParamSet, data);
  }

  /** Every sign of signed data, the first appended first. */
  public List<BicryptFileSignInfo> getSignes(byte[] data) throws BicryptException {
    LinkedList<BicryptFileSignInfo> signes = new LinkedList<BicryptFileSignInfo>();
    BicryptFileSign fileSign = new BicryptFileSign();
    for (BicryptFileSignInfo sign = fileSign.getOuterFileSign(data); sign != null;
            sign = fileSign.getOuterFileSign(sign.getUnsignedContent())) {
      signes.addFirst(sign);
    }
    return signes;
  }

  public void addSignToFile(String fileName, byte[] rawSign, String keyIdent) throws BicryptException {
    byte[] block = new BicryptFileSign().createFileSign(rawSign, keyIdent);
    try {
      OutputStream out = new FileOutputStream(fileName, true);
      try {
        out.write(block);
      } finally {
        out.close();
      }
    } catch (IOException ioEx) {
      throw new BicryptException(BicryptError.ERR_WRITE_FILE, ioEx.getMessage());
    }
  }
}
