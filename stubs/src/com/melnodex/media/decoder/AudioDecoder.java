// Stand-in for the app's native audio decoders (com.melnodex.media.decoder, a JNI library not in the sources): decodes with Android's MediaExtractor/MediaCodec.
package com.melnodex.media.decoder;

/** Decodes a compressed audio file or url into 16-bit PCM, frame by frame. */
public interface AudioDecoder {

    /** File extensions this decoder reads, e.g. "mp3". */
    String[] getSupportedFormats();

    /** Opens the source; 0 when ready, -1 when it can't be decoded. */
    int open(String url);

    int getChannelCount();

    int getSampleRate();

    /** Bits per second; 0 when unknown. */
    int getBitrate();

    /** Length in whole seconds. */
    int getDuration();

    /** PCM samples per channel in one compressed frame. */
    int getSamplesPerFrame();

    /** Fills the buffer with interleaved samples; returns how many shorts were written (0: none now). */
    int decode(short[] buffer);

    /** True once the last samples have been returned. */
    boolean isEndOfStream();

    void seekTo(int msec);

    /** Position of the last decoded samples in ms. */
    int getCurrentPosition();

    void release();
}
