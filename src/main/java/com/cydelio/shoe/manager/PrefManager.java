/*
 * Stores app data in one private SharedPreferences file named by BaseConfig.SHARE_PREFS_NAME. put
 * serialises any object to a JSON string with Jackson, and getObject parses it back into the given
 * class; string sets are stored natively. setContext must run before any other method, because
 * preferences is null until then.
 */
package com.cydelio.shoe.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelio.shoe.config.BaseConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地保存的数据；对象以 JSON 形式保存在 SharedPreferences 中
 */
public class PrefManager {

    private static final PrefManager instance = new PrefManager();
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private SharedPreferences preferences;

    public static PrefManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        preferences = context.getSharedPreferences(BaseConfig.SHARE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * value 为 null 时删除该项
     */
    public void put(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        try {
            // apply writes asynchronously; a serialisation error is only printed, leaving any
            // earlier value under the key in place.
            preferences.edit().putString(key, mapper.writeValueAsString(value)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> T getObject(String key, Class<T> clazz) {
        // A missing key gives null, and so does stored JSON that no longer parses into clazz.
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(String key) {
        // Returns a copy because Android forbids modifying the set SharedPreferences returns; the
        // empty default means the result is never null.
        return new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
    }
}
