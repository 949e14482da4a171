package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The command header that follows the packet header: the command code and the length of the data
 * after this header. Integers are little-endian.
 */
public class CommandHeader {

	public int	command;
	public int dataLength;

	public static int headerSize() {
		return 8;
	}

	public byte[] toBytes() throws IOException {
		return ByteConverter.writer(headerSize()).putInt(command).putInt(dataLength).array();
	}

	/**
	 * dataLen bytes are read first, then command from the next four bytes and dataLength from the
	 * four after. With dataLen 8, that means offsets 8–11 and 12–15.
	 */
	static public CommandHeader parse(byte[] headData, int dataLen) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(headData);
		// 包装数据输入流
		DataInputStream dis = new DataInputStream(bais);
		ByteConverter convert = new ByteConverter();
		CommandHeader binHead = new CommandHeader();

		// 跳过前 dataLen 个字节
		dis.read(headData, 0, dataLen);
		byte[] dataBytes = new byte[4];
		// 读取command
		dis.read(dataBytes, 0, 4);
		binHead.command = convert.bytesToInt(dataBytes);
		// 读取dataLength
		dis.read(dataBytes, 0, 4);
		binHead.dataLength = convert.bytesToInt(dataBytes);

		bais.close();
		dis.close();

		return binHead;
	}
}
