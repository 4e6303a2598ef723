package com.calvonex.photo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.ForgetPasswordActivity;
import com.calvonex.photo.activity.InvitationCodeActivity;
import com.calvonex.photo.activity.LoginActivity;
import com.calvonex.photo.activity.MainActivity;
import com.calvonex.photo.activity.RegisterActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.User;
import com.calvonex.photographer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, sign-up, invitation code, password reset and WeChat sign-in, as a user drives them. Phones 1380606xxxx. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Kept so the WeChat test can hand a new intent to this same running sign-in screen.
     */
    private ActivityController<LoginActivity> loginScreen;
    private LoginActivity login;

    @Before
    public void start() {
        Activity splash = StartTest.launch(); // first start: the splash installs the local database
        // Takes the splash's pending intent off its queue; the sign-in screen below is built
        // directly instead of from it.
        shadowOf(splash).getNextStartedActivity();
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = loginScreen.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a view, then lets the main looper run (ButterKnife's debounce re-enables taps there). */
    private static void click(Activity a, int id) {
        // Idling right after the tap lets the debounce re-enable clicks, so the next tap in the
        // same test is not swallowed.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to open another one and returns that intent. */
    private static Intent started(Activity a) {
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * Creates the account on the server through its form routes rather than through the app, using
     * the code the server recorded for that phone.
     */
    private static void register(String phone, String password) throws Exception {
        TestServer.post("sendSMSVerificationCode", "mobile=" + phone + "&type=PHOTOGRAPHER_REGISTER");
        TestServer.post("register", "username=" + phone + "&password=" + password
                + "&verificationCode=" + TestServer.SERVER.lastSmsCode(phone));
    }

    private static User currentUser(Activity a) {
        return AccountManager.getInstance(a).getCurrentUserInfo();
    }

    @Test
    public void rightPasswordSignsInStoresUserAndOpensMain() throws Exception {
        register("13806060001", "secret1");
        type(login, R.id.phone, "13806060001");
        type(login, R.id.password, "secret1");
        click(login, R.id.login_button);

        assertOpens(MainActivity.class, started(login));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13806060001", currentUser(login).getMobile_number());
        // A successful sign-in stores the user with automatic sign-in turned on (1).
        assertEquals(1, currentUser(login).getAuto_login());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        register("13806060002", "secret2");
        type(login, R.id.phone, "13806060002");
        type(login, R.id.password, "nope");
        click(login, R.id.login_button);

        // The server's reply arrives off the main thread, so the toast is awaited before its text
        // is compared.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error text is shown unchanged.
        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        type(login, R.id.phone, "13806060003");
        click(login, R.id.login_button);

        // Asserted with no await, so the refusal is shown within the tap itself.
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Types a password, then taps the eye twice; the eye shows only while there is text. */
    private static void checkToggle(Activity a, boolean startsShown) {
        // Trace with startsShown true: the text starts with HideReturns, the first tap switches to
        // Password, and the second switches back to HideReturns. Two taps therefore end where the
        // screen began.
        EditText password = a.findViewById(R.id.password);
        View eye = a.findViewById(R.id.show_pwd);
        password.setText("abc");
        // Typing text makes the eye visible; clearing the text at the end must hide it again.
        assertEquals(View.VISIBLE, eye.getVisibility());
        boolean shown = startsShown;
        for (int i = 0; i < 2; i++) {
            assertEquals(shown, password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            click(a, R.id.show_pwd);
            shown = !shown;
            assertEquals(!shown, password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        password.setText("");
        assertEquals(View.GONE, eye.getVisibility());
    }

    @Test
    public void passwordCanBeShownAndHiddenOnAllThreeScreens() {
        checkToggle(login, true);
        checkToggle(Robolectric.buildActivity(RegisterActivity.class).setup().get(), true);
        // The reset screen starts with its password hidden; the other two start with it shown.
        checkToggle(Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get(), false);
    }

    @Test
    public void signUpWithSmsCodeThenInvitationScreen() {
        click(login, R.id.register);
        RegisterActivity reg = TestServer.next(login, RegisterActivity.class);
        type(reg, R.id.phone, "13806060004");
        click(reg, R.id.auth_button);
        TextView authButton = reg.findViewById(R.id.auth_button);
        // Waits for the countdown label before reading the code the server recorded for this
        // phone.
        TestServer.await(() -> authButton.getText().toString().equals("60秒"));

        type(reg, R.id.auth_code, TestServer.SERVER.lastSmsCode("13806060004"));
        type(reg, R.id.password, "secret4");
        click(reg, R.id.register_button);

        // A new account goes to the invitation code screen rather than the main one, and is stored
        // as the current user.
        assertOpens(InvitationCodeActivity.class, started(reg));
        assertEquals("13806060004", currentUser(reg).getMobile_number());
    }

    @Test
    public void invitationCodeIsSubmittedThenMain() throws Exception {
        // The first account supplies a real invitation code. Signing in the second account saves
        // it as the current user, so the screen submits on the invitee's behalf.
        String code = TestServer.signIn("13806060005", "inviter").getInvitation_code();
        TestServer.signIn("13806060006", "invitee");
        InvitationCodeActivity screen = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        int[] boxes = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6};
        // One character goes into each of six boxes, so the code must have at least six characters
        // or substring throws.
        for (int i = 0; i < boxes.length; i++) {
            type(screen, boxes[i], code.substring(i, i + 1));
        }
        click(screen, R.id.commit);

        assertOpens(MainActivity.class, started(screen));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetThenSignInWithTheNewOne() throws Exception {
        register("13806060007", "old-secret");
        click(login, R.id.forget_pwd);
        ForgetPasswordActivity forget = TestServer.next(login, ForgetPasswordActivity.class);
        type(forget, R.id.phone, "13806060007");
        click(forget, R.id.auth_button);
        TextView authButton = forget.findViewById(R.id.auth_button);
        TestServer.await(() -> authButton.getText().toString().equals("60秒"));
        type(forget, R.id.auth_code, TestServer.SERVER.lastSmsCode("13806060007"));
        type(forget, R.id.password, "new-secret");
        click(forget, com.calvonex.photographer.R.id.save);
        // Finishing is the sign that the reset went through; the same sign-in screen is then used
        // with the new password.
        TestServer.await(forget::isFinishing);

        type(login, R.id.phone, "13806060007");
        type(login, R.id.password, "new-secret");
        click(login, R.id.login_button);
        assertOpens(MainActivity.class, started(login));
    }

    @Test
    public void weChatSignInRegistersStoresUserAndOpensMain() throws Exception {
        // No WeChat on this device: the sign-in screen says so and sends nothing.
        click(login, R.id.wx_text);
        // The toast text must match the app's not-installed string exactly.
        assertEquals(login.getString(R.string.wechat_notinstall), ShadowToast.getTextOfLatestToast());

        // WeChat's answer to the auth request, as the WeChat app delivers it to WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-13806060008";
        resp.state = "123";
        resp.transaction = "wx_login";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID", pkg = "com.tencent.mm";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdkVersion);
        extras.putString("_mmessage_appPackage", pkg);
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, pkg));
        Intent answer = new Intent(login, WXEntryActivity.class).putExtras(extras);
        // Closed while it signs in: its sign-in stops with it, nothing opens from the dead screen.
        ActivityController<WXEntryActivity> closed = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // Torn down right after setup, before its sign-in reply can come back.
        closed.pause().stop().destroy();
        // Gives real time for the request on other threads to end, then idles the looper so
        // anything posted from it would run.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(closed.get()).getNextStartedActivity());

        // A second entry screen with the same answer runs to completion.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();

        Intent back = started(entry);
        // The entry screen goes back to sign-in rather than straight to the main screen, and
        // finishes itself.
        assertOpens(LoginActivity.class, back);
        assertTrue(entry.isFinishing());
        User user = currentUser(entry);
        assertEquals(1, user.getAuto_login());
        // The stored user must carry a non-empty token from the server.
        assertTrue(user.getToken() != null && !user.getToken().isEmpty());

        // LoginActivity is singleTask: the running one gets the intent and opens the main screen.
        loginScreen.newIntent(back);
        // newIntent delivers the intent to the running controller, so the result is read from the
        // original sign-in activity.
        assertOpens(MainActivity.class, started(login));
    }
}
