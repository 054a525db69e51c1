// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): standard Base64, no line wrapping.
package com.vallera.oversea.comm;

import java.util.Base64;

public class CTIBase64 {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
