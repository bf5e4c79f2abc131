/*
 * Displays a list of comments: onCreate builds fifteen identical Comment objects in memory and
 * hands that list to CommentAdapter, which fills one inflated row per entry. Rows are recycled
 * through a CommentHolder kept in each row view's tag, so a reused row skips its findViewById
 * lookups.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RequirementCommentsActivity extends BaseActivity{
	
	private Context context;

	private ArrayList<Comment> comments = null;
	private ListView listView;
	private CommentAdapter adapter;
	private String tag = "RequirementCommentsActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_main_view_comments);
		
		context = this;
		
		// The list is filled in place with 15 entries that share the same text, user and time
		// values, so the log below reports a size of 15.
		comments = new ArrayList<Comment>();
		for(int i =0; i< 15; i++){
			Comment comment = new Comment();
			comment.content = "我们公司有丰富的维修经验...你的需求我们乐意帮你解决，欢迎垂询。";
			comment.username = "梅西";
			comment.postTime = "10分钟前";
			comments.add(comment);
		}
		
		// The adapter keeps a reference to this same list, not a copy, so a later change to
		// comments appears after notifyDataSetChanged.
		adapter = new CommentAdapter(context,comments);
		Log.i(tag,"1");
		Log.i(tag, "the size of the list is:"+comments.size());
		listView = (ListView)findViewById(R.id.lv_comments);
		listView.setAdapter(adapter);
	}
	

	/**
	 * 留言回复适配器
	 *
	 */
	private final class CommentAdapter extends BaseAdapter {
		ArrayList<Comment> comments = null;
		private Context context;
		
		private CommentAdapter(Context context,ArrayList<Comment> comments){
			this.context = context;
			this.comments = comments;
		}
		
		private Comment getComment(int position){
			return comments.get(position);
		}
		
		@Override
		public final int getCount() {
			return comments.size();
		}

		@Override
		public final Object getItem(int position) {
			return getComment(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder holder = null;

			// A null convertView means there is no recycled row to reuse. The row is inflated
			// once, its four views are cached in a holder, and the holder is stored as the view's
			// tag. A recycled row gets its holder back from that tag.
			if (convertView == null) {
				holder = new CommentHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.requirement_comment_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.iv_history_icon);
				holder.userName =  (TextView)convertView.findViewById(R.id.comment_user);
				holder.time = (TextView)convertView.findViewById(R.id.comment_time);
				holder.content = (TextView)convertView.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			// Every row shows the same icon resource. The time is shown exactly as the stored
			// postTime string, with no formatting.
			Comment comment = getComment(position);
			holder.icon.setImageResource(R.drawable.icon);
			holder.userName.setText(comment.username);
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			
			holder.time.setText(comment.postTime);
			holder.content.setText(comment.content);
			return convertView;
	     }

	}
	/**
	 * Caches the four child views of one comment row so getView does not search the row again when
	 * the row is recycled.
	 */
	static final class CommentHolder {
		ImageView icon;
		TextView userName;
		TextView time;
		TextView content;
	}

	
	/**
	 * The View parameter matches the signature Android requires for a click handler named in a
	 * layout; it closes the activity.
	 */
	public void onback(View v){
		this.finish();
	}
	
	
}
