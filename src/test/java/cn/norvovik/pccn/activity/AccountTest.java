/*
 * Drives the login, registration, password-reset and logout screens end to end against a stub
 * server. Each test checks what the screen shows, which screen it starts next, and what session
 * and chat state the app keeps afterwards. Tests launch a screen through AppDriver and fill fields
 * and tap buttons by view id with the type and click helpers. They read the server's captcha, SMS
 * code and uid values to feed each next step. The captcha text can only be typed once its image
 * has loaded, so waitForCaptchaImage gates the register and reset flows. registerDirectly makes
 * accounts through ApiCaller without any screen.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMChatManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, register, reset a forgotten password, log out. */
@RunWith(PccnTestRunner.class)
public class AccountTest {

    /**
     * The stub backend from AppDriver; tests read captchas, SMS codes and uids from it where a
     * real user would look at a picture or a text message.
     */
    private StubServer server;
    private PccnApp app;

    /**
     * Taken again before every test rather than held statically, so each test works with the
     * server and app instance current at its start.
     */
    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /**
     * setText replaces the whole field. Typing the 10-digit substring after the 11-digit number
     * therefore leaves only the shorter value, not a concatenation.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The id is looked up on the activity's content; an id absent from the layout gives null and
     * the call throws NullPointerException.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void loginOpensTabsWithSessionAndChat() {
        LoginNewActivity login = AppDriver.launch(LoginNewActivity.class);
        assertEquals("[]", AppDriver.blankControls(login).toString()); // 登录, 注册, 忘记密码 show their words
        // the field is not under the tinted status strip the window draws at its top
        ViewGroup decor = (ViewGroup) login.getWindow().getDecorView();
        int[] field = new int[2];
        login.findViewById(R.id.tv_username).getLocationInWindow(field);
        // The decor's last child is taken as the status strip. The field's top y in window
        // coordinates must be at or below that child's bottom edge.
        assertTrue(field[1] >= decor.getChildAt(decor.getChildCount() - 1).getBottom());
        type(login, R.id.tv_username, "admin");
        type(login, R.id.tv_password, "admin123");
        click(login, R.id.btn_login);
        // The started intent names the tab host, so a good login goes straight to the tabs with no
        // screen in between.
        assertEquals(ClientMainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(app.isLoggedIn());
        assertEquals("admin", app.appPrefs.username);
        // The chat client is signed in under the server's userId, not the typed username, so the
        // two values differ for this account.
        assertEquals(app.appPrefs.userId, EMChatManager.getInstance().getCurrentUser());
        assertNotNull(app.getContactList2());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        final LoginNewActivity login = AppDriver.launch(LoginNewActivity.class);
        type(login, R.id.tv_username, "admin");
        type(login, R.id.tv_password, "nope");
        click(login, R.id.btn_login);
        final TextView tip = (TextView) login.findViewById(R.id.tv_tip);
        // The tip only appears after the server replies, so the test waits for it rather than
        // checking right after the tap.
        AppDriver.waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(tip.getText().length() > 0);
        // Any non-empty server text other than the success message is accepted; the exact wording
        // is left to the server.
        assertFalse(tip.getText().toString().equals("登录成功"));
        assertFalse(login.isFinishing());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginNewActivity login = AppDriver.launch(LoginNewActivity.class);
        type(login, R.id.tv_username, "admin");
        // No password is typed, so the refusal comes as a toast right after the tap and nothing
        // waits on the network.
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerCreatesAccountAndOpensProfileCompletion() {
        final String mobile = "13800001111";
        final RegisterActivity register = AppDriver.launch(RegisterActivity.class);
        assertEquals("[]", AppDriver.blankControls(register).toString());
        // eleven digits light the code button; a digit short, it is grey with a grey word again
        type(register, R.id.et_register_phone, mobile);
        // first keeps the image loaded for the 11-digit number, so the reload after retyping can
        // be told apart from it.
        Drawable first = waitForCaptchaImage(register, null);
        // substring(1) drops the leading digit, leaving ten, which must turn the code button's
        // text grey again.
        type(register, R.id.et_register_phone, mobile.substring(1));
        assertEquals(register.getResources().getColor(R.color.text_grey_shape),
                ((TextView) register.findViewById(R.id.btn_verify_code)).getCurrentTextColor());
        type(register, R.id.et_register_phone, mobile);
        assertEquals(View.VISIBLE, register.findViewById(R.id.layout_image_code).getVisibility());
        // Retyping the full number must load a new image object; the captcha typed next belongs to
        // that image.
        waitForCaptchaImage(register, first);
        type(register, R.id.image_code_edit, server.captcha(mobile));
        click(register, R.id.btn_verify_code);
        // A stored SMS code for this number shows that the code request with the captcha went
        // through.
        AppDriver.waitUntil(() -> server.smsCode(mobile) != null);
        type(register, R.id.register_code_et, server.smsCode(mobile));
        type(register, R.id.register_psw_et, "secret1");
        click(register, R.id.register_submit_btn);
        Intent next = AppDriver.nextStarted();
        assertEquals(RegisterInfoActivity2.class.getName(), next.getComponent().getClassName());
        // The new account's uid becomes the app's userId and the chat user, so registration also
        // signs the user in.
        assertNotNull(server.uidOf(mobile));
        assertTrue(app.isLoggedIn());
        assertEquals(server.uidOf(mobile), app.appPrefs.userId);
        assertEquals(server.uidOf(mobile), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void failedLoginAfterRegisteringStaysOnTheForm() {
        final String mobile = "13800001313";
        RegisterActivity register = AppDriver.launch(RegisterActivity.class);
        type(register, R.id.et_register_phone, mobile);
        waitForCaptchaImage(register, null);
        type(register, R.id.image_code_edit, server.captcha(mobile));
        click(register, R.id.btn_verify_code);
        AppDriver.waitUntil(() -> server.smsCode(mobile) != null);
        type(register, R.id.register_code_et, server.smsCode(mobile));
        type(register, R.id.register_psw_et, "secret1");
        click(register, R.id.register_submit_btn);
        // the automatic login waits while the password is changed from another phone
        CountDownLatch hold = AppDriver.holdBackgroundWork();
        AppDriver.waitUntil(() -> server.uidOf(mobile) != null);
        // These calls run on the test thread, as a second phone would, using the captcha and SMS
        // code the server now holds for the number.
        ApiCaller.getPasswordCode(mobile, server.captcha(mobile));
        ApiCaller.updatePassword(mobile, server.smsCode(mobile), "newpass1");
        // Releasing the latch lets the held login go on with secret1 while the account's password
        // is newpass1.
        hold.countDown();
        AppDriver.settle();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the failed login keeps the user on the register screen
        // instead of profile completion.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(register.isFinishing());
    }

    @Test
    public void wrongCaptchaLeavesCodeButtonForARetry() {
        final String mobile = "13800001212";
        RegisterActivity register = AppDriver.launch(RegisterActivity.class);
        View code = register.findViewById(R.id.btn_verify_code);
        type(register, R.id.et_register_phone, mobile);
        waitForCaptchaImage(register, null);
        // Picks a captcha that cannot match: 0000, unless the real one is 0000, in which case
        // 1111.
        type(register, R.id.image_code_edit, "0000".equals(server.captcha(mobile)) ? "1111" : "0000");
        click(register, R.id.btn_verify_code);
        AppDriver.settle();
        assertTrue("获取验证码 takes a tap again after a wrong captcha", code.isClickable());
        // No SMS code exists for the number, so the wrong captcha sent none.
        assertNull(server.smsCode(mobile));

        type(register, R.id.image_code_edit, server.captcha(mobile));
        click(register, R.id.btn_verify_code);
        AppDriver.waitUntil(() -> server.smsCode(mobile) != null);
        // 注册 takes no tap until a code is typed in
        View submit = register.findViewById(R.id.register_submit_btn);
        // Before a code is typed the submit button is not clickable; typing the code makes it
        // clickable.
        assertFalse(submit.isClickable());
        type(register, R.id.register_code_et, server.smsCode(mobile));
        assertTrue(submit.isClickable());
    }

    @Test
    public void shortPasswordIsRefused() {
        RegisterActivity register = AppDriver.launch(RegisterActivity.class);
        // Three characters is under the six the refusal names; no phone or code is filled.
        type(register, R.id.register_psw_et, "abc");
        click(register, R.id.register_submit_btn);
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordThenOldFailsAndNewSignsIn() {
        final String mobile = "13800002222";
        // The account exists with oldpass1 before the reset screen opens, made without any screen.
        registerDirectly(mobile, "oldpass1");
        final PassWordResetActivity reset = AppDriver.launch(PassWordResetActivity.class);
        final TextView code = (TextView) reset.findViewById(R.id.btn_resetPwd_getCode);
        type(reset, R.id.et_resetPwd_phone, mobile);
        Drawable first = waitForCaptchaImage(reset, null);
        type(reset, R.id.et_resetPwd_phone, mobile.substring(1));
        assertEquals(reset.getResources().getColor(R.color.text_grey_shape), code.getCurrentTextColor());
        type(reset, R.id.et_resetPwd_phone, mobile);
        waitForCaptchaImage(reset, first);
        type(reset, R.id.image_code_edit, server.captcha(mobile));
        click(reset, R.id.btn_resetPwd_getCode);
        // The success toast confirms the code was sent before the countdown state is checked.
        AppDriver.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // while it counts down, the grey word sits on the grey button
        AppDriver.waitUntil(() -> code.getText().toString().startsWith("("));
        // The background is compared by the resource id Robolectric records for the bitmap, which
        // must be regist_hqyzm_normer while counting.
        assertEquals(R.drawable.regist_hqyzm_normer,
                shadowOf(((BitmapDrawable) code.getBackground()).getBitmap()).getCreatedFromResId());
        type(reset, R.id.et_resetPwd_verify, server.smsCode(mobile));
        type(reset, R.id.et_resetPwd_newPwd, "newpass1");
        click(reset, R.id.btn_resetPwd_commit);
        // After a successful commit the reset screen closes itself.
        AppDriver.waitUntil(reset::isFinishing);
        // login returns a map whose error_msg holds the server's result text, 登录成功 on success. The
        // old password must no longer give it.
        assertFalse("登录成功".equals(ApiCaller.login(mobile, "oldpass1").get("error_msg")));
        assertEquals("登录成功", ApiCaller.login(mobile, "newpass1").get("error_msg"));
    }

    @Test
    public void loggedOutAccountIsNotSignedInAgainAtNextStart() {
        registerDirectly("13800005555", "secret1");
        // Signing the account in without the login screen lets the tab host open with it.
        assertEquals("登录成功", ApiCaller.login("13800005555", "secret1").get("error_msg"));
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(host, "me");
        AppDriver.waitUntil(() -> AppDriver.texts(me).contains("渠道号:13800005555")); // the page has its user
        click(me, R.id.tv_exit);
        // Confirming the exit dialog must send the user back to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_btn).performClick();
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        // A fresh splash start must not restore the session; it goes to the register-or-login
        // choice instead of the tabs.
        AppDriver.launch(SplashActivity.class);
        assertEquals(RegistOrLoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertFalse(app.isLoggedIn());
    }

    /** The captcha text is the one of the image the user sees; each load makes a new one: wait for a picture other than before. */
    private static Drawable waitForCaptchaImage(Activity activity, Drawable before) {
        final ImageView image = (ImageView) activity.findViewById(R.id.image_code);
        // Compared by identity: with before null, any loaded image counts; otherwise the view must
        // hold a different drawable object.
        AppDriver.waitUntil(() -> image.getDrawable() != null && image.getDrawable() != before);
        return image.getDrawable();
    }

    /** An account made through the app's own register calls, as RegisterActivity makes them. */
    private void registerDirectly(String mobile, String password) {
        // The captcha is queried once up front and read again for the code request, the same two
        // steps BrowseData.approvedStore takes.
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        // register returns the server's message text, and 注册成功 is its success reply.
        assertEquals("注册成功", ApiCaller.register(mobile, password, server.smsCode(mobile)));
    }
}
