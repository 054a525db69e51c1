// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): URL encoding, applied the given number of times.
package com.vallera.oversea.comm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CTITools {
    public static String urlEncode(String text, int times) {
        try {
            for (int i = 0; i < times; i++) text = URLEncoder.encode(text, "UTF-8");
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
