/*
 * Checks installing the native libraries, the prop file and prnd.db3 into a folder, and starting
 * the library from such a folder or from java.library.path. Each test installs into its own new
 * folder through installed(), so tests don't see each other's files. It also covers the packaged
 * version string, the checks made by setPrndPath, and the open-handle counter.
 */
package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ru.galtelin.crypto.BicryptDigest;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.icbicrypttools.errorhandling.ICError;

/** Installing and starting the library. */
public class InstallTest {

    private static File installed() throws Exception {
        File dir = Samples.newFolder();
        new ICBicryptTools().installFiles(dir.getPath());
        return dir;
    }

    /**
     * prnd.db3 is expected to be 80 bytes whose first four bytes read prnd in CP866.
     */
    @Test
    public void installFilesCopiesLibrariesAndWritesPrnd() throws Exception {
        File dir = installed();
        for (String lib : new String[] {"libtmdrv.so", "libbicr5_64.so", "libcms80_64.so", "libcryptox509_64.so",
                "libasn1pars_64.so", "libbicr5.so", "libcms80.so", "libcryptox509.so", "libasn1pars.so", "icbicrypttools.prop"}) {
            assertTrue(lib, new File(dir, lib).isFile());
        }
        byte[] prnd = Files.readAllBytes(new File(dir, "prnd.db3").toPath());
        assertEquals(80, prnd.length);
        assertEquals("prnd", new String(prnd, 0, 4, "CP866"));
    }

    /**
     * A repeat install over an unchanged icbicrypttools.prop copies nothing, so a deleted library
     * stays deleted. Once the prop file's version is rewritten to 0.1, the next install copies
     * libraries again, yet prnd.db3 keeps its bytes.
     */
    @Test
    public void secondInstallCopiesNothingAndKeepsPrnd() throws Exception {
        File dir = installed();
        File prnd = new File(dir, "prnd.db3");
        byte[] salt = Files.readAllBytes(prnd.toPath());
        File lib = new File(dir, "libcms80.so");
        assertTrue(lib.delete());
        new ICBicryptTools().installFiles(dir.getPath());
        assertFalse(lib.exists());

        Files.write(new File(dir, "icbicrypttools.prop").toPath(), "library.version=0.1\n".getBytes("UTF-8"));
        new ICBicryptTools().installFiles(dir.getPath());
        assertTrue(lib.exists());
        assertArrayEquals(salt, Files.readAllBytes(prnd.toPath()));
    }

    /**
     * UnsatisfiedLinkError is an Error, not an ICException, so it is caught here rather than
     * through assertFails.
     */
    @Test
    public void startsFromInstalledFolderOnly() throws Exception {
        new ICBicryptTools(installed().getPath());
        try {
            new ICBicryptTools(Samples.newFolder().getPath());
            fail("an empty folder must not load");
        } catch (UnsatisfiedLinkError expected) {
            // nothing installed
        }
    }

    /**
     * The test expects initJni to follow java.library.path as it stands at the call. The property
     * is JVM-wide, so it is restored in finally.
     */
    @Test
    public void initJniLoadsFromLibraryPath() throws Exception {
        String saved = System.getProperty("java.library.path");
        ICBicryptTools tools = new ICBicryptTools();
        try {
            System.setProperty("java.library.path", Samples.newFolder().getPath());
            try {
                tools.initJni();
                fail("no library on the path");
            } catch (UnsatisfiedLinkError expected) {
                // empty folder
            }
            System.setProperty("java.library.path", installed().getPath());
            tools.initJni();
        } finally {
            System.setProperty("java.library.path", saved);
        }
    }

    @Test
    public void libraryVersionIsPackaged() throws Exception {
        assertEquals("1.0.0", ICBicryptTools.getLibraryVersion());
    }

    /**
     * setPrndPath opens and checks the file: a missing one gives ERR_OPEN_FILE, and a copy with
     * byte 10 flipped gives ERR_DSCH.
     */
    @Test
    public void setPrndPathChecksTheFile() throws Exception {
        final File dir = installed();
        final ICBicryptTools tools = new ICBicryptTools(dir.getPath());
        tools.setPrndPath(new File(dir, "prnd.db3").getPath());
        Samples.assertFails(ICError.ERR_OPEN_FILE.getValue(), () -> tools.setPrndPath(new File(dir, "none.db3").getPath()));
        byte[] prnd = Files.readAllBytes(new File(dir, "prnd.db3").toPath());
        prnd[10] ^= 1;
        final File damaged = new File(dir, "damaged.db3");
        Files.write(damaged.toPath(), prnd);
        Samples.assertFails(ICError.ERR_DSCH.getValue(), () -> tools.setPrndPath(damaged.getPath()));
    }

    /**
     * The first call clears earlier counts. Two unclosed digests then report 2 and the following
     * call reports 0, so each call counts only handles opened since the previous one.
     */
    @Test
    public void checkHangHandlesCountsOpenHandles() throws Exception {
        ICBicryptTools tools = new ICBicryptTools();
        tools.checkHangHandles();
        assertEquals(0, tools.checkHangHandles());
        new BicryptDigest(DigestParamSet.HASH_GOST3411_1994_256);
        new BicryptDigest(DigestParamSet.HASH_GOST3411_2012_256);
        assertEquals(2, tools.checkHangHandles());
        assertEquals(0, tools.checkHangHandles());
    }
}
