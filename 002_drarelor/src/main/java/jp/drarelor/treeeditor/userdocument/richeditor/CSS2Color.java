/*
 * Resolves color names to Color values. It uses a table read once from the css2.colors resource
 * that sits beside this class, and falls back to Swing's StyleSheet parsing for anything not in
 * the table. The table is built lazily on the first getInstance call and shared by every caller
 * after that.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.StyleSheet;

import jp.drarelor.treeeditor.TreeNodeDataManager;

public class CSS2Color {
	
	private static CSS2Color color = null;
	private Map<String, Color> colors;
	private StyleSheet styleSheet;
	
	/**
	 * Returns the cached instance. On the first call it reads the resource as UTF-8 and wraps any
	 * IOException in a RuntimeException. The stream is closed in every case.
	 */
	public static CSS2Color getInstance() {
		if (CSS2Color.color != null) {
			return CSS2Color.color;
		}
		InputStream in = null;
		try {
			in = CSS2Color.class.getResourceAsStream("css2.colors");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			CSS2Color.color = new CSS2Color(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			TreeNodeDataManager.close(in);
			in = null;
		}
		return CSS2Color.color;
	}
	
	private CSS2Color(BufferedReader in) throws IOException {
		if (in == null) {
			throw new IllegalArgumentException();
		}
		this.colors = new HashMap<String, Color>();
		this.styleSheet = new StyleSheet();
		// Each table line must be one class rule with an rgb() background, for example ".sample {
		// background: rgb(0, 0, 128); }", which maps "sample" to Color(0, 0, 128). Lines starting
		// with // and lines that do not match are skipped. A component above 255 makes the Color
		// constructor throw.
		final Pattern PATTERN = Pattern.compile(
				"^\\s*\\.([a-zA-Z0-9]+)\\s*\\{\\s*background\\s*\\:\\s*rgb\\(\\s*([0-9]+)\\s*,\\s*([0-9]+)\\s*,\\s*([0-9]+)\\s*\\)\\;?\\s*\\}\\s*$");
		String line = null;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("//")) {
				continue;
			}
			Matcher matcher = PATTERN.matcher(line);
			if (matcher.matches()) {
				String r = matcher.group(2);
				String g = matcher.group(3);
				String b = matcher.group(4);
				// Keys are lowercased, and parse lowercases its input too, so lookups ignore case.
				this.colors.put(matcher.group(1).toLowerCase(),
						new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b)));
			}
		}
	}
	
	public Color parse(String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		// For example, " Sample " becomes "sample". A table entry takes precedence, and any other
		// text gets whatever StyleSheet.stringToColor returns.
		text = text.trim().toLowerCase();
		if (this.colors.containsKey(text)) {
			return colors.get(text);
		} else {
			return this.styleSheet.stringToColor(text);
		}
	}

}
