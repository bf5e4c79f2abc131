/*
 * Binds a list of personal comment records to list rows, one inflated row layout per comment,
 * filling time, company name, content, reply and like counts, plus a variable-length strip of
 * thumbnails. The list framework calls getCount and getView; getView reuses convertView when given
 * one, so every field and every thumbnail's visibility and click target is reset on each bind.
 * Tapping a thumbnail opens ImageBrowserActivity with all picture titles of that comment and the
 * tapped index.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.PersonalComment;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.List;

public final class PersonalCommentAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<PersonalComment> comments;

    private ImageLoader imageLoader;

    /**
     * The caller owns the list; the adapter keeps the same reference, so changes to it show after
     * the list is told to refresh.
     */
    public PersonalCommentAdapter(Context context, List<PersonalComment> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageLoader.getInstance(this.context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled row keeps whatever thumbnails earlier binds
        // added to its container.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_comment_item, null);
        }

        TextView timeTv = (TextView) ViewFinder.findViewCached(convertView, R.id.personal_comment_item_time_tv);
        TextView companyNameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.personal_comment_item_companyname_tv);
        TextView contentTv = (TextView) ViewFinder.findViewCached(convertView, R.id.personal_comment_item_content_tv);
        LinearLayout imgContainer = (LinearLayout) ViewFinder.findViewCached(convertView, R.id.personal_comment_item_imgcontainer_ll);
        TextView replyTv = (TextView) ViewFinder.findViewCached(convertView, R.id.personal_comment_item_reply_num_tv);
        TextView zanTv = (TextView) ViewFinder.findViewCached(convertView, R.id.personal_comment_item_zan_num_tv);

        final PersonalComment comment = comments.get(position);

        timeTv.setText(comment.time);
        companyNameTv.setText(comment.companyName);
        contentTv.setText(comment.content);
        replyTv.setText(comment.replyNum + "回复");
        // A null like count is shown as "0", so a comment with no praiseNum reads "0点赞".
        zanTv.setText((comment.praiseNum == null ? "0" : comment.praiseNum) + "点赞");

        final List<ProductPicture> images = comment.pictures;
        // Every existing thumbnail is hidden first, because a recycled row may hold more children
        // than this comment has pictures; only the first images.size() children are made visible
        // again below.
        int childrenCount = imgContainer.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            imgContainer.getChildAt(i).setVisibility(View.GONE);
        }

        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i ++) {
                // Child i is reused when it exists; for example, a row that last showed 4 pictures
                // and now binds 2 shows children 0 and 1, while 2 and 3 stay GONE.
                ImageView imgView = (ImageView) imgContainer.getChildAt(i);
                // Missing children are created on demand, so the container only grows, up to the
                // largest picture count bound into that row.
                if (imgView == null) {
                    // 创建图片并加入到容器中
                    imgView = new ImageView(context);
                    // Each new thumbnail is a 60 dp square with a 10 dp gap on its right,
                    // converted to pixels for the current screen density.
                    int imgSize = DensityUtil2.dip2px(context, 60);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSize, imgSize);
                    lp.rightMargin = DensityUtil2.dip2px(context, 10);
                    imgView.setLayoutParams(lp);
                    imgContainer.addView(imgView);
                }
                // 点击事件
                imgView.setVisibility(View.VISIBLE);
                // The loop counter is copied to a final local so the anonymous listener can
                // capture the tapped picture's index.
                final int index = i;
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL extra is every picture title followed by a comma, so titles "a"
                        // and "b" give "a,b,".
                        String picUrl = "";
                        for (int j = 0; j < images.size(); j ++) {
                            picUrl += images.get(j).title + ",";
                        }
                        Intent intent = new Intent(context, ImageBrowserActivity.class);
                        intent.putExtra("url", picUrl);
                        intent.putExtra("index", index);
                        context.startActivity(intent);
                    }
                });
                // 加载图片
                ImageLoader.getInstance(context).displayImage(images.get(i).title, imgView);
            }
        }

        // The listener is replaced on every bind, so a recycled thumbnail always opens the current
        // comment's pictures.
        return convertView;
    }

}
