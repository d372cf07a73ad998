/*
 * Part of the stand-in server (see StandInServer): the media that the data names — small
 * placeholder pictures (a solid PNG drawn here), short sounds and videos (a silent WAV), an app package of
 * zeros for the update download — and uploads stored by the run.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private Media() {
    }

    static Response serve(String name, State state) {
        byte[] uploaded = state.uploads.get(name);
        if (uploaded != null) return Response.bytes("application/octet-stream", uploaded);
        if (name.endsWith(".png") || name.endsWith(".jpg")) return Response.bytes("image/png", png(64, 64, name.hashCode() | 0xFF000000));
        if (name.endsWith(".wav") || name.endsWith(".mp3") || name.endsWith(".m4a")) return Response.bytes("audio/wav", wav(1));
        // A video is a short clip of sound alone: the players and the check-in only need its length.
        if (name.endsWith(".mp4")) return Response.bytes("audio/wav", wav(3));
        if (name.endsWith(".apk")) return Response.bytes("application/vnd.android.package-archive", new byte[64 * 1024]);
        return Response.text(404, "no media " + name);
    }

    /** A solid square PNG of one colour. */
    static byte[] png(int w, int h, int argb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((argb >> 16) & 0xFF);
                raw.write((argb >> 8) & 0xFF);
                raw.write(argb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes();
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A silent mono 16 kHz WAV of the given length. */
    static byte[] wav(int seconds) {
        int dataLength = 16000 * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
