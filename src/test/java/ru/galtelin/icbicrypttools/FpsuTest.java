/*
 * Exercises keys held on the FPSU signing device, and encryption with a storage key through a
 * device object. It uses library files installed into the sample fpsu folder and a tools instance
 * bound to that folder. Device signs are checked against the sample user and admin BOKs, which
 * stay open for the whole class.
 */
package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.galtelin.fpsu.FpsuSignature;
import ru.galtelin.fpsu.ServerDS;
import ru.galtelin.fpsu.exception.FpsuError;
import ru.galtelin.fpsu.exception.FpsuException;
import ru.galtelin.icbicrypttools.errorhandling.ICError;

/** Keys on the FPSU signing device and storage-key encryption. */
public class FpsuTest {
    private static final byte[] DATA = "Выписка по счёту".getBytes();
    private static String s_Device;
    private static ICBicryptTools s_Tools;
    private static PublicKeyBase s_UserBok;
    private static PublicKeyBase s_AdminBok;

    /**
     * installFiles must run before the tools instance is created over the same folder.
     */
    @BeforeClass
    public static void install() throws Exception {
        s_Device = Samples.path("fpsu");
        new ICBicryptTools().installFiles(s_Device);
        s_Tools = new ICBicryptTools(s_Device);
        s_UserBok = new PublicKeyBase(Samples.path("user.bok"));
        s_AdminBok = new PublicKeyBase(Samples.path("admin.bok"));
    }

    @AfterClass
    public static void close() throws Exception {
        s_UserBok.close();
        s_AdminBok.close();
    }

    /**
     * TEST is a static flag, so it is reset in finally even when loading fails. Without it the
     * same call fails with NO_CONNECTION, as deviceKeysLoadByNumber asserts. Key number n gives
     * the identifier FPSU00000n.
     */
    private static PrivateKey deviceKey(int number) throws Exception {
        ICBicryptTools.TEST = true;
        try {
            return s_Tools.getPrivateKeyFPSU("127.0.0.1", 5000, 1000, number);
        } finally {
            ICBicryptTools.TEST = false;
        }
    }

    @Test
    public void deviceKeysLoadByNumber() throws Exception {
        assertEquals("FPSU000002", deviceKey(2).getKeyIdent());
        Samples.assertFails(FpsuError.KEY_NOT_FOUND.getValue(), () -> deviceKey(9));
        Samples.assertFails(FpsuError.NO_CONNECTION.getValue(), () -> s_Tools.getPrivateKeyFPSU("127.0.0.1", 5000, 1000, 1));
    }

    @Test
    public void deviceSignsBuffersAndDigests() throws Exception {
        PrivateKey key = deviceKey(1);
        assertTrue(s_Tools.check(DATA, s_Tools.sign(DATA, key), s_UserBok, s_AdminBok));
        byte[] digest = s_Tools.calcHash(DATA);
        assertTrue(s_Tools.checkHash(digest, s_Tools.signHash(digest, key), s_UserBok, s_AdminBok));
        // Device object whose signDigest always throws. The FpsuException reaches signHash's
        // caller as an ICException with code -1.
        final PrivateKey failing = new PrivateKey(new ServerDS(s_Device, -1, -1) {
            @Override
            public FpsuSignature signDigest(short number, byte[] hash) throws FpsuException {
                throw new FpsuException(null, "Сбой ФПСУ");
            }
        });
        failing.loadPrivateKeyFpsu(1);
        Samples.assertFails(-1, () -> s_Tools.signHash(digest, failing));
    }

    /**
     * Each of keys 1 to 3 signs its own new file, so signs don't accumulate. The file must then
     * carry exactly that key's identifier and verify with one result.
     */
    @Test
    public void signFileUsesTheDigestOfTheKeyParamSet() throws Exception {
        for (int number = 1; number <= 3; number++) {
            File file = new File(Samples.newFolder(), "doc.txt");
            Files.write(file.toPath(), DATA);
            s_Tools.sign(file.getPath(), deviceKey(number));
            assertEquals(Arrays.asList("FPSU00000" + number), s_Tools.getBicryptIdentifiers(Files.readAllBytes(file.toPath())));
            List<CheckBicryptResult> results = s_Tools.check(file.getPath(), false, s_UserBok, s_AdminBok);
            assertEquals(1, results.size());
            assertTrue("key " + number, results.get(0).isOk());
        }
    }

    /**
     * DATA must not appear unchanged at offset 8 of the result, and decrypting with the same
     * storage key restores it. Another storage key, or a flipped byte at index 10, gives
     * ERR_BAD_CRYP.
     */
    @Test
    public void storageKeyEncryption() throws Exception {
        final ServerDS device = new ServerDS(s_Device, -1, -1);
        final byte[] encrypted = s_Tools.encryptWithServerDS(device, DATA, Samples.path("storage.key"));
        assertFalse(Arrays.equals(DATA, Arrays.copyOfRange(encrypted, 8, 8 + DATA.length)));
        assertArrayEquals(DATA, s_Tools.decryptWithServerDS(device, encrypted, Samples.path("storage.key")));
        int badCryp = ICError.ERR_BAD_CRYP.getValue();
        Samples.assertFails(badCryp, () -> s_Tools.decryptWithServerDS(device, encrypted, Samples.path("storage2.key")));
        encrypted[10] ^= 1;
        Samples.assertFails(badCryp, () -> s_Tools.decryptWithServerDS(device, encrypted, Samples.path("storage.key")));
    }
}
