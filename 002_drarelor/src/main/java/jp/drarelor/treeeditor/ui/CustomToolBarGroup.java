/*
 * Non-floating toolbar that is visible only while it holds components. Adding any child shows it;
 * removing a child by index hides it once none are left.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import com.google.inject.Injector;

/**
 * スクリプトやリッチエディタが項目を足すツールバー.
 * <P>
 * 標準のツールバーの下に置かれ, 項目が無い間は表示しない.
 */
public class CustomToolBarGroup extends JToolBar
{

	private static final long serialVersionUID = 1L;

	/**
	 * コンポーネントの幅を制限する.
	 * @param comp コンポーネント
	 * @param width 最大の幅
	 */
	public static void limitSize(JComponent comp, int width)
	{
		Dimension pref = comp.getPreferredSize();
		// Only the width is capped: a preferred size of 300x24 with width 120 becomes 120x24.
		// Setting the maximum as well stops the toolbar layout from stretching it back.
		Dimension size = new Dimension(Math.min(pref.width, width), pref.height);
		comp.setPreferredSize(size);
		comp.setMaximumSize(size);
	}

	/**
	 * コンストラクタ.
	 * @param injector フレームの injector
	 */
	public CustomToolBarGroup(Injector injector)
	{
		if (injector == null) {
			throw new IllegalArgumentException();
		}
		setFloatable(false);
		setVisible(false);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		super.addImpl(comp, constraints, index);
		setVisible(true);
		revalidate();
	}

	@Override
	public void remove(int index)
	{
		super.remove(index);
		setVisible(getComponentCount() > 0);
		revalidate();
		repaint();
	}

}
