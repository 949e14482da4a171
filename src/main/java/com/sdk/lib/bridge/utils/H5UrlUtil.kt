package com.sdk.lib.bridge.utils

import android.net.Uri

/**
 * The address of an H5 page about a device: the page's url with the device's data id, cloud id and
 * login type, and whether the page shows its own title bar and runs full screen.
 */
class H5UrlUtil {
    companion object {
        fun getUrl(url: String, dataId: String?, cloudId: String?, loginType: Int, showTitle: Boolean,
                   fullScreen: Boolean): String {
            val query = "dataId=" + Uri.encode(dataId ?: "") + "&sn=" + Uri.encode(cloudId ?: "") +
                "&loginType=" + loginType + "&showTitle=" + (if (showTitle) 1 else 0) +
                "&fullScreen=" + (if (fullScreen) 1 else 0)
            return url + (if (url.contains("?")) "&" else "?") + query
        }
    }
}
