/*
 * Stores the private key given at package-level construction and returns it unchanged through its
 * getter.
 */
package ru.galtelin.icbicrypttools;

public class SignContext {
    private PrivateKey _privateKey;
    SignContext(PrivateKey key) {
        _privateKey = key;
    }
    public PrivateKey getPrivateKey() {
        return _privateKey;
    }
}
