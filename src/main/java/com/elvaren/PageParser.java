package com.elvaren;

import java.util.ArrayList;
import java.util.List;

public class PageParser {
	/**
	 * Each trimmed line that starts with "<meta" becomes one Meta. A tag that begins mid-line is
	 * not matched. A null page gives an empty list.
	 */
	public static List<Meta> findMeta(String html) {
		if (html == null) {
			return new ArrayList<Meta>();
		}

		List<Meta> result = new ArrayList<Meta>();

		String[] lines = html.split("\n");
		for (String line : lines) {
			line = line.trim();
			boolean hasMeta = line.startsWith("<meta");
			if (hasMeta) {
				Meta meta = new Meta();
				String content = extractValueForAttr(line, "content");
				meta.setContent(content);

				String property = extractValueForAttr(line, "property");
				meta.setProperty(property);
				result.add(meta);
			}

		}

		return result;
	}

	/**
	 * Returns the text between attr=" and the next quote, e.g. content="abc" gives "abc". If there
	 * is no such attribute or no closing quote, null is returned.
	 */
	private static String extractValueForAttr(String html, String attr) {
		String result = null;
		try {
			String part = attr + "=\"";
			int startAttr = html.indexOf(part);
			if (startAttr < 0) {
				return null;
			}
			int endAttr = html.indexOf("\"", startAttr + part.length());
			result = html.substring(startAttr + part.length(), endAttr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
