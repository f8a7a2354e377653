/*
 * Part of the stand-in for the app's backend server: users, authentication, uploads and SMS codes
 * (server-contract.md §4), and the two calls of LoginActivity and RegisterActivity:
 *   userLogin    {phone, password}        -> success, error, ident = the numeric user id
 *   userRegister {phone, code, password}  -> success, error, ident; code = the latest userMsgCode
 *                                            code sent to that phone; a phone registers once
 * Authentication status: 0 none, 1 passed, 2 change asked, 3 change allowed, 4 change refused,
 * 5 submitted, 6 refused.
 */
package com.garvaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

public class UserMethods {

	private static final long CODE_LIFE = 5 * 60 * 1000L, VERIFIED_LIFE = 10 * 60 * 1000L;
	private static final String[] COMPANY = {"CompanyName", "ContactName", "ContactPhone", "Bank", "BankAccount",
			"BusinessLicense", "TaxCode", "SocialCode"};
	private static final String[] COMPANY_PICS = {"BusinessLicensePic", "OrganizationCodePic",
			"TaxRegistrationCertificatePic", "CorporationIDCardPic", "CorporationIDCardPic1"};
	private static final String[] PERSONAL = {"Authname", "Address", "Tel", "IDNumber", "Occupation", "Memo", "Seniority"};
	private static final String[] PERSONAL_PICS = {"Certificate1", "Certificate2", "IDPic"};
	private static final Random RANDOM = new Random();

	/** null for an unknown user (id 0 included). */
	public static Object GetuserGetInfo(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		if (u == null) {
			return null;
		}
		Store.Auth a = latestAuth(u.id, u.AuthType);
		Map<String, Object> m = Store.ok();
		m.put("ID", u.id);
		m.put("Username", String.valueOf(u.id));
		m.put("Name", u.Name);
		m.put("OwnerName", u.Name);
		m.put("CompanyName", u.AuthType == 1 && a != null ? str(a.fields.get("CompanyName")) : u.CompanyName);
		m.put("PhoneNo", u.PhoneNo);
		m.put("Tel", u.PhoneNo);
		m.put("UserFace", Backend.pic(u.UserFace));
		m.put("AuthType", u.AuthType);
		m.put("AuthStatus", a == null ? 0 : a.status);
		m.put("ModifyState", u.ModifyState);
		m.put("ProvinceName", u.ProvinceName);
		m.put("CityName", u.CityName);
		m.put("DistrictName", u.DistrictName);
		m.put("TownName", u.TownName);
		m.put("Address", u.Address);
		return m;
	}

	/** The latest record of that kind (1 company, 0 personal); pictures as addresses. */
	public static Object GetAuthInfo(Form f) {
		int kind = f.integer("authType") == 1 ? 1 : 0;
		Store.User u = Store.get().user(f.integer("userProxyId"));
		Store.Auth a = latestAuth(f.integer("userProxyId"), kind);
		Map<String, Object> m = Store.ok();
		m.put("AuthStatus", a == null ? 0 : a.status);
		m.put("CAId", kind == 1 && a != null ? a.id : 0);
		m.put("IAid", kind == 0 && a != null ? a.id : 0);
		m.put("LicenseType", kind == 1 && a != null ? integer(a.fields.get("LicenseType")) : 0);
		m.put("Age", kind == 0 && a != null ? integer(a.fields.get("Age")) : 0);
		for (String k : COMPANY) {
			m.put(k, kind == 1 && a != null ? str(a.fields.get(k)) : "");
		}
		for (String k : COMPANY_PICS) {
			m.put(k, kind == 1 && a != null ? Backend.pic(str(a.fields.get(k))) : "");
		}
		for (String k : PERSONAL) {
			m.put(k, kind == 0 && a != null ? str(a.fields.get(k)) : "");
		}
		for (String k : PERSONAL_PICS) {
			m.put(k, kind == 0 && a != null ? Backend.pic(str(a.fields.get(k))) : "");
		}
		if (kind == 0) {
			m.put("CompanyName", a != null ? str(a.fields.get("Authname")) : u == null ? "" : u.Name);
		}
		return m;
	}

	/** {img: Base64 picture} -> serverIP, picUrl (relative path). */
	public static Object sys_PicUploadBase64(Form f) throws IOException {
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(f.str("img"));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			return Store.fail("图片上传失败");
		}
		Map<String, Object> m = Store.ok();
		m.put("serverIP", Backend.picBase());
		m.put("picUrl", Backend.saveUpload(data));
		return m;
	}

	/** strJson CAId "0" makes a record, otherwise updates it; the record is then submitted (5). */
	public static Object CRM_companyAuthUpLoad(Form f) {
		return authUpload(f, 1, "CAId");
	}

	public static Object CRM_personalAuthUpLoad(Form f) {
		return authUpload(f, 0, "authId");
	}

	public static Object companyAuthModifyApply(Form f) {
		return modifyApply(f.integer("CAId"));
	}

	public static Object AuthModifyApply(Form f) {
		return modifyApply(f.integer("IAid"));
	}

	public static Object userFace(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		if (u == null || f.str("userFace").trim().isEmpty()) {
			return Store.fail(u == null ? "请先登录" : "头像上传失败");
		}
		u.UserFace = f.str("userFace").trim();
		return Store.ok();
	}

	/** strJson {province, city, district, town, address}: names. */
	public static Object userAddressModify(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		if (u == null) {
			return Store.fail("请先登录");
		}
		JsonObject j = f.json("strJson");
		u.ProvinceName = str(j.get("province"));
		u.CityName = str(j.get("city"));
		u.DistrictName = str(j.get("district"));
		u.TownName = str(j.get("town"));
		u.Address = str(j.get("address"));
		u.ModifyState = 3;
		return Store.ok();
	}

	public static Object PD_userInfoModifyApply(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		if (u == null) {
			return Store.fail("请先登录");
		}
		u.ModifyState = 0;
		return Store.ok();
	}

	public static Object userProxyNameModify(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		String name = f.str("userProxyName").trim();
		if (u == null || name.isEmpty()) {
			return Store.fail(u == null ? "请先登录" : "昵称不能为空");
		}
		u.Name = name;
		return Store.ok();
	}

	public static Object userPassModify(Form f) {
		Store.User u = Store.get().user(f.integer("userProxyId"));
		if (u == null) {
			return Store.fail("请先登录");
		}
		if (!u.password.equals(f.str("password"))) {
			return Store.fail("原密码错误");
		}
		if (f.str("passwordNew").isEmpty()) {
			return Store.fail("新密码不能为空");
		}
		u.password = f.str("passwordNew");
		return Store.ok();
	}

	/** Makes a 6-digit code for the phone and answers it in `code`. */
	public static Object userMsgCode(Form f) {
		String phone = f.str("phoneNumber").trim();
		if (!phone.matches("1\\d{10}")) {
			Map<String, Object> m = Store.fail("手机号码格式不正确");
			m.put("code", "");
			return m;
		}
		Store.SmsCode c = new Store.SmsCode();
		c.code = String.format("%06d", RANDOM.nextInt(1000000));
		c.sent = System.currentTimeMillis();
		Store.get().smsCodes.put(phone, c);
		Map<String, Object> m = Store.ok();
		m.put("code", c.code);
		return m;
	}

	public static Object userMsgCodeProc_app(Form f) {
		return userMsgCode(f);
	}

	/** success when the code is the phone's latest unexpired one; the phone is then verified for 10 minutes. */
	public static Object userCheckCode(Form f) {
		String phone = f.str("phoneNumber").trim();
		if (!codeMatches(phone, f.str("code"))) {
			return Store.fail("验证码错误");
		}
		Store.get().smsCodes.get(phone).verified = System.currentTimeMillis();
		return Store.ok();
	}

	/** The new phone must have passed userCheckCode and be nobody else's. */
	public static Object userPhoneNumberModify(Form f) {
		Store s = Store.get();
		Store.User u = s.user(f.integer("userProxyId"));
		String phone = f.str("phoneNumber").trim();
		Store.SmsCode c = s.smsCodes.get(phone);
		if (u == null) {
			return Store.fail("请先登录");
		}
		if (c == null || c.verified < 0 || System.currentTimeMillis() - c.verified > VERIFIED_LIFE) {
			return Store.fail("请先验证手机号码");
		}
		Store.User other = s.userByPhone(phone);
		if (other != null && other != u) {
			return Store.fail("该手机号码已被使用");
		}
		u.PhoneNo = phone;
		return Store.ok();
	}

	public static Object userLogin(Form f) {
		Store.User u = Store.get().userByPhone(f.str("phone").trim());
		if (u == null) {
			return Store.ident(Store.fail("该手机号码未注册"), "");
		}
		if (!u.password.equals(f.str("password"))) {
			return Store.ident(Store.fail("密码错误"), "");
		}
		return Store.ident(Store.ok(), String.valueOf(u.id));
	}

	public static Object userRegister(Form f) {
		Store s = Store.get();
		String phone = f.str("phone").trim();
		if (s.userByPhone(phone) != null) {
			return Store.ident(Store.fail("该手机号码已注册"), "");
		}
		if (!codeMatches(phone, f.str("code"))) {
			return Store.ident(Store.fail("验证码错误"), "");
		}
		if (f.str("password").isEmpty()) {
			return Store.ident(Store.fail("密码不能为空"), "");
		}
		Store.User u = new Store.User();
		u.id = s.nextId();
		u.PhoneNo = phone;
		u.password = f.str("password");
		s.users.add(u);
		s.smsCodes.remove(phone);
		return Store.ident(Store.ok(), String.valueOf(u.id));
	}

	private static boolean codeMatches(String phone, String code) {
		Store.SmsCode c = Store.get().smsCodes.get(phone);
		return c != null && !code.trim().isEmpty() && c.code.equals(code.trim())
				&& System.currentTimeMillis() - c.sent <= CODE_LIFE;
	}

	/** The user's latest record of that kind, or null. */
	static Store.Auth latestAuth(int userId, int kind) {
		Store.Auth r = null;
		for (Store.Auth a : Store.get().auths) {
			if (a.userId == userId && a.kind == kind) {
				r = a;
			}
		}
		return r;
	}

	private static Object authUpload(Form f, int kind, String idKey) {
		Store s = Store.get();
		int uid = f.integer("userProxyId");
		if (s.user(uid) == null) {
			return Store.ident(Store.fail("请先登录"), "");
		}
		JsonObject j = f.json("strJson");
		int id = integer(j.get(idKey));
		Store.Auth a = null;
		if (id != 0) {
			for (Store.Auth x : s.auths) {
				if (x.id == id && x.userId == uid && x.kind == kind) {
					a = x;
				}
			}
			if (a == null) {
				return Store.ident(Store.fail("认证信息不存在"), "");
			}
		} else {
			a = new Store.Auth();
			a.id = s.nextId();
			a.userId = uid;
			a.kind = kind;
			s.auths.add(a);
		}
		for (Map.Entry<String, JsonElement> e : j.entrySet()) {
			if (!e.getKey().equals(idKey) && !e.getKey().equals("UserProxyId")) {
				a.fields.put(e.getKey(), e.getKey().equals("LicenseType") || e.getKey().equals("Age")
						? (Object) integer(e.getValue()) : str(e.getValue()));
			}
		}
		a.status = 5;
		return Store.ident(Store.ok(), String.valueOf(a.id));
	}

	private static Object modifyApply(int id) {
		for (Store.Auth a : Store.get().auths) {
			if (a.id == id && id != 0) {
				if (a.status != 1 && a.status != 4 && a.status != 6) {
					return Store.fail("当前状态不能申请修改");
				}
				a.status = 2;
				return Store.ok();
			}
		}
		return Store.fail("认证信息不存在");
	}

	/** A JSON value or seed value as text; "" for null. */
	static String str(Object o) {
		if (o instanceof JsonElement) {
			JsonElement e = (JsonElement) o;
			return e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
		if (o instanceof Double && (Double) o == Math.floor((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o == null ? "" : o.toString();
	}

	/** A JSON value, seed value or text as an int (decimals cut); 0 when not a number. */
	static int integer(Object o) {
		try {
			return (int) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
