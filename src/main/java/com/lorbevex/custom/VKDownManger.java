/*
 * Checks the cache first; otherwise it downloads through HttpConnect and stores the result before
 * reporting.
 */
package com.lorbevex.custom;

import com.lorbevex.cache.VKShareCache;
import com.lorbevex.data.HttpConnect;

/**
 * Downloads a file into the file cache (lorbevex/filecache/), named by the last part of its url.
 */
public class VKDownManger {

	public interface VKDownListener {
		void vkdownError(String request, Object response);

		void vkdownComplete(String request, Object response);
	}

	/**
	 * A file already in the cache completes at once. Otherwise the listener is called on the main
	 * thread after the download; request is always the url.
	 */
	public static void downFromUrl(final String url, final VKDownListener listener) {
		if (VKUtils.checkFileExsitFromUrl(url)) {
			// A cache hit calls vkdownComplete synchronously, with a null response.
			listener.vkdownComplete(url, null);
			return;
		}
		HttpConnect.getAudioFromUrl(url, new HttpConnect.HttpObjectListener() {

			// Runs on the download thread, so the file is written off the main thread.
			public void requestResponse(String request, Object response) {
				if (response != null) {
					VKShareCache.storeCacheObject(response, url);
				}
			}

			public void requestCompleteOnMainThread(String request, Object response) {
				// Success needs both a response and the file now present in the cache, so a failed
				// store is reported as an error.
				if (response != null && VKUtils.checkFileExsitFromUrl(url)) {
					listener.vkdownComplete(url, response);
				} else {
					listener.vkdownError(url, response);
				}
			}
		});
	}
}
