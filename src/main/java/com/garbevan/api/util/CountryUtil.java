/*
 * Looks up a bundled flag drawable for a two-letter code, decodes it to a Bitmap on first request
 * and keeps that Bitmap in a static cache for later calls. The code table is filled once in the
 * static initializer and never changes afterwards. The cache grows by one entry per decoded code
 * and is never cleared. getFlagImage is the only public entry point, and it reads the cache
 * through getCachedFlag before touching resources.
 */
package com.garbevan.api.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garbevan.R;

import java.util.HashMap;
import java.util.Map;

public class CountryUtil {
	/**
	 * A fixed table from upper-case two-letter codes to drawable resource ids. Lookups are
	 * case-sensitive, so lowercase codes find nothing.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Starts null and is assigned as the last step of the static initializer, which runs before
	 * any static method, so callers always see a map.
	 */
	private static Map<String, Bitmap> flagsCache = null;

	static {
		// Each put maps one code to one drawable. A repeated key would overwrite the earlier
		// entry, since HashMap keeps only the last value per key. Adding a code means adding one
		// line here and a matching drawable resource, without which R.drawable will not compile.
		map.put("IS", R.drawable.pn_352);
		map.put("IE", R.drawable.pn_372);
		map.put("AZ", R.drawable.pn_31);
		map.put("AF", R.drawable.pn_4);
		map.put("US", R.drawable.pn_840);
		map.put("UM", R.drawable.pn_581);
		map.put("AE", R.drawable.pn_784);
		map.put("DZ", R.drawable.pn_12);
		map.put("AR", R.drawable.pn_32);
		map.put("AW", R.drawable.pn_533);
		map.put("AL", R.drawable.pn_8);
		map.put("AM", R.drawable.pn_51);
		map.put("AO", R.drawable.pn_24);
		map.put("AG", R.drawable.pn_28);
		map.put("AD", R.drawable.pn_20);
		map.put("YE", R.drawable.pn_887);
		map.put("GB", R.drawable.pn_826);
		map.put("IL", R.drawable.pn_376);
		map.put("IT", R.drawable.pn_380);
		map.put("IQ", R.drawable.pn_368);
		map.put("IR", R.drawable.pn_364);
		map.put("IN", R.drawable.pn_356);
		map.put("ID", R.drawable.pn_360);
		map.put("UG", R.drawable.pn_800);
		map.put("UA", R.drawable.pn_804);
		map.put("UZ", R.drawable.pn_860);
		map.put("UY", R.drawable.pn_858);
		map.put("EC", R.drawable.pn_218);
		map.put("EG", R.drawable.pn_818);
		map.put("EE", R.drawable.pn_233);
		map.put("ET", R.drawable.pn_231);
		map.put("ER", R.drawable.pn_232);
		map.put("SV", R.drawable.pn_222);
		map.put("AU", R.drawable.pn_36);
		map.put("AT", R.drawable.pn_40);
		map.put("OM", R.drawable.pn_512);
		map.put("NL", R.drawable.pn_528);
		map.put("GH", R.drawable.pn_288);
		map.put("CV", R.drawable.pn_132);
		map.put("GY", R.drawable.pn_328);
		map.put("KZ", R.drawable.pn_398);
		map.put("QA", R.drawable.pn_634);
		map.put("CA", R.drawable.pn_124);
		map.put("GA", R.drawable.pn_266);
		map.put("CM", R.drawable.pn_120);
		map.put("GM", R.drawable.pn_270);
		map.put("KH", R.drawable.pn_116);
		map.put("MP", R.drawable.pn_580);
		map.put("GN", R.drawable.pn_324);
		map.put("GW", R.drawable.pn_624);
		map.put("CY", R.drawable.pn_196);
		map.put("CU", R.drawable.pn_192);
		map.put("GR", R.drawable.pn_300);
		map.put("KI", R.drawable.pn_296);
		map.put("KG", R.drawable.pn_417);
		map.put("GT", R.drawable.pn_320);
		map.put("KW", R.drawable.pn_414);
		map.put("GL", R.drawable.pn_304);
		map.put("GE", R.drawable.pn_268);
		map.put("GD", R.drawable.pn_308);
		map.put("HR", R.drawable.pn_191);
		map.put("KE", R.drawable.pn_404);
		map.put("CI", R.drawable.pn_384);
		map.put("CR", R.drawable.pn_188);
		map.put("KM", R.drawable.pn_174);
		map.put("CO", R.drawable.pn_170);
		map.put("CG", R.drawable.pn_178);
		map.put("CD", R.drawable.pn_180);
		map.put("SA", R.drawable.pn_682);
		map.put("WS", R.drawable.pn_882);
		map.put("ST", R.drawable.pn_678);
		map.put("ZM", R.drawable.pn_894);
		map.put("SM", R.drawable.pn_674);
		map.put("SL", R.drawable.pn_694);
		map.put("DJ", R.drawable.pn_262);
		map.put("GI", R.drawable.pn_292);
		map.put("JM", R.drawable.pn_388);
		map.put("SY", R.drawable.pn_760);
		map.put("SG", R.drawable.pn_702);
		map.put("ZW", R.drawable.pn_716);
		map.put("CH", R.drawable.pn_756);
		map.put("SE", R.drawable.pn_752);
		map.put("SD", R.drawable.pn_736);
		map.put("ES", R.drawable.pn_724);
		map.put("SR", R.drawable.pn_740);
		map.put("LK", R.drawable.pn_144);
		map.put("SK", R.drawable.pn_703);
		map.put("SI", R.drawable.pn_705);
		map.put("SZ", R.drawable.pn_748);
		map.put("SC", R.drawable.pn_690);
		map.put("GQ", R.drawable.pn_226);
		map.put("SN", R.drawable.pn_686);
		map.put("RS", R.drawable.pn_688);
		map.put("KN", R.drawable.pn_659);
		map.put("VC", R.drawable.pn_670);
		map.put("LC", R.drawable.pn_662);
		map.put("SO", R.drawable.pn_706);
		map.put("SB", R.drawable.pn_90);
		map.put("TH", R.drawable.pn_764);
		map.put("KR", R.drawable.pn_410);
		map.put("TW", R.drawable.pn_158);
		map.put("TJ", R.drawable.pn_762);
		map.put("TZ", R.drawable.pn_834);
		map.put("CZ", R.drawable.pn_203);
		map.put("TD", R.drawable.pn_148);
		map.put("CF", R.drawable.pn_140);
		map.put("CN", R.drawable.pn_156);
		map.put("TN", R.drawable.pn_788);
		map.put("KP", R.drawable.pn_408);
		map.put("CL", R.drawable.pn_152);
		map.put("TV", R.drawable.pn_798);
		map.put("DK", R.drawable.pn_208);
		map.put("DE", R.drawable.pn_276);
		map.put("TG", R.drawable.pn_768);
		map.put("DO", R.drawable.pn_214);
		map.put("DM", R.drawable.pn_212);
		map.put("TT", R.drawable.pn_780);
		map.put("TM", R.drawable.pn_795);
		map.put("TR", R.drawable.pn_792);
		map.put("TO", R.drawable.pn_776);
		map.put("NG", R.drawable.pn_566);
		map.put("NR", R.drawable.pn_520);
		map.put("NA", R.drawable.pn_516);
		map.put("AQ", R.drawable.pn_10);
		map.put("NI", R.drawable.pn_558);
		map.put("NE", R.drawable.pn_562);
		map.put("JP", R.drawable.pn_392);
		map.put("EH", R.drawable.pn_732);
		map.put("NZ", R.drawable.pn_554);
		map.put("NP", R.drawable.pn_524);
		map.put("NO", R.drawable.pn_578);
		map.put("BH", R.drawable.pn_48);
		map.put("HT", R.drawable.pn_332);
		map.put("PK", R.drawable.pn_586);
		map.put("PA", R.drawable.pn_591);
		map.put("VU", R.drawable.pn_548);
		map.put("BS", R.drawable.pn_44);
		map.put("PG", R.drawable.pn_598);
		map.put("PW", R.drawable.pn_585);
		map.put("PY", R.drawable.pn_600);
		map.put("BB", R.drawable.pn_52);
		map.put("PS", R.drawable.pn_275);
		map.put("HU", R.drawable.pn_348);
		map.put("BD", R.drawable.pn_50);
		map.put("TL", R.drawable.pn_626);
		map.put("FJ", R.drawable.pn_242);
		map.put("PH", R.drawable.pn_608);
		map.put("FI", R.drawable.pn_246);
		map.put("BT", R.drawable.pn_64);
		map.put("PR", R.drawable.pn_630);
		map.put("FO", R.drawable.pn_234);
		map.put("BR", R.drawable.pn_76);
		map.put("FR", R.drawable.pn_250);
		map.put("GF", R.drawable.pn_254);
		map.put("BG", R.drawable.pn_100);
		map.put("BF", R.drawable.pn_854);
		map.put("BN", R.drawable.pn_96);
		map.put("BI", R.drawable.pn_108);
		map.put("VN", R.drawable.pn_704);
		map.put("BJ", R.drawable.pn_204);
		map.put("VE", R.drawable.pn_862);
		map.put("BY", R.drawable.pn_112);
		map.put("BZ", R.drawable.pn_84);
		map.put("PE", R.drawable.pn_604);
		map.put("BE", R.drawable.pn_56);
		map.put("PL", R.drawable.pn_616);
		map.put("BA", R.drawable.pn_70);
		map.put("BW", R.drawable.pn_72);
		map.put("BO", R.drawable.pn_68);
		map.put("PT", R.drawable.pn_620);
		map.put("HK", R.drawable.pn_344);
		map.put("HN", R.drawable.pn_340);
		map.put("MH", R.drawable.pn_584);
		map.put("MO", R.drawable.pn_446);
		map.put("MK", R.drawable.pn_807);
		map.put("MG", R.drawable.pn_450);
		map.put("MW", R.drawable.pn_454);
		map.put("ML", R.drawable.pn_466);
		map.put("MT", R.drawable.pn_470);
		map.put("MY", R.drawable.pn_458);
		map.put("FM", R.drawable.pn_583);
		map.put("ZA", R.drawable.pn_710);
		map.put("MM", R.drawable.pn_104);
		map.put("MX", R.drawable.pn_484);
		map.put("MU", R.drawable.pn_480);
		map.put("MR", R.drawable.pn_478);
		map.put("MZ", R.drawable.pn_508);
		map.put("MC", R.drawable.pn_492);
		map.put("MV", R.drawable.pn_462);
		map.put("MD", R.drawable.pn_498);
		map.put("MA", R.drawable.pn_504);
		map.put("MN", R.drawable.pn_496);
		map.put("ME", R.drawable.pn_499);
		map.put("JO", R.drawable.pn_400);
		map.put("LA", R.drawable.pn_418);
		map.put("LV", R.drawable.pn_428);
		map.put("LT", R.drawable.pn_440);
		map.put("LY", R.drawable.pn_434);
		map.put("LI", R.drawable.pn_438);
		map.put("LR", R.drawable.pn_430);
		map.put("RO", R.drawable.pn_642);
		map.put("LU", R.drawable.pn_442);
		map.put("RW", R.drawable.pn_646);
		map.put("LS", R.drawable.pn_426);
		map.put("LB", R.drawable.pn_422);
		map.put("RU", R.drawable.pn_643);
		// Created after the table, so both maps are ready together once class initialization
		// completes.
		flagsCache = new HashMap<String, Bitmap>();
	}

	/**
	 * Returns null both for codes never decoded and for codes outside the table. A null code is
	 * also accepted, because HashMap permits null keys.
	 */
	private static Bitmap getCachedFlag(String countryCode) {
		return flagsCache.get(countryCode);
	}

	/**
	 * The ImageView is used only to reach a Context for resources; the Bitmap is returned, not set
	 * on the view. Codes missing from the table return null without being cached, so repeated
	 * calls for them repeat the lookup.
	 */
	public static Bitmap getFlagImage(ImageView imageView, String countryCode) {
		Bitmap bmp = getCachedFlag(countryCode);
		if (bmp == null) {
			// The Context is fetched only on a cache miss; a hit never touches the view.
			final Context context = imageView.getContext();
			// For example, a lowercase jp or a null code fails this check and returns null, while
			// JP passes.
			if (map.containsKey(countryCode) == false)
				return null;
			// Decoding happens once per code: the first JP request decodes and stores the Bitmap,
			// and later requests return that same instance, so every view showing JP shares one
			// Bitmap.
			bmp = BitmapFactory.decodeResource(context.getResources(),
					map.get(countryCode));
			// If decodeResource yields null, a null value is stored. Since a null lookup counts as
			// a miss, the next call decodes again.
			flagsCache.put(countryCode, bmp);
		}
		return bmp;
	}
}
