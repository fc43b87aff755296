/*
 * Issues a test key set into a folder, loads a password-protected private key and the user and
 * administrator BOKs from it, signs a text buffer and prints the signer, the sign size and three
 * check results: the user BOK certified by the admin BOK, the sign over the same bytes, and the
 * same sign over altered bytes. The key and both BOKs are closed before the count of open handles
 * is printed.
 */
import java.io.File;

import ru.galtelin.icbicrypttools.BicryptSign;
import ru.galtelin.icbicrypttools.ICBicryptTools;
import ru.galtelin.icbicrypttools.PrivateKey;
import ru.galtelin.icbicrypttools.PublicKeyBase;
import ru.galtelin.sample.KeyAdministrator;

/**
 * Пример: выпуск тестового набора ключей, подпись буфера ключом из файла и проверка подписи
 * по БОК пользователей и БОК администратора.
 */
public class SignAndCheck {
    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "target/example";
        new File(dir).mkdirs();
        // Must run before the key and BOK files below are opened from dir, since the rest of main
        // reads user1.key, user.bok and admin.bok from there.
        KeyAdministrator.main(new String[] {dir});

        ICBicryptTools tools = new ICBicryptTools();
        PrivateKey key = tools.getPrivateKeyFile(dir + "/user1.key", KeyAdministrator.PASSWORD);
        PublicKeyBase userBok = new PublicKeyBase(dir + "/user.bok");
        PublicKeyBase adminBok = new PublicKeyBase(dir + "/admin.bok");
        byte[] data = "Платёжное поручение № 1".getBytes("UTF-8");

        BicryptSign sign = tools.sign(data, key);
        System.out.println("Подписант: " + sign.getBicryptIdentifier() + ", подпись: " + sign.getSignOnly().length + " байт");
        System.out.println("БОК пользователей заверен администратором: " + tools.checkBok(userBok, adminBok));
        System.out.println("Подпись верна: " + tools.check(data, sign, userBok, adminBok));
        System.out.println("Подпись изменённых данных верна: " + tools.check("Платёжное поручение № 2".getBytes("UTF-8"), sign, userBok, adminBok));

        key.close();
        userBok.close();
        adminBok.close();
        System.out.println("Незакрытых дескрипторов: " + tools.checkHangHandles());
    }
}
