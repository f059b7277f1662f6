// Part of the stand-in server (stubs/server): accounts, passwords and e-mailed verification codes.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.o;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Users who sign in with e-mail, phone or user name and a password. Every answer has Code 0 on success;
 * the failure codes are listed on each method.
 */
final class Accounts {

	private final Shop shop;
	private final File outbox;
	private final SecureRandom random = new SecureRandom();
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** Password-reset tokens: UserId, Number (the mailed code), Expires, Verified. */
	private final Map<String, JSONObject> resets = new LinkedHashMap<>();

	Accounts(Shop shop, File outbox) {
		this.shop = shop;
		this.outbox = outbox;
		for (JSONObject user : shop.list("Users")) {
			users.put(id(user, "Id"), user);
		}
	}

	void routes(StubServer s) {
		s.shop("POST users/Login", r -> login(r.json()));
		s.shop("POST users/Register", r -> register(r.json()));
		s.shop("POST users/ForgetPassword", r -> forgotPassword(str(r.json(), "Email")));
		s.shop("POST users/CheckNumber", r -> checkNumber(str(r.json(), "Number"), str(r.json(), "Token")));
		s.shop("POST users/{}/ResetPassword", r -> resetPassword(id(r.arg(0)), r.json()));
		s.shop("POST users/{}/ChangePassword", r -> changePassword(id(r.arg(0)), r.json()));
		s.shop("GET Users/{}/UserInfo", r -> userInfo(id(r.arg(0))));
		s.shop("POST Users/{}/UpdateUserInfo", r -> updateUserInfo(id(r.arg(0)), r.json()));
	}

	/** The user with this id, or null. */
	JSONObject user(String userId) {
		return users.get(id(userId));
	}

	/** AccountType 1 looks the Name up as e-mail, 0 as phone or user name. Codes: 1 unknown user, 2 wrong password. */
	private JSONObject login(JSONObject b) {
		String name = str(b, "Name").trim();
		JSONObject user = null;
		for (JSONObject u : users.values()) {
			boolean byMail = b.optInt("AccountType") == 1 && str(u, "Email").equalsIgnoreCase(name);
			boolean byPhone = b.optInt("AccountType") != 1 && (str(u, "Phone").equals(name) || str(u, "UserName").equalsIgnoreCase(name));
			if (byMail || byPhone) {
				user = u;
			}
		}
		if (user == null) {
			return o("Code", 1, "ReturnInfo", shop.msg("用户不存在", "No such user"));
		}
		if (!str(user, "Password").equals(str(b, "Password"))) {
			return o("Code", 2, "ReturnInfo", shop.msg("密码错误", "Wrong password"));
		}
		return o("Code", 0, "UserId", id(user, "Id"), "NickName", str(user, "NickName"));
	}

	/** Codes: 1 a field is missing or malformed, 2 e-mail taken, 3 phone taken, 4 user name taken. */
	private JSONObject register(JSONObject b) {
		String name = str(b, "UserName").trim(), mail = str(b, "Email").trim(), phone = str(b, "Phone").trim();
		String problem = name.isEmpty() ? shop.msg("请输入用户名", "Enter a user name")
				: !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? shop.msg("邮箱格式不正确", "Invalid e-mail address")
				: !phone.matches("1\\d{10}") ? shop.msg("手机号格式不正确", "Invalid mobile number")
				: passwordProblem(str(b, "Password"));
		if (problem != null) {
			return o("Code", 1, "ReturnInfo", problem);
		}
		for (JSONObject u : users.values()) {
			if (str(u, "Email").equalsIgnoreCase(mail)) {
				return o("Code", 2, "ReturnInfo", shop.msg("该邮箱已注册", "This e-mail address is already registered"));
			}
			if (str(u, "Phone").equals(phone)) {
				return o("Code", 3, "ReturnInfo", shop.msg("该手机号已注册", "This mobile number is already registered"));
			}
			if (str(u, "UserName").equalsIgnoreCase(name)) {
				return o("Code", 4, "ReturnInfo", shop.msg("该用户名已被使用", "This user name is taken"));
			}
		}
		String userId = newId();
		users.put(userId, o("Id", userId, "UserName", name, "NickName", name, "Email", mail, "Phone", phone,
				"Gender", b.optInt("Gender") == 1 ? 1 : 2, "Password", str(b, "Password")));
		return o("Code", 0, "UserId", userId, "ReturnInfo", shop.msg("注册成功", "Registered"));
	}

	/** Null for a good password: 6 to 16 characters. */
	private String passwordProblem(String password) {
		return password.length() < 6 || password.length() > 16 ? shop.msg("密码需为6-16位", "The password needs 6 to 16 characters") : null;
	}

	/**
	 * Mails a six-digit code (a line in the outbox) and answers a token for it; an earlier token of the user
	 * stops working. Code 1: no account with this e-mail.
	 */
	private JSONObject forgotPassword(String mail) throws IOException {
		JSONObject user = null;
		for (JSONObject u : users.values()) {
			if (!mail.trim().isEmpty() && str(u, "Email").equalsIgnoreCase(mail.trim())) {
				user = u;
			}
		}
		if (user == null) {
			return o("Code", 1, "ReturnInfo", shop.msg("该邮箱未注册", "No account uses this e-mail address"));
		}
		String userId = id(user, "Id");
		resets.values().removeIf(t -> str(t, "UserId").equals(userId));
		String number = String.format("%06d", random.nextInt(1000000));
		String token = newId().replace("-", "");
		resets.put(token, o("UserId", userId, "Number", number, "Verified", false,
				"Expires", shop.now().plusMinutes((long) shop.setting("CodeMinutes")).format(Shop.SECONDS)));
		try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
			out.write(shop.now().format(Shop.SECONDS) + "\tTo: " + str(user, "Email")
					+ "\tSubject: Password reset verification code\tCode: " + number + "\n");
		}
		return o("Code", 0, "UserId", userId, "Token", token, "ReturnInfo", shop.msg("验证码已发送", "The code has been sent"));
	}

	/** Codes: 1 unknown or expired token, 2 wrong code. */
	private JSONObject checkNumber(String number, String token) {
		JSONObject reset = liveReset(token);
		if (reset == null) {
			return o("Code", 1, "ReturnInfo", shop.msg("验证码已过期，请重新获取", "The code has expired; ask for a new one"));
		}
		if (!str(reset, "Number").equals(number.trim())) {
			return o("Code", 2, "ReturnInfo", shop.msg("验证码错误", "Wrong code"));
		}
		put(reset, "Verified", true);
		return o("Code", 0, "UserId", str(reset, "UserId"), "ReturnInfo", "");
	}

	private JSONObject liveReset(String token) {
		JSONObject reset = resets.get(token);
		if (reset != null && shop.now().isAfter(LocalDateTime.parse(str(reset, "Expires"), Shop.SECONDS))) {
			resets.remove(token);
			return null;
		}
		return reset;
	}

	/** Codes: 1 the token is not one this user verified, 2 bad password. The token is used up. */
	private JSONObject resetPassword(String userId, JSONObject b) {
		JSONObject reset = liveReset(str(b, "Token"));
		if (reset == null || !reset.optBoolean("Verified") || !str(reset, "UserId").equals(userId) || user(userId) == null) {
			return o("Code", 1, "ReturnInfo", shop.msg("请先验证邮箱验证码", "Verify the mailed code first"));
		}
		String problem = passwordProblem(str(b, "Password"));
		if (problem != null) {
			return o("Code", 2, "ReturnInfo", problem);
		}
		put(user(userId), "Password", str(b, "Password"));
		resets.remove(str(b, "Token"));
		return o("Code", 0, "ReturnInfo", shop.msg("密码已重置", "Your password has been reset"));
	}

	/** Codes: 1 unknown user, 2 wrong old password, 3 bad new password. */
	private JSONObject changePassword(String userId, JSONObject b) {
		JSONObject user = user(userId);
		if (user == null) {
			return o("Code", 1, "ReturnInfo", shop.msg("用户不存在", "No such user"));
		}
		if (!str(user, "Password").equals(str(b, "OldPassword"))) {
			return o("Code", 2, "ReturnInfo", shop.msg("原密码错误", "The old password is wrong"));
		}
		String problem = passwordProblem(str(b, "NewPassword"));
		if (problem != null) {
			return o("Code", 3, "ReturnInfo", problem);
		}
		put(user, "Password", str(b, "NewPassword"));
		return o("Code", 0, "ReturnInfo", shop.msg("密码已修改", "Your password has been changed"));
	}

	private JSONObject userInfo(String userId) {
		JSONObject user = user(userId);
		if (user == null) {
			throw StubServer.notFound("user");
		}
		return o("UserId", userId, "UserName", str(user, "UserName"), "NickName", str(user, "NickName"),
				"Phone", str(user, "Phone"), "Gender", user.optInt("Gender"), "Email", str(user, "Email"));
	}

	/** Sets NickName and Gender (1 male, 2 female); an empty nick name is refused. */
	private JSONObject updateUserInfo(String userId, JSONObject b) {
		JSONObject user = user(userId);
		String nick = str(b, "NickName").trim();
		if (user == null || nick.isEmpty()) {
			return o("IsSucceeded", false, "Returns", o("ReturnInfo",
					user == null ? shop.msg("用户不存在", "No such user") : shop.msg("请输入昵称", "Enter a nick name")));
		}
		put(user, "NickName", nick);
		put(user, "Gender", b.optInt("Gender") == 1 ? 1 : 2);
		return o("IsSucceeded", true, "Returns", o("ReturnInfo", shop.msg("保存成功", "Saved")));
	}
}
