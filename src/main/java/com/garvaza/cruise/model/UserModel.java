/*
 * Holds one record that HostService fills from JSON with Gson: user profile, company verification,
 * personal verification and repair-request data all share this one class, so GetuserGetInfo,
 * GetAuthInfo, GetPEList and GetMRList all return it. There are no setters, so Gson sets the
 * fields by reflection. Each field name must match its JSON key exactly, including case, or the
 * field silently stays at its default. A key missing from the reply leaves an int at 0 and a
 * String at null.
 */
package com.garvaza.cruise.model;

/**
 * 用户实体类，也用作认证信息、师傅和维修需求
 */
public class UserModel {
	/**
	 * 用户Id
	 */
	private int ID;
	/**
	 * 登录名
	 */
	private String Username;
	/**
	 * 昵称
	 */
	private String Name;
	/**
	 * 联系人
	 */
	private String OwnerName;
	/**
	 * 公司名称
	 */
	private String CompanyName;
	/**
	 * 手机号
	 */
	private String PhoneNo;
	/**
	 * 电话
	 */
	private String Tel;
	/**
	 * 头像
	 */
	private String UserFace;
	/**
	 * 认证类型
	 */
	private int AuthType;
	/**
	 * 认证状态
	 */
	private int AuthStatus;
	/**
	 * 修改申请状态
	 */
	private int ModifyState;
	/**
	 * 省
	 */
	private String ProvinceName;
	/**
	 * 市
	 */
	private String CityName;
	/**
	 * 区
	 */
	private String DistrictName;
	/**
	 * 街道
	 */
	private String TownName;
	/**
	 * 详细地址
	 */
	private String Address;
	/**
	 * 企业认证Id
	 */
	private int CAId;
	/**
	 * 执照类型
	 */
	private int LicenseType;
	/**
	 * 联系人姓名
	 */
	private String ContactName;
	/**
	 * 联系人电话
	 */
	private String ContactPhone;
	/**
	 * 开户银行
	 */
	private String Bank;
	/**
	 * 银行账号
	 */
	private String BankAccount;
	/**
	 * 营业执照号
	 */
	private String BusinessLicense;
	/**
	 * 税务登记号
	 */
	private String TaxCode;
	/**
	 * 统一社会信用代码
	 */
	private String SocialCode;
	/**
	 * 营业执照图片
	 */
	private String BusinessLicensePic;
	/**
	 * 组织机构代码证图片
	 */
	private String OrganizationCodePic;
	/**
	 * 税务登记证图片
	 */
	private String TaxRegistrationCertificatePic;
	/**
	 * 法人身份证正面
	 */
	private String CorporationIDCardPic;
	/**
	 * 法人身份证反面
	 */
	private String CorporationIDCardPic1;
	/**
	 * 个人认证Id
	 */
	private int IAid;
	/**
	 * 真实姓名
	 */
	private String Authname;
	/**
	 * 身份证号
	 */
	private String IDNumber;
	/**
	 * 年龄
	 */
	private int Age;
	/**
	 * 职业
	 */
	private String Occupation;
	/**
	 * 工龄
	 */
	private String Seniority;
	/**
	 * 证书1
	 */
	private String Certificate1;
	/**
	 * 证书2
	 */
	private String Certificate2;
	/**
	 * 身份证图片
	 */
	private String IDPic;
	/**
	 * 维修需求Id
	 */
	private int MRId;
	/**
	 * 工种
	 */
	private String WorkType;
	/**
	 * 描述
	 */
	private String Description;
	/**
	 * 备注
	 */
	private String Memo;
	/**
	 * 查看人数
	 */
	private int ClickCount;
	/**
	 * 状态
	 */
	private int State;
	/**
	 * 发布时间
	 */
	private String CreateDate;

	/**
	 * Reads 0 when the reply has no ID key, because Gson leaves an unset int at its default.
	 */
	public int getID() {
		return ID;
	}

	public String getUsername() {
		return Username;
	}

	public String getName() {
		return Name;
	}

	public String getOwnerName() {
		return OwnerName;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	public String getTel() {
		return Tel;
	}

	public String getUserFace() {
		return UserFace;
	}

	public int getAuthType() {
		return AuthType;
	}

	/**
	 * AuthType, AuthStatus and ModifyState are the server's raw integer codes, passed through
	 * unchanged. Nothing in this class maps them to names.
	 */
	public int getAuthStatus() {
		return AuthStatus;
	}

	public int getModifyState() {
		return ModifyState;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public String getCityName() {
		return CityName;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public String getTownName() {
		return TownName;
	}

	public String getAddress() {
		return Address;
	}

	/**
	 * The enterprise block, from CAId to CorporationIDCardPic1, is filled only by replies that
	 * carry those keys. In any other reply these getters return 0 or null.
	 */
	public int getCAId() {
		return CAId;
	}

	public int getLicenseType() {
		return LicenseType;
	}

	public String getContactName() {
		return ContactName;
	}

	public String getContactPhone() {
		return ContactPhone;
	}

	public String getBank() {
		return Bank;
	}

	public String getBankAccount() {
		return BankAccount;
	}

	public String getBusinessLicense() {
		return BusinessLicense;
	}

	public String getTaxCode() {
		return TaxCode;
	}

	public String getSocialCode() {
		return SocialCode;
	}

	public String getBusinessLicensePic() {
		return BusinessLicensePic;
	}

	public String getOrganizationCodePic() {
		return OrganizationCodePic;
	}

	public String getTaxRegistrationCertificatePic() {
		return TaxRegistrationCertificatePic;
	}

	public String getCorporationIDCardPic() {
		return CorporationIDCardPic;
	}

	public String getCorporationIDCardPic1() {
		return CorporationIDCardPic1;
	}

	/**
	 * The personal verification block, from IAid to IDPic, follows the same rule: it reads 0 or
	 * null unless the reply includes those keys.
	 */
	public int getIAid() {
		return IAid;
	}

	public String getAuthname() {
		return Authname;
	}

	public String getIDNumber() {
		return IDNumber;
	}

	/**
	 * Age is parsed as an int, but Seniority is kept as a String, so the two must be read
	 * differently.
	 */
	public int getAge() {
		return Age;
	}

	public String getOccupation() {
		return Occupation;
	}

	public String getSeniority() {
		return Seniority;
	}

	public String getCertificate1() {
		return Certificate1;
	}

	public String getCertificate2() {
		return Certificate2;
	}

	public String getIDPic() {
		return IDPic;
	}

	/**
	 * MRId through CreateDate hold the repair-request data. GetMRList returns lists of this same
	 * class with these fields filled from each item.
	 */
	public int getMRId() {
		return MRId;
	}

	public String getWorkType() {
		return WorkType;
	}

	public String getDescription() {
		return Description;
	}

	public String getMemo() {
		return Memo;
	}

	public int getClickCount() {
		return ClickCount;
	}

	public int getState() {
		return State;
	}

	/**
	 * The publish date stays as the server's text. No date parsing or time-zone conversion happens
	 * here.
	 */
	public String getCreateDate() {
		return CreateDate;
	}
}
