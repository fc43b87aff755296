package ru.galtelin.icbicrypttools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import ru.galtelin.bicrypt.cms80;
import ru.galtelin.crypto.Bicrypt;
import ru.galtelin.crypto.BicryptContext;
import ru.galtelin.crypto.BicryptDigest;
import ru.galtelin.crypto.BicryptFileSign;
import ru.galtelin.crypto.BicryptPublicKey;
import ru.galtelin.crypto.HelperFuncs;
import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.auxiliary.BicryptSignInfo;
import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.enums.KeyStorageType;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.fpsu.GKUZInfo;
import ru.galtelin.fpsu.ServerDS;
import ru.galtelin.fpsu.exception.FpsuException;
import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.icbicrypttools.errorhandling.ICException;
import ru.galtelin.ocsp.OCSP;
import ru.galtelin.ocsp.OcspCertificate;
import ru.galtelin.ocsp.OcspFilter;
import ru.galtelin.ocsp.enums.OcspFilterType;
import ru.galtelin.ocsp.errorhandling.OcspError;
import ru.galtelin.ocsp.errorhandling.OcspException;
import ru.galtelin.x509.Helper;
import ru.galtelin.x509.asn1pars.Asn1pars;
import ru.galtelin.x509.asn1pars.OcspCertStatus;
import ru.galtelin.x509.ocsp.OcspRequestCertificateType;
import ru.galtelin.x509.ocsp.RegistryInCryptoNet;

/**
 * Класс с методами библиотеки ЭП и HASH БИКрипт
 *
 */
public class ICBicryptTools {

    /**
     * Константа, определяющая работу в режиме тестирования.
     * Используется в методах ФПСУ.
     */
    public static boolean TEST = false;

    /* Bicrypt API class */
    private Bicrypt BicryptAPI = new Bicrypt();

    /**
     * Read once when the class loads; installFiles chooses the binary set from this value.
     */
    private static String _OS = System.getProperty("os.name");

    /**
     * Used as the library directory when the path constructor gets an empty string. The
     * no-argument constructor replaces it with an empty string.
     */
    private String _TargetPath = System.getProperty("user.home") + File.separator + "bicrypt";

    /**
     * Loads no native library and leaves the target path empty. That empty path is what
     * getPrivateKeyFPSU passes to ServerDS in TEST mode.
     */
    public ICBicryptTools() {
        _TargetPath="";
    }

    /**
     * Uses the no-argument loadLibrary calls, without a target directory.
     */
    public void initJni() throws Exception {
        cms80.loadLibrary();
        Asn1pars.loadLibrary();
    }

    /**
     * Конструктор класса ICBicryptTools, выполняющий подключение jni-библиотек
     * В случае линукс-систем необходимо знать установленный путь к файлам ICBicryptTools_Data
     * из файла icbicrypttools.prop (ключ path)
     * @param targetPath - каталог, содержащий файлы ICBicryptTools_Data (jni-библиотеки и файл prnd.db3) для платформы Linux или другой UNIX системы
     * @throws Exception
     */
    public ICBicryptTools(String targetPath) throws Exception {

        // Default prnd.db3 location, replaced only when targetPath is non-empty. targetPath must
        // not be null.
        String prndPath = System.getProperty("user.home") + File.separator + "bicrypt" + File.separator  + "prnd.db3";
        if (!targetPath.isEmpty()) {
            this._TargetPath = targetPath;
            prndPath = this._TargetPath + File.separator  + "prnd.db3";
        }

        // With an empty targetPath, the libraries are loaded from the field default under
        // user.home.
        Asn1pars.loadLibrary(this._TargetPath);
        BicryptAPI.loadLibrary(this._TargetPath);
        // A missing prnd.db3 is skipped silently here, whereas setPrndPath rejects it with
        // ERR_OPEN_FILE.
        if(new File(prndPath).exists()) {
            BicryptAPI.setPrndSalt(prndPath);
        }
    }
    /**
     *  Установка пути нахождения файла файл prnd.db3 (ключ path)
     *  Для корректной работы с библиотекой должен соответствовать настоящему местоположению в системе
     *
     *  @param prndPath полный путь к файлу prnd.db3 с указанием имени файла
     *  @throws ICException
     *
     */
    public void setPrndPath(String prndPath) throws ICException {
        try {
            // Checked here so that a missing file is reported as ERR_OPEN_FILE, not as whatever
            // setPrndSalt raises.
            if(!new File(prndPath).exists()) {
                throw new ICException(ICError.ERR_OPEN_FILE);
            }
            BicryptAPI.setPrndSalt(prndPath);
        }catch (BicryptException bcryEx){
            throw new ICException(bcryEx);
        }
    }

    /**
     * Получение версии ICBicryptTools_Data
     * @return версия ICBicryptTools_Data
     * @throws IOException
     */
    public static String getLibraryVersion() throws IOException {
        Properties prop = new Properties();
        InputStream in = null ;
        try {
            in = ICBicryptTools.class.getClassLoader().getResourceAsStream("icbicrypttools.prop");
            prop.load(in);
            return prop.getProperty("library.version");
        }finally {
            if(in != null) in.close();
        }
    }

    /**
     * Получение версии ICBicryptTools_Data установленной в каталоге
     * @param targetPath - каталог, содержащий файлы ICBicryptTools_Data (jni-библиотеки и файл prnd.db3) для платформы Linux или другой UNIX системы
     * @return версия ICBicryptTools_Data
     * @throws IOException
     */
    protected String getDeployedLibraryVersion(String targetPath) throws IOException {
        Properties prop = new Properties();
        FileInputStream in = null ;
        //ищем файл версии только в каталоге установки
        try {
            in = new FileInputStream(targetPath + "/icbicrypttools.prop");
            prop.load(in);
            return prop.getProperty("library.version");
        } catch(FileNotFoundException fEx) {
            return "";
        }finally {
            if(in != null) in.close();
        }

    }

    /**
     * Установка в каталог файлов ICBicryptTools_Data (jni-библиотеки и файл prnd.db3)
     * Позволяет легко и просто подключить библиотеки для работы в Java-машине
     * @param targetPath - каталог, который будет создан в файловой системе и в который запишутся файлы ICBicryptTools_Data (jni-библиотеки и файл prnd.db3)
     * @throws IOException
     */
    public void installFiles(String targetPath) throws IOException {
      // The whole install is skipped when the version file in targetPath matches the packaged one.
      // A missing version file yields "", which forces a full copy.
      if (getDeployedLibraryVersion(targetPath).compareTo(ICBicryptTools.getLibraryVersion()) == 0) return;
      String extLibraryNameBase = "cms80"; // lib prefix for 32 bit
      String extLibraryNameBase64 = "cms80_64"; // lib prefix for 64 bit
      String mainLibraryNameBase = "bicr5"; // lib prefix for 32 bit
      String mainLibraryNameBase64 = "bicr5_64"; // lib prefix for 64 bit
      String libraryX509NameBase = "cryptox509"; // lib prefix for 32 bit
      String libraryX509NameBase64 = "cryptox509_64"; // lib prefix for 64 bit
      String asn1ParsNameBase = "asn1pars"; // lib prefix for 32 bit
      String asn1ParsNameBase64 = "asn1pars_64"; // lib prefix for 64 bit
      
      File targetDir = new File(targetPath);
      // mkdir creates only the final directory level. Its result is not checked, and an already
      // existing directory is reused.
      targetDir.mkdir();
      // The test for "Win" is case-sensitive. Every other system takes the UNIX branch.
      if(_OS.contains("Win")) {
        // Windows receives both the 32-bit and 64-bit builds of every library, plus the Grn pair.
        copyResToFile("/ru/galtelin/icbicrypttools/Grn.dll", targetPath + "/Grn.dll");
        copyResToFile("/ru/galtelin/icbicrypttools/Grn64.dll", targetPath + "/Grn64.dll");        
        copyResToFile("/ru/galtelin/icbicrypttools/" + mainLibraryNameBase + ".dll", targetPath + "/" + mainLibraryNameBase + ".dll");
        copyResToFile("/ru/galtelin/icbicrypttools/" + mainLibraryNameBase64 + ".dll", targetPath + "/" + mainLibraryNameBase64 + ".dll");        
        copyResToFile("/ru/galtelin/icbicrypttools/" + extLibraryNameBase + ".dll", targetPath + "/" + extLibraryNameBase + ".dll");
        copyResToFile("/ru/galtelin/icbicrypttools/" + extLibraryNameBase64 + ".dll", targetPath + "/" + extLibraryNameBase64 + ".dll");
        copyResToFile("/ru/galtelin/icbicrypttools/" + libraryX509NameBase + ".dll", targetPath + "/" + libraryX509NameBase + ".dll");
        copyResToFile("/ru/galtelin/icbicrypttools/" + libraryX509NameBase64 + ".dll", targetPath + "/" + libraryX509NameBase64 + ".dll");
        copyResToFile("/ru/galtelin/icbicrypttools/" + asn1ParsNameBase + ".dll", targetPath + "/" + asn1ParsNameBase + ".dll");
        copyResToFile("/ru/galtelin/icbicrypttools/" + asn1ParsNameBase64 + ".dll", targetPath + "/" + asn1ParsNameBase64 + ".dll");
      } else {
          // libtmdrv.so comes from the package root and is copied on every non-Windows system,
          // before the platform-specific set.
          copyResToFile("/ru/galtelin/icbicrypttools/libtmdrv.so", targetPath + "/libtmdrv.so");
          String mainLibraryName64 = "libbicr5_64.so";
          String extLibraryName64 = "libcms80_64.so";
          String cryptoLibraryName64 = "libcryptox509_64.so";
          String asn1ParsName64 = "libasn1pars_64.so";
          String mainLibraryName = "libbicr5.so";
          String extLibraryName = "libcms80.so";
          String cryptoLibraryName = "libcryptox509.so";
          String asn1ParsName = "libasn1pars.so";
          
          // Both the plain and the _64 variant of each library are copied for the chosen platform.
          if(_OS.toLowerCase().contains("sunos")) {
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + mainLibraryName64, targetPath + "/" + mainLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + extLibraryName64, targetPath + "/" + extLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + cryptoLibraryName64, targetPath + "/" + cryptoLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + asn1ParsName64, targetPath + "/" + asn1ParsName64);
            
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + mainLibraryName, targetPath + "/" + mainLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + extLibraryName, targetPath + "/" + extLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + cryptoLibraryName, targetPath + "/" + cryptoLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Solaris/" + asn1ParsName, targetPath + "/" + asn1ParsName);
            
          } else if(_OS.toLowerCase().contains("aix")) {
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + mainLibraryName64, targetPath + "/" + mainLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + extLibraryName64, targetPath + "/" + extLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + cryptoLibraryName64, targetPath + "/" + cryptoLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + asn1ParsName64, targetPath + "/" + asn1ParsName64);
            
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + mainLibraryName, targetPath + "/" + mainLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + extLibraryName, targetPath + "/" + extLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + cryptoLibraryName, targetPath + "/" + cryptoLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Aix/" + asn1ParsName, targetPath + "/" + asn1ParsName);
          } else {
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + mainLibraryName64, targetPath + "/" + mainLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + extLibraryName64, targetPath + "/" + extLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + cryptoLibraryName64, targetPath + "/" + cryptoLibraryName64);
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + asn1ParsName64, targetPath + "/" + asn1ParsName64);
            
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + mainLibraryName, targetPath + "/" + mainLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + extLibraryName, targetPath + "/" + extLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + cryptoLibraryName, targetPath + "/" + cryptoLibraryName);
            copyResToFile("/ru/galtelin/icbicrypttools/Linux/" + asn1ParsName, targetPath + "/" + asn1ParsName);
          }
      }

      File prnd = new File(targetPath + "/prnd.db3");
      // An existing prnd.db3 is kept, so reinstalling the libraries never replaces the stored
      // random array. Only a missing file is generated. A BicryptException from generation is
      // rethrown as IOException to fit this method's signature.
      if (!prnd.exists()) {
        try {
          Helper.writeFile(createPrnd(), targetPath + "/prnd.db3");
        }catch (BicryptException bcryEx){
          throw new IOException(bcryEx);
        }
      }

      //сохраняем файл с версией
      copyResToFile("/icbicrypttools.prop", targetPath + "/icbicrypttools.prop");
    }

    /*
     * Создание файла prnd.db3 - массив для генератора случайных чисел
     */
    private byte[] createPrnd() throws BicryptException{
        byte[] rndBytes = new byte[72];
        new SecureRandom().nextBytes(rndBytes);
        int chkIndex = 0;
        // Counts leading zero bytes and stops at the first non-zero one. chkIndex therefore
        // reaches 72 only when every random byte is zero.
        for (byte b : rndBytes){
            if (b == 0) ++chkIndex;
            else break;
        }
        // An all-zero random array is treated as a generator failure, and no prnd data is
        // produced.
        if (chkIndex == rndBytes.length)
            throw new BicryptException(BicryptError.ERR_DSCH, "Ошибка инициализации ПДСЧ! Дальнейшая работа невозможна!");

        byte[] prndTag = "prnd".getBytes(Charset.forName("CP866"));
        // The imitation value covers only the 72 random bytes, not the "prnd" tag in front of
        // them.
        int imi = calculateImit(rndBytes, 0, rndBytes.length);
        // The imitation value is stored least significant byte first. For example, 0x11223344 is
        // written as 44 33 22 11.
        byte[] bImit = new byte[] {
                (byte)(imi & 0xFF),
                (byte)((imi >> 8) & 0xFF),
                (byte)((imi >> 16) & 0xFF),
                (byte)((imi >> 24) & 0xFF)
        };
        // Layout of the 80-byte result: the 4-byte CP866 "prnd" tag, then 72 random bytes, then
        // the 4-byte imitation value (4 + 72 + 4 = 80). If the random length changes, this size
        // must change with it.
        byte[] prnd = new byte[80];
        System.arraycopy(prndTag, 0, prnd, 0, prndTag.length);
        System.arraycopy(rndBytes, 0, prnd, prndTag.length, rndBytes.length);
        System.arraycopy(bImit, 0, prnd, prndTag.length + rndBytes.length, bImit.length);

        return prnd;
    }

    private int calculateImit(byte[] s, int start, int len) {
        GOST28147Mac mac = new GOST28147Mac();
        byte[] keybuf = new byte[32];
        mac.initKey(keybuf);
        mac.update(s, start, len);
        return mac.doFinal();
    }

    /**
     * Получить идентификаторы всех подписей БИКрипт'а
     * @param signedData - подписанные данные
     * @return список/массив идентификаторов всех подписей БИКрипт'а
     * @throws ICException
     */
    public List<String> getBicryptIdentifiers(byte[] signedData) throws ICException{
        List<String> bicryptIdentifiers = new ArrayList<String>();
        try {
            // Identifiers appear in the order getSignes returns the signatures.
            List<BicryptFileSignInfo> bicrySignInfos = BicryptAPI.getSignes(signedData);
            for (BicryptFileSignInfo bfsi : bicrySignInfos) {
                bicryptIdentifiers.add(bfsi.getKeyIdentifier());
            }
            return bicryptIdentifiers;
        } catch (BicryptException bcryEx) {
            throw new ICException(bcryEx);
        }
    }

    /**
     * Получить список подписей БИКрипт'а, содержащихся в подписанном файле
     * @param signedData - подписанные данные
     * @return список/массив БИКрипт подписей
     * @throws ICException
     */
    public List<BicryptSign> getBicryptSigns(byte[] signedData) throws ICException {
        List<BicryptSign> bicryptSigns = new ArrayList<BicryptSign>();
        try {
            List<BicryptFileSignInfo> bicryFileSignInfos = BicryptAPI.getSignes(signedData);
            for (BicryptFileSignInfo bfsi : bicryFileSignInfos) {
                // Each BicryptSign pairs a signature with the identifier of the key that made it.
                bicryptSigns.add(new BicryptSign(bfsi.getSign(), bfsi.getKeyIdentifier()));
            }
            return bicryptSigns;
        } catch (BicryptException bcryEx) {
            throw new ICException(bcryEx);
        }
    }

    /**
     * Создание контекста для подписывания
     * @param privateKey
     * @param bokStore
     * @return SignContext - контекст подписывания
     * @throws ICException
     * 
     * @Deprecated используйте {@link PrivateKey#signFile(java.lang.String)} или {@link PrivateKey#signBuffer(byte[])}.
     * Для проверки подписи применяйте {@link ICBicryptTools#check(String, boolean, PublicKeyBase, PublicKeyBase)}.
     */
    @Deprecated
    public SignContext createSignContext(PrivateKey key, StoreBOK bokStore) throws ICException{
        // The public key is looked up only to prove it is registered in the store. The context
        // holds just the private key.
        PublicKey publicKey = findKey(key.getKeyIdent(), bokStore);
        if (publicKey == null) throw new ICException(ICError.ERR_SIGN_NO_REG, "Открытый ключ, соответствующий предъявленному закрытому не найден в хранилище БОК");
        return new SignContext(key);
    }

    /**
     * Подписать данные с помощью контекста
     * @param sgnCtx - предварительно созданный контекст подписывания
     * @param data - данные для подписи
     * @return BicryptSign - БИКрипт подпись
     * @throws ICException
     * @Deprecated используйте {@link PrivateKey#signFile(java.lang.String)} или {@link PrivateKey#signBuffer(byte[])}.
     * Для проверки подписи применяйте {@link ICBicryptTools#check(String, boolean, PublicKeyBase, PublicKeyBase)}.
     */
    @Deprecated
    public BicryptSign sign(SignContext sgnCtx, byte[] data) throws ICException{
        return new BicryptSign(sgnCtx.getPrivateKey().signBuffer(data), sgnCtx.getPrivateKey().getKeyIdent());
    }

    /**
     * Подписать массив данных
     * @param data
     * @param key
     * @return
     * @throws ICException
     */
    public BicryptSign sign(byte[] data, PrivateKey key) throws ICException{
        return new BicryptSign(key.signBuffer(data), key.getKeyIdent());
    }

    public BicryptSign sign(File file, PrivateKey key) throws ICException{
        // Reads the whole file into memory before signing.
        return new BicryptSign(key.signBuffer(readFile(file)), key.getKeyIdent());
    }

    /**
     * Добавление ЭП файла с использованием ключа key. Если файл уже содержит ЭП, то
     * новая ЭП будет добавлена как очередная подпись. Старая подпись не изменится
     * @param key - предварительно загруженный ключ (закрытый)
     * @param fileName - полный путь к файлу
     * @throws ICException
     */
    public void sign(String fileName, PrivateKey key) throws ICException
    {
        // Appends a new signature to the file and leaves the existing signatures unchanged.
        key.signFile(fileName);
    }

    /**
     * Вычисление функции HASH от массива данных с помощью ГОСТ Р 34.11-94 по умолчанию
     * @param data
     * @param digestParamSet - идентфикатор набора параметров hash-функции
     * @return массив байт - рассчитанное значение HASH
     * @throws ICException
     */
    public byte[] calcHash(byte[] data, DigestParamSet digestParamSet) throws ICException{
        try {
            return BicryptAPI.getHash(data, digestParamSet);
        } catch (BicryptException bEx) {
            throw new ICException(bEx);
        }
    }

    /**
     * Вычисление функции HASH файла с помощью ГОСТ Р 34.11-94 по умолчанию
     * @param file
     * @param digestParamSet - идентфикатор набора параметров hash-функции
     * @return массив байт - рассчитанное значение HASH
     */
    public byte[] calcHash(File file, DigestParamSet digestParamSet) throws ICException{
        try {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                return calcHash(fis, digestParamSet);
            } finally {
                if (fis != null) fis.close();
            }
        }catch (FileNotFoundException fileEx){
            throw new ICException(ICError.ERR_READ_FILE, fileEx.getMessage());
        }catch (IOException ioEx){
            throw new ICException(ICError.ERR_READ_FILE, ioEx.getMessage());
        }
    }

    /**
     * Вычисление функции HASH от массива данных с помощью ГОСТ Р 34.11-94 по умолчанию
     * @param data
     * @return массив байт - рассчитанное значение HASH
     * @throws ICException
     */
    public byte[] calcHash(byte[] data) throws ICException{
        // Uses HASH_GOST3411_1994_256 as the default parameter set.
        return calcHash(data, DigestParamSet.HASH_GOST3411_1994_256);
    }

    /**
     * Вычисление функции HASH от данных с помощью ГОСТ Р 34.11-94 по умолчанию
     * @param in
     * @param digestParamSet - идентфикатор набора параметров hash-функции
     * @return массив байт - рассчитанное значение HASH
     */
    public byte[] calcHash(InputStream in, DigestParamSet digestParamSet) throws ICException{
        try {
            BicryptDigest digest = null;
            try {
                digest = new BicryptDigest(digestParamSet);
                // Reads in 16 KB chunks until end of stream and skips zero-length reads. The
                // stream is not closed here; the caller owns it.
                byte[] part = new byte[16384];
                int readed = 0;
                while (readed != -1) {
                    readed = in.read(part);
                    if (readed > 0) digest.updateDigest(part, readed);
                }
                return digest.getDigest();
            } finally {
                // The digest is closed even when reading or hashing fails.
                if(digest != null){
                    digest.close();
                }
            }
        }catch (IOException ioEx) {
            throw new ICException(ICError.ERR_READ_FILE, ioEx.getMessage());
        } catch (BicryptException bcryEx) {
            throw new ICException(bcryEx);
        }
    }

    /**
     * Вычисление функции HASH файла с помощью ГОСТ Р 34.11-94 по умолчанию
     * @param file
     * @return массив байт - рассчитанное значение HASH
     * @throws ICException
     */
    public byte[] calcHash(File file) throws ICException {
        return calcHash(file, DigestParamSet.HASH_GOST3411_1994_256);
    }
    
    /**
     * Подписать значение HASH
     * @param digest - массив байт - рассчитанное значение HASH
     * @param key
     * @return BicryptSign - БИКрипт подпись
     * @throws ICException
     */
    public BicryptSign signHash(byte[] digest, PrivateKey key) throws ICException {    	  
        // Signs the digest exactly as given; no hashing is done here.
        return new BicryptSign(key.signDigest(digest), key.getKeyIdent());
    }

    /**
     * Проверка подписи в блоке
     * @param data - подписанный блок, в котором подпись в открытом виде (оболочка формата БИКрипт)
     * @param key
     * @return boolean - результат проверки
     * @throws ICException
     * @Deprecated используйте {@link ICBicryptTools#check(String, boolean, PublicKeyBase, PublicKeyBase)}
     */
    @Deprecated
    public boolean check(byte[] data, PublicKey key) throws ICException{
        try{
            BicryptFileSignInfo bcrySign = new BicryptFileSign().getOuterFileSign(data);
            // A null result means the block has no outer signature envelope.
            if (bcrySign == null) throw new ICException(ICError.ERR_BAD_PARAM, "Некорректна или отсутствует подпись данных");
            return key.checkBuffer(bcrySign.getUnsignedContent(), bcrySign.getSign());
        }catch (BicryptException bcryEx){
            throw new ICException(bcryEx);
        }
    }

    /**
     * Проверка подписи в блоке
     * @param data
     * @param sign
     * @param pkb
     * @param adm_pkb
     * @return
     * @throws ICException
     */
    public boolean check(byte[] data, BicryptSign sign, PublicKeyBase pkb, PublicKeyBase adm_pkb) throws ICException{
        // A BOK whose signature does not verify against adm_pkb returns false rather than
        // throwing. The list-returning check variants throw ERR_BAD_SIGN in this case.
        if (!pkb.checkSignatureByBOK(adm_pkb)) return false;
        // A signer whose key is missing from the BOK is an error, not a false result.
        PublicKey pkey = pkb.findKey(sign.getBicryptIdentifier());
        if (pkey == null) throw new ICException(ICError.ERR_SIGN_NO_REG);
        return pkey.checkBuffer(data, sign.getSignOnly());
    }

    /**
     * Проверка ранее подписанного набора данных
     * @param dataNSign - набор данных и подписей к ним
     * @param pkb - БОК пользователей
     * @param admPkb - БКС по БОК пользователей
     * @return возвращаемое значение - список/массив {@link CheckBicryptResult}
     * @throws ICException
     */
    public List<CheckBicryptResult> check(byte[] dataNSign, PublicKeyBase pkb, PublicKeyBase admPkb) throws ICException{
        List<CheckBicryptResult> checkResults = new ArrayList<CheckBicryptResult>();
        // The BOK signature is verified against admPkb before any data signature is checked.
        if (!pkb.checkSignatureByBOK(admPkb)) throw new ICException(ICError.ERR_BAD_SIGN, "БОК пользователей имеет некорректную ЭП");
        try {
            for (BicryptSignInfo signInfo : pkb.getBOK().checkMultiplySignes(dataNSign))
                checkResults.add(new CheckBicryptResult(signInfo.getSignNumber(), signInfo.isCheckResult(), signInfo.getSignedContent()));
            
            return checkResults;
        } catch (BicryptException bcryEx) {
            throw new ICException(bcryEx);
        }
    }
    
    /**
     * Проверка подписи в блоке
     * @param data - подписанный блок, в котором подпись в открытом виде (оболочка формата БИКрипт)
     * @param sign - подпись в блоке
     * @param ocsp - OCSP-клиент
     * @param filters - фильтры на статус сертификата, срок действия, реестр криптосети
     * @return результат проверки
     * @throws ICException
     */
    public boolean check(byte[] data, BicryptSign sign, OCSP ocsp, OcspFilter... filters) throws ICException{
        try{
            OcspCertificate ocspCertWrapper = ocsp.findBicryptCertificate(sign.getBicryptIdentifier(), filters);
            // Any status other than Good ends the check with an exception instead of returning
            // false.
            if(ocspCertWrapper.getStatus().getStatus() != OcspCertStatus.Good) throw new ICException(ICError.ERR_EXCEPTION, "Сертификат подписанта имеет статус \'" + ocspCertWrapper.getStatus().getStatus().name() + "\'.");
            // Registration in the crypto network is tested only when a CryptoNet filter is among
            // the filters.
            for(OcspFilter ocspFilter : filters){
                if(ocspFilter.getType() == OcspFilterType.CryptoNet){
                    if(ocspCertWrapper.getRegistryInCryptoNet() == RegistryInCryptoNet.NotRegister){
                        throw new OcspException(OcspError.CERT_NOT_FOUND, "Сертификат не зарегистрирован в криптосети");
                    }
                }
            }
            ru.galtelin.crypto.BicryptCertificate bicrCert = ocspCertWrapper.getBicryptCertificate();
            BicryptPublicKey checkKey = new BicryptPublicKey(bicrCert.getPublicKey(), bicrCert.getKeyIdent());
            try {
                return checkKey.checkBuffer(data, sign.getSignOnly());
            } finally {
                // The key is closed whether the check returns or throws.
                checkKey.close();
            }
        }catch (OcspException ocspEx){
            // The OcspException keeps its own error code when wrapped.
            throw new ICException(ocspEx.getError(), ocspEx.getMessage(), ocspEx);
        }catch (BicryptException bcryEx){
            throw new ICException(bcryEx);
        }
    }
    
    public List<CheckBicryptResult> check(byte[] dataNSign, OCSP ocsp, OcspFilter... filters) throws ICException{
        List<CheckBicryptResult> checkResults = new ArrayList<CheckBicryptResult>();
        
        try {
            ru.galtelin.crypto.BicryptCertificate bicrCert;
            OcspCertificate ocspCertWrapper;
            int signNumber = 0;
            // Signatures are numbered from 1, in the order getSignes returns them.
            for(BicryptFileSignInfo signInfo : BicryptAPI.getSignes(dataNSign)) {
                ++signNumber;
                ocspCertWrapper = ocsp.findBicryptCertificate(signInfo.getKeyIdentifier(), filters);
                // A certificate whose status is not Good gives a false result for that signature,
                // and checking continues. The single-signature OCSP check throws in this case
                // instead.
                if(ocspCertWrapper.getStatus().getStatus() != OcspCertStatus.Good){
                    checkResults.add(new CheckBicryptResult(signNumber, false, signInfo.getUnsignedContent()));
                    continue;
                }

                // An unregistered certificate aborts the whole call, even after earlier signatures
                // were checked. Registration is tested only when a CryptoNet filter is passed.
                for(OcspFilter ocspFilter : filters){
                    if(ocspFilter.getType() == OcspFilterType.CryptoNet){
                        if(ocspCertWrapper.getRegistryInCryptoNet() == RegistryInCryptoNet.NotRegister){
                            throw new OcspException(OcspError.CERT_NOT_FOUND, "Сертификат не зарегистрирован в криптосети");
                        }
                    }
                }
                
                bicrCert = ocspCertWrapper.getBicryptCertificate();
                // Only the first getSignLength() bytes of getSign() are passed to the check as the
                // signature.
                byte[] realSign = new byte[signInfo.getSignLength()];
                System.arraycopy(signInfo.getSign(), 0, realSign, 0, signInfo.getSignLength());
                BicryptPublicKey checkKey = new BicryptPublicKey(bicrCert.getPublicKey(), bicrCert.getKeyIdent());
                try {
                    checkResults.add(new CheckBicryptResult(signNumber, checkKey.checkBuffer(signInfo.getUnsignedContent(), realSign), signInfo.getUnsignedContent()));
                } finally {
                    checkKey.close();
                }
            }
            return checkResults;
        }catch (BicryptException bcryEx) {
            throw new ICException(bcryEx);
        }catch (OcspException ocspEx) {
            throw new ICException(ocspEx.getError(), ocspEx.getMessage(), ocspEx);
        }
    }
    
    /**
     * Проверка ранее подписанного и сохраненного в файл набора данных
     * @param fileName
     * @param deleteSign
     * @param pkb
     * @param admPkb
     * @return возвращаемое значение - список/массив {@link CheckBicryptResult}
     * @throws ICException
     */
    public List<CheckBicryptResult> check(String fileName, boolean deleteSign, PublicKeyBase pkb, PublicKeyBase admPkb) throws ICException{
        List<CheckBicryptResult> checkResults = new ArrayList<CheckBicryptResult>();
        // The BOK must verify against admPkb first. deleteSign is passed to checkFile unchanged.
        if (!pkb.checkSignatureByBOK(admPkb)) throw new ICException(ICError.ERR_BAD_SIGN, "БОК пользователей имеет некорректную ЭП");
        for(BicryptSignInfo signInfo : pkb.getBOK().checkFile(fileName, deleteSign))
            checkResults.add(new CheckBicryptResult(signInfo.getSignNumber(), signInfo.isCheckResult(), signInfo.getSignedContent()));
        
        return checkResults;
    }

    /**
     * Проверка подписи в блоке
     * @param data - подписанный блок, в котором подпись в открытом виде (оболочка формата БИКрипт)
     * @param bokStore
     * @return boolean
     * @throws ICException
     * @Deprecated используйте {@link ICBicryptTools#check(String, boolean, PublicKeyBase, PublicKeyBase)}
     */
    @Deprecated
    public boolean check(byte[] data, StoreBOK bokStore) throws ICException{
        try {
            BicryptFileSignInfo bcrySign = new BicryptFileSign().getOuterFileSign(data);
            // A null result means the block has no outer signature envelope. An unregistered key
            // identifier raises ERR_SIGN_NO_REG with the identifier in the message.
            if (bcrySign == null) throw new ICException(ICError.ERR_BAD_PARAM, "Некорректна или отсутствует подпись данных");
            PublicKey publicKey = bokStore.findPublicKey(bcrySign.getKeyIdentifier());
            if (publicKey == null) throw new ICException(ICError.ERR_SIGN_NO_REG, "Открытый ключ с идентификатором '" + bcrySign.getKeyIdentifier() + "' не найден в хранилище БОК");
            return publicKey.checkBuffer(bcrySign.getUnsignedContent(), bcrySign.getSign());
        }catch (BicryptException bcryEx){
            throw new ICException(bcryEx);
        }
    }

    /**
     * Дополнительная проверка подписи БОК
     * @param trustedBok
     * @return boolean
     * @throws ICException
     */
    public boolean checkBok(PublicKeyBase trustedBok) throws ICException{
        return trustedBok.checkSelfSignature();
    }

    /**
     * Дополнительная проверка подписи БОК
     * @param bok
     * @param trustedBok
     * @return boolean
     * @throws ICException
     */
    public boolean checkBok(PublicKeyBase bok, PublicKeyBase trustedBok) throws ICException{
        return bok.checkSignatureByBOK(trustedBok);
    }

    /**
     * Ищет открытый ключ в хранилище БОК (возможно в БОК адм)
     * @param bicryptKeyIdent - идентификатор открытого ключа
     * @param bokStore
     * @return PublicKey или null, если ключ не нашли
     */
    public PublicKey findKey(String bicryptKeyIdent, StoreBOK bokStore) {
        return bokStore.findPublicKey(bicryptKeyIdent);
    }

    /**
     * Проверки hash и подписи (в хэше)
     * @param digest - hash (digest)
     * @param sign - подпись в хэше
     * @param pkb - БОК пользователей
     * @param adm_pkb - БКС по БОК пользователей
     * @return boolean
     * @throws ICException
     */
    public boolean checkHash(byte[] digest, BicryptSign sign, PublicKeyBase pkb, PublicKeyBase adm_pkb) throws ICException{
        // Same rules as the buffer check: a bad BOK signature gives false, and an unknown key
        // throws ERR_SIGN_NO_REG.
        if (!pkb.checkSignatureByBOK(adm_pkb)) return false;
        PublicKey pkey = pkb.findKey(sign.getBicryptIdentifier());
        if (pkey == null) throw new ICException(ICError.ERR_SIGN_NO_REG);
        return pkey.checkDigest(digest, sign.getSignOnly());
    }

    /**
     * Дополнительная проверка серт-та и OCSP'а на каждую подпись
     * @param digest - hash (digest)
     * @param sign - подпись в хэше
     * @param ocsp - ссылка на OCSP-клиент
     * @param filters - фильтры на статус сертификата, срок действия, реестр криптосети
     * @return boolean
     * @throws ICException
     */
    public boolean checkHash(byte[] digest, BicryptSign sign, OCSP ocsp, OcspFilter... filters) throws ICException{
        return checkHash(digest, sign.getSignOnly(), sign.getBicryptIdentifier(), ocsp, filters);
    }

    /**
     * Дополнительная проверка серт-та и OCSP'а на каждую подпись
     * @param digest - hash (digest)
     * @param rawSign - подпись в хэше
     * @param bicryptIdent - идентификатор ключа БИКрипт
     * @param ocsp - ссылка на OCSP-клиент
     * @param filters - фильтры на статус сертификата, срок действия, реестр криптосети
     * @return boolean
     * @throws ICException
     */
    public boolean checkHash(byte[] digest, byte[] rawSign, String bicryptIdent, OCSP ocsp, OcspFilter... filters) throws ICException{
        // Passes a null checkTime on to the overload that takes a date.
        return checkHash(digest, rawSign, bicryptIdent, ocsp, null, filters);
    }

    /**
     * Дополнительная проверка серт-та и OCSP'а на каждую подпись на заданную дату.
     * @param digest - hash (digest)
     * @param rawSign - подпись в хэше
     * @param bicryptIdent - идентификатор ключа БИКрипт
     * @param ocsp - ссылка на OCSP-клиент
     * @param checkTime - дата на которую проверяется сертификат
     * @param filters - фильтры на статус сертификата, срок действия, реестр криптосети
     * @return boolean
     * @throws ICException
     */
    public boolean checkHash(byte[] digest, byte[] rawSign, String bicryptIdent, OCSP ocsp, Calendar checkTime, OcspFilter... filters) throws ICException{
        try{
            OcspCertificate ocspCertWrapper = ocsp.findCertificate(bicryptIdent, OcspRequestCertificateType.Bicrypt, checkTime, filters);
            if(ocspCertWrapper.getStatus().getStatus() != OcspCertStatus.Good) throw new ICException(ICError.ERR_EXCEPTION, "Сертификат подписанта имеет статус \'" + ocspCertWrapper.getStatus().getStatus().name() + "\'.");
            //проверка регистрации в криптосети, если задан соответствующий фильтр
            for(OcspFilter ocspFilter : filters){
                if(ocspFilter.getType() == OcspFilterType.CryptoNet){
                    if(ocspCertWrapper.getRegistryInCryptoNet() == RegistryInCryptoNet.NotRegister){
                        // Here an unregistered certificate surfaces as a BicryptException with
                        // ERR_SIGN_NO_REG. The check methods raise an OcspException with
                        // CERT_NOT_FOUND instead.
                        throw new BicryptException(BicryptError.ERR_SIGN_NO_REG, "Сертификат не зарегистрирован в криптосети");
                    }
                }
            }
            ru.galtelin.crypto.BicryptCertificate bicrCert = ocspCertWrapper.getBicryptCertificate();
            BicryptPublicKey checkKey = new BicryptPublicKey(bicrCert.getPublicKey(), bicrCert.getKeyIdent());
            try {
                return checkKey.checkDigest(digest, rawSign);
            } finally {
                checkKey.close();
            }
        }catch (OcspException ocspEx){
            throw new ICException(ocspEx.getError(), ocspEx.getMessage(), ocspEx);
        }catch (BicryptException bcryEx){
            throw new ICException(bcryEx);
        }
    }

    /**
     * Считывание закрытого ключа из Траст-Менеджера 
     * @param timeout - таймаут в мсек
     * @return PrivateKey
     * @throws ICException
     */
    public PrivateKey getPrivateKeyTM(int timeout) throws ICException{
    	PrivateKey privateKey = new PrivateKey();
        privateKey.loadPrivateKeyTm(timeout);
        return privateKey;
    }

    /**
     * Считывание зашифрованного файла ключей
     * @param confidentFileName - полный путь к файлу *.key 
     * @param password - пароль 
     * @return PrivateKey
     * @throws ICException
     */
    public PrivateKey getPrivateKeyFile(String confidentFileName, String password) throws ICException{
    	PrivateKey privateKey = new PrivateKey();
        privateKey.loadPrivateKeyFile(confidentFileName, password);
        return privateKey;
    }

    /**
     *  Загрузка закрытого ключа из Траст-Менеджера, зашифрованного по мастер-ключу
     * @param masterKeyPath - полный путь к файла мастер-ключа подразделения, зашифрованного по ключу шифрования ключей 
     * @param gkPath - полный путь к файлу ГК (BKSUserAdm.db3)
     * @param uzPath - полный путь к файлу УЗ (BKSx.db3)
     * @param timeout - таймаут в мсек
     * @return PrivateKey
     * @throws ICException
     */
    public PrivateKey getPrivateKeyMK_TM(String masterKeyPath, String gkPath, String uzPath, int timeout) throws ICException{
      File masterKeyFile = new File(masterKeyPath);
      // Checked up front so that a missing master key file is reported together with its path.
      if (!masterKeyFile.exists()) throw new ICException(ICError.ERR_OPEN_FILE, "Не удалось обнаружить файл: " + masterKeyPath);
    	PrivateKey privateKey = new PrivateKey();
        privateKey.loadPrivateKeyMK_TM(HelperFuncs.readFile(masterKeyPath), timeout, gkPath, uzPath);
        return privateKey;
    }

    /**
     *  Загрузка закрытого ключа из файла *.key, зашифрованного по мастер-ключу
     * @param masterKeyPath - полный путь к файла мастер-ключа подразделения, зашифрованного по ключу шифрования ключей 
     * @param gkPath - полный путь к файлу ГК (BKSUserAdm.db3)
     * @param uzPath - полный путь к файлу УЗ (BKSx.db3)
     * @param confidentFileName - полный путь к файлу с зашифрованным ключом (*.key)
     * @return PrivateKey
     * @throws ICException
     */
    public PrivateKey getPrivateKeyMK_File(String masterKeyPath, String gkPath, String uzPath, String confidentFileName) throws ICException{
      File masterKeyFile = new File(masterKeyPath);
      // Checked up front so that a missing master key file is reported together with its path.
      if (!masterKeyFile.exists()) throw new ICException(ICError.ERR_OPEN_FILE, "Не удалось обнаружить файл: " + masterKeyPath);
      PrivateKey privateKey = new PrivateKey();
      privateKey.loadPrivateKeyMK_File(HelperFuncs.readFile(masterKeyPath), confidentFileName, gkPath, uzPath);        
      return privateKey;
	}

    /**
     * Считывание закрытого ключа из ФПСУ 
     * @param ipaddress - IP адрес ФПСУ
     * @param port - порт соединения с ФПСУ
     * @param timeout - таймаут в мсек
     * @param keyNumber - внутренний номер ключа в ФПСУ
     * @return PrivateKey
     * @throws ICException
     */
    public PrivateKey getPrivateKeyFPSU(String ipaddress, int port, int timeout, int keyNumber) throws ICException{
        try {
            PrivateKey privateKey;
            // TEST is static and shared by every instance. When it is set, ipaddress, port and
            // timeout are ignored, and ServerDS is built from _TargetPath with -1 for port and
            // timeout.
            if(TEST){
                privateKey = new PrivateKey(new ServerDS(_TargetPath, -1 , -1));
            } else {
                privateKey = new PrivateKey(new ServerDS(ipaddress, port, timeout));
            }
            privateKey.loadPrivateKeyFpsu(keyNumber);
            return privateKey;
        } catch (FpsuException fpsuEx) {
            // The FPSU error code is carried over as an int.
            throw new ICException(PrivateKey.fpsuErrorCode(fpsuEx), fpsuEx.getMessage(), fpsuEx);
        }
    }

    /**
     * Зашифровка массива данных на ключе хранения с использованием ГК/УЗ из ФПСУ
     * @param serverDS - ссылка на ФПСУ
     * @param dataToEncrypt - входящие данные для шифрования
     * @param pathFileKey - путь к файлу ключа
     * @return зашифрованный массив данных
     * @throws ICException
     */
    public byte[] encryptWithServerDS(ServerDS serverDS, byte[] dataToEncrypt, String pathFileKey) throws ICException {
      try {
        //get GkUz
        GKUZInfo gkuz = serverDS.loadGKUZ();
        //temp files save
        File tempGK = File.createTempFile("gk_", ".db3");
        HelperFuncs.writeFile(gkuz.getGK(), tempGK.getAbsolutePath());
        File tempUZ = File.createTempFile("uz_", ".db3");
        HelperFuncs.writeFile(gkuz.getUZ(), tempUZ.getAbsolutePath());

        BicryptContext storageKeyContext = null;
        try {
          storageKeyContext = new BicryptContext(KeyStorageType.FileSystem, tempGK.getAbsolutePath(), tempUZ.getAbsolutePath());
          return storageKeyContext.encryptBufferByStorageKey(dataToEncrypt, pathFileKey);
        } finally {
          if(storageKeyContext != null) {
            storageKeyContext.close();
          }
          tempGK.delete();
          tempUZ.delete();
        }
      } catch (IOException ioEx) {
        // Any I/O failure, including creating the temporary files, is reported as ERR_WRITE_FILE.
        throw new ICException(ICError.ERR_WRITE_FILE, ioEx.getMessage());
      } catch(FpsuException fpsuEx) {
        throw new ICException(fpsuEx.getErrorCode(), fpsuEx.getMessage(), fpsuEx);
      }catch(BicryptException bicrEx){
        throw new ICException(bicrEx.getError(), bicrEx.getMessage(), bicrEx);
      }
      
    }

    /**
     * Расшифровка массива данных на ключе хранения с использованием ГК/УЗ из ФПСУ
     * @param serverDS - ссылка на ФПСУ
     * @param dataToDecrypt - входящие данные для расшифрования
     * @param pathFileKey - путь к файлу ключа
     * @return расшифрованный массив данных
     * @throws ICException
     */
    public byte[] decryptWithServerDS(ServerDS serverDS, byte[] dataToDecrypt, String pathFileKey) throws ICException {
      try {
        //get GkUz
        GKUZInfo gkuz = serverDS.loadGKUZ();
        //temp files save
        File tempGK = File.createTempFile("gk_", ".db3");
        HelperFuncs.writeFile(gkuz.getGK(), tempGK.getAbsolutePath());
        File tempUZ = File.createTempFile("uz_", ".db3");
        HelperFuncs.writeFile(gkuz.getUZ(), tempUZ.getAbsolutePath());

        BicryptContext storageKeyContext = null;
        try {
          storageKeyContext = new BicryptContext(KeyStorageType.FileSystem, tempGK.getAbsolutePath(), tempUZ.getAbsolutePath());
          return storageKeyContext.decryptBufferByStorageKey(dataToDecrypt, pathFileKey);
        } finally {
          if(storageKeyContext != null) {
            storageKeyContext.close();
          }
          tempGK.delete();
          tempUZ.delete();
        }
      } catch (IOException ioEx) {
        // Any I/O failure, including creating the temporary files, is reported as ERR_WRITE_FILE.
        throw new ICException(ICError.ERR_WRITE_FILE, ioEx.getMessage());
      } catch(FpsuException fpsuEx) {
        throw new ICException(fpsuEx.getErrorCode(), fpsuEx.getMessage(), fpsuEx);
      }catch(BicryptException bicrEx){
        throw new ICException(bicrEx.getError(), bicrEx.getMessage(), bicrEx);
      }
      
    }

    private byte[] readFile(File file) throws ICException{
        // The buffer size is taken once from file.length(), and reading stops once that many bytes
        // are read. A file that ends sooner fails as ERR_BAD_PARAM.
        byte[] content = new byte[(int)file.length()];
        try{
            InputStream input = null;
            try {
                int totalBytesRead = 0;
                input = new BufferedInputStream(new FileInputStream(file));
                while(totalBytesRead < content.length){
                    int bytesRemaining = content.length - totalBytesRead;
                    //input.read() returns -1, 0, or more :
                    int bytesRead = input.read(content, totalBytesRead, bytesRemaining);
                    if (bytesRead < 0) throw new IOException("Файл '" + file.getPath() + "' укоротился при чтении");
                    if (bytesRead > 0){
                        totalBytesRead = totalBytesRead + bytesRead;
                    }
                }
            }
            finally {
                if (input != null) input.close();
            }
        }catch (Exception ex){
            // Every failure, including a missing file, becomes ERR_BAD_PARAM.
            throw new ICException(ICError.ERR_BAD_PARAM.getValue(), ex.getMessage(), ex);
        }
        return content;
    }
    
    private void copyResToFile(String resource, String file) throws IOException{
        try {
            File outFile = new File(file);
            // The resource path starts with "/", so it resolves from the classpath root rather
            // than this class's package.
            InputStream inputStream = getClass().getResourceAsStream(resource);
            if (inputStream == null){
                // A missing resource is raised as FileNotFoundException, and the catch below wraps
                // it as a plain IOException with a prefixed message.
                throw new FileNotFoundException("Ресурс '" + resource + "' не найден!");
            }
            // An existing target file is overwritten. Both streams are closed even when copying fails.
            OutputStream out = null;
            try {
                out = new FileOutputStream(outFile);

                int len;
                byte[] buf = new byte[1024];

                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                if (out != null) out.close();
                inputStream.close();
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            throw new IOException("Произошла ошибка ввода-вывода: " + ioEx.getMessage());
        }
    }

    public int checkHangHandles() throws ICException {
        //0 - нет зависших дескрипторов, больше 1000 - их количество со смещением 1000, иначе - код ошибки
        int hangingHandles = BicryptAPI.finalizeHandles();
        if(hangingHandles ==0) return 0;
        // The native result carries two meanings in one int. 0 means no hanging handles. A value
        // above 1000 is the count offset by 1000, so 1003 gives 3. Any other value, including 1 to
        // 1000 and negatives, is an error code and is raised as ICException.
        if(hangingHandles > 1000) return hangingHandles - 1000;
        throw new ICException(hangingHandles);
    }
}
