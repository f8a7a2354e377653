/*
 * Exposes the server's endpoints as blocking static calls. Each public method packs its arguments
 * into an ordered field map. post sends that map as a URL-encoded form to the server_url string
 * resource plus the method name, and Gson turns the reply into a list, a model or a CommonModel.
 * The helpers list, model, nullable and CommonMethod2 catch failures from posting or parsing and
 * return fallback values: empty lists, error models, null or empty strings. One shared Gson both
 * encodes collection fields and decodes replies. Every call does network I/O on the calling
 * thread, so none may run on Android's main thread.
 */
package com.garvaza.cruise.utils;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.AppUpgradeModel;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.ConcultationDetailModel;
import com.garvaza.cruise.model.ConcultationModel;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.GetDistanceMarkPrices;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.model.LogisticGrab;
import com.garvaza.cruise.model.LogisticSubmit;
import com.garvaza.cruise.model.MyProxyModel;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.model.ProductCollectModel;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.model.WuliuAddressModel;
import com.garvaza.pindai.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台接口。每个方法阻塞地把参数以表单 POST 到 服务器地址(设置 server_url)+方法名，
 * 再用 Gson 把应答的 JSON 填进模型。只在后台线程调用。
 * 从不返回 null（GetuserGetInfo、GetAuthInfo 除外）：列表失败时为空列表，模型失败时 success=false、error="网络错误"。
 */
public class HostService {

	/**
	 * Gson instances are thread-safe, so this one instance can serve concurrent background calls.
	 */
	private static final Gson gson = new Gson();
	/**
	 * This error text goes into fallback models and into CommonModel whenever a call fails at any
	 * step.
	 */
	private static final String NET_ERROR = "网络错误";

	/** 把字段 POST 到 method，返回应答正文；失败时返回 null。 */
	private static String post(String method, Map<String, Object> fields) {
		// Declared outside the try so that finally can disconnect even when a later step throws.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are written in the map's iteration order, with key and value URL-encoded as
			// UTF-8. For example, the value "a b&c" is sent as a+b%26c.
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value(e.getValue()), "UTF-8"));
			}
			// The base address comes from the application's string resources. The method name is
			// appended directly, with no separator added here.
			String base = DemoApplication.getInstance().getString(R.string.server_url);
			conn = (HttpURLConnection) new URL(base + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = body.toString().getBytes("UTF-8");
			// Fixed-length mode streams the body without buffering, and the declared length must
			// equal the number of bytes written exactly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, including other 2xx codes, counts as failure and returns
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads until the stream reports end of data, growing the byte buffer as needed.
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// Encoding, connection, timeout and I/O errors all become null, which is the single
			// failure signal the helpers below check for.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 字段值：null 为 ""，列表为 JSON，其余用 toString。 */
	private static String value(Object v) {
		// A null argument becomes an empty value. For example, a null label is sent as label= with
		// nothing after it.
		if (v == null) {
			return "";
		}
		// Collections and maps are sent as JSON text in a single field. For example, a list of two
		// ShopCartModel objects becomes one JSON array string.
		if (v instanceof Collection || v instanceof Map) {
			return gson.toJson(v);
		}
		// Numbers and other objects use String.valueOf, so the int 5 is sent as 5.
		return String.valueOf(v);
	}

	/**
	 * Builds an insertion-ordered map from alternating key and value arguments. Keys must be
	 * Strings and the argument count must be even, or the cast or the i + 1 index throws. For
	 * example, fields("page", 1, "label", null) gives {page=1, label=null}, which post sends as
	 * page=1&label=.
	 */
	private static Map<String, Object> fields(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/**
	 * Gson returns null for a null body, which is what post returns on failure. That case and any
	 * parse exception both fall through to a new empty ArrayList, so callers can always iterate
	 * the result.
	 */
	private static <T> List<T> list(String method, Map<String, Object> fields, Type type) {
		try {
			List<T> r = gson.fromJson(post(method, fields), type);
			if (r != null) {
				return r;
			}
		} catch (Exception e) {
		}
		return new ArrayList<T>();
	}

	/**
	 * Same pattern for a single object, but on failure it parses a fixed JSON text into cls so the
	 * caller gets success false and the NET_ERROR message. Gson drops keys that cls does not
	 * declare, so for a class without those fields the fallback is an object holding only default
	 * values.
	 */
	private static <T> T model(String method, Map<String, Object> fields, Class<T> cls) {
		try {
			T r = gson.fromJson(post(method, fields), cls);
			if (r != null) {
				return r;
			}
		} catch (Exception e) {
		}
		return gson.fromJson("{\"success\":false,\"error\":\"" + NET_ERROR + "\"}", cls);
	}

	/** 可为 null 的模型（应答 null 或失败时）。 */
	private static <T> T nullable(String method, Map<String, Object> fields, Class<T> cls) {
		// Unlike model, a failed post gives a null body, which Gson turns into null, so callers
		// must check for null.
		try {
			return gson.fromJson(post(method, fields), cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** 应答中字段 name 的文本；name 为空或字段不存在时为 ""。 */
	private static String text(JsonObject o, String name) {
		// An empty name lets the CommonMethod overloads pass "" to mean "no field wanted".
		if (name == null || name.length() == 0 || !o.has(name) || o.get(name).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(name);
		// Primitives return their plain text: 12 becomes "12", and a JSON string loses its quotes.
		// Objects and arrays come back as their JSON text.
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// 地区与导航

	public static List<SampleModel> GetProvince(int level, int parentId, String label) {
		// Each region and navigation call below posts its arguments under fields of the same names
		// and returns an empty list on any failure.
		return list("GetProvince", fields("level", level, "parentId", parentId, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetDistrictByCity(String city, String label) {
		return list("GetDistrictByCity", fields("city", city, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetTownByDistrict(String city, String district, String label) {
		return list("GetTownByDistrict", fields("city", city, "district", district, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetIndexNav(String label) {
		return list("GetIndexNav", fields("label", label), new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetTypeBySeriesId(int seriesId, String label) {
		return list("GetTypeBySeriesId", fields("seriesId", seriesId, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetSeriesByFid(int factoryId, String label) {
		return list("GetSeriesByFid", fields("factoryId", factoryId, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetProductTypeByfid(int factoryId, String label) {
		return list("GetProductTypeByfid", fields("factoryId", factoryId, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	// 厂家、商品与收藏

	public static List<FactoryListModel> GetHotFactory(int p1) {
		return list("GetHotFactory", fields("p1", p1), new TypeToken<List<FactoryListModel>>() {}.getType());
	}

	public static List<FactoryListModel> GetFactoryShow() {
		return list("GetFactoryShow", fields(), new TypeToken<List<FactoryListModel>>() {}.getType());
	}

	/**
	 * GetFactroyListPageTypes and GetFactroyListPage take the same ten arguments and differ only
	 * in the endpoint name. page and pageSize are forwarded unchanged.
	 */
	public static List<FactoryListModel> GetFactroyListPageTypes(String search, int seriesId, String typeIds,
			int subTypeId, String p5, String district, String town, int p8, int page, int pageSize) {
		return list("GetFactroyListPageTypes", fields("search", search, "seriesId", seriesId, "typeIds", typeIds,
				"subTypeId", subTypeId, "p5", p5, "district", district, "town", town, "p8", p8, "page", page,
				"pageSize", pageSize), new TypeToken<List<FactoryListModel>>() {}.getType());
	}

	public static List<FactoryListModel> GetFactroyListPage(String search, int seriesId, String typeIds,
			int subTypeId, String p5, String district, String town, int p8, int page, int pageSize) {
		return list("GetFactroyListPage", fields("search", search, "seriesId", seriesId, "typeIds", typeIds,
				"subTypeId", subTypeId, "p5", p5, "district", district, "town", town, "p8", p8, "page", page,
				"pageSize", pageSize), new TypeToken<List<FactoryListModel>>() {}.getType());
	}

	public static FactoryListModel GetFactoryInfoById(int factoryId) {
		return model("GetFactoryInfoById", fields("factoryId", factoryId), FactoryListModel.class);
	}

	public static List<SampleModel> GetCertificateByFid(int factoryId, int kind) {
		return list("GetCertificateByFid", fields("factoryId", factoryId, "kind", kind),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> Getfactorylist(int seriesId) {
		return list("Getfactorylist", fields("seriesId", seriesId), new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<ProductListModel> GetProductByFids(String p1, String factoryIds, int seriesId, int typeId,
			int subTypeId, int userProxyId, int page, int pageSize) {
		return list("GetProductByFids", fields("p1", p1, "factoryIds", factoryIds, "seriesId", seriesId,
				"typeId", typeId, "subTypeId", subTypeId, "userProxyId", userProxyId, "page", page,
				"pageSize", pageSize), new TypeToken<List<ProductListModel>>() {}.getType());
	}

	public static ProductListModel GetProductInfo(int productId, int factoryId, int userProxyId) {
		return model("GetProductInfo", fields("productId", productId, "factoryId", factoryId,
				"userProxyId", userProxyId), ProductListModel.class);
	}

	public static List<ShopCartModel> GetGoodsListByStore(List<ShopCartModel> product, int identClasses,
			int factoryId, String factoryName, String p5, int seriesId, int typeId, int subTypeId, int userProxyId,
			int page, int pageSize) {
		// The product list is sent through value() as one JSON array field, while every other
		// argument is sent as plain text.
		return list("GetGoodsListByStore", fields("product", product, "identClasses", identClasses,
				"factoryId", factoryId, "factoryName", factoryName, "p5", p5, "seriesId", seriesId, "typeId", typeId,
				"subTypeId", subTypeId, "userProxyId", userProxyId, "page", page, "pageSize", pageSize),
				new TypeToken<List<ShopCartModel>>() {}.getType());
	}

	public static List<FactoryListModel> GetMyCollect(int userProxyId) {
		return list("GetMyCollect", fields("userProxyId", userProxyId),
				new TypeToken<List<FactoryListModel>>() {}.getType());
	}

	public static List<ProductCollectModel> GetMyProductCollect(int userProxyId) {
		return list("GetMyProductCollect", fields("userProxyId", userProxyId),
				new TypeToken<List<ProductCollectModel>>() {}.getType());
	}

	// 代理

	public static List<MyProxyModel> GetMyProxy(int userProxyId) {
		// Both GetMyProxy overloads call the same endpoint. The one with label sends one more
		// field and parses the items as SampleModel instead of MyProxyModel.
		return list("GetMyProxy", fields("userProxyId", userProxyId), new TypeToken<List<MyProxyModel>>() {}.getType());
	}

	public static List<SampleModel> GetMyProxy(int userProxyId, String label) {
		return list("GetMyProxy", fields("userProxyId", userProxyId, "label", label),
				new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetFactoryProxy(int userProxyId, int lv, String strJson, int page, int pageSize) {
		return list("GetFactoryProxy", fields("userProxyId", userProxyId, "lv", lv, "strJson", strJson,
				"page", page, "pageSize", pageSize), new TypeToken<List<SampleModel>>() {}.getType());
	}

	public static List<SampleModel> GetProxyApply(int userProxyId, int status, int page, int pageSize) {
		return list("GetProxyApply", fields("userProxyId", userProxyId, "status", status, "page", page,
				"pageSize", pageSize), new TypeToken<List<SampleModel>>() {}.getType());
	}

	// 用户

	/** 未登录或无此用户时为 null。 */
	public static UserModel GetuserGetInfo(int userProxyId) {
		// Returns null both when the call fails and when the server replies with JSON null, so
		// callers must check for null before use.
		return nullable("GetuserGetInfo", fields("userProxyId", userProxyId), UserModel.class);
	}

	public static UserModel GetAuthInfo(int userProxyId, int authType) {
		// Follows the same null rule as GetuserGetInfo, sending authType as an extra field.
		return nullable("GetAuthInfo", fields("userProxyId", userProxyId, "authType", authType), UserModel.class);
	}

	// 订单与地址

	public static List<AddressModel> GetPostAddress(int userProxyId) {
		return list("GetPostAddress", fields("userProxyId", userProxyId),
				new TypeToken<List<AddressModel>>() {}.getType());
	}

	public static List<OrderModel> GetOrder_QueryNew(int userProxyId, String orderNo, String p3, String p4, int state,
			int page, int pageSize, int type) {
		return list("GetOrder_QueryNew", fields("userProxyId", userProxyId, "orderNo", orderNo, "p3", p3, "p4", p4,
				"state", state, "page", page, "pageSize", pageSize, "type", type),
				new TypeToken<List<OrderModel>>() {}.getType());
	}

	// 投诉

	public static List<ConcultationModel> GetComplainList(int userProxyId, int state, int page, int pageSize) {
		return list("GetComplainList", fields("userProxyId", userProxyId, "state", state, "page", page,
				"pageSize", pageSize), new TypeToken<List<ConcultationModel>>() {}.getType());
	}

	public static List<ConcultationDetailModel> GetComplainDetail(int complainId) {
		return list("GetComplainDetail", fields("complainId", complainId),
				new TypeToken<List<ConcultationDetailModel>>() {}.getType());
	}

	// 物流

	public static List<LogisticGetList> GetlogisticGetList(int userProxyId, int type, String logisticNo,
			String getGoodsCity, String getGoodsDistrict, String getGoodsTown, String getGoodsAddr,
			String sendGoodsCity, String sendGoodsDistrict, String sendGoodsTown, String sendGoodsAddr,
			String sortField, String sortDeriction, String weightRange, String volumeRange, int page, int pagesize) {
		// The seventeen arguments map one to one onto form fields. The page-size field is spelled
		// pagesize here, not pageSize, and the key sent must match what this endpoint reads.
		return list("GetlogisticGetList", fields("userProxyId", userProxyId, "type", type, "logisticNo", logisticNo,
				"getGoodsCity", getGoodsCity, "getGoodsDistrict", getGoodsDistrict, "getGoodsTown", getGoodsTown,
				"getGoodsAddr", getGoodsAddr, "sendGoodsCity", sendGoodsCity, "sendGoodsDistrict", sendGoodsDistrict,
				"sendGoodsTown", sendGoodsTown, "sendGoodsAddr", sendGoodsAddr, "sortField", sortField,
				"sortDeriction", sortDeriction, "weightRange", weightRange, "volumeRange", volumeRange, "page", page,
				"pagesize", pagesize), new TypeToken<List<LogisticGetList>>() {}.getType());
	}

	public static LogisticGrab GetlogisticGrab(int userProxyId, int logisticId) {
		return model("GetlogisticGrab", fields("userProxyId", userProxyId, "logisticId", logisticId),
				LogisticGrab.class);
	}

	public static LogisticGetList GetLogisticDetail(int logisticId) {
		return model("GetLogisticDetail", fields("logisticId", logisticId), LogisticGetList.class);
	}

	public static LogisticGetList GetLogisticDetail1(int logisticId) {
		return model("GetLogisticDetail1", fields("logisticId", logisticId), LogisticGetList.class);
	}

	public static LogisticSubmit GetLogisticFee(int logisticId, String fee) {
		return model("GetLogisticFee", fields("logisticId", logisticId, "fee", fee), LogisticSubmit.class);
	}

	public static LogisticSubmit getLogisticSubmit(Map<String, Object> map, String method) {
		// The caller supplies both the endpoint name and the prepared field map, and the map's
		// iteration order is the order in which fields are sent.
		return model(method, map, LogisticSubmit.class);
	}

	public static List<WuliuAddressModel> GetlogsticAddr(Map<String, Object> map, String method, String retField) {
		// The endpoint and fields come from the caller, and the reply is read as a list of
		// WuliuAddressModel. Any failure gives an empty list.
		return list(method, map, new TypeToken<List<WuliuAddressModel>>() {}.getType());
	}

	// 预约

	public static List<UserModel> GetPEList(String workType, String lat, String lng, String distanceKm) {
		// lat, lng and distanceKm are sent exactly as the caller formatted them; no numeric
		// formatting happens here.
		return list("GetPEList", fields("workType", workType, "lat", lat, "lng", lng, "distanceKm", distanceKm),
				new TypeToken<List<UserModel>>() {}.getType());
	}

	public static List<UserModel> GetMRList(int userProxyId, String p2, String p3, String p4, String p5, int page,
			int pageSize) {
		return list("GetMRList", fields("userProxyId", userProxyId, "p2", p2, "p3", p3, "p4", p4, "p5", p5,
				"page", page, "pageSize", pageSize), new TypeToken<List<UserModel>>() {}.getType());
	}

	// 其他

	public static AppUpgradeModel AppUpgradeCheckout(String versionName) {
		return model("AppUpgradeCheckout", fields("versionName", versionName), AppUpgradeModel.class);
	}

	/** "纬度,经度"；失败时为 ""。 */
	public static String GetLatLng(String city, String address) {
		try {
			// Only a bare JSON primitive counts. For example, the body "\"1.5,2.5\"" gives
			// 1.5,2.5. An object, an array, a null body or a parse error gives "".
			JsonElement e = JsonParser.parseString(post("GetLatLng", fields("city", city, "address", address)));
			return e.isJsonPrimitive() ? e.getAsString() : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static GetDistanceMarkPrices GetDistanceMarkPrice(String method, Map<String, Object> map) {
		return model(method, map, GetDistanceMarkPrices.class);
	}

	// 通用

	public static CommonModel CommonMethod(Map<String, Object> map, String method) {
		// Delegates with empty field names, so ret and ret2 both come back as "".
		return CommonMethod2(map, method, "", "");
	}

	/** ret 为应答字段 retField 的文本。 */
	public static CommonModel CommonMethod(Map<String, Object> map, String method, String retField) {
		return CommonMethod2(map, method, retField, "");
	}

	/** ret、ret2 为应答字段 retField、ret2Field 的文本（不存在时为 ""）。 */
	public static CommonModel CommonMethod2(Map<String, Object> map, String method, String retField,
			String ret2Field) {
		CommonModel model = new CommonModel();
		try {
			// A null body from post, or a reply that is not a JSON object, throws here and lands
			// in the catch.
			JsonObject o = JsonParser.parseString(post(method, map)).getAsJsonObject();
			// success is true only when the key exists, is not JSON null and reads as true. For
			// example, the reply {"error":"x"} gives success false and error x.
			model.setSuccess(o.has("success") && !o.get("success").isJsonNull() && o.get("success").getAsBoolean());
			model.setError(text(o, "error"));
			model.setRet(text(o, retField));
			model.setRet2(text(o, ret2Field));
		} catch (Exception e) {
			// All four fields are set here, so a reply that failed partway through parsing never
			// leaves earlier values behind.
			model.setSuccess(false);
			model.setError(NET_ERROR);
			model.setRet("");
			model.setRet2("");
		}
		return model;
	}

	/** 应答正文原样返回；失败时为 ""。 */
	public static String CommonMethodResult(Map<String, Object> map, String method) {
		// Unlike the other calls, this returns the raw body and leaves parsing to the caller.
		String body = post(method, map);
		return body == null ? "" : body;
	}

	public static CommonModel SetDefaultPostAddr(Map<String, Object> map, String method, String retField) {
		// Passes straight through to the three-argument CommonMethod.
		return CommonMethod(map, method, retField);
	}
}
