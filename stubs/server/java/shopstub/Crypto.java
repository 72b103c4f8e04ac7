// Part of the stand-in for the shop and push servers (see ShopServer.java).
package shopstub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the app's util/CryptoUtil scheme: AES/CBC/PKCS5Padding, key = the first 16
 * UTF-8 bytes of the key string (zero-padded when shorter), IV = the same 16 bytes; plain text
 * UTF-8, cipher text Base64 (line breaks allowed).
 */
final class Crypto {

    private Crypto() {}

    /** The plain text of the app's encrypted value, or null when it does not decrypt. */
    static String decrypt(String text, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
