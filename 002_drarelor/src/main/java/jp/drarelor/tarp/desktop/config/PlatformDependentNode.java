/*
 * Reads attributes of an XML node. It prefers a value from a nested platform element matching the
 * current Platform, then one from a nameless platform element, then the node's own value.
 */
package jp.drarelor.tarp.desktop.config;

import jp.drarelor.tarp.desktop.config.xml.Node;

public class PlatformDependentNode {

	private Platform platform;
	private Node node;
	
	public PlatformDependentNode(Platform platform, Node node) {
		if (platform == null || node == null) {
			throw new IllegalArgumentException();
		}
		this.platform = platform;
		this.node = node;
	}

	public String getString(String name) {
		Node pnode = getPlatformDef();
		
		if (pnode == null) {
			return node.getString(name);
		}

		String value = pnode.getString(name);
		
		if (value == null) {
			return node.getString(name);
		}

		return value;
	}

	private Node getPlatformDef() {
		if (node.getChildren() == null) {
			return null;
		}

		Node defaultPlatform = null;
		// A named match returns at once. A nameless element is kept only as a fallback, and the
		// last one found wins.
		for(Node node : node.getChildren()) {
			if (!node.getName().equals("platform")) {
				continue;
			}
		
			String name = node.getString("name");

			if (name == null) {
				defaultPlatform = node;
				continue;
			}

			if (platform.nameMatches(name)) {
				return node;
			}
		}

		return defaultPlatform;
	}
}
