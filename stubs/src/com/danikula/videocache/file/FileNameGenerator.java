// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves.
package com.danikula.videocache.file;

/** Gives the cache file name of a url. */
public interface FileNameGenerator {

    String generate(String url);
}
