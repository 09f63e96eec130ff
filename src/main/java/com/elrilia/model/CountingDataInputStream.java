/*
 * Reads little-endian numbers from a stream and keeps a running count of bytes read. Each read
 * goes through an inner DataInputStream over the same stream and adds the bytes it consumes to
 * bytesRead; reads inherited from FilterInputStream are not counted. Char, double, line and UTF
 * reads throw UnsupportedOperationException.
 */
package com.elrilia.model;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingDataInputStream extends FilterInputStream
    implements DataInput
{

    /**
     * Counts the bytes requested by the DataInput methods here, including those passed to
     * skipBytes.
     */
    public int getBytesRead()
    {
        return bytesRead;
    }

    public CountingDataInputStream(InputStream in)
    {
        super(in);
        dataStream = new DataInputStream(in);
        bytesRead = 0;
    }

    public boolean readBoolean()
        throws IOException
    {
        bytesRead = bytesRead + 1;
        return dataStream.readBoolean();
    }

    public byte readByte()
        throws IOException
    {
        bytesRead = bytesRead + 1;
        return dataStream.readByte();
    }

    public char readChar()
        throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public double readDouble()
        throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public float readFloat()
        throws IOException, EOFException
    {
        // Takes its bit pattern from readInt, so it is little-endian and counts four bytes.
        return Float.intBitsToFloat(readInt());
    }

    public void readFully(byte buffer[])
        throws IOException, EOFException
    {
        bytesRead = bytesRead + buffer.length;
        dataStream.readFully(buffer);
    }

    public void readFully(byte buffer[], int offset, int length)
        throws IOException, EOFException
    {
        bytesRead = bytesRead + length;
        dataStream.readFully(buffer, offset, length);
    }

    public int readInt()
        throws IOException, EOFException
    {
        int value = 0;
        // Lowest byte first: bytes 01 02 00 00 give 0x0201 = 513.
        for (int i = 0; i < 32; i += 8)
            value |= (dataStream.readByte() & 0xff) << i;

        bytesRead = bytesRead + 4;
        return value;
    }

    public String readLine()
        throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long readLong()
        throws IOException, EOFException
    {
        long value = 0L;
        int i = 0;
        do
        {
            if (i >= 64)
            {
                bytesRead = bytesRead + 8;
                return value;
            }
            // Same byte order as readInt, spread over eight bytes.
            value |= (long)(dataStream.readByte() & 0xff) << i;
            i += 8;
        } while (true);
    }

    public short readShort()
        throws IOException, EOFException
    {
        // Low byte first, then the short cast restores the sign: FF FF gives -1.
        int value = dataStream.readByte() & 0xff | (dataStream.readByte() & 0xff) << 8;
        bytesRead = bytesRead + 2;
        return (short)value;
    }

    public String readUTF()
        throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int readUnsignedByte()
        throws IOException, EOFException
    {
        bytesRead = bytesRead + 1;
        return dataStream.readUnsignedByte();
    }

    public int readUnsignedShort()
        throws IOException
    {
        // Same byte order but kept unsigned: FF FF gives 65535.
        int value = dataStream.readByte() & 0xff | (dataStream.readByte() & 0xff) << 8;
        bytesRead = bytesRead + 2;
        return value;
    }

    public int skipBytes(int n)
        throws IOException
    {
        // Adds n to the count, not the number of bytes actually skipped.
        bytesRead = bytesRead + n;
        return dataStream.skipBytes(n);
    }

    private DataInputStream dataStream;
    private int bytesRead;
}
