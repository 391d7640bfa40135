/*
 * Registers one listener for each start tag name and each end tag name (the name with a leading
 * underscore), records what each event sees, and compares the whole sequence. It also checks that
 * an end tag which does not match the open element stops parse with ParserException.
 */
package jp.drarelor.tarp.desktop.config.xml;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The config parser fires "x" on each start tag (with its attributes) and "_x" on each end tag
 * (with the element's children, as PlatformDependentNode reads them).
 */
public class XMLParserTest {

	@Test
	public void firesStartAndEndTagEvents() throws Exception {
		String xml = "<?xml version=\"1.0\"?><config><!-- actions -->"
				+ "<action id=\"NEW\" key='N'><platform name=\"macosx\" key=\"M\"/></action>"
				+ "<menu id=\"FILE\"><menuitem id=\"NEW\"/></menu></config>";
		final List<String> events = new ArrayList<String>();
		XMLParser parser = new XMLParser(new StringInputStream(xml, "SJIS"), "SJIS");
		for (final String tag : new String[] {"action", "_action", "menu", "_menu", "menuitem", "_menuitem"}) {
			parser.addTagEventListener(tag, new TagEventAdapter() {
				public void action(Node node) throws Exception {
					events.add(tag + ":" + node.getString("id") + ":" + node.getString("key") + ":" + node.getChildrenSize());
				}
			});
		}
		parser.parse();
		// End events fire after the events of their children, so _menuitem comes before _menu. A
		// start event sees 0 children and the end event sees them all, 1 for action's platform and
		// 1 for menu's menuitem. The comment, the platform tag and key='N' in single quotes add no
		// events of their own.
		assertEquals("[action:NEW:N:0, _action:NEW:N:1, menu:FILE:null:0, menuitem:NEW:null:0, "
				+ "_menuitem:NEW:null:0, _menu:FILE:null:1]", events.toString());
	}

	@Test(expected = ParserException.class)
	public void rejectsUnmatchedEndTag() throws Exception {
		new XMLParser(new StringInputStream("<menu id=\"A\"></toolbar>", "SJIS"), "SJIS").parse();
	}
}
