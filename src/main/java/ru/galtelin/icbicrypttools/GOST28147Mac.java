package ru.galtelin.icbicrypttools;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Имитовставка ГОСТ 28147-89 (4 байта), вычисляемая BouncyCastle.
 */
class GOST28147Mac {
    private final org.bouncycastle.crypto.macs.GOST28147Mac _mac = new org.bouncycastle.crypto.macs.GOST28147Mac();

    /**
     * Установка 32-байтового ключа
     */
    void initKey(byte[] key) {
        _mac.init(new KeyParameter(key));
    }

    void update(byte[] data, int start, int len) {
        _mac.update(data, start, len);
    }

    /**
     * @return имитовставка; её первый байт - младший байт результата
     */
    int doFinal() {
        byte[] mac = new byte[4];
        _mac.doFinal(mac, 0);
        return (mac[0] & 0xFF) | (mac[1] & 0xFF) << 8 | (mac[2] & 0xFF) << 16 | (mac[3] & 0xFF) << 24;
    }
}
