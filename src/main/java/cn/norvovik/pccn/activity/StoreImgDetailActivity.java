/*
 * Shows the pictures of a passed album list in a swipeable pager. It reads the "albums" parcelable
 * list and the "curImgPath" string from the intent, collects each album's fileName, and opens the
 * pager at the page whose name equals curImgPath.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ImagePagerAdapter;
import cn.norvovik.pccn.modle.Album;

import java.util.ArrayList;
import java.util.List;

public class StoreImgDetailActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private List<Album> albums;
	private ArrayList<String> imageUrls;
	private String currentImagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_img_detail);
		
		currentImagePath = getIntent().getStringExtra("curImgPath");
		albums = getIntent().getParcelableArrayListExtra("albums");
		// Stays empty when no albums were passed, so the pager gets no pages.
		imageUrls = new ArrayList<String>(0);
		if (albums != null && albums.size() > 0) {
			for (Album album : albums) {
				String fileName = album.fileName;
				imageUrls.add(fileName);
			}
		}
		viewPager = (ViewPager) findViewById(R.id.vp_image_detail);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getApplicationContext(), imageUrls);
		viewPager.setAdapter(pagerAdapter);
		// indexOf returns -1 when curImgPath is missing or not among the file names.
		viewPager.setCurrentItem(imageUrls.indexOf(currentImagePath));
		
	}
}
