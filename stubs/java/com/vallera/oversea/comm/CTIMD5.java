// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): the MD5 of bytes as lower-case hex.
package com.vallera.oversea.comm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CTIMD5 {
    public static String toMd5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
