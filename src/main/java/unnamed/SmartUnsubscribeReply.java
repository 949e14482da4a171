package unnamed;

import java.io.IOException;

/** The result code of ending a smart event subscription. */
public class SmartUnsubscribeReply {
    public int result;

    public static SmartUnsubscribeReply parse(byte[] data, int offset) throws IOException {
        SmartUnsubscribeReply reply = new SmartUnsubscribeReply();
        reply.result = ByteConverter.reader(data, offset, 4).getInt();
        return reply;
    }
}
