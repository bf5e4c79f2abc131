/*
 * Drives the app under Robolectric, against the server from AppDriver.server(), through two flows.
 * In the first, an advertised newer version is downloaded by DownloadService and handed on as an
 * ACTION_VIEW intent. In the second, the post-sign-up screen RegisterInfoActivity2 uploads a
 * picked avatar, refuses to go on without one, and saves identity, company, brand and city choices
 * into the server's users row. Each test reaches its screens through AppDriver.launch or by
 * following intents the previous screen started. Results are fed back with receiveResult, so
 * clicks and results must come in the order the screens expect them.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.UserType;

import kankan.wheel.widget.WheelView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Update the app, complete the profile after sign-up. */
@RunWith(PccnTestRunner.class)
public class ProfileAndUpdateTest {

    /**
     * The tests read its tables back (rows of users) to confirm what the app sent; setUp sets it
     * before every test.
     */
    private StubServer server;
    /**
     * Application singleton; its downloadDir and selectedBrandIds are compared with what the
     * screens produced.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
        // Advertises version code 99 so SplashActivity shows the update dialog; the next line
        // waits for that dialog to appear before reading it.
        server.setLatestVersion(99, "9.9", "修复问题");
        AppDriver.launch(SplashActivity.class);
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Button) dialog.getWindow().findViewById(R.id.btn_update)).performClick();

        // Clicking update only records a started service, because Robolectric does not run
        // services by itself, so the test builds DownloadService from that same intent and starts
        // it by hand.
        final Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The one-element array lets the lambda keep the install intent it finds; each poll drains
        // one started activity, skips anything that is not ACTION_VIEW, and stops once one is
        // stored.
        final Intent[] install = new Intent[1];
        AppDriver.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        // The downloaded file must lie under the app's downloadDir, be non-empty and carry the APK
        // MIME type for the installer to take it.
        File apk = new File(install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(apk.getPath() + " " + app.downloadDir, apk.getPath().startsWith(app.downloadDir));
        assertTrue(apk.length() > 0);
    }

    @Test
    public void avatarFromAlbumIsUploadedThenTabsOpen() throws Exception {
        // Logging in first gives the avatar upload a user on the server; the screen is then opened
        // with isAddCompany set to true.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity2.class);
        start.putExtra("isAddCompany", true);
        RegisterInfoActivity2 info = AppDriver.launch(RegisterInfoActivity2.class, start);

        info.findViewById(R.id.avatar_album_btn).performClick();
        // The album button starts an activity for result; its intent is answered below with a file
        // URI, as a picker would answer it.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a few bytes into me.png so the picked file exists and has a length greater than
        // zero.
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        out.close();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // With an avatar set, next must start ClientMainTabActivity, and the first users row must
        // mention the upload.
        info.findViewById(R.id.register_info_next_btn).performClick();
        assertEquals(ClientMainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        String user = server.rows("users").get(0);
        assertTrue(user, user.contains("upload"));
    }

    @Test
    public void withoutAvatarNothingIsUploaded() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity2.class);
        start.putExtra("isAddCompany", true);
        RegisterInfoActivity2 info = AppDriver.launch(RegisterInfoActivity2.class, start);
        // With no avatar picked, next only shows a toast asking for one, and the avatar view is
        // still on screen.
        info.findViewById(R.id.register_info_next_btn).performClick();
        assertEquals("请先选择头像", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(info.findViewById(R.id.avatar_iv));
    }
    @Test
    public void identityCategoryBrandAndCityAreSavedOnServer() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        // what SplashActivity caches at start: user types and the category tree
        ApiCaller.getUserType();
        assertTrue(ApiCaller.refreshAllCategories());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity2.class);
        // isApply is the extra this flow opens the screen with; the wheel's item 1 must be the
        // same entry as LocalDao.getAllUserTypes().get(1), whose id is expected as c_type.
        start.putExtra("isApply", true);
        RegisterInfoActivity2 info = AppDriver.launch(RegisterInfoActivity2.class, start);

        ((WheelView) info.findViewById(R.id.fragment_user_type_wheelview)).setCurrentItem(1);
        ((EditText) info.findViewById(R.id.fragment_user_type_company_name_et)).setText("华强电脑");
        ((EditText) info.findViewById(R.id.fragment_user_type_company_addr_et)).setText("天河路1号");
        ((EditText) info.findViewById(R.id.fragment_user_type_company_duty_et)).setText("店长");
        info.findViewById(R.id.register_info_next_btn).performClick(); // identity -> product
        // idle lets the product step finish its pending work before the second next click.
        AppDriver.idle();
        info.findViewById(R.id.register_info_next_btn).performClick(); // product -> brands
        // The brands step is its own activity started for result: it is followed, its first loaded
        // row is tapped, and next must end it with RESULT_OK.
        Intent brandsIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final BrandChoiceActivity1 brands = (BrandChoiceActivity1) AppDriver.follow(brandsIntent);
        final ListView brandList = (ListView) brands.findViewById(R.id.homeproduct_choice_lv);
        AppDriver.waitUntil(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
        View row = brandList.getAdapter().getView(0, null, brandList);
        row.findViewById(R.id.layout_item_main).performClick();
        brands.findViewById(R.id.brand_choice_new_next_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        // The result data is null, so the chosen brands do not reach info through this intent; the
        // last checks compare sub_catids with app.selectedBrandIds.
        shadowOf(info).receiveResult(brandsIntent, Activity.RESULT_OK, null);

        Intent cityIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final ChoiceCityActivity cities = (ChoiceCityActivity) AppDriver.follow(cityIntent);
        // Next is pressed only once the city screen's content exists; its own result intent is
        // then passed back to info, which must finish with RESULT_OK.
        AppDriver.waitUntil(() -> cities.findViewById(R.id.fragment_watch_product_1) != null);
        cities.findViewById(R.id.choice_city_next_btn).performClick();
        shadowOf(info).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        AppDriver.waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // The saved user is read as JSON text from the first users row and searched for c_type,
        // sub_catids and the company name.
        String user = server.rows("users").get(0);
        UserType chosen = LocalDao.getAllUserTypes().get(1);
        assertTrue(user, user.contains("\"c_type\":\"" + chosen.id + "\""));
        assertTrue(user, user.contains("\"sub_catids\":\"" + app.selectedBrandIds + "\""));
        assertTrue(user, user.contains("华强电脑"));
    }
}
