/*
 * A RecyclerView form of the comment list that binds each Post into a storecomment_item row. Each
 * row shows the two scores as rows of five stars, plus the content, the post date and a strip of
 * picture thumbnails. The view holder saves each star's layout drawable in its tag when it is
 * created, and unlight puts those drawables back before every bind, so a recycled row starts with
 * no lit stars. Tapping the avatar opens the commenter's personal page by uid, and tapping a
 * thumbnail opens the image browser at that picture. The comments list is held by reference, and
 * getItemCount reads its current size.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.PersonalPageActivity5;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.util.DateFormatter;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;

public final class RecyclerCommentsAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    ArrayList<Post> comments;
    Context context;

    public RecyclerCommentsAdapter(Context context, ArrayList<Post> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final long getItemId(int i) {
        // Returns the position as the id; RecyclerView uses these ids only when stable ids are
        // enabled.
        return i;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.storecomment_item, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;


        // A new listener is made on every bind for this position; it reads comments only when
        // tapped, so the index must still be valid then.
        viewHolder.avatarLayout.setOnClickListener(new PersonalPageClickListener(position));

        Post data = comments.get(position);

        // The avatar and each thumbnail are loaded through the shared ImageLoader obtained from
        // the context.
        ImageLoader.getInstance(context).displayImage(data.icon, viewHolder.avatar);
        viewHolder.nameText.setText(data.username);
        // Light one star per full point of the score, at least one
        String professionScore = data.sortKey2;
        // Every score star is reset to its original drawable first, so stars lit for an earlier
        // item do not stay lit on a recycled row.
        unlight(viewHolder.scoreStar1, viewHolder.scoreStar2, viewHolder.scoreStar3, viewHolder.scoreStar4, viewHolder.scoreStar5);
        try {
            // Stars lit are floor(score) + 1, capped at five: 0.5 lights one, 2.5 lights three,
            // and 4.0 or more lights five. A negative or NaN score matches no branch, and a null
            // or non-numeric score throws into the catch. In both cases no star is lit.
            float st = Float.valueOf(professionScore);
            // Float.valueOf ignores surrounding whitespace, so " 3.7 " parses as 3.7, falls in [3,
            // 4) and lights four stars.
            if (0 <= st && st < 1) {
                viewHolder.scoreStar1.setImageResource(R.drawable.star_selected_red);
            } else if (1 <= st && st < 2) {
                viewHolder.scoreStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar2.setImageResource(R.drawable.star_selected_red);
            } else if (2 <= st && st < 3) {
                viewHolder.scoreStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar2.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar3.setImageResource(R.drawable.star_selected_red);
            } else if (3 <= st && st < 4) {
                viewHolder.scoreStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar2.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar3.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar4.setImageResource(R.drawable.star_selected_red);
            } else if (4 <= st) {
                viewHolder.scoreStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar2.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar3.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar4.setImageResource(R.drawable.star_selected_red);
                viewHolder.scoreStar5.setImageResource(R.drawable.star_selected_red);
            }
        } catch (Exception e) {
            // A parse failure is only printed: the stars stay as unlight left them and binding
            // goes on.
            e.printStackTrace();
        }
        // Service stars follow the same rules as the score stars, using sortKey3 and the second
        // row of stars.
        String serviceScore = data.sortKey3;
        unlight(viewHolder.serviceStar1, viewHolder.serviceStar2, viewHolder.serviceStar3, viewHolder.serviceStar4, viewHolder.serviceStar5);
       try {
            float st = Float.valueOf(serviceScore);
            if (0 <= st && st < 1) {
                viewHolder.serviceStar1.setImageResource(R.drawable.star_selected_red);
            } else if (1 <= st && st < 2) {
                viewHolder.serviceStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar2.setImageResource(R.drawable.star_selected_red);
            } else if (2 <= st && st < 3) {
                viewHolder.serviceStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar2.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar3.setImageResource(R.drawable.star_selected_red);
            } else if (3 <= st && st < 4) {
                viewHolder.serviceStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar2.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar3.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar4.setImageResource(R.drawable.star_selected_red);
            } else if (4 <= st) {
                viewHolder.serviceStar1.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar2.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar3.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar4.setImageResource(R.drawable.star_selected_red);
                viewHolder.serviceStar5.setImageResource(R.drawable.star_selected_red);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.contentText.setText(data.content);
        // postTime holds seconds, and multiplying by 1000 gives milliseconds, e.g. "1400000000"
        // becomes 1400000000000. Unlike the scores, a bad or null postTime is not caught and
        // throws out of onBindViewHolder.
        viewHolder.timeText.setText(DateFormatter.formatDate(Long.parseLong(data.postTime) * 1000, "yyyy-M-d"));
        // The count text is cleared on every bind and nothing in this adapter fills it.
        viewHolder.fingerNumText.setText("");

        final String pictures = data.pictures;
        Log.i("CommentsAdapter2", "pictures url = " + pictures);
        // Thumbnails left from an earlier bind of this recycled row are hidden before the new
        // pictures are shown.
        if (viewHolder.imageLayout.getChildCount() > 0) {
            for (int ii = 0, count = viewHolder.imageLayout.getChildCount(); ii < count; ii++) {
                viewHolder.imageLayout.getChildAt(ii).setVisibility(View.GONE);
            }
        }
        if (pictures != null && !pictures.trim().equals("")) {
            // split drops trailing empty pieces, so "a,b," gives two URLs, while "a,,b" keeps an
            // empty URL in the middle.
            final String[] pictureUrls = pictures.split(",");
            if (pictureUrls.length > 0) {
                Log.i("CommentsAdapter2", "评论图片数量 ：" + pictureUrls.length);
                for (int i = 0; i < pictureUrls.length; i++) {
                    Log.i("CommentsAdapter2", "评论图片路径  :" + pictureUrls[i]);
                    // The child at the same index is reused if it exists; otherwise a new 40dp
                    // square thumbnail with a 10dp right margin is added. The strip never shrinks,
                    // so the extra children just stay hidden.
                    ImageView imageView = (ImageView) viewHolder.imageLayout.getChildAt(i);
                    if (imageView == null) {
                        imageView = new ImageView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil2.dp2px(context, 40), DensityUtil2.dp2px(context, 40));
                        lp.rightMargin = DensityUtil2.dp2px(context, 10);
                        imageView.setLayoutParams(lp);
                        viewHolder.imageLayout.addView(imageView);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    // The loop index is copied into a final local so the click listener can
                    // capture it.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every URL of this comment is joined with a trailing comma, e.g.
                            // {"a","b"} becomes "a,b,", and sent with the tapped index.
                            String urls = "";
                            for (int i = 0; i < pictureUrls.length; i++) {
                                urls += pictureUrls[i] + ",";
                            }
                            Intent intent = new Intent(context, ImageBrowserActivity.class);
                            intent.putExtra("url", urls);
                            intent.putExtra("index", index);
                            context.startActivity(intent);
                        }
                    });
                    ImageLoader.getInstance(context).displayImage(pictureUrls[i], imageView);
                }
            }
        }
    }

    /**
     * Keeps the bound position and passes that comment's uid to the personal page when the avatar
     * is tapped.
     */
    private final class PersonalPageClickListener implements View.OnClickListener {
        int position;

        PersonalPageClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, PersonalPageActivity5.class);
            intent.putExtra("uid", comments.get(position).uid);
            context.startActivity(intent);
        }
    }

    @Override
    public final int getItemCount() {
        return this.comments.size();
    }

    /**
     * Sets each star back to the Drawable its holder saved in the tag; a null tag clears the
     * image.
     */
    private static void unlight(ImageView... stars) {
        for (ImageView star : stars) {
            star.setImageDrawable((Drawable) star.getTag());
        }
    }

    /**
     * Looks up a row's child views once, when the row is inflated.
     */
    public final class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout avatarLayout;
        ImageView avatar;
        TextView nameText;
        TextView contentText;
        LinearLayout imageLayout;
        TextView timeText;
        ImageView fingerImage;
        TextView fingerNumText;

        ImageView scoreStar1;
        ImageView scoreStar2;
        ImageView scoreStar3;
        ImageView scoreStar4;
        ImageView scoreStar5;

        ImageView serviceStar1;
        ImageView serviceStar2;
        ImageView serviceStar3;
        ImageView serviceStar4;
        ImageView serviceStar5;

        public RecyclerViewHolder(View view) {
            super(view);
            this.avatar = (ImageView) view.findViewById(R.id.storecomment_item_avatar_iv);
            this.avatarLayout = (LinearLayout) view
                    .findViewById(R.id.storecomment_item_avatar_ll);
            this.nameText = (TextView) view
                    .findViewById(R.id.storecomment_item_name_tv);
            this.contentText = (TextView) view
                    .findViewById(R.id.storecomment_item_content_tv);
            this.imageLayout = (LinearLayout) view
                    .findViewById(R.id.storecomment_item_img_ll);
            this.timeText = (TextView) view
                    .findViewById(R.id.storecomment_item_time_tv);
            this.fingerImage = (ImageView) view
                    .findViewById(R.id.storecomment_item_finger_iv);
            this.fingerNumText = (TextView) view
                    .findViewById(R.id.storecomment_item_fingernum_tv);

            this.scoreStar1 = (ImageView) view.findViewById(R.id.item_comment_1);
            this.scoreStar2 = (ImageView) view.findViewById(R.id.item_comment_2);
            this.scoreStar3 = (ImageView) view.findViewById(R.id.item_comment_3);
            this.scoreStar4 = (ImageView) view.findViewById(R.id.item_comment_4);
            this.scoreStar5 = (ImageView) view.findViewById(R.id.item_comment_5);

            this.serviceStar1 = (ImageView) view.findViewById(R.id.item_comment_6);
            this.serviceStar2 = (ImageView) view.findViewById(R.id.item_comment_7);
            this.serviceStar3 = (ImageView) view.findViewById(R.id.item_comment_8);
            this.serviceStar4 = (ImageView) view.findViewById(R.id.item_comment_9);
            this.serviceStar5 = (ImageView) view.findViewById(R.id.item_comment_10);

            // Each star's drawable from the layout is saved in its tag before any bind changes it,
            // and unlight relies on it to reset recycled rows. Ids 1 to 5 are the score row and 6
            // to 10 the service row, in order.
            for (ImageView star : new ImageView[]{scoreStar1, scoreStar2, scoreStar3, scoreStar4, scoreStar5,
                    serviceStar1, serviceStar2, serviceStar3, serviceStar4, serviceStar5}) {
                star.setTag(star.getDrawable());
            }
        }
    }

}
