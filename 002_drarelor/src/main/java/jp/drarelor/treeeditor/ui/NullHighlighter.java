/*
 * Highlighter that paints and records nothing. Adding returns a fresh dummy tag that the other
 * methods ignore, and the highlight list is always one shared empty array.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Graphics;

import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * 選択範囲などを一切描画しない Highlighter.
 */
public class NullHighlighter implements Highlighter
{

	private static final Highlight[] NO_HIGHLIGHTS = new Highlight[0];

	public void install(JTextComponent c)
	{
	}

	public void deinstall(JTextComponent c)
	{
	}

	public void paint(Graphics g)
	{
	}

	public Object addHighlight(int p0, int p1, HighlightPainter p)
	{
		return new Object();
	}

	public void removeHighlight(Object tag)
	{
	}

	public void removeAllHighlights()
	{
	}

	public void changeHighlight(Object tag, int p0, int p1)
	{
	}

	public Highlight[] getHighlights()
	{
		return NO_HIGHLIGHTS;
	}

}
