/*
 * Stand-in for ICStreamBuffer of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't
 * be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.common;

/**
 * Reads unsigned numbers from a byte array at a moving cursor, big-endian unless set otherwise.
 * Reading past the end throws ArrayIndexOutOfBoundsException.
 */
public class ICStreamBuffer {

    /** Where a seek counts from. */
    public enum ICStreamBufferSeek {
        IC_STREAM_BUFFER_SEEK_BEGIN
    }

    private final byte[] data;
    private int position;
    private boolean littleEndian;

    private ICStreamBuffer(byte[] data) {
        this.data = data;
    }

    public static ICStreamBuffer createWithData(byte[] data) {
        return new ICStreamBuffer(data);
    }

    public void SetLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
    }

    public void Seek(ICStreamBufferSeek origin, int offset) {
        position = offset;
    }

    public void Skip(int count) {
        position += count;
    }

    /** The next byte, 0 to 255. */
    public int ReadByte() {
        return data[position++] & 0xFF;
    }

    /** The next two bytes as one value, 0 to 65535. */
    public int ReadShort() {
        int first = ReadByte();
        int second = ReadByte();
        return littleEndian ? (second << 8) | first : (first << 8) | second;
    }
}
