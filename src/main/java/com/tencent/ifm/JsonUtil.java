/*
 * Serializes a Credential's key and protocol version into a JSON object string, giving an empty
 * string for a null credential or when building the JSON fails.
 */
package com.tencent.ifm;

import com.tencent.itlogin.entity.Credential;

import org.json.JSONException;
import org.json.JSONObject;

//JSON转换工具类

public class JsonUtil {

    //方法：将本地Credential转换为string对象
    public static String credential2String(Credential credential) {
        String strContent = "";

        if (credential == null) {
            return "";
        }
        JSONObject jsObject = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null key or version leaves
            // that field out of the output.
            jsObject.put("Key", credential.getKey());
            jsObject.put("Version", credential.getProtocolVersion());
            strContent = jsObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strContent;
    }
}
