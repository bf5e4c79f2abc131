/*
 * Shows device images from MediaStore in a grid and lets the user pick up to maxCount of them. The
 * limit is 3 unless an "imgNum" extra is given. The shared PhotoLoader.instance scans the images
 * once and groups them into buckets keyed by bucket id, linking each image to its thumbnail path.
 * The picks live in the static SelectionHolder.selectedPhotos list: the adapter receives it, the
 * check listener changes it, and updateButtonState keeps the counter text and the button states in
 * step with it. Confirming returns RESULT_OK with no data Intent, so a caller has to read the
 * picks from SelectionHolder.
 */
package cn.norvovik.pccn.activity.mutilphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.norvovik.pccn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AlbumActivity extends Activity {
  private GridView gridView;
  /**
   * Flat list of every scanned image; grid positions index into it.
   */
  ArrayList<PhotoItem> photos;
  private Button backButton;
  private Button previewButton;
  Button okButton;
  private AlbumAdapter adapter;
  private TextView emptyView;
  
  /**
   * Static, and decoded again from resources on every onCreate.
   */
  public static Bitmap placeholderBitmap;
  private PhotoLoader loader;
  /**
   * Static and rebuilt on every onCreate from the loader's bucket map.
   */
  public static List<ImageBucket> albumList;
  
  /**
   * Upper bound on the selection; an "imgNum" extra replaces it in onCreate.
   */
  int maxCount = 3;
  
  /**
   * Always writes the counter; with 2 of 3 chosen the text reads finish(2/3). Preview and OK are
   * clickable and white only while at least one photo is chosen; otherwise both are unclickable
   * and greyed.
   */
  public final void updateButtonState(){
    if(SelectionHolder.selectedPhotos.size()>0){
      okButton.setText(getResources().getString(R.string.finish)+"("+SelectionHolder.selectedPhotos.size()+"/"+maxCount+")");
      previewButton.setPressed(true);
      okButton.setPressed(true);
      previewButton.setClickable(true);
      okButton.setClickable(true);
      okButton.setTextColor(Color.WHITE);
      previewButton.setTextColor(Color.WHITE);
    }else{
      okButton.setText(getResources().getString(R.string.finish)+"("+SelectionHolder.selectedPhotos.size()+"/"+maxCount+")");
      previewButton.setPressed(false);
      previewButton.setClickable(false);
      okButton.setPressed(false);
      okButton.setClickable(false);
      okButton.setTextColor(Color.parseColor("#E1E0DE"));
      previewButton.setTextColor(Color.parseColor("#E1E0DE"));
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      Log.i("AlbumActivity", "AlbumActivity...onCreate() is running....");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.plugin_camera_album);
      Intent intent = getIntent();
      Bundle data = intent.getExtras();
      if(data!=null&&data.containsKey("imgNum"))
        maxCount = data.getInt("imgNum");
      
      placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
      // Lazily created singleton shared by every instance of this activity, so the scan results
      // outlive any single screen.
      if(PhotoLoader.instance==null){
        PhotoLoader.instance = new PhotoLoader();
      }
      loader = PhotoLoader.instance;
      Context appContext = getApplicationContext();
      // The application context is stored rather than this activity, so the long-lived shared
      // loader does not keep a finished activity reachable.
      if(loader.context==null){
        loader.context = appContext;
        loader.contentResolver = appContext.getContentResolver();
      }
      // Scan thumbnails and images once, grouping images into buckets
      if(!loader.loaded){
        long startTime = System.currentTimeMillis();
        String[] thumbColumns = {"_id", "image_id", "_data"};
        // Builds a map from image_id to thumbnail file path. The keys are strings so they match
        // the image _id, which is read as a string below.
        Cursor thumbCursor = loader.contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);
        if(thumbCursor.moveToFirst()){
          int idColumn = thumbCursor.getColumnIndex("_id");
          int imageIdColumn = thumbCursor.getColumnIndex("image_id");
          int dataColumn = thumbCursor.getColumnIndex("_data");
          do{
            thumbCursor.getInt(idColumn);
            int imageId = thumbCursor.getInt(imageIdColumn);
            String thumbPath = thumbCursor.getString(dataColumn);
            // If one image has several thumbnail rows, the later put overwrites the earlier one,
            // so the last row wins.
            loader.thumbnails.put(String.valueOf(imageId), thumbPath);
          }while(thumbCursor.moveToNext());
        }
        thumbCursor.close();
        String[] imageColumns = {"_id", "bucket_id", "picasa_id", "_data", "_display_name", "title", "_size",
            "bucket_display_name"};
        Cursor imageCursor = loader.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, null);
        if(imageCursor.moveToFirst()){
          // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, unlike
          // the getColumnIndex calls used for thumbnails.
          int idColumn = imageCursor.getColumnIndexOrThrow("_id");
          int dataColumn = imageCursor.getColumnIndexOrThrow("_data");
          int nameColumn = imageCursor.getColumnIndexOrThrow("_display_name");
          int titleColumn = imageCursor.getColumnIndexOrThrow("title");
          int sizeColumn = imageCursor.getColumnIndexOrThrow("_size");
          int bucketNameColumn = imageCursor.getColumnIndexOrThrow("bucket_display_name");
          int bucketIdColumn = imageCursor.getColumnIndexOrThrow("bucket_id");
          int picasaIdColumn = imageCursor.getColumnIndexOrThrow("picasa_id");
          imageCursor.getCount();
          do{
            String id = imageCursor.getString(idColumn);
            String name = imageCursor.getString(nameColumn);
            String path = imageCursor.getString(dataColumn);
            String title = imageCursor.getString(titleColumn);
            String size = imageCursor.getString(sizeColumn);
            String bucketName = imageCursor.getString(bucketNameColumn);
            String bucketId = imageCursor.getString(bucketIdColumn);
            String picasaId = imageCursor.getString(picasaIdColumn);
            Log.i(loader.tag, id+", bucketId: "+bucketId+", picasaId: "+picasaId+" name:"+name+" path:"+path
                +" title: "+title+" size: "+size+" bucket: "+bucketName+"---");
            // A bucket is created on the first image seen with that bucketId, and its name comes
            // from that first row. count is incremented once per image, so it tracks items.size().
            ImageBucket bucket = loader.buckets.get(bucketId);
            if(bucket==null){
              bucket = new ImageBucket();
              loader.buckets.put(bucketId, bucket);
              bucket.items = new ArrayList<PhotoItem>();
              bucket.bucketName = bucketName;
            }
            bucket.count++;
            PhotoItem item = new PhotoItem();
            item.imageId = id;
            item.imagePath = path;
            // Null when no thumbnail row carried this image id.
            item.thumbnailPath = loader.thumbnails.get(id);
            bucket.items.add(item);
          }while(imageCursor.moveToNext());
        }
        imageCursor.close();
        // Logging only; the loop changes no state.
        for(Map.Entry<String, ImageBucket> entry : loader.buckets.entrySet()){
          ImageBucket bucket = entry.getValue();
          Log.d(loader.tag, entry.getKey()+", "+bucket.bucketName+", "+bucket.count+" ---------- ");
          for(int i=0; i<bucket.items.size(); i++){
            PhotoItem item = bucket.items.get(i);
            Log.d(loader.tag, "----- "+item.imageId+", "+item.imagePath+", "+item.thumbnailPath);
          }
        }
        // Set only after both cursors have been read, so a later onCreate skips the whole scan
        // block.
        loader.loaded = true;
        long endTime = System.currentTimeMillis();
        Log.d(loader.tag, "use time: "+(endTime-startTime)+" ms");
      }
      
      // Copies the bucket values in the map's iteration order; that order sets the order of
      // albumList and of the photos list built from it.
      List<ImageBucket> tempList = new ArrayList<ImageBucket>();
      Iterator<Entry<String, ImageBucket>> itr = loader.buckets.entrySet().iterator();
      while (itr.hasNext()) {
        Map.Entry<String, ImageBucket> entry = itr.next();
        tempList.add(entry.getValue());
      }
      albumList = tempList;
      
      // Concatenates all buckets into one list. The adapter is built on this list, so a grid
      // position maps to photos.get(position) in the listener.
      photos = new ArrayList<PhotoItem>();
      for(int i=0; i<albumList.size(); i++){
        photos.addAll(albumList.get(i).items);
      }
      
      backButton=(Button)this.findViewById(R.id.back);
      backButton.setOnClickListener(new BackClickListener());
      
      previewButton=(Button)this.findViewById(R.id.preview);
      previewButton.setOnClickListener(new PreviewClickListener());
      
      gridView = (GridView)this.findViewById(R.id.myGrid);
      adapter = new AlbumAdapter(this, photos, SelectionHolder.selectedPhotos);
      gridView.setAdapter(adapter);
      emptyView = (TextView) findViewById(R.id.myText);
      gridView.setEmptyView(emptyView);
      okButton = (Button)findViewById(R.id.ok_button);
      okButton.setText(getResources().getString(R.string.finish)+"("+SelectionHolder.selectedPhotos.size()+"/"+maxCount+")");
      // This branch runs once the limit is reached. The toggle is unchecked and the check mark
      // hidden. A photo not yet picked only triggers a toast, while an already-picked photo is
      // removed. Example with maxCount 3 and 3 picked: tapping a new photo shows the toast, and
      // tapping a picked one drops the count to 2.
      adapter.onItemCheckListener = new AlbumAdapter.OnItemCheckListener() {
        @Override
        public void onPhotoToggled(ToggleButton photoButton, int position, boolean isChecked,
            Button checkButton) {
          if(SelectionHolder.selectedPhotos.size()>=maxCount){
            photoButton.setChecked(false);
            checkButton.setVisibility(View.GONE);
            PhotoItem item = photos.get(position);
            if(!SelectionHolder.selectedPhotos.contains(item)){
              Toast.makeText(AlbumActivity.this, R.string.only_choose_num, Toast.LENGTH_SHORT).show();
            }else{
              SelectionHolder.selectedPhotos.remove(item);
              okButton.setText(getResources().getString(R.string.finish)+"("+SelectionHolder.selectedPhotos.size()+"/"+maxCount+")");
              updateButtonState();
            }
            return;
          }
          // Below the limit, the toggle state decides whether the photo is added or removed. The
          // counter text is rewritten in both cases before updateButtonState refreshes the
          // buttons.
          if(isChecked){
            checkButton.setVisibility(View.VISIBLE);
            SelectionHolder.selectedPhotos.add(photos.get(position));
            okButton.setText(getResources().getString(R.string.finish)+"("+SelectionHolder.selectedPhotos.size()+"/"+maxCount+")");
          }else{
            SelectionHolder.selectedPhotos.remove(photos.get(position));
            checkButton.setVisibility(View.GONE);
            okButton.setText(getResources().getString(R.string.finish)+"("+SelectionHolder.selectedPhotos.size()+"/"+maxCount+")");
          }
          updateButtonState();
        }
      };
      okButton.setOnClickListener(new ConfirmClickListener());
      updateButtonState();
  }
  
  /**
   * The selection list is static and may have changed while this activity was stopped, so the
   * buttons are refreshed when it restarts.
   */
  @Override
  protected void onRestart() {
    updateButtonState();
    super.onRestart();
  }
  
  private final class BackClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
      finish();
    }
  }
  
  private final class PreviewClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
    
    }
  }
  
  /**
   * Sets RESULT_OK without a data Intent. The chosen photos stay in SelectionHolder.selectedPhotos
   * for the caller to read.
   */
  private final class ConfirmClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {        
      setResult(RESULT_OK);
      finish();
    }
  }
}
