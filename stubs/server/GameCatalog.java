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
import org.w3c.dom.Node;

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

	private void read(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		walk(builder.parse(file).getDocumentElement());
	}

	/** Finds <key>achievements|leaderboards|lobbies</key> followed by an <array> of <dict>. */
	private void walk(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			if (e.getTagName().equals("key")) {
				Element value = next(e);
				String key = e.getTextContent().trim();
				List<Map<String, Object>> target = null;
				if (key.equals("achievements")) {
					target = achievements;
				} else if (key.equals("leaderboards")) {
					target = leaderboards;
				} else if (key.equals("lobbies")) {
					target = lobbies;
				}
				if (target != null && value != null && value.getTagName().equals("array")) {
					for (Node d = value.getFirstChild(); d != null; d = d.getNextSibling()) {
						if (d instanceof Element && ((Element) d).getTagName().equals("dict")) {
							target.add(dict((Element) d));
						}
					}
					continue;
				}
			}
			walk(e);
		}
	}

	private static Map<String, Object> dict(Element dict) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Node n = dict.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("key")) {
				Element value = next((Element) n);
				if (value == null) {
					continue;
				}
				String tag = value.getTagName();
				String text = value.getTextContent().trim();
				Object v = null;
				if (tag.equals("true") || tag.equals("false")) {
					v = Boolean.valueOf(tag.equals("true"));
				} else if (tag.equals("integer")) {
					v = Long.valueOf(text);
				} else if (tag.equals("string") || tag.equals("real")) {
					v = text;
				}
				if (v != null) {
					map.put(n.getTextContent().trim(), v);
				}
			}
		}
		return map;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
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
