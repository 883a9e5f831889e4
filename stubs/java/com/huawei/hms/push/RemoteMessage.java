// Stand-in for Huawei HMS Push's RemoteMessage (com.huawei.hms:push, served only by Huawei's own
// repository): one push message, read from the extras of the intent that delivers it.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    /** extras holds the fields under the keys data, from, to, message_id, sent_time, message_type, ttl, token. */
    public RemoteMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    /** The payload, a JSON string. */
    public String getData() {
        return extras.getString("data");
    }

    /** The payload's top-level fields as strings; empty when it is not a JSON object. */
    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        String data = getData();
        if (data == null) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException ignored) {
            // not a JSON object: no fields
        }
        return map;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public String getTo() {
        return extras.getString("to");
    }

    public String getMessageId() {
        return extras.getString("message_id");
    }

    public long getSentTime() {
        return extras.getLong("sent_time");
    }

    public String getMessageType() {
        return extras.getString("message_type");
    }

    public int getTtl() {
        return extras.getInt("ttl");
    }

    public String getToken() {
        return extras.getString("token");
    }
}
