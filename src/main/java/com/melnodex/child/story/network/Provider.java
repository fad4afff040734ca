package com.melnodex.child.story.network;

import java.io.IOException;

/**
 * Results are 0 for success or a negative NetworkErrors code.
 */
public interface Provider {
    public int fetch(String strUrl, long startPos, long length) throws IOException, Exception;

    /**
     * 
     * @param url
     * @param file 要提交的数据
     * @return 成功 0， 404 -3 ，连接超时 -2， 中断 -5
     * @throws IOException
     */
    public int post(String url, byte[] file, String charset) throws IOException, Exception;

    public boolean cancel();
}
