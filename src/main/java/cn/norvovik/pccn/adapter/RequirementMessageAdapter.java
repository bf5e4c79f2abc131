/*
 * Backs the user's message list, where each RequirementReply becomes one of two rows chosen by
 * getItemViewType: replyType 1 gives a comment row, anything else a requirement row. getView
 * inflates a new row each time and loads avatars and the requirement image through the shared
 * ImageLoader. It turns a millisecond timestamp into a relative label in seconds, minutes, hours,
 * days, months or years. Comment rows also build a span-styled line pairing the signed-in user's
 * name from PccnApp prefs with the other party's name.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
 * 用户消息列表适配器
 *
 *
 */
public final class RequirementMessageAdapter extends BaseAdapter {
    static final class CommentViewHolder {
        ImageView icon;
        ImageView requirementIcon;
        TextView commentContent;
        TextView replyContent;
        TextView requirementContent;
        TextView replyTime;
        TextView username;
    }

    static final class RequirementViewHolder {
        ImageView icon;
        ImageView requirementIcon;
        TextView requirementContent;
        TextView replyContent;
        TextView replyTime;
        TextView username;
    }

    /**
     * Span used for its look: green text without underline, with the colour read from the
     * adapter's context.
     */
    final class GreenLinkSpan extends ClickableSpan {

        @Override
        public final void onClick(View v) {

        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.requirement_main_green));
            ds.setUnderlineText(false);
        }

    }

    private Context context;

    private RequirementMessageAdapter self;

    private ArrayList<RequirementReply> items;

    private ImageLoader imageLoader;
    private String logTag = RequirementDetailAdapter.class.getSimpleName();

    public RequirementMessageAdapter(Context context, ArrayList<RequirementReply> items) {
        super();
        this.context = context;
        this.items = items;
        self = this;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only replyType 1 maps to 1; every other value, including 0, maps to 0, which keeps types
        // within the two reported by getViewTypeCount.
        int type = items.get(position).replyType;
        if (type == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {

        // Rows are inflated fresh on each call; the passed-in view is replaced, and the holder tag
        // is not read back.
        if (getItemViewType(position) == 1) {
            final CommentViewHolder viewHolder = new CommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.requirement_message_comment_layout, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.username = (TextView) view.findViewById(R.id.tv_username);
            viewHolder.replyTime = (TextView) view.findViewById(R.id.tv_reply_time);
            viewHolder.commentContent = (TextView) view.findViewById(R.id.tv_comment_content);
            viewHolder.replyContent = (TextView) view.findViewById(R.id.tv_reply_content);
            viewHolder.requirementIcon = (ImageView) view.findViewById(R.id.iv_req_icon);
            viewHolder.requirementContent = (TextView) view.findViewById(R.id.tv_requirement_content);
            view.setTag(viewHolder);
            final RequirementReply reply = items.get(position);
            imageLoader.displayImage(reply.replyUserIcon, viewHolder.icon); // 回复者的头像
            viewHolder.username.setText(reply.replyUserName); // 用户名
            // 距回复时间的秒数,显示为相对时间
            long seconds = (System.currentTimeMillis() - reply.replyTime) / 1000L;
            Log.i("R", "current:" + System.currentTimeMillis());
            Log.i("", "record:" + reply.replyTime);
            Log.i("Requirement:", "this time is " + seconds);
            String timeText;
            // Integer division picks the largest unit with a non-zero count: 60 s a minute, 3600
            // an hour, 86400 a day, 2592000 (30 days) a month, 31536000 (365 days) a year.
            // Example: 7200 s passes neither of the first two tests, then 7200/86400 == 0 gives
            // "2小时前". A replyTime later than the device clock gives negative seconds, which land
            // in the same buckets with a negative count.
            if (seconds / 60L == 0L) {
                timeText = seconds + "秒前";
            } else if (seconds / 3600L == 0L) {
                timeText = seconds / 60L + "分钟前";
            } else if (seconds / 86400L == 0L) {
                timeText = seconds / 3600L + "小时前";
            } else if (seconds / 2592000L == 0L) {
                timeText = seconds / 86400L + "天前";
            } else if (seconds / 31536000L == 0L) {
                timeText = seconds / 2592000L + "月前";
            } else {
                timeText = seconds / 31536000L + "年前";
            }
            viewHolder.replyTime.setText(timeText);

            // 回复的内容
            viewHolder.replyContent.setText(reply.replyContent);
            // 要评论的图片
            imageLoader.displayImage(reply.reqUserIcon, viewHolder.requirementIcon);
            // 要评论的文字
            viewHolder.requirementContent.setText(reply.reqContent);
            // The current user's name from app-wide preferences; it starts the composed line and
            // sets the length of the first span.
            String userName = PccnApp.getInstance().appPrefs.username;

            // 昵称+评论内容+"@"+昵称
            String content = "@" + userName + ":" + reply.commContent + "@" + reply.commToUser;

            // 实现span对象里面文字设置span效果,
            viewHolder.commentContent.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString commentContent = new SpannableString(content);
            // 自己的昵称设置
            commentContent.setSpan(new GreenLinkSpan(), 0, userName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 对方昵称设置
            commentContent.setSpan(new GreenLinkSpan(), content.length() - reply.commToUser.length() - 1,
                    content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.i(logTag, "4");
            try {
                viewHolder.commentContent.setText(commentContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final RequirementViewHolder viewHolder = new RequirementViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.requirement_message_req_layout, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.username = (TextView) view.findViewById(R.id.tv_username);
            viewHolder.replyTime = (TextView) view.findViewById(R.id.tv_reply_time);
            viewHolder.replyContent = (TextView) view.findViewById(R.id.tv_reply_content);
            viewHolder.requirementIcon = (ImageView) view.findViewById(R.id.iv_req_icon);
            viewHolder.requirementContent = (TextView) view.findViewById(R.id.tv_requirement_content);
            view.setTag(viewHolder);
            final RequirementReply reply = items.get(position);
            // Requirement rows show the commenter's avatar and name rather than the replier's.
            imageLoader.displayImage(reply.commUserIcon, viewHolder.icon);
            viewHolder.username.setText(reply.commUser);
            // 距创建时间的秒数,显示为相对时间
            long seconds = (System.currentTimeMillis() - reply.createTime) / 1000L;
            Log.i("R", "current:" + System.currentTimeMillis());
            Log.i("", "record:" + reply.replyTime);
            Log.i("Requirement:", "this time is " + seconds);
            String timeText;
            // Same bucket rules as the comment row, but measured from createTime instead of
            // replyTime.
            if (seconds / 60L == 0L) {
                timeText = seconds + "秒前";
            } else if (seconds / 3600L == 0L) {
                timeText = seconds / 60L + "分钟前";
            } else if (seconds / 86400L == 0L) {
                timeText = seconds / 3600L + "小时前";
            } else if (seconds / 2592000L == 0L) {
                timeText = seconds / 86400L + "天前";
            } else if (seconds / 31536000L == 0L) {
                timeText = seconds / 2592000L + "月前";
            } else {
                timeText = seconds / 31536000L + "年前";
            }
            viewHolder.replyTime.setText(timeText);
            viewHolder.replyContent.setText(reply.commContent);
            viewHolder.requirementContent.setText(reply.reqContent);
            imageLoader.displayImage(reply.reqUserIcon, viewHolder.requirementIcon);
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

}
