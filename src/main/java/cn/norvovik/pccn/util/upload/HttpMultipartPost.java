/*
 * Uploads files as one multipart POST on a background thread, showing a modal progress dialog,
 * then broadcasts the outcome. onPreExecute builds the dialog. doInBackground sends the request
 * with the app-wide cookie store and saves the cookies back afterwards. onProgressUpdate moves the
 * bar, and onPostExecute parses the JSON reply and either broadcasts DONE or shows a toast. keys
 * and files are parallel lists paired by index.
 */
package cn.norvovik.pccn.util.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private String TAG = HttpMultipartPost.class.getName();
	private Context context;
	private String url;
	private List<File> files;
	private List<String> keys;
	/**
	 * Set in doInBackground before the request runs, then read by the progress listener while
	 * bytes are sent.
	 */
	private long totalSize;
	private AlertDialog dialog;
	private ProgressBar pb_upload;
	private TextView tv_progress;

	public static final String DONE = "uploadDone";

	/**
	 * keys needs at least files.size() entries, because file i is added under keys.get(i), and
	 * onPostExecute reads one reply field per key.
	 */
	public HttpMultipartPost(Context context, List<String> keys, List<File> files, String url) {
		this.context = context;
		this.files = files;
		this.keys = keys;
		this.url = url;
		Log.d(TAG, "url:" + url + "数据:" + keys.size() + "\t" + files.size());
	}

	@Override
	protected void onPreExecute() {
		// Built here on the UI thread before doInBackground starts, so pb_upload and tv_progress
		// exist by the time onProgressUpdate uses them.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.upload);
		pb_upload = (ProgressBar) window.findViewById(R.id.pb_upload);
		tv_progress = (TextView) window.findViewById(R.id.tv_progress);

	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = "";

		DefaultHttpClient httpClient = new DefaultHttpClient();// 建立一个新客户端
		// 取出应用中保存的cookie
		CookieStore cookie = PccnApp.getInstance().getCookieStore();
		// 给HttpClient设置cookie
		if (cookie != null && cookie.getCookies() != null && cookie.getCookies().size() > 0) {
			httpClient.setCookieStore(cookie);
		}

		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		// Both the connection and socket timeouts are 30000 ms.
		httpPost.getParams().setParameter("http.connection.timeout", 30000);
		httpPost.getParams().setParameter("http.socket.timeout", 30000);

		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});
			int size = files.size();
			for (int i = 0; i < size; i++) {
				// 把文件加到HTTP的post请求中
				multipartContent.addPart(keys.get(i), new FileBody(files.get(i)));
			}

			// 计算上传内容的总大小
			totalSize = multipartContent.getContentLength();
			Log.d(TAG, "上传文件的大小为:" + totalSize / 1024 + "kb");
			httpPost.setEntity(multipartContent);

			// 发送请求并得到响应
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// The HTTP status line is not checked; any body is returned, and success is judged
			// later from the JSON "status" field.
			serverResponse = EntityUtils.toString(response.getEntity());

			// 从客户端获得cookie
			CookieStore cookieStore = httpClient.getCookieStore();
			// This runs after the request is executed, so it also sees cookies set by this
			// response.
			if (cookieStore != null && cookieStore.getCookies() != null && cookieStore.getCookies().size() > 0) {
				// 为我的应用程序设置一个新的cookie
				PccnApp.getInstance().saveCookies(cookieStore);
				Log.i(TAG, "cookie不为空。");
			}
			return serverResponse;
		} catch (Exception e) {
			// After any failure, serverResponse stays "" unless the body was already read, so
			// onPostExecute takes its empty-result branch.
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}

		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pb_upload.setProgress(progress[0]);
		tv_progress.setText(progress[0] + "%");
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		Log.i(TAG, "upload result: " + result);
		JSONObject rejo = null;
		// An empty or non-JSON result still broadcasts DONE, but without a "picture" extra, so
		// receivers must handle that extra being absent.
		if (!TextUtils.isEmpty(result)) {
			try {
				rejo = new JSONObject(result);
				ArrayList<String> uploaded = new ArrayList<String>(0);
				Intent intent = new Intent();
				// optInt gives 0 when "status" is missing or not a number, so such replies take
				// the toast branch.
				if ((rejo.optInt("status") == 200)) {// 成功
					for (int i = 0; i < keys.size(); i++) {
						// optString gives "" for a missing key, so uploaded always has keys.size()
						// entries, in key order.
						String picture = rejo.optString(keys.get(i));
						uploaded.add(picture);
					}
					intent.putStringArrayListExtra("picture", uploaded);
					intent.putExtra("result", result);
					intent.setAction(DONE);
					context.sendBroadcast(intent);
				} else {
					// This branch sends no DONE broadcast, so receivers hear nothing when the
					// server reports an error.
					Toast.makeText(context, rejo.optString("error_msg"), Toast.LENGTH_SHORT).show();
					Log.e(TAG, rejo.optString("error_msg", ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Intent intent = new Intent();
				intent.putExtra("result", result);
				intent.setAction(DONE);
				context.sendBroadcast(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.setAction(DONE);
			context.sendBroadcast(intent);
		}
	}

	@Override
	protected void onCancelled() {
		System.out.println("cancel");
		if (!isCancelled())
			cancel(true);
	}
}
