package ru.galtelin.icbicrypttools;

import ru.galtelin.crypto.BicryptPublicKey;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Класс ключа {@link ru.galtelin.icbicrypttools.PublicKey}
 * 
 */
public class PublicKey {

  /**
   * Открытый ключ из пакета Бикрипт
   */
  private ru.galtelin.crypto.interfaces.PublicKey _publicKey;

  /**
   * Конструктор {@link ru.galtelin.icbicrypttools.PublicKey#PublicKey(ru.galtelin.crypto.interfaces.PublicKey)}
   * 
   * @param publicKey
   *                  Открытый ключ Бикрипта
   */
  PublicKey(ru.galtelin.crypto.interfaces.PublicKey publicKey) {
    // Package-private, so these objects are created only inside this package.
    _publicKey = publicKey;
  }

  /**
   * Получить открытый ключ {@link ru.galtelin.icbicrypttools.PublicKey#getInnerPublicKey()}
   * 
   * @return Открытый ключ
   */
  protected ru.galtelin.crypto.interfaces.PublicKey getInnerPublicKey() {
    return _publicKey;
  }

  /**
   * Проверить данные {@link ru.galtelin.icbicrypttools.PublicKey#checkBuffer(byte[], byte[])}
   * 
   * @param  data
   *                     данные для проверки подписи
   * @param  sign
   *                     подпись
   * @return Результат проверки
   * @throws ICException
   *                     выдаёт ошибку
   */
  boolean checkBuffer(final byte[] data, final byte[] sign) throws ICException {
    boolean result = false;

    try {
      // The wrapped key is cast to BicryptPublicKey, so any other implementation throws
      // ClassCastException. A false result means the sign does not match the data. Library errors
      // become ICException.
      result = ((BicryptPublicKey) _publicKey).checkBuffer(data, sign);
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    }

    return result;
  }

  /**
   * Проверить дайджест {@link ru.galtelin.icbicrypttools.PublicKey#checkDigest(byte[], byte[])}
   * 
   * @param  data
   *                     данные для проверки подписи
   * @param  sign
   *                     подпись
   * @return Результат проверки
   * @throws ICException
   *                     выдаёт ошибку
   */
  boolean checkDigest(byte[] data, byte[] sign) throws ICException {
    boolean result = false;

    try {
      // Here data is an already computed digest, not the original content. The same cast and error
      // handling apply as in checkBuffer.
      result = ((BicryptPublicKey) _publicKey).checkDigest(data, sign);
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    }

    return result;
  }
}
