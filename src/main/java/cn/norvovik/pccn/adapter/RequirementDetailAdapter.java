/*
 * Backs a comment list for one requirement, turning each RequirementComment into a row.
 * getItemViewType picks the layout: commType 0 gives a plain comment row, any other value a reply
 * row, and an index equal to getCount gives a "no more comments" footer. getView inflates that
 * layout on each call and fills in avatar, name, text and a floor/time/praise info line. It also
 * makes the avatar open PersonalPageActivity5 with the commenter's uid. The Requirement is shared
 * state: its sponsorId marks the poster's own comments, and setFloor rewrites its commentNum and
 * asks the list to rebuild.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.PersonalPageActivity5;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.RequirementComment;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.chatuidemo.utils.SmileUtils;

import java.util.ArrayList;

// 客人留言适配器
public final class RequirementDetailAdapter extends BaseAdapter {
    /**
     * Clickable span that forwards taps to the wrapped listener and draws its text in the
     * requirement green with no underline; it is an inner class because updateDrawState reads the
     * adapter's context.
     */
    final class ClickListenerSpan extends ClickableSpan implements OnClickListener {

        private final OnClickListener listener;

        public ClickListenerSpan(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onClick(View view) {
            listener.onClick(view);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.requirement_main_green));
            ds.setUnderlineText(false);
        }

    }

    /**
     * Row view references; both row layouts fill icon, userName, content and info, while
     * replyContent exists only in the reply layout.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView info, content, replyContent, userName;
    }

    private Context context;
    private String logTag = "RequirementDetailAdapter";
    /**
     * Shared with the caller: getView reads sponsorId from it on every bind, and setFloor
     * overwrites its commentNum.
     */
    public Requirement requirement;
    private RequirementDetailAdapter self;

    /**
     * Backing rows in display order; getCount, getItem and getView index straight into it, so
     * positions must stay below its size.
     */
    private ArrayList<RequirementComment> items;

    private ImageLoader imageLoader;

    public RequirementDetailAdapter(Context context, Requirement requirement, ArrayList<RequirementComment> items) {
        super();
        this.context = context;
        this.requirement = requirement;
        this.items = items;
        self = this;
        imageLoader = ImageLoader.getInstance(context);
    }

    public RequirementDetailAdapter(Context context, Requirement requirement, ArrayList<RequirementComment> items,
            byte flag) {
        super();
        this.context = context;
        this.requirement = requirement;
        this.items = items;
        self = this;
        imageLoader = ImageLoader.getInstance(context);
    }

    // 更新需求的评论数并刷新列表
    public final void setFloor(int floor) {
        // Stored as text, so floor 12 becomes "12"; notifyDataSetInvalidated then makes attached
        // list views drop and rebuild their rows.
        requirement.commentNum = String.valueOf(floor);
        self.notifyDataSetInvalidated();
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

    /**
     * An index equal to the item count yields 3, the footer; inside the list, commType 0 yields 1
     * (comment layout) and any other commType yields 2 (reply layout); any other index yields -1.
     */
    @Override
    public final int getItemViewType(int index) {
        if (index == getCount()) {
            return 3;
        }
        if (index < items.size()) {
            if (items.get(index).commType == 0) {
                return 1;
            } else {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public final View getView(int index, View view, ViewGroup viewGroup) {
        Log.i(logTag, requirement.toString());
        int type = getItemViewType(index);
        // Every branch inflates a new row, so the view passed in is not reused, and the holder set
        // as its tag is only filled within this call.
        if (type == 1) {
            final ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.requirement_comment_layout, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_history_icon);
            holder.userName = (TextView) view.findViewById(R.id.tv_user_name);
            holder.content = (TextView) view.findViewById(R.id.tv_comment_content);
            holder.info = (TextView) view.findViewById(R.id.tv_comment_info);
            view.setTag(holder);
            final RequirementComment comment = items.get(index);
            imageLoader.displayImage(comment.commIcon, holder.icon);
            holder.userName.setText(comment.commName);
            // The text goes through SmileUtils and is set as a SPANNABLE buffer, so any spans that
            // call adds are kept in the TextView.
            Spannable span = SmileUtils.getSmiledText(context, comment.content);
            holder.content.setText(span, BufferType.SPANNABLE);
            String info = "";
            Drawable praise = context.getResources().getDrawable(R.drawable.new_sellers_heart_red_small);
            // When the author equals the requirement's sponsorId, the landlord label is added. A
            // positive praise count appends the count and puts a heart drawable on the right;
            // otherwise all compound drawables are cleared. Example: floor 3 by the sponsor with 2
            // praises gives "3楼·" + landlord + "·" + timeAgo + "·2".
            if (comment.commUser.equals(requirement.sponsorId)) {
                String landlord = context.getString(R.string.landlord);
                if (comment.praiseNum > 0) {
                    info = comment.commFloor + "楼·" + landlord + "·" + comment.getTimeAgo() + "·" + comment.praiseNum;
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, praise, null);
                } else {
                    info = comment.commFloor + "楼·" + landlord + "·" + comment.getTimeAgo();
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                if (comment.praiseNum > 0) {
                    info = comment.commFloor + "楼·" + comment.getTimeAgo() + "·" + comment.praiseNum;
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, praise, null);
                } else {
                    info = comment.commFloor + "楼·" + comment.getTimeAgo();
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            holder.info.setText(info);
            // 头像点击:转到用户主页
            holder.icon.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // The comment is captured as final, so each row's listener opens the page for
                    // its own commUser, passed as "uid".
                    Intent intent = new Intent(RequirementDetailAdapter.this.context, PersonalPageActivity5.class);
                    intent.putExtra("uid", comment.commUser);
                    RequirementDetailAdapter.this.context.startActivity(intent);
                }
            });
        } else if (type == 2) {
            final ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.requirement_reply_layout, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_history_icon);
            holder.userName = (TextView) view.findViewById(R.id.tv_user_name);
            holder.replyContent = (TextView) view.findViewById(R.id.tv_comment_content1);
            holder.content = (TextView) view.findViewById(R.id.tv_comment_content);
            holder.info = (TextView) view.findViewById(R.id.tv_comment_info);
            view.setTag(holder);
            final RequirementComment comment = items.get(index);
            // Reply rows take the avatar from commToIcon rather than commIcon.
            imageLoader.displayImage(comment.commToIcon, holder.icon);
            // 优先显示commUid,为空时显示userName
            String userName = comment.commUid;
            // A null or whitespace-only commUid falls back to userName, and a null userName to an
            // empty string, so setText never receives null.
            if (null == userName || userName.trim().equals("")) {
                userName = comment.userName;
                if (null == userName) {
                    userName = "";
                }
                holder.userName.setText(userName);
            } else {
                holder.userName.setText(userName);
            }

            // The fixed prefix "回复 @" is four characters, so index 3 is the "@" and the uid starts
            // at index 4.
            String spaceStr = "回复 @" + comment.replyUid + ": ";
            // Appending "" always yields a String; a null replyContent shows as the text "null".
            Spannable span = SmileUtils.getSmiledText(context, comment.replyContent + "");
            holder.content.setText(span, BufferType.SPANNABLE);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString replyText = new SpannableString(spaceStr);
            // The range 3 to replyUid.length()+4 covers the "@" plus the uid; for replyUid "ann"
            // in "回复 @ann: " it spans characters 3–6, the "@ann".
            replyText.setSpan(new ForegroundColorSpan(0xff0000ff), 3, comment.replyUid.length() + 4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            try {
                // A second span over the same range adds ClickListenerSpan; the call is wrapped so
                // that a failure only prints a stack trace and the row still renders.
                replyText.setSpan(new ClickListenerSpan(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }), 3, (comment.replyUid.length() + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.replyContent.setText(replyText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String info = "";
            Drawable praise = context.getResources().getDrawable(R.drawable.new_sellers_heart_red_small);
            // Same landlord and praise rules as comment rows, but the time shown comes from
            // getLastReplyTimeAgo.
            if (comment.commUser.equals(requirement.sponsorId)) {
                String landlord = context.getString(R.string.landlord);
                if (comment.praiseNum > 0) {
                    info = comment.commFloor + "楼·" + landlord + "·" + comment.getLastReplyTimeAgo() + "·"
                            + comment.praiseNum;
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, praise, null);
                } else {
                    info = comment.commFloor + "楼·" + landlord + "·" + comment.getLastReplyTimeAgo();
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                if (comment.praiseNum > 0) {
                    info = comment.commFloor + "楼·" + comment.getLastReplyTimeAgo() + "·" + comment.praiseNum;
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, praise, null);
                } else {
                    info = comment.commFloor + "楼·" + comment.getLastReplyTimeAgo();
                    holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

            }
            holder.info.setText(info);

            // 头像点击:转到用户主页
            holder.icon.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(RequirementDetailAdapter.this.context, PersonalPageActivity5.class);
                    intent.putExtra("uid", comment.commUser);
                    RequirementDetailAdapter.this.context.startActivity(intent);
                }
            });

        } else if (type == 3) {
            // Footer row, inflated fresh, whose text says there are no more comments and that a
            // tap retries.
            view = LayoutInflater.from(context).inflate(R.layout.no_more_requirements, null);
            TextView text = (TextView) view.findViewById(R.id.no_more_requirement);
            text.setText("没有更多评论,点击重试");
        }
        return view;
    }

    private boolean loading = false;
    private boolean refreshing = false;
}
