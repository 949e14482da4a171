package unnamed;

import java.util.List;

/** A page of service messages and how many there are in all. */
public class ServiceMsgListBean {
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;

    public int total;
    public List<ServiceMsg> list;

    public static class ServiceMsg {
        public String msgId;
        public String msgType;
        public String title;
        public String content;
        /** Seconds. */
        public long time;
        public int status;
    }
}
