/*
 * Sends the list and cancel requests through TVTOpenSDK, parses each reply with ResponseParser,
 * and reports to the ShareListListener on the UI thread. Failures of either request go to
 * onLoadFailed, with CODE_BAD_REPLY and an empty message when the reply was unreadable.
 */
package unnamed;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.user.model.bean.MySendSharedBean;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The shares the account sent, read and cancelled on the cloud (/sdk/GetSendShareList, /sdk/CancelShare). */
public class SendSharePresenter {
    private final ShareListListener callback;

    public SendSharePresenter(ShareListListener callback) {
        this.callback = callback;
    }

    public void loadList() {
        TVTOpenSDK.getInstance().request("/sdk/GetSendShareList", "{}", (code, json) -> {
            // Parsing runs on whatever thread the SDK calls back on; only the listener calls are
            // moved to the UI thread.
            ApiResponse<List<MySendSharedBean>> reply = ResponseParser.parse(json,
                    new TypeToken<List<MySendSharedBean>>() {
                    }.getType());
            ThreadUtils.runOnUi(() -> {
                if (reply != null && reply.code == 0) {
                    // data can be null when a successful reply has no data field.
                    callback.onLoaded(reply.data);
                } else {
                    callback.onLoadFailed(reply == null ? Observable.CODE_BAD_REPLY : reply.code, 0, reply == null ? "" : reply.msg);
                }
            });
        });
    }

    public void cancelShare(int position, String shareId, Function2<Integer, String, Unit> block) {
        JsonObject body = new JsonObject();
        body.addProperty("shareId", shareId);
        TVTOpenSDK.getInstance().request("/sdk/CancelShare", body.toString(), (code, json) -> {
            ApiResponse<Object> reply = ResponseParser.parse(json, Object.class);
            ThreadUtils.runOnUi(() -> {
                if (reply != null && reply.code == 0) {
                    // The block runs first, with the position and id it was given, and only then
                    // does the listener hear of the deletion.
                    block.invoke(position, shareId);
                    callback.onDeleted(position, reply.msg);
                } else {
                    callback.onLoadFailed(reply == null ? Observable.CODE_BAD_REPLY : reply.code, 0, reply == null ? "" : reply.msg);
                }
            });
        });
    }
}
