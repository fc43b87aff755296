/*
 * Checks hashing from a buffer, file or stream; signing buffers, files, files in place and
 * digests; and reading the envelope signs appended to data. A password-file key, a master-key
 * media key and the user and admin BOKs are opened once per class and closed after. Signed buffers
 * are built with Samples.signed and Samples.concat, which put the envelope sign after the data,
 * the layout the parsers below read.
 */
package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.galtelin.crypto.BicryptFileSign;
import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.sample.KeyAdministrator;

/** Hashing, signing and reading signed data. */
public class SignTest {
    private static final byte[] DATA = "Платёжное поручение 1".getBytes();
    private static ICBicryptTools s_Tools = new ICBicryptTools();
    private static PrivateKey s_Key1;
    private static PrivateKey s_Key3;
    private static PublicKeyBase s_UserBok;
    private static PublicKeyBase s_AdminBok;

    @BeforeClass
    public static void loadKeys() throws Exception {
        s_Key1 = s_Tools.getPrivateKeyFile(Samples.path("user1.key"), KeyAdministrator.PASSWORD);
        s_Key3 = s_Tools.getPrivateKeyMK_File(Samples.path("mk.db3"), Samples.path("gk.db3"), Samples.path("uz.db3"), Samples.path("mk.key"));
        s_UserBok = new PublicKeyBase(Samples.path("user.bok"));
        s_AdminBok = new PublicKeyBase(Samples.path("admin.bok"));
    }

    @AfterClass
    public static void closeKeys() throws Exception {
        s_Key1.close();
        s_Key3.close();
        s_UserBok.close();
        s_AdminBok.close();
    }

    /**
     * The default calcHash must equal BouncyCastle's GOST 34.11-94 digest over the same bytes,
     * whether the input is a buffer, a file or a stream. The 2012 256-bit set gives 32 different
     * bytes, and the 512-bit set gives 64 bytes that match across buffer and stream. A missing
     * file gives ERR_READ_FILE.
     */
    @Test
    public void calcHashIsTheSameOverEverySource() throws Exception {
        File file = new File(Samples.newFolder(), "data.bin");
        Files.write(file.toPath(), DATA);
        GOST3411Digest gost94 = new GOST3411Digest();
        gost94.update(DATA, 0, DATA.length);
        byte[] expected = new byte[32];
        gost94.doFinal(expected, 0);
        assertArrayEquals(expected, s_Tools.calcHash(DATA));
        assertArrayEquals(expected, s_Tools.calcHash(file));
        assertArrayEquals(expected, s_Tools.calcHash(new ByteArrayInputStream(DATA), DigestParamSet.HASH_GOST3411_1994_256));
        byte[] h256 = s_Tools.calcHash(file, DigestParamSet.HASH_GOST3411_2012_256);
        byte[] h512 = s_Tools.calcHash(DATA, DigestParamSet.HASH_GOST3411_2012_512);
        assertEquals(32, h256.length);
        assertEquals(64, h512.length);
        assertFalse(Arrays.equals(expected, h256));
        assertArrayEquals(h512, s_Tools.calcHash(new ByteArrayInputStream(DATA), DigestParamSet.HASH_GOST3411_2012_512));
        Samples.assertFails(ICError.ERR_READ_FILE.getValue(), () -> s_Tools.calcHash(new File(file.getPath() + ".none")));
    }

    /**
     * sign returns a detached sign that fails even on data one byte shorter. Its envelope form,
     * appended to the data, is split by getOuterFileSign into identifier, sign bytes and unsigned
     * content. sign(File) returns a detached sign over the file's bytes.
     */
    @Test
    public void signedBufferAndFileVerify() throws Exception {
        BicryptSign sign = s_Tools.sign(DATA, s_Key1);
        assertEquals("USER000001", sign.getBicryptIdentifier());
        assertTrue(s_Tools.check(DATA, sign, s_UserBok, s_AdminBok));
        assertFalse(s_Tools.check(Arrays.copyOf(DATA, DATA.length - 1), sign, s_UserBok, s_AdminBok));
        BicryptFileSignInfo outer = new BicryptFileSign().getOuterFileSign(Samples.concat(DATA, sign.getBicryptSign()));
        assertEquals("USER000001", outer.getKeyIdentifier());
        assertArrayEquals(sign.getSignOnly(), outer.getSign());
        assertArrayEquals(DATA, outer.getUnsignedContent());

        File file = new File(Samples.newFolder(), "data.bin");
        Files.write(file.toPath(), DATA);
        assertTrue(s_Tools.check(DATA, s_Tools.sign(file, s_Key3), s_UserBok, s_AdminBok));
    }

    /**
     * Signing a path appends in place: the once-signed bytes stay a prefix after the second sign,
     * and identifiers come back in signing order.
     */
    @Test
    public void signFileAppendsAndKeepsEarlierSigns() throws Exception {
        File file = new File(Samples.newFolder(), "doc.txt");
        Files.write(file.toPath(), DATA);
        s_Tools.sign(file.getPath(), s_Key1);
        byte[] once = Files.readAllBytes(file.toPath());
        s_Tools.sign(file.getPath(), s_Key3);
        byte[] twice = Files.readAllBytes(file.toPath());
        assertArrayEquals(once, Arrays.copyOf(twice, once.length));
        assertEquals(Arrays.asList("USER000001", "USER000003"), s_Tools.getBicryptIdentifiers(twice));
    }

    /**
     * A 2012 512-bit digest signed by the master-key key verifies through checkHash and through
     * the key found in the user BOK, while the default digest of the same data does not.
     */
    @Test
    public void signHashVerifiesOverTheDigest() throws Exception {
        byte[] digest = s_Tools.calcHash(DATA, DigestParamSet.HASH_GOST3411_2012_512);
        BicryptSign sign = s_Tools.signHash(digest, s_Key3);
        assertTrue(s_Tools.checkHash(digest, sign, s_UserBok, s_AdminBok));
        assertTrue(s_UserBok.findKey("USER000003").checkDigest(digest, sign.getSignOnly()));
        assertFalse(s_Tools.checkHash(s_Tools.calcHash(DATA), sign, s_UserBok, s_AdminBok));
    }

    /**
     * Nested Samples.signed gives DATA, key 1's envelope, then key 3's envelope. Signs come back
     * in that order, and the first checks over DATA alone. Data with no sign yields empty lists,
     * not an error.
     */
    @Test
    public void readsEverySignInOrder() throws Exception {
        byte[] signed = Samples.signed(Samples.signed(DATA, s_Key1), s_Key3);
        assertEquals(Arrays.asList("USER000001", "USER000003"), s_Tools.getBicryptIdentifiers(signed));
        List<BicryptSign> signs = s_Tools.getBicryptSigns(signed);
        assertEquals(2, signs.size());
        assertEquals("USER000003", signs.get(1).getBicryptIdentifier());
        assertTrue(s_Tools.check(DATA, signs.get(0), s_UserBok, s_AdminBok));
        assertEquals(Collections.emptyList(), s_Tools.getBicryptIdentifiers(DATA));
        assertTrue(s_Tools.getBicryptSigns(DATA).isEmpty());
    }

    /**
     * The parser splits off the outermost sign, leaving DATA; data with no sign gives
     * ERR_BAD_PARAM.
     */
    @Test
    public void signParserSplitsTheOuterSign() throws Exception {
        BicryptSign sign = s_Tools.sign(DATA, s_Key1);
        BicryptSignParser parser = new BicryptSignParser(Samples.concat(DATA, sign.getBicryptSign()));
        assertEquals("USER000001", parser.getBicryptIdentifier());
        assertArrayEquals(sign.getSignOnly(), parser.getSignOnly());
        assertArrayEquals(DATA, parser.getData());
        Samples.assertFails(ICError.ERR_BAD_PARAM.getValue(), () -> new BicryptSignParser(DATA));
    }

}
