/*
 * Robolectric tests of the account screens (login, registration by phone, by fragments and by
 * email, password reset and change, phone binding, third-party sign-in and logout), each run
 * against the stub server that BackendTest starts before the test. Helpers type into fields, click
 * and drain the main looper, and poll for toasts or finishing screens. Others read the SMS code
 * the stub recorded for PHONE, seed a logged-in user straight into the application, and build
 * whatever activity a screen started. Most tests end by logging in on the stub's store with the
 * credentials the screen should have set.
 */
package com.lorvalin.app.account;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.BackendTest;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.BindingPhoneActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.ModifyPwdActivity;
import com.lorvalin.app.activity.OAuthSsoActivity;
import com.lorvalin.app.activity.RegisterActivity;
import com.lorvalin.app.activity.RegisterEmailActivity;
import com.lorvalin.app.activity.RegisterSetPasswordActivity;
import com.lorvalin.app.activity.SettingsActivity;
import com.lorvalin.app.fragment.RegisterFragment;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.stubserver.AccountApi;
import com.lorvalin.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {

	/**
	 * Every SMS step uses this one number, since the stub's code is looked up by it.
	 */
	private static final String PHONE = "13812345678";

	private static void waitForToast(String text) throws InterruptedException {
		// Matches only the latest toast's exact text, polling about 5 s (250 rounds of 20 ms)
		// before failing with "timed out". A toast with the same text still standing from an
		// earlier step would satisfy it at once.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The click handler runs synchronously and idle() then runs what it posted to the main looper.
	 * Answers from the stub come later on network threads, so callers still await them.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String code() throws InterruptedException {
		// Sending the code is an asynchronous request, so this waits until the stub has recorded
		// one for PHONE before reading it again.
		await(() -> AccountApi.smsCode(server, PHONE) != null);
		return AccountApi.smsCode(server, PHONE);
	}

	/**
	 * Skips the login screen. The user is added to the stub's store, the token the store returns
	 * is saved as the app's login, and the password is stored as the last one, which
	 * checkLastPassword compares with.
	 */
	private Store.User logIn(String name, String password) {
		Store.User user = server.store.addUser(name, password);
		LiziApplication.getInstance().saveLogin(name, server.store.login(name, password), false);
		LiziApplication.getInstance().saveLastPassword(password);
		return user;
	}

	private static Activity startedFrom(Activity caller) {
		// Takes and removes the caller's next started intent and runs that activity through
		// create, start and resume. If nothing was started, next is null and this throws a
		// NullPointerException.
		Intent next = shadowOf(caller).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Arguments alternate key and value, so post("user/phoneCheck", "phone", PHONE) sends
	 * phone=13812345678, and an odd count throws on the missing value.
	 */
	private ApiResponse post(String path, String... keysAndValues) throws InterruptedException {
		RequestParams params = new RequestParams();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// A one-slot array, because the lambda can only capture effectively final locals; await
		// polls it until the callback has filled it.
		ApiResponse[] answer = new ApiResponse[1];
		ApiClient.request(path, params, 0, (response, action) -> answer[0] = response);
		await(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void loginRefusesWrongPasswordThenReturnsToCaller() throws Exception {
		server.store.addUser("amy", "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("is_need_result", true)).setup().get();
		type(login, R.id.zhanghao_edittext, "amy");
		type(login, R.id.password_edittext, "wrong1");
		click(login, R.id.login_button);
		waitForToast("wrong username or password");
		// A refused login leaves the screen open and saves no token.
		assertFalse(login.isFinishing());
		assertNull(LiziApplication.getInstance().getSavedToken());

		type(login, R.id.password_edittext, "secret1");
		click(login, R.id.login_button);
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNotNull(LiziApplication.getInstance().getSavedToken());
		assertEquals("amy", LiziApplication.getInstance().getUserAccount().getUsername());
		assertTrue(LiziApplication.getInstance().checkLastPassword("secret1"));

		// A fresh login screen comes up with the last account name already filled in.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("amy", ((EditText) again.findViewById(R.id.zhanghao_edittext)).getText().toString());
	}

	@Test
	public void registerByPhoneWithSmsCodeThenLogsIn() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone_edittext, PHONE);
		// The field groups the 11 digits 3-4-4 as they are typed.
		assertEquals("138 1234 5678", ((EditText) register.findViewById(R.id.phone_edittext)).getText().toString());
		click(register, R.id.send_sms_code_button);
		String code = code();
		waitForToast(register.getString(R.string.send_receive));
		type(register, R.id.password_edittext, "secret1");
		// Appending a digit makes the code one character longer, so it can never match the one
		// sent.
		type(register, R.id.validate_code_edittext, code + "9");
		click(register, R.id.next_button);
		waitForToast("wrong verification code");

		type(register, R.id.validate_code_edittext, code);
		click(register, R.id.next_button);
		// A correct code starts a login screen, which finishes with no further input once the new
		// account is signed in.
		await(() -> shadowOf(register).peekNextStartedActivity() != null);
		Activity login = startedFrom(register);
		await(login::isFinishing);
		assertEquals(PHONE, LiziApplication.getInstance().getUserAccount().getUsername());
		assertEquals(PHONE, LiziApplication.getInstance().getUserAccount().getMobile());
	}

	@Test
	public void registerFragmentsCheckCodeThenSetPassword() throws Exception {
		LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The fragment's views land in the host's content container, so the host's findViewById
		// reaches them. idle() runs the commit before any view is looked up.
		host.getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, new RegisterFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		type(host, R.id.phone_edittext, PHONE);
		click(host, R.id.send_sms_code_button);
		waitForToast(host.getString(R.string.send_receive));
		type(host, R.id.validate_code_edittext, code());
		click(host, R.id.next_button);
		type(host, R.id.password_edittext, "secret1");
		type(host, R.id.password_confirm_edittext, "secret1");
		click(host, R.id.register_right_now_button);
		await(host::isFinishing);
		assertEquals(PHONE, SharedPrefs.getString("j_username", ""));
		server.store.login(PHONE, "secret1");
	}

	@Test
	public void setPasswordScreenRegistersTheCheckedPhone() throws Exception {
		// The check request makes the stub issue a code for PHONE, which this screen gets through
		// its intent extras instead of its own send step.
		post("user/phoneCheck", "phone", PHONE);
		Intent intent = new Intent().putExtra("phone", PHONE).putExtra("validateCode", code()).putExtra("from_wap", true);
		Activity setPassword = Robolectric.buildActivity(RegisterSetPasswordActivity.class, intent).setup().get();
		type(setPassword, R.id.password_edittext, "secret1");
		type(setPassword, R.id.password_confirm_edittext, "secret2");
		click(setPassword, R.id.register_right_now_button);
		// Mismatched passwords are caught on the screen itself: the toast is there right after the
		// click, without waiting for the stub.
		assertEquals(setPassword.getString(R.string.password_is_not_same), ShadowToast.getTextOfLatestToast());
		type(setPassword, R.id.password_confirm_edittext, "secret1");
		click(setPassword, R.id.register_right_now_button);
		await(() -> shadowOf(setPassword).peekNextStartedActivity() != null);
		assertTrue(startedFrom(setPassword) instanceof LoginActivity);
		server.store.login(PHONE, "secret1");
	}

	@Test
	public void registerByEmail() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
		type(register, R.id.email_address_edittext, "amy@mail.example");
		type(register, R.id.password_edittext, "secret1");
		type(register, R.id.password_confirm_edittext, "secret1");
		click(register, R.id.register_right_now_button);
		await(register::isFinishing);
		server.store.login("amy@mail.example", "secret1");
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		// The phone is first registered straight through the API with its own code, so the reset
		// path has an existing account to work on.
		post("user/phoneCheck", "phone", PHONE);
		assertTrue(post("user/phoneRegister", "phone", PHONE, "code", code(), "pwd", "secret1").isSuccess());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetpw_textView);
		Activity forget = startedFrom(login);
		type(forget, R.id.phone_edittext, PHONE);
		click(forget, R.id.send_sms_code_button);
		type(forget, R.id.validate_code_edittext, code());
		type(forget, R.id.password_edittext, "newpass1");
		type(forget, R.id.password_confirm_edittext, "newpass1");
		click(forget, R.id.next_button);
		await(forget::isFinishing);
		server.store.login(PHONE, "newpass1");
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		logIn("amy", "secret1");
		Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		type(modify, R.id.login_old_pswd_et, "wrong1");
		type(modify, R.id.login_new_pswd_et, "newpass1");
		type(modify, R.id.login_confirm_pswd_et, "newpass1");
		click(modify, R.id.login_submit_btn);
		waitForToast("the old password is wrong");

		type(modify, R.id.login_old_pswd_et, "secret1");
		click(modify, R.id.login_submit_btn);
		await(modify::isFinishing);
		server.store.login("amy", "newpass1");
	}

	@Test
	public void bindPhoneAfterConfirmingPassword() throws Exception {
		Store.User amy = logIn("amy", "secret1");
		Activity bind = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
		type(bind, R.id.confirm_pwd, "wrong1");
		click(bind, R.id.confirm_btn);
		// A wrong password keeps pop_layout showing. The right one hides it, which lets the phone
		// steps below proceed.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.pop_layout).getVisibility());
		type(bind, R.id.confirm_pwd, "secret1");
		click(bind, R.id.confirm_btn);
		assertEquals(View.GONE, bind.findViewById(R.id.pop_layout).getVisibility());

		type(bind, R.id.phone_edittext, PHONE);
		click(bind, R.id.send_sms_code_button);
		type(bind, R.id.validate_code_edittext, code());
		click(bind, R.id.binding_button);
		await(bind::isFinishing);
		// The binding changes the stub's own user record, read back through the object logIn
		// returned.
		assertEquals(PHONE, amy.mobile);
	}

	@Test
	public void thirdPartySignInNotSignedInLeavesLoginOpen() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_by_qq);
		Activity oauth = startedFrom(login);
		assertTrue(oauth instanceof OAuthSsoActivity);
		// With no third-party account signed in, the sign-in screen finishes at once with
		// RESULT_CANCELED, and the login screen stays open without a token.
		assertTrue(oauth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(oauth).getResultCode());
		assertFalse(login.isFinishing());
		assertNull(LiziApplication.getInstance().getSavedToken());
	}

	@Test
	public void logoutFromSettingsEndsTheSession() throws Exception {
		logIn("amy", "secret1");
		String token = LiziApplication.getInstance().getSavedToken();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.exit_button);
		// Logout clears the token synchronously but keeps the account name. The exit button hides
		// only later, hence the await, and a request with the old token then gets code -10.
		assertNull(LiziApplication.getInstance().getSavedToken());
		assertEquals("amy", SharedPrefs.getString("j_username", ""));
		await(() -> settings.findViewById(R.id.exit_button).getVisibility() == View.GONE);
		assertEquals(-10, post("user/home", "token", token).getCode());
	}
}
