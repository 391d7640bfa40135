/*
 * Side panel that sits in a JSplitPane and shows one option component at a time, below a button
 * row with a close button. setOwner must be called before open, close or a resize, since those use
 * the owning split pane; it saves that pane's divider size and hides the divider. open shows the
 * divider again and places it 200 pixels from the right edge, and close removes the component and
 * hides the divider. While empty, the panel reports zero width and pushes the divider to the far
 * right on resize.
 */
package jp.drarelor.treeeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * リッチコンテンツ作成或いは編集時にオプション設定を行うためのコンポーネント。
 *
 */
public class OptionPanel extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 1L;

    /**
     * Width given to the panel on open, measured from the split pane's right edge.
     */
    private static final int DEFAULT_SIZE = 200;

	/**
	 * このオプションパネルのオーナーのコンポーネント
	 */
	private JSplitPane ownerSplitPane;

	/**
	 * 現在登録されているコンポーネント
	 */
	private JComponent content = null;

	/**
	 * 現在の区切りのサイズ
	 */
	private int dividerSize;

	public OptionPanel() {
		super(new BorderLayout());

		this.ownerSplitPane = null;
		this.dividerSize = 0;

		// サイズ変更時にも処理したい
		addComponentListener(this);

		// ボタンパネルの作成
		add(createButtonPanel(), BorderLayout.NORTH);
	}

	/**
	 * 区切りを調整するコンポーネントを設定する
	 * @param ownerPanel 対象
	 */
	public void setOwner(JSplitPane ownerPanel) {
		if(ownerPanel == null) {
			throw new IllegalArgumentException();
		}
		this.ownerSplitPane = ownerPanel;
		// The owner's divider size is saved for open to restore. It must be read before the
		// divider is hidden, otherwise 0 would be saved.
		this.dividerSize = ownerSplitPane.getDividerSize();

		// 区切りを隠す
		ownerSplitPane.setDividerSize(0);
	}

	/**
	 * 表示を閉じる
	 */
	public void close() {
		// With nothing open it returns without touching the owner, so calling close twice is
		// harmless.
		if(content == null) {
			return;
		}

		remove(content);
		content = null;

		// 区切りを隠す
		ownerSplitPane.setDividerSize(0);
	}

	/**
	 * 引数の<code>component</code>を表示する
	 * @param component 表示するコンポーネント.
	 */
	public void open(JComponent component) {
		if(component == null) {
			throw new IllegalArgumentException();
		}

		// Only one component is shown at a time. The old one is removed first, which also hides
		// the divider until it is restored below.
		if(content != null) {
			close();
		}

		content = component;
		add(content, BorderLayout.CENTER);

		// 区切りを元に戻す
		ownerSplitPane.setDividerSize(dividerSize);

		// サイズを調整する
		int location = ownerSplitPane.getSize().width - DEFAULT_SIZE;
		// A split pane narrower than 200 gives a negative location, which is clamped to 0: width
		// 150 gives -50 and then 0, while width 800 gives 600.
		if(location < 0) {
			location = 0;
		}
		ownerSplitPane.setDividerLocation(location);
	}

	/**
	 * 現在開かれているコンポーネントを取得する
	 * @return 開かれている場合は現在のコンポーネント、それ以外の場合は<code>null</code>
	 */
	public JComponent getOpenedComponent() {
		return content;
	}


	/**
	 * @see javax.swing.JComponent#getMaximumSize()
	 */
	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();

		// When nothing is open, the width is reported as 0 so the split pane gives the panel no
		// room, and the height from the superclass is kept; the minimum and preferred sizes follow
		// the same rule.
		if(content == null) {
			return new Dimension(0, d.height);
		}

		return d;
	}

	/**
	 * @see javax.swing.JComponent#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();

		if(content == null) {
			return new Dimension(0, d.height);
		}

		return d;
	}

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();

		if(content == null) {
			return new Dimension(0, d.height);
		}

		return d;
	}

	/**
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentHidden(ComponentEvent event) {
	}

	/**
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentMoved(ComponentEvent event) {
	}

	/**
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentResized(ComponentEvent event) {
		// Only an empty panel is adjusted: the divider is moved to the owner's full width so the
		// hidden panel stays collapsed.
		if(content != null) {
			return;
		}

		// オーナーのコンポーネントのサイズと、その区切りを再設定する
		Dimension size = ownerSplitPane.getSize();
		ownerSplitPane.setDividerLocation(size.width);
	}

	/**
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	@Override
	public void componentShown(ComponentEvent event) {
	}

	/**
	 * ボタンパネルを作成する.
	 * @return 作成されたパネル
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// The button's action closes whatever component is open.
		panel.add(new JButton (new CloseAction()));

		return panel;
	}

	// クローズアクション
	private class CloseAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public CloseAction() {
			super("非表示");
		}
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			// このパネルを消す
			close();
		}
	}
}
