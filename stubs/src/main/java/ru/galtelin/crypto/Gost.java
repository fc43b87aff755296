package ru.galtelin.crypto;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.macs.GOST28147Mac;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CFBModeCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.ParametersWithSBox;
import org.bouncycastle.crypto.signers.ECGOST3410_2012Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import ru.galtelin.crypto.enums.DigestParamSet;
import ru.galtelin.crypto.exception.BicryptError;
import ru.galtelin.crypto.exception.BicryptException;

/**
 * Stand-in helper (not part of the signature library's API): the GOST primitives that the
 * stand-ins share, done with BouncyCastle.
 * <p>
 * Public key value: one byte, the {@link DigestParamSet} ordinal, then the uncompressed point
 * (65 bytes) on the curve GostR3410-2001-CryptoPro-A. A raw sign is r then s, 32 bytes each.
 * <p>
 * Key container: IV (8 bytes), then GOST 28147-89 CFB under K of: identifier length (1 byte),
 * CP866 identifier, {@link DigestParamSet} ordinal (1 byte), private key (32 bytes); then the
 * GOST 28147-89 MAC (4 bytes) of that plain text under K.
 */
public final class Gost {
  public static final Charset CP866 = Charset.forName("CP866");
  public static final SecureRandom RANDOM = new SecureRandom();
  private static final X9ECParameters CURVE = ECGOST3410NamedCurves.getByNameX9("GostR3410-2001-CryptoPro-A");
  private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
  private static final int POINT_LENGTH = 65;

  private Gost() {
  }

  public static Digest digest(DigestParamSet set) {
    switch (set) {
      case HASH_GOST3411_2012_256:
        return new GOST3411_2012_256Digest();
      case HASH_GOST3411_2012_512:
        return new GOST3411_2012_512Digest();
      default:
        return new GOST3411Digest();
    }
  }

  public static byte[] hash(DigestParamSet set, byte[] data) {
    Digest digest = digest(set);
    digest.update(data, 0, data.length);
    byte[] out = new byte[digest.getDigestSize()];
    digest.doFinal(out, 0);
    return out;
  }

  /** K of a password key file: the GOST R 34.11-2012 256 hash of the CP866 password. */
  public static byte[] passwordKey(String password) {
    return hash(DigestParamSet.HASH_GOST3411_2012_256, password.getBytes(CP866));
  }

  public static BigInteger newPrivateKey() {
    return BigIntegers.createRandomInRange(BigInteger.ONE, DOMAIN.getN().subtract(BigInteger.ONE), RANDOM);
  }

  public static byte[] publicValue(DigestParamSet set, BigInteger d) {
    byte[] point = DOMAIN.getG().multiply(d).normalize().getEncoded(false);
    byte[] value = new byte[1 + point.length];
    value[0] = (byte) set.ordinal();
    System.arraycopy(point, 0, value, 1, point.length);
    return value;
  }

  /** The digest family of a public key value; IllegalArgumentException for a value that is no key. */
  public static DigestParamSet paramSet(byte[] value) {
    if (value.length < 1 + POINT_LENGTH || (value[0] & 0xFF) >= DigestParamSet.values().length) {
      throw new IllegalArgumentException("Некорректное значение открытого ключа");
    }
    return DigestParamSet.values()[value[0]];
  }

  public static ECPoint point(byte[] value) {
    paramSet(value);
    return DOMAIN.getCurve().decodePoint(Arrays.copyOfRange(value, 1, 1 + POINT_LENGTH));
  }

  public static byte[] sign(BigInteger d, byte[] digest) {
    ECGOST3410_2012Signer signer = new ECGOST3410_2012Signer();
    signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, DOMAIN), RANDOM));
    BigInteger[] rs = signer.generateSignature(digest);
    byte[] sign = new byte[64];
    BigIntegers.asUnsignedByteArray(rs[0], sign, 0, 32);
    BigIntegers.asUnsignedByteArray(rs[1], sign, 32, 32);
    return sign;
  }

  public static boolean verify(ECPoint q, byte[] digest, byte[] sign) {
    if (sign == null || sign.length != 64) {
      return false;
    }
    ECGOST3410_2012Signer signer = new ECGOST3410_2012Signer();
    signer.init(false, new ECPublicKeyParameters(q, DOMAIN));
    return signer.verifySignature(digest, new BigInteger(1, Arrays.copyOfRange(sign, 0, 32)),
            new BigInteger(1, Arrays.copyOfRange(sign, 32, 64)));
  }

  private static CipherParameters key(byte[] key, byte[] sbox) {
    return sbox == null ? new KeyParameter(key) : new ParametersWithSBox(new KeyParameter(key), sbox);
  }

  /** GOST 28147-89 simple replacement of whole blocks, as keys are wrapped under GK/UZ. */
  public static byte[] ecb(boolean encrypt, byte[] key, byte[] sbox, byte[] data) {
    BlockCipher engine = new GOST28147Engine();
    engine.init(encrypt, key(key, sbox));
    byte[] out = new byte[data.length];
    for (int i = 0; i + 8 <= data.length; i += 8) {
      engine.processBlock(data, i, out, i);
    }
    return out;
  }

  public static byte[] cfb(boolean encrypt, byte[] key, byte[] sbox, byte[] iv, byte[] data) {
    CFBModeCipher cipher = CFBBlockCipher.newInstance(new GOST28147Engine(), 64);
    cipher.init(encrypt, new ParametersWithIV(key(key, sbox), iv));
    byte[] out = new byte[data.length];
    cipher.processBytes(data, 0, data.length, out, 0);
    return out;
  }

  public static byte[] mac(byte[] key, byte[] sbox, byte[] data) {
    GOST28147Mac mac = new GOST28147Mac();
    mac.init(key(key, sbox));
    mac.update(data, 0, data.length);
    byte[] out = new byte[mac.getMacSize()];
    mac.doFinal(out, 0);
    return out;
  }

  /** IV, CFB cipher text and MAC of data under key and sbox. */
  public static byte[] encrypt(byte[] key, byte[] sbox, byte[] data) {
    byte[] iv = new byte[8];
    RANDOM.nextBytes(iv);
    byte[] out = new byte[8 + data.length + 4];
    System.arraycopy(iv, 0, out, 0, 8);
    System.arraycopy(cfb(true, key, sbox, iv, data), 0, out, 8, data.length);
    System.arraycopy(mac(key, sbox, data), 0, out, 8 + data.length, 4);
    return out;
  }

  /** The plain text of {@link #encrypt}, or null when the MAC does not match. */
  public static byte[] decrypt(byte[] key, byte[] sbox, byte[] data) {
    if (data.length < 12) {
      return null;
    }
    byte[] plain = cfb(false, key, sbox, Arrays.copyOfRange(data, 0, 8), Arrays.copyOfRange(data, 8, data.length - 4));
    return Arrays.equals(mac(key, sbox, plain), Arrays.copyOfRange(data, data.length - 4, data.length)) ? plain : null;
  }

  public static byte[] sealKey(byte[] k, String ident, DigestParamSet set, BigInteger d) {
    byte[] id = ident.getBytes(CP866);
    byte[] plain = new byte[1 + id.length + 1 + 32];
    plain[0] = (byte) id.length;
    System.arraycopy(id, 0, plain, 1, id.length);
    plain[1 + id.length] = (byte) set.ordinal();
    BigIntegers.asUnsignedByteArray(d, plain, 2 + id.length, 32);
    return encrypt(k, null, plain);
  }

  /** Identifier, {@link DigestParamSet} and private key of a container, or null for a wrong K. */
  public static Object[] openKey(byte[] k, byte[] container) {
    byte[] plain = decrypt(k, null, container);
    if (plain == null) {
      return null;
    }
    int n = plain[0] & 0xFF;
    return new Object[] {new String(plain, 1, n, CP866), DigestParamSet.values()[plain[1 + n]],
            new BigInteger(1, Arrays.copyOfRange(plain, 2 + n, plain.length))};
  }

  /** A 32-byte key decrypted with GK under the UZ S-box. */
  public static byte[] unwrapKey(byte[] wrapped, byte[] gk, byte[] uz) throws BicryptException {
    if (wrapped.length != 32 || gk.length != 32 || uz.length != 128) {
      throw new BicryptException(BicryptError.ERR_BAD_PARAM, "Некорректная длина ключа или узла замены");
    }
    return ecb(false, gk, uz, wrapped);
  }

  public static byte[] readFile(String path) throws BicryptException {
    try {
      return Files.readAllBytes(new File(path).toPath());
    } catch (IOException ioEx) {
      throw new BicryptException(BicryptError.ERR_OPEN_FILE, "Не удалось прочитать файл: " + path);
    }
  }
}
