/*
 * Part of the stand-in for the app's backend server: regions and navigation
 * (server-contract.md §1). Every method with a label follows the header rule (Store.header).
 */
package com.garvaza.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegionMethods {

	private static final Gson GSON = new Gson();

	/** level 1 provinces; 2 and 3 the children of parentId ([] for parentId 0). */
	public static Object GetProvince(Form f) {
		Store s = Store.get();
		List<Store.Region> from;
		if (f.integer("level") <= 1) {
			from = s.regions;
		} else {
			Store.Region parent = f.integer("parentId") == 0 ? null : s.region(f.integer("parentId"));
			from = parent == null || parent.level != f.integer("level") - 1 ? new ArrayList<Store.Region>() : parent.children;
		}
		return Store.header(f.str("label"), rows(from));
	}

	public static Object GetDistrictByCity(Form f) {
		Store.Region c = Store.get().city(f.str("city"));
		return Store.header(f.str("label"), rows(c == null ? new ArrayList<Store.Region>() : c.children));
	}

	public static Object GetTownByDistrict(Form f) {
		Store.Region d = Store.get().district(f.str("city"), f.str("district"));
		return Store.header(f.str("label"), rows(d == null ? new ArrayList<Store.Region>() : d.children));
	}

	/** All series; Parm2 lists their types as [{"TypeId","TypeName"}]. */
	public static Object GetIndexNav(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Series s : Store.get().series) {
			List<Map<String, Object>> types = new ArrayList<>();
			for (Store.Type t : s.types) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("TypeId", t.id);
				m.put("TypeName", t.name);
				types.add(m);
			}
			r.add(Store.sample(s.id, s.name, GSON.toJson(types)));
		}
		return Store.header(f.str("label"), r);
	}

	/** The types of a series; Parm2 lists their sub-types as [{"subTypeId","subTypeName"}]. */
	public static Object GetTypeBySeriesId(Form f) {
		List<Object> r = new ArrayList<>();
		Store.Series s = Store.get().series(f.integer("seriesId"));
		if (s != null) {
			for (Store.Type t : s.types) {
				r.add(Store.sample(t.id, t.name, GSON.toJson(subTypes(t, "subTypeId", "subTypeName"))));
			}
		}
		return Store.header(f.str("label"), r);
	}

	/** The series in which the factory has types. */
	public static Object GetSeriesByFid(Form f) {
		Store s = Store.get();
		List<Object> r = new ArrayList<>();
		Store.Factory fac = s.factory(f.integer("factoryId"));
		if (fac != null) {
			for (int id : s.seriesOf(fac)) {
				r.add(Store.sample(id, s.series(id).name));
			}
		}
		return Store.header(f.str("label"), r);
	}

	/** The factory's types: ParmInt1 the series, Parm2 [{"SubTypeId","SubTypeName"}]. */
	public static Object GetProductTypeByfid(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Type t : factoryTypes(f.integer("factoryId"))) {
			Map<String, Object> m = Store.sample(t.id, t.name, GSON.toJson(subTypes(t, "SubTypeId", "SubTypeName")));
			m.put("ParmInt1", t.seriesId);
			r.add(m);
		}
		return Store.header(f.str("label"), r);
	}

	/** The same data for QuickFragment, as array text: [{"seriesId","typeId","typeName","subType":[..]}]. */
	public static Object PD_getProductTypeByfid(Form f) {
		List<Object> r = new ArrayList<>();
		for (Store.Type t : factoryTypes(f.integer("factoryId"))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("seriesId", t.seriesId);
			m.put("typeId", t.id);
			m.put("typeName", t.name);
			m.put("subType", subTypes(t, "SubTypeId", "SubTypeName"));
			r.add(m);
		}
		return GSON.toJson(r);
	}

	private static List<Store.Type> factoryTypes(int factoryId) {
		Store.Factory fac = Store.get().factory(factoryId);
		return fac == null ? new ArrayList<Store.Type>() : Store.get().typesOf(fac);
	}

	private static List<Map<String, Object>> subTypes(Store.Type t, String idKey, String nameKey) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Store.SubType st : t.subTypes) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put(idKey, st.id);
			m.put(nameKey, st.name);
			r.add(m);
		}
		return r;
	}

	private static List<Object> rows(List<Store.Region> regions) {
		List<Object> r = new ArrayList<>();
		for (Store.Region x : regions) {
			r.add(Store.sample(x.id, x.name));
		}
		return r;
	}
}
