/*
 * Checks BOK certification, the BOK store, and signature checks against a user BOK certified by an
 * admin BOK. One key and the BOKs are opened once for the class from the shared sample set. A copy
 * of the user BOK with one altered byte gives the negative cases. Error cases go through
 * Samples.assertFails, which expects an ICException with the given code. Handle counts come from
 * checkHangHandles.
 */
package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.sample.KeyAdministrator;

/** BOKs, the BOK store and checking signatures with them. */
public class BokCheckTest {
    private static final byte[] DATA = "Реестр платежей 7".getBytes();
    /**
     * Code expected wherever the signer's key is absent from the BOK or store given as the source
     * of signers.
     */
    private static final int SIGN_NO_REG = ICError.ERR_SIGN_NO_REG.getValue();
    private static ICBicryptTools s_Tools = new ICBicryptTools();
    private static PrivateKey s_Key;
    private static PublicKeyBase s_UserBok;
    private static PublicKeyBase s_AdminBok;
    /**
     * User BOK copy with byte 100 XORed by 0x55; it still opens, but certifying and checking
     * against it fail.
     */
    private static PublicKeyBase s_SpoiledUserBok;

    @BeforeClass
    public static void open() throws Exception {
        s_Key = s_Tools.getPrivateKeyFile(Samples.path("user1.key"), KeyAdministrator.PASSWORD);
        s_UserBok = new PublicKeyBase(Samples.path("user.bok"));
        s_AdminBok = new PublicKeyBase(Samples.path("admin.bok"));
        // a byte of the first record's zero padding
        s_SpoiledUserBok = new PublicKeyBase(Samples.copy("user.bok", 100));
    }

    @AfterClass
    public static void close() throws Exception {
        s_Key.close();
        s_UserBok.close();
        s_AdminBok.close();
        s_SpoiledUserBok.close();
    }

    /**
     * Store that trusts only the admin BOK; addTrusted returns true for the intact self-certified
     * file, after which user BOKs can be admitted with add.
     */
    private static StoreBOK adminStore() throws Exception {
        StoreBOK store = new StoreBOK();
        assertTrue(store.addTrusted(Samples.path("admin.bok")));
        return store;
    }

    /**
     * One-argument checkBok checks a self-certified BOK, two-argument checks the first against the
     * second. Swapping the pair throws SIGN_NO_REG instead of returning false, and a damaged copy
     * returns false.
     */
    @Test
    public void bokChecks() throws Exception {
        assertTrue(s_Tools.checkBok(s_AdminBok));
        assertTrue(s_Tools.checkBok(s_UserBok, s_AdminBok));
        assertFalse(s_Tools.checkBok(s_SpoiledUserBok, s_AdminBok));
        PublicKeyBase spoiledAdmin = new PublicKeyBase(Samples.copy("admin.bok", 100));
        assertFalse(s_Tools.checkBok(spoiledAdmin));
        spoiledAdmin.close();
        Samples.assertFails(SIGN_NO_REG, () -> s_Tools.checkBok(s_AdminBok, s_UserBok));
        Samples.assertFails(ICError.ERR_OPEN_FILE.getValue(), () -> new PublicKeyBase(Samples.path("none.bok")));
        try {
            new PublicKeyBase("");
            org.junit.Assert.fail("empty path");
        } catch (IllegalArgumentException expected) {
            // the path is checked first
        }
    }

    /**
     * An empty store rejects add with ERR_BAD_PARAM. addTrusted returns false for a damaged admin
     * copy and throws SIGN_NO_REG for a BOK the store's keys don't certify. add returns false for
     * a damaged user copy and true for the intact one, after which findKey finds its keys and
     * returns null for an unknown identifier.
     */
    @Test
    public void storeAdmitsBoksByTheirSigners() throws Exception {
        final StoreBOK empty = new StoreBOK();
        Samples.assertFails(ICError.ERR_BAD_PARAM.getValue(), () -> empty.add(Samples.path("user.bok")));
        final StoreBOK store = adminStore();
        assertFalse(store.addTrusted(Samples.copy("admin.bok", 100)));
        Samples.assertFails(SIGN_NO_REG, () -> store.addTrusted(Samples.path("user.bok")));
        assertFalse(store.add(Samples.copy("user.bok", 100)));
        assertTrue(store.add(Samples.path("user.bok")));
        assertNotNull(s_Tools.findKey("USER000004", store));
        assertNull(s_Tools.findKey("NOBODY0001", store));
        store.close();
        // rejected BOKs are not closed by the store: count only one that admitted both
        s_Tools.checkHangHandles();
        // A store that admitted both BOKs must leave nothing open once closed.
        StoreBOK closed = adminStore();
        closed.add(Samples.path("user.bok"));
        closed.close();
        assertEquals(0, s_Tools.checkHangHandles());
    }

    /**
     * Buffer and digest signs verify only with unchanged data, the intact user BOK, and the user
     * BOK in the first BOK position; checkHash takes the digest from calcHash.
     */
    @Test
    public void checkOneSignWithBoks() throws Exception {
        BicryptSign sign = s_Tools.sign(DATA, s_Key);
        assertTrue(s_Tools.check(DATA, sign, s_UserBok, s_AdminBok));
        assertFalse(s_Tools.check("другое".getBytes(), sign, s_UserBok, s_AdminBok));
        assertFalse(s_Tools.check(DATA, sign, s_SpoiledUserBok, s_AdminBok));
        Samples.assertFails(SIGN_NO_REG, () -> s_Tools.check(DATA, sign, s_AdminBok, s_AdminBok));

        byte[] digest = s_Tools.calcHash(DATA);
        BicryptSign hashSign = s_Tools.signHash(digest, s_Key);
        assertTrue(s_Tools.checkHash(digest, hashSign, s_UserBok, s_AdminBok));
        assertFalse(s_Tools.checkHash(digest, hashSign, s_SpoiledUserBok, s_AdminBok));
        Samples.assertFails(SIGN_NO_REG, () -> s_Tools.checkHash(digest, hashSign, s_AdminBok, s_AdminBok));
    }

    /**
     * Samples.signed appends the envelope sign to its input, so twice holds DATA, the user key's
     * sign, then a master-key media sign over that whole buffer. check returns one result per
     * sign, numbered from 1 in the order they appear, each with the content that sign covers.
     */
    @Test
    public void checkEverySignOfSignedData() throws Exception {
        byte[] once = Samples.signed(DATA, s_Key);
        PrivateKey key3 = s_Tools.getPrivateKeyMK_File(Samples.path("mk.db3"), Samples.path("gk.db3"), Samples.path("uz.db3"), Samples.path("mk.key"));
        byte[] twice = Samples.signed(once, key3);
        key3.close();
        List<CheckBicryptResult> results = s_Tools.check(twice, s_UserBok, s_AdminBok);
        assertEquals(2, results.size());
        assertEquals(1, results.get(0).getSignNumber());
        assertEquals(2, results.get(1).getSignNumber());
        assertTrue(results.get(0).isOk() && results.get(1).isOk());
        assertArrayEquals(DATA, results.get(0).getSignedContent());
        assertArrayEquals(once, results.get(1).getSignedContent());

        // once.length + 5 falls inside the second envelope, so only the second sign should fail
        // while the first still covers unchanged bytes.
        twice[once.length + 5] ^= 1;
        results = s_Tools.check(twice, s_UserBok, s_AdminBok);
        assertTrue(results.get(0).isOk());
        assertFalse(results.get(1).isOk());
        // With the damaged user BOK the whole call throws ERR_BAD_SIGN instead of returning
        // per-sign results.
        Samples.assertFails(ICError.ERR_BAD_SIGN.getValue(), () -> s_Tools.check(twice, s_SpoiledUserBok, s_AdminBok));
    }

    /**
     * Signing a path appends a sign to the file each time. Checking with true as the second
     * argument still returns both results, but leaves the file holding only the original bytes.
     */
    @Test
    public void checkSignedFileAndDeleteSigns() throws Exception {
        File file = new File(Samples.newFolder(), "doc.txt");
        Files.write(file.toPath(), DATA);
        s_Tools.sign(file.getPath(), s_Key);
        s_Tools.sign(file.getPath(), s_Key);
        List<CheckBicryptResult> results = s_Tools.check(file.getPath(), false, s_UserBok, s_AdminBok);
        assertEquals(2, results.size());
        assertTrue(results.get(0).isOk() && results.get(1).isOk());
        results = s_Tools.check(file.getPath(), true, s_UserBok, s_AdminBok);
        assertEquals(2, results.size());
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    /**
     * The store-based check takes data with the outer sign attached. It throws SIGN_NO_REG until
     * the user BOK is admitted, throws ERR_BAD_PARAM for data with no sign, and returns false once
     * the first byte is flipped. A key found in the store gives the same answers on its own.
     */
    @Test
    public void checkOuterSignWithStoreOrKey() throws Exception {
        final StoreBOK store = adminStore();
        final byte[] signed = Samples.signed(DATA, s_Key);
        Samples.assertFails(SIGN_NO_REG, () -> s_Tools.check(signed, store));
        assertTrue(store.add(Samples.path("user.bok")));
        assertTrue(s_Tools.check(signed, store));
        assertTrue(s_Tools.check(signed, s_Tools.findKey("USER000001", store)));
        Samples.assertFails(ICError.ERR_BAD_PARAM.getValue(), () -> s_Tools.check(DATA, store));
        signed[0] ^= 1;
        assertFalse(s_Tools.check(signed, store));
        assertFalse(s_Tools.check(signed, s_Tools.findKey("USER000001", store)));
        store.close();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void signContextNeedsTheKeyInTheStore() throws Exception {
        // createSignContext needs the signing key's BOK in the store, otherwise SIGN_NO_REG. The
        // context then signs data that checks against the BOK pair.
        final StoreBOK store = adminStore();
        Samples.assertFails(SIGN_NO_REG, () -> s_Tools.createSignContext(s_Key, store));
        store.add(Samples.path("user.bok"));
        SignContext context = s_Tools.createSignContext(s_Key, store);
        assertTrue(s_Tools.check(DATA, s_Tools.sign(context, DATA), s_UserBok, s_AdminBok));
        store.close();
    }

    /**
     * The first call clears what earlier tests left. One unclosed BOK counts as 2. The next call
     * reports 0 once the newly opened BOK is closed, so the first, still unclosed BOK is not
     * counted again.
     */
    @Test
    public void openBokCountsAsHangingHandles() throws Exception {
        s_Tools.checkHangHandles();
        PublicKeyBase bok = new PublicKeyBase(Samples.path("admin.bok"));
        assertEquals(2, s_Tools.checkHangHandles());
        bok = new PublicKeyBase(Samples.path("admin.bok"));
        bok.close();
        assertEquals(0, s_Tools.checkHangHandles());
    }
}
