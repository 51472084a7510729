/*
 * Reads a whole file or stream into one byte array. The path form closes its own stream, while the
 * stream form leaves closing to the caller.
 */
package cn.caltelio.sdk.wallet.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileBytesUtil {
    private FileBytesUtil() {
    }

    public static byte[] readBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return readBytes(in);
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 only at end of stream; a chunk may hold fewer than 8192 bytes.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
