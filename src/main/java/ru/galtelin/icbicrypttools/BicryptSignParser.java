package ru.galtelin.icbicrypttools;

import ru.galtelin.crypto.BicryptFileSign;
import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Класс "Бикрипт обработчик подписи" {@link ru.galtelin.icbicrypttools.BicryptSignParser}
 * 
 *
 */
@Deprecated
public class BicryptSignParser {

  /** Идентификатор бикрипт подписи */
  private String _bicryptIdentifier;
  /** Бикрипт подпись в сыром виде */
  private byte[] _rawSign;
  /** Данные бикрипт подписи */
  private byte[] _data;

  /** Бикрипт подпись */
  private BicryptSign _bicryptSign;

  /**
   * Конструктор класса {@link ru.galtelin.icbicrypttools.BicryptSignParser}
   * 
   * @param  signedData
   *                        Подписанные данные {@link signedData}
   * @throws ICException
   */
  public BicryptSignParser(byte[] signedData) throws ICException {
    // Parsing happens once, here. The getters only return what was stored. Any library failure
    // becomes ICException.
    try {
      // Представим функции парсинга сигнатуры в более удобном виде
      BicryptFileSignInfo bcrySign = new BicryptFileSign().getOuterFileSign(signedData);

      // A null result means no outer sign could be read. It is reported as ERR_BAD_PARAM rather
      // than leaving a parser with null fields.
      if (bcrySign == null) {
        throw new ICException(
                ICError.ERR_BAD_PARAM,
                "Некорректна или отсутствует подпись данных");
      }

      _bicryptIdentifier = bcrySign.getKeyIdentifier();
      _rawSign = bcrySign.getSign();
      // The content with the outer sign removed, which getData returns.
      _data = bcrySign.getUnsignedContent();
      // BicryptSign copies _rawSign, so getSignOnly here and getBicryptSign().getSignOnly() return
      // separate arrays.
      _bicryptSign = new BicryptSign(_rawSign, _bicryptIdentifier);

    } catch (BicryptException bcryEx) {
      throw new ICException(bcryEx);
    }
  }

  /**
   * Получить идентификатор бикрипт подписи {@link ru.galtelin.icbicrypttools.BicryptSignParser#getBicryptIdentifier()}
   * 
   * @return Идентификатор бикрипт подписи
   */
  public String getBicryptIdentifier() {
    return _bicryptIdentifier;
  }

  /**
   * Получить подпись в сыром виде {@link ru.galtelin.icbicrypttools.BicryptSignParser#getSignOnly()}
   * 
   * @return Подпись в сыром виде
   */
  public byte[] getSignOnly() {
    return _rawSign;
  }

  /**
   * Получить бикрипт подпись {@link ru.galtelin.icbicrypttools.BicryptSignParser#getBicryptSign()}
   * 
   * @return Бикрипт подпись
   */
  public BicryptSign getBicryptSign() {
    return _bicryptSign;
  }
  
  /**
   * Получить данные бикрипт подписи
   * {@link ru.galtelin.icbicrypttools.BicryptSignParser#getData()}
   * 
   * @return Данные бикрипт подписи
   */
  public byte[] getData() {
    return _data;
  }
}
