/*
 * Platform hooks for matching platform element names and for supplying editor and check-box
 * insets.
 */
package jp.drarelor.tarp.desktop.config;

import java.awt.Insets;

/**
 * プラットホームに依存する処理
 */
public interface Platform {

	public boolean nameMatches(String name);

	public Insets getRichEditorInsets();

	public Insets getCheckBoxInsets();	
}
