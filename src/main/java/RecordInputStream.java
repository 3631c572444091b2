/*
 * Extends DataInputStream with three readers: a CR/LF-terminated byte line, a Counter filled from
 * the stream, and a string decoded with SdkMain.lockA's key, where one fixed marker string reads
 * back as null.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class RecordInputStream extends DataInputStream
{
    public RecordInputStream(InputStream in)
    {
        super(in);
    }

    public final String readTextLine() throws IOException
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            byte b;
            while ((b = readByte()) != '\r' && b != '\n') sb.append((char) (b & 0xff));
            // After a CR, one more byte is consumed without being checked.
            if (b == '\r') readByte();
        }
        catch (EOFException eofexception)
        {
        }
        // An empty line and an immediate end of stream both give null.
        if (sb.length() > 0) return sb.toString();
        else return null;
    }

    public final Counter readRecord() throws IOException
    {
        Counter record;
        (record = new Counter(0)).readFrom(this);
        return record;
    }

    public final String readDecodedString() throws IOException
    {
        String enc = AppUtilities.encodeUtf(AppUtilities.decodeString(readUTF(), SdkMain.lockA.getKey(), false), false);
        if ("_1dRe3seTv3_".equals(enc)) return null;
        else return enc;
    }
}
