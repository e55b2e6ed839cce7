/*
 * Collects name=value pairs and sends them to a URL with HttpURLConnection, either appended as a
 * GET query after "?" or written as a POST body, then parses the response text as a JSONObject or
 * JSONArray. All pairs live in one shared buffer that no method in this class clears, so every
 * later request on the same instance resends them. Callers add pairs first, then call getJSON,
 * getJSONArray or getResponse. The byte-array getJSON posts raw bytes instead and ignores the
 * buffer. Most failures come back as null, -1 or an empty string.
 */
package com.melrabex.chatroulette.request;

import common.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequester {
	private static final String TAG = "HttpRequester";

	/**
	 * Joined pairs, e.g. add("a", 1) then add("b", true) gives "a=1&b=true"; names and values are
	 * appended as-is, without URL encoding.
	 */
	private final StringBuilder sb = new StringBuilder();
	/**
	 * Package-visible; holds the raw response text when parsing fails in the null-returning
	 * getJSON, getJSONArray or byte-upload getJSON, and keeps its previous value after a success.
	 */
	String responseString = null;

	public void add(String name, String value) {
		// The "&" separator goes only before the second and later pairs, so the buffer never
		// starts with one.
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(name).append("=").append(value);
	}
	public void add(String name, double value) {
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(name).append("=").append(value);
	}
	public void add(String name, long value) {
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(name).append("=").append(value);
	}
	public void add(String name, int value) {
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(name).append("=").append(value);
	}
	public void add(String name, boolean value) {
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(name).append("=").append(value);
	}

	/**
	 * GET 超时为65s，POST 超时为28s
	 * @param get true，为get方式；false，为post方式
	 */
	private String send(String urlFrom, boolean get) {
		// Returns "UnknownHost" when name lookup fails and "" when any other exception is logged.
		// Otherwise POST returns all response lines joined without newlines, while GET returns
		// only the first line, which is null on an empty body.
		String result = "";
		URL url = null;
		HttpURLConnection urlc = null;

		if (!get) {
			try {
				url = new URL(urlFrom);
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setDoInput(true);
				urlc.setDoOutput(true);
				urlc.setRequestMethod("POST");
				urlc.setUseCaches(false);
				urlc.setReadTimeout(28000);
				urlc.setConnectTimeout(28000);
				// Writes the pairs as the request body; with no pairs the body stream is still
				// opened and closed empty.
				PrintWriter out = new PrintWriter(urlc.getOutputStream());
				if (sb.length() > 0) {
					out.write(sb.toString());
					out.flush();
				}
				out.close();

				BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				// This local builder shadows the parameter buffer, so only response text is
				// collected here.
				StringBuilder sb = new StringBuilder();
				String t = in.readLine();
				while (t != null) {
					sb.append(t);
					t = in.readLine();
				}

				try {
					in.close();
				} catch (Exception ex) {}

				result = sb.toString();

			} catch (UnknownHostException e) {
				return "UnknownHost";
			} catch (Exception e) {
				Log.e(TAG, "ERROR in send", e);
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
			return result;

		} else {
			try {
				if (sb.length() > 0) {
					url = new URL(new StringBuilder(urlFrom).append("?").append(sb).toString());
				} else {
					url = new URL(urlFrom);
				}

				urlc = (HttpURLConnection) url.openConnection();
				urlc.setInstanceFollowRedirects(true);
				urlc.setReadTimeout(1 * 65000);
				urlc.setConnectTimeout(1 * 65000);
				// Asking for the status sends the request before the body is read. A status of 400
				// or above makes getInputStream throw, so the generic catch logs it and "" is
				// returned.
				urlc.getResponseCode();
				urlc.getResponseMessage();

				BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				try {
					result = in.readLine();
				} catch (Exception ex) {
					ex.printStackTrace();
					result = "";
				} finally {
					in.close();
				}
				return result;
			} catch (UnknownHostException e) {
				return "UnknownHost";
			} catch (Exception e) {
				Log.e(TAG, "ERROR in send", e);
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
		}
		// Reached only when the GET branch logs a non-lookup exception.
		return "";
	}

	/**
	 * 超时可以自定义
	 * @param get true，为get方式；false，为post方式
	 */
	private String send(String urlFrom, boolean get, int timeout) {
		// Same flow as the two-argument send, but the caller's timeout in milliseconds is used for
		// both connect and read. A ConnectTimeoutException also maps to "UnknownHost".
		String result = "";
		URL url = null;
		HttpURLConnection urlc = null;

		if (!get) {
			try {
				url = new URL(urlFrom);
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setDoInput(true);
				urlc.setDoOutput(true);
				urlc.setRequestMethod("POST");
				urlc.setUseCaches(false);
				urlc.setReadTimeout(timeout);
				urlc.setConnectTimeout(timeout);
				PrintWriter out = new PrintWriter(urlc.getOutputStream());
				if (sb.length() > 0) {
					out.write(sb.toString());
					out.flush();
				}
				out.close();

				BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String t = in.readLine();
				while (t != null) {
					sb.append(t);
					t = in.readLine();
				}

				try {
					in.close();
				} catch (Exception ex) {}

				result = sb.toString();

			} catch (UnknownHostException e) {
				return "UnknownHost";
			} catch (ConnectTimeoutException e) {
				return "UnknownHost";
			} catch (Exception e) {
				Log.e(TAG, "ERROR in send", e);
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
			return result;

		} else {
			try {
				if (sb.length() > 0) {
					url = new URL(new StringBuilder(urlFrom).append("?").append(sb).toString());
				} else {
					url = new URL(urlFrom);
				}

				urlc = (HttpURLConnection) url.openConnection();
				urlc.setInstanceFollowRedirects(true);
				urlc.setReadTimeout(timeout);
				urlc.setConnectTimeout(timeout);
				urlc.getResponseCode();
				urlc.getResponseMessage();

				BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				try {
					result = in.readLine();
				} catch (Exception ex) {
					ex.printStackTrace();
					result = "";
				} finally {
					in.close();
				}
				return result;
			} catch (UnknownHostException e) {
				return "UnknownHost";
			} catch (ConnectTimeoutException e) {
				return "UnknownHost";
			} catch (Exception e) {
				Log.e(TAG, "ERROR in send", e);
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
		}
		return "";
	}

	/**
	 * @param get true，为get方式；false，为post方式
	 */
	public JSONObject getJSON(String url, boolean get) {
		// "UnknownHost", "" or a null first line cannot be parsed, so such results give null and
		// are stored in responseString.
		JSONObject jsonObj = null;
		String resultData = null;

		try {
			resultData = send(url, get);
			Log.i(TAG, "urlString:" + url + "sb:" + sb.toString() + " result~~~~~~~~~~~~~~~~~~~~:" + resultData);
			jsonObj = new JSONObject(resultData);
		} catch (Exception parseException) {
			responseString = resultData;
			parseException.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * 可以自定超时
	 * @param get true，为get方式；false，为post方式
	 * @throws Exception 解析失败时会throw异常出去
	 */
	public JSONObject getJSON(String url, boolean get, int timeout) throws Exception{
		// Unlike the two-argument form, a parse failure is rethrown to the caller and
		// responseString is left unchanged.
		JSONObject jsonObj = null;
		String resultData = null;

		try {
			resultData = send(url, get, timeout);
			Log.i(TAG, "urlString:" + url + "sb:" + sb.toString() + " result~~~~~~~~~~~~~~~~~~~~:" + resultData);
			jsonObj = new JSONObject(resultData);
		}catch (Exception e) {
			throw e;
		}

		return jsonObj;
	}

	public int getResponse(String urlFrom) {
		// Stays -1 when no status arrives, e.g. on a malformed URL or a refused connection.
		// Otherwise it is the HTTP status after redirects, from a GET that carries the pairs as
		// its query.
		int code = -1;
		URL url = null;
		HttpURLConnection urlc = null;

		try {
			if (sb.length() > 0) {
				url = new URL(new StringBuilder(urlFrom).append("?").append(sb).toString());
			} else {
				url = new URL(urlFrom);
			}
			urlc = (HttpURLConnection) url.openConnection();
			urlc.setInstanceFollowRedirects(true);
			urlc.setRequestProperty("User-Agent", "v8");
			code = urlc.getResponseCode();
		} catch (Exception e) {
			Log.e(TAG, "ERROR in getResponse", e);
		} finally {
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		return code;
	}

	/**
	 * Same flow as the two-argument getJSON but expects a top-level array, and the result is not
	 * logged.
	 */
	public JSONArray getJSONArray(String url, boolean get) {
		JSONArray jsonArray = null;
		String resultData = null;

		try {
			resultData = send(url, get);
			jsonArray = new JSONArray(resultData);
		} catch (Exception parseException) {
			responseString = resultData;
		}

		return jsonArray;
	}

	public JSONObject getJSON(String url, byte[] bb) {
		URL url1;
		JSONObject jsonObj = null;
		HttpURLConnection urlc = null;
		String resultData = null;
		try {
			url1 = new URL(url);
			urlc = (HttpURLConnection) url1.openConnection();
			urlc.setInstanceFollowRedirects(true);
			urlc.setDoInput(true);
			urlc.setDoOutput(true);
			urlc.setUseCaches(false);
			urlc.setRequestMethod("POST");
			urlc.setConnectTimeout(30000);
			urlc.setRequestProperty("Content-Type", "image/*");
			urlc.setRequestProperty("User-Agent", "v8");

			OutputStream os = urlc.getOutputStream();
			os.write(bb);
			os.flush();
			os.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			resultData = sb.toString();
			jsonObj = new JSONObject(resultData);

			br.close();

		} catch (Exception ex) {
			// resultData is still null if the failure came before the body was fully read, so
			// responseString becomes null in that case.
			responseString = resultData;
			Log.e(TAG,"ERROR in postWebResponse" + ex.getMessage());
		} finally {
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		return jsonObj;

	}

}
