/*
 * Builds the key and IV once from one key string. Each aesEncode call then makes a new Cipher,
 * encrypts the UTF-8 bytes of the text, and returns the result as Base64 text.
 */
package kr.co.draviria.iotpass.lte.user.utils;

import org.apache.commons.codec.binary.Base64;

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
 * AES-256/CBC of a text under a 32-character key, whose first 16 characters are the IV; the result
 * is Base64 text (24 characters for up to 15 bytes of text).
 */
public class AES256Util {
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    /**
     * The key has to give at least 32 bytes in UTF-8, or SecretKeySpec throws
     * IllegalArgumentException. Only the first 32 bytes form the key, and the first 16 of those
     * same bytes are the IV.
     */
    public AES256Util(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("UTF-8");
        keySpec = new SecretKeySpec(keyBytes, 0, 32, "AES");
        ivSpec = new IvParameterSpec(keyBytes, 0, 16);
    }

    public String aesEncode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // A new Cipher on each call means calls share no cipher state. Only the key and IV fields
        // are shared.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding pads the text up to the next full 16-byte block. A 16-byte text takes two
        // blocks, 32 bytes, which Base64 turns into 44 characters.
        return new String(Base64.encodeBase64(cipher.doFinal(str.getBytes("UTF-8"))), "US-ASCII");
    }
}
