/*
 * Builds a fixed RSA public key from an embedded Base64 modulus and exponent at construction, then
 * uses it to encrypt strings. It also computes Base64 HMAC-SHA256 signatures over an API key,
 * nonce and device id. The constructor must succeed before encrypt can run, since encrypt uses the
 * key it stores. Each encrypt call replaces the cipher, raw bytes and result held in the instance
 * fields.
 */
package com.Renvenix.MuApp.utils;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {

    PublicKey publicKey;
    String encryptedText;
    byte[] cipherBytes;
    Cipher cipher;
    private static String TAG = "@RSA";

    public SecurityHelper() throws NoSuchAlgorithmException, InvalidKeySpecException {
        generateKeyPair();
    }


    /**
     * No key pair is created here; it only loads the embedded public key into the field.
     */
    private void generateKeyPair() throws NoSuchAlgorithmException, InvalidKeySpecException {

        publicKey = getRSAPublicKEY();
    }

    /**
     * The text is encoded as UTF-8 and encrypted with PKCS#1 v1.5 padding, which limits input to
     * the modulus length in bytes minus 11; longer input makes doFinal throw
     * IllegalBlockSizeException. The output uses Base64 DEFAULT, so it carries line breaks, unlike
     * the NO_WRAP HMAC output.
     */
    public String encrypt(String keyForRSA) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        cipherBytes = cipher.doFinal(keyForRSA.getBytes(StandardCharsets.UTF_8));
        encryptedText = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        return encryptedText;
    }


    private PublicKey getRSAPublicKEY() throws NoSuchAlgorithmException, InvalidKeySpecException {
        PublicKey pubKey = null;
        byte[] modulusBytes, exponentBytes;
        modulusBytes = Base64.decode("100OurC9KGkWATcB32vPB5PstJGG9jjelZUcF8PiA2QhMd6YC18S8AlvKkUwTN1pVwkFUodQxE6Hg/huWdck8vRHLeRcV4KePd/kFlpkfwU/XxyYvzJYUbH5W6chan8A0apzqp/3UfHfoL6Yw9jCeYEKgaUHWokR7QDGEtY5AWfewDrCKWABXaw/8w3u53nVsWZOlx3qcwOKWZIeqlMXgWKqWKQh7uqBR9hCebna0BvKRxzF8Fo+LX9Js/A/ZKuhTsXolpY3TjPMKst2UXTFVpKrxgStQVEKGG4ca5wHMs5jQxtcYhKOOX192ncnToaU8M4vLYyqFuZZtGicjplbrQ==", Base64.DEFAULT);
        exponentBytes = Base64.decode("AQAB", Base64.DEFAULT);
        // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte with its high bit
        // set does not produce a negative modulus.
        BigInteger modulus = new BigInteger(1, modulusBytes);
        BigInteger exponent = new BigInteger(1, exponentBytes);
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory fact = KeyFactory.getInstance("RSA");
        pubKey = fact.generatePublic(rsaPublicKeySpec);
        return pubKey;
    }



    /* This method is used to generate the hash from all the required fields */

    public String generateHMACSHA256Base64(final String apiSecret, final String apiKey, final String deviceId, final String nonce) {
        // Fixes the algorithm to HmacSHA256 and passes the other arguments through unchanged.
        String algorithm = "HmacSHA256";
        return generateHMACSHA256Base64(apiSecret, apiKey, deviceId, nonce, algorithm);
    }

    /**
     * Logs and returns null when the algorithm or key is rejected, so callers must check the
     * result. A null apiKey, nonce or deviceId becomes the text null through %s, but a null
     * apiSecret throws before the try can catch it.
     */
    @SuppressLint("LongLogTag")
    private String generateHMACSHA256Base64(final String apiSecret, final String apiKey, final String deviceId, final String nonce, final String algorithm) {
        try {
            Mac mac;
            mac = Mac.getInstance(algorithm);
            Key key = new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), algorithm);
            mac.init(key);
            // The message order is apiKey, nonce, deviceId, which differs from the parameter order;
            // the other side must build the same colon-joined string.
            byte[] rawBytes = mac.doFinal(String.format("%s:%s:%s", apiKey, nonce, deviceId).getBytes(StandardCharsets.UTF_8));
            return (getBase64(rawBytes, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    private String getBase64(String value) {
        return getBase64(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    private String getBase64(byte[] data, int mode) {
        return Base64.encodeToString(data, mode);
    }
}
