/*
 * Builds reply bodies as a JSON object with a code and a desc. Success is code 0 with the desc
 * "success".
 */
package com.ys.util;

import com.alibaba.fastjson.JSONObject;

public class JsonMessageBuilder {

    public static String success() {
        return failure(0, "success");
    }

    public static String failure(int code, String desc) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("desc", desc);
        return json.toJSONString();
    }
}
