package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Precedes a text request or reply (an HTTP-style request, an XML reply): the sequence number that
 * pairs a reply with its request, and the text length.
 */
public class MessageHeader {
    public int sequence;
    public int length;

    public static int headerSize() {
        return 8;
    }

    public static MessageHeader parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, headerSize());
        MessageHeader header = new MessageHeader();
        header.sequence = buffer.getInt();
        header.length = buffer.getInt();
        return header;
    }

    public byte[] toBytes() throws IOException {
        return ByteConverter.writer(headerSize()).putInt(sequence).putInt(length).array();
    }
}
