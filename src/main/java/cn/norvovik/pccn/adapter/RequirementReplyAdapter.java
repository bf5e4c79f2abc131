/*
 * Feeds a list of requirement messages to a ListView and picks one of two row layouts for each
 * item from its replyType. getView asks getItemViewType for the kind, inflates the matching
 * layout, and fills a holder's views from the RequirementReply at that position. Avatar and
 * requirement images load through the shared ImageLoader. Rows with replyType 1 also get a
 * composed "@user:text@user" line, and the inner Clickable span tints its two mention parts.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.RequirementReply;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;

/**
 * 需求留言适配器
 * 
 */
public class RequirementReplyAdapter extends BaseAdapter {
	/**
	 * These are the two row kinds. Both values must stay below the count returned by
	 * getViewTypeCount, because the list uses them as indexes into its recycling pools.
	 */
	private static final int TYPE_REQUIREMENT_REPLY = 0;
	private static final int TYPE_COMMENT_REPLY = 1;
	private String TAG = "RequirementDetailAdapter";
	/**
	 * The list is held by reference, not copied, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<RequirementReply> reqCommentList;
	private Context context;
	// 图片加载类
	private ImageLoader imgLoader;
	
	@SuppressWarnings("unused")
	private RequirementReplyAdapter instance;

	private int position;

	public RequirementReplyAdapter(Context context,
									ArrayList<RequirementReply> reqCommentList) {
		this.context = context;
		this.reqCommentList = reqCommentList;
		this.instance = this;
		imgLoader = ImageLoader.getInstance(context);
	}

	public int getCount() {
		return reqCommentList.size();
	}

	public Object getItem(int pos) {
		return reqCommentList.get(pos);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only replyType 1 selects the comment-reply layout. Any other value, including 0 or an
		// unknown code, falls back to the requirement-reply layout.
		if(reqCommentList.get(position).replyType == 1) {
			return TYPE_COMMENT_REPLY;
		} else {
			return TYPE_REQUIREMENT_REPLY;
		}
	}

	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ReplyHolder iholder;
		final CommentHolder cholder;
		// the passed-in view is not reused; a new row is inflated every time
		View itemView = null;
		int type = getItemViewType(position);
		// Comment replies show the replier's avatar, name, time and reply text, the requirement,
		// and the mention line built below.
		if(type == TYPE_COMMENT_REPLY){
			if(itemView == null){
				iholder = new ReplyHolder();
				itemView = LayoutInflater.from(context).inflate(R.layout.requirement_message_comment_layout,null);
				iholder.iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
				iholder.tv_username = (TextView) itemView.findViewById(R.id.tv_username);
				iholder.tv_reply_time = (TextView) itemView.findViewById(R.id.tv_reply_time);
				iholder.tv_comm_content = (TextView) itemView.findViewById(R.id.tv_comment_content);
				iholder.tv_reply_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
				
				iholder.iv_req_icon = (ImageView) itemView.findViewById(R.id.iv_req_icon);
				iholder.tv_requirement_content = (TextView) itemView.findViewById(R.id.tv_requirement_content);
				itemView.setTag(iholder);
				view = itemView;
			}else{
				iholder = (ReplyHolder) itemView.getTag();
			}
			final RequirementReply comm = reqCommentList.get(position);
			
			this.imgLoader.displayImage(comm.replyUserIcon, iholder.iv_user_icon);
			iholder.tv_username.setText(comm.replyUserName);
			iholder.tv_reply_time.setText(comm.getReplyTimeStr());
			iholder.tv_reply_content.setText(comm.replyContent);
			imgLoader.displayImage(comm.reqUserIcon, iholder.iv_req_icon);
			iholder.tv_requirement_content.setText(comm.reqContent);
			// The first mention is the current user's name, read from the app settings.
			final String name = PccnApp.getInstance().appSettings.username;//我
			final String content = "@"+name+":"+comm.commContent+"@"+comm.commToUser;	//系统语法 @name:content@name
			
			// The TextView needs LinkMovementMethod to pass touches on to the ClickableSpans.
			// Without it, the spans only restyle the text.
			iholder.tv_comm_content.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString msp=new SpannableString(content);
			// This tints "@name:". With name "abc", the span runs from 0 to 5 and covers "@abc:",
			// because name.length() + 2 adds the "@" and the ":".
			msp.setSpan(new Clickable(), 0,name.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// This tints the trailing "@" and the target user. For content "@abc:hi@xy" (length
			// 10) and commToUser "xy", the start is 10 - 2 - 1 = 7, which covers "@xy".
			msp.setSpan(new Clickable(), content.length()-comm.commToUser.length()-1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Log.i(TAG, "4");
			try {
				iholder.tv_comm_content.setText(msp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			// Requirement replies show the commenter's avatar, name, time and comment text beside
			// the requirement. This layout has no mention line.
			if(itemView == null){
				cholder = new CommentHolder();
				itemView = LayoutInflater.from(context).inflate(R.layout.requirement_message_req_layout,null);
				cholder.iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
				cholder.tv_username = (TextView) itemView.findViewById(R.id.tv_username);
				cholder.tv_comm_time = (TextView) itemView.findViewById(R.id.tv_reply_time);
				cholder.tv_comm_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
				cholder.iv_req_icon = (ImageView) itemView.findViewById(R.id.iv_req_icon);
				cholder.tv_requirement_content = (TextView) itemView.findViewById(R.id.tv_requirement_content);
				itemView.setTag(cholder);
				view = itemView;
			}else{
				cholder = (CommentHolder) itemView.getTag();
			}
			final RequirementReply comm = reqCommentList.get(position);
			
			this.imgLoader.displayImage(comm.commUserIcon, cholder.iv_user_icon);
			cholder.tv_username.setText(comm.commUser);
			cholder.tv_comm_time.setText(comm.getCommTimeStr());
			cholder.tv_comm_content.setText(comm.commContent);
			cholder.tv_requirement_content.setText(comm.reqContent);
			this.imgLoader.displayImage(comm.reqUserIcon, cholder.iv_req_icon);
		}
		
		// Whichever branch ran pointed view at the freshly inflated row, so the row returned is
		// the one just filled.
		return view;
	}
	/**
	 * Holds the view references for the replyType 1 layout and is stored as the row's tag.
	 */
	static class ReplyHolder{
		ImageView iv_user_icon;
		TextView tv_username;
		ImageView iv_req_icon;
		TextView tv_requirement_content;
		TextView tv_reply_time;
		TextView tv_reply_content;
		TextView tv_comm_content;
	}
	/**
	 * Holds the view references for the requirement-reply layout. Unlike ReplyHolder, it has no
	 * separate reply-text field.
	 */
	static class CommentHolder{
		ImageView iv_user_icon;
		TextView tv_username;
		ImageView iv_req_icon;
		TextView tv_requirement_content;
		TextView tv_comm_time;
		TextView tv_comm_content;
	}
	
	/**
	 * Styles only the mention parts of the comment line.
	 */
	class Clickable extends ClickableSpan{   

		@Override
		public void onClick(View v) {
			
		}
		
		/**
		 * Draws each span in the app's requirement green, without the default link underline.
		 */
		@Override
        public void updateDrawState(TextPaint ds) {
         ds.setColor(context.getResources().getColor(R.color.requirement_main_green));
         ds.setUnderlineText(false);
       }
	}

}
