/*
 * Checks that the ids of received push messages are stored per user: an id added while a user is
 * logged in is gone after a reload while logged out, and back after a reload with the same user
 * logged in.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ids of the push messages already received, kept per user.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgIdCacheTest {
    @Test
    public void idsAreKeptForTheirUserOnly() {
        // The cache's storage sits under the app's files directory for this test.
        GlobalUnit.dataRootPath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        DnsHelper.clearCache();
        // The user id comes from the saved user info; isLogin decides whether loadMsgIds loads
        // that user's ids.
        PrefsReader.put("userInfo", "{\"userId\":\"u2\"}");
        PrefsReader.putBoolean("isLogin", true);
        MsgIdCache.INSTANCE.loadMsgIds();
        MsgIdCache.INSTANCE.addMsgId("m1");

        PrefsReader.putBoolean("isLogin", false);
        MsgIdCache.INSTANCE.loadMsgIds();
        // While logged out, the reload shows none of the user's ids.
        assertFalse(MsgIdCache.INSTANCE.containsMsgId("m1"));

        PrefsReader.putBoolean("isLogin", true);
        MsgIdCache.INSTANCE.loadMsgIds();
        // The id is read back from the user's storage, not kept in memory from before.
        assertTrue(MsgIdCache.INSTANCE.containsMsgId("m1"));
    }
}
