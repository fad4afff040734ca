// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves.
package com.danikula.videocache.file;

import com.danikula.videocache.ProxyCacheUtils;

/** Names a cached url by the md5 of the whole url plus the url's extension (up to 4 characters). */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = extensionOf(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return extension.isEmpty() ? name : name + "." + extension;
    }

    private static String extensionOf(String url) {
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot != -1 && dot > slash && dot + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            return url.substring(dot + 1);
        }
        return "";
    }
}
