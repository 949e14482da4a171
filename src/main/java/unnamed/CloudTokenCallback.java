/*
 * Receives a cloud-storage token reply, null when the request failed or could not be read,
 * together with the request it answers.
 */
package unnamed;

import com.beldevo.cloudstorage.CloudStorageSDK;
import com.beldevo.cloudstorage.bean.CloudStorageTokenBean;

public interface CloudTokenCallback {
    void onTokenReceived(CloudStorageTokenBean cloudStorageTokenBean, CloudStorageSDK.TokenRequest pushToken);
}
