/*
 * Drives the account screens against the server: login by phone or mail, registration, the
 * forgotten-password flow with the mailed code, password change and profile edits. Checks made on
 * the phone show a string resource as a toast, compared through string, while the server's
 * refusals come in one of two languages and are checked by serverSaid. Screens opened for a result
 * get their answer by hand: the request intent is peeked before startNext takes the screen, and
 * receiveResult hands the result back. expectMessages runs tables of field, value and message
 * names, which id and stringId resolve to resources.
 */
package cn.bralenor.pizza.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.R;
import cn.bralenor.pizza.activity.MainFragmentActivity;
import cn.bralenor.pizza.activity.setting.account.AgreementActivity;
import cn.bralenor.pizza.activity.setting.account.ChangePwdActivity;
import cn.bralenor.pizza.activity.setting.account.FindPwdActivity;
import cn.bralenor.pizza.activity.setting.account.ForgotPwdActivity;
import cn.bralenor.pizza.activity.setting.account.LoginActivity;
import cn.bralenor.pizza.activity.setting.account.RegisterActivity;
import cn.bralenor.pizza.activity.setting.account.ResetPwdActivity;
import cn.bralenor.pizza.activity.setting.account.UserDetailActivity;
import cn.bralenor.pizza.activity.setting.account.UserDetailEditActivity;
import cn.bralenor.pizza.app.config.AppConfig;

public class AccountTest extends AppTestBase {

	/**
	 * The main screen from openLogin, used as the Context for AppConfig and for the Me tab's
	 * buttons.
	 */
	private MainFragmentActivity main;

	/** Launches the app, opens the Me tab and taps the login entry. */
	private LoginActivity openLogin() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.radio5).performClick();
		idle(0);
		main.findViewById(R.id.loginBtn).performClick();
		return startNext(LoginActivity.class);
	}

	/**
	 * Works on any TextView, EditText included.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Types the name and password, taps login and waits for the answer. */
	private static void logIn(LoginActivity login, String name, String pwd) {
		type(login, R.id.editText1, name);
		type(login, R.id.editText2, pwd);
		login.findViewById(R.id.loginBtn).performClick();
		// Success finishes the login screen and a refusal only hides its loading view, so either
		// one ends the wait.
		waitUntil(() -> login.isFinishing() || login.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The server answers in the language last named in a request. */
	private static boolean serverSaid(String zh, String en) {
		return zh.equals(lastToast()) || en.equals(lastToast());
	}

	private static Intent waitForStart() {
		// Peeking, unlike getNextStartedActivity, leaves the intent queued for whatever takes it
		// next.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	@Test
	public void logsInWithMailOrPhone() {
		LoginActivity login = openLogin();
		logIn(login, "13800000000", "demo123");
		assertTrue(login.isFinishing());
		assertEquals(string(R.string.login_success), lastToast());
		assertEquals("Demo", AppConfig.getUserName(main));
		// After logout a fresh login screen is built directly; the mail is typed with spaces
		// around it, which login must ignore.
		AppConfig.logout(main);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, " demo@example.com ", "demo123");
		assertTrue(login.isFinishing());
		assertEquals("d1000000-0000-4000-8000-000000000001", AppConfig.getUserId(main).toString());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = openLogin();
		// Empty fields are refused on the phone before any request, the name checked before the
		// password.
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(string(R.string.login_username_empty), lastToast());
		type(login, R.id.editText1, "demo@example.com");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(string(R.string.login_pwd_empty), lastToast());
		logIn(login, "demo@example.com", "demo124");
		assertEquals(string(R.string.login_failed), lastToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void registersThenLogsIn() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.textRightBtn).performClick();
		// The request intent is peeked before startNext so the result can later be delivered
		// against it.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity register = startNext(RegisterActivity.class);
		register.findViewById(R.id.agreementBtn).performClick();
		// The agreement screen must show its text, checked only as longer than 100 characters.
		assertTrue(text(startNext(AgreementActivity.class), R.id.content).length() > 100);
		type(register, R.id.mailEdit, "new@example.com");
		type(register, R.id.phoneEdit, "13900000001");
		type(register, R.id.nameEdit, "Newbie");
		register.findViewById(R.id.femaleRadio).performClick();
		type(register, R.id.pwdEdit, "secret1");
		type(register, R.id.confirmPwdEdit, "secret1");
		register.findViewById(R.id.agreementCheckBox).performClick();
		register.findViewById(R.id.registerTextBtn).performClick();
		waitUntil(register::isFinishing);
		// Register returns the new mail, which the login screen must put in its name field.
		shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("new@example.com", text(login, R.id.editText1));
		logIn(login, text(login, R.id.editText1), "secret1");
		assertTrue(login.isFinishing());
		assertEquals("Newbie", AppConfig.getUserName(main));
	}

	@Test
	public void registerNamesTheFirstBadFieldAndTheServersRefusal() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row gives a field, a value and the expected message name; fields keep what earlier
		// rows typed, so each tap reports the first field still bad. A password of 5 characters
		// and one of 17 are refused, and one of 6 passes on to the confirmation check.
		String[][] steps = { { "mailEdit", "a@b", "register_email_illegal" },
				{ "mailEdit", "demo@example.com", "register_phone_empty" },
				{ "phoneEdit", "2380000000", "register_phone_illegal" },
				{ "phoneEdit", "13800000000", "register_name_empty" }, { "nameEdit", "Demo", "register_pwd_empty" },
				{ "pwdEdit", "12345", "register_pwd_illegal" }, { "pwdEdit", "12345678901234567", "register_pwd_illegal" },
				{ "pwdEdit", "123456", "register_confirm_pwd_empty" },
				{ "confirmPwdEdit", "123457", "register_confirm_pwd_illegal" },
				{ "confirmPwdEdit", "123456", "unagree_agreement" } };
		expectMessages(register, R.id.registerTextBtn, steps);
		register.findViewById(R.id.agreementCheckBox).performClick();
		// With every field valid and the agreement ticked, the server refuses the already
		// registered mail and the screen stays open.
		register.findViewById(R.id.registerTextBtn).performClick();
		waitUntil(() -> serverSaid("该邮箱已注册", "This e-mail address is already registered"));
		assertTrue(!register.isFinishing());
	}

	@Test
	public void resetsAForgottenPasswordWithTheMailedCode() throws Exception {
		// The controller is kept so the reset screen's intent can be delivered to this login
		// screen later.
		ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = loginController.get();
		login.findViewById(R.id.forgotPwdBtn).performClick();
		ForgotPwdActivity forgot = startNext(ForgotPwdActivity.class);
		type(forgot, R.id.mailEdit, "demo@example.com");
		forgot.findViewById(R.id.nextBtn).performClick();
		waitForStart();
		FindPwdActivity find = startNext(FindPwdActivity.class);
		assertTrue(text(find, R.id.tipText).contains("demo@example.com"));
		// The server's outbox file is read line by line; its last line belongs to the mail just
		// sent.
		List<String> mails = Files.readAllLines(server.outbox().toPath());
		String last = mails.get(mails.size() - 1);
		assertTrue(last.contains("To: demo@example.com"));
		// The code is whatever follows "Code: ", and 6 is the length of that label.
		String code = last.substring(last.indexOf("Code: ") + 6).trim();
		// The wrong code always differs from the mailed one: 000001 if the mailed code is 000000,
		// else 000000.
		type(find, R.id.verificationEdit, code.equals("000000") ? "000001" : "000000");
		find.findViewById(R.id.submitBtn).performClick();
		waitUntil(() -> serverSaid("验证码错误", "Wrong code"));
		type(find, R.id.verificationEdit, code);
		find.findViewById(R.id.submitBtn).performClick();
		waitForStart();
		ResetPwdActivity reset = startNext(ResetPwdActivity.class);
		type(reset, R.id.editText1, "newpass1");
		type(reset, R.id.editText2, "newpass1");
		reset.findViewById(R.id.submitBtn).performClick();
		Intent back = waitForStart();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// The login screen is on the stack below: the system hands it the intent.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// The same login instance takes the intent and must show the mail it carries.
		loginController.newIntent(back);
		assertEquals("demo@example.com", text(login, R.id.editText1));
		logIn(login, text(login, R.id.editText1), "newpass1");
		assertTrue(login.isFinishing());
	}

	/** Types each value into its field, taps the button and expects the message. */
	private static void expectMessages(Activity screen, int button, String[][] steps) {
		for (String[] step : steps) {
			type(screen, id(step[0]), step[1]);
			screen.findViewById(button).performClick();
			// The failure message names the field and the value typed, as field=value.
			assertEquals(step[0] + "=" + step[1], string(stringId(step[2])), lastToast());
		}
	}

	@Test
	public void passwordScreensNameTheBadInput() {
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		// A blank mail is reported as empty, not as illegal.
		expectMessages(forgot, R.id.nextBtn, new String[][] { { "mailEdit", " ", "register_email_empty" },
				{ "mailEdit", "demo@example", "register_email_illegal" } });
		type(forgot, R.id.mailEdit, "nobody@example.com");
		forgot.findViewById(R.id.nextBtn).performClick();
		waitUntil(() -> serverSaid("该邮箱未注册", "No account uses this e-mail address"));
		// The reset screen is built with the extras it reads: mail, userId and token.
		Intent intent = new Intent(forgot, ResetPwdActivity.class).putExtra("mail", "demo@example.com")
				.putExtra("userId", Guid.parse("d1000000-0000-4000-8000-000000000001")).putExtra("token", "t");
		expectMessages(Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get(), R.id.submitBtn,
				new String[][] { { "editText1", "", "reset_pwd_empty" }, { "editText1", "abcde", "register_pwd_illegal" },
						{ "editText1", "abcdef", "register_confirm_pwd_empty" },
						{ "editText2", "abcdeg", "register_confirm_pwd_illegal" } });
		// A password of 17 characters is refused while one of 16 passes on to the confirmation
		// check, the same upper limit as in the register test.
		expectMessages(Robolectric.buildActivity(ChangePwdActivity.class).setup().get(), R.id.submitBtn,
				new String[][] { { "editText0", "", "change_pwd_old_empty" }, { "editText0", "demo123", "change_pwd_new_empty" },
						{ "editText1", "12345678901234567", "register_pwd_illegal" },
						{ "editText1", "1234567890123456", "register_confirm_pwd_empty" },
						{ "editText2", "123456789012345", "register_confirm_pwd_illegal" } });
	}

	@Test
	public void changesThePasswordThenLogsInWithTheNewOne() {
		LoginActivity login = openLogin();
		logIn(login, "demo@example.com", "demo123");
		main.findViewById(R.id.changePwd).performClick();
		ChangePwdActivity change = startNext(ChangePwdActivity.class);
		type(change, R.id.editText0, "wrong12");
		type(change, R.id.editText1, "changed1");
		type(change, R.id.editText2, "changed1");
		change.findViewById(R.id.submitBtn).performClick();
		waitUntil(() -> serverSaid("原密码错误", "The old password is wrong"));
		type(change, R.id.editText0, "demo123");
		change.findViewById(R.id.submitBtn).performClick();
		waitUntil(change::isFinishing);
		assertEquals(string(R.string.change_pwd_success), lastToast());
		// A successful change logs the user out and leaves the stored user id empty, so the old
		// password must then fail.
		assertTrue(Guid.isNullOrEmpty(AppConfig.getUserId(main)));
		login = startNext(LoginActivity.class);
		logIn(login, "demo@example.com", "demo123");
		assertEquals(string(R.string.login_failed), lastToast());
		logIn(login, "demo@example.com", "changed1");
		assertTrue(login.isFinishing());
	}

	@Test
	public void editsTheProfile() {
		LoginActivity login = openLogin();
		logIn(login, "demo@example.com", "demo123");
		main.findViewById(R.id.personalInfo).performClick();
		UserDetailActivity detail = startNext(UserDetailActivity.class);
		waitUntil(() -> text(detail, R.id.nameText).equals("Demo"));
		assertEquals("13800000000", text(detail, R.id.phoneText));
		assertEquals("demo@example.com", text(detail, R.id.mailText));
		assertEquals(string(R.string.male), text(detail, R.id.sexText));
		detail.findViewById(R.id.imageRightBtn).performClick();
		// The edit screen is started for a result, and its answer is delivered back by hand once
		// it finishes.
		Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
		UserDetailEditActivity edit = startNext(UserDetailEditActivity.class);
		assertEquals("Demo", text(edit, R.id.nameEdit));
		// A blank name is refused on the phone before anything is sent.
		type(edit, R.id.nameEdit, " ");
		edit.findViewById(R.id.textRightBtn).performClick();
		assertEquals(string(R.string.register_name_empty), lastToast());
		type(edit, R.id.nameEdit, "Dee");
		edit.findViewById(R.id.femaleRadio).performClick();
		edit.findViewById(R.id.textRightBtn).performClick();
		waitUntil(edit::isFinishing);
		shadowOf(detail).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The detail must reload the name after the result, and the stored user name must follow.
		waitUntil(() -> text(detail, R.id.nameText).equals("Dee"));
		assertEquals(string(R.string.female), text(detail, R.id.sexText));
		assertEquals("Dee", AppConfig.getUserName(main));
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name, and string(0) then throws, so a misspelt
		// table entry fails loudly.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "cn.bralenor.pizza");
	}

	private static int stringId(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "cn.bralenor.pizza");
	}
}
