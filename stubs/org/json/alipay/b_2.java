/*
 * Replacement for the JSON object class bundled in the Alipay SDK, as the converters in
 * app.json.convert read it: b(name) says whether the name is there, a(name) gives its value.
 * Parsing is handed on to org.json; nested objects and arrays come back as b_2 and a_2.
 */
package org.json.alipay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {

    private final JSONObject object;

    public b_2(String json) throws JSONException {
        this(new JSONObject(json));
    }

    b_2(JSONObject object) {
        this.object = object;
    }

    public boolean b(String name) {
        return object.has(name);
    }

    public Object a(String name) {
        return wrap(object.opt(name));
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new b_2((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new a_2((JSONArray) value);
        }
        return value;
    }
}
