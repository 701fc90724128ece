/*
 * Reads a whole stream into a UTF-8 string.
 */
package jedi.cabbagesdk.module.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CabbageUtil {
    public static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Decoding happens once, at the end, so a multibyte character split across two 4096-byte
        // reads stays whole.
        return out.toString("UTF-8");
    }
}
