package ru.galtelin.crypto;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.enums.KeyStorageType;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in for the signature library's private key, read from a key container (layout in
 * {@link Gost}) on a file or a TouchMemory. A wrong K leaves a non-zero status, not an exception.
 * <p>
 * TM reader stand-in: the system property bicrypt.tm names the TM image: TM number length
 * (1 byte), the ASCII TM number, then the key container. No property or no file: status
 * ERR_NO_TM_ATTACHED.
 */
public class BicryptPrivateKey {
  private int m_Status = BicryptError.ERR_OK.value();
  private String m_KeyIdent = "";
  private String m_TmNumber = "";
  private DigestParamSet m_ParamSet;
  private BigInteger m_Key;
  private long m_Handle;

  /** A TM key that is not under a master key (K is 32 zero bytes). */
  public BicryptPrivateKey(KeyStorageType storageType, int reader) throws BicryptException {
    loadTm(new byte[32]);
  }

  /** A key file under the GOST R 34.11-2012 256 hash of the password. */
  public BicryptPrivateKey(String password, String confidentFileName) throws BicryptException {
    load(Gost.readFile(confidentFileName), Gost.passwordKey(password), BicryptError.ERR_CRC_SK_FILE);
  }

  /** A TM key under the master key. */
  public BicryptPrivateKey(byte[] masterKey, String gkPath, String uzPath) throws BicryptException {
    loadTm(masterKey(masterKey, gkPath, uzPath));
  }

  /** A key file under the master key. */
  public BicryptPrivateKey(String confidentFileName, byte[] masterKey, String gkPath, String uzPath) throws BicryptException {
    load(Gost.readFile(confidentFileName), masterKey(masterKey, gkPath, uzPath), BicryptError.ERR_CRC_SK_FILE);
  }

  /** The master key as it is without GK/UZ, else decrypted with GK under the UZ S-box. */
  private static byte[] masterKey(byte[] masterKey, String gkPath, String uzPath) throws BicryptException {
    if (gkPath == null || uzPath == null) {
      return masterKey;
    }
    return Gost.unwrapKey(masterKey, Gost.readFile(gkPath), Gost.readFile(uzPath));
  }

  private void loadTm(byte[] k) throws BicryptException {
    String image = System.getProperty("bicrypt.tm");
    if (image == null || !new File(image).isFile()) {
      m_Status = BicryptError.ERR_NO_TM_ATTACHED.value();
      return;
    }
    byte[] tm = Gost.readFile(image);
    int length = tm[0] & 0xFF;
    m_TmNumber = new String(tm, 1, length, Gost.CP866);
    load(Arrays.copyOfRange(tm, 1 + length, tm.length), k, BicryptError.ERR_CRC_TM);
  }

  private void load(byte[] container, byte[] k, BicryptError crcError) throws BicryptException {
    if (k.length != 32) {
      throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректная длина ключа");
    }
    Object[] key = Gost.openKey(k, container);
    if (key == null) {
      m_Status = crcError.value();
      return;
    }
    m_KeyIdent = (String) key[0];
    m_ParamSet = (DigestParamSet) key[1];
    m_Key = (BigInteger) key[2];
    m_Handle = Bicrypt.openHandle(this);
  }

  public int getStatus() {
    return m_Status;
  }

  public String getKeyIdent() {
    return m_KeyIdent;
  }

  /** The TM number, or "" for a key from a file. */
  public String getTmNumber() {
    return m_TmNumber;
  }

  /** Signs the data hashed with the key's digest. */
  public byte[] signBuffer(byte[] buffer) throws BicryptException {
    return signDigest(Gost.hash(m_ParamSet, buffer));
  }

  public byte[] signDigest(byte[] digest) throws BicryptException {
    return Gost.sign(m_Key, digest);
  }

  /** Appends a sign block over the whole file to it. */
  public void signFile(String fileName) throws BicryptException {
    new Bicrypt().addSignToFile(fileName, signBuffer(Gost.readFile(fileName)), m_KeyIdent);
  }

  public void close() throws BicryptException {
    Bicrypt.closeHandle(m_Handle);
  }
}
