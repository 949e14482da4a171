package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The device's answer to a successful login: firmware version (one byte per part, e.g. 0x05010200
 * for 5.1.2, a non-zero last byte marks a beta), build date, id, name, MAC address and a set of
 * one-byte capability flags.
 */
public class DeviceInfoReply {
    private static final int SIZE = 100;

    public int softVersion;
    public int buildDate;
    public int deviceId;
    public int deviceFrom;
    public byte[] deviceName;
    public byte[] mac;
    public byte encryptedStream;
    public byte audioSupport;
    public byte talkSupport;
    public byte ptzFlag;
    public byte active;
    public byte snapshotFlag;
    public byte videoFlag;
    public byte smartAlarmFlag;
    public byte faceFlag;
    public byte faceMatchFlag;
    public byte thermalFlag;
    public byte temperatureFlag;

    public static DeviceInfoReply parse(byte[] data, int offset) throws IOException {
        ByteBuffer buffer = ByteConverter.reader(data, offset, SIZE);
        DeviceInfoReply reply = new DeviceInfoReply();
        reply.softVersion = buffer.getInt();
        reply.buildDate = buffer.getInt();
        reply.deviceId = buffer.getInt();
        reply.deviceFrom = buffer.getInt();
        reply.deviceName = ByteConverter.bytes(buffer, 64);
        reply.mac = ByteConverter.bytes(buffer, 8);
        reply.encryptedStream = buffer.get();
        reply.audioSupport = buffer.get();
        reply.talkSupport = buffer.get();
        reply.ptzFlag = buffer.get();
        reply.active = buffer.get();
        reply.snapshotFlag = buffer.get();
        reply.videoFlag = buffer.get();
        reply.smartAlarmFlag = buffer.get();
        reply.faceFlag = buffer.get();
        reply.faceMatchFlag = buffer.get();
        reply.thermalFlag = buffer.get();
        reply.temperatureFlag = buffer.get();
        return reply;
    }
}
