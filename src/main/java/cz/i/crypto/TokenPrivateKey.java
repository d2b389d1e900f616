package cz.i.crypto;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.security.PrivateKey;

/**
 * The private half of a key pair generated on the token. The key never leaves the card, so it has
 * no encoding; signing with it goes through the token session.
 */
public class TokenPrivateKey implements PrivateKey {
    private final transient RSAPrivateKey tokenKey;

    public TokenPrivateKey(RSAPrivateKey tokenKey) {
        this.tokenKey = tokenKey;
    }

    public RSAPrivateKey getTokenKey() {
        return tokenKey;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
