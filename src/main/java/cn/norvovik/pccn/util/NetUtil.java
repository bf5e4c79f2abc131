/*
 * Wraps the app's HTTP calls: blocking form posts, multipart file uploads and GETs on the Apache
 * client, plus one asynchronous GET through a shared AsyncHttpClient. Each blocking method builds
 * a fresh client from getNewHttpClient, which seeds it with the cookie store held by PccnApp.
 * After the request, a non-empty cookie store is handed back to PccnApp.saveCookies, so session
 * cookies carry from one call to the next. The string-returning methods read the whole body as
 * UTF-8 and shut the client down themselves. get and postS instead return a Response that keeps
 * the stream and connection manager open for the caller to close.
 */
package cn.norvovik.pccn.util;

import android.util.Log;

import cn.norvovik.pccn.PccnApp;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetUtil {

	public static final String TAG = "NetUtil";
	/**
	 * Set by postFileForImg to the client of the latest upload and read through getCurClient;
	 * nothing clears it, so after the upload it still refers to that client even though its
	 * connection manager has been shut down.
	 */
	private static HttpClient curClient;
	/**
	 * The HttpPost of the latest postFileForImg call, exposed by getCurPost; no other method
	 * touches it.
	 */
	private static HttpPost curPost;

	/**
	 * Shared by every call to the asynchronous get overload; no cookie store from PccnApp is set
	 * on it in this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts params as a UTF-8 URL-encoded form and returns the body decoded as UTF-8. Every
	 * exception inside the try is caught and printed, so a failed request returns "" just like a
	 * response with no entity, and the declared IOException never reaches the caller.
	 */
	public static String post(String strURL, List<NameValuePair> params)
			throws IOException {
		HttpClient httpclient = getNewHttpClient();
		String msg = "";
		try {
			HttpPost httppost = new HttpPost(strURL);
			// 15 s to connect and 15 s of socket inactivity, set on this request's own params.
			httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httppost.setEntity(reqEntity);
			
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity resEntity = response.getEntity();
			// The cast holds because getNewHttpClient returns a DefaultHttpClient on both of its
			// paths. Cookies the server set land in the client's store, and a non-empty store is
			// saved so the next new client starts with them.
			CookieStore cookieStore = ((AbstractHttpClient) httpclient)
					.getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				PccnApp.getInstance().saveCookies(cookieStore);
			}

			if (resEntity != null) {
				InputStream is = resEntity.getContent();
				// Reads in 1 KB chunks into memory and decodes only at the end, so a multi-byte
				// UTF-8 character split across two chunks still decodes correctly; the whole body
				// must fit in the heap.
				int count, BUFFER_SIZE = 1024;
				byte[] buffer = new byte[BUFFER_SIZE];
				ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
				while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
					resultBytes.write(buffer, 0, count);
				}
				is.close();
				msg = resultBytes.toString(HTTP.UTF_8);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes this client's connections since the client is never reused; an error here
				// is swallowed so it cannot replace the result.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		return msg;
	}

	/**
	 * Like post but with 10 s timeouts, and it returns the open body stream in a Response instead
	 * of reading it. On success the connection stays open: the caller must read the stream and
	 * then shut down the Response's connection manager. Returns null with no entity or after an
	 * encoding or protocol error; other IOExceptions are rethrown after shutdown.
	 */
	public static Response postS(String strURL, List<NameValuePair> params)
			throws IOException {
		HttpClient httpclient = getNewHttpClient();
		try {
			HttpPost httppost = new HttpPost(strURL);
			httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			CookieStore cookieStore = ((AbstractHttpClient) httpclient)
					.getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				PccnApp.getInstance().saveCookies(cookieStore);
			}
			// The manager is handed over still running, since shutting it down here would cut off
			// the stream being returned.
			if (resEntity != null) {
				return new Response(resEntity.getContent(),
						httpclient.getConnectionManager());
			}
			httpclient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			httpclient.getConnectionManager().shutdown();
			throw e;
		}
		// Reached on the no-entity path and after an encoding or protocol error, each of which has
		// already shut the manager down.
		return null;

	}
	/**
	 * GET with 10 s timeouts that returns the open stream together with its entity, so the caller
	 * can also query the entity, for example its length or content type. Ownership of the
	 * connection and the null cases match postS.
	 */
	public static Response get(String strURL) throws IOException {
		// Declared as DefaultHttpClient, so the cookie store below is read without the cast the
		// post methods need.
		DefaultHttpClient httpclient = getNewHttpClient();
		try {
			HttpGet httpget = new HttpGet(strURL);
			httpget.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity resEntity = response.getEntity();

			CookieStore cookieStore = httpclient.getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				PccnApp.getInstance().saveCookies(cookieStore);
			}
			if (resEntity != null) {
				return new Response(resEntity.getContent(),
						httpclient.getConnectionManager(), resEntity);
			}
			httpclient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			httpclient.getConnectionManager().shutdown();
			throw e;
		}
		return null;

	}

	/**
	 * Sends a full GET only to read the entity's declared length; the body is never read and the
	 * manager is shut down in finally. Returns -1 with no entity or after an encoding or protocol
	 * error, and the entity's own negative value when the server sent no length; other
	 * IOExceptions propagate.
	 */
	public static long getContentLength(String strURL) throws IOException {
		long contentLength = -1;
		HttpClient httpclient = getNewHttpClient();
		try {
			HttpGet httpget = new HttpGet(strURL);
			httpget.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				contentLength = resEntity.getContentLength();
			}
			
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return contentLength;

	}

	/**
	 * Single-file form of postFileForImg: key and file go into one-element lists so they pair up
	 * at index 0.
	 */
	public static String postFile(String strURL, List<String[]> params,
			String key, File file) throws IOException {
		List<String> keys = new ArrayList<String>();
		keys.add(key);
		List<File> files = new ArrayList<File>();
		files.add(file);
		return postFileForImg(strURL, params, keys, files);
	}
	public static HttpPost getCurPost() {
		return curPost;
	}
	public static HttpClient getCurClient() {
		return curClient;
	}
	/**
	 * Multipart upload with 30 s timeouts where files.get(i) is sent under the part name
	 * keys.get(i), so keys needs at least as many entries as files. Each params entry holds a name
	 * at index 0 and a value at index 1, sent as a UTF-8 text part. curClient and curPost are set
	 * before sending so getCurClient and getCurPost see the upload in progress. Returns the UTF-8
	 * body, or null with no entity or after an encoding or protocol error; other IOExceptions
	 * propagate after shutdown.
	 */
	public static String postFileForImg(String strURL, List<String[]> params,
			List<String> keys, List<File> files) throws IOException {
		HttpClient httpclient = getNewHttpClient();
		curClient = httpclient;
		String msg = null;
		try {
			HttpPost httppost = new HttpPost(strURL);
			curPost = httppost;
			
			httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			MultipartEntity reqEntity = new MultipartEntity();
			File f = null;
			for(int i=0;i<files.size();i++)
			{
				f = files.get(i);
				if(f!=null)
				{
					Log.i("bzy", "fileName="+f.getName());
				}
			
				// The key is read before the file check, so a null or missing file is skipped but
				// still uses up its key.
				String key = keys.get(i);
				if(f != null && f.exists()){		
					FileBody bin = new FileBody(f);
					Log.i("bzy", "key="+key);
					reqEntity.addPart(key, bin);
				}
			}
			if(params !=null)
			{
				for (String[] param : params) {
					reqEntity.addPart(param[0],
							new StringBody(param[1], Charset.forName("UTF-8")));
					Log.i("bzy", param[0]+"="+param[1]);
				}
			}
			httppost.setEntity(reqEntity);
			httppost.getURI().getRawPath();
			Log.i("ApiCaller", "构建参数结束时间 time = "+ System.currentTimeMillis());
			HttpResponse response = httpclient.execute(httppost);
			Log.i("ApiCaller", "请求执行结束 time = "+ System.currentTimeMillis());
			HttpEntity resEntity = response.getEntity();
			CookieStore cookieStore = ((AbstractHttpClient) httpclient)
					.getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				PccnApp.getInstance().saveCookies(cookieStore);
			}
			if (resEntity != null) {
				InputStream is = resEntity.getContent();
				int count, BUFFER_SIZE = 1024;
				byte[] buffer = new byte[BUFFER_SIZE];
				ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
				while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
					resultBytes.write(buffer, 0, count);
				}
				is.close();
				msg = resultBytes.toString(HTTP.UTF_8);
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		
		return msg;
	}

	/**
	 * Multipart upload with 15 s timeouts whose part names are generated: the file at index i is
	 * sent under the name i + 1, so the first file is "1". Null or missing files are skipped but
	 * still use up their number, so each name keeps matching its list position. Params and the
	 * return value follow postFileForImg.
	 */
	public static String postFiles(String strURL, List<String[]> params,
			ArrayList<File> files) throws IOException {
		HttpClient httpclient = getNewHttpClient();
		String msg = null;
		try {
			HttpPost httppost = new HttpPost(strURL);
			httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			MultipartEntity reqEntity = new MultipartEntity();

			for(int i=0;i<files.size();i++)
			{
				File file = files.get(i);
				if (file != null && file.exists()) {
					FileBody bin = new FileBody(file);
					reqEntity.addPart(String.valueOf(i + 1), bin);
				}
				long fileSize = file != null ? file.length() : 0;
				// Divides by 1024 twice, so a 2,097,152-byte file logs 2.0.
				float sizeKb = (float) (fileSize / 1024.0 / 1024.0);
				Log.i(TAG,"第" + i+ "张图片大小为：" + sizeKb + "kb");
				
			}
			if (params != null) {
				for (String[] param : params) {
					Log.i("xxxx", " param[0] = " + param[0]);
					Log.i("xxxx", " param[1] = " + param[1]);
					reqEntity.addPart(param[0],
							new StringBody(param[1], Charset.forName("UTF-8")));
				}
			}
			httppost.setEntity(reqEntity);

			if (httppost.getURI().getRawPath() != null) {
				Log.i("xxx",
						"getRawPath() ====" + httppost.getURI().getRawPath());
			}
			long end = System.currentTimeMillis();
			Log.i(TAG, "开始发送请求的时间：" + end + "ms");
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			CookieStore cookieStore = ((AbstractHttpClient) httpclient)
					.getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				PccnApp.getInstance().saveCookies(cookieStore);
			}
			if (resEntity != null) {
				InputStream is = resEntity.getContent();
				int count, BUFFER_SIZE = 1024;
				byte[] buffer = new byte[BUFFER_SIZE];
				ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
				while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
					resultBytes.write(buffer, 0, count);
				}
				is.close();
				msg = resultBytes.toString(HTTP.UTF_8);
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}

		return msg;
	}

	/**
	 * Pairs an open body stream with the connection manager that keeps it alive; the holder reads
	 * the stream and then calls shutdown on getClientConnectionManager to release the connection.
	 * resEntity stays null when postS builds it and is set when get builds it.
	 */
	public static class Response {
		private InputStream is;
		private ClientConnectionManager ccm;
		private HttpEntity resEntity;

		public Response(InputStream is, ClientConnectionManager ccm) {
			this.is = is;
			this.ccm = ccm;
		}

		public Response(InputStream is, ClientConnectionManager ccm,
				HttpEntity resEntity) {
			this.is = is;
			this.ccm = ccm;
			this.resEntity = resEntity;
		}

		public InputStream getInputStream() {
			return is;
		}

		public ClientConnectionManager getClientConnectionManager() {
			return ccm;
		}
		
		public HttpEntity getResEntity(){
			return resEntity;
		}
	}

	/**
	 * Builds a client that registers http on port 80 and https on 443, with HTTP/1.1 and a UTF-8
	 * content charset. The app's cookie store is installed only when it holds at least one cookie;
	 * otherwise the client keeps its own empty store. If building fails, a plain DefaultHttpClient
	 * with the same cookie rule is returned instead. Synchronized, so only one thread builds a
	 * client at a time.
	 */
	private static synchronized DefaultHttpClient getNewHttpClient() {
		DefaultHttpClient httpclient = null;
		try {
			// default factory: verifies server certificates and host names
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// 1000 ms to obtain a connection from the manager, separate from the per-request
			// connect and read timeouts.
			ConnManagerParams.setTimeout(params, 1000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			httpclient = new DefaultHttpClient(ccm, params);
			CookieStore cookieStore = PccnApp.getInstance().getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				httpclient.setCookieStore(cookieStore);
			}
		} catch (Exception e) {
			httpclient = new DefaultHttpClient();
			CookieStore cookieStore = PccnApp.getInstance().getCookieStore();
			if (cookieStore != null && cookieStore.getCookies() != null
					&& cookieStore.getCookies().size() > 0) {
				httpclient.setCookieStore(cookieStore);
			}
		}
		return httpclient;
	}

	/**
	 * Asynchronous GET: returns at once, and the shared client sends params to the URL from
	 * getAbsoluteUrl and reports the outcome to responseHandler.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Appends url after the '?' of a fixed script address, so url must be a query string; for
	 * example "act=list" ends the request URL with "?act=list".
	 */
	private static String getAbsoluteUrl(String url) {

		String requestUrl = "http://www.shop.example/app.php?"+url;
		
		Log.d(TAG, "requestUrl:" + requestUrl);
		return requestUrl;
	}
}
