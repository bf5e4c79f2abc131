/*
 * Binds each PhotoItem of photos to a recycled grid cell: getView reuses the cell's ViewHolder,
 * draws the placeholder, asks the shared ImageLoader for the picture, then sets the toggle and
 * check mark from selectedPhotos. The adapter only reads that list; whoever handles onPhotoToggled
 * changes it and the check button, and the next getView repaints from it.
 */
package cn.norvovik.pccn.activity.mutilphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of AlbumActivity: the image, a toggle over it and a check mark shown while the photo
 * is in the selected list. Toggles are reported to onItemCheckListener.
 */
public class AlbumAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotoItem> photos;
	/**
	 * Held by reference, not copied; contains relies on PhotoItem's Object equality, so only the
	 * very same instance counts as selected.
	 */
	private ArrayList<PhotoItem> selectedPhotos;
	private LayoutInflater inflater;
	/**
	 * May stay null; a toggle then still flips the button, but nothing is reported and
	 * selectedPhotos is unchanged.
	 */
	public OnItemCheckListener onItemCheckListener;

	public AlbumAdapter(Context context, ArrayList<PhotoItem> photos, ArrayList<PhotoItem> selectedPhotos) {
		this.context = context;
		this.photos = photos;
		this.selectedPhotos = selectedPhotos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new cell is inflated and its views are looked up once; a recycled cell carries its
		// holder in its tag, so findViewById is not repeated on every scroll.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.album_item_iv);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.album_item_toggle);
			holder.checkButton = (Button) convertView.findViewById(R.id.album_item_check_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PhotoItem item = photos.get(position);
		// The placeholder goes in first so a recycled cell does not keep showing its previous
		// photo while the new one loads; a memory-cache hit replaces it at once.
		if (AlbumActivity.placeholderBitmap != null) {
			holder.imageView.setImageBitmap(AlbumActivity.placeholderBitmap);
		}
		// The thumbnail is shown when the media store has one, else the image itself.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance(context).displayImage(path, holder.imageView);

		boolean selected = selectedPhotos != null && selectedPhotos.contains(item);
		// The listener is removed while the state is restored, so a recycled cell reports nothing.
		holder.toggleButton.setOnCheckedChangeListener(null);
		holder.toggleButton.setChecked(selected);
		holder.checkButton.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so the captured position and holder always belong
		// to the photo now shown in this cell.
		holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onItemCheckListener != null) {
					onItemCheckListener.onPhotoToggled(holder.toggleButton, position, isChecked, holder.checkButton);
				}
			}
		});
		return convertView;
	}

	private static final class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button checkButton;
	}

	public interface OnItemCheckListener {
		void onPhotoToggled(ToggleButton photoButton, int position, boolean isChecked, Button checkButton);
	}
}
