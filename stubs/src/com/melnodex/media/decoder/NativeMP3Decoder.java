// Stand-in for the app's native audio decoders (com.melnodex.media.decoder, a JNI library not in the sources): decodes with Android's MediaExtractor/MediaCodec.
package com.melnodex.media.decoder;

/** Decoder for MP3 files. */
public class NativeMP3Decoder extends PlatformAudioDecoder {

    @Override
    public String[] getSupportedFormats() {
        return new String[] {"mp3"};
    }

    /** An MPEG-1 Layer III frame holds 1152 samples per channel. */
    @Override
    public int getSamplesPerFrame() {
        return 1152;
    }
}
