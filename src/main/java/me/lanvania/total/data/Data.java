package me.lanvania.total.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record that a Query finds, e.g. an installed plugin's package.json. A missing field reads as
 * "".
 */
public class Data extends JSONObject {
    public Data(String json) throws JSONException {
        super(json);
    }

    @Override
    public String getString(String name) {
        return optString(name);
    }
}
