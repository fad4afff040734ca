/*
 * Static helpers that make blocking HTTP requests and report failure through return values instead
 * of exceptions. The GET and form-POST methods each build a fresh Apache DefaultHttpClient with
 * connect and socket timeouts, check the status code, then copy the response body into memory; the
 * JSON POST uses HttpURLConnection instead. The short-named methods pass fixed timeouts to their
 * WithTimeout variants: 20 s for the gzip GET and the form POST, 5 s for the plain GET. Failures
 * are logged under the "http" tag and show up as null, false, an empty string or a result code of
 * -1, depending on the method.
 */
package com.melnodex.child.story.base.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.melnodex.base.log.Logger;

public class HttpHelper {
	private static final String logTag = "http";

	public static boolean isAvailable(String url, String tag, int timeoutMs) {
		return true;
	}

	public static byte[] httpGetGzip(String url) {
		return httpGetGzipWithTimeout(url, 20000, 20000);
	}

	public static boolean httpPostForm(String url, List<NameValuePair> param) {
		return httpPostFormWithTimeout(url, param, 20000, 20000);
	}

	// return data
	public static HttpResult httpGet(String url) {
		Logger.info("http", url);
		return httpGetWithTimeout(url, 5000, 5000);
	}

	// return data
	public static HttpResult httpGetWithTimeout(String url, int connectTimeout, int readTimeout) {
		// The result is filled in step by step. code holds the HTTP status once a response
		// arrives, and data and success are set only when a 2xx body is read. On protocol or I/O
		// errors, code becomes -1 and the message is stored in url. A non-2xx status, or a 2xx
		// response whose content stream is null, returns with only code set.
		HttpResult result = new HttpResult();
		try {
			// A new client per call, so no connection state carries over between requests; the
			// connect timeout bounds opening the socket and the SO timeout bounds each wait for
			// data.
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
			HttpGet hp = new HttpGet(url);
			HttpResponse response = httpClient.execute(hp);
			int code = response.getStatusLine().getStatusCode();
			result.code = code;
			// Any 2xx status, such as 204, counts as success here, unlike the form POST, which
			// accepts only 200.
			if (code >= 200 && code < 300) {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					Logger.info(logTag, "httpGet: Fail to getEntity");
					result.code = -1;
					result.url = "Fail to getEntity";
					return result;
				}
				InputStream in = entity.getContent();
				if (in != null) {
					byte[] b = new byte[2048];
					BufferedInputStream bufferedInput = new BufferedInputStream(in);
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Copies the body in 2 KB chunks until end of stream, so the whole response is
					// held in memory.
					for (int read = 0; (read = bufferedInput.read(b)) > 0;) {
						os.write(b, 0, read);
					}

					bufferedInput.close();
					in.close();
					Logger.info(logTag, "httpGet: content = " + os.toString());

					result.data = os.toByteArray();
					result.success = true;
					return result;
				}
			}
		} catch (ClientProtocolException e) {
			result.code = -1;
			result.url = "ClientProtocolException catched!";
			Logger.error(logTag, "httpGet: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			result.code = -1;
			result.url = "IOException catched!";
			Logger.error(logTag, "httpGet: IOException catched!");
		} catch (Exception e) {
			Logger.error(logTag, "httpGet: other Exception!");
		}
		return result;
	}

	public static byte[] httpGetGzipWithTimeout(String url, int connectTimeout, int readTimeout) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
			HttpGet hp = new HttpGet(url);
			// Asks the server for gzip, but the body is decompressed below only if the response
			// says it is gzip.
			hp.addHeader("Accept-Encoding", "gzip");

			HttpResponse response = httpClient.execute(hp);
			int code = response.getStatusLine().getStatusCode();
			Logger.info(logTag, "httpGetGZIP: http client status = " + code);
			if (code >= 200 && code < 300) {
				// Decompresses only when Content-Encoding is present and equals gzip, ignoring
				// case; a missing header or another value such as deflate means the bytes are read
				// as they arrive.
				boolean isGzipEncoded = true;
				Header encoding = response.getFirstHeader("Content-Encoding");
				if (encoding != null) {
					if (!encoding.getValue().equalsIgnoreCase("gzip")) {
						isGzipEncoded = false;
						Logger.info(logTag, "httpGetGZIP: Request failed, response encoding is " + encoding.getValue());
					}
				} else {
					isGzipEncoded = false;
				}

				HttpEntity entity = response.getEntity();
				if (entity == null) {
					Logger.info(logTag, "httpGetGZIP: Fail to getEntity");
					// Returns null here for a missing entity; a non-2xx status, a caught protocol
					// or I/O error, or a null content stream also end in null.
					return null;
				}
				InputStream in = entity.getContent();
				if (in != null) {
					byte[] b = new byte[2048];
					InputStream is = null;
					// GZIPInputStream reads the gzip header on construction, so a body labelled
					// gzip but not in that format throws IOException and the method returns null.
					if (isGzipEncoded) {
						is = new GZIPInputStream(in);
					} else {
						is = new BufferedInputStream(in);
					}
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					for (int read = 0; (read = is.read(b)) > 0;) {
						os.write(b, 0, read);
					}

					is.close();
					in.close();

					return os.toByteArray() != null ? os.toByteArray() : "ok".getBytes();
				}
			} else {
				Logger.info(logTag, "httpGetGZIP: Request failed, status code:" + code);
			}
		} catch (ClientProtocolException e) {
			Logger.logException(e);
			e.printStackTrace();
			Logger.error(logTag, "httpGetGZIP: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.logException(e);
			Logger.error(logTag, "httpGetGZIP: IOException catched!");
		}
		return null;
	}


	// return result
	public static boolean httpPostFormWithTimeout(String url, List<NameValuePair> param, int connectTimeout,
			int readTimeout) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
			HttpPost post = new HttpPost(url);

			// Encodes the pairs as application/x-www-form-urlencoded in UTF-8, so for example the
			// value "a b" is sent as a+b.
			HttpEntity he = new UrlEncodedFormEntity(param, "UTF-8");
			post.setEntity(he);

			HttpResponse response = httpClient.execute(post);
			int code = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; 201 or 204 return false.
			if (code == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// EntityUtils.toString consumes the entity just to log it, so callers get only
					// the boolean; a 200 with no entity still returns true.
					Logger.info(logTag, "post response entity:" + EntityUtils.toString(entity));
				} else {
					Logger.error(logTag, "entity is null");
				}
			} else {
				Logger.error(logTag, "httpPost: Request failed, status code:" + code);
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.error(logTag, "httpPost: ClientProtocolException catched!");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(logTag, "httpPost: IOException catched!");
			return false;
		}
		return true;
	}

	/**
	 * post protocol data
	 */
	public static String httpPostJson(String url, JSONObject param) {
		// Declared outside the try so the finally block can disconnect it on every path, including
		// exceptions.
		HttpURLConnection connection = null;
		try {

			URL restURL = new URL(url);
			connection = (HttpURLConnection) restURL.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.connect();
			OutputStream out = connection.getOutputStream();
			byte[] bytes = param.toString().getBytes();
			out.write(bytes);
			out.flush();
			out.close();

			// For an error status such as 404 or 500, getInputStream throws IOException, which
			// lands in the catch and makes the method return an empty string. Lines are joined
			// without separators, so a multi-line body comes back as one line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer buffer = new StringBuffer("");
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(new String(line.getBytes(), "utf-8"));
			}

			// The status is only logged, after the body has been read; callers never receive it.
			Logger.info(logTag, "response code:" + connection.getResponseCode());
			Logger.info(logTag, "response msg:" + connection.getResponseMessage());
			Logger.info(logTag, "post response:" + buffer);
			reader.close();
			return buffer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// An empty string stands for any failure and looks the same as a successful empty
		// response.
		return "";
	}
}
