package ru.galtelin.crypto;

import ru.galtelin.crypto.enums.KeyStorageType;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in for the signature library's storage-key context. A storage key file is a 32-byte key
 * under GK/UZ; data is encrypted as in {@link Gost#encrypt} under that key and the UZ S-box.
 */
public class BicryptContext {
  private final byte[] m_GK;
  private final byte[] m_UZ;
  private final long m_Handle;

  public BicryptContext(KeyStorageType storageType, String gkPath, String uzPath) throws BicryptException {
    m_GK = Gost.readFile(gkPath);
    m_UZ = Gost.readFile(uzPath);
    m_Handle = Bicrypt.openHandle(this);
  }

  private byte[] storageKey(String keyFile) throws BicryptException {
    return Gost.unwrapKey(Gost.readFile(keyFile), m_GK, m_UZ);
  }

  public byte[] encryptBufferByStorageKey(byte[] data, String keyFile) throws BicryptException {
    return Gost.encrypt(storageKey(keyFile), m_UZ, data);
  }

  public byte[] decryptBufferByStorageKey(byte[] data, String keyFile) throws BicryptException {
    byte[] plain = Gost.decrypt(storageKey(keyFile), m_UZ, data);
    if (plain == null) {
      throw new BicryptException(BicryptError.ERR_BAD_CRYP, "Ошибка расшифрования буфера");
    }
    return plain;
  }

  public void close() {
    Bicrypt.closeHandle(m_Handle);
  }
}
