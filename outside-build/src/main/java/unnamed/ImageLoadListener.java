/*
 * Receives the lifecycle of an image load for a URI and its target view: start, completion with
 * the bitmap, failure with a reason, or cancellation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadListener {
    /**
     * 加载开始
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * 加载完成
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * 加载失败
     */
    void onLoadingFailed(String imageUri, View view, ImageFailReason failReason);

    /**
     * 取消任务完成
     */
    void onLoadingCancelled(String imageUri, View view);

}
