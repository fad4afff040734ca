/*
 * Relays one client connection: connectAndSend opens a socket to the remote address, or to a
 * configured HTTP proxy with a rewritten request, and writes the request. readAndForward then
 * reads that socket until the parser yields a response and passes its body to the client. The
 * sendPrebuffer methods stream a cached file to the same client socket, which every send method
 * shares.
 */
package com.melnodex.child.story.mvcache.proxy;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.core.utils.StringUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HttpGetProxy2 {

    public static final String TAG = "HttpGetProxy";

    private Socket clientSocket;
    private SocketAddress remoteAddress;
    private String host;
    /**
     * Absolute-form request prefix built from the remote host and port; it stays null without a
     * remote address and is used only on the proxy path.
     */
    private String requestLine = null;

    public HttpGetProxy2(Socket clientSocket, SocketAddress remoteSocketAddress) {
        this.clientSocket = clientSocket;
        this.remoteAddress = remoteSocketAddress;
        if (remoteAddress != null) {
            InetSocketAddress address = (InetSocketAddress) remoteAddress;
            host = address.getHostName();
            int port = address.getPort();
            requestLine = String.format(Locale.getDefault(), "GET http://%s:%d", host, port);
        }
    }

    public ProxyConfig.ResponseInfo readAndForward(Socket remoteSocket, HttpParser parser) throws IOException {
        ProxyConfig.ResponseInfo rsp = null;
        byte[] buffer = new byte[1024];
        int n = 0;
        // Each pass reads up to 1024 bytes into the parser. A null result means more input is
        // needed, and continue jumps to the condition, which repeats the read. The loop ends on
        // the first response, or at end of stream with null.
        do {
            InputStream is = remoteSocket.getInputStream();
            n = is.read(buffer);
            if (n == -1) {
                break;
            }
            rsp = parser.parseResponse(buffer, n);
            if (null == rsp) {
                continue;
            }
            // The body bytes parsed from this read go to the client; a failed write is only
            // printed, so the caller still gets the response.
            byte[] pBody = rsp.body;
            if (pBody != null) {
                try {
                    sendBytes(pBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } while (rsp == null);

        return rsp;
    }

    public int sendPrebuffer(File file, long rangeLen) throws Exception {
        Logger.debug(TAG, "sendPrebufferToMP, rangge:" + rangeLen);
        byte[] buffer;
        try {
            buffer = new byte[1024];
        } catch (Exception e) {
            return 0;
        }
        if (file == null) {
            return 0;
        }
        if (!file.exists()) {
            return 0;
        }
        // Nothing is sent and 0 is returned when the file is missing, the range start lies past
        // its end, or the file is under 102400 bytes.
        if (rangeLen > file.length()) {
            return 0;
        }
        if (file.length() < 100 * 1024) {
            return 0;
        }
        FileInputStream is = null;

        int n;
        int total = 0;
        try {
            is = new FileInputStream(file);
            // For a 307200-byte file and rangeLen 102400, the bytes from that offset are copied in
            // 1024-byte reads and 204800 is returned.
            if (rangeLen > 0) {
                is.skip(rangeLen);
            }

            while ((n = is.read(buffer)) != -1) {
                clientSocket.getOutputStream().write(buffer, 0, n);
                total += n;
            }
            clientSocket.getOutputStream().flush();

            return total;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "sendPrebufferToMP exception");
            // Failures are logged and rethrown, and the finally block still closes the file.
            throw e;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Same checks and copy loop as sendPrebuffer, but a null path returns 0 and exceptions end the
     * copy instead of reaching the caller.
     */
    public int sendPrebufferFromPath(String filePath, long rangeLen) {
        if (filePath == null) {
            return 0;
        }
        byte[] buffer;
        try {
            buffer = new byte[1024];
        } catch (Exception e) {
            return 0;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }
        if (rangeLen > file.length()) {
            return 0;
        }
        if (file.length() < 100 * 1024) {
            return 0;
        }
        FileInputStream is = null;

        int n;
        int total = 0;
        try {
            is = new FileInputStream(file);
            if (rangeLen > 0) {
                is.skip(rangeLen);
            }
            while ((n = is.read(buffer)) != -1) {
                clientSocket.getOutputStream().write(buffer, 0, n);
                total += n;
            }
            clientSocket.getOutputStream().flush();
            return total;

        } catch (Exception e) {
            // on failure the bytes sent so far are returned
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
        return total;
    }

    public void sendBytes(byte[] pBody) throws IOException {
        if (pBody.length == 0) {
            return;
        }
        clientSocket.getOutputStream().write(pBody);
        clientSocket.getOutputStream().flush();
    }

    public void sendChunk(byte[] buffer, int length) throws IOException {
        clientSocket.getOutputStream().write(buffer, 0, length);
        clientSocket.getOutputStream().flush();
    }

    public Socket connectAndSend(String data) throws IOException {

        Socket remoteSocket = new Socket();

        if (DataManager.getInstance().isProxyEnabled()) {
            remoteSocket.connect(new InetSocketAddress(DataManager.getInstance().getProxyHost(), DataManager.getInstance().getProxyPort()));
            data = data.replaceFirst("GET ", requestLine);
            String[] split = data.split("\r\n");
            Set<String> keySet = new HashSet<>();
            // Collects the lowercased text before the first colon of each non-empty line, so
            // header names compare without regard to case.
            for (String s : split) {
                if (!StringUtils.isEmpty(s)) {
                    String[] sp = s.split(":");
                    if (sp.length > 0)
                        keySet.add(sp[0].toLowerCase());
                }
            }
            // add the configured headers that the request does not already carry
            HashMap<String, String> headers = DataManager.getInstance().getProxyHeaders(host);
            if (headers != null) {
                StringBuilder sb = new StringBuilder();
                // trim drops the request's closing blank line, so the added headers land inside
                // the header block before a new empty line ends it.
                sb.append(data.trim()).append("\r\n");
                for (String key : headers.keySet()) {
                    if (!keySet.contains(key.toLowerCase())) {
                        sb.append(key).append(": ").append(headers.get(key)).append("\r\n");
                    }
                }
                sb.append("\r\n");
                data = sb.toString();
            }

        } else {
            // Without a proxy the request goes unchanged to the address given at construction.
            remoteSocket.connect(remoteAddress);
        }

        remoteSocket.getOutputStream().write(data.getBytes());
        remoteSocket.getOutputStream().flush();
        return remoteSocket;
    }
}
