/*
 * Sends HTTP GET and POST requests (URL-encoded forms, or multipart bodies mixing files and text
 * fields), each on a fresh client from createClient. createClient attaches the app-wide cookie
 * store when it holds cookies, and after each response any cookies in the client's store are saved
 * back to the app. The POST methods read the whole body into a String and shut down the connection
 * manager in finally. openStream instead hands back the open stream with its connection manager,
 * and closing both is left to the caller. uploadFilesNamed also records its client and request in
 * static fields, which getClient exposes.
 */
package cn.norvovik.pccn.util;

import android.util.Log;

import cn.norvovik.pccn.PccnApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

@SuppressWarnings({ "deprecation", "unchecked" })
public final class HttpUtil {
	/** 获得输入流 */
	public static HttpStreamResult openStream(String url) throws IOException {
		// Timeouts of 10 seconds for connect and read are set on this request only, so they apply
		// to this call and leave the client's parameters alone.
		DefaultHttpClient hc = createClient();
		try {
			HttpGet hg = new HttpGet(url);
			hg.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			hg.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse resp = hc.execute(hg);
			HttpEntity entity = resp.getEntity();
			// Cookies are saved as soon as the response arrives and the store is non-empty, before
			// any body is read, so they persist even if the caller never reads the stream.
			CookieStore store = hc.getCookieStore();
			if (store != null) {
				if (store.getCookies() != null) {
					if (store.getCookies().size() > 0) {
						PccnApp.getInstance().saveCookies(store);
					}
				}
			}

			// The manager is not shut down here, because the returned stream still reads from its
			// connection. The caller must close content and then call
			// connectionManager.shutdown(); shutting down first would cut the stream.
			if (entity != null) {
				InputStream instream = entity.getContent();
				return new HttpStreamResult(instream, hc.getConnectionManager(), entity);
			} else {
				// With no body there is nothing to hand back, so the connection is released here
				// and null is returned, which callers must check for.
				hc.getConnectionManager().shutdown();
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			hc.getConnectionManager().shutdown();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			hc.getConnectionManager().shutdown();
			return null;
		} catch (IOException e) {
			// The manager is shut down before rethrowing because no result object carries it back
			// to the caller.
			hc.getConnectionManager().shutdown();
			// IOException leaves through rethrow, as the throws clause says.
			throw rethrow(e);
		}
	}

	// Pairs an open response stream with the connection manager that owns its connection; whoever
	// holds this object is responsible for closing both.
	public static final class HttpStreamResult {
		public InputStream			content;
		public ClientConnectionManager connectionManager;
		private HttpEntity				entity;

		public HttpStreamResult(InputStream content, ClientConnectionManager connectionManager, HttpEntity entity) {
			this.content = content;
			this.connectionManager = connectionManager;
			this.entity = entity;
		}
	}

	// Any failure, including an IOException despite the throws clause, is printed and turned into
	// "". A "" result can therefore mean either an empty body or a failed request.
	public static String postForm(String path, List<NameValuePair> params) throws IOException {
		DefaultHttpClient hc = createClient();
		try {
			HttpPost hp = new HttpPost(path);
			hp.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			hp.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			hp.setEntity(entity);

			HttpResponse resp = hc.execute(hp);
			HttpEntity res = resp.getEntity();

			CookieStore store = hc.getCookieStore();
			if (store != null) {
				if (store.getCookies() != null) {
					if (store.getCookies().size() > 0) {
						PccnApp.getInstance().saveCookies(store);
					}
				}
			}

			if (res != null) {
				InputStream instream = res.getContent();
				// Copies the body 1024 bytes at a time until read returns -1, then decodes it with
				// the platform default charset.
				byte[] b = new byte[1024];
				int num = 1;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((num = instream.read(b, 0, 1024)) != -1) {
					out.write(b, 0, num);
				}
				instream.close();
				return new String(out.toByteArray());
			} else {
				return "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				hc.getConnectionManager().shutdown();
			} catch (Exception ex) {
			}
		}
	}

	// Wraps the single name and file in one-element lists, so this call gets uploadFilesNamed's
	// 30-second timeouts and also overwrites its static fields.
	public static String uploadFile(String path, List<String[]> postData, String argName, File file) throws IOException {
		return uploadFilesNamed(path, postData, Arrays.asList(argName), Arrays.asList(file));
	}

	public static String uploadFiles(String path, List<String[]> postData, ArrayList<File> files) throws IOException {
		DefaultHttpClient hc = createClient();
		try {
			HttpPost httpPost = new HttpPost(path);
			httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);

			MultipartEntity entity = new MultipartEntity();
			// Parts are named by 1-based position: files.get(0) is sent as "1" and files.get(1) as
			// "2". A null or missing file is skipped but keeps its number, so a gap leaves that
			// name absent from the body.
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				if (file != null && file.exists()) {
					// 把文件转换成流对象FileBody
					FileBody fileBody = new FileBody(file);
					// 以服务器端需要的方式包装
					entity.addPart(String.valueOf(i+1), fileBody);
				}
				if (file != null)
					Log.i("NetUtil", "第" + i + "张图片大小为：" + (float) (file.length() / 1024.0 /1024.0) + "kb");
			}

			// Each array is read as a key at [0] and a value at [1], sent as UTF-8 text. postData
			// is dereferenced directly, so null is not accepted here.
			for(String[] param: postData){
				String key = param[0];
				String value = param[1];
				Log.i("xxxx", " param[0] = " + param[0]);
				Log.i("xxxx", " param[1] = " + param[1]);
				entity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
			}
			
			httpPost.setEntity(entity);
			if (httpPost.getURI().getRawPath() != null)
				Log.i("xxx", "getRawPath() ====" + httpPost.getURI().getRawPath());

			Log.i("NetUtil", "开始发送请求的时间：" + System.currentTimeMillis() + "ms");

			HttpResponse httpResponse = hc.execute(httpPost);
			HttpEntity resEntity = httpResponse.getEntity();

			/********************* 获取cookie **************************/

			CookieStore store = hc.getCookieStore();
			if (store != null) {
				if (store.getCookies() != null) {
					if (store.getCookies().size() > 0) {
						PccnApp.getInstance().saveCookies(store);
					}
				}
			}

			if (resEntity != null) {
				InputStream instream = resEntity.getContent();
				byte[] b = new byte[1024];
				int num = 1;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((num = instream.read(b, 0, 1024)) != -1) {
					out.write(b, 0, num);
				}
				instream.close();
				return new String(out.toByteArray());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw rethrow(e);
		} finally {
			try {
				hc.getConnectionManager().shutdown();
			} catch (Exception ex) {
			}
		}
		// Reached when the response has no entity, or after an encoding or protocol error has been
		// printed.
		return null;

	}

	// Hold the client and request of the most recent uploadFilesNamed call; each call overwrites
	// them, so they refer to whichever upload started last.
	private static HttpPost		lastPost;
	private static HttpClient	sharedClient;
	private static Object	lock	= new Object();

	/**
	 * 以表单与文件相结合的方式提交，非线程安全
	 */
	public static String uploadFilesNamed(String path, List<String[]> postData, List<String> argNames, List<File> files) throws IOException {
		// The client is stored before the request runs, so getClient can return it while the
		// upload is in progress; once finally shuts it down, the stored client's connections are
		// closed.
		DefaultHttpClient hc = createClient();
		sharedClient = hc;
		try {
			lastPost = new HttpPost(path);
			HttpPost httpPost = lastPost;
			httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

			MultipartEntity entity = new MultipartEntity();

			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				// argNames and files are paired by index, so argNames must be at least as long as
				// files or get throws IndexOutOfBoundsException.
				String argName = argNames.get(i);
				if (file != null && file.exists()) {
					// 把文件转换成流对象FileBody
					FileBody fileBody = new FileBody(file);
					// 以服务器端需要的方式包装
					entity.addPart(argName, fileBody);
				}
			}

			// A null postData sends the file parts only.
			if (postData != null) {
				for (String[] param : postData) {
					String key = param[0];
					String value = param[1];
					entity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
					Log.i("NetUtil", key + "=" + value);
				}
			}
			httpPost.setEntity(entity);
			httpPost.getURI().getRawPath();

			Log.i("ApiCaller", "构建参数结束时间 time = " + System.currentTimeMillis());

			HttpResponse httpResponse = hc.execute(httpPost);
			Log.i("ApiCaller", "请求执行结束 time = " + System.currentTimeMillis());
			HttpEntity resEntity = httpResponse.getEntity();

			/********************* 获取cookie **************************/

			CookieStore store = hc.getCookieStore();
			if (store != null) {
				if (store.getCookies() != null) {
					if (store.getCookies().size() > 0) {
						PccnApp.getInstance().saveCookies(store);
					}
				}
			}

			if (resEntity != null) {
				InputStream instream = resEntity.getContent();
				byte[] b = new byte[1024];
				int num = 1;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((num = instream.read(b, 0, 1024)) != -1) {
					out.write(b, 0, num);
				}
				instream.close();
				return new String(out.toByteArray());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw rethrow(e);
		} finally {
			try {
				hc.getConnectionManager().shutdown();
			} catch (Exception ex) {
			}
		}
		return null;

	}

	// Builds an HTTP/1.1, UTF-8 client with a thread-safe connection manager, http on port 80 and
	// https on 443 using the default SSL socket factory. ConnManagerParams.setTimeout sets a 1000
	// ms wait for a pooled connection. If any step throws, it falls back to a default-configured
	// client.
	private synchronized static DefaultHttpClient createClient() {
		try {
			// 使用系统信任的证书并校验主机名
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			ConnManagerParams.setTimeout(params, 1000);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

			DefaultHttpClient hc = new DefaultHttpClient(cm, params);
			// The app's store instance is attached only when it already has cookies. Otherwise the
			// client keeps its own empty store, and any cookies the response sets are saved back
			// afterwards by the caller.
			CookieStore cs = PccnApp.getInstance().getCookieStore();
			if (cs != null) {
				if (cs.getCookies() != null) {
					if (cs.getCookies().size() > 0) {
						hc.setCookieStore(cs);
					}
				}
			}
			return hc;
		} catch (Exception e) {
			// The fallback has the library's default scheme registry and parameters, so the
			// HTTP/1.1, charset and pool timeout settings above do not apply to it.
			DefaultHttpClient hc = new DefaultHttpClient();
			CookieStore cs = PccnApp.getInstance().getCookieStore();
			if (cs != null) {
				if (cs.getCookies() != null) {
					if (cs.getCookies().size() > 0) {
						hc.setCookieStore(cs);
					}
				}
			}
			return hc;
		}
	}
	
	// Returns the client of the most recent uploadFilesNamed call, or null if none has run yet.
	public static HttpClient getClient(){
		return sharedClient;
	}

	/** 不声明地抛出受检异常 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so a checked exception can leave
		// without being declared; the erased cast throws the same exception object unchanged. The
		// RuntimeException return type lets callers write "throw rethrow(e)" so the compiler
		// treats that branch as ending.
		throw (T) thrown;
	}
}
