/*
 * Encrypts a string with AES in ECB mode and PKCS5 padding and returns the ciphertext as
 * single-line Base64.
 */
package com.obsalio.crypto;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{

    public static String encrypt(String strKey, String strData)
    {
        Key key = null;
        byte[] encrypt = null;
        try
        {
            key = buildKey(strKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Padding rounds the data up to the next 16-byte block, so 5 bytes of input become 16
            // bytes of ciphertext and 24 Base64 characters.
            encrypt = cipher.doFinal(strData.getBytes());

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(encrypt, Base64.NO_WRAP);
    }

    private static Key buildKey(String key)
    {
        try
        {
            // The key string's bytes in the platform default charset are used directly, so they
            // must come to 16, 24 or 32 bytes or cipher.init throws.
            return new SecretKeySpec(key.getBytes(), "AES");
        } catch (Exception e)
        {
            e.printStackTrace();
            // Rethrown after logging, so the failure ends up in encrypt's catch block.
            throw e;
        }
    }
}
