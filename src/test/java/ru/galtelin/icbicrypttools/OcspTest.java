/*
 * Checks signature verification against an OCSP responder whose data sits in the sample ocsp
 * folder. Three keys are used: a password-file key whose checks pass, a TM key whose checks fail
 * on status, and a master-key media key that passes without a filter but isn't found with the
 * CryptoNet filter. The TM key is loaded while bicrypt.tm is set, and the property is cleared
 * right after.
 */
package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.ocsp.OCSP;
import ru.galtelin.ocsp.OcspFilter;
import ru.galtelin.ocsp.enums.OcspFilterType;
import ru.galtelin.ocsp.errorhandling.OcspError;
import ru.galtelin.sample.KeyAdministrator;

/** Certificates and checks through the OCSP responder. */
public class OcspTest {
    private static final byte[] DATA = "Заявка на перевод".getBytes();
    private static final OcspFilter CRYPTO_NET = new OcspFilter(OcspFilterType.CryptoNet);
    /**
     * Code expected when the responder's status check fails, as for the TM key or a check time
     * five years ahead.
     */
    private static final int STATUS = ICError.ERR_EXCEPTION.getValue();
    private static ICBicryptTools s_Tools = new ICBicryptTools();
    private static OCSP s_Ocsp;
    private static PrivateKey s_Good;
    private static PrivateKey s_Revoked;
    private static PrivateKey s_Unregistered;

    @BeforeClass
    public static void loadKeys() throws Exception {
        s_Ocsp = new OCSP(Samples.path("ocsp"));
        s_Good = s_Tools.getPrivateKeyFile(Samples.path("user1.key"), KeyAdministrator.PASSWORD);
        System.setProperty("bicrypt.tm", Samples.path("tm.img"));
        s_Revoked = s_Tools.getPrivateKeyTM(0);
        System.clearProperty("bicrypt.tm");
        s_Unregistered = s_Tools.getPrivateKeyMK_File(Samples.path("mk.db3"), Samples.path("gk.db3"), Samples.path("uz.db3"), Samples.path("mk.key"));
    }

    @AfterClass
    public static void close() throws Exception {
        s_Good.close();
        s_Revoked.close();
        s_Unregistered.close();
    }

    /**
     * Expected field values of the sample certificate. Its validity must span the current time,
     * its public key is 66 bytes, and getCertificate returns the bytes it was built from. Text
     * without a key gives ERR_BAD_PARAM.
     */
    @Test
    public void certificateFields() throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(Samples.path("ocsp/USER000001.cer")));
        BicryptCertificate cert = new BicryptCertificate(bytes);
        assertEquals("USER000001", cert.getBicryptIdentifier());
        assertEquals("ADMIN00001", cert.getIssuerBicryptIdentifier());
        assertEquals("Иванов Иван Иванович", cert.getFullName());
        assertEquals("Инженер", cert.getTitle());
        assertEquals("0001", cert.getOrganizationCode());
        assertEquals("Отдел 1", cert.getOrganizationalUnit());
        assertEquals("0001", cert.getPersonnelNumber());
        assertEquals("112-233-445 95", cert.getSnils());
        assertEquals("7701234567", cert.getINN());
        Calendar now = Calendar.getInstance();
        assertTrue(cert.getValidNotBefore().before(now) && cert.getValidNotAfter().after(now));
        assertEquals(66, cert.getPublicKey().length);
        assertArrayEquals(bytes, cert.getCertificate());
        Samples.assertFails(ICError.ERR_BAD_PARAM.getValue(), () -> new BicryptCertificate("fio=Без ключа".getBytes("UTF-8")));
    }

    /**
     * The signer is looked up by identifier, so a sign relabelled with an unknown identifier gives
     * CERT_NOT_FOUND. The master-key media sign passes without a filter but gives CERT_NOT_FOUND
     * with the CryptoNet filter.
     */
    @Test
    public void checkOneSignWithOcsp() throws Exception {
        BicryptSign sign = s_Tools.sign(DATA, s_Good);
        assertTrue(s_Tools.check(DATA, sign, s_Ocsp));
        assertTrue(s_Tools.check(DATA, sign, s_Ocsp, CRYPTO_NET));
        assertFalse(s_Tools.check("иное".getBytes(), sign, s_Ocsp));
        Samples.assertFails(STATUS, () -> s_Tools.check(DATA, s_Tools.sign(DATA, s_Revoked), s_Ocsp));
        Samples.assertFails(OcspError.CERT_NOT_FOUND.getValue(),
                () -> s_Tools.check(DATA, new BicryptSign(sign.getSignOnly(), "NOBODY0001"), s_Ocsp));
        BicryptSign unregistered = s_Tools.sign(DATA, s_Unregistered);
        assertTrue(s_Tools.check(DATA, unregistered, s_Ocsp));
        Samples.assertFails(OcspError.CERT_NOT_FOUND.getValue(), () -> s_Tools.check(DATA, unregistered, s_Ocsp, CRYPTO_NET));
    }

    /**
     * Unlike a single check, a failed status on one sign doesn't throw here: the first result is
     * false and the second true. The CryptoNet filter on an unregistered signer still throws
     * CERT_NOT_FOUND.
     */
    @Test
    public void checkEverySignWithOcsp() throws Exception {
        byte[] once = Samples.signed(DATA, s_Revoked);
        byte[] twice = Samples.signed(once, s_Good);
        List<CheckBicryptResult> results = s_Tools.check(twice, s_Ocsp);
        assertEquals(2, results.size());
        assertEquals(1, results.get(0).getSignNumber());
        assertFalse(results.get(0).isOk());
        assertEquals(2, results.get(1).getSignNumber());
        assertTrue(results.get(1).isOk());
        byte[] unregistered = Samples.signed(DATA, s_Unregistered);
        Samples.assertFails(OcspError.CERT_NOT_FOUND.getValue(), () -> s_Tools.check(unregistered, s_Ocsp, CRYPTO_NET));
    }

    /**
     * checkHash takes either a sign object or the raw sign with an identifier, optionally with a
     * check time; a time five years later gives STATUS. With the CryptoNet filter the unregistered
     * signer gives ERR_SIGN_NO_REG here, not CERT_NOT_FOUND as in check.
     */
    @Test
    public void checkHashWithOcsp() throws Exception {
        byte[] digest = s_Tools.calcHash(DATA);
        BicryptSign sign = s_Tools.signHash(digest, s_Good);
        assertTrue(s_Tools.checkHash(digest, sign, s_Ocsp));
        assertTrue(s_Tools.checkHash(digest, sign.getSignOnly(), "USER000001", s_Ocsp));
        assertFalse(s_Tools.checkHash(s_Tools.calcHash("иное".getBytes()), sign, s_Ocsp));
        assertTrue(s_Tools.checkHash(digest, sign.getSignOnly(), "USER000001", s_Ocsp, Calendar.getInstance()));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.YEAR, 5);
        Samples.assertFails(STATUS, () -> s_Tools.checkHash(digest, sign.getSignOnly(), "USER000001", s_Ocsp, later));
        BicryptSign unregistered = s_Tools.signHash(digest, s_Unregistered);
        Samples.assertFails(ICError.ERR_SIGN_NO_REG.getValue(), () -> s_Tools.checkHash(digest, unregistered, s_Ocsp, CRYPTO_NET));
    }
}
