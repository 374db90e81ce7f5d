/*
 * Holds two static key strings and a private routine that RSA-encrypts APP_KEY using PUBLIC_KEY
 * and returns the result as Base64 text.
 */
package com.Renvenix.MuApp.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class RSAEncryptDecrypt {
    private static String PUBLIC_KEY = "";
    private static String APP_KEY = "";


    /**
     * Wraps PUBLIC_KEY's bytes in a key spec, encrypts APP_KEY's bytes with the provider's default
     * RSA transformation, and Base64-encodes with DEFAULT, which inserts line breaks. Any listed
     * exception leaves the initial empty result.
     */
    private static String generateEncAPP_KEY() {

        String encryptedAPPkey = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(PUBLIC_KEY.getBytes(), "RSA");
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encryptedAppKey = cipher.doFinal(APP_KEY.getBytes());
            encryptedAPPkey = Base64.encodeToString(encryptedAppKey, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
        }

        return encryptedAPPkey;
    }

    public static String getEncAPP_KEY() {

        return "";
    }

}
