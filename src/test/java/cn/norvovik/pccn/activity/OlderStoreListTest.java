/*
 * Drives the store-list screens and category pickers named in the class comment under Robolectric.
 * It seeds a stub server and checks which stores each screen lists, how its drop-downs narrow that
 * list, and which screen a tap starts. The helpers search the view tree for an exact text, tap
 * list rows or text views, or send a real touch through the window. The pick helpers open a
 * drop-down, wait for its list, then tap. Several tests rebuild the activity to check that the
 * store type passed at start survives. Only the fields set in setUp are shared, and tests that
 * need more stores add them before launching.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragments.FragmentCategory2;
import cn.norvovik.pccn.fragments.HotFragmentCategory;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.activity.PersonalEditionCategoryStoreActivity;
import cn.norvovik.pccn.person.activity.PersonalEditionStoresActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The older store-list screens nothing starts, started as their code expects. */
@RunWith(PccnTestRunner.class)
public class OlderStoreListTest {

    /**
     * Stub server from AppDriver; tests seed it through BrowseData.approvedStore and
     * Merchants-style helpers before or during a screen's life.
     */
    private StubServer server;
    /**
     * Store id returned for the first seeded store; opensStore compares the opened store's id
     * against it.
     */
    private String sid;
    /**
     * Store id of the second seeded store, which ApiCaller.likeStore targets in the sort test.
     */
    private String repairSid;

    /**
     * Seeds two stores whose arguments match except the type argument ("5855" against "5856").
     * Screens filtered by type should show exactly one of them, while CounselorActivity shows
     * both.
     */
    @Before
    public void setUp() {
        server = AppDriver.server();
        sid = BrowseData.approvedStore(server, "13800003333", "华强零售", "222", "20001", "5855", "1");
        repairSid = BrowseData.approvedStore(server, "13800004444", "华强维修", "222", "20001", "5856", "1");
        BrowseData.prefetch();
        BrowseData.use(1, "1", "广州");
    }

    /**
     * Builds the start intent the screens read. currentStoreType carries the type under test.
     * StoreTypeName is the same fixed label for every call, whatever type is passed.
     */
    private static Intent start(Class<? extends Activity> screen, String storeType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("currentStoreType", storeType).putExtra("StoreTypeName", "零售");
    }

    /** Whether the view or one of its children shows the text. */
    private static boolean shows(View view, String text) {
        // Matches the whole displayed text, not a substring. A row showing "手机数码" does not match
        // "手机".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and the
        // search is depth-first over every descendant.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(AbsListView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled off screen
        // causes the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                // The adapter position is the first visible position plus the child index. For
                // example, with position 3 at the top and a match in child 2, the click reports
                // position 5; the id argument is just the child index.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the text view showing the text, for rows that take the tap on their text, not as a row. */
    private static void tapText(View view, String text) {
        // Clicks the TextView itself instead of calling performItemClick, because some lists
        // handle the tap in a listener on the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        // Descends only into the first child whose subtree shows the text, so with duplicates the
        // earliest one in child order is clicked.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                tapText(((ViewGroup) view).getChildAt(i), text);
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** Touches the middle of the view, as a finger would, so the tap goes to whatever takes it there. */
    private static void touch(Activity screen, View view) {
        // getLocationInWindow fills the view's top-left corner in window coordinates. The touch
        // point is its centre: a 200x60 view at (40,100) is touched at (140,130).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // Dispatching to the decor view lets the window route the touch to whichever view is on
        // top at that point. A click on the target would bypass any overlay covering it.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main-looper work queued by the tap before the caller looks at the result.
        AppDriver.idle();
    }

    /** The three drop-down labels read on their row, closed (white) or open (green), and each shows its arrow. */
    private static void dropDownsRead(Activity screen) {
        // Each pair is a label id and its arrow id, in category, brand, area order.
        int[][] dropDowns = {{R.id.btn_spinner_category, R.id.iv_spinner_category},
                {R.id.btn_spinner_brand, R.id.iv_spinner_brand}, {R.id.btn_spinner_area, R.id.iv_spinner_area}};
        for (int[] dropDown : dropDowns) {
            TextView label = (TextView) screen.findViewById(dropDown[0]);
            // The label must have no background of its own, so the contrast below is measured
            // against the row behind it.
            assertEquals(null, label.getBackground()); // the row's colour is what the label stands on
            // The label's grandparent is taken as the row. A non-colour or missing background is
            // treated as luminance 1 on the next line.
            Object row = ((View) label.getParent().getParent()).getBackground();
            double text = Color.luminance(label.getCurrentTextColor());
            double behind = row instanceof ColorDrawable ? Color.luminance(((ColorDrawable) row).getColor()) : 1;
            // Contrast is (lighter + 0.05) / (darker + 0.05) and must reach 3. White text (1.0) on
            // a row of luminance 0.2 gives 1.05 / 0.25 = 4.2 and passes; on luminance 0.5 it gives
            // about 1.91 and fails.
            assertTrue(label.getText() + " is hard to read", (Math.max(text, behind) + 0.05) / (Math.min(text, behind) + 0.05) >= 3);
            assertTrue(AppDriver.marked(screen.findViewById(dropDown[1])));
        }
    }

    /** Opens the category drop-down and taps the first-level then the second-level category. */
    private static void pickCategory(Activity screen, String first, String second) {
        // Opened by a real touch so the drop-down opens only if its button actually receives the
        // tap.
        touch(screen, screen.findViewById(R.id.btn_spinner_category));
        // The same list id holds the first-level categories here and the brands in pickBrand.
        final AbsListView firsts = (AbsListView) screen.findViewById(R.id.lv_category_first);
        AppDriver.waitUntil(() -> shows(firsts, first));
        tapRow(firsts, first);
        // Idling lets the second-level list fill after the first-level tap. Without it, tapRow on
        // the second list finds no rows, because it does not wait.
        AppDriver.idle();
        tapRow((AbsListView) screen.findViewById(R.id.lv_category_second), second);
    }

    /** Opens the brand drop-down, which must show, and taps the brand. */
    private static void pickBrand(Activity screen, String brand) {
        touch(screen, screen.findViewById(R.id.btn_spinner_brand));
        final AbsListView brands = (AbsListView) screen.findViewById(R.id.lv_category_first);
        AppDriver.waitUntil(() -> shows(brands, brand));
        // The brand list must be visible, not just filled, before the labels are checked with it
        // open.
        assertTrue(AppDriver.shown(brands));
        dropDownsRead(screen);
        tapRow(brands, brand);
    }

    /** Opens the area drop-down and taps the city. */
    private static void pickCity(Activity screen, String city) {
        touch(screen, screen.findViewById(R.id.btn_spinner_area));
        final AbsListView cities = (AbsListView) screen.findViewById(R.id.lv_cities);
        AppDriver.waitUntil(() -> shows(cities, city));
        // City rows take the tap on their text, so tapText is used rather than tapRow.
        tapText(cities, city);
    }

    /** The names of the stores the screen's list holds, on screen or scrolled off. */
    private static List<String> listed(Activity screen) {
        // Reads the adapter, not the child views, so rows scrolled off screen are counted. Every
        // item must be a StoreParcelable or the cast throws.
        ListView list = (ListView) screen.findViewById(R.id.lv_store);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((StoreParcelable) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static void opensStore(String sid) {
        // Consumes the next started intent. It must target NewSellersActivity and carry a
        // StoreParcelable under "data" whose storeId is the given id.
        Intent next = AppDriver.nextStarted();
        assertEquals(NewSellersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sid, ((StoreParcelable) next.getParcelableExtra("data")).storeId);
    }

    @Test
    public void categoryStoreNewListsStoresOfItsTypeAndOpensSearch() {
        final CategoryStoreNewActivity screen = AppDriver.launch(CategoryStoreNewActivity.class,
                start(CategoryStoreNewActivity.class, "5855"));
        // The "5855" store appears while the "5856" store from setUp must not, showing that
        // currentStoreType filters the list.
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强零售"));
        assertFalse(AppDriver.texts(screen).contains("华强维修"));
        // After the sort tap, the list is waited for again before it is tapped, because it may
        // refill.
        screen.findViewById(R.id.btn_sort_views).performClick();
        assertFalse(screen.findViewById(R.id.btn_toTop).isShown()); // comes up only after a scroll down
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强零售"));
        // The sticky-header list is not an AbsListView itself, so its wrapped ListView is
        // searched.
        tapRow(((StickyListHeadersListView) screen.findViewById(R.id.lv_store)).getWrappedList(), "华强零售");
        opensStore(sid);
        screen.findViewById(R.id.layout_search).performClick();
        Intent search = AppDriver.nextStarted();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // The search screen must receive the same store type this screen was started with.
        assertEquals("5855", search.getStringExtra("currentStoreType"));
    }

    @Test
    public void personalEditionStoresOfAType() {
        // The three extra stores differ from repairSid's seed arguments in the third and fourth,
        // only the fourth, and only the sixth argument. Each drop-down step below should therefore
        // leave a known subset.
        BrowseData.approvedStore(server, "13800005555", "华强笔记本维修", "4792", "20011", "5856", "1");
        BrowseData.approvedStore(server, "13800006666", "华强小米维修", "222", "20002", "5856", "1");
        BrowseData.approvedStore(server, "13800007777", "深圳华为维修", "222", "20001", "5856", "395");
        final PersonalEditionStoresActivity screen = AppDriver.launch(PersonalEditionStoresActivity.class,
                start(PersonalEditionStoresActivity.class, "5856").putExtra("keyWord", "维修"));
        // the screen starts on the first category, 电脑整机, in the app's city
        AppDriver.waitUntil(() -> listed(screen).equals(Arrays.asList("华强笔记本维修")));
        // The list is short enough that nothing has scrolled, so the back-to-top button stays
        // hidden.
        assertFalse(screen.findViewById(R.id.btn_toTop).isShown()); // comes up only after a scroll down
        dropDownsRead(screen);

        // the category, brand and city drop-downs each narrow the list
        pickCategory(screen, "手机数码", "手机");
        // After the category pick, the first extra store drops out and the two stores sharing
        // repairSid's third argument remain. The order is not fixed, hence containsAll.
        AppDriver.waitUntil(() -> listed(screen).size() == 2);
        dropDownsRead(screen);
        assertTrue(listed(screen).containsAll(Arrays.asList("华强维修", "华强小米维修")));

        // Two brand picks in a row check that the drop-down reopens and that the list follows the
        // latest brand, not the first one.
        pickBrand(screen, "小米");
        AppDriver.waitUntil(() -> listed(screen).equals(Arrays.asList("华强小米维修")));
        // the brand drop-down opens again for another brand
        pickBrand(screen, "华为");
        AppDriver.waitUntil(() -> listed(screen).equals(Arrays.asList("华强维修")));

        // The city pick leaves only the store seeded with a different sixth argument.
        pickCity(screen, "深圳");
        AppDriver.waitUntil(() -> listed(screen).equals(Arrays.asList("深圳华为维修")));
    }

    @Test
    public void personalEditionCityAfterScrollingListsTheCitysFirstPage() {
        // Eleven identical stores plus one in another city, so the first load fills one page of 10
        // and one store is left for page 2.
        for (int i = 0; i < 11; i++) {
            BrowseData.approvedStore(server, "1380001" + (1000 + i), "华强整机维修" + i, "1", "20011", "5856", "1");
        }
        BrowseData.approvedStore(server, "13800007777", "深圳整机维修", "1", "20011", "5856", "395");
        final PersonalEditionStoresActivity screen = AppDriver.launch(PersonalEditionStoresActivity.class,
                start(PersonalEditionStoresActivity.class, "5856").putExtra("keyWord", "维修"));
        AppDriver.waitUntil(() -> listed(screen).size() == 10);
        ListView list = (ListView) screen.findViewById(R.id.lv_store);
        // The list's scroll listener is read from its private field so a scroll can be reported
        // without laying rows out.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Reports first visible 1 with 8 visible of 10, so the last visible index is 1 + 8 - 1 =
        // 8, the second-last row. That brings in the 11th store.
        scroll.onScroll(list, 1, 8, 10); // the second-last row comes into view
        AppDriver.waitUntil(() -> listed(screen).size() == 11);

        // After page 2 has loaded, a city pick must show that city's own list rather than keep the
        // earlier pages.
        pickCity(screen, "深圳");
        AppDriver.waitUntil(() -> listed(screen).equals(Arrays.asList("深圳整机维修")));
    }

    @Test
    public void personalEditionCategoryStoresOfAType() {
        final PersonalEditionCategoryStoreActivity screen = AppDriver.launch(PersonalEditionCategoryStoreActivity.class,
                start(PersonalEditionCategoryStoreActivity.class, "5855"));
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强零售"));
        // Like CategoryStoreNewActivity, this screen filters by type, so the "5856" store stays
        // out.
        assertFalse(AppDriver.texts(screen).contains("华强维修"));
        tapRow(((StickyListHeadersListView) screen.findViewById(R.id.lv_store)).getWrappedList(), "华强零售");
        opensStore(sid);

        // the category drop-down, then the brand drop-down, narrow the list
        dropDownsRead(screen);
        // Added after the screen has loaded, so it can appear only if the category pick queries
        // the server again.
        BrowseData.approvedStore(server, "13800005555", "华强笔记本", "4792", "20011", "5855", "1");
        pickCategory(screen, "电脑整机", "笔记本");
        // The new store shows and the setUp store leaves, so the pick replaced the list instead of
        // adding to it.
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强笔记本") && !AppDriver.texts(screen).contains("华强零售"));
        dropDownsRead(screen);
        pickBrand(screen, "戴尔");
        // The picked brand differs from the new store's brand argument, so the store must
        // disappear.
        AppDriver.waitUntil(() -> !AppDriver.texts(screen).contains("华强笔记本"));
    }

    /** A volume key press leaves the chosen category: the brand drop-down then lists that category's brands. */
    @Test
    public void personalEditionCategoryVolumeKeyKeepsTheCategoryForTheBrands() {
        final PersonalEditionCategoryStoreActivity screen = AppDriver.launch(PersonalEditionCategoryStoreActivity.class,
                start(PersonalEditionCategoryStoreActivity.class, "5855"));
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强零售"));
        BrowseData.approvedStore(server, "13800005555", "华强笔记本", "4792", "20011", "5855", "1");
        pickCategory(screen, "电脑整机", "笔记本");
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强笔记本"));
        // Down and up are both sent, then idled, as a real key press would deliver them, before
        // the brand drop-down is opened.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        AppDriver.idle();
        pickBrand(screen, "戴尔");
        AppDriver.waitUntil(() -> !AppDriver.texts(screen).contains("华强笔记本"));
    }

    /** Turning the phone with the category drop-down open keeps it to the screen's store type. */
    @Test
    public void personalEditionCategoryDropDownKeepsItsTypeWhenTurned() {
        // setup() takes the activity through create, start and resume, so it is fully shown before
        // the touch.
        ActivityController<PersonalEditionCategoryStoreActivity> controller = Robolectric.buildActivity(
                PersonalEditionCategoryStoreActivity.class, start(PersonalEditionCategoryStoreActivity.class, "10276")).setup();
        touch(controller.get(), controller.get().findViewById(R.id.btn_spinner_category));
        // recreate destroys this instance and builds a new one. The list is then looked up on the
        // new instance from controller.get(), not the old one.
        controller.recreate();
        final AbsListView firsts = (AbsListView) controller.get().findViewById(R.id.lv_category_first);
        AppDriver.waitUntil(() -> shows(firsts, "手机数码"));
        assertEquals(2, firsts.getAdapter().getCount()); // 二手 has only 电脑整机 and 手机数码
    }

    /** A first-level category picked on the all-types category screen does not stop a screen of fewer from opening its drop-down. */
    @Test
    public void personalEditionCategoryDropDownOpensAfterAFartherCategoryElsewhere() {
        // Opens the all-types category screen first, so any category choice it keeps can affect
        // the screen opened later.
        CategoryActivity category = AppDriver.launch(CategoryActivity.class);
        AbsListView all = (AbsListView) category.findViewById(R.id.lv_category_first);
        AppDriver.waitUntil(() -> shows(all, "网络安防"));
        tapRow(all, "网络安防");
        // The all-types screen is closed before the type-restricted screen is launched.
        category.findViewById(R.id.tv_back).performClick();
        final PersonalEditionCategoryStoreActivity screen = AppDriver.launch(PersonalEditionCategoryStoreActivity.class,
                start(PersonalEditionCategoryStoreActivity.class, "10276"));
        touch(screen, screen.findViewById(R.id.btn_spinner_category));
        // The drop-down of the screen for type "10276" must still fill with its own categories.
        AppDriver.waitUntil(() -> shows(screen.findViewById(R.id.lv_category_first), "手机数码"));
    }

    /** The expandable category picker, made again when the phone is turned, keeps its store type. */
    @Test
    public void expandableCategoryPickerKeepsItsTypeWhenTurned() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so it exists before recreate.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentCategory2("10276"), "category").commitNow();
        controller.recreate();
        // After recreate, the view is found in the rebuilt activity, whose fragment the system
        // restored rather than the instance built above.
        ExpandableListView groups = (ExpandableListView) controller.get().findViewById(R.id.el);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount()); // 电脑整机 and 手机数码
    }

    /** The hot category picker of one store type opens after a farther first-level category was picked on the all-types screen. */
    @Test
    public void hotCategoryPickerOpensAfterAFartherCategoryElsewhere() {
        CategoryActivity category = AppDriver.launch(CategoryActivity.class);
        AbsListView all = (AbsListView) category.findViewById(R.id.lv_category_first);
        AppDriver.waitUntil(() -> shows(all, "网络安防"));
        tapRow(all, "网络安防");
        // The category screen is left open here, unlike the activity test, and the picker is
        // hosted in a plain FragmentActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HotFragmentCategory("10276"), "category").commitNow();
        AppDriver.waitUntil(() -> shows(host.findViewById(R.id.lv_category_first), "手机数码"));
    }

    /** The hot category picker, made again when the phone is turned, keeps its store type. */
    @Test
    public void hotCategoryPickerKeepsItsTypeWhenTurned() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HotFragmentCategory("10276"), "category").commitNow();
        // The rebuilt fragment must load the same two categories as the one built with "10276".
        controller.recreate();
        final AbsListView firsts = (AbsListView) controller.get().findViewById(R.id.lv_category_first);
        AppDriver.waitUntil(() -> shows(firsts, "手机数码"));
        assertEquals(2, firsts.getAdapter().getCount()); // 二手 has only 电脑整机 and 手机数码
    }

    @Test
    public void counselorListsTheCitysStores() {
        // Started with no extras, so both types from setUp are expected.
        final CounselorActivity screen = AppDriver.launch(CounselorActivity.class);
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强零售"));
        assertTrue(AppDriver.texts(screen).contains("华强维修"));
        // This screen uses the platform list id, not R.id.lv_store.
        tapRow((ListView) screen.findViewById(android.R.id.list), "华强零售");
        opensStore(sid);
    }

    @Test
    public void counselorSortButtonShowsTheStoresAgainInItsOrder() {
        // Liking repairSid gives it the lead in the liked order, the reverse of the order in which
        // the stores were added.
        ApiCaller.likeStore(repairSid, "1"); // the admin likes 华强维修: it leads the 推荐 (likes) order
        final CounselorActivity screen = AppDriver.launch(CounselorActivity.class);
        AppDriver.waitUntil(() -> AppDriver.texts(screen).contains("华强维修"));
        // The default order puts the store seeded first ahead of repairSid.
        assertTrue(AppDriver.texts(screen).indexOf("华强零售") < AppDriver.texts(screen).indexOf("华强维修")); // 人气: as added
        // 推荐 hides the list while it loads, then shows it again in its order
        screen.findViewById(R.id.category_store_finer_btn).performClick();
        // settle waits for the reload started by the sort button, so both the list and the
        // progress bar are in their final state.
        AppDriver.settle();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertTrue(list.isShown());
        assertFalse(screen.findViewById(R.id.pb_refresh).isShown());
        List<String> texts = AppDriver.texts(screen);
        // The text list is the assertion message, so a failure shows the order actually rendered.
        assertTrue(texts.toString(), texts.contains("华强零售") && texts.indexOf("华强维修") < texts.indexOf("华强零售"));
    }

    @Test
    public void clientSearchFindsACategoryAndOpensItsStores() {
        ClientSearchActivity screen = AppDriver.launch(ClientSearchActivity.class);
        ((EditText) screen.findViewById(R.id.search_et)).setText("手机");
        AppDriver.idle();
        final ListView found = (ListView) screen.findViewById(R.id.search_lv);
        AppDriver.waitUntil(() -> shows(found, "手机"));
        tapRow(found, "手机");
        Intent next = AppDriver.nextStarted();
        assertEquals(HotCategoryStoreListActivity.class.getName(), next.getComponent().getClassName());
        // The tapped category's id goes to the store list as "catid", and the search screen
        // finishes itself.
        assertEquals("222", next.getStringExtra("catid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void categoryThenBrandsThenSellerTypeAreKeptForTheStore() {
        AllCategoryActivity categories = AppDriver.launch(AllCategoryActivity.class);
        categories.findViewById(R.id.btn_category_phone_1).performClick();
        // Brands are started for a result carrying the tapped category's id. AppDriver.follow then
        // builds that activity from the intent.
        ShadowActivity.IntentForResult toBrands = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals("222", toBrands.intent.getStringExtra("catId"));
        final BrandChoiceActivity brands = (BrandChoiceActivity) AppDriver.follow(toBrands.intent);
        final ListView list = (ListView) brands.findViewById(R.id.homeproduct_choice_lv);
        AppDriver.waitUntil(() -> shows(list, "华为"));
        tapRow(list, "华为");
        AppDriver.idle();
        // After a brand is picked, the "下一步" text must show exactly once on the brands screen.
        assertEquals(1, Collections.frequency(AppDriver.texts(brands), "下一步"));
        brands.findViewById(R.id.toolbar_other_btn).performClick();
        ShadowActivity.IntentForResult toTypes = shadowOf(brands).getNextStartedActivityForResult();
        SellerTypeChoiceActivity types = (SellerTypeChoiceActivity) AppDriver.follow(toTypes.intent);
        // OK with no seller type picked only shows a toast; the screen must stay open for the
        // second tap.
        types.findViewById(R.id.bt_ok).performClick();
        assertEquals("请选择商家类型", ShadowToast.getTextOfLatestToast());
        tapRow((ListView) types.findViewById(R.id.homeproduct_choice_lv), "零售");
        types.findViewById(R.id.bt_ok).performClick();
        assertTrue(types.isFinishing());

        // Results are passed back by hand in the order a real back-stack would deliver them: the
        // types screen to brands, then brands to categories. The data passed is null.
        shadowOf(brands).receiveResult(toTypes.intent, shadowOf(types).getResultCode(), null);
        assertTrue(brands.isFinishing());
        shadowOf(categories).receiveResult(toBrands.intent, shadowOf(brands).getResultCode(), null);
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        // Because the results carry no data, the choices are checked in PccnApp's shared
        // storeInfo, which the screens fill along the way.
        PccnApp app = PccnApp.getInstance();
        assertEquals("手机", app.storeInfo.product);
        assertEquals("222", app.storeInfo.categoryId);
        assertEquals("华为", app.storeInfo.brandNames);
        assertEquals("20001", app.storeInfo.brandIds);
        assertEquals("5855", app.storeInfo.sellerTypeId);
    }
}
