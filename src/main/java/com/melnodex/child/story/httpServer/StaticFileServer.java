/*
 * Serves files over HTTP with NanoHTTPD on port 20324, from one data directory obtained from
 * DataPathManager. serve picks the request path, swapping a .png or .jpg ending for .dd when such
 * a file exists, and passes it to serveFile2 with directory listing turned off. serveFile2 first
 * checks that the path stays inside that directory. It then answers with an error, a redirect, an
 * index file, a listing, a byte range or the whole file, and the MIME type comes from the static
 * extension table. Every response it builds carries permissive CORS and Accept-Ranges headers, and
 * the server starts listening as soon as it is constructed.
 */
package com.melnodex.child.story.httpServer;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.mgr.DataPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class StaticFileServer extends NanoHTTPD {
    private final String tag = StaticFileServer.class.getSimpleName();

    /**
     * Binds the port and starts listening here, so constructing a second instance while one is
     * running fails with IOException. 5000 is NanoHTTPD's socket read timeout in milliseconds, and
     * false keeps the listener thread non-daemon.
     */
    public StaticFileServer() throws IOException {
        super(20324);
        start(5000, false);
        Logger.d(tag, "\nRunning! Point your browsers to http://localhost:20324/ \n");
    }

    /**
     * Maps a lower-case file extension, without its dot, to a MIME type; the static block fills it
     * once and the code below only reads it.
     */
    private static Hashtable<String, String> mimeTypes = new Hashtable<String, String>();

    static {
        // The default tokenizer delimiters are whitespace, so the tabs and spaces vanish and the
        // tokens alternate extension, type, extension, type. The loop takes them in pairs, which
        // needs an even token count, or the last nextToken throws.
        StringTokenizer st = new StringTokenizer("css\t\ttext/css " + "js\t\t\ttext/javascript " + "htm\t\ttext/html "
                + "html\t\ttext/html " + "txt\t\ttext/plain " + "asc\t\ttext/plain " + "gif\t\timage/gif "
                + "jpg\t\timage/jpeg " + "jpeg\t\timage/jpeg " + "png\t\timage/png " + "mp3\t\taudio/mpeg " + "m3u\t\taudio/mpeg-url "
                + "pdf\t\tapplication/pdf " + "doc\t\tapplication/msword " + "ogg\t\tapplication/x-ogg "
                + "zip\t\tapplication/octet-stream " + "exe\t\tapplication/octet-stream " + "class\t\tapplication/octet-stream ");
        while (st.hasMoreTokens()) {
            mimeTypes.put(st.nextToken(), st.nextToken());
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symlinks, so a path that escapes
     * through a link is caught too. The separator is appended to the base before the prefix test
     * so that a base of /data/foo does not accept /data/foobar/x.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Percent-encodes each path segment but keeps "/" as is and writes spaces as %20, because
     * URLEncoder would turn a space into "+", which a path does not read as a space; used for each
     * listing entry's href.
     */
    private String encodeUri(String uri) {
        String newUri = "";
        StringTokenizer st = new StringTokenizer(uri, "/ ", true);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("/"))
                newUri += "/";
            else if (tok.equals(" "))
                newUri += "%20";
            else {
                newUri += URLEncoder.encode(tok);
            }
        }
        return newUri;
    }

    /**
     * Serves file from homeDir and its subdirectories (only). Uses the URI
     * and the range header.
     */
    public Response serveFile2(String uri, Map<String, String> header, File homeDir, boolean allowDirectoryListing) throws Exception {
        // res stays null while every check so far has passed, and each later step runs only on
        // null, so the first check that sets it decides the response.
        Response res = null;

        // Make sure we won't die of an exception later
        if (!homeDir.isDirectory()) {
            res = newFixedLengthResponse(Status.INTERNAL_ERROR, MIME_PLAINTEXT, "INTERNAL ERRROR: serveFile(): given homeDir is not a directory.");
        }
        if (res == null) {
            // Remove URL arguments
            uri = uri.trim().replace(File.separatorChar, '/');
            // Separators become '/' so the checks below see a single form, and any query string is
            // cut off: "/a/b.mp3?x=1" becomes "/a/b.mp3".
            if (uri.indexOf('?') >= 0)
                uri = uri.substring(0, uri.indexOf('?'));

            // Prohibit getting out of current directory
            if (uri.startsWith("..") || uri.endsWith("..") || uri.indexOf("../") >= 0) {
                // A textual test on the raw URI; isInsideDirectory below checks the resolved path
                // as well.
                res = newFixedLengthResponse(Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: Won't serve ../ for security reasons.");
            }
        }

        // Built even when res is already set; every later use is guarded by res == null.
        File f = new File(homeDir, uri);
        if (res == null && !isInsideDirectory(homeDir, f)) {
            res = newFixedLengthResponse(Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: Won't serve ../ for security reasons.");
        }
        if (res == null && !f.exists()) {
            res = newFixedLengthResponse(Status.NOT_FOUND, MIME_PLAINTEXT, "Error 404, file not found.");
        }

        // List the directory, if necessary
        if (res == null && f.isDirectory()) {
            // Redirect to the directory URI with a trailing '/'
            if (!uri.endsWith("/")) {
                // A directory URI without a trailing slash is redirected to the same URI plus "/",
                // so that relative links in its index page or listing resolve inside it.
                uri += "/";
                res = newFixedLengthResponse(Status.REDIRECT, MIME_HTML, "<html><body>Redirected: <a href=\"" + uri + "\">" + uri + "</a></body></html>");
                res.addHeader("Location", uri);
            }

            // When an index file exists, f is replaced and res is left null, so the file-serving
            // block below sends it like any other file.
            if (res == null) {
                // First try index.html and index.htm
                if (new File(f, "index.html").exists())
                    f = new File(homeDir, uri + "/index.html");
                else if (new File(f, "index.htm").exists())
                    f = new File(homeDir, uri + "/index.htm");
                // No index file, list the directory if it is readable
                else if (allowDirectoryListing && f.canRead()) {
                    String[] files = f.list();
                    String msg = "<html><body><h1>Directory " + uri + "</h1><br/>";

                    // Builds the parent link from the URI: for "/a/b/", u is "/a/b", its last
                    // slash is at 2, and the link is "/a/". The root "/" has length 1 and gets no
                    // parent link.
                    if (uri.length() > 1) {
                        String u = uri.substring(0, uri.length() - 1);
                        int slash = u.lastIndexOf('/');
                        if (slash >= 0 && slash < u.length())
                            msg += "<b><a href=\"" + uri.substring(0, slash + 1) + "\">..</a></b><br/>";
                    }

                    if (files != null) {
                        for (int i = 0; i < files.length; ++i) {
                            File curFile = new File(f, files[i]);
                            boolean dir = curFile.isDirectory();
                            // Directories are shown in bold and get a trailing "/" in both the
                            // link and the label.
                            if (dir) {
                                msg += "<b>";
                                files[i] += "/";
                            }

                            msg += "<a href=\"" + encodeUri(uri + files[i]) + "\">" + files[i] + "</a>";

                            // Show file size
                            if (curFile.isFile()) {
                                long len = curFile.length();
                                msg += " &nbsp;<font size=2>(";
                                // Sizes use integer arithmetic: 1536 bytes gives 1536 / 1024 = 1
                                // and 512 / 10 % 100 = 51, printed as "1.51 KB".
                                if (len < 1024)
                                    msg += len + " bytes";
                                else if (len < 1024 * 1024)
                                    msg += len / 1024 + "." + (len % 1024 / 10 % 100) + " KB";
                                else
                                    msg += len / (1024 * 1024) + "." + len % (1024 * 1024) / 10 % 100 + " MB";

                                msg += ")</font>";
                            }
                            msg += "<br/>";
                            if (dir)
                                msg += "</b>";
                        }
                    }
                    msg += "</body></html>";
                    res = newFixedLengthResponse(Status.OK, MIME_HTML, msg);
                } else {
                    res = newFixedLengthResponse(Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: No directory listing.");
                }
            }
        }
        if (res == null) {
            try {
                // Get MIME type from file name extension, if possible
                String mime = null;
                int dot = f.getCanonicalPath().lastIndexOf('.');
                if (dot >= 0)
                    mime = (String) mimeTypes.get(f.getCanonicalPath().substring(dot + 1).toLowerCase());
                if (mime == null)
                    mime = MIME_DEFAULT_BINARY;

                // Support (simple) skipping:
                long startFrom = 0;
                long endAt = -1;
                // Only "bytes=start-end" with a digit before the dash is parsed. For "bytes=100-",
                // the start parses to 100, the empty end throws, and endAt stays -1, which is
                // later clamped to the last byte.
                String range = header.get("range");
                if (range != null) {
                    if (range.startsWith("bytes=")) {
                        range = range.substring("bytes=".length());
                        int minus = range.indexOf('-');
                        try {
                            if (minus > 0) {
                                startFrom = Long.parseLong(range.substring(0, minus));
                                endAt = Long.parseLong(range.substring(minus + 1));
                            }
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }

                // Change return code and add Content-Range header when skipping is requested
                long fileLen = f.length();
                // Any Range header leads here, even one that did not parse, in which case
                // startFrom is 0.
                if (range != null && startFrom >= 0) {
                    // A start at or beyond the file length gives 416 with an empty body.
                    if (startFrom >= fileLen) {
                        res = newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                        res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                    } else {
                        if (endAt < 0 || endAt >= fileLen) {
                            endAt = fileLen - 1;
                        }
                        // Inclusive range: "bytes=0-99" gives 100 bytes. endAt is clamped to
                        // the last byte of the file.
                        long newLen = endAt - startFrom + 1;
                        // An end before the start, as in bytes=500-100, would make the length
                        // negative, so it is clamped to 0.
                        if (newLen < 0) {
                            newLen = 0;
                        }

                        final long dataLen = newLen;
                        // available() reports the ranged length instead of the bytes left in the
                        // file, and skip positions the stream at startFrom before the response
                        // takes it.
                        FileInputStream fis = new FileInputStream(f) {
                            @Override
                            public int available() throws IOException {
                                return (int) dataLen;
                            }
                        };
                        fis.skip(startFrom);
                        res = newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fis, newLen);
                        res.addHeader("Content-Length", "" + newLen);
                        // For "bytes=200-" on a 1000-byte file, 800 bytes are sent with "bytes
                        // 200-999/1000".
                        res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    }
                } else {
                    res = newFixedLengthResponse(Status.OK, mime, new FileInputStream(f), f.length());
                    res.addHeader("Content-Length", "" + fileLen);
                }
            } catch (IOException ioe) {
                // Any IOException while opening or skipping, including a failed canonical-path
                // lookup, is reported as 403 rather than 500.
                res = newFixedLengthResponse(Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: Reading file failed.");
            }
        }

        // Every path above assigns res, so these headers go on errors and redirects as well as on
        // file bodies.
        res.addHeader("Access-Control-Allow-Origin", "*");
        res.addHeader("Accept-Ranges", "bytes"); // Announce that the file server
        // accepts partial content requestes
        return res;
    }


    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            // The served root is looked up from DataPathManager again on every request.
            File path = new File(DataPathManager.getPath(21));

            // Images are stored with a ".dd" extension instead of ".png"/".jpg"
            if(uri.endsWith(".png") || uri.endsWith(".jpg")){
                // Cuts the three-letter extension but keeps the dot, so "/img/cat.png" tries
                // "/img/cat.dd".
                uri = uri.substring(0, uri.length()-3) + "dd";
            }


            // When no such file exists, the original URI is restored, so .png and .jpg files
            // stored under their own names are still found.
            if(!new File(path, uri).exists()){
                uri = session.getUri();
            }

            Logger.d("uri", uri);

            // With listing off, a directory that has no index file answers 403.
            return serveFile2(uri, session.getHeaders(), path, false);

        } catch (Exception e) {
            // Any exception, including a failing DataPathManager lookup, yields an empty 200 HTML
            // response instead of an error status.
            return newFixedLengthResponse(Status.OK, MIME_HTML, "");
        }
    }

    /**
     * Equals the port the constructor listens on.
     */
    public static final int GAME_SERVER_PORT = 20324;

    public static final String MIME_HTML = "text/html";
    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_DEFAULT_BINARY = "application/octet-stream";
    public static final String MIME_XML = "text/xml";

}
