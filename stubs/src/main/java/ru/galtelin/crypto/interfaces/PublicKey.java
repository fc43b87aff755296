package ru.galtelin.crypto.interfaces;

/** Stand-in for the signature library's public key type; BicryptPublicKey implements it. */
public interface PublicKey {
}
