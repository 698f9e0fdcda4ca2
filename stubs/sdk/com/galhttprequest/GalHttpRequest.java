// Stand-in for GalHttpRequest: synchronous HTTP GETs over HttpURLConnection, without its disk cache.
package com.galhttprequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GalHttpRequest {
	private final String url;

	private GalHttpRequest(String url) {
		this.url = url;
	}

	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(url);
	}

	public InputStream startSynchronous() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn.getInputStream();
	}

	// As Android's HTTP stack does: spaces, controls and non-ASCII characters go percent-encoded (UTF-8).
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b <= ' ' || b == 0x7f)
				sb.append(String.format("%%%02X", b & 0xff));
			else
				sb.append((char) b);
		}
		return sb.toString();
	}

	public String startSyncRequestString() throws IOException {
		InputStream in = startSynchronous();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public Bitmap startSyncRequestBitmap() throws IOException {
		InputStream in = startSynchronous();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
