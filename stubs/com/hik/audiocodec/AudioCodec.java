package com.hik.audiocodec;

/** Stand-in for the two-way talk audio codec (skeleton: to be filled). */
public class AudioCodec {
    private static final AudioCodec INSTANCE = new AudioCodec();

    public static AudioCodec getInstance() { return INSTANCE; }

    public int OpenAudioDecoder(int type) { return -1; }
    public int CloseAudioDecoder(int handle) { return 0; }
    public int DecodeAudioData(int handle, byte[] in, int inLen, byte[] out) { return 0; }
    public int OpenAudioEncoder(int type) { return -1; }
    public int CloseAudioEncoder(int handle) { return 0; }
    public int EncodeAudioData(int handle, byte[] in, int inLen, byte[] out) { return 0; }
}
