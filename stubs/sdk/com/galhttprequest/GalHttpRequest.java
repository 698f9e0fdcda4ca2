// Stand-in for GalHttpRequest: synchronous HTTP GETs over HttpURLConnection, without its disk cache.
package com.galhttprequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn.getInputStream();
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
