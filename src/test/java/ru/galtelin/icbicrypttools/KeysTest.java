/*
 * Loads private keys from a password file, from a TM image named by the bicrypt.tm system
 * property, and from master-key databases, checking identifiers, media ids and error codes. It
 * also checks ICException and ICError codes and messages. bicrypt.tm is process-wide, so detachTm
 * clears it after every test and an image set in one test can't leak into the next.
 */
package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.icbicrypttools.errorhandling.ICException;
import ru.galtelin.sample.KeyAdministrator;

/** Private keys on their media and the error codes. */
public class KeysTest {
    private final ICBicryptTools _tools = new ICBicryptTools();

    @After
    public void detachTm() {
        System.clearProperty("bicrypt.tm");
    }

    /**
     * A file key reports an empty media id.
     */
    @Test
    public void keyFileLoadsWithItsPassword() throws Exception {
        PrivateKey key = _tools.getPrivateKeyFile(Samples.path("user1.key"), KeyAdministrator.PASSWORD);
        assertEquals("USER000001", key.getKeyIdent());
        assertEquals("", key.getKeyMediaId());
        key.close();
    }

    /**
     * A missing file gives ERR_OPEN_FILE, an empty password ERR_BAD_PARAM, and a wrong password
     * ERR_CRC_SK_FILE.
     */
    @Test
    public void keyFileErrors() throws Exception {
        final String file = Samples.path("user1.key");
        Samples.assertFails(ICError.ERR_OPEN_FILE.getValue(), () -> _tools.getPrivateKeyFile(file + ".none", "12345678"));
        Samples.assertFails(ICError.ERR_BAD_PARAM.getValue(), () -> _tools.getPrivateKeyFile(file, ""));
        Samples.assertFails(ICError.ERR_CRC_SK_FILE.getValue(), () -> _tools.getPrivateKeyFile(file, "wrong"));
    }

    /**
     * The key loads only while bicrypt.tm names an image; once the property is cleared the call
     * fails with ERR_NO_TM_ATTACHED.
     */
    @Test
    public void tmKeyLoadsWhileAttached() throws Exception {
        System.setProperty("bicrypt.tm", Samples.path("tm.img"));
        PrivateKey key = _tools.getPrivateKeyTM(1000);
        assertEquals("USER000002", key.getKeyIdent());
        assertEquals("0000A1B2C3D4", key.getKeyMediaId());
        key.close();
        System.clearProperty("bicrypt.tm");
        Samples.assertFails(ICError.ERR_NO_TM_ATTACHED.getValue(), () -> _tools.getPrivateKeyTM(0));
    }

    /**
     * Master-key loads take the mk, gk and uz databases plus either a key file or the TM image
     * named in bicrypt.tm.
     */
    @Test
    public void masterKeyMedia() throws Exception {
        String mk = Samples.path("mk.db3");
        String gk = Samples.path("gk.db3");
        String uz = Samples.path("uz.db3");
        PrivateKey fileKey = _tools.getPrivateKeyMK_File(mk, gk, uz, Samples.path("mk.key"));
        assertEquals("USER000003", fileKey.getKeyIdent());
        fileKey.close();
        System.setProperty("bicrypt.tm", Samples.path("mktm.img"));
        PrivateKey tmKey = _tools.getPrivateKeyMK_TM(mk, gk, uz, 0);
        assertEquals("USER000004", tmKey.getKeyIdent());
        assertEquals("0000A1B2C3D5", tmKey.getKeyMediaId());
        tmKey.close();
    }

    /**
     * A missing mk file fails to open on both media. With storage.key in the mk position, the file
     * key gives ERR_CRC_SK_FILE and the TM key ERR_CRC_TM.
     */
    @Test
    public void masterKeyErrors() throws Exception {
        final String gk = Samples.path("gk.db3");
        final String uz = Samples.path("uz.db3");
        final String wrongMk = Samples.path("storage.key");
        Samples.assertFails(ICError.ERR_OPEN_FILE.getValue(), () -> _tools.getPrivateKeyMK_File(gk + ".none", gk, uz, Samples.path("mk.key")));
        Samples.assertFails(ICError.ERR_OPEN_FILE.getValue(), () -> _tools.getPrivateKeyMK_TM(gk + ".none", gk, uz, 0));
        Samples.assertFails(ICError.ERR_CRC_SK_FILE.getValue(), () -> _tools.getPrivateKeyMK_File(wrongMk, gk, uz, Samples.path("mk.key")));
        System.setProperty("bicrypt.tm", Samples.path("mktm.img"));
        Samples.assertFails(ICError.ERR_CRC_TM.getValue(), () -> _tools.getPrivateKeyMK_TM(wrongMk, gk, uz, 0));
    }

    /**
     * The first key stays open, yet the count after the second is closed is 0, because the
     * previous call already reported the first. getMsgStatus still works on a closed key: code 30
     * gives the info of ERR_NO_TM_ATTACHED and 7 gives a generic text. A default-constructed
     * PrivateKey fails to sign with ERR_LOAD_KEY.
     */
    @Test
    public void closeReleasesTheKeyAndEmptyKeyDoesNotSign() throws Exception {
        _tools.checkHangHandles();
        PrivateKey key = _tools.getPrivateKeyFile(Samples.path("user1.key"), KeyAdministrator.PASSWORD);
        assertEquals(1, _tools.checkHangHandles());
        key = _tools.getPrivateKeyFile(Samples.path("user1.key"), KeyAdministrator.PASSWORD);
        key.close();
        assertEquals(0, _tools.checkHangHandles());
        assertEquals(ICError.ERR_NO_TM_ATTACHED.getInfo(), key.getMsgStatus(30));
        assertEquals("Ошибка #7", key.getMsgStatus(7));
        Samples.assertFails(ICError.ERR_LOAD_KEY.getValue(), () -> _tools.sign(new byte[] {1}, new PrivateKey()));
    }

    /**
     * getMessage prefixes the info with "ICBicryptTools. ". An unknown code gets "Ошибка #n". An
     * empty extra message falls back to the code's info, and a non-empty one replaces it.
     * ICError.get returns null for a code with no constant.
     */
    @Test
    public void errorCodesAndMessages() {
        ICException known = new ICException(ICError.ERR_BAD_SIGN);
        assertEquals(2, known.getErrorCode());
        assertEquals("ICBicryptTools. Подпись неверна", known.getMessage());
        assertEquals("Подпись неверна", known.getAdditionalMessage());
        assertEquals("Ошибка #7", new ICException(7).getAdditionalMessage());
        assertEquals("Ошибка открытия файла", new ICException(12, "").getAdditionalMessage());
        assertEquals("Нет файла", new ICException(ICError.ERR_OPEN_FILE, "Нет файла").getAdditionalMessage());
        assertEquals(ICError.ERR_OPEN_FILE, ICError.get(12));
        assertNull(ICError.get(7));
    }
}
