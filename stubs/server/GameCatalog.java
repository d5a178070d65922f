/*
 * Stand-in helper (not project code): the game's achievements, leaderboards and lobbies as the
 * SDK's HTTP API stand-in knows them, read from the game's own plist asset (src/main/assets/*.plist),
 * the same definitions the SDK reads offline through PlistParser.
 */
package server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GameCatalog {

	/** Each entry maps the plist keys of one definition to String, Long or Boolean values. */
	public final List<Map<String, Object>> achievements = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> leaderboards = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> lobbies = new ArrayList<Map<String, Object>>();

	/** Reads every *.plist in the folder; a missing folder gives an empty catalogue. */
	public static GameCatalog load(File assets) {
		GameCatalog catalog = new GameCatalog();
		File[] files = assets.listFiles();
		if (files == null) {
			return catalog;
		}
		for (File file : files) {
			if (file.getName().endsWith(".plist")) {
				try {
					catalog.read(file);
				} catch (Exception e) {
					System.err.println("GameCatalog: cannot read " + file + ": " + e);
				}
			}
		}
		return catalog;
	}

	/**
	 * Reads the plist the way PlistParser does: a section key (achievements, leaderboards, lobbies
	 * or another section) is followed by a flat run of keys and values, and each "id" starts a new
	 * entry. Keys after "translations" are skipped up to the next "id".
	 */
	private void read(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		NodeList all = builder.parse(file).getDocumentElement().getElementsByTagName("*");
		List<Map<String, Object>> section = null;
		Map<String, Object> entry = null;
		boolean translations = false;
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!e.getTagName().equals("key")) {
				continue;
			}
			String key = e.getTextContent().trim();
			if (key.equals("achievements") || key.equals("leaderboards") || key.equals("lobbies")
					|| key.equals("categories") || key.equals("grades") || key.equals("items") || key.equals("merchandises")) {
				section = key.equals("achievements") ? achievements : key.equals("leaderboards") ? leaderboards
						: key.equals("lobbies") ? lobbies : null;
				entry = null;
				continue;
			}
			if (section == null) {
				continue;
			}
			if (key.equals("id")) {
				entry = new LinkedHashMap<String, Object>();
				section.add(entry);
				translations = false;
			} else if (key.equals("translations")) {
				translations = true;
			}
			Object value = i + 1 < all.getLength() ? value((Element) all.item(i + 1)) : null;
			if (entry != null && !translations && value != null) {
				entry.put(key, value);
			}
		}
	}

	private static Object value(Element value) {
		String tag = value.getTagName();
		String text = value.getTextContent().trim();
		if (tag.equals("true") || tag.equals("false")) {
			return Boolean.valueOf(tag.equals("true"));
		} else if (tag.equals("integer")) {
			return Long.valueOf(text);
		} else if (tag.equals("string") || tag.equals("real")) {
			return text;
		}
		return null;
	}

	/** Reads an integer the plist may hold as integer or string; -1 when absent. */
	public static long number(Map<String, Object> entry, String key) {
		Object v = entry.get(key);
		if (v instanceof Long) {
			return ((Long) v).longValue();
		}
		if (v instanceof String) {
			try {
				return Long.parseLong((String) v);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}
