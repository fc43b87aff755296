package ru.galtelin.icbicrypttools;

import java.util.ArrayList;
import java.util.List;

import ru.galtelin.icbicrypttools.errorhandling.ICError;
import ru.galtelin.icbicrypttools.errorhandling.ICException;

/**
 * Trusted BOKs are admitted by self-signature, and other BOKs by a signature from a trusted one.
 * Key lookups search the trusted BOKs first.
 */
public class StoreBOK {

    private List<PublicKeyBase> _trustedBokList = new ArrayList<>();
    private List<PublicKeyBase> _bokList = new ArrayList<>();

    public StoreBOK() {}

    /** добавляет доверенный БОК в локальное хранилище
     * @param path путь к файлу доверенного БОК
     */
    public boolean addTrusted(String path) throws ICException {
        // A BOK opened here and not stored is closed here.
        final PublicKeyBase bok = new PublicKeyBase(path);
        boolean added = false;
        try {
            return added = addTrusted(bok);
        } finally {
            if (!added) bok.close();
        }
    }

    public boolean addTrusted(PublicKeyBase bok) throws ICException {
        // A rejected BOK returns false and is not stored.
        if (bok.checkSelfSignature()) {
            _trustedBokList.add(bok);
            return true;
        }
        return false;
    }

    /** добавляет БОК в локальное хранилище
     * @param path путь к файлу БОК
     */
    public boolean add(String path) throws ICException {
        final PublicKeyBase bok = new PublicKeyBase(path);
        boolean added = false;
        try {
            return added = add(bok);
        } finally {
            if (!added) bok.close();
        }
    }

    public boolean add(PublicKeyBase bok) throws ICException {
        //если нет ни одного доверенного БОК
        if (_trustedBokList.size()<1){
            throw new ICException(ICError.ERR_BAD_PARAM, "Отсутствуют доверенные БОК в хранилище");
        }
        //ищет среди доверенных БОК подписанта
        for (PublicKeyBase trustedBok : _trustedBokList) {
            try {
                if (bok.checkSignatureByBOK(trustedBok)){
                    _bokList.add(bok);
                    return true;
                }
                // The first trusted BOK that holds the signer key decides the result. A failed
                // check returns false without trying the remaining trusted BOKs.
                return false;
            } catch (ICException icEx) {
                //если нет такого ключа среди обрабатываемого БОК, то продолжает перебирать доверенные
                if (icEx.getErrorCode()!=ICError.ERR_SIGN_NO_REG.getValue()) {
                    throw icEx;
                }
            }
        }
        // Reached only when no trusted BOK holds the signer key.
        throw new ICException(ICError.ERR_SIGN_NO_REG, "Открытый ключ с идентификатором " + bok.getBOKInfo().getKeyIdentifier() + " не найден ни в одной из доверенных БОК.");
    }

    /**
     * Ищет открытый ключ во всех доверенных и недоверенных БОК по идентификатору
     * @param identifier идентификатор подписи
     * @return найденный ключ, null - если не найден
     */
    PublicKey findPublicKey(String identifier) {
        PublicKey pKey = null;
        // The first match in insertion order wins, and trusted BOKs are searched before the
        // others.
        for (PublicKeyBase trustedBok : _trustedBokList) {
            pKey = trustedBok.findKey(identifier);
            if (pKey != null)
                return pKey;
        }
        for (PublicKeyBase bok : _bokList) {
            pKey = bok.findKey(identifier);
            if (pKey != null)
                return pKey;
        }
        return null;
    }

    /**
     * Закрывает недоверенные и доверенные БОК
     */
    public void close() throws ICException {
        for (PublicKeyBase bok : _bokList) {
            bok.close();
        }
        for (PublicKeyBase bok : _trustedBokList) {
            bok.close();
        }
    }
}
