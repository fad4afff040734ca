// Stand-in for the app's native audio decoders (com.melnodex.media.decoder, a JNI library not in the sources): decodes with Android's MediaExtractor/MediaCodec.
package com.melnodex.media.decoder;

/** Decoder for AAC files. */
public class NativeAACDecoder extends PlatformAudioDecoder {

    @Override
    public String[] getSupportedFormats() {
        return new String[] {"aac"};
    }

    /** An AAC frame holds 1024 samples per channel. */
    @Override
    public int getSamplesPerFrame() {
        return 1024;
    }
}
