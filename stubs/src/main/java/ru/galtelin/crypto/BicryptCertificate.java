package ru.galtelin.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.bouncycastle.util.encoders.Hex;

import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in for the signature library's certificate: a UTF-8 properties text with keyIdent,
 * adminIdent, fio, dolzhnost, organizationKod, podrazdName, clockNumber, snils, inn, beginDate,
 * endDate (yyyy-MM-dd) and publicKey (hex of the key value).
 */
public class BicryptCertificate {
  private byte[] m_Certificate;
  private Properties m_Fields = new Properties();
  private byte[] m_PublicKey;
  private Calendar m_BeginDate;
  private Calendar m_EndDate;

  public BicryptCertificate() {
  }

  public BicryptCertificate(byte[] content) throws BicryptException {
    try {
      m_Fields.load(new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8));
      if (getKeyIdent() == null || m_Fields.getProperty("publicKey") == null) {
        throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Сертификат не содержит ключа");
      }
      m_PublicKey = Hex.decode(m_Fields.getProperty("publicKey"));
      m_BeginDate = date("beginDate");
      m_EndDate = date("endDate");
    } catch (IOException | ParseException | RuntimeException ex) {
      throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректный сертификат: " + ex.getMessage());
    }
    m_Certificate = content.clone();
  }

  private Calendar date(String field) throws ParseException {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    format.setLenient(false);
    Calendar date = Calendar.getInstance();
    date.setTime(format.parse(m_Fields.getProperty(field, "")));
    return date;
  }

  public byte[] getPublicKey() {
    return m_PublicKey;
  }

  public String getKeyIdent() {
    return m_Fields.getProperty("keyIdent");
  }

  public String getAdminIdent() {
    return m_Fields.getProperty("adminIdent");
  }

  public String getFio() {
    return m_Fields.getProperty("fio");
  }

  public String getDolzhnost() {
    return m_Fields.getProperty("dolzhnost");
  }

  public String getOrganizationKod() {
    return m_Fields.getProperty("organizationKod");
  }

  public String getPodrazdName() {
    return m_Fields.getProperty("podrazdName");
  }

  public String getClockNumber() {
    return m_Fields.getProperty("clockNumber");
  }

  public String getSnils() {
    return m_Fields.getProperty("snils");
  }

  public String getInn() {
    return m_Fields.getProperty("inn");
  }

  public Calendar getBeginDate() {
    return m_BeginDate;
  }

  public Calendar getEndDate() {
    return m_EndDate;
  }

  public byte[] getCertificate() {
    return m_Certificate;
  }
}
