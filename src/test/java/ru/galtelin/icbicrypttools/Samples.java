package ru.galtelin.icbicrypttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ru.galtelin.icbicrypttools.errorhandling.ICException;
import ru.galtelin.sample.KeyAdministrator;

/** One sample set of keys, BOKs, device and responder data for all tests, written under target/. */
final class Samples {
    private static File s_Folder;

    private Samples() {
    }

    static synchronized String path(String name) throws Exception {
        if (s_Folder == null) {
            s_Folder = new File("target/samples-" + System.nanoTime()).getAbsoluteFile();
            s_Folder.mkdirs();
            KeyAdministrator.main(new String[] {s_Folder.getPath()});
        }
        return new File(s_Folder, name).getPath();
    }

    /** A fresh folder under target/. */
    static File newFolder() {
        File folder = new File("target/work-" + System.nanoTime()).getAbsoluteFile();
        folder.mkdirs();
        return folder;
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** The data followed by its sign by the key in envelope form. */
    static byte[] signed(byte[] data, PrivateKey key) throws Exception {
        return concat(data, new ICBicryptTools().sign(data, key).getBicryptSign());
    }

    /** A copy of a sample file with the byte at index changed. */
    static String copy(String name, int index) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path(name)).toPath());
        bytes[index] ^= 0x55;
        File copy = new File(newFolder(), new File(name).getName());
        Files.write(copy.toPath(), bytes);
        return copy.getPath();
    }

    interface Call {
        void run() throws Exception;
    }

    /** Runs the call and asserts that it fails with an ICException of that code. */
    static ICException assertFails(int code, Call call) throws Exception {
        try {
            call.run();
        } catch (ICException icEx) {
            assertEquals(icEx.getMessage(), code, icEx.getErrorCode());
            return icEx;
        }
        fail("ICException " + code + " expected");
        return null;
    }
}
