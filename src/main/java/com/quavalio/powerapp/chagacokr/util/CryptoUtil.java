/*
 * Static AES helpers. encrypt and decrypt each build a fresh Cipher through cipher(), which turns
 * the key string into 16 bytes and uses the same bytes as the IV. A value therefore decrypts only
 * under a key whose first 16 UTF-8 bytes match the key used to encrypt it. Crypto failures reach
 * the caller as the checked exceptions listed.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the values the server exchanges with the app. Scheme: AES/CBC/PKCS5Padding, 128-bit.
 * The key is the first 16 bytes of the caller's key string in UTF-8 (the callers' keys are 19 or
 * 26 characters; a shorter key would be padded with zero bytes), and the IV is those same 16 bytes. Plain text is UTF-8; the cipher text is
 * Base64 (standard alphabet, with padding, no line breaks). decrypt also accepts Base64 with line
 * breaks.
 */
public class CryptoUtil {

    public static String encrypt(String plain, String key) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding always fills to a multiple of 16 bytes. For example, a 5-byte plain text
        // becomes 16 bytes, which encode to 24 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, String key) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
        // A wrong key typically ends in BadPaddingException from doFinal. Malformed Base64 makes
        // decode throw IllegalArgumentException, which is unchecked and not declared.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        // The array starts zero-filled, and only up to 16 bytes are copied in, so longer keys are
        // cut. The cut counts bytes, not characters: a 19-character ASCII key keeps its first 16
        // characters, while a 3-byte UTF-8 character can be split.
        byte[] keyBytes = new byte[16];
        byte[] given = key.getBytes("UTF-8");
        System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Because the IV is fixed for a given key, the same plain text under the same key always
        // gives the same cipher text.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
