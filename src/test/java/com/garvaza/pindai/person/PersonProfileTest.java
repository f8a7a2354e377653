/*
 * Tests the profile and authentication screens of the person menu and holds the helpers shared
 * with PersonAgentComplaintTest. extras builds launch intents, and click, dialogMessage,
 * dialogButton and popupPick act on the screen, each running idle after acting. picture, answer
 * and pick stand in for the image selector by replying with a real PNG file. auth finds the stored
 * authentication record, so a test can play the admin by setting its status before reopening a
 * screen. Each test alternates screen actions with HostService reads that confirm the backend
 * state.
 */
package com.garvaza.pindai.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.AddressSelect;
import com.garvaza.cruise.fragment.AuthoSplashActivity;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.garvaza.server.Store;
import com.garvaza.server.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Profile and authentication jobs of the person menu (PersonInfo, InfoEditActivity,
 * AuthoSplashActivity, PersonAuthPerson, PersonAuthCompany), and the helpers of the person tests.
 */
public class PersonProfileTest extends JobTest {

	/**
	 * Values are put in pairs after the target class: Integer values go in under the Integer
	 * branch so getIntExtra can read them, and every other value is cast to String. extras(X,
	 * "userProxyId", 5, "kind", "a") therefore carries an int 5 and a string "a". A Long or
	 * Boolean value throws a ClassCastException, and an odd pair count throws an
	 * ArrayIndexOutOfBoundsException.
	 */
	static Intent extras(Class<?> screen, Object... keyValues) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int k = 0; k < keyValues.length; k += 2) {
			if (keyValues[k + 1] instanceof Integer) {
				i.putExtra((String) keyValues[k], (Integer) keyValues[k + 1]);
			} else {
				i.putExtra((String) keyValues[k], (String) keyValues[k + 1]);
			}
		}
		return i;
	}

	/**
	 * idle runs the posted work after the click, so toasts, dialogs, started activities and
	 * backend replies are in place before the caller checks them.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The message of the dialog on screen. */
	static String dialogMessage() {
		View v = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		while (!(v instanceof TextView)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return ((TextView) v).getText().toString();
	}

	/** Taps the button so labelled in the dialog on screen. */
	static void dialogButton(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** A real small picture file, as the picker answers it. */
	static String picture() {
		try {
			File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
			BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			img.setRGB(3, 3, 0xff0000);
			ImageIO.write(img, "png", f);
			return f.getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Checks that the tap opened the picker for the slot, then answers it with a picture. */
	static void pick(Activity a, int requestCode) {
		answer(a, requestCode);
		idle();
	}

	/** As pick, but what the answer starts comes back only at the next idle. */
	static void answer(Activity a, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		Intent picker = started.intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(1, picker.getIntExtra("max_select_count", 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_result", paths));
	}

	/** Picks the row at position in the list popup on screen. */
	static void popupPick(int position) {
		PopupWindow w = latestPopup();
		assertTrue(w.isShowing());
		((ListView) w.getContentView().findViewById(R.id.rootcategory)).performItemClick(null, position, position);
		idle();
	}

	/** The latest authentication record of the user in the running backend (for admin steps). */
	static Store.Auth auth(int uid, int kind) {
		Store.Auth r = null;
		for (Store.Auth x : Store.get().auths) {
			if (x.userId == uid && x.kind == kind) {
				r = x;
			}
		}
		assertNotNull("no record (is the backend running in another sandbox?)", r);
		return r;
	}

	/**
	 * Uploaded picture addresses are expected to begin with this string resource followed by
	 * "upload/".
	 */
	static String serverUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_url);
	}

	/**
	 * A new user sees the nickname placeholder and a masked phone: the first three digits, four
	 * stars, then the rest from index 7, so 13912345678 shows 139****5678. The avatar picker uses
	 * request code 2. A picked path that was never written gives the failure toast and keeps the
	 * earlier face. An address result moves modify state to 3, and applying resets it to 0.
	 */
	@Test
	public void profileAvatarAddressAndApply() {
		int uid = TestBackend.newUser();
		login(uid);
		PersonInfo a = Robolectric.buildActivity(PersonInfo.class,
				extras(PersonInfo.class, "userProxyId", uid, "authStatus", 0, "AuthType", 0)).setup().get();
		idle();
		String phone = HostService.GetuserGetInfo(uid).getPhoneNo();
		assertEquals("请设置昵称", text(a, R.id.tvInfoName));
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(a, R.id.tvInfoPhone));

		click(a, R.id.btnHead);
		pick(a, 2);
		assertEquals("头像上传成功！", ShadowToast.getTextOfLatestToast());
		String face = HostService.GetuserGetInfo(uid).getUserFace();
		assertTrue(face, face.startsWith(serverUrl() + "upload/"));
		// A picked file that cannot be read any more.
		click(a, R.id.btnHead);
		ArrayList<String> gone = new ArrayList<String>();
		gone.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("select_result", gone));
		idle();
		assertEquals("头像上传失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(face, HostService.GetuserGetInfo(uid).getUserFace());

		click(a, R.id.rlInfoAddress);
		Intent select = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressSelect.class.getName(), select.getComponent().getClassName());
		shadowOf(a).receiveResult(select, 1, new Intent().putExtra("result",
				"{\"province\":1,\"provinceName\":\"浙江\",\"city\":11,\"cityName\":\"杭州市\",\"district\":111,"
						+ "\"districtName\":\"西湖区\",\"town\":1111,\"townName\":\"西溪街道\",\"address\":\"文三路9号\"}"));
		idle();
		assertEquals("修改成功！", dialogMessage());
		assertEquals("提交", text(a, R.id.btApply));
		UserModel u = HostService.GetuserGetInfo(uid);
		assertEquals("浙江杭州市西湖区西溪街道文三路9号",
				u.getProvinceName() + u.getCityName() + u.getDistrictName() + u.getTownName() + u.getAddress());
		assertEquals(3, u.getModifyState());

		click(a, R.id.btApply);
		assertEquals("修改成功!", dialogMessage());
		assertEquals(0, HostService.GetuserGetInfo(uid).getModifyState());
	}

	/**
	 * The nickname is trimmed before saving, so " 小王 " is stored as 小王. Requesting a code fills
	 * the six-character code field. A password change finishes the screen, starts LoginActivity
	 * and clears the stored user name; logging in with the new phone and password must then return
	 * the same user id.
	 */
	@Test
	public void nicknamePhoneAndPasswordThenLogin() {
		int uid = TestBackend.newUser();
		login(uid);
		InfoEditActivity nick = Robolectric.buildActivity(InfoEditActivity.class,
				extras(InfoEditActivity.class, "editId", 1, "userProxyId", uid)).setup().get();
		assertEquals("我的昵称", text(nick, R.id.tvTitle));
		type(nick, R.id.tvNick, " 小王 ");
		click(nick, R.id.btnOk);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(nick.isFinishing());
		assertEquals("小王", HostService.GetuserGetInfo(uid).getName());

		InfoEditActivity phone = Robolectric.buildActivity(InfoEditActivity.class,
				extras(InfoEditActivity.class, "editId", 2, "userProxyId", uid)).setup().get();
		String newPhone = TestBackend.newPhone();
		type(phone, R.id.username, newPhone);
		click(phone, R.id.btnGetCode);
		assertEquals(6, text(phone, R.id.txCode).length());
		click(phone, R.id.btnOk);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isFinishing());
		assertEquals(newPhone, HostService.GetuserGetInfo(uid).getPhoneNo());

		InfoEditActivity pass = Robolectric.buildActivity(InfoEditActivity.class,
				extras(InfoEditActivity.class, "editId", 3, "userProxyId", uid)).setup().get();
		type(pass, R.id.passwordOld, "pw1234");
		type(pass, R.id.passwordNew, "new987");
		type(pass, R.id.passwordCommint, "new987");
		click(pass, R.id.btnOk);
		assertTrue(pass.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(pass).getNextStartedActivity().getComponent().getClassName());
		assertNull(DemoApplication.getInstance().getUserName());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", newPhone);
		map.put("password", "new987");
		assertEquals(String.valueOf(uid), HostService.CommonMethod(map, "userLogin", "ident").getRet());
	}

	/**
	 * The splash shows an unverified personal account and opens PersonAuthPerson with the user id.
	 * The second picture is answered before the first upload has run, and one idle then processes
	 * both. The submitted record has status 5 and an empty IDPic, since that slot was never
	 * picked. Status 1 offers 申请修改, which asks for change and sets status 2. Status 3 reopens the
	 * form filled in, and a resubmit keeps the same record id and the earlier certificates.
	 */
	@Test
	public void personalAuthenticationSubmitModifyAndResubmit() {
		int uid = TestBackend.newUser();
		login(uid);
		AuthoSplashActivity splash = Robolectric.buildActivity(AuthoSplashActivity.class,
				extras(AuthoSplashActivity.class, "userProxyId", uid, "authStatus", 0, "authType", 0)).setup().get();
		idle();
		assertEquals("未认证", text(splash, R.id.tv_Statu));
		assertEquals("个人", text(splash, R.id.tv_Property));
		click(splash, R.id.btnRenzheng);
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(PersonAuthPerson.class.getName(), open.getComponent().getClassName());
		assertEquals(uid, open.getIntExtra("userProxyId", 0));

		PersonAuthPerson a = Robolectric.buildActivity(PersonAuthPerson.class, open).setup().get();
		idle();
		assertEquals("您尚未进行实名认证，请认证！", dialogMessage());
		type(a, R.id.etAuthName, "王五");
		type(a, R.id.etAuthAge, "35");
		type(a, R.id.etAuthAddress, "杭州市西湖区文三路1号");
		type(a, R.id.etAuthId, "330102198901011234");
		type(a, R.id.etAuthSeniority, "8");
		click(a, R.id.teAuthOccupation);
		popupPick(2);
		assertEquals("木工", text(a, R.id.teAuthOccupation));
		// the second picture is chosen before the first one's upload has come back
		click(a, R.id.img1);
		answer(a, 1);
		a.findViewById(R.id.img2).performClick();
		answer(a, 2);
		idle();
		click(a, R.id.btnSubmit);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("提交审核中...", text(a, R.id.btnSubmit));
		UserModel rec = HostService.GetAuthInfo(uid, 0);
		assertEquals(5, rec.getAuthStatus());
		assertEquals("木工", rec.getOccupation());
		assertTrue(rec.getCertificate1(), rec.getCertificate1().startsWith(serverUrl() + "upload/"));
		assertEquals("", rec.getIDPic());

		auth(uid, 0).status = 1;
		a = Robolectric.buildActivity(PersonAuthPerson.class, open).setup().get();
		idle();
		assertEquals("申请修改", text(a, R.id.btnSubmit));
		click(a, R.id.btnSubmit);
		assertEquals("提交申请！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, HostService.GetAuthInfo(uid, 0).getAuthStatus());

		auth(uid, 0).status = 3;
		a = Robolectric.buildActivity(PersonAuthPerson.class, open).setup().get();
		idle();
		assertEquals("您的修改申请已通过 可修改认证！", dialogMessage());
		assertEquals("王五", text(a, R.id.etAuthName));
		type(a, R.id.etAuthAddress, "杭州市上城区平海路2号");
		click(a, R.id.btnSubmit);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		UserModel again = HostService.GetAuthInfo(uid, 0);
		assertEquals(5, again.getAuthStatus());
		assertEquals(rec.getIAid(), again.getIAid());
		assertEquals("杭州市上城区平海路2号", again.getAddress());
		assertEquals(rec.getCertificate1(), again.getCertificate1());
		assertEquals(rec.getCertificate2(), again.getCertificate2());
	}

	/**
	 * The first submit with the text fields filled only shows the picture section. Slots img4 to
	 * img8 use request codes 4 to 8, and two more submits are needed: the first turns the button
	 * to 我知道了 and the second sends the form. The splash then shows the submitted status and
	 * company name. The same admin steps follow, and the resubmit after status 3 again takes all
	 * three clicks while keeping the record id and the pictures.
	 */
	@Test
	public void companyAuthenticationSubmitModifyAndResubmit() {
		int uid = TestBackend.newUser();
		login(uid);
		Intent splashIntent = extras(AuthoSplashActivity.class, "userProxyId", uid, "authStatus", 0, "authType", 1);
		AuthoSplashActivity splash = Robolectric.buildActivity(AuthoSplashActivity.class, splashIntent).setup().get();
		idle();
		assertEquals("公司", text(splash, R.id.tv_Property));
		click(splash, R.id.btnRenzheng);
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(PersonAuthCompany.class.getName(), open.getComponent().getClassName());

		PersonAuthCompany a = Robolectric.buildActivity(PersonAuthCompany.class, open).setup().get();
		idle();
		assertEquals("实名认证-未认证", text(a, R.id.tvTitle));
		type(a, R.id.etZhuceNum, "330100000012345");
		type(a, R.id.etTaxCode, "330100123456789");
		type(a, R.id.etCompName, "杭州某某建材有限公司");
		type(a, R.id.etContactName, "刘六");
		type(a, R.id.etContactPhone, "13812345678");
		type(a, R.id.etBank, "中国银行");
		type(a, R.id.etBankAccount, "6216000011112222");
		click(a, R.id.btnSubmit);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlPic).getVisibility());
		int[] pics = {R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8};
		for (int k = 0; k < pics.length; k++) {
			click(a, pics[k]);
			pick(a, 4 + k);
		}
		click(a, R.id.btnSubmit);
		assertEquals("我知道了", text(a, R.id.btnSubmit));
		click(a, R.id.btnSubmit);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		UserModel rec = HostService.GetAuthInfo(uid, 1);
		assertEquals(5, rec.getAuthStatus());
		assertEquals("330100000012345", rec.getBusinessLicense());
		assertTrue(rec.getCorporationIDCardPic1(), rec.getCorporationIDCardPic1().startsWith(serverUrl() + "upload/"));

		splash = Robolectric.buildActivity(AuthoSplashActivity.class, splashIntent).setup().get();
		idle();
		assertEquals("提交认证", text(splash, R.id.tv_Statu));
		assertEquals("杭州某某建材有限公司", text(splash, R.id.tv_ComName));

		auth(uid, 1).status = 1;
		a = Robolectric.buildActivity(PersonAuthCompany.class, open).setup().get();
		idle();
		assertEquals("申请修改", text(a, R.id.btnSubmit));
		click(a, R.id.btnSubmit);
		assertEquals("提交申请！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, HostService.GetAuthInfo(uid, 1).getAuthStatus());

		auth(uid, 1).status = 3;
		a = Robolectric.buildActivity(PersonAuthCompany.class, open).setup().get();
		idle();
		type(a, R.id.etBank, "中国建设银行");
		click(a, R.id.btnSubmit);
		click(a, R.id.btnSubmit);
		click(a, R.id.btnSubmit);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		UserModel again = HostService.GetAuthInfo(uid, 1);
		assertEquals(rec.getCAId(), again.getCAId());
		assertEquals("中国建设银行", again.getBank());
		assertEquals(rec.getBusinessLicensePic(), again.getBusinessLicensePic());
		assertEquals(rec.getCorporationIDCardPic1(), again.getCorporationIDCardPic1());
	}

	/**
	 * Each failed check only toasts and leaves the backend unchanged: a blank nickname, a badly
	 * formed phone, a wrong code, mismatched new passwords and a wrong old password, with the
	 * password screen left open. For seed user 11 the name and address rows are blocked but the
	 * password row still opens editId 3. Seed user 1 gets no apply button. An empty stored phone
	 * shows as empty text, not as a masked value.
	 */
	@Test
	public void profileEditChecksAndAgentsCannotEdit() {
		int uid = TestBackend.newUser();
		InfoEditActivity nick = Robolectric.buildActivity(InfoEditActivity.class,
				extras(InfoEditActivity.class, "editId", 1, "userProxyId", uid)).setup().get();
		type(nick, R.id.tvNick, "  ");
		click(nick, R.id.btnOk);
		assertEquals("昵称不可以为空", ShadowToast.getTextOfLatestToast());

		InfoEditActivity phone = Robolectric.buildActivity(InfoEditActivity.class,
				extras(InfoEditActivity.class, "editId", 2, "userProxyId", uid)).setup().get();
		type(phone, R.id.username, "12345678901");
		click(phone, R.id.btnGetCode);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		String newPhone = TestBackend.newPhone();
		type(phone, R.id.username, newPhone);
		click(phone, R.id.btnGetCode);
		// Types a code that must differ from the one filled in: "111111" if the field already
		// holds "000000", otherwise "000000".
		type(phone, R.id.txCode, "000000".equals(text(phone, R.id.txCode)) ? "111111" : "000000");
		click(phone, R.id.btnOk);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(newPhone.equals(HostService.GetuserGetInfo(uid).getPhoneNo()));

		InfoEditActivity pass = Robolectric.buildActivity(InfoEditActivity.class,
				extras(InfoEditActivity.class, "editId", 3, "userProxyId", uid)).setup().get();
		type(pass, R.id.passwordOld, "pw1234");
		type(pass, R.id.passwordNew, "abc123");
		type(pass, R.id.passwordCommint, "abc124");
		click(pass, R.id.btnOk);
		assertEquals("输入的两次密码不同", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.passwordOld, "wrong");
		type(pass, R.id.passwordCommint, "abc123");
		click(pass, R.id.btnOk);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(pass.isFinishing());

		// seed user 11 is an agent of factory 1; seed user 1 is an approved company
		PersonInfo agent = Robolectric.buildActivity(PersonInfo.class,
				extras(PersonInfo.class, "userProxyId", 11, "authStatus", 0, "AuthType", 0)).setup().get();
		idle();
		click(agent, R.id.rlInfoName);
		assertEquals("您已经是代理用户，如想修改资料，请联系客服", ShadowToast.getTextOfLatestToast());
		click(agent, R.id.rlInfoAddress);
		assertNull(shadowOf(agent).getNextStartedActivity());
		click(agent, R.id.rlInfoPassword);
		assertEquals(3, shadowOf(agent).getNextStartedActivity().getIntExtra("editId", 0));
		PersonInfo company = Robolectric.buildActivity(PersonInfo.class,
				extras(PersonInfo.class, "userProxyId", 1, "authStatus", 1, "AuthType", 1)).setup().get();
		idle();
		assertEquals(View.GONE, company.findViewById(R.id.btApply).getVisibility());
		// A profile without a phone number.
		Store.get().user(uid).PhoneNo = "";
		PersonInfo none = Robolectric.buildActivity(PersonInfo.class,
				extras(PersonInfo.class, "userProxyId", uid, "authStatus", 0, "AuthType", 0)).setup().get();
		idle();
		assertEquals("", text(none, R.id.tvInfoPhone));
	}

	/**
	 * The personal form checks in order: name, then age ("05" refused), then seniority ("0"
	 * refused), then the ID front picture, and a refused submit leaves status 0. On the company
	 * form, wheel item 1 selects 三证合一, where a 17-character social code is refused and an
	 * 18-character one accepted. A 10-digit contact phone is refused. The next submit opens the
	 * pictures with llpic5 hidden, and the checks then ask for the licence and, after img4 and
	 * img7, the ID back.
	 */
	@Test
	public void authenticationFormChecks() {
		int uid = TestBackend.newUser();
		PersonAuthPerson p = Robolectric.buildActivity(PersonAuthPerson.class,
				extras(PersonAuthPerson.class, "userProxyId", uid)).setup().get();
		idle();
		click(p, R.id.btnSubmit);
		assertEquals("姓名不可以为空！", ShadowToast.getTextOfLatestToast());
		type(p, R.id.etAuthName, "王五");
		type(p, R.id.etAuthAge, "05");
		click(p, R.id.btnSubmit);
		assertEquals("年龄填写不规范！", ShadowToast.getTextOfLatestToast());
		type(p, R.id.etAuthAge, "30");
		type(p, R.id.etAuthAddress, "文三路1号");
		type(p, R.id.etAuthId, "330102198901011234");
		type(p, R.id.teAuthOccupation, "杂工");
		type(p, R.id.etAuthSeniority, "0");
		click(p, R.id.btnSubmit);
		assertEquals("工作年龄填写不规范!", ShadowToast.getTextOfLatestToast());
		type(p, R.id.etAuthSeniority, "3");
		click(p, R.id.btnSubmit);
		assertEquals("请上传身份证正面照！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, HostService.GetAuthInfo(uid, 0).getAuthStatus());

		PersonAuthCompany c = Robolectric.buildActivity(PersonAuthCompany.class,
				extras(PersonAuthCompany.class, "userProxyId", uid)).setup().get();
		idle();
		click(c, R.id.tvSelectCompLicense);
		View popup = latestPopup().getContentView();
		((kankan.wheel.widget.WheelView) popup.findViewById(R.id.wheel)).setCurrentItem(1);
		popup.findViewById(R.id.btnSave).performClick();
		assertEquals("三证合一", text(c, R.id.tvSelectCompLicense));
		type(c, R.id.etSocialCode, "91330106MA2XXXXX1");
		click(c, R.id.btnSubmit);
		assertEquals("统一社会信用代码格式不对！", ShadowToast.getTextOfLatestToast());
		type(c, R.id.etSocialCode, "91330106MA2XXXXX1A");
		type(c, R.id.etCompName, "某公司");
		type(c, R.id.etContactName, "刘六");
		type(c, R.id.etContactPhone, "1381234567");
		type(c, R.id.etBank, "中国银行");
		type(c, R.id.etBankAccount, "6216");
		click(c, R.id.btnSubmit);
		assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
		type(c, R.id.etContactPhone, "13812345678");
		click(c, R.id.btnSubmit);
		assertEquals(View.GONE, c.findViewById(R.id.llpic5).getVisibility());
		click(c, R.id.btnSubmit);
		assertEquals("请上传营业执照！", ShadowToast.getTextOfLatestToast());
		click(c, R.id.img4);
		answer(c, 4);
		c.findViewById(R.id.img7).performClick();
		answer(c, 7);
		idle();
		click(c, R.id.btnSubmit);
		assertEquals("请上传法人身份证件照反面！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A minimal personal record is created through CRM_personalAuthUpLoad, then each status is set
	 * in turn. Both arrays are indexed by the status value, and the unused slots stay empty. The
	 * form button is clickable only for status 4 or 6, and isPass shows only for 6. Clicking asks
	 * for change and sets status 2, which the next pass overwrites with its own status.
	 */
	@Test
	public void authenticationStatusBranches() {
		int uid = TestBackend.newUser();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", uid);
		map.put("strJson", "{\"authId\":\"0\",\"Authname\":\"王五\",\"Certificate1\":\"\",\"Certificate2\":\"\",\"IDPic\":\"\"}");
		assertTrue(HostService.CommonMethod(map, "CRM_personalAuthUpLoad", "ident").Success());
		Intent splash = extras(AuthoSplashActivity.class, "userProxyId", uid, "authType", 0);
		Intent form = extras(PersonAuthPerson.class, "userProxyId", uid);
		String[] statusText = {"", "", "申请修改", "", "修改申请失败", "提交认证", "认证不通过"};
		String[] button = {"", "", "申请修改中...", "", "申请修改", "提交审核中...", "申请修改"};
		for (int status : new int[] {5, 2, 4, 6}) {
			auth(uid, 0).status = status;
			AuthoSplashActivity s = Robolectric.buildActivity(AuthoSplashActivity.class, splash).setup().get();
			idle();
			assertEquals(statusText[status], text(s, R.id.tv_Statu));
			PersonAuthPerson p = Robolectric.buildActivity(PersonAuthPerson.class, form).setup().get();
			idle();
			assertEquals(button[status], text(p, R.id.btnSubmit));
			assertEquals(status == 4 || status == 6, p.findViewById(R.id.btnSubmit).hasOnClickListeners());
			assertEquals(status == 6 ? View.VISIBLE : View.GONE, p.findViewById(R.id.isPass).getVisibility());
			if (p.findViewById(R.id.btnSubmit).hasOnClickListeners()) {
				click(p, R.id.btnSubmit);
				assertEquals("申请修改中...", text(p, R.id.btnSubmit));
				assertEquals(2, HostService.GetAuthInfo(uid, 0).getAuthStatus());
			}
		}
	}
}
