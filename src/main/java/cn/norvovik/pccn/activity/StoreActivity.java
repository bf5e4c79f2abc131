/*
 * Shows the user's store: it loads the store's details by store id, fills in the toolbar title, up
 * to three thumbnails and the authorized brand list, and opens editing screens from the buttons.
 * loadStoreInfo runs StoreInfoTask on start and again when the basic-info editor (request 1) or
 * the add-brand screen (request 2) returns RESULT_OK, so edits show on return. categoryId and
 * categoryName come from the first loaded brand, and the add-brand screen opens only once they are
 * set.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.AuthBrandAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺
 */
public class StoreActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton;
    private Button previewButton;
    private LinearLayout imageContainer;
    private TextView addBrandView;
    private ListView brandList;
    private AuthBrandAdapter brandAdapter;
    /**
     * Backing list shared with brandAdapter; it is changed in place and the adapter notified,
     * never replaced.
     */
    private List<AuthBrand> brands = new ArrayList<AuthBrand>();
    private Button basicInfoButton;
    private String storeId;
    private Store2 store;
    private ImageLoader imageLoader;
    private String categoryId;
    private String categoryName;
    private boolean loading;
    private StoreInfoTask storeInfoTask;
    /**
     * Cap on the thumbnails shown; for example, a store with five pictures shows three.
     */
    private int maxImages=3;

    /**
     * Each call creates a new task; storeInfoTask holds only the latest one.
     */
    private void loadStoreInfo() {
        storeInfoTask = new StoreInfoTask();
        storeInfoTask.execute();
    }

    /**
     * Fetches the store's details for storeId and rebuilds the thumbnails and brand list on the
     * main thread.
     */
    private final class StoreInfoTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            loading = false;
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("sid", storeId));
            return ApiCaller.getStoreDetail(requestParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading = true;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String errorMsg = jsonObject.optString("error_msg");
                    // The stores value is taken as a raw string and parsed separately by
                    // JsonParser.
                    String storeString = jsonObject.optString("stores");
                    if (status.equals("200")) {
                        store = JsonParser.parseStoreJson(storeString);
                        if (store != null) {
                            backButton.setText(store.name);
                            previewButton.setText("店铺预览");

                            List<ProductPicture> pictures = store.pictures;
                            // Old thumbnails are removed so a reload after an edit does not add a
                            // second set.
                            if (imageContainer.getChildCount() > 0) {
                                imageContainer.removeAllViews();
                            }
                            if (pictures != null) {
                                int imgCount = 0;
                                // Clamps the count to maxImages: 5 pictures give 3 views and 2
                                // give 2. An empty list adds no view, while a null list adds one
                                // default icon.
                                if(pictures.size()> maxImages) {
                                    imgCount = maxImages;
                                } else {
                                    imgCount = pictures.size();
                                }
                                Log.i("StoreActivity", "imgCount = " + imgCount);
                                for (int i = 0; i < imgCount; i++) {
                                    ImageView thumbnail = createThumbnail();
                                    // The picture's title field is passed to the loader as the
                                    // image source.
                                    imageLoader.displayImage(pictures.get(i).title, thumbnail);
                                    imageContainer.addView(thumbnail);
                                }
                            } else {
                                ImageView thumbnail = createThumbnail();
                                thumbnail.setImageResource(R.drawable.default_icon);
                                imageContainer.addView(thumbnail);
                            }

                            List<AuthBrand> storeBrands = store.authBrands;
                            // An empty or missing brand list leaves the earlier brands and
                            // category in place; on the first load categoryId then stays null and
                            // the add-brand link does nothing.
                            if (storeBrands != null && storeBrands.size() > 0) {
                                categoryId = storeBrands.get(0).parentId;
                                categoryName = storeBrands.get(0).parentName;
                                brands.clear();
                                brands.addAll(storeBrands);
                                brandAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtil.show(StoreActivity.this, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(StoreActivity.this, "获取店铺数据失败");
                }
            } else {
                ToastUtil.show(StoreActivity.this, "获取店铺数据失败");
            }
        }
    }

    /**
     * Builds a square 50dp image view with an 8dp right margin and centre cropping, one per
     * thumbnail in the horizontal container.
     */
    private ImageView createThumbnail() {
        ImageView thumbnailImgView = new ImageView(this);
        int width = DensityUtil2.dip2px(this, 50);
        int height = width;
        int rightMargin = DensityUtil2.dip2px(this, 8);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.rightMargin = rightMargin;
        thumbnailImgView.setLayoutParams(layoutParams);
        thumbnailImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return thumbnailImgView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either editor returning RESULT_OK triggers a full reload of the store.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadStoreInfo();
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            loadStoreInfo();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                this.finish();
                break;
            case R.id.toolbar_other_btn:
                Intent intent = new Intent();
                intent.setClass(this, StoreDetailActivity5.class);
                intent.putExtra("sid", storeId);
                // store is null until the first load succeeds, so the preview can receive a null
                // companyName.
                intent.putExtra("companyName", store != null ? store.name : null);
                startActivity(intent);
                break;
            case R.id.store_company_img_container_ll:
                // Without a store id, a tap on the image strip does nothing.
                if (storeId == null || storeId.trim().equals("")) {
                } else {
                    Intent imagesIntent = new Intent(this, StoreImgActivity.class);
                    imagesIntent.putExtra("sid", storeId);
                    startActivity(imagesIntent);
                }
                break;
            case R.id.store_basic_info_btn:
                // Basic info needs the loaded store fields, so the button does nothing before the
                // first successful load.
                if(store!=null) {
                    Intent infoIntent = new Intent(this, StoreInfoActivity.class);
                    infoIntent.putExtra("sid", storeId);
                    infoIntent.putExtra("addr", store.address);
                    infoIntent.putExtra("phone", store.phone);
                    infoIntent.putExtra("mobile", store.mobile);
                    infoIntent.putExtra("webSite", store.website);
                    startActivityForResult(infoIntent ,1);
                }
                break;
            case R.id.store_add_brand_tv:
                Intent addBrandIntent = new Intent(this, AddStoreActivity2.class);
                // categoryId comes from the first loaded brand; with no brands the add-brand link
                // does nothing.
                if (categoryId != null) {
                    addBrandIntent.putExtra("categoryName", categoryName);
                    addBrandIntent.putExtra("categoryId", categoryId);
                    addBrandIntent.putExtra("sid", storeId);
                    startActivityForResult(addBrandIntent, 2);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store);
        imageLoader = ImageLoader.getInstance(this);

        // sid is optional; without it storeId stays null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("sid")) {
                storeId = bundle.getString("sid");
            }
        }

        backButton = (Button) this.findViewById(R.id.toolbar_back_btn);
        previewButton = (Button) this.findViewById(R.id.toolbar_other_btn);
        imageContainer = (LinearLayout) this.findViewById(R.id.store_company_img_container_ll);
        addBrandView = (TextView) this.findViewById(R.id.store_add_brand_tv);
        brandList = (ListView) this.findViewById(R.id.store_lv);
        basicInfoButton = (Button) this.findViewById(R.id.store_basic_info_btn);

        brandAdapter = new AuthBrandAdapter(this, brands);
        brandList.setAdapter(brandAdapter);

        imageContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        basicInfoButton.setOnClickListener(this);
        addBrandView.setOnClickListener(this);
        brandList.setOnItemClickListener(this);
        // The load starts after all views and listeners are set, because onPostExecute writes into
        // those views.
        loadStoreInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position can index brands directly because the adapter is built on this same list.
        AuthBrand authBrand = brands.get(position);
        Intent intent = new Intent(this, PriceActivity3.class);
        intent.putExtra("brandId", authBrand.categoryId);
        intent.putExtra("sid", storeId);
        intent.putExtra("isEdit", true);
        // The title joins the brand name, parent name and type with no separator.
        intent.putExtra("title", authBrand.name + authBrand.parentName + authBrand.type);
        // Null or blank file names are not passed, so in that case the price screen gets no
        // authImgPath extra.
        if (authBrand.fileName != null && !authBrand.fileName.trim().equals("")) {
            intent.putExtra("authImgPath", authBrand.fileName);
        }
        startActivity(intent);
    }
}
