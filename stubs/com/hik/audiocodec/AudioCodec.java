package com.hik.audiocodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the two-way talk audio codec library. G.711 mu-law (type 1) and A-law (type 2)
 * are coded for real: one coded byte per 16-bit little-endian mono PCM sample. The wideband
 * (type 0) and ADPCM (type 3) codecs are not provided: opening them fails with -1.
 */
public class AudioCodec {
    private static final AudioCodec INSTANCE = new AudioCodec();

    private static final int TYPE_MULAW = 1;
    private static final int TYPE_ALAW = 2;

    public static AudioCodec getInstance() { return INSTANCE; }

    private final Map<Integer, Integer> mDecoders = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> mEncoders = new HashMap<Integer, Integer>();
    private int mNextHandle = 0;

    public synchronized int OpenAudioDecoder(int type) { return open(mDecoders, type); }

    public synchronized int CloseAudioDecoder(int handle) {
        return (mDecoders.remove(handle) != null) ? 0 : -1;
    }

    /** Decodes inLen coded bytes into out; returns the number of PCM bytes written. */
    public int DecodeAudioData(int handle, byte[] in, int inLen, byte[] out) {
        Integer type;
        synchronized (this) {
            type = mDecoders.get(handle);
        }
        if (type == null) {
            return 0;
        }
        int n = Math.min(inLen, out.length / 2);
        for (int i = 0; i < n; i++) {
            int sample = (type == TYPE_MULAW) ? ulawToLinear(in[i] & 0xFF) : alawToLinear(in[i] & 0xFF);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return 2 * n;
    }

    public synchronized int OpenAudioEncoder(int type) { return open(mEncoders, type); }

    public synchronized int CloseAudioEncoder(int handle) {
        return (mEncoders.remove(handle) != null) ? 0 : -1;
    }

    /** Encodes inLen PCM bytes into out; returns the number of coded bytes written. */
    public int EncodeAudioData(int handle, byte[] in, int inLen, byte[] out) {
        Integer type;
        synchronized (this) {
            type = mEncoders.get(handle);
        }
        if (type == null) {
            return 0;
        }
        int n = Math.min(inLen / 2, out.length);
        for (int i = 0; i < n; i++) {
            int sample = (short) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8));
            out[i] = (byte) ((type == TYPE_MULAW) ? linearToUlaw(sample) : linearToAlaw(sample));
        }
        return n;
    }

    private int open(Map<Integer, Integer> handles, int type) {
        if (type != TYPE_MULAW && type != TYPE_ALAW) {
            return -1;
        }
        int handle = mNextHandle++;
        handles.put(handle, type);
        return handle;
    }

    // G.711 (ITU-T), segment tables of the classic reference coder.
    private static final int[] SEG_U_END = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
    private static final int[] SEG_A_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
    private static final int BIAS = 0x84;
    private static final int CLIP = 8159;

    private static int segment(int value, int[] ends) {
        for (int i = 0; i < ends.length; i++) {
            if (value <= ends[i]) {
                return i;
            }
        }
        return ends.length;
    }

    static int linearToUlaw(int pcm) {
        int mask;
        pcm >>= 2;
        if (pcm < 0) {
            pcm = -pcm;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        if (pcm > CLIP) {
            pcm = CLIP;
        }
        pcm += BIAS >> 2;
        int seg = segment(pcm, SEG_U_END);
        if (seg >= 8) {
            return 0x7F ^ mask;
        }
        return ((seg << 4) | ((pcm >> (seg + 1)) & 0xF)) ^ mask;
    }

    static int ulawToLinear(int u) {
        u = ~u;
        int t = ((u & 0x0F) << 3) + BIAS;
        t <<= (u & 0x70) >> 4;
        return ((u & 0x80) != 0) ? (BIAS - t) : (t - BIAS);
    }

    static int linearToAlaw(int pcm) {
        int mask;
        pcm >>= 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = segment(pcm, SEG_A_END);
        if (seg >= 8) {
            return 0x7F ^ mask;
        }
        int aval = seg << 4;
        aval |= (seg < 2) ? ((pcm >> 1) & 0xF) : ((pcm >> seg) & 0xF);
        return aval ^ mask;
    }

    static int alawToLinear(int a) {
        a ^= 0x55;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t += 0x108;
            if (seg > 1) {
                t <<= seg - 1;
            }
        }
        return ((a & 0x80) != 0) ? t : -t;
    }
}
