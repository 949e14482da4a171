/*
 * Sends the share requests to the cloud through request(). request() parses each JSON answer into
 * an ApiResponse of the given type and hands it to a Reply on the main thread. Accepting one share
 * and accepting all shares both go through accept(). On success, accept() saves each returned
 * share's device with DeviceManager and then reloads the list, so the callback hears onListLoaded
 * afterwards. A delete runs the caller's block before onItemDeleted.
 */
package unnamed;

import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.user.model.bean.MyReceiveSharedBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The shares sent to the account, on the cloud (/sdk/GetReceiveShareList, /sdk/AcceptShare,
 * /sdk/DeleteReceiveShare). An accepted share's device is saved and connected.
 */
public class ReceiveSharedPresenter {
    /**
     * The TypeToken keeps the list's element type for parsing, which List.class alone would lose.
     */
    private static final Type LIST = new TypeToken<List<MyReceiveSharedBean>>() {
    }.getType();
    private final ReceiveSharedContract.Callback callback;

    public ReceiveSharedPresenter(ReceiveSharedContract.Callback callback) {
        this.callback = callback;
    }

    private interface Reply<T> {
        void on(ApiResponse<T> reply, int code, String msg);
    }

    private static <T> void request(String action, String body, Type type, Reply<T> reply) {
        TVTOpenSDK.getInstance().request(action, body, (c, json) -> {
            ApiResponse<T> response = ResponseParser.parse(json, type);
            // An answer that does not parse gets Observable.CODE_BAD_REPLY. Otherwise the cloud's
            // own code is used: code 0 passes the response on, while code 5, for example, gives
            // the Reply null with 5 and the answer's msg.
            int code = response == null ? Observable.CODE_BAD_REPLY : response.code;
            // The message is empty when nothing parsed.
            ThreadUtils.runOnUi(() -> reply.on(code == 0 ? response : null, code, response == null ? "" : response.msg));
        });
    }

    public void getReceiveShareList() {
        ReceiveSharedPresenter.<List<MyReceiveSharedBean>>request("/sdk/GetReceiveShareList", "{}", LIST, (reply, code, msg) -> {
            if (reply != null) {
                callback.onListLoaded(reply.data);
            } else {
                callback.onRefreshFailed(code, msg);
            }
        });
    }

    public void acceptShare(int position, String shareId) {
        // A single share is sent as a one-element list, and its failure is reported with the
        // caller's position.
        accept(Collections.singletonList(shareId), (code, msg) -> callback.onAcceptFailed(position, code, msg));
    }

    public void acceptAllShares(List<String> shareIds) {
        // A failure to accept all shares reaches onFailed with no position.
        accept(shareIds, callback::onFailed);
    }

    private interface Failure {
        void on(int code, String msg);
    }

    /** The cloud answers with the shares accepted; their devices are saved and connected. */
    private void accept(List<String> shareIds, Failure failure) {
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        // The ids are sent in the order given; an empty list sends an empty array.
        shareIds.forEach(ids::add);
        body.add("shareIds", ids);
        ReceiveSharedPresenter.<List<MyReceiveSharedBean>>request("/sdk/AcceptShare", body.toString(), LIST, (reply, code, msg) -> {
            if (reply == null) {
                failure.on(code, msg);
                return;
            }
            // Null data counts as no shares accepted, but the list is still reloaded.
            for (MyReceiveSharedBean share : reply.data == null ? Collections.<MyReceiveSharedBean>emptyList() : reply.data) {
                DeviceManager.INSTANCE.addDevice(share.devName, share.address, share.port, share.user, share.password, share.sn);
            }
            getReceiveShareList();
        });
    }

    public void deleteShare(int position, String shareId, Function2<Integer, String, Unit> block) {
        JsonObject body = new JsonObject();
        body.addProperty("shareId", shareId);
        // The answer is parsed as a single bean; its sn names the device the deleted share
        // belonged to.
        ReceiveSharedPresenter.<MyReceiveSharedBean>request("/sdk/DeleteReceiveShare", body.toString(), MyReceiveSharedBean.class, (reply, code, msg) -> {
            if (reply == null) {
                // A failed delete is reported through onRefreshFailed; the block is not run.
                callback.onRefreshFailed(code, msg);
                return;
            }
            // The block runs first, so a list it edits is already updated when onItemDeleted
            // arrives.
            block.invoke(position, shareId);
            // The sn is an empty string when the answer has no data.
            callback.onItemDeleted(position, reply.data == null ? "" : reply.data.sn);
        });
    }
}
