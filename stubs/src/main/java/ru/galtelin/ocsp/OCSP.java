package ru.galtelin.ocsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;

import ru.galtelin.crypto.BicryptCertificate;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.ocsp.errorhandling.OcspError;
import ru.galtelin.ocsp.errorhandling.OcspException;
import ru.galtelin.x509.asn1pars.OcspCertStatus;
import ru.galtelin.x509.ocsp.OcspRequestCertificateType;
import ru.galtelin.x509.ocsp.RegistryInCryptoNet;

/**
 * Stand-in for the OCSP responder and its client. The responder's folder holds IDENT.cer, the
 * certificate of each key, and status.properties with IDENT=STATUS,REGISTRY for each
 * (an {@link OcspCertStatus} and a {@link RegistryInCryptoNet} name).
 */
public class OCSP {
  private final File m_Folder;

  public OCSP(String folder) {
    m_Folder = new File(folder);
  }

  public OcspCertificate findBicryptCertificate(String keyIdent, OcspFilter... filters) throws OcspException {
    return findCertificate(keyIdent, OcspRequestCertificateType.Bicrypt, null, filters);
  }

  /** The certificate as of checkTime (now when null): Unknown outside its validity period. */
  public OcspCertificate findCertificate(String keyIdent, OcspRequestCertificateType type, Calendar checkTime,
          OcspFilter... filters) throws OcspException {
    Properties statuses = new Properties();
    File certFile = new File(m_Folder, keyIdent + ".cer");
    try {
      InputStream in = new FileInputStream(new File(m_Folder, "status.properties"));
      try {
        statuses.load(in);
      } finally {
        in.close();
      }
      String entry = statuses.getProperty(keyIdent);
      if (entry == null || !certFile.isFile()) {
        throw new OcspException(OcspError.CERT_NOT_FOUND, "Сертификат ключа " + keyIdent + " не найден");
      }
      String[] parts = entry.split(",");
      BicryptCertificate certificate = new BicryptCertificate(Files.readAllBytes(certFile.toPath()));
      OcspCertStatus status = OcspCertStatus.valueOf(parts[0].trim());
      Calendar at = checkTime == null ? Calendar.getInstance() : checkTime;
      if (at.before(certificate.getBeginDate()) || at.after(certificate.getEndDate())) {
        status = OcspCertStatus.Unknown;
      }
      return new OcspCertificate(new OcspStatus(status), RegistryInCryptoNet.valueOf(parts[1].trim()), certificate);
    } catch (IOException | BicryptException | RuntimeException ex) {
      throw new OcspException(OcspError.BAD_RESPONSE, "Некорректный ответ OCSP: " + ex.getMessage());
    }
  }
}
