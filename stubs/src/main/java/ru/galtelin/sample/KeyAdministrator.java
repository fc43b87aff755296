package ru.galtelin.sample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.util.encoders.Hex;

import ru.galtelin.crypto.BicryptFileSign;
import ru.galtelin.crypto.Gost;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in for the key administrator: issues keys and writes one sample set into a folder.
 * <ul>
 * <li>gk.db3, uz.db3: GK and UZ; mk.db3: the master key under GK/UZ;</li>
 * <li>admin.bok: the admin key ADMIN00001, self-signed; user.bok: every user key, signed by it;</li>
 * <li>user1.key: USER000001 (GOST R 34.11-94) under the password {@link #PASSWORD};</li>
 * <li>tm.img: TM image 0000A1B2C3D4 with USER000002 (2012-256);</li>
 * <li>mk.key: USER000003 (2012-512) and mktm.img: TM 0000A1B2C3D5 with USER000004, under the master key;</li>
 * <li>fpsu/: an FPSU device folder with keys 1 (FPSU000001, set A), 2 (FPSU000002, A_TK26_256) and
 * 3 (FPSU000003, A_TK26_512) and the device's GK/UZ;</li>
 * <li>storage.key, storage2.key: storage keys under GK/UZ;</li>
 * <li>ocsp/: the OCSP responder's folder: USER000002 is Revoked, USER000003 is not registered in
 * the crypto net, the rest are Good and registered.</li>
 * </ul>
 */
public final class KeyAdministrator {
  public static final String PASSWORD = "12345678";
  private static final String ADMIN = "ADMIN00001";

  private final File m_Folder;
  private final byte[] m_GK = random(32);
  private final byte[] m_UZ = GOST28147Engine.getSBox("E-A");
  private final byte[] m_MasterKey = random(32);
  private final BigInteger m_AdminKey = Gost.newPrivateKey();
  private final ByteArrayOutputStream m_UserBok = new ByteArrayOutputStream();
  private final StringBuilder m_Statuses = new StringBuilder();

  private KeyAdministrator(File folder) {
    m_Folder = folder;
  }

  public static void main(String[] args) throws IOException, BicryptException {
    new KeyAdministrator(new File(args[0])).writeAll();
  }

  private static byte[] random(int length) {
    byte[] bytes = new byte[length];
    Gost.RANDOM.nextBytes(bytes);
    return bytes;
  }

  private void writeAll() throws IOException, BicryptException {
    new File(m_Folder, "fpsu").mkdirs();
    new File(m_Folder, "ocsp").mkdirs();
    for (String prefix : new String[] {"", "fpsu/"}) {
      write(prefix + "gk.db3", m_GK);
      write(prefix + "uz.db3", m_UZ);
    }
    write("mk.db3", Gost.ecb(true, m_GK, m_UZ, m_MasterKey));
    write("storage.key", Gost.ecb(true, m_GK, m_UZ, random(32)));
    write("storage2.key", Gost.ecb(true, m_GK, m_UZ, random(32)));

    byte[] adminValue = Gost.publicValue(DigestParamSet.HASH_GOST3411_2012_256, m_AdminKey);
    write("admin.bok", signed(record(ADMIN, adminValue)));

    byte[] zero = new byte[32];
    user("USER000001", DigestParamSet.HASH_GOST3411_1994_256, "user1.key", Gost.passwordKey(PASSWORD), new byte[0], "Good,Register");
    user("USER000002", DigestParamSet.HASH_GOST3411_2012_256, "tm.img", zero, tmNumber("0000A1B2C3D4"), "Revoked,Register");
    user("USER000003", DigestParamSet.HASH_GOST3411_2012_512, "mk.key", m_MasterKey, new byte[0], "Good,NotRegister");
    user("USER000004", DigestParamSet.HASH_GOST3411_1994_256, "mktm.img", m_MasterKey, tmNumber("0000A1B2C3D5"), "Good,Register");
    user("FPSU000001", DigestParamSet.HASH_GOST3411_1994_256, "fpsu/1.key", zero, line("A"), "Good,Register");
    user("FPSU000002", DigestParamSet.HASH_GOST3411_2012_256, "fpsu/2.key", zero, line("A_TK26_256"), "Good,Register");
    user("FPSU000003", DigestParamSet.HASH_GOST3411_2012_512, "fpsu/3.key", zero, line("A_TK26_512"), "Good,Register");

    write("user.bok", signed(m_UserBok.toByteArray()));
    write("ocsp/status.properties", m_Statuses.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] tmNumber(String number) {
    byte[] bytes = number.getBytes(Gost.CP866);
    return concat(new byte[] {(byte) bytes.length}, bytes);
  }

  private static byte[] line(String text) {
    return (text + "\n").getBytes(Gost.CP866);
  }

  /** A key container under k with the prefix of its medium, its BOK record, certificate and status. */
  private void user(String ident, DigestParamSet set, String file, byte[] k, byte[] prefix, String status) throws IOException {
    BigInteger key = Gost.newPrivateKey();
    write(file, concat(prefix, Gost.sealKey(k, ident, set, key)));
    byte[] value = Gost.publicValue(set, key);
    m_UserBok.write(record(ident, value));
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Calendar date = Calendar.getInstance();
    date.add(Calendar.YEAR, -1);
    String begin = format.format(date.getTime());
    date.add(Calendar.YEAR, 2);
    String certificate = "keyIdent=" + ident + "\nadminIdent=" + ADMIN + "\nfio=Иванов Иван Иванович\ndolzhnost=Инженер\n"
            + "organizationKod=0001\npodrazdName=Отдел 1\nclockNumber=" + ident.substring(6) + "\nsnils=112-233-445 95\n"
            + "inn=7701234567\nbeginDate=" + begin + "\nendDate=" + format.format(date.getTime())
            + "\npublicKey=" + Hex.toHexString(value) + "\n";
    write("ocsp/" + ident + ".cer", certificate.getBytes(StandardCharsets.UTF_8));
    m_Statuses.append(ident).append('=').append(status).append('\n');
  }

  private static byte[] record(String ident, byte[] value) {
    byte[] record = new byte[288];
    System.arraycopy(value, 0, record, 0, value.length);
    byte[] id = ident.getBytes(Gost.CP866);
    System.arraycopy(id, 0, record, 256, id.length);
    return record;
  }

  /** A BOK body followed by the admin's sign block. */
  private byte[] signed(byte[] body) throws BicryptException {
    byte[] sign = Gost.sign(m_AdminKey, Gost.hash(DigestParamSet.HASH_GOST3411_2012_256, body));
    return concat(body, new BicryptFileSign().createFileSign(sign, ADMIN));
  }

  private static byte[] concat(byte[] first, byte[] second) {
    byte[] all = new byte[first.length + second.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(second, 0, all, first.length, second.length);
    return all;
  }

  private void write(String name, byte[] data) throws IOException {
    Files.write(new File(m_Folder, name).toPath(), data);
  }
}
