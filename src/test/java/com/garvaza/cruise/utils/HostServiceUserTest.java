/*
 * Checks agent applications, SMS-code phone changes, login and registration, and picture upload
 * through HostService against TestBackend, started before each test. The map and call helpers turn
 * key/value pairs into the map that CommonMethod takes. find locates an application row by the
 * applicant's phone in Parm2, and Parm5 holds its status text. The agent test depends on the seed,
 * where factories 2, 3 and 4 are managed by users 2, 3 and 4.
 */
package com.garvaza.cruise.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.MyProxyModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agents and users through HostService against the backend replacement: an agent application
 * seen by the factory's manager and its audit seen by the applicant, SMS codes, login and
 * registration, uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class HostServiceUserTest {
	/** The seed's manager of factory 2 is user 2. */
	private static final int FACTORY = 2, MANAGER = 2;

	@Before
	public void setUp() {
		TestBackend.ensureStarted();
	}

	@Test
	public void agentApplicationReachesTheManagerAndItsAuditTheApplicant() {
		int uid = TestBackend.newUser();
		String phone = HostService.GetuserGetInfo(uid).getPhoneNo();
		// A second application for the same factory is refused with an error message. No agency
		// exists until the manager approves.
		assertTrue(call("CRM_ProxyApplyLv", "factoryId", FACTORY, "userProxyId", uid, "lv", 3).Success());
		CommonModel again = call("CRM_ProxyApplyLv", "factoryId", FACTORY, "userProxyId", uid, "lv", 1);
		assertFalse(again.Success());
		assertFalse(again.Error().isEmpty());
		assertTrue(HostService.GetMyProxy(uid).isEmpty());

		SampleModel row = find(HostService.GetProxyApply(MANAGER, 0, 1, 0), phone);
		assertEquals("审核中", row.getParm5());
		// The id passed here is the application row's ID. isPass 0 approves and 1 refuses, and a
		// handled application cannot be decided again.
		assertTrue(call("CRM_ProxyPass", "userProxyId", row.getID(), "isPass", 0).Success());
		assertFalse(call("CRM_ProxyPass", "userProxyId", row.getID(), "isPass", 1).Success());
		// Status filter 3 lists approved applications, 2 refused ones and 0 pending ones.
		assertEquals("已通过", find(HostService.GetProxyApply(MANAGER, 3, 1, 0), phone).getParm5());

		List<MyProxyModel> mine = HostService.GetMyProxy(uid);
		assertEquals(FACTORY, mine.get(0).getFactoryId());
		// An approved level-3 application shows as 乡镇代理, and the two-argument GetMyProxy returns
		// the factory id as ID.
		assertEquals("乡镇代理", mine.get(0).getProxyLv());
		assertEquals(FACTORY, HostService.GetMyProxy(uid, "").get(0).getID());
		// A factory the user already represents is left out of the list of factories open for
		// application.
		for (SampleModel m : HostService.GetFactoryProxy(uid, 1, "{\"SeriesId\":\"0\"}", 1, 20)) {
			assertNotEquals(FACTORY, m.getID());
		}

		// a batch, refused by one manager: pending elsewhere, never an agency
		assertTrue(call("CRM_ProxyBatch", "userProxyId", uid, "factoryIds", "[3, 4]", "proxyLv", 2).Success());
		SampleModel third = find(HostService.GetProxyApply(3, 0, 1, 0), phone);
		assertTrue(call("CRM_ProxyPass", "userProxyId", third.getID(), "isPass", 1).Success());
		assertEquals("已拒绝", find(HostService.GetProxyApply(3, 2, 1, 0), phone).getParm5());
		assertEquals("审核中", find(HostService.GetProxyApply(4, 0, 1, 0), phone).getParm5());
		assertEquals(1, HostService.GetMyProxy(uid, "").size());
	}

	@Test
	public void smsCodeIsCheckedBeforeThePhoneChanges() {
		int uid = TestBackend.newUser();
		String phone = TestBackend.newPhone();
		// Changing the phone is refused until a code for that number has been checked.
		assertFalse(call("userPhoneNumberModify", "userProxyId", uid, "phoneNumber", phone).Success());
		// With "code" as the result key, getRet holds the six-digit code that was sent.
		String code = HostService.CommonMethod(map("phoneNumber", phone), "userMsgCode", "code").getRet();
		assertEquals(6, code.length());
		// The wrong code is chosen so that it always differs from the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertFalse(call("userCheckCode", "phoneNumber", phone, "code", wrong).Success());
		assertFalse(call("userPhoneNumberModify", "userProxyId", uid, "phoneNumber", phone).Success());
		assertTrue(call("userCheckCode", "phoneNumber", phone, "code", code).Success());
		// The number is sent with spaces around it, and it is stored trimmed.
		assertTrue(call("userPhoneNumberModify", "userProxyId", uid, "phoneNumber", " " + phone + " ").Success());
		assertEquals(phone, HostService.GetuserGetInfo(uid).getPhoneNo());
	}

	@Test
	public void loginNeedsThePasswordAndAPhoneRegistersOnce() {
		String phone = TestBackend.newPhone();
		// register returns the new user's id in getRet, and login with "ident" returns the same
		// id.
		String id = TestBackend.register(phone, "secret1").getRet();
		CommonModel refused = call("userLogin", "phone", phone, "password", "secret2");
		assertFalse(refused.Success());
		assertEquals("密码错误", refused.Error());
		CommonModel ok = HostService.CommonMethod(map("phone", phone, "password", "secret1"), "userLogin", "ident");
		assertTrue(ok.Success());
		assertEquals(id, ok.getRet());
		// A phone registers only once.
		assertFalse(TestBackend.register(phone, "other").Success());
		// a register code must be the one sent to that phone
		assertFalse(call("userRegister", "phone", TestBackend.newPhone(), "code", "123456", "password", "x").Success());

		// A password change needs the current password; afterwards only the new one logs in.
		assertTrue(call("userPassModify", "userProxyId", Integer.parseInt(id), "password", "secret1", "passwordNew", "secret3").Success());
		assertTrue(call("userLogin", "phone", phone, "password", "secret3").Success());
		// User 0 has no info and gives null.
		assertNull(HostService.GetuserGetInfo(0));
	}

	@Test
	public void uploadedPictureBecomesTheFaceAndIsServed() throws Exception {
		int uid = TestBackend.newUser();
		// CommonMethod2 reads two result keys: getRet is the server address and getRet2 is the
		// relative path under "upload/". Their concatenation becomes the face URL.
		CommonModel up = HostService.CommonMethod2(map("img", "iVBORw0KGgoAAAAN\nSUhEUg==\n"), "sys_PicUploadBase64", "serverIP", "picUrl");
		assertTrue(up.getRet2().startsWith("upload/"));
		assertTrue(call("userFace", "userProxyId", uid, "userFace", up.getRet2()).Success());
		UserModel u = HostService.GetuserGetInfo(uid);
		assertEquals(up.getRet() + up.getRet2(), u.getUserFace());
		// Reading the first byte checks that the URL really serves the uploaded data.
		try (InputStream in = new URL(u.getUserFace()).openStream()) {
			assertEquals(0x89, in.read());
		}
	}

	private static SampleModel find(List<SampleModel> rows, String phone) {
		for (SampleModel m : rows) {
			if (phone.equals(m.getParm2())) {
				return m;
			}
		}
		// Failing here names the phone, so a missing application fails the test with a clear
		// message.
		throw new AssertionError("no application from " + phone);
	}

	/**
	 * The arguments are key, value pairs. An odd count throws an index error, a non-String key
	 * throws ClassCastException, and a repeated key keeps its last value.
	 */
	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static CommonModel call(String method, Object... keyValues) {
		return HostService.CommonMethod(map(keyValues), method);
	}
}
