package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class BinaryHeader {

	public int	firstValue;
	public int secondValue;

	/**
	 * dataLen bytes are read first, then firstValue from the next four bytes and secondValue from
	 * the four after. With dataLen 8, that means offsets 8–11 and 12–15.
	 */
	static public BinaryHeader parse(byte[] headData, int dataLen) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(headData);
		// 包装数据输入流
		DataInputStream dis = new DataInputStream(bais);
		ByteConverter convert = new ByteConverter();
		BinaryHeader binHead = new BinaryHeader();

		// 跳过前 dataLen 个字节
		dis.read(headData, 0, dataLen);
		byte[] dataBytes = new byte[4];
		// 读取first
		dis.read(dataBytes, 0, 4);
		binHead.firstValue = convert.bytesToInt(dataBytes);
		// 读取second
		dis.read(dataBytes, 0, 4);
		binHead.secondValue = convert.bytesToInt(dataBytes);

		bais.close();
		dis.close();

		return binHead;
	}
}
