/*
 * Replacement for the JSON array class bundled in the Alipay SDK, as the converters in
 * app.json.convert read it: a() is the length, a(index) an element. Parsing is handed on to
 * org.json; nested objects and arrays come back as b_2 and a_2.
 */
package org.json.alipay;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 {

    private final JSONArray array;

    public a_2(String json) throws JSONException {
        this(new JSONArray(json));
    }

    a_2(JSONArray array) {
        this.array = array;
    }

    public int a() {
        return array.length();
    }

    public Object a(int index) {
        return b_2.wrap(array.opt(index));
    }
}
