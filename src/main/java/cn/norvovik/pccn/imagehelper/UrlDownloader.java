/*
 * Contract for a pluggable fetcher: canDownloadUrl says whether it handles a URL, download hands
 * back the stream and content type through the callback, and allowCache says whether results may
 * be cached.
 */
package cn.norvovik.pccn.imagehelper;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {

	public interface UrlDownloaderCallback {
		public void onDownloadComplete(UrlDownloader downloader, InputStream in, String contentType);
	}
	public boolean canDownloadUrl(String url);
	public void download(Context context, String url, String filename, UrlDownloaderCallback downloadComplete, Runnable dlStarter);
	public boolean allowCache();
}
