/*
 * Provides static helpers for reversible string scrambling and for tagged logcat output. encrypt
 * XORs a string's bytes with a fixed key and encodes the result with the package's Base64 helper,
 * and decode undoes it by Base64-decoding and XORing again, since XOR with the same key reverses
 * itself. bSetPartnerID relies on decode to recover an http address from an encoded path and sends
 * failures to logMessage, whose overloads prefix each line with a calling class name and line
 * number.
 */
package com.renlavel.android.gms.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public class VUtils {

    public static final boolean PRINT_LOG = true;
    public static final String LOG = "RENLAVEL_LOG";

    private static final String RND_STR = "YOUR_XOR_KEY";

    /**
     * getBytes uses the platform default charset while decode reads UTF-8; on Android the default
     * charset is UTF-8, so both directions use the same encoding.
     */
    public static String encrypt(String temp) {
        return Base64.encode(xor(temp.getBytes()));
    }

    public static String decode(String temp) {
        try {
            return new String(xor(Base64.decode(temp)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Each data byte is XORed with the key byte at the same position modulo the key length, j
     * wrapping to 0 past the key's end; with a 4-byte key, data byte 5 uses key byte 1. Output
     * length equals input length, and an empty array gives an empty array.
     */
    private static byte[] xor(byte[] data) {
        int j = 0;
        byte[] buffer = new byte[data.length];
        byte[] rand = RND_STR.getBytes();
        for (int i = 0; i < data.length; i++) {
            buffer[i] = (byte) (data[i] ^ rand[j]);
            if (++j >= rand.length) {
                j = 0;
            }
        }
        return buffer;
    }

    /**
     * Yields the decoded text only if it starts with "http"; a blank path, a raw path that already
     * starts with the partner id, or any decode failure yields "". A leading partner id in the
     * decoded text is stripped first, so with id "ab", decoded "abhttp:x" returns "http:x".
     */
    public static String bSetPartnerID(String aUrlPath, String aPartnerID) {
        if (aUrlPath.trim().length() == 0)
            return "";
        if (aUrlPath.trim().startsWith(aPartnerID))
            return "";
        String dPath = "";
        try {
            dPath = VUtils.decode(aUrlPath.trim());
            if (dPath.startsWith(aPartnerID))
                dPath = dPath.substring(aPartnerID.length());
            if (dPath.startsWith("http"))
                return dPath;

        } catch (Exception e) {
            // A null tag makes the exception overload fall back to the LOG tag.
            logMessage(null, Log.DEBUG, e);
        }
        return "";
    }

    public static void logMessage(String aTAG, int aType, String aMsg) {
        try {
            if (PRINT_LOG) {
                if (aMsg == null)
                    aMsg = "";
                if (aTAG == null)
                    aTAG = LOG;
                // Frame 0 is getStackTrace and frame 1 this method, so entered through the
                // two-argument overload, frame 3 is that overload's caller; only the simple class
                // name after the last dot is kept.
                String mName = Thread.currentThread().getStackTrace()[3].getClassName();
                int idx = mName.lastIndexOf(".");
                mName = mName.substring(idx + 1);
                aMsg = "(" + mName + ":" + Thread.currentThread().getStackTrace()[3].getLineNumber() + ") : " + aMsg;
                Log.println(aType, aTAG, aMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logMessage(String aTAG, int aType, Exception aEx) {
        try {
            if (PRINT_LOG) {
                if (aTAG == null)
                    aTAG = LOG;
                // A null exception returns before anything is logged, whereas the string overload
                // logs an empty text for a null message.
                if (aEx == null)
                    return;
                StringWriter lStringWriter = new StringWriter();
                PrintWriter lPrintWriter = new PrintWriter(lStringWriter);
                aEx.printStackTrace(lPrintWriter);
                String aMsg = lStringWriter.toString();
                if (aMsg == null)
                    aMsg = "";

                String mName = Thread.currentThread().getStackTrace()[3].getClassName();
                int idx = mName.lastIndexOf(".");
                mName = mName.substring(idx + 1);
                aMsg = "(" + mName + ":" + Thread.currentThread().getStackTrace()[3].getLineNumber() + ") : " + aMsg;

                Log.println(aType, aTAG, aMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logMessage(String aTAG, String aMsg) {
        if (PRINT_LOG) {
            VUtils.logMessage(aTAG, Log.DEBUG, aMsg);
        }
    }
}
