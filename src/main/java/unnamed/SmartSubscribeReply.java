package unnamed;

import java.io.IOException;

/** The reply to a smart event subscription: the address the device sends events from. */
public class SmartSubscribeReply {
    public byte[] serverAddress;

    public static SmartSubscribeReply parse(byte[] data, int offset) throws IOException {
        SmartSubscribeReply reply = new SmartSubscribeReply();
        reply.serverAddress = ByteConverter.bytes(ByteConverter.reader(data, offset, 64), 64);
        return reply;
    }
}
