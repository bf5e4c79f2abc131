/*
 * On each start, a background thread collects every entry in the app's log directory and posts
 * them all in one multipart request. The parts are named log0, log1, and so on, and the request
 * reuses the app's cookie store when it holds cookies. A JSON reply with status 200 counts as
 * success. The thread hands the result to a main-thread handler. On success the handler deletes
 * exactly the uploaded entries, and every branch it reaches stops the service.
 */
package cn.norvovik.pccn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadLogService extends Service {
	/**
	 * Constant-initialized finals, so they can be used as case labels in the handler.
	 */
	private final int deleteWhat = 1;
	private final int stopWhat = 0;
	/**
	 * 上传文件至Server的方法
	 * 
	 * @param uploadUrl 上传地址
	 * @param uploadFiles 要上传的文件
	 * @param names 每个文件对应的表单字段名
	 * @return 1成功，0失败
	 */
	private static int uploadFiles(String uploadUrl, List<File> uploadFiles, List<String> names) {
		DefaultHttpClient client = new DefaultHttpClient();
		CookieStore store = PccnApp.getInstance().getCookieStore();
		// The shared store is attached only when it holds at least one cookie; otherwise the
		// client keeps its own empty store.
		if(null != store && null != store.getCookies() && store.getCookies().size() > 0) {
			client.setCookieStore(store);
		}
		BasicHttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(uploadUrl);
		// Both the connect timeout and the socket read timeout are 30 seconds.
		httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		try {
			MultipartEntity entity = new MultipartEntity();
			// names and uploadFiles are parallel lists indexed together, so names needs at least
			// as many entries as uploadFiles. An empty list still sends a request with no parts.
			for (int i = 0; i < uploadFiles.size(); i++) {
				System.out.println("键值对:" + names.get(i) + "\t" + uploadFiles.get(i));
				System.out.println("上传文件:" + uploadFiles.get(i).getName());
				entity.addPart(names.get(i), new FileBody(uploadFiles.get(i)));
			}
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost, httpContext);
			String result = EntityUtils.toString(response.getEntity());
			Log.e("UploadService", "上传结果:" + result);
			// An empty reply falls through to return 0. A reply that is not JSON throws, is
			// caught, and also yields 0.
			if(!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// optInt gives 0 when "status" is missing or not numeric, so such replies count as
				// failure.
				if(jsonObject.optInt("status") == 200) {
					return 1;
				}
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, so the connections are always
			// released.
			client.getConnectionManager().shutdown();
		}
		return 0;
	}
	private final class UploadTask implements Runnable {
		Message message = handler.obtainMessage();
		@Override
		public void run() {
			System.out.println("后台服务正在运行");
			String logDir = PccnApp.getInstance().logDir;
			// With an empty logDir no message is sent, so this task never stops the service.
			if(!TextUtils.isEmpty(logDir)) {
				// listFiles returns null when the path is missing or is not a directory. The lists
				// then stay empty, but the upload still runs.
				File[] fileTemp = new File(logDir).listFiles();
				List<File> files = new ArrayList<File>(0);
				List<String> names = new ArrayList<String>(0);
				if(fileTemp != null) {
					for(int i=0; i<fileTemp.length; i++) {
						File logFile = fileTemp[i];
						System.out.println("错误日志大小" + logFile.length() / 1024 + "kb");
						System.out.println("错误日志路径:" + logFile.getAbsolutePath() + "/" + logFile.getName());
						files.add(logFile);
						names.add("log"+i);
					}
				}
				//上传结果状态，1成功（删除已上传的错误日志），0失败（直接关闭后台服务）
				int result = uploadFiles("http://api.example/app.php?act=cellphone_error", files, names);
				if(result == 1) {
					message.what = deleteWhat;
					// Passes the exact list that was uploaded, so entries written after the upload
					// survive the deletion.
					message.obj = files;
					handler.sendMessage(message);
				} else {
					message.what = stopWhat;
					handler.sendMessage(message);
				}
			}
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case stopWhat:
				stopSelf();
				System.out.println("后台服务已停止");
				break;
			case deleteWhat:
				//删除本地错误日志
				String logDir = PccnApp.getInstance().logDir;
				File file = new File(logDir);
				// Deletion runs only if the directory still exists, and the return value of each
				// delete is ignored. stopSelf follows either way.
				if(file.exists()) {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) msg.obj;
					if(files != null) {
						for(File f : files) {
							f.delete();
						}
					}
					System.out.println("错误日志已删除");
				}
				stopSelf();
				System.out.println("后台服务已停止");
				break;
			default:
				stopSelf();
				break;
			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start launches a separate upload thread, even while an earlier one is still
		// running.
		new Thread(new UploadTask()).start();
		return super.onStartCommand(intent, START_STICKY_COMPATIBILITY,
				START_STICKY_COMPATIBILITY);
	}
}
