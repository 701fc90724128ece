package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Stand-in for Walle's channel reader: finds the APK signing block of the installed APK and reads
 * "channel" from the JSON its Walle entry (id 0x71777777) holds; the default when there is none.
 */
public class WalleChannelReader {

    public static String getChannel(Context context, String defaultChannel) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            FileChannel ch = apk.getChannel();
            ByteBuffer tail = read(ch, Math.max(0, ch.size() - 65557), (int) Math.min(ch.size(), 65557));
            int eocd = tail.limit() - 22;
            while (eocd >= 0 && tail.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            long cd = tail.getInt(eocd + 16) & 0xffffffffL;
            ByteBuffer foot = read(ch, cd - 24, 24);
            if (foot.getLong(8) == 0x20676953204b5041L && foot.getLong(16) == 0x3234206b636f6c42L) {
                long size = foot.getLong(0);
                ByteBuffer pairs = read(ch, cd - size, (int) size - 24);
                while (pairs.remaining() >= 12) {
                    int len = (int) pairs.getLong();
                    int next = pairs.position() + len;
                    if (pairs.getInt() == 0x71777777) {
                        byte[] value = new byte[len - 4];
                        pairs.get(value);
                        return new JSONObject(new String(value, "UTF-8")).optString("channel", defaultChannel);
                    }
                    pairs.position(next);
                }
            }
        } catch (Exception e) {
            // no readable APK or no Walle entry
        }
        return defaultChannel;
    }

    private static ByteBuffer read(FileChannel ch, long pos, int len) throws java.io.IOException {
        ByteBuffer buf = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        ch.read(buf, pos);
        buf.flip();
        return buf;
    }
}
