package unnamed;

import com.beldevo.launch.LaunchApplication;
import com.comelitgroup.tvtappandroid.R;

/**
 * Error codes of the cloud platform, each with its message.
 */
public enum ErrorCode {
    TD200(200, R.string.ErrorCode_TD200),
    TD7002(7002, R.string.ErrorCode_TD7002),
    TD7085(7085, R.string.ErrorCode_TD7085),
    TD7096(7096, R.string.ErrorCode_TD7096),
    TD21120(21120, R.string.ErrorCode_TD21120);

    private final int code;
    private final int id;

    ErrorCode(int code, int id) {
        this.code = code;
        this.id = id;
    }

    public int code() {
        return code;
    }

    /**
     * The message's string resource.
     */
    public int id() {
        return id;
    }

    public String msg() {
        return LaunchApplication.getInstance().getString(id);
    }

    /**
     * null for a code that is not listed.
     */
    public static ErrorCode getEnum(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }

    /**
     * The message of a code; an unlisted code gives the generic message with the number.
     */
    public static String getStatusMsg(int code) {
        ErrorCode errorCode = getEnum(code);
        if (errorCode == null) {
            return LaunchApplication.getInstance().getString(R.string.ErrorCode_Unknown, code);
        }
        return LaunchApplication.getInstance().getString(errorCode.id);
    }
}
