package com.renvevik.watchIQ.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP helpers built on HttpURLConnection. Failures are printed and reported as null or
 * false rather than thrown.
 */
public class HttpClient {

	/**
	 * Constants
	 */

	/**
	 * Tag used on log messages.
	 */
	private static final String LOGGER_TAG = "HTTP Client:";
	private static final char PARAMETER_DELIMITER = '&';
	private static final char PARAMETER_EQUALS_CHAR = '=';
	/**
	 * Both values are in milliseconds: 10 s to connect, 20 s between reads.
	 */
	protected static final int TIMEOUT_CONNECTION = 10000;
	protected static final int TIMEOUT_READ = 20000;

	/**
	 * create Http Connection for GET/POST
	 * 
	 * @param strUrl
	 *            The URL destination.
	 * @return The connection, or null if it could not be opened.
	 */
	public static HttpURLConnection createHttpConnection(String strUrl) {
		/*
		 * 1. create URLConnection - set connection timeout(10s) - set read
		 * timeout(20s) - allow input - do not use caches - make keep alive
		 */
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(strUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(TIMEOUT_CONNECTION);
			httpConn.setReadTimeout(TIMEOUT_READ);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Connection", "Keep-Alive");

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return httpConn;
	}

	/**
	 * Joins name=value pairs with '&' in the map's key iteration order. Only values are
	 * URL-encoded, and keys are appended as given. A null or empty map gives an empty string. For
	 * example, {a: "x y"} gives a=x+y.
	 */
	public static String createStringQuery(Map<String, String> mapParams) {
		StringBuilder strQuery = new StringBuilder();
		if (mapParams != null) {
			boolean first = true;
			for (String parameterName : mapParams.keySet()) {
				if (!first) {
					strQuery.append(PARAMETER_DELIMITER);
				}
				strQuery.append(parameterName).append(PARAMETER_EQUALS_CHAR)
						.append(URLEncoder.encode(mapParams.get(parameterName)));
				first = false;
			}
		}
		return strQuery.toString();
	}

	/**
	 * Reads the whole stream and decodes it as a String.
	 * 
	 * @param is
	 *            The stream to read.
	 * @return The decoded content.
	 * @throws IOException
	 *             If reading the stream fails.
	 */
	private static String readFromInputStream(InputStream is)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] byteBuffer = new byte[1024];

		while (true) {
			// Read byte from input stream

			int nLength = is.read(byteBuffer, 0, byteBuffer.length);
			if (nLength == -1) {
				break;
			}

			// Write byte from output stream

			baos.write(byteBuffer, 0, nLength);
		}

		byte[] byteData = baos.toByteArray();

		// Decodes with the platform default charset.
		String strResponse = new String(byteData);
		return strResponse;
	}

	/**
	 * Execute a GET request to the specified URL. The response is decoded as
	 * plain text to a String.
	 * 
	 * @param strUrl
	 *            The URL destination.
	 * @return The decoded response from the server, or null on failure or if
	 *         the response status is not OK (HTTP 200).
	 */
	public static String getResponseFromGetUrl(String strUrl) {

		String result = null;
		if (Log.isLoggable(LOGGER_TAG, Log.INFO)) {
			Log.i(LOGGER_TAG, "Requesting service: " + strUrl);
		}

		String strResponse = null;
		HttpURLConnection httpConn = createHttpConnection(strUrl);
		if (httpConn != null) {
			try {
				// check whether response code is 200 or not

				int nResponseCode = httpConn.getResponseCode();
				// Any status other than 200 yields null, and the body is not read.
				if (nResponseCode != HttpURLConnection.HTTP_OK) {
					System.out.println(httpConn.getResponseMessage());
					return result;

				}

				// The returned length is discarded. The body is always read to end of stream.
				httpConn.getContentLength();

				// getting InputStream

				InputStream in = httpConn.getInputStream();

				// get data from InputStream

				strResponse = readFromInputStream(in);

			} catch (SocketTimeoutException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}

			// strResponse stays null if an IOException was caught.
			result = strResponse;
		}

		return result;
	}

	/**
	 * Execute a POST request to the specified URL with an optional {@code Map}
	 * of parameters. The response is decoded as plain text to a String.
	 * 
	 * @param strUrl
	 *            The URL destination.
	 * @return The decoded response from the server, or null on failure or if
	 *         the response status is not OK (HTTP 200).
	 */
	public static String getResponseFromPostUrl(String strUrl,
			Map<String, String> mapParams) {
		String strResponse = null;
		if (Log.isLoggable(LOGGER_TAG, Log.INFO)) {
			Log.i(LOGGER_TAG, "Requesting service: " + strUrl);
		}

		HttpURLConnection httpConn = createHttpConnection(strUrl);
		if (httpConn != null) {
			try {
				// With no params, the request stays a GET with no body.
				if (mapParams != null) {
					String strParams = createStringQuery(mapParams);
					if (Log.isLoggable(LOGGER_TAG, Log.INFO)) {
						// Only parameter names are logged, so values such as access_token do not
						// appear in the log.
						Log.i(LOGGER_TAG, "POST parameters: " + mapParams.keySet());
					}
					httpConn.setDoOutput(true);
					httpConn.setRequestMethod("POST");
					// The fixed length must equal the bytes actually written. Both this count and
					// the PrintWriter use the default charset, so they agree.
					httpConn.setFixedLengthStreamingMode(strParams.getBytes().length);
					// Overrides the Keep-Alive header set in createHttpConnection.
					httpConn.setRequestProperty("Connection", "close");
					PrintWriter outWriter = new PrintWriter(
							httpConn.getOutputStream());
					outWriter.print(strParams);
					outWriter.close();
				}

				int nResponseCode = httpConn.getResponseCode();
				if (nResponseCode != HttpURLConnection.HTTP_OK) {
					System.out.println(httpConn.getResponseMessage());
					return strResponse;
				}

				httpConn.getContentLength();
				InputStream in = httpConn.getInputStream();
				strResponse = readFromInputStream(in);

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}

		return strResponse;
	}
	
	/**
	 * Returns true if either network type 0 or 1 is connected or connecting. A toast is shown for
	 * either outcome, and false is returned without a toast when neither branch matches.
	 */
	private boolean checkInternetConnection(Context context) {
	    // get Connectivity Manager object to check connection
	    ConnectivityManager connec = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean isConnected = false;
	 
	    // Check for network connections
	    if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
	            || connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
	            || connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING
	            || connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
	 
	        // if connected with internet
	        Toast.makeText(context, " Connected ", Toast.LENGTH_LONG).show();
	        isConnected = true;
	    } else if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
	            || connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
	 
	        Toast.makeText(context, " Not Connected ", Toast.LENGTH_LONG).show();
	        isConnected = false;
	    }
	    return isConnected;
	}

	/**
	 * Returns true only after the whole body has been written. After an IOException, a partly
	 * written file may remain at saveFilePath.
	 */
	public static boolean downloadStream(String urlPath, String saveFilePath) {
		boolean bRet = false;
		HttpURLConnection httpConn = createHttpConnection(urlPath);
		FileOutputStream out = null;
		if (httpConn != null) {
			try {
				httpConn.setRequestProperty("Connection", "close");
				httpConn.connect();
				InputStream inStream = httpConn.getInputStream();
				out = new FileOutputStream(saveFilePath);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inStream.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				bRet = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Disconnects even on failure. The file is closed separately, so an error on close
				// is only printed and does not change the result.
				httpConn.disconnect();
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Decodes at half width and height to use less memory. Returns null if the stream is not a
	 * decodable image.
	 */
	private static Bitmap loadImage(InputStream stream) {
		Bitmap image = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		image = BitmapFactory.decodeStream(stream, null, options);
		return image;
	}

	/**
	 * Any Exception, including a failed connect, yields null. Errors such as OutOfMemoryError are
	 * not caught here.
	 */
	public static Bitmap downloadImage(String urlPath)
	{
		HttpURLConnection httpConn = createHttpConnection(urlPath);
		Bitmap downloadedBitmap = null; 
		if (httpConn != null) {
			try {
				httpConn.setRequestProperty("Connection", "close");
				httpConn.connect();
                InputStream stream = httpConn.getInputStream();
            	downloadedBitmap = loadImage(stream);
            } 
            catch (Exception e) { 
            	Log.d("Exception while downloading url", e.toString()); 
            } 
			finally {
				httpConn.disconnect();
			}
		}
		return downloadedBitmap;
	}
}
