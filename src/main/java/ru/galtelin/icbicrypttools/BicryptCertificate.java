package ru.galtelin.icbicrypttools;

import java.util.Calendar;

import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Класс "Бикрипт Сертификат" {@link ru.galtelin.icbicrypttools.BicryptCertificate}
 * 
 * 
 */
public class BicryptCertificate {
  /* Формирование объекта с сертификатом пользотеля */
  private ru.galtelin.crypto.BicryptCertificate _certificate;

  /**
   * Конструктор {@link ru.galtelin.icbicrypttools.BicryptCertificate#BicryptCertificate}
   */
  public BicryptCertificate() {
    // Wraps an empty library certificate. Every getter below returns whatever that empty object
    // holds.
    _certificate = new ru.galtelin.crypto.BicryptCertificate();
  }

  /**
   * Конструктор {@link ru.galtelin.icbicrypttools.BicryptCertificate#BicryptCertificate(byte[])}
   * 
   * @param  content
   *                 Содержимое сертификата
   * @throws ICException
   *                 Ошибка разбора сертификата
   */
  public BicryptCertificate(byte[] content) throws ICException {
    try {
      // Parsing happens in the library constructor. Its BicryptException is rethrown as
      // ICException, so callers handle a single exception type.
      _certificate = new ru.galtelin.crypto.BicryptCertificate(content);
    } catch (BicryptException bEx) {
      throw new ICException(bEx);
    }
  }

  /**
   * Получить открытый ключ {@link ru.galtelin.icbicrypttools.BicryptCertificate#getPublicKey()}
   * 
   * @return Открытый ключ в виде байтового массива
   */
  public byte[] getPublicKey() {
    return _certificate.getPublicKey();
  }

  /**
   * Получить уникальный идентификатор ключа
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getBicryptIdentifier()}
   * 
   * @return Идентификатор ключа
   */
  public String getBicryptIdentifier() {
    // The public name "Bicrypt identifier" maps to the library's key ident field.
    return _certificate.getKeyIdent();
  }

  /**
   * Получить ФИО сертификата {@link ru.galtelin.icbicrypttools.BicryptCertificate#getFullName()}
   * 
   * @return ФИО сертификата
   */
  public String getFullName() {
    // Each of these getters passes the library field through unchanged, with no conversion or null
    // handling here.
    return _certificate.getFio();
  }

  /**
   * Получить должность сертификата {@link ru.galtelin.icbicrypttools.BicryptCertificate#getTitle()}
   * 
   * @return Должность сертификата
   */
  public String getTitle() {
    return _certificate.getDolzhnost();
  }

  /**
   * Получить код организации, которой выдан сертификат
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getOrganizationCode()}
   * 
   * @return Код организации
   */
  public String getOrganizationCode() {
    return _certificate.getOrganizationKod();
  }

  /**
   * Получить подразделение организации, которой принадлежит сертификат
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getOrganizationalUnit()}
   * 
   * @return Название подразделения
   */
  public String getOrganizationalUnit() {
    return _certificate.getPodrazdName();
  }

  /**
   * Получить табельный номер сертификата
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getPersonnelNumber()}
   * 
   * @return Табельный номер сертификата
   */
  public String getPersonnelNumber() {
    return _certificate.getClockNumber();
  }

  /**
   * Получить номер страхового свидетельства государственного пенсионного страхования владельца
   * сертификата {@link ru.galtelin.icbicrypttools.BicryptCertificate#getSnils()}
   * 
   * @return Номер СНИЛС
   */
  public String getSnils() {
    return _certificate.getSnils();
  }

  /**
   * Получить информацию о дате начала действия сертификата
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getValidNotBefore()}
   * 
   * @return Дата начала действия сертификата
   */
  public Calendar getValidNotBefore() {
    // The validity period comes straight from the library's begin and end dates. No check against
    // the current time is made here.
    return _certificate.getBeginDate();
  }

  /**
   * Получить информацию о дате окончания действия сертификата
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getValidNotAfter()}
   * 
   * @return Дата окончания действия сертификата
   */
  public Calendar getValidNotAfter() {
    return _certificate.getEndDate();
  }

  /**
   * Получить номер ИНН владельца сертификата
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getINN()}
   * 
   * @return ИНН владельца сертификата
   */
  public String getINN() {
    return _certificate.getInn();
  }

  /**
   * Получить номер выдавшего сертификата {@link ru.galtelin.icbicrypttools.BicryptCertificate#getIssuerBicryptIdentifier()}
   * 
   * @return Номер выдавшего сертификата
   */
  public String getIssuerBicryptIdentifier() {
    // The issuer identifier is the library's admin ident field, not a field of the issuing
    // certificate.
    return _certificate.getAdminIdent();
  }

  /**
   * Получить сертификат в виде байтового массива
   * {@link ru.galtelin.icbicrypttools.BicryptCertificate#getCertificate()}
   * 
   * @return Сертификат в виде байтового массива
   */
  public byte[] getCertificate() {
    // Returns the encoded certificate as the library holds it, for storing or passing on.
    return _certificate.getCertificate();
  }
}
