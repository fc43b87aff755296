package ru.galtelin.icbicrypttools;

import java.io.File;
import java.io.UnsupportedEncodingException;

import ru.galtelin.crypto.Bicrypt;
import ru.galtelin.crypto.BicryptBOK;
import ru.galtelin.crypto.BicryptFileSign;
import ru.galtelin.crypto.BicryptPublicKey;
import ru.galtelin.crypto.auxiliary.BicryptFileSignInfo;
import ru.galtelin.crypto.auxiliary.PublicKeyInfo;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;
import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Wraps a library BOK opened from a file, together with the BOK's outer signature info. A
 * constructed instance always has a non-null _bokInfo, because the constructor throws otherwise.
 */
public class PublicKeyBase {
    private BicryptBOK _bcryBok = null;  	// библиотечный экземпляр БОКа
    private BicryptFileSignInfo _bokInfo;
    private Bicrypt BicryptAPI = new Bicrypt();

    /**
     * Инициализирует экземпляр Бок на основе его файла
     * @param path путь к файлу БОК
     * @throws ICException если произошла ошибка в работе используемой библиотеки Бикрипт или файл БОК отсутствует
     */
    public PublicKeyBase(String path) throws ICException {
        // A null or empty path is a caller error and is thrown unchecked, not wrapped in
        // ICException.
        if (path==null || path.equals("")) {
            throw new IllegalArgumentException("path"); // путь к файлу БОК некорректен
        }
        File fBok= new File(path);
        // Checked before the library opens the file, so a missing file is reported as
        // ERR_OPEN_FILE with its path.
        if (!fBok.exists()){
            throw new ICException(ICError.ERR_OPEN_FILE,"Файл БОК по пути '"+path+"' не существует");
        }
        try {
            //создание экземпляра библиотечного БОК
            _bcryBok = new BicryptBOK(path);
            //получение информации про подпись БОК
            _bokInfo = new BicryptFileSign().getOuterFileSign(_bcryBok.getContent());
            // A missing signature is raised as a BicryptException so the catch below closes the
            // opened BOK and wraps it like any other library error.
            if (_bokInfo == null) {
                throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректна или отсутствует подпись БОК");
            }
        } catch (BicryptException bEx) {
            close();
            throw new ICException(bEx);
        }
    }

    /***
     * Содержит информацию о подписи БОК
     */
    BicryptFileSignInfo getBOKInfo() {
        return _bokInfo;
    }

    /***
     * Получение библиотечного БОК
     */
    protected BicryptBOK getBOK() {
        return _bcryBok;
    }

    /**
     * Ищет открытый ключ по идентификатору
     * @param identifier идентификатор ключа
     * @return экземпляр объекта открытого ключа, null - если не найден
     */
    PublicKey findKey(String identifier) {
        ru.galtelin.crypto.interfaces.PublicKey pKey = _bcryBok.findPublicKey(identifier);
        return pKey!=null? new PublicKey(pKey):null;
    }

    /**
     * Проверяет подпись этого БОК ключом из заданного БОК
     * @param trustedBok доверенный БОК
     * @throws ICException если ключ подписанта не найден в заданном БОК
     */
    boolean checkSignatureByBOK(PublicKeyBase trustedBok) throws ICException {
        // The signer is looked up by the key identifier recorded in this BOK's signature. If that
        // key is absent, ERR_SIGN_NO_REG is thrown instead of returning false. StoreBOK.add relies
        // on this code to move on to the next trusted BOK.
        PublicKey publicKey = trustedBok.findKey(_bokInfo.getKeyIdentifier());
        if (publicKey!=null)
            return publicKey.checkBuffer(_bokInfo.getUnsignedContent(), _bokInfo.getSign());
        throw new ICException(ICError.ERR_SIGN_NO_REG, "Открытый ключ с идентификатором " + _bokInfo.getKeyIdentifier() + " не найден в БОК.");
    }

    /**
     * Проверяет самоподпись БОК
     */
    boolean checkSelfSignature() throws ICException {
        // Passes only if the signing key is stored in this same BOK.
        return checkSignatureByBOK(this);
    }


    /**
     * Сериализует открытые ключи БОК в массив записей фиксированной длины
     */
    byte [] serializeByHandles() throws BicryptException, UnsupportedEncodingException {
        //в каждой записи сначала идет значение ключа, потом идентификатор
        byte [] fullArray = new byte [_bcryBok.getPublicKeys().size()*288];
        // Each record is 288 bytes: 256 bytes of key value, then 32 bytes of CP866 identifier,
        // zero-padded. With 3 keys the result is 864 bytes, and key i starts at i*288. An
        // identifier longer than 32 bytes makes arraycopy throw.
        int step = 0;
        for (ru.galtelin.crypto.interfaces.PublicKey pkey : _bcryBok.getPublicKeys()) {
            // Every key in the BOK must be a BicryptPublicKey, or the cast throws
            // ClassCastException.
            long handle = ((BicryptPublicKey)pkey).getPublicKeyHandle();
            PublicKeyInfo pkInfo = BicryptAPI.pubKeyInfo(handle);

            //временный массив фиксированной длины для ИД ключа
            byte [] keyIdentBytes = new byte [32];
            //берем ИД ключа в байтах из правильной кодировки и ...
            byte [] actualKeyIdentBytes = pkInfo.getKeyIdent().getBytes("CP866");
            //... копируем их
            System.arraycopy(actualKeyIdentBytes, 0, keyIdentBytes, 0, actualKeyIdentBytes.length);

            //массив для текущей записи БОК
            byte [] bokRecord = new byte [288];
            //копирование содержимого открытого ключа
            System.arraycopy(pkInfo.getValue(), 0, bokRecord, 0, 256);
            //копирование идентификатора ключа
            System.arraycopy(keyIdentBytes, 0, bokRecord, 256, 32);

            //копирование записи в результирующий массив
            System.arraycopy(bokRecord, 0, fullArray, step*288, 288);
            step++;
        }
        return fullArray;
    }

    public void close() throws ICException {
        try {
            if (_bcryBok != null)
                _bcryBok.close();
        } catch (BicryptException bex) {
            throw new ICException(bex);
        }
    }
}
