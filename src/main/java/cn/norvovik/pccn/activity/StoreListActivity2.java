/*
 * Shows a paged list of stores and people, with an advert gallery as the list header, filtered by
 * a product category, a brand and a seller type that are chosen in turn from pull-down picker
 * fragments. onCreate wires the views, starts the category and advert downloads, and opens the
 * category picker, or the brand picker when the launching intent carried a category. Each picker
 * calls back into the activity, which stores the choice in catId, brandId or sellerTypeId and
 * opens the next picker; choosing a seller type reloads page 1. StoreListTask sends those filters
 * with page and pageCount, and parseStores appends the results to storeItems, sectionTitles and
 * sectionPositions, which the adapter shares. The flags categoryShown, brandShown and
 * sellerTypeShown record which picker is open; each show method sets at most one of them, and
 * hideFragments clears all three.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.HomePageAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.fragment.BrandFragment;
import cn.norvovik.pccn.fragment.CategoryFragment2;
import cn.norvovik.pccn.fragment.PullDownSellerTypeFragment;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three picker fragments report back through these listener interfaces: category, then brand,
 * then seller type, plus a back action from the category picker.
 */
public class StoreListActivity2 extends PccnBaseActivity implements BrandFragment.BrandSelectListener, CategoryFragment2.BackListener, CategoryFragment2.CategorySelectListener, PullDownSellerTypeFragment.OnSellerTypeSelectedListener
{

  private FragmentTransaction fragmentTransaction;
  private BrandFragment brandFragment;
  /**
   * Receives the category list from CategoryTask; it is assigned only when that result is
   * non-null, so a failed request keeps the previous value.
   */
  private List<Category> brandList;
  private boolean loadingBrands;
  /**
   * These flags decide whether a header tap toggles a picker closed or opens it, and whether Back
   * closes a picker or the screen.
   */
  private boolean brandShown;
  private boolean sellerTypeShown;
  private FragmentManager fragmentManager;
  private CategoryTask brandTask;
  private boolean categoryShown;
  private ProgressBarCircularIndeterminate progressBar;
  private UUID requestId;
  private PullDownSellerTypeFragment sellerTypeFragment;
  private Button backButton;
  private SwipeRefreshLayout refreshLayout;
  boolean topButtonVisible;
  public double latitude;
  public double longitude;
  private RelativeLayout categoryLayout;
  private RelativeLayout brandLayout;
  private RelativeLayout sellerTypeLayout;
  private TextView productTextView;
  private TextView brandTextView;
  private TextView sellerTypeTextView;
  private BrandTask brandLoadTask;
  ButtonFloat topButton;
  private String categoryName;

  private ViewPaperGallery advGallery;
  private View headerView;

  private String sellerTypeName;

  private TextView footerView;

  private StoreListTask storeTask;
  PinnedHeaderListView listView;
  HomePageAdapter adapter;
  /**
   * The adapter gets this same list object, so changing it and then calling notifyDataSetChanged
   * is enough to refresh the rows.
   */
  List<Map<String, String>> storeItems = new ArrayList<Map<String, String>>();
  /**
   * Holds the row index where each section starts; sectionTitles holds the matching headings. For
   * example, page 1 with 3 companies and some people gives [0, 3].
   */
  private List<Integer> sectionPositions = new ArrayList<Integer>();
  private AdvTask advTask;
  private List<UserType> userTypes;

  public String catId;
  public String brandId;
  public String sellerTypeId;

  private List<String> sectionTitles = new ArrayList<String>();

  /**
   * Page numbers start at 1. Page 1 clears the shown data before parsing, while each later page
   * appends to it.
   */
  int page = 1;
  private int pageCount = 10;

  /**
   * Stops the scroll listener from starting a second download while one runs. Refresh and
   * seller-type selection clear it by hand after cancelling, because a cancelled AsyncTask never
   * reaches onPostExecute.
   */
  boolean loadingStores;

  CategoryFragment2 categoryFragment;

  /**
   * Starts empty, so loadAdverts inserts its placeholder advert on the first call.
   */
  ArrayList<Adv> advList = new ArrayList<Adv>();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.store_list2);
    new StatusBarHelper(this).applyStatusBarTint();
    fragmentManager = getSupportFragmentManager();
    latitude = PccnApp.getInstance().appPrefs.latitude;
    longitude = PccnApp.getInstance().appPrefs.longitude;

    // The extras may carry a preselected category id and name. With an id, onCreate skips the
    // category picker and opens the brand picker directly.
    Bundle bundle = getIntent().getExtras();
    userTypes = LocalDao.getAllUserTypes();
    if (sellerTypeName != null)
    {
      Log.i("StoreListActivity2", "userTypeList=" + userTypes.size());
    }
    if (bundle != null)
    {
      if (bundle.containsKey("selectCategoryId"))
        catId = bundle.getString("selectCategoryId");
      if (bundle.containsKey("selectCategoryName"))
        categoryName = bundle.getString("selectCategoryName");
    }

    backButton = (Button) findViewById(R.id.toolbar_back_btn);
    backButton.setText("商家列表");

    topButton = (ButtonFloat) findViewById(R.id.btn_toTop);
    categoryLayout = (RelativeLayout) findViewById(R.id.rl_category);
    brandLayout = (RelativeLayout) findViewById(R.id.rl_brand);
    sellerTypeLayout = (RelativeLayout) findViewById(R.id.rl_seller_type);
    productTextView = (TextView) findViewById(R.id.client_page_product_tv);
    brandTextView = (TextView) findViewById(R.id.client_page_brand_tv);
    sellerTypeTextView = (TextView) findViewById(R.id.client_page_sellertype_tv);
    if (sellerTypeName != null)
      sellerTypeTextView.setText(sellerTypeName);
    headerView = LayoutInflater.from(StoreListActivity2.this).inflate(R.layout.adv_header, null);
    advGallery = (ViewPaperGallery) headerView.findViewById(R.id.client_adv_pager);
    listView = (PinnedHeaderListView) findViewById(R.id.lv_store);

    // The footer row reports loading state through text that StoreListTask sets. Its padding is
    // 10dp converted to pixels for this screen's density.
    TextView tv = new TextView(StoreListActivity2.this);
    tv.setGravity(Gravity.CENTER);
    int padding = DensityUtil2.dip2px(StoreListActivity2.this, 10.0F);
    tv.setPadding(padding, padding, padding, padding);
    tv.setOnClickListener(null);
    footerView = tv;
    // Header and footer are added before setAdapter; on older Android releases, adding a header
    // after setAdapter throws.
    listView.addFooterView(footerView, null, true);
    listView.addHeaderView(headerView, null, true);
    adapter = new HomePageAdapter(StoreListActivity2.this, storeItems, sectionTitles, sectionPositions);
    listView.setAdapter(adapter);
    progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.porgressbar);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.client_page_refreshlayout);
    progressBar.setVisibility(View.GONE);
    backButton.setOnClickListener(this);
    topButton.setOnClickListener(this);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // Cancelling first keeps an older request from overwriting the fresh page 1. loadingStores
        // is reset here because the cancelled task will never clear it.
        if (storeTask != null)
        {
          storeTask.cancel(true);
          loadingStores = false;
        }
        page = 1;
        loadStores();
      }

    });
    categoryLayout.setOnClickListener(this);
    brandLayout.setOnClickListener(this);
    sellerTypeLayout.setOnClickListener(this);

    listView.setOnTouchListener(new View.OnTouchListener()
    {

      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Only the category picker is checked here. While it is open, any touch on the list closes
        // every picker and is consumed so the list does not react.
        if (categoryShown)
        {
          hideFragments();
          return true;
        }
        else
          return false;
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
      {
          // List positions count the header view but adapter positions do not. With one header,
          // tapped list row 3 is adapter item 2.
          position = position - listView.getHeaderViewsCount();
          final int dataPosition = position;
          // The page view is recorded on a background thread so the network call does not block
          // the tap. It uses the row's sid, whether the row is a company or a person.
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              ApiCaller.addPageView(PccnApp.getInstance().appPrefs.userId, (String) ((Map) adapter.getItem(dataPosition)).get("sid"));
            }
          }).start();
          // View type 0 opens the company detail by sid and name; type 1 opens a personal page by
          // uid.
          switch (adapter.getItemViewType(position))
          {
          // company entry
          case 0:
            Intent storeDetailIntent = new Intent();
            storeDetailIntent.setClass(StoreListActivity2.this, StoreDetailActivity5.class);
            storeDetailIntent.putExtra("sid", (String) ((Map) adapter.getItem(position)).get("sid"));
            storeDetailIntent.putExtra("companyName", (String) ((Map) adapter.getItem(position)).get("name"));
            startActivity(storeDetailIntent);
            break;
          // person entry
          case 1:
            Intent personalIntent = new Intent();
            personalIntent.setClass(StoreListActivity2.this, PersonalPageActivity5.class);
            personalIntent.putExtra("uid", (String) ((Map) adapter.getItem(position)).get("uid"));
            startActivity(personalIntent);
            break;
          }

      }
    });
    listView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      // Holds the count of rows up to the last visible one, header and footer included. It is
      // compared against the data size once scrolling stops.
      int lastVisibleItem = 0;

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        // The top button slides in once the first visible row is past 12. topButtonVisible becomes
        // true when that animation starts, so later scroll events do not restart it.
        if (firstVisibleItem > 12)
        {
          Animation anim = AnimationUtils.loadAnimation(StoreListActivity2.this, R.anim.slide_in_from_bottom);
          if (!topButtonVisible)
            topButton.startAnimation(anim);
          anim.setAnimationListener(new Animation.AnimationListener()
          {
            @Override
            public void onAnimationStart(Animation animation)
            {
              topButton.setVisibility(View.VISIBLE);
              topButtonVisible = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
          });
        }
        else
          hideTopButton();
        if (view instanceof PinnedHeaderListView)
        {
          ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        switch (scrollState)
        {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
          // The next page loads when scrolling stops with the visible range reaching the end of
          // the data. For example, 10 items plus header and footer, scrolled to the bottom, gives
          // 12 >= 10.
          if (lastVisibleItem >= storeItems.size())
            if (!loadingStores)
            {
              page++;
              loadStores();
            }
          break;
        }
      }
    });

    // Categories are fetched in the background as soon as the screen opens.
    brandTask = new CategoryTask();
    brandTask.execute();

    loadAdverts();

    if (catId == null)
    {
      showCategoryFragment();
    }
    else
    {
      productTextView.setText(categoryName);
      showBrandFragment(catId);
    }
  }

  private void loadAdverts()
  {
    // Puts a placeholder advert, built from a bundled asset and a fixed link, into the gallery
    // when nothing else is available. AdvTask replaces it only if the server returns at least one
    // advert.
    if (advList == null || advList.size() == 0)
    {
      advList = new ArrayList<Adv>();
      Adv defaultAdv = new Adv();
      defaultAdv.src = PccnApp.copyAssetToFile("company_pic.jpg", "company_pic.jpg");
      defaultAdv.href = "http://www.storelist.example/app/ad/index.php";
      advList.add(defaultAdv);
    }
    advTask = new AdvTask();
    advTask.execute();
  }

  /**
   * Returns null when the status is not "200", when data is missing, or when the JSON is
   * malformed. Returns an empty list when neither array has entries. Each row is a string map
   * whose "type" key is "company" or "person"; missing JSON fields become empty strings through
   * optString.
   */
  private List<Map<String, String>> parseStores(String result)
  {
    try
    {
      JSONObject resultContent = new JSONObject(result);
      if (resultContent.optString("status").equals("200"))
      {
        JSONObject dataObject = resultContent.optJSONObject("data");
        if (dataObject != null)
        {
          List<Map<String, String>> items = new ArrayList<Map<String, String>>();
          JSONArray companies = dataObject.optJSONArray("company");
          JSONArray persons = dataObject.optJSONArray("person");

          // Companies are read only for page 1, matching the different no_company value that
          // StoreListTask sends for later pages.
          if (page == 1)
          {
            if (companies != null && companies.length() > 0)
            {
              // After a page-1 reset the titles list is empty, so the company heading is added
              // again. The person section's start offset is recorded here only when people follow
              // the companies.
              if (!sectionTitles.contains("您可能感兴趣的公司:"))
              {
                sectionTitles.add("您可能感兴趣的公司:");
                sectionPositions.add(0);
                if (persons != null && persons.length() > 0)
                {
                  sectionPositions.add(companies.length());
                }
              }
              for (int i = 0; i < companies.length(); i++)
              {
                Map<String, String> item = new HashMap<String, String>();
                JSONObject company = companies.getJSONObject(i);
                // These locals share names with the activity's sellerTypeId, latitude and
                // longitude fields, but they only go into the row map; the fields stay unchanged.
                String sellerTypeId = company.optString("c_type");
                String distance = company.optString("juli");
                String verified = company.optString("c_is_verified");
                String latitude = company.optString("map_lat");
                String longitude = company.optString("map_lng");
                String name = company.optString("name");
                String liulan = company.optString("pageviews");
                String product = company.optString("pinpai");
                String commentNum = company.optString("reviews");
                String sid = company.optString("sid");
                String thumb = company.optString("thumb");

                item.put("sellerTypeId", sellerTypeId);
                item.put("distance", distance);
                item.put("verified", verified);
                item.put("latitude", latitude);

                item.put("longitude", longitude);
                item.put("name", name);
                item.put("liulan", liulan);
                item.put("product", product);
                item.put("commentNum", commentNum);
                item.put("sid", sid);
                item.put("thumb", thumb);
                item.put("type", "company");
                items.add(item);
              }
            }
          }
          if (persons != null && persons.length() > 0)
          {
            // On later pages the heading already exists and is not duplicated. When page 1 had no
            // companies, the person section is given start index 0.
            if (!sectionTitles.contains("您可能感兴趣的行家:"))
              sectionTitles.add("您可能感兴趣的行家:");
            if (sectionPositions.size() == 0)
              sectionPositions.add(0);
            for (int i = 0; i < persons.length(); i++)
            {
              JSONObject person = persons.getJSONObject(i);
              Map<String, String> item = new HashMap<String, String>();

              // A person row is merged from the member, user_info, face and profile parts. A
              // missing sub-object just leaves its keys out of the map.
              JSONObject memberObject = person.optJSONObject("member");
              if (memberObject != null)
              {
                String sid = memberObject.optString("id");
                String distance = memberObject.optString("juli");
                String product = memberObject.optString("pinpai");
                String companyName = memberObject.optString("company_name");
                String sellerType = memberObject.optString("c_type");

                item.put("uid", memberObject.optString("uid"));
                item.put("sid", sid);
                item.put("distance", distance);
                item.put("product", product);
                item.put("companyName", companyName);
                item.put("sellerTypeId", sellerType);
              }
              JSONObject userInfoObject = person.optJSONObject("user_info");
              if (userInfoObject != null)
              {
                String fans = userInfoObject.optString("fans");
                String personName = userInfoObject.optString("username");
                String grade = userInfoObject.optString("grade");
                item.put("fansNum", fans);
                item.put("secondName", personName);
                item.put("grade", grade);
              }
              item.put("avatarPath", person.optString("face"));

              JSONObject profileObject = person.optJSONObject("profile");
              if (profileObject != null)
              {
                String realName = profileObject.optString("realname");
                item.put("name", realName);
              }
              item.put("type", "person");
              items.add(item);
            }
          }
          return items;
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private static void hideKeyboard(Activity activity)
  {
    try
    {
      // Nothing is hidden when no view has focus.
      InputMethodManager inputMethodManager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
      View currentFocus = activity.getCurrentFocus();
      if (currentFocus != null)
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Loads all categories into brandList, with loadingBrands marking the download as in progress.
   */
  private final class CategoryTask extends AsyncTask<String, Object, List<Category>>
  {

    @Override
    protected List<Category> doInBackground(String... params)
    {
      loadingBrands = true;
      return ApiCaller.getAllCategories();
    }
    @Override
    protected void onPostExecute(List<Category> result)
    {
      super.onPostExecute(result);
      loadingBrands = false;
      if (result != null)
        brandList = result;
    }
  }

  /**
   * Fetches brands for its catId with an empty second argument. The result is published to the
   * app-wide contactItems only when the activity's requestId matches expectedId; otherwise
   * contactItems is cleared.
   */
  private final class BrandTask extends AsyncTask<Integer, Object, ArrayList<Brand>>
  {
    private String catId;
    private UUID expectedId;
    StoreListActivity2 activity;
    @Override
    protected void onPreExecute()
    {
    }
    @Override
    protected ArrayList<Brand> doInBackground(Integer... params)
    {
      return ApiCaller.getBrandList(catId, "");
    }
    @Override
    protected void onPostExecute(ArrayList<Brand> result)
    {
      if (activity.requestId.equals(expectedId))
      {
        PccnApp.getInstance().contactItems = result;
      }
      else
      {
        PccnApp.getInstance().contactItems = null;
      }
      System.out.println("品牌结果" + result.toString());
    }
  }

  /**
   * Each call starts a new task that reads page and the filter fields when it runs, so callers set
   * page first and check or reset loadingStores.
   */
  void loadStores()
  {
    storeTask = new StoreListTask();
    storeTask.execute();
  }

  /**
   * Toggles the category picker. The fragment is looked up by tag so one that survived recreation
   * is reused; otherwise it is created once and added to the store_list2 container. Opening it
   * hides the other pickers.
   */
  private void showCategoryFragment()
  {
    try
    {
      fragmentTransaction = fragmentManager.beginTransaction();
      categoryFragment = (CategoryFragment2) fragmentManager.findFragmentByTag("fragmentCategory");
      if (categoryShown)
      {
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        if (categoryFragment != null)
        {
          fragmentTransaction.hide(categoryFragment);
        }
        categoryShown = false;
        brandShown = false;
        sellerTypeShown = false;
      }
      else
      {
        if (categoryFragment == null)
        {
          categoryFragment = new CategoryFragment2();
          categoryFragment.backListener = this;
          fragmentTransaction.add(R.id.store_list2, categoryFragment, "fragmentCategory");
        }
        if (brandFragment != null)
        {
          fragmentTransaction.hide(brandFragment);
        }
        if (sellerTypeFragment != null && sellerTypeShown)
        {
          fragmentTransaction.hide(sellerTypeFragment);
        }
        // Custom animations affect only operations added after this call, so the show slides in
        // while the hides added above do not animate.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        categoryFragment.itemListener = this;
        fragmentTransaction.show(categoryFragment);
        categoryShown = true;
        brandShown = false;
        sellerTypeShown = false;
      }
      fragmentTransaction.commit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void showBrandFragment(String categoryId)
  {
    // Toggles the brand picker. Unlike the category picker, opening it always builds a new
    // fragment, whose arguments carry the category id.
    fragmentTransaction = fragmentManager.beginTransaction();
    brandFragment = (BrandFragment) fragmentManager.findFragmentByTag("fragmentBrand");
    if (brandShown)
    {
      fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
      if (brandFragment != null)
      {
        fragmentTransaction.hide(brandFragment);
      }
      brandShown = false;
      categoryShown = false;
      sellerTypeShown = false;
    }
    else
    {
      // a new picker for this category: replace shows it in place of the one found by tag
      brandFragment = new BrandFragment();
      Bundle args = new Bundle();
      args.putString("catid", categoryId);
      brandFragment.setArguments(args);
      if (categoryFragment != null)
      {
        if (categoryShown)
          fragmentTransaction.hide(categoryFragment);
      }
      if (sellerTypeFragment != null)
      {
        if (sellerTypeShown)
          fragmentTransaction.hide(sellerTypeFragment);
      }
      fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
      // replace takes out every fragment currently in client_page_fragment_container, which is
      // also where the seller-type picker is added.
      fragmentTransaction.replace(R.id.client_page_fragment_container, brandFragment, "fragmentBrand");
      brandFragment.listener = this;
      brandShown = true;
      categoryShown = false;
      sellerTypeShown = false;
    }
    fragmentTransaction.commit();
  }

  /**
   * Finds each picker by tag and hides any that exist, whatever the flags say, then clears all
   * three flags and dismisses the soft keyboard.
   */
  final void hideFragments()
  {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    CategoryFragment2 categoryPanel = (CategoryFragment2) fragmentManager.findFragmentByTag("fragmentCategory");
    if (categoryPanel != null)
    {
      transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
      transaction.hide(categoryPanel);
    }
    BrandFragment brandPanel = (BrandFragment) fragmentManager.findFragmentByTag("fragmentBrand");
    if (brandPanel != null)
    {
      transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
      transaction.hide(brandPanel);
    }
    PullDownSellerTypeFragment sellerTypeFragment = (PullDownSellerTypeFragment) fragmentManager.findFragmentByTag("fragmentSellerType");
    if (sellerTypeFragment != null)
    {
      transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
      transaction.hide(sellerTypeFragment);
    }
    transaction.commit();
    brandShown = false;
    categoryShown = false;
    sellerTypeShown = false;

    hideKeyboard(this);
  }

  final void hideTopButton()
  {
    // The animation starts only while the button is visible. The button becomes INVISIBLE when the
    // slide-out ends, so the animation can play first.
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
    if (topButtonVisible)
      topButton.startAnimation(anim);
    anim.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {
        topButtonVisible = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        topButton.setVisibility(View.INVISIBLE);
      }
    });
  }

  @Override
  public void onBackClick()
  {
    // Back finishes the screen only when no picker is open; otherwise it just closes the pickers.
    if (!brandShown && !categoryShown && !sellerTypeShown)
      finish();
    else
      hideFragments();
  }

  @Override
  public void onSellerTypeSelected(UserType userType)
  {
    if (brandShown || categoryShown || sellerTypeShown)
      hideFragments();
    // A null type only closes the pickers. A real choice cancels any running load and reloads from
    // page 1 with all current filters.
    if (userType != null)
    {
      sellerTypeTextView.setText(userType.name);
      sellerTypeId = userType.id;
      if (storeTask != null)
      {
        storeTask.cancel(true);
        loadingStores = false;
      }
      page = 1;
      loadStores();
    }
  }

  @Override
  public void onBrandSelected(Brand brand)
  {
    // hideFragments clears the flags first, so the showSellerTypeFragment call below opens the
    // picker instead of toggling it closed.
    if (brandShown || categoryShown || sellerTypeShown)
      hideFragments();
    brandId = brand.brandId;
    brandTextView.setText(brand.brandName);
    showSellerTypeFragment();
  }

  /**
   * Toggles the seller-type picker. It is created only when no fragment with its tag exists, and
   * it gets the user types read in onCreate. The callback is reassigned every time so a reused
   * fragment reports here.
   */
  private void showSellerTypeFragment()
  {
    try
    {
      fragmentTransaction = fragmentManager.beginTransaction();
      sellerTypeFragment = (PullDownSellerTypeFragment) fragmentManager.findFragmentByTag("fragmentSellerType");
      if (sellerTypeShown)
      {
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        if (sellerTypeFragment != null)
        {
          fragmentTransaction.hide(sellerTypeFragment);
        }
        categoryShown = false;
        brandShown = false;
        sellerTypeShown = false;
      }
      else
      {
        if (sellerTypeFragment == null)
        {
          sellerTypeFragment = new PullDownSellerTypeFragment();
          fragmentTransaction.add(R.id.client_page_fragment_container, sellerTypeFragment, "fragmentSellerType");
          if (userTypes != null)
            sellerTypeFragment.setTypes(userTypes);
        }
        if (brandFragment != null)
        {
          fragmentTransaction.hide(brandFragment);
        }
        if (categoryFragment != null)
        {
          if (categoryShown)
            fragmentTransaction.hide(categoryFragment);
        }
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        sellerTypeFragment.callback = this;
        fragmentTransaction.show(sellerTypeFragment);
        categoryShown = false;
        brandShown = false;
        sellerTypeShown = true;
      }
      fragmentTransaction.commit();
      hideKeyboard(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onCategorySelected(Category category)
  {
    // Clearing the flags makes showBrandFragment open the brand picker. brandId and sellerTypeId
    // from earlier choices are kept.
    if (brandShown || categoryShown || sellerTypeShown)
      hideFragments();
    productTextView.setText(category.name);
    catId = category.catId;
    showBrandFragment(catId);
    // Clearing the adverts makes loadAdverts insert the placeholder before fetching adverts for
    // the new category.
    advList.clear();
    loadAdverts();
  }

  @Override
  public void onClick(View v)
  {
    super.onClick(v);
    switch (v.getId())
    {
    case R.id.toolbar_back_btn:
      finish();
      break;
    case R.id.rl_category:
      showCategoryFragment();
      break;
    case R.id.rl_brand:
      // These checks enforce the picking order: a brand needs a category, and a seller type needs
      // a brand.
      if (catId == null)
        ToastUtil.show(StoreListActivity2.this, "请先选择产品");
      else
        showBrandFragment(catId);
      break;
    case R.id.rl_seller_type:
      if (brandId == null)
        ToastUtil.show(StoreListActivity2.this, "请先选择品牌");
      else
        showSellerTypeFragment();
      break;
    case R.id.btn_toTop:
      listView.setSelection(0);
      hideTopButton();
      break;
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Pending tasks are cancelled so their callbacks do not update the views of a destroyed
    // screen.
    if (storeTask != null)
    {
      storeTask.cancel(true);
      storeTask = null;
    }
    if (brandTask != null)
    {
      brandTask.cancel(true);
      brandTask = null;
    }
    if (brandLoadTask != null)
    {
      brandLoadTask.cancel(true);
      brandLoadTask = null;
    }
    if (advTask != null)
    {
      advTask.cancel(true);
      advTask = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
  {
    if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK)
    {
      // With a picker open, Back is consumed after closing it. Otherwise the screen finishes and
      // the key still goes to the superclass.
      if (!brandShown && !categoryShown && !sellerTypeShown)
        finish();
      else
      {
        hideFragments();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private final class StoreListTask extends AsyncTask<String, String, String>
  {

    /**
     * Runs on the UI thread before the request: page 1 shows the pull-to-refresh spinner, and
     * later pages show the bottom progress bar.
     */
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      loadingStores = true;
      if (page == 1)
        refreshLayout.setRefreshing(true);
      else
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    protected String doInBackground(String... params)
    {
      String cityId = PccnApp.getInstance().appPrefs.cityId;
      List<NameValuePair> args = new ArrayList<NameValuePair>();
      args.add(new BasicNameValuePair("page", page + ""));
      args.add(new BasicNameValuePair("page_count", pageCount + ""));
      args.add(new BasicNameValuePair("aid", cityId));
      // Filters are sent only once chosen; latitude and longitude come from the saved preferences
      // read in onCreate.
      if (catId != null)
        args.add(new BasicNameValuePair("catid", catId));
      if (brandId != null)
        args.add(new BasicNameValuePair("sub_catids", brandId));
      if (sellerTypeId != null)
        args.add(new BasicNameValuePair("typeid", sellerTypeId));
      args.add(new BasicNameValuePair("amap_lat", latitude + ""));
      args.add(new BasicNameValuePair("amap_lng", longitude + ""));
      if (page == 1)
      {
        args.add(new BasicNameValuePair("no_company", "false"));
      }
      else
        args.add(new BasicNameValuePair("no_company", "true111"));
      Log.i("StoreListActivity2", "page = " + page);
      Log.i("StoreListActivity2", "page_count = " + pageCount);
      Log.i("StoreListActivity2", "aid = " + cityId);
      if (catId != null)
        Log.i("StoreListActivity2", "catid = " + catId);
      if (brandId != null)
        Log.i("StoreListActivity2", "brandId = " + brandId);
      if (sellerTypeId != null)
        Log.i("StoreListActivity2", "sellerTypeId = " + sellerTypeId);
      return ApiCaller.getHomePageData(args);
    }
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      loadingStores = false;
      progressBar.setVisibility(View.INVISIBLE);
      listView.setVisibility(View.VISIBLE);
      if (page == 1)
        refreshLayout.setRefreshing(false);
      if (result != null)
      {
        if (page == 1)
        {
          storeItems.clear();
          sectionTitles.clear();
          sectionPositions.clear();
        }
        Log.i("bug", result);
        List<Map<String, String>> items = parseStores(result);
        if (items != null && items.size() > 0)
        {
          storeItems.addAll(items);
          footerView.setText("加载更多数据");
          // The adapter gets the same section list objects again, which keeps it pointing at the
          // lists parseStores just filled.
          adapter.sections = sectionTitles;
          adapter.sectionPositions = sectionPositions;
        }
        else
          footerView.setText("没有更多数据");
        adapter.notifyDataSetChanged();
      }
      else
      {
        footerView.setText("请求数据失败");
      }
    }
  }

  private final class AdvTask extends AsyncTask<Object, Object, ArrayList<Adv>>
  {
    @Override
    protected ArrayList<Adv> doInBackground(Object... params)
    {
      Log.i("StoreListActivity2", "advcatid=" + catId);
      return ApiCaller.getAdverts("320", "0", catId, true);
    }

    @Override
    protected void onPostExecute(ArrayList<Adv> result)
    {
      // A null or empty result keeps the current adverts, such as the placeholder, so the gallery
      // is never left empty.
      if (result != null && result.size() != 0)
      {
        advList.clear();
        advList.addAll(result);
      }
      // URLs and links are built as two parallel lists, so index i in both refers to the same
      // advert, matching the position used by the click handler.
      ArrayList<String> advUrls = new ArrayList<String>();
      for (int i = 0; i < advList.size(); i++)
      {
        advUrls.add(advList.get(i).src);
      }

      ArrayList<String> advHrefs = new ArrayList<String>();
      for (int i = 0; i < advList.size(); i++)
      {
        advHrefs.add(advList.get(i).getHref());
      }
      advGallery.setFitData(advUrls, advHrefs);
      advGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener()
      {
        @Override
        public void onItemClick(int position)
        {
          // The advert's note is read as a store id: a non-blank one opens that store's detail
          // page. Otherwise a non-empty link opens in the web screen with the advert's title.
          String sid = advList.get(position).note;
          if (sid != null && !sid.trim().equals(""))
          {
            Intent intent = new Intent(StoreListActivity2.this, StoreDetailActivity5.class);
            intent.putExtra("sid", sid);
            startActivity(intent);
          }
          else if (!advList.get(position).getHref().equals(""))
          {
            Intent intent = new Intent(StoreListActivity2.this, WebActivity.class);
            intent.putExtra("URL", advList.get(position).getHref());
            intent.putExtra("title", advList.get(position).title);
            startActivity(intent);
          }
        }
      });

      advGallery.startAutoPlay();
      super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }
  }
}
