/*
 * Computes the lowercase hexadecimal MD5 of a string's UTF-8 bytes with one MessageDigest shared
 * by all callers. The digest is created once in the static initializer, and md5 is synchronized
 * because the shared digest holds state between update and digest.
 */
package com.obsalio.crypto;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util
{
    /**
     * Indexed by a nibble value from 0 to 15, which gives lowercase hex output.
     */
    private static final char[] HEX_DIGITS =
    { '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f' };
    /**
     * digest() resets this object after each hash, so every md5 call starts from an empty state.
     */
    private static MessageDigest digest;

    static
    {
        try
        {
            digest = MessageDigest
                    .getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae)
        {
            Log.e("Md5", "Get MD5 Digest failed.");
        }
    }

    public static synchronized String md5(String content)
    {
        try
        {
            digest.update(content.getBytes("UTF-8"));
            byte[] byteHash = digest.digest();
            StringBuilder sb = new StringBuilder(
                    byteHash.length * 2);
            for (int i = 0; i < byteHash.length; i++)
            {
                // The byte is sign-extended to int, and masking with 0xF0 before the shift drops
                // those sign bits: byte 0xAB (-85) gives 0xA0, shifted to 10 for 'a', and the low
                // nibble 0x0B gives 'b', so a 16-byte hash becomes 32 characters.
                int bt = (byteHash[i] & 0xF0) >>> 4;
                sb.append(HEX_DIGITS[bt]);
                bt = byteHash[i] & 0x0F;
                sb.append(HEX_DIGITS[bt]);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // Callers get null when UTF-8 encoding is not available.
            return null;
        }

    }
}
