/*
 * Opens a chooser for an app to send a message with subject, recipients, body text and at most one
 * attachment, the file at path when it exists. The attachment goes as a file URI inside a list
 * under EXTRA_STREAM with a generic binary type. FLAG_ACTIVITY_NEW_TASK lets the context be
 * something other than an Activity.
 */
package cn.norvovik.pccn.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class SendEmailCommand {

	private Context context;

	String subject;

	// 内容
	String content;

	// 附件路径
	String path;

	String reciver[];

	public SendEmailCommand(Context context, String subject, String content,
			String path, String reciver[]) {
		this.context = context;
		this.subject = subject;
		this.content = content;
		this.path = path;
		this.reciver = reciver;
	}

	public void execute() {
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 主题
		intent.putExtra(Intent.EXTRA_EMAIL, reciver); // 收件人

		intent.putExtra(Intent.EXTRA_TEXT, content); // 正文
		ArrayList<Parcelable> imageUris = new ArrayList<Parcelable>();
		File image = new File(path);
		if (image.exists()) {
			Uri uri = Uri.fromFile(image);
			imageUris.add(uri);
		}
		// 附件列表
		intent.putExtra(Intent.EXTRA_STREAM, imageUris);
		intent.setType("application/octet-stream");
		context.startActivity(Intent.createChooser(intent, "mail"));
	}
}
