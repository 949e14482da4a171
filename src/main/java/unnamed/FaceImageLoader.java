package unnamed;

/** Pictures a search asks a device for. */
public interface FaceImageLoader {
    /**
     * Hears the pictures: tag is the key the request was sent with. It is a session's response
     * callback too: a snapshot reply becomes onGetFaceImage.
     */
    interface Callback extends ServerCommon.ResponseCallback {
        void onGetFaceImage(int code, String tag, ServerMessage.FaceImage image);

        void onProgress(int result, String key, int length);

        @Override
        default void onResponse(int errorCode, String key, ServerMessage.SnapResult result) {
            onGetFaceImage(errorCode, key, ServerMessage.FaceImage.from(result));
        }
    }
}
