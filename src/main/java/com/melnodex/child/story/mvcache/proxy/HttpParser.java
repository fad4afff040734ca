package com.melnodex.child.story.mvcache.proxy;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the HTTP messages that pass through the local video proxy: the player's request, which is
 * sent to the real server with its Host pointed back at that server, and the server's reply, split
 * into the header block and the first body bytes. One parser serves one player connection; each
 * message is gathered across reads until its header block is complete.
 */
public class HttpParser {

    /**
     * The marker that ends a header block. Both the request and the reply are searched for it.
     */
    private static final byte[] HEADER_END = ProxyConfig.HTTP_BODY_END.getBytes();
    /**
     * Case-insensitive and per line; only the start is captured, so "bytes=100-199" gives 100.
     */
    private static final Pattern RANGE_REQUEST = Pattern.compile(
            "(?im)^Range:\\s*bytes=(\\d+)-.*$");
    private static final Pattern CONTENT_RANGE = Pattern.compile(
            "(?im)^Content-Range:\\s*bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)\\s*$");
    private static final Pattern CONTENT_LENGTH = Pattern.compile(
            "(?im)^Content-Length:\\s*(\\d+)\\s*$");
    private static final Pattern STATUS_LINE = Pattern.compile(
            "^HTTP/\\d\\.\\d\\s+(\\d{3})");

    private final String remoteHost;
    private final int remotePort;
    private final String localHost;
    private final int localPort;

    private final ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
    private final ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();

    /**
     * remotePort is -1 when the video URL names no port (the server is then reached on port 80).
     */
    public HttpParser(String remoteHost, int remotePort, String localHost, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localHost = localHost;
        this.localPort = localPort;
    }

    /**
     * Adds len bytes of the player's request. Returns the whole header block once its blank line
     * has arrived (and starts over for the next request), or null while it is incomplete.
     */
    public byte[] accumulateHeader(byte[] buffer, int len) {
        requestBytes.write(buffer, 0, len);
        byte[] all = requestBytes.toByteArray();
        // Bytes that arrive after the marker in the same read are not kept in the returned block.
        int end = indexOf(all, HEADER_END);
        if (end < 0) {
            return null;
        }
        requestBytes.reset();
        return Arrays.copyOf(all, end + HEADER_END.length);
    }

    /**
     * Reads a request header block. The request text is rewritten for the real server (the local
     * address in it becomes the server's); rangeOffset and contentLength are both the first byte
     * the player asks for, 0 without a Range header.
     */
    public ProxyConfig.RequestInfo parseRequest(byte[] header) {
        ProxyConfig.RequestInfo info = new ProxyConfig.RequestInfo();
        String local = localHost + ":" + localPort;
        // With port -1 the host is written without a port, matching a URL that named none.
        String remote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
        String request = new String(header);
        // Without a remote host the request text is passed on unchanged.
        if (remoteHost != null) {
            request = request.replace(local, remote);
        }
        info.request = request;
        info.parseMethod();
        Matcher m = RANGE_REQUEST.matcher(request);
        if (m.find()) {
            info.rangeOffset = Long.parseLong(m.group(1));
        }
        // With no Range header both stay 0.
        info.contentLength = info.rangeOffset;
        return info;
    }

    /**
     * Adds len bytes of the server's reply. Once the header block is complete, returns it in head,
     * the bytes after it in body (null if none yet), the status code, and, in bytes: position =
     * first byte of this reply, size = position + Content-Length (where the reply ends), duration
     * = length of the whole file. When the server gives no length, position, size and duration are
     * -1. Returns null while the header block is incomplete.
     */
    public ProxyConfig.ResponseInfo parseResponse(byte[] buffer, int len) {
        responseBytes.write(buffer, 0, len);
        byte[] all = responseBytes.toByteArray();
        int end = indexOf(all, HEADER_END);
        if (end < 0) {
            return null;
        }
        responseBytes.reset();
        int headLen = end + HEADER_END.length;
        ProxyConfig.ResponseInfo info = new ProxyConfig.ResponseInfo();
        info.head = Arrays.copyOf(all, headLen);
        // body is set only when bytes after the header came in the same batch of reads.
        if (all.length > headLen) {
            info.body = Arrays.copyOfRange(all, headLen, all.length);
        }
        String head = new String(info.head);
        Matcher status = STATUS_LINE.matcher(head);
        // Without a recognizable status line, statusCode is left unset.
        if (status.find()) {
            info.statusCode = Integer.parseInt(status.group(1));
        }
        long contentLength = -1;
        Matcher length = CONTENT_LENGTH.matcher(head);
        if (length.find()) {
            contentLength = Long.parseLong(length.group(1));
        }
        Matcher range = CONTENT_RANGE.matcher(head);
        if (range.find()) {
            long first = Long.parseLong(range.group(1));
            long last = Long.parseLong(range.group(2));
            info.position = first;
            // Content-Length wins over the range end. For "bytes 100-199/1000" with Content-Length
            // 100: position 100, size 200, duration 1000. Without Content-Length, size is 199 + 1
            // = 200.
            info.size = contentLength >= 0 ? first + contentLength : last + 1;
            // With an unknown total ("*"), the whole file is taken to end where this reply ends.
            info.duration = "*".equals(range.group(3)) ? info.size : Long.parseLong(range.group(3));
        } else if (contentLength >= 0) {
            // A plain reply of Content-Length 500 gives position 0, size 500, duration 500.
            info.position = 0;
            info.size = contentLength;
            info.duration = contentLength;
        } else {
            info.position = -1;
            info.size = -1;
            info.duration = -1;
        }
        return info;
    }

    /**
     * Returns the request with its Range header asking for everything from offset on (the header
     * is added when the request has none).
     */
    public String buildRangeRequest(String request, int offset) {
        String range = String.format(Locale.US, "Range: bytes=%d-", offset);
        Matcher m = RANGE_REQUEST.matcher(request);
        if (m.find()) {
            // The whole Range line is replaced, so any end byte is dropped: offset 4096 gives
            // "Range: bytes=4096-".
            return m.replaceFirst(range);
        }
        int end = request.indexOf(ProxyConfig.HTTP_BODY_END);
        if (end < 0) {
            // With no end marker, the header is appended and the block is closed with the marker.
            return request + "\r\n" + range + ProxyConfig.HTTP_BODY_END;
        }
        // The header goes in just before the end marker, as the last header line.
        return request.substring(0, end) + "\r\n" + range + request.substring(end);
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
