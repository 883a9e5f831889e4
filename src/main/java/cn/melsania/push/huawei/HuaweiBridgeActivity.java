/*
 * Receives a Huawei push click as an Intent, rebuilds the message as a JSONObject from the Intent
 * extras, and passes it to PushManager as a PushMessage. Only a positive type extra is forwarded;
 * any other type is reported to PushManager as unsupported. Exceptions are logged, and finish() is
 * reached in every path, so the activity shows nothing.
 */
package cn.melsania.push.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melsania.push.PushMessage;

import org.json.JSONObject;

import unnamed.JsonMapper;
import unnamed.PushManager;
import unnamed.XlogHelper;

public class HuaweiBridgeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XlogHelper.logInfo("Huawei", savedInstanceState);
        Intent intent = getIntent();
        XlogHelper.logInfo("Huawei", intent.toUri(0));
        // -1 stands for a missing type extra, so a missing, zero or negative type goes to the
        // unsupported branch.
        int type = -1;
        try {
            type = intent.getIntExtra("type", -1);
            if (type > 0) {
                // Falls back to "pid" when "id" is missing or negative; the result is written
                // under both keys, so -1 is sent when neither extra exists.
                long pushId = intent.getLongExtra("id", -1);
                if (pushId < 0) {
                    pushId = intent.getLongExtra("pid", -1);
                }
                // rid, cid and prid are added only when positive, so a missing extra (-1) or zero
                // leaves the key out entirely.
                long rid = intent.getLongExtra("rid", -1);
                long cid = intent.getLongExtra("cid", -1);
                long prid = intent.getLongExtra("prid", -1);
                String dstUrl = intent.getStringExtra("url");
                String dataStr = intent.getStringExtra("data");
                String clickCallback = intent.getStringExtra("click_cb");
                JSONObject object = new JSONObject();
                object.put("id", pushId);
                object.put("pid", pushId);
                // A data string that is not valid JSON is logged and skipped, and the message is
                // still delivered without it.
                if (!TextUtils.isEmpty(dataStr)) {
                    try {
                        JSONObject data = new JSONObject(dataStr);
                        object.put("data", data);
                    } catch (Exception e) {
                        XlogHelper.logError("Huawei", e);
                    }
                }
                if (rid > 0) {
                    object.put("rid", rid);
                }
                if (cid > 0) {
                    object.put("cid", cid);
                }
                if (prid > 0) {
                    object.put("prid", prid);
                }
                object.put("type", type);
                if (!TextUtils.isEmpty(dstUrl)) {
                    object.put("url", dstUrl);
                }
                if (!TextUtils.isEmpty(clickCallback)) {
                    // When click_cb parses and contains a data object, is_bridge is set to 1
                    // inside it; an unparsable value is logged and the key is omitted.
                    try {
                        JSONObject click_cb = new JSONObject(clickCallback);
                        JSONObject click_cb_data = click_cb.optJSONObject("data");
                        if (click_cb_data != null) {
                            click_cb_data.put("is_bridge", 1);
                        }
                        object.put("click_cb", click_cb);
                    } catch (Exception e) {
                        XlogHelper.logError("Huawei", e);
                    }
                }
                XlogHelper.logError("Huawei", JsonMapper.toJson(object));
                // The rebuilt JSON is converted under the "hw" tag, and the same tag is passed to
                // handleMessage.
                PushMessage message = PushMessage.fromJson(object, "hw");
                PushManager.getInstance().handleMessage(3, "hw", message);
            } else {
                PushManager.getInstance().reportUnsupported("type[" + type + "] does not support");
                XlogHelper.logError("Huawei", "type[" + type + "] does not support");
            }
        } catch (Exception e) {
            XlogHelper.logError("Huawei", e);
        }
        // Runs after both branches and after any caught exception.
        finish();
    }
}
