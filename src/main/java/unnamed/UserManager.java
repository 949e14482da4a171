package unnamed;

import com.beldevo.user.model.bean.UserInfoBeanNew;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The logged-in user's id, "" when nobody is logged in.
     */
    public String getCurrentUser() {
        return UserInfoBeanNew.Companion.getUserId();
    }
}
