/*
 * Turns Chinese text into toneless lowercase pinyin. toPinyin produces one entry per char, and
 * both public methods build on it: getSelling joins the entries into the full spelling, and
 * getSellingFilter also collects each entry's first char. The shared format is set once in the
 * constructor, so every call uses the same settings.
 */
package com.easemob.helpdeskdemo;

import com.garvaza.cruise.model.CommonModel;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。多音字取第一个读音，非汉字原样保留
 */
public class CharacterParser {
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü vowel as the letter v, so together with lowercase and no tone marks
		// the output is plain ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，如 杭州市 为 hangzhoushi
	 */
	public String getSelling(String chs) {
		StringBuilder all = new StringBuilder();
		for (String s : toPinyin(chs)) {
			all.append(s);
		}
		return all.toString();
	}

	/**
	 * ret 为全拼，ret2 为各字首字母，如 杭州市 为 hangzhoushi 与 hzs
	 */
	public CommonModel getSellingFilter(String chs) {
		StringBuilder all = new StringBuilder();
		StringBuilder first = new StringBuilder();
		for (String s : toPinyin(chs)) {
			all.append(s);
			// Every entry holds at least one char (a pinyin or the char itself), so charAt(0)
			// always has a value; for 杭州市 this collects h, z, s.
			first.append(s.charAt(0));
		}
		CommonModel model = new CommonModel();
		model.setSuccess(true);
		model.setRet(all.toString());
		model.setRet2(first.toString());
		return model;
	}

	/**
	 * 每个字一项：汉字为拼音，其它字符为其本身
	 */
	private String[] toPinyin(String chs) {
		// One slot per UTF-16 char; an empty input gives an empty array and so empty results from
		// both public methods.
		String[] result = new String[chs.length()];
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Preset to the char itself, so digits, Latin letters and symbols, which have no
			// pinyin reading, pass through unchanged.
			result[i] = String.valueOf(c);
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					result[i] = pinyin[0];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// On a bad format combination the char keeps its own value and the loop goes on
				// with the next one.
				e.printStackTrace();
			}
		}
		return result;
	}
}
