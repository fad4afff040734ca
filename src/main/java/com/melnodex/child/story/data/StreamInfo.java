/*
 * Holds one stream's url, format, bitrate and sig, with a toString that prints each under an
 * m-prefixed label.
 */
package com.melnodex.child.story.data;

public class StreamInfo {
    public String url;
    public String format;
    public int bitrate;
    public String sig;
    @Override
    public String toString() {
        return "mUrl= " + url + " ; mFormat= " + format
                + " ;mBitrate= " + bitrate  +
                " ;mSig= " + sig  +" ;";
    }
}
