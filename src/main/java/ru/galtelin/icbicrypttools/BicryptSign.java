package ru.galtelin.icbicrypttools;

import ru.galtelin.crypto.BicryptFileSign;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Класс "Бикрипт Подпись" {@link ru.galtelin.icbicrypttools.BicryptSign}
 * 
 * 
 */
public class BicryptSign {

  /** Бикрипт подпись */
  private byte[]              _rawSign;
  /** Идентификатор */
  private String              _identifier;

  /**
   * Each sign owns its own BicryptFileSign, which only getBicryptSign uses.
   */
  private BicryptFileSign     _bcryFileSign = new BicryptFileSign();

  /**
   * Конструктор {@link ru.galtelin.icbicrypttools.BicryptSign#BicryptSign(byte[], String)}
   * 
   * @param  rawSign
   *                    Бикрипт подпись {@link rawSign}
   * @param  identifier
   *                    Идентификатор подписи {@link identifier}
   */
  BicryptSign(byte[] rawSign, String identifier) {
    // The caller's array is copied, so later changes to it do not alter this sign. A null rawSign
    // fails here on length.
    _rawSign = new byte[rawSign.length];
    System.arraycopy(rawSign, 0, _rawSign, 0, rawSign.length);
    _identifier = identifier;
  }

  /**
   * Получить подпись {@link ru.galtelin.icbicrypttools.BicryptSign#getSignOnly()}
   * 
   * @return Бикрипт подпись
   */
  public byte[] getSignOnly() {
    // Returns the internal array itself, so changes made by the caller show up in getBicryptSign.
    return _rawSign;
  }

  /**
   * Установить подпись {@link ru.galtelin.icbicrypttools.BicryptSign#setSignOnly(byte[])}
   * 
   * @param rawSign
   *                Подпись {@link rawSign}
   */
  private void setSignOnly(byte[] rawSign) {
    _rawSign = new byte[rawSign.length];
    System.arraycopy(rawSign, 0, _rawSign, 0, rawSign.length);
  }

  /**
   * Получить идентификатор {@link ru.galtelin.icbicrypttools.BicryptSign#getBicryptIdentifier()}
   * 
   * @return Идентификатор подписи
   */
  public String getBicryptIdentifier() {
    return _identifier;
  }

  /**
   * Получить бикрипт подпись {@link ru.galtelin.icbicrypttools.BicryptSign#getBicryptSign()}
   * 
   * @return Бикрипт подпись
   * @throws ICException
   */
  public byte[] getBicryptSign() throws ICException {
    byte[] result = null;

    if (null == _rawSign) {
      throw new IllegalArgumentException("Sign");
    }
    // Both checks throw unchecked IllegalArgumentException before the library is called. An empty
    // identifier is rejected the same way as null.
    if ((null == _identifier) || (_identifier.equals(""))) {
      throw new IllegalArgumentException("Identifier");
    }

    try {
      // Packs the raw sign and identifier into file-sign form.
      result = _bcryFileSign.createFileSign(_rawSign, _identifier);
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    }

    return result;
  }

}
