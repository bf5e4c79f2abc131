/*
 * Sends subject, recipients and body text through a chooser with a single ACTION_SEND and no
 * attachment, starting it from the context field inherited from Command. No FLAG_ACTIVITY_NEW_TASK
 * is added, so the context is expected to be an Activity.
 */
package cn.norvovik.pccn.util;

import android.content.Context;
import android.content.Intent;

public class SendEmailCommandPlainText extends Command {

	String subject;

	// 内容
	String content;

	String reciver[];

	public SendEmailCommandPlainText(Context context, String subject,
			String content, String reciver[]) {
		super(context);
		this.context = context;
		this.subject = subject;
		this.content = content;
		this.reciver = reciver;
	}

	@Override
	public void execute() {
		Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		myIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(myIntent, "mail"));
	}

}
