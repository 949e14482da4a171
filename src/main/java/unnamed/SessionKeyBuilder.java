package unnamed;

import com.beldevo.user.model.bean.UserInfoBeanNew;

/**
 * The key the push server knows a login by.
 */
public class SessionKeyBuilder {
    /**
     * The user's id, followed by ":" and extra when extra is given; "" when nobody is logged in.
     */
    public static String build(UserInfoBeanNew user, String extra) {
        if (user == null || user.getUserId().isEmpty()) {
            return "";
        }
        return extra == null || extra.isEmpty() ? user.getUserId() : user.getUserId() + ":" + extra;
    }
}
