/*
 * Part of the stand-in for the app's backend server: the upgrade check and its apk, the follow
 * lists, coordinates of an address and the reference price of a shipment (server-contract.md §9).
 */
package com.garvaza.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MiscMethods {

	/** HasNew when the seeded version is newer than versionName (dotted integers). */
	public static Object AppUpgradeCheckout(Form f) {
		Store.Version v = Store.get().version;
		Map<String, Object> m = Store.ok();
		m.put("HasNew", compare(v.version, f.str("versionName")) > 0);
		m.put("NewVer", v.version);
		m.put("AppSize", size(v.apk));
		m.put("PublishNotice", v.notice);
		m.put("AddressUri", Backend.pic(v.apk));
		m.put("PublisTimes", v.date);
		return m;
	}

	/** The users who follow ident_owner. */
	public static Object followMaster_GetFollowMeListByOwnerIdent(Form f) {
		return follows(f.str("ident_owner"), true);
	}

	/** The users whom ident_liker follows. */
	public static Object followMaster_GetFollowTaListByOwnerIdent(Form f) {
		return follows(f.str("ident_liker"), false);
	}

	/**
	 * "lat,lng" (a JSON string) of an address in a city: the seeded coordinates of the town or
	 * district the address names (the city centre when it names neither), moved by a small offset
	 * derived from the rest of the address; "" for an unknown city.
	 */
	public static Object GetLatLng(Form f) {
		Store s = Store.get();
		Store.Region city = s.city(f.str("city"));
		if (city == null) {
			return new Gson().toJson("");
		}
		String rest = f.str("address").trim();
		Store.Region at = city;
		if (rest.startsWith(city.name)) {
			rest = rest.substring(city.name.length());
		}
		for (Store.Region d : city.children) {
			if (rest.startsWith(d.name)) {
				at = d;
				rest = rest.substring(d.name.length());
				break;
			}
		}
		for (Store.Region t : at == city ? s.regionsAt(4) : at.children) {
			if (rest.startsWith(t.name) && (at != city || t.parent.parent == city)) {
				at = t;
				rest = rest.substring(t.name.length());
				break;
			}
		}
		double lat = at.lat, lng = at.lng;
		if (!rest.isEmpty()) {
			int h = rest.hashCode();
			lat += ((h & 0xffff) / 65535.0 - 0.5) * 0.01;
			lng += (((h >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.01;
		}
		return new Gson().toJson(String.format(Locale.US, "%.6f,%.6f", lat, lng));
	}

	/**
	 * The reference price of a shipment: 30 + 2.5 per km (great circle) + 10 per started ton
	 * + 5 per started cubic metre + 20 for loading + 20 for unloading; the duration at 40 km/h.
	 */
	public static Object GetDistanceMarkPrices(Form f) {
		double depLat, depLng, arrLat, arrLng, tons, cubes;
		try {
			depLat = Double.parseDouble(f.str("nDepLat").trim());
			depLng = Double.parseDouble(f.str("nDepLng").trim());
			arrLat = Double.parseDouble(f.str("nArrLat").trim());
			arrLng = Double.parseDouble(f.str("nArrLng").trim());
		} catch (NumberFormatException e) {
			return Store.fail("地址坐标有误");
		}
		tons = f.dbl("dTonnage");
		cubes = f.dbl("dCubage");
		if (tons < 0 || cubes < 0) {
			return Store.fail("重量或体积有误");
		}
		double km = Store.km(depLat, depLng, arrLat, arrLng);
		double price = 30 + 2.5 * km + 10 * Math.ceil(tons) + 5 * Math.ceil(cubes)
				+ ("true".equals(f.str("bLoad")) ? 20 : 0) + ("true".equals(f.str("bUnload")) ? 20 : 0);
		Map<String, Object> m = Store.ok();
		m.put("total_prices", String.format(Locale.US, "%.2f", price));
		m.put("total_distance", String.format(Locale.US, "%.1f", km));
		m.put("total_duration", String.valueOf(Math.round(km / 40 * 60)));
		m.put("total_tollover", "0");
		return m;
	}

	private static List<Object> follows(String ident, boolean followers) {
		List<Object> r = new ArrayList<>();
		for (Store.Follow fo : Store.get().follows) {
			if (ident.equals(followers ? fo.owner : fo.liker)) {
				String other = followers ? fo.liker : fo.owner;
				Store.User u = Store.get().user(UserMethods.integer(other));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("ident_owner", fo.owner);
				m.put("ident_liker", fo.liker);
				m.put("Name", u == null ? "" : u.Name);
				m.put("UserFace", u == null ? "" : Backend.pic(u.UserFace));
				m.put("FollowDate", fo.date);
				r.add(m);
			}
		}
		return r;
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"; missing parts count 0). */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? UserMethods.integer(x[i]) : 0, i < y.length ? UserMethods.integer(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** The size of the served apk, e.g. "12.3M" (or "0.4K" for a small file). */
	private static String size(String apk) {
		long n = 0;
		try (InputStream in = MiscMethods.class.getResourceAsStream("/backend/" + apk)) {
			n = in == null ? 0 : Backend.readAll(in).length;
		} catch (IOException ignored) {
		}
		return n >= 1024 * 1024 ? String.format(Locale.US, "%.1fM", n / 1048576.0) : String.format(Locale.US, "%.1fK", n / 1024.0);
	}
}
