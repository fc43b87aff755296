package ru.galtelin.fpsu;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import ru.galtelin.crypto.Gost;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.fpsu.exception.FpsuError;
import ru.galtelin.fpsu.exception.FpsuException;

/**
 * Stand-in for the FPSU signing device. No device can be reached here: with a negative port the
 * address is the device's folder ("" is the working folder), otherwise the constructor fails.
 * <p>
 * The folder holds, for each key number N, the file N.key: the name of the key's
 * {@link FpsuParamSet}, a line feed, then a key container under 32 zero bytes; and gk.db3 and
 * uz.db3, the GK and UZ that {@link #loadGKUZ()} hands out.
 */
public class ServerDS {
  private final File m_Folder;

  public ServerDS(String address, int port, int timeout) throws FpsuException {
    if (port >= 0) {
      throw new FpsuException(FpsuError.NO_CONNECTION, "Нет связи с ФПСУ " + address + ":" + port);
    }
    m_Folder = new File(address).getAbsoluteFile();
  }

  private byte[] read(String name, FpsuError error) throws FpsuException {
    try {
      return Files.readAllBytes(new File(m_Folder, name).toPath());
    } catch (IOException ioEx) {
      throw new FpsuException(error, "ФПСУ: нет данных " + name);
    }
  }

  /** Identifier, DigestParamSet, private key and FpsuParamSet of key number. */
  private Object[] keyData(short number) throws FpsuException {
    byte[] file = read(number + ".key", FpsuError.KEY_NOT_FOUND);
    int lineEnd = 0;
    while (lineEnd < file.length && file[lineEnd] != '\n') {
      lineEnd++;
    }
    Object[] key = Gost.openKey(new byte[32], Arrays.copyOfRange(file, Math.min(lineEnd + 1, file.length), file.length));
    if (key == null) {
      throw new FpsuException(FpsuError.BAD_DATA, "ФПСУ: ключ " + number + " повреждён");
    }
    return new Object[] {key[0], key[1], key[2], FpsuParamSet.valueOf(new String(file, 0, lineEnd, Gost.CP866))};
  }

  public FpsuKey getFpsuKey(short number) throws FpsuException {
    Object[] key = keyData(number);
    return new FpsuKey(number, (String) key[0], (FpsuParamSet) key[3]);
  }

  public String getKeyIdentifier(short number) throws FpsuException {
    return getFpsuKey(number).getKeyIdent();
  }

  /** Signs the buffer hashed with the key's digest. */
  public FpsuSignature sign(short number, byte[] buffer) throws FpsuException {
    Object[] key = keyData(number);
    return new FpsuSignature(Gost.sign((BigInteger) key[2], Gost.hash((DigestParamSet) key[1], buffer)));
  }

  public FpsuSignature signDigest(short number, byte[] digest) throws FpsuException {
    return new FpsuSignature(Gost.sign((BigInteger) keyData(number)[2], digest));
  }

  public FpsuSignature signDigest(FpsuKey key, byte[] digest, DigestParamSet digestParamSet) throws FpsuException {
    return signDigest(key.getNumber(), digest);
  }

  public GKUZInfo loadGKUZ() throws FpsuException {
    return new GKUZInfo(read("gk.db3", FpsuError.BAD_DATA), read("uz.db3", FpsuError.BAD_DATA));
  }
}
