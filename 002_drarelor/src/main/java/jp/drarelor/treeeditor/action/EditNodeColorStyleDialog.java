/*
 * Modal dialog that lets the user add, edit and delete node color styles on a copy of the frame's
 * document style. The constructor copies the style and loads its node color styles into a list
 * model. The Add, Edit and Delete actions change only that model, and they use a separate input
 * dialog to fill in a single style. showDialog blocks until OK or Cancel hides the dialog. Only
 * after OK does it write the model back into the copied style and return it, and the caller
 * decides whether to apply it.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.NodeColorStyle;

/**
 * ノードカラースタイルの編集を行うダイアログ。
 */
public class EditNodeColorStyleDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** 新規の接頭辞。 */
	private static final String PREFIX = "新規スタイル";

	/** 新規名の限界。 */
	private static final int MAX_INDEX = Integer.MAX_VALUE - 1;

	/** コンテキスト。 */
	private TreeEditorContext context;

	/**
	 * 編集中の文書設定。
	 * editingConfig#getNodeColorStylesは返値の中身は編集しないで下さい。
	 */
	private DocumentStyle editingConfig;

	/** OKでtrue、キャンセルでfalse。 */
	private boolean completed;

	/** スタイル一覧。 */
	private JList styleList;

	/** スタイルリストモデル。 */
	private DefaultListModel styleModel;

	public EditNodeColorStyleDialog(TreeEditorFrame frame,
			TreeEditorContext context) {
		// The third argument makes the dialog modal, which is what lets showDialog wait on
		// setVisible.
		super(frame, "ノードスタイルの設定", true);

		if (frame == null || context == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;

		this.completed = false;
		// The dialog works on a copy of the frame model's style, so nothing reaches the frame
		// unless the caller applies what showDialog returns.
		this.editingConfig = frame.getModel().getStyle().copy();
		// The list model must exist before init runs, because init builds the JList directly on
		// it.
		this.styleModel = toListModel(editingConfig.getNodeColorStyles());
		this.styleList = null;
		init(context);

		// 大体手頃なサイズで表示
		setSize(300, 500);
		// This is called after setSize so that centring over the frame uses the final 300 by 500
		// size.
		setLocationRelativeTo(frame);
	}

	/**
	 * ダイアログを表示する。
	 * @return OKが押されたときは編集後のスタイルがセットされた文書設定。
	 * キャンセルされた場合はnull。
	 */
	public DocumentStyle showDialog() {
		// This call blocks until a ButtonAction hides the dialog or the user closes it with the
		// window's close box. Closing by the box hides it with completed still false, so the
		// result is null.
		setVisible(true);

		if (!completed) {
			return null;
		}

		// The model is copied back only here, after OK, so the returned style holds the styles in
		// their on-screen order, including every addition, replacement and removal.
		editingConfig.setNodeColorStyles(toList(styleModel));
		return editingConfig;
	}

	/**
	 * 初期化。
	 * @param context コンテキスト。
	 */
	private void init(TreeEditorContext context) {

		if (context == null) {
			throw new IllegalArgumentException();
		}

		// ペインを取得
		Container contentPane = this.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		// One constraints object is reused for all four parts, so each section must set every
		// field it relies on. For example, anchor stays NORTHWEST from the edit buttons until the
		// OK row sets SOUTHEAST.
		GridBagConstraints c = new GridBagConstraints();

		//-----------------
		// メッセージ
		c.gridheight = 1;
		// The message spans both columns of row 0 and takes no extra height.
		c.gridwidth = 2;
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(8, 8, 8, 8);
		c.gridx = 0;
		c.gridy = 0;
		JComponent message = new JLabel("スタイルの定義を編集してください。");
		contentPane.add(message, c);
		layout.setConstraints(message, c);

		//-----------
		// スタイル一覧
		c.weightx = 1.0d;
		// Only the list has weighty 1, so it takes all spare vertical space when the dialog is
		// resized.
		c.weighty = 1.0d;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		styleList = new JList(styleModel);
		styleList.setCellRenderer(new NodeColorStyleRenderer());
		JScrollPane list = new JScrollPane(styleList);
		contentPane.add(list, c);
		layout.setConstraints(list, c);

		//----------------------
		// 操作ボタン
		c.weightx = 0.0d;
		// The edit buttons sit in column 1 beside the list and are anchored to the top, so they do
		// not stretch with the list's height.
		c.weighty = 0.0d;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 1;
		JPanel editButtonPanel = this.createEditButtonPanel(styleList);
		contentPane.add(editButtonPanel, c);
		layout.setConstraints(editButtonPanel, c);

		//--------------
		// OK/キャンセル
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		// The OK/Cancel row spans both columns and keeps its preferred size in the bottom-right
		// corner.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.gridy = 2;
		c.gridx = 0;
		c.gridwidth = 2;
		JComponent buttonPanel = createButtonPanel();
		contentPane.add(buttonPanel, c);
		layout.setConstraints(buttonPanel, c);

	}

	/**
	 * スタイル設定リストをリストモデルに変換して返す。
	 *
	 * @param styles スタイルリスト。null不可。
	 * @return リストモデル。
	 */
	private DefaultListModel toListModel(List<NodeColorStyle> styles) {
		if (styles == null) {
			throw new IllegalArgumentException();
		}

		DefaultListModel listModel = new DefaultListModel();

		// The same style objects are added in list order, and an empty list gives an empty model.
		for (int i = 0; i < styles.size(); ++i) {
			NodeColorStyle style = styles.get(i);
			listModel.addElement(style);
		}

		return listModel;
	}

	/**
	 * スタイルモデルをリストに戻して返す。
	 */
	private List<NodeColorStyle> toList(DefaultListModel model) {
		if (model == null) {
			throw new IllegalArgumentException();
		}

		ArrayList<NodeColorStyle> styles = new ArrayList<NodeColorStyle>();
		for (int i = 0; i < model.getSize(); ++i) {
			// The cast holds because every element put into the model comes from toListModel or
			// from the add and edit actions, all of type NodeColorStyle.
			NodeColorStyle style = (NodeColorStyle)model.getElementAt(i);
			styles.add(style);
		}

		return styles;
	}

	/**
	 * 編集ボタンパネルを生成して返す。
	 *
	 * @param list スタイル一覧。
	 * @return パネル。
	 */
	private JPanel createEditButtonPanel(JList list) {
		if (list == null) {
			throw new IllegalArgumentException();
		}

		// The grid has three rows, one per action, spaced 8 pixels apart.
		GridLayout layout = new GridLayout(3, 1);
		JPanel buttonPanel = new JPanel(layout);
		layout.setVgap(8);
		// One instance serves both the Edit button and double-clicks on the list, so both paths
		// run the same doEdit.
		final ChangeStyleAction changeStyleAction
			= new ChangeStyleAction(this);
		buttonPanel.add(new JButton(new AddStyleAction(this)));
		buttonPanel.add(new JButton(changeStyleAction));
		buttonPanel.add(new JButton(new RemoveStyleAction()));
		list.addMouseListener(changeStyleAction);

		return buttonPanel;
	}

	/**
	 * ボタンパネルの生成。
	 * @return パネル。
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(createOKButton());
		buttonPanel.add(createCancelButton());

		return buttonPanel;
	}

	/**
	 * OKボタンの生成。
	 * @return ボタン。
	 */
	private JButton createOKButton() {
		JButton button = new JButton("OK");
		button.addActionListener(new ButtonAction(true));

		return button;
	}

	/**
	 * キャンセルボタンの生成。
	 * @return ボタン。
	 */
	private JButton createCancelButton() {
		JButton button = new JButton("キャンセル");
		button.addActionListener(new ButtonAction(false));

		return button;
	}

	/**
	 * 使用可能な新しいスタイル名を返す。
	 */
	private String getNewName() {
		// This tries PREFIX followed by 1, 2, 3 and so on, and returns the first name not found in
		// the model. With PREFIX+1 and PREFIX+3 present, it returns PREFIX+2. The bound keeps
		// count from overflowing.
		for (int count = 1; count < MAX_INDEX; ++count) {
			String newName = PREFIX + count;
			if (!existsName(newName)) {
				return newName;
			}
		}

		// あり得ない。
		throw new IllegalStateException();
	}

	/**
	 * 指定された名前が既にスタイル設定に存在するかどうかを返す。
	 *
	 * @param name 名前。
	 * @return 既に存在しているならばtrue。
	 */
	private boolean existsName(String name) {

		if (name == null) {
			throw new IllegalArgumentException();
		}

		for (int i = 0; i < styleModel.getSize(); ++i) {
			NodeColorStyle style = (NodeColorStyle)styleModel.getElementAt(i);
			// Names are compared exactly and case-sensitively against the current model, so names
			// added in this session count. Every style in the model needs a non-null name, or this
			// equals call throws.
			if (style.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}

	//=============================================================
	// 内部クラス
	//=============================================================

	/**
	 * スタイル追加アクション。
	 */
	private class AddStyleAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		/** オーナー。 */
		private EditNodeColorStyleDialog owner;

		/**
		 * @param owner オーナー。null不可。
		 */
		public AddStyleAction(EditNodeColorStyleDialog owner) {
			super("追加...");

			if (owner == null) {
				throw new IllegalArgumentException();
			}

			this.owner = owner;
		}

		/**
		 * A blank style with a fresh unused name seeds the input dialog. The result is appended to
		 * the end of the list, unless the input dialog returns null, in which case the list is
		 * untouched.
		 */
		public void actionPerformed(ActionEvent event) {
			// ダイアログを開く
			NodeColorStyle baseStyle = new NodeColorStyle();
			baseStyle.setName(EditNodeColorStyleDialog.this.getNewName());
			InputNodeColorStyleDialog dlg
				= new InputNodeColorStyleDialog(EditNodeColorStyleDialog.this.context,
						owner, "スタイルの追加", baseStyle);
			NodeColorStyle style = dlg.showDialog();
			if (style == null) {
				return;
			}

			EditNodeColorStyleDialog.this.styleModel.addElement(style);
		}
	}

	/**
	 * スタイル編集アクション。
	 */
	private class ChangeStyleAction extends AbstractAction implements MouseListener {

		private static final long serialVersionUID = 1L;

		/** オーナー。 */
		private EditNodeColorStyleDialog owner;

		/**
		 * @param owner オーナー。null不可。
		 */
		public ChangeStyleAction(EditNodeColorStyleDialog owner) {
			super("編集...");

			if (owner == null) {
				throw new IllegalArgumentException();
			}

			this.owner = owner;
		}

		public void actionPerformed(ActionEvent event) {
			doEdit();
		}

		public void mouseClicked(MouseEvent event) {

			// A single click only selects a row; a click count of two or more opens the editor.
			if (event.getClickCount() < 2) {
				return;
			}
			doEdit();
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
		}

		public void mousePressed(MouseEvent event) {
		}

		public void mouseReleased(MouseEvent event) {
		}

		private void doEdit() {
			// The index is read before the input dialog opens and is reused to replace that same
			// row. With nothing selected, the edit is skipped.
			int selectedIndex = EditNodeColorStyleDialog.this.styleList.getSelectedIndex();
			if (selectedIndex < 0) {
				return;
			}
			NodeColorStyle baseStyle
				= (NodeColorStyle)EditNodeColorStyleDialog.this.styleModel.getElementAt(selectedIndex);

			// ダイアログを開く
			InputNodeColorStyleDialog dlg
				= new InputNodeColorStyleDialog(EditNodeColorStyleDialog.this.context,
						owner, "スタイルの変更", baseStyle);
			NodeColorStyle style = dlg.showDialog();
			if (style == null) {
				return;
			}

			// The row is replaced rather than changed in place, so the list order is kept and the
			// model notifies the list. A null result leaves the old style in place.
			EditNodeColorStyleDialog.this.styleModel.setElementAt(style, selectedIndex);
		}
	}

	/**
	 * スタイル削除アクション。
	 */
	private class RemoveStyleAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public RemoveStyleAction() {
			super("削除");
		}

		public void actionPerformed(ActionEvent event) {
			// With several rows selected, getSelectedIndex gives the lowest, and only that row is
			// removed. The removal happens at once without asking, and nothing happens when no row
			// is selected.
			int selectedIndex = EditNodeColorStyleDialog.this.styleList.getSelectedIndex();
			if (selectedIndex < 0) {
				return;
			}

			EditNodeColorStyleDialog.this.styleModel.removeElementAt(selectedIndex);
		}

	}

	/**
	 * ボタンアクション。
	 */
	private class ButtonAction implements ActionListener {

		private boolean ok;

		public ButtonAction(boolean ok) {
			this.ok = ok;
		}
		public void actionPerformed(ActionEvent ev) {
			if (ok) {
				// completed is set before hiding, because hiding ends the modal wait in
				// showDialog, which then reads it. Cancel only hides.
				EditNodeColorStyleDialog.this.completed = true;
			}
			EditNodeColorStyleDialog.this.setVisible(false);
		}

	}

}
