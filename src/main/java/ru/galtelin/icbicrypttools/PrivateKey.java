package ru.galtelin.icbicrypttools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.galtelin.crypto.Bicrypt;
import ru.galtelin.crypto.BicryptDigest;
import ru.galtelin.crypto.BicryptPrivateKey;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.enums.KeyStorageType;
import ru.galtelin.crypto.enums.PrivateKeyType;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.fpsu.FpsuKey;
import ru.galtelin.fpsu.ServerDS;
import ru.galtelin.fpsu.exception.FpsuException;
import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Holds either a locally loaded Bicrypt key (m_Key) or a key kept on a ServerDS service
 * (m_FpsuKeyNumber). The constructor fixes m_KeyType, and that type picks the branch in every
 * method below.
 */
public class PrivateKey {

  // Тип носителя созданного объекта PrivateKey
  private PrivateKeyType        m_KeyType         = PrivateKeyType.Bicrypt;
  //Объект-экземпляр для работы с сервисом подписи
  private ServerDS              m_ServerDSInstance    = null;
  //Идентификатор ключа, хранимого на сервисе
  private String                m_FpsuKeyIdent       = "";
  // Номер ключа, хранимого на сервисе
  private short                 m_FpsuKeyNumber = -1;
  //Объект-экземпляр закрытого ключа Бикрипт
  private BicryptPrivateKey     m_Key             = null;

  /**
   * Конструктор закрытого ключа
   * {@link ru.galtelin.icbicrypttools.PrivateKey#PrivateKey(ServerDS)}
   * 
   * @param dsInstance
   *                   Экземпляр слуюбы ServerDS
   */
  public PrivateKey(ServerDS dsInstance) {
    // Signing with this type needs loadPrivateKeyFpsu first. Until then the key number stays -1
    // and the identifier stays empty.
    m_ServerDSInstance = dsInstance;
    m_KeyType = PrivateKeyType.Fpsu;
  }

  /**
   * Конструктор закрытого ключа
   * {@link ru.galtelin.icbicrypttools.PrivateKey#PrivateKey()}
   */
  public PrivateKey() {
    // A key still has to be loaded by one of the load methods before signing works.
    m_KeyType = PrivateKeyType.Bicrypt;
  }

  /**
   * Получить закрытый ключ
   * {@link ru.galtelin.icbicrypttools.PrivateKey#getKey()}
   * 
   * @return Закрытый ключ {@link ru.galtelin.crypto.BicryptPrivateKey}
   * @throws ICException
   */
  protected BicryptPrivateKey getKey() throws ICException {
    BicryptPrivateKey key = null;

    // Only Bicrypt keys expose the inner key. Returns null if nothing has been loaded yet.
    switch (m_KeyType) {
      case Bicrypt:
        key = m_Key;
        break;

      default:
        throw new ICException(ICError.ERR_EXCEPTION, "Для данного типа ключа метод не может быть вызван");
    } //switch (m_KeyType)

    return key;
  }

  /**
   * Получить идентификатор ключа
   * {@link ru.galtelin.icbicrypttools.PrivateKey#getKeyIdent()}
   * 
   * @return Индентификатор ключа {@link java.lang.String}
   * @throws ICException
   */
  public String getKeyIdent() throws ICException {
    String result = "";

    switch (m_KeyType) {
      case Bicrypt:
        // Returns an empty string when no Bicrypt key is loaded.
        if (m_Key != null)
          result = m_Key.getKeyIdent();
        break;
      case Fpsu:
        result = m_FpsuKeyIdent;
        break;
      default:
        throw new ICException(ICError.ERR_EXCEPTION, "Для данного типа ключа метод не может быть вызван");
    } //switch (m_KeyType)
    return result;
  }

  /**
   * Получить сообщение по коду статуса
   * {@link ru.galtelin.icbicrypttools.PrivateKey#getMsgStatus(int)}
   * 
   * @param  status
   *                Код статуса {@link status}
   * @return Статус представленный в виде сообщения {@link java.lang.String}
   */
  public String getMsgStatus(int status) {
    final ICError ice = ICError.get(status);
    // Codes with no ICError entry still produce text, of the form "Ошибка #" followed by the code.
    return (ice == null ? "Ошибка #" + status : ice.getInfo());
  }

  /**
   * Получить числовой идентификатор носителя ключа или пустую строку, если используется файл
   * {@link ru.galtelin.icbicrypttools.PrivateKey#getKeyMediaId()}
   * 
   * @return Числовой идентификатор носителя ключа {@link java.lang.String}if not use file else
   *         empty string
   */
  public String getKeyMediaId() {
    // Also empty for Fpsu keys, since m_Key is never set for them.
    return (m_Key != null ? m_Key.getTmNumber() : "");
  }

  /**
   * Получить тип ключа {@link ru.galtelin.icbicrypttools.PrivateKey#getKeyType()}
   * 
   * @return Тип ключа {@link ru.galtelin.crypto.enums.PrivateKeyType}
   */
  protected PrivateKeyType getKeyType() {
    return m_KeyType;
  }

  /**
   * Загрузить закрытый ключ с носителя ТМ
   * {@link ru.galtelin.icbicrypttools.PrivateKey#loadPrivateKeyTm(int)}
   * 
   * @param  timeout
   *                     Период времени
   * @throws ICException
   */
  protected void loadPrivateKeyTm(int timeout) throws ICException {
    // Number of attempts is (timeout / 600, at least 1) * 10, with 100 ms sleeps between them.
    // Example: timeout 3000 gives 50 attempts, about 5 s of waiting. Any timeout below 1200, zero
    // or negative gives 10 attempts.
    int maxTries = timeout / 600;
    if (maxTries < 1) {
      maxTries = 1;
    }
    try {
      for (int i = 0; i < maxTries * 10; i++) {
        // The key of an earlier attempt or load is released before it is replaced.
        if (m_Key != null) {
          m_Key.close();
        }
        m_Key = new BicryptPrivateKey(KeyStorageType.Tm, 0);

        if (m_Key.getStatus() == BicryptError.ERR_OK.value()) {
          break;
        } else {
          // Only a missing TM is retried. Any other status stops the loop at once.
          if (m_Key.getStatus() == BicryptError.ERR_NO_TM_ATTACHED.value()) {
            Thread.sleep(100);
          } else {
            break;
          }
        }
      }
    } catch (BicryptException bEx) {
      throw new ICException(bEx);

    } catch (InterruptedException iEx) {
      throw new ICException(ICError.ERR_BAD_PARAM, "Исключение (InterruptedException): " + iEx.getMessage());
    }

    // A nonzero status after the loop, including TM still missing after the last attempt, becomes
    // an ICException carrying that status.
    if (m_Key.getStatus() != BicryptError.ERR_OK.value()) {
      throw new ICException(m_Key.getStatus());
    }
  }

  /**
   * Загрузить закрытый ключ с файла
   * {@link ru.galtelin.icbicrypttools.PrivateKey#loadPrivateKeyFile(String, String)}
   * 
   * @param  confidentFileName
   *                            Имя конфиденциального файла {@link confidentFileName}
   * @param  password
   *                            Пароль {@link password}
   * @throws ICException
   */
  protected void loadPrivateKeyFile(String confidentFileName, String password) throws ICException {
    final File keyFile = new File(confidentFileName);

    // These checks run before the library is called: a missing file gives ERR_OPEN_FILE with its
    // name, and an empty password gives ERR_BAD_PARAM. A null password fails on isEmpty.
    if (!keyFile.exists()) {
      throw new ICException(ICError.ERR_OPEN_FILE, "Не удалось обнаружить файл: " + confidentFileName);
    }
    if (password.isEmpty()) {
      throw new ICException(ICError.ERR_BAD_PARAM, "Пароль не может быть пустым.");
    }
    try {
      m_Key = new BicryptPrivateKey(password, confidentFileName);
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    }

    // Failure can arrive either as an exception or as a nonzero status. Both end as ICException.
    if (m_Key.getStatus() != BicryptError.ERR_OK.value()) {
      throw new ICException(m_Key.getStatus());
    }
  }

  /**
   * Загрузить закрытый ключ с сервиса подписи по номеру
   * {@link ru.galtelin.icbicrypttools.PrivateKey#loadPrivateKeyFpsu(int)}
   * 
   * @param  keyNumber
   *                       Номер загружаемого ключа {@link keyNumber}
   * @throws ICException
   */
  protected void loadPrivateKeyFpsu(int keyNumber) throws ICException {
    try {
      // The number is narrowed to short, so values outside -32768..32767 wrap. Example: 65536
      // becomes 0. Only the identifier is fetched here; the key itself stays on the service.
      this.m_FpsuKeyNumber = (short) keyNumber;
      this.m_FpsuKeyIdent = m_ServerDSInstance.getKeyIdentifier(m_FpsuKeyNumber);
    } catch (FpsuException fpsuEx) {
      // The FpsuException is kept as the cause.
      throw new ICException(fpsuErrorCode(fpsuEx), fpsuEx.getMessage(), fpsuEx);
    }
  }

  /**
   * Загрузить закрытый ключ {@link ru.galtelin.icbicrypttools.PrivateKey#loadPrivateKeyMK_TM(byte[], int, String, String)}
   * 
   * @param  masterKey
   *                      Мастер ключ {@link masterKey}
   * @param  timeout
   *                      Период времени {@link timeout}
   * @param  gkPath
   *                      Путь ГК {@link gkPath}
   * @param  uzPath
   *                      Путь УЗ {@link uzPath}
   * @throws ICException
   */
  protected void loadPrivateKeyMK_TM(byte[] masterKey, int timeout, String gkPath, String uzPath)
          throws ICException {
    // Uses the same retry budget as loadPrivateKeyTm: (timeout / 600, at least 1) * 10 attempts,
    // retrying only on a missing TM.
    int maxTries = timeout / 600;
    if (maxTries < 1) {
      maxTries = 1;
    }
    try {
      for (int i = 0; i < maxTries * 10; i++) {
        if (m_Key != null) {
          m_Key.close();
        }
        m_Key = new BicryptPrivateKey(masterKey, gkPath, uzPath);
        if (m_Key.getStatus() == BicryptError.ERR_OK.value()) {
          break;
        } else {
          if (m_Key.getStatus() == BicryptError.ERR_NO_TM_ATTACHED.value()) {
            Thread.sleep(100);
          } else {
            break;
          }
        }
      } //for (int i = 0; i < maxTries * 10; i++)

    } catch (BicryptException bEx) {
      throw new ICException(bEx);

    } catch (InterruptedException iEx) {
      throw new ICException(ICError.ERR_BAD_PARAM, "Исключение (InterruptedException): " + iEx.getMessage());
    }

    if (m_Key.getStatus() != BicryptError.ERR_OK.value()) {
      throw new ICException(m_Key.getStatus());
    }
  }
  
  /**
   * Загрузить закрытый ключ
   * {@link ru.galtelin.icbicrypttools.PrivateKey#loadPrivateKeyMK_TM(byte[], int)}
   * 
   * @param  masterKey
   *                      Мастер ключ {@link masterKey}
   * @param  timeout
   *                      Период времени {@link timeout}
   * @throws ICException
   */
  protected void loadPrivateKeyMK_TM(byte[] masterKey, int timeout) throws ICException {
    // Same as the four-argument form with gkPath and uzPath passed as null.
    loadPrivateKeyMK_TM(masterKey, timeout, null, null);
  }

  /**
   * Загрузить закрытый ключ {@link ru.galtelin.icbicrypttools.PrivateKey#loadPrivateKeyMK_File(byte[], String, String, String)}
   * 
   * @param  masterKey
   *                           Мастер ключ {@link masterKey}
   * @param  confidentFileName
   *                           Имя конфидициального файла {@link confidentFileName}
   * @param  gkPath
   *                           Путь ГК {@link gkPath}
   * @param  uzPath
   *                           Путь УЗ {@link uzPath}
   * @throws ICException
   */
  protected void loadPrivateKeyMK_File(byte[] masterKey, String confidentFileName, String gkPath,
          String uzPath) throws ICException {
    final File keyFile = new File(confidentFileName);

    if (!keyFile.exists()) {
      throw new ICException(ICError.ERR_OPEN_FILE, "Не удалось обнаружить файл: " + confidentFileName);
    }

    try {
      // No password check here. The master key is passed to the library instead.
      m_Key = new BicryptPrivateKey(confidentFileName, masterKey, gkPath, uzPath);
    } catch (BicryptException bEx) {
      // Only the library's error and message are carried over, not the exception as cause.
      throw new ICException(bEx.getError(), bEx.getMessage());
    }

    if (m_Key.getStatus() != BicryptError.ERR_OK.value()) {
      throw new ICException(m_Key.getStatus());
    }
  }

  /**
   * Подписать буфер {@link ru.galtelin.icbicrypttools.PrivateKey#signBuffer(byte[])}
   * 
   * @param  buffer
   *                    Буфер
   * @return Буфер с подписью {@link byte[]}
   * @throws ICException
   */
  protected byte[] signBuffer(byte[] buffer) throws ICException {
    byte[] signed = null;
    try {
      switch (m_KeyType) {
        case Bicrypt:
          // A missing key, or one whose status is not OK, is refused with ERR_LOAD_KEY before the
          // library is used.
          if (m_Key == null || m_Key.getStatus() != BicryptError.ERR_OK.value()) {
            throw new ICException(ICError.ERR_LOAD_KEY);
          }
          signed = m_Key.signBuffer(buffer);
          break;
        case Fpsu:
          // The service signs with the key number set by loadPrivateKeyFpsu.
          signed = m_ServerDSInstance.sign(m_FpsuKeyNumber, buffer).getSignature();
          break;
        default:
          throw new ICException(ICError.ERR_EXCEPTION, "Для данного типа ключа метод не может быть вызван");
      } //switch (m_KeyType)
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    } catch (FpsuException fpsuEx) {
      throw new ICException(fpsuErrorCode(fpsuEx), fpsuEx.getMessage());
    }
    return signed;
  }

  /**
   * Подписать дайджест {@link ru.galtelin.icbicrypttools.PrivateKey#signDigest(byte[])}
   * 
   * @param  digest
   *                    Дайджест
   * @return Дайджест с подписью {@link byte[]}
   * @throws ICException
   */
  protected byte[] signDigest(byte[] digest) throws ICException {
    byte[] signed = null;
    try {
      switch (m_KeyType) {
        case Bicrypt:
          if (m_Key == null || m_Key.getStatus() != BicryptError.ERR_OK.value()) {
            // Same key check as in signBuffer.
            throw new ICException(ICError.ERR_LOAD_KEY);
          }
          signed = m_Key.signDigest(digest);
          break;
        case Fpsu:
          signed = m_ServerDSInstance.signDigest(m_FpsuKeyNumber, digest).getSignature();
          break;
        default:
          throw new ICException(ICError.ERR_EXCEPTION, "Для данного типа ключа метод не может быть вызван");
      } //switch (m_KeyType)
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    } catch (FpsuException fpsuEx) {
      throw new ICException(fpsuErrorCode(fpsuEx), fpsuEx.getMessage());
    }
    return signed;
  }

  /**
   * Подписать файл {@link ru.galtelin.icbicrypttools.PrivateKey#signFile(String)}
   * 
   * @param  filename
   *                      Имя подписываемого файла {@link filename}
   * @throws ICException
   */
  protected void signFile(String filename) throws ICException {
    try {
      switch (m_KeyType) {
        case Bicrypt:
          if (m_Key == null || m_Key.getStatus() != BicryptError.ERR_OK.value()) {
            throw new ICException(ICError.ERR_LOAD_KEY);
          }
          m_Key.signFile(filename);
          break;
        case Fpsu:
          // Fpsu file signing runs in three steps: hash the file locally with the digest that
          // matches the key's parameter set, have the service sign that hash, then append the sign
          // to the file.
          FpsuKey fpsuKey = m_ServerDSInstance.getFpsuKey(m_FpsuKeyNumber);

          DigestParamSet digestParamSet;
          // Test, A, B, C, XchA, XchB and KSB_S_B use the GOST R 34.11-94 hash. The TK26 256-bit
          // sets and TEST_2012 use the 2012 hash with 256 bits, and the TK26 512-bit sets use the
          // 2012 hash with 512 bits. Any other set falls back to the 2012 hash with 256 bits.
          switch (fpsuKey.getParamSet()) {
            case Test:
              digestParamSet = DigestParamSet.HASH_GOST3411_1994_256;
              break;
            case A:
            case B:
            case C:
            case XchA:
            case XchB:
            case KSB_S_B:
              digestParamSet = DigestParamSet.HASH_GOST3411_1994_256;
              break;
            case A_TK26_256:
            case B_TK26_256:
            case C_TK26_256:
            case D_TK26_256:
            case TEST_2012:
            case A_2001_TK26_256:
            case B_2001_TK26_256:
            case C_2001_TK26_256:
            case X_2001_TK26_256:
            case Y_2001_TK26_256:
              digestParamSet = DigestParamSet.HASH_GOST3411_2012_256;
              break;
            case A_TK26_512:
            case B_TK26_512:
            case C_TK26_512:
              digestParamSet = DigestParamSet.HASH_GOST3411_2012_512;
              break;
            default:
              digestParamSet = DigestParamSet.HASH_GOST3411_2012_256;
              break;
          }


    
          FileInputStream fis = null;
          BicryptDigest digest = null;
          byte[] hash = null;
          try {
            fis = new FileInputStream(new File(filename));
            digest = new BicryptDigest(digestParamSet);
            // создадим входной буфер
            byte part[] = new byte[16384];
            // The file is read in 16 KB chunks. Only the bytes actually read go into the digest,
            // and the loop ends when read returns -1.
            int readed = 0;
            while (readed != -1) {
              readed = fis.read(part);
              if (readed > 0) {
                digest.updateDigest(part, readed);
              }
            }
            hash = digest.getDigest();
          } catch (FileNotFoundException fileEx) {
            throw new ICException(ICError.ERR_READ_FILE, fileEx.getMessage());
          } finally {
            // The stream and the digest are closed even when reading fails. Errors while closing
            // surface as ERR_READ_FILE.
            if (fis != null) {
              fis.close();
            }
            if (digest != null) {
              digest.close();
            }
          }
          if (hash == null) {
            throw new ICException(ICError.ERR_BAD_PARAM, "Ошибка расчета хеша");
          }
          
          
          
          // Signing happens before anything is written, so the file stays unchanged if the service
          // call fails. The appended sign carries the key's own identifier.
          byte[] raw_sign = m_ServerDSInstance.signDigest(fpsuKey, hash, digestParamSet).getSignature();
          new Bicrypt().addSignToFile(filename, raw_sign, fpsuKey.getKeyIdent());

          break;
        default:
          throw new ICException(ICError.ERR_EXCEPTION, "Для данного типа ключа метод не может быть вызван");
      } //switch (m_KeyType)
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    } catch (FpsuException fpsuEx) {
      throw new ICException(fpsuErrorCode(fpsuEx), fpsuEx.getMessage());
    } catch (IOException ioEx) {
      // Any IOException from reading or closing the file is reported as ERR_READ_FILE.
      throw new ICException(ICError.ERR_READ_FILE, ioEx.getMessage());
    }
  }

  /**
   * Код ошибки ФПСУ для {@link ICException}: -1, если исключение не несёт объекта ошибки
   */
  static int fpsuErrorCode(FpsuException fpsuEx) {
    return (fpsuEx.getError() == null ? -1 : fpsuEx.getError().getValue());
  }

  /**
   * Закрыть закрытый ключ {@link ru.galtelin.icbicrypttools.PrivateKey#close()}
   * 
   * @throws ICException
   */
  public void close() throws ICException {
    try {
      // Only a local Bicrypt key is released. For Fpsu keys this does nothing.
      if (m_Key != null) {
        m_Key.close();
      }
    } catch (BicryptException bex) {
      throw new ICException(bex);
    }
  }

}
