/*
 * Downloads a URL with a plain HttpURLConnection GET, using 10-second connect and read timeouts
 * and following redirects. One method returns the body as bytes, and the other streams it to a
 * file.
 */
package com.melrabex.chatroulette.request;

import common.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class GetBinaryReqInstant {

	private static final String TAG="GBrI";

	/**
	 * Reads one byte at a time into a growable buffer and returns null for an empty body.
	 * Exceptions are logged and rethrown; the finally block closes the stream and disconnects.
	 */
	public static byte[]getWebResponseForBitmapByURL(String strUrl)throws Exception  {
		final ByteArrayBuffer baf=new ByteArrayBuffer(50);			
		URL url;
		HttpURLConnection urlConnection=null;
		InputStream inputStream=null;
		try {
			url= new URL(strUrl);
			urlConnection=(HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setDoInput(true);
			inputStream=urlConnection.getInputStream();			
			final BufferedInputStream in=new BufferedInputStream(inputStream,8190);
			int c;
			while(((c=in.read())!= -1)) {
				baf.append(c);
			}
			byte[]data=baf.toByteArray();
			try {
				in.close();
			} catch (Exception ignored) {}
			if (data!=null && data.length>0) {
				return data;
			}
			return null;
		} catch(Exception e) {
			Log.e("","Exception in getWebResponseForBitmapByURL:",e);
			throw e;
		} finally {
			try {
				if (inputStream!= null) inputStream.close();
				if (urlConnection!= null) urlConnection.disconnect();
			} catch(Exception ignored) {}
		}
	}
	
	public static boolean saveBytesResultHttp(String savedDir,	String savedFile, String strUrl) throws Exception {
		URL url=null;
		HttpURLConnection urlConn=null;
		InputStream in=null;		
		FileOutputStream out=null;
		// Writing to a ".tmp" sibling first means the final name only appears through the rename
		// after a complete download.
		File tmpFile = new File(savedDir, savedFile+".tmp");
		try {
			url = new URL(strUrl);
			urlConn=(HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(10000);
			urlConn.setRequestMethod("GET");
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setDoInput(true);
			in = urlConn.getInputStream();			
			final BufferedInputStream buffered = new BufferedInputStream(in,4096);
			out = new FileOutputStream(tmpFile);
			byte[] b=new byte[4096];
			int len = 0;
			// Copies the body in 4096-byte chunks.
			while ((len = buffered.read(b, 0, b.length)) != -1) {
				out.write(b, 0, len);				
			}
			try {
				buffered.close();
				out.close();
			} catch (Exception ignored) {}
			tmpFile.renameTo(new File(savedDir, savedFile));
			return true;
		} catch(Exception e) {
			Log.e(TAG, "Exception in getWebResponseForFileByURL:", e);
			// On any failure the partial temp file is removed before the exception is rethrown.
			if (tmpFile.exists()) {
				tmpFile.delete();//  delete the .tmp file
			}
			throw e;
		} finally {
			try {
				if (out!=null) out.close();
				if (in!=null) in.close();
				if (urlConn!= null) urlConn.disconnect();
			} catch(Exception ignored) {}
		}
	
	}
}
