/*
 * Stand-in for opuslib's OpusTool (not the real library): it recognises Ogg Opus files and decodes
 * them to 16-bit PCM WAV files at 48 kHz. The Ogg pages and packets are parsed here (OpusHead gives
 * the channel count, pre-skip and output gain; OpusTags is skipped) and the audio packets are
 * decoded with Concentus. Mono and stereo streams are supported.
 */
package top.oply.opuslib;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OpusTool {

    private static final int SAMPLE_RATE = 48000;
    /** Longest Opus frame: 120 ms at 48 kHz. */
    private static final int MAX_FRAME_SIZE = 5760;
    private static final int WAV_HEADER_SIZE = 44;

    /** Returns 1 if the file starts with an Ogg page whose first packet is an OpusHead, else 0. */
    public int isOpusFile(String path) {
        byte[] head = new byte[27 + 255 + 8];
        int length = 0;
        try (InputStream in = new FileInputStream(path)) {
            int n;
            while (length < head.length && (n = in.read(head, length, head.length - length)) > 0) {
                length += n;
            }
        } catch (IOException e) {
            return 0;
        }
        if (length < 27 || !startsWith(head, 0, "OggS")) {
            return 0;
        }
        int bodyStart = 27 + (head[26] & 0xFF);
        return bodyStart + 8 <= length && startsWith(head, bodyStart, "OpusHead") ? 1 : 0;
    }

    /**
     * Decodes the Ogg Opus file at in to a WAV file at out. The option string is not used.
     * Returns 1 on success and 0 on failure (the output file is then removed).
     */
    public int decode(String in, String out, String option) {
        try {
            long[] lastGranule = new long[]{-1};
            List<byte[]> packets = readPackets(readFile(in), lastGranule);
            byte[] head = packets.isEmpty() ? new byte[0] : packets.get(0);
            if (head.length < 19 || !startsWith(head, 0, "OpusHead")) {
                throw new IOException("No OpusHead packet");
            }
            int channels = head[9] & 0xFF;
            int preSkip = (head[10] & 0xFF) | (head[11] & 0xFF) << 8;
            int gain = (short) ((head[16] & 0xFF) | (head[17] & 0xFF) << 8);
            int mappingFamily = head[18] & 0xFF;
            boolean singleStream = mappingFamily == 0 || (head.length > 19 && head[19] == 1);
            if (channels < 1 || channels > 2 || !singleStream) {
                throw new IOException("Unsupported channel layout");
            }
            OpusDecoder decoder = new OpusDecoder(SAMPLE_RATE, channels);
            decoder.setGain(gain);

            // Output covers sample positions [preSkip, end); the last page's granule position
            // marks the end, which trims the padding of the final packet.
            long end = lastGranule[0] > preSkip ? lastGranule[0] : Long.MAX_VALUE;
            long position = 0;
            long dataBytes = 0;
            short[] pcm = new short[MAX_FRAME_SIZE * channels];
            byte[] bytes = new byte[pcm.length * 2];
            try (RandomAccessFile wav = new RandomAccessFile(out, "rw")) {
                wav.setLength(0);
                wav.write(new byte[WAV_HEADER_SIZE]);
                // Packet 0 is OpusHead and packet 1 is OpusTags.
                for (int i = 2; i < packets.size(); i++) {
                    byte[] packet = packets.get(i);
                    int samples = decoder.decode(packet, 0, packet.length, pcm, 0, MAX_FRAME_SIZE,
                            false);
                    long from = Math.max(position, preSkip);
                    long to = Math.min(position + samples, end);
                    int count = 0;
                    for (long s = from; s < to; s++) {
                        for (int c = 0; c < channels; c++) {
                            short value = pcm[(int) (s - position) * channels + c];
                            bytes[count++] = (byte) value;
                            bytes[count++] = (byte) (value >> 8);
                        }
                    }
                    wav.write(bytes, 0, count);
                    dataBytes += count;
                    position += samples;
                }
                wav.seek(0);
                wav.write(wavHeader(channels, dataBytes));
            }
            return 1;
        } catch (IOException | OpusException | RuntimeException e) {
            new File(out).delete();
            return 0;
        }
    }

    /**
     * Splits the first logical stream of an Ogg file into packets. lastGranule[0] receives the
     * granule position of the stream's last page that has one.
     */
    private static List<byte[]> readPackets(byte[] data, long[] lastGranule) throws IOException {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        ByteBuffer le = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        long serial = -1;
        int pos = 0;
        while (pos + 27 <= data.length) {
            if (!startsWith(data, pos, "OggS")) {
                throw new IOException("Bad Ogg page at " + pos);
            }
            long granule = le.getLong(pos + 6);
            long pageSerial = le.getInt(pos + 14) & 0xFFFFFFFFL;
            int segments = data[pos + 26] & 0xFF;
            int body = pos + 27 + segments;
            if (body > data.length) {
                break;
            }
            if (serial == -1) {
                serial = pageSerial;
            }
            int offset = body;
            for (int i = 0; i < segments; i++) {
                int lacing = data[pos + 27 + i] & 0xFF;
                if (offset + lacing > data.length) {
                    return packets;
                }
                if (pageSerial == serial) {
                    packet.write(data, offset, lacing);
                    // A lacing value below 255 ends the packet; 255 means it continues.
                    if (lacing < 255) {
                        packets.add(packet.toByteArray());
                        packet.reset();
                    }
                }
                offset += lacing;
            }
            if (pageSerial == serial && granule != -1) {
                lastGranule[0] = granule;
            }
            pos = offset;
        }
        return packets;
    }

    private static byte[] wavHeader(int channels, long dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) channels).putInt(SAMPLE_RATE);
        b.putInt(SAMPLE_RATE * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
        return b.array();
    }

    private static byte[] readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static boolean startsWith(byte[] data, int offset, String magic) {
        if (offset + magic.length() > data.length) {
            return false;
        }
        for (int i = 0; i < magic.length(); i++) {
            if (data[offset + i] != magic.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
