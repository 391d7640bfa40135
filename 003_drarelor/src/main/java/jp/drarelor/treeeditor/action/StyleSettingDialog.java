/*
 * Shows a modal dialog for editing a document style and returns the edited style only when the
 * user confirms with OK. The style from the current panel's model is copied once into
 * editingConfig, with its metadata definitions set aside in metadataDefs. Checkbox, combo box,
 * spinner, font and color listeners change editingConfig in place and repaint the previews. Each
 * preview is a read-only TreeEditorPanel whose context is CustomizedTreeEditorContext and whose
 * node content comes from ContentComponentFactoryImpl. The set-aside definitions and both handle
 * colors are written back only after setVisible(true) returns with completed set.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModelListener;
import jp.drarelor.treeeditor.ContentComponentFactory;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultContentComponentFactory;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.theme.HandleRenderer;
import jp.drarelor.treeeditor.theme.HandleRendererRegistry;

import say.swing.JFontChooser;

/**
 * スタイル設定用ダイアログボックス。
 */
public class StyleSettingDialog extends JDialog {

  /**
   * シリアルバージョンid。
   */
  private static final long serialVersionUID = 1L;

  /**
   * ダミーツリーノードの作成の際の最大レベル。
   */
  private static final int MAX_LEVEL = 10;

	/**
	 * Working style edited by every listener; stays null until createContextWrapper first runs, so
	 * anything that reads it must be built after the preview panel.
	 */
	private DocumentStyle editingConfig;
	/**
	 * Metadata definitions taken off the working copy while the dialog is open, so the previews
	 * show none; showDialog puts them back on OK.
	 */
	private MetadataDef[] metadataDefs;
  /**
   * Fresh configuration handed to the preview panels through
   * CustomizedTreeEditorContext.getConfig, instead of the main context's configuration.
   */
  private TreeEditorConfig dummyConfig = new TreeEditorConfig();

	/**
	 * Ten-level preview that listeners repaint after each style change.
	 */
	private TreeEditorPanel previewPanel;
	private JCheckBox changeOddColorCheckBox = null;
	private JCheckBox checkBoxVisibleCheckBox = null;
	private JComboBox handleStyleComboBox = null;
  /**
   * Editors for the topic and text handle colors; both are null until createHandleColorEditor
   * runs, and each one's refresh reads both.
   */
  private HandleColorManager topicHandleColor = null;
  private HandleColorManager textHandleColor = null;

	/**
	 * Set only by the OK button; showDialog checks it to tell OK from Cancel or closing the
	 * window.
	 */
	private boolean completed = false;

  /**
   * 指定された親フレームでダイアログを構築する。
   * @param frame 親フレーム。
   * @param context メインコンテキスト。
   * @throws InterruptedException コンポーネント設定作成時に割り込みが発生したときにスローされる。
   */
	public StyleSettingDialog(TreeEditorFrame frame, TreeEditorContext context)
          throws InterruptedException {
		super(frame, "スタイルの設定", true);
		// init runs before setSize because it builds the whole content pane, including
		// editingConfig, which showDialog later returns.
		init(frame.getTreeEditorPanel(), context);
		this.setSize(800, 540);
		this.setLocationRelativeTo(frame);
	}

	/**
	 * ダイアログを開く。
	 * @return OKボタンで終了した場合は編集後のスタイル。それ以外はnull。
	 */
	public DocumentStyle showDialog() {
		// The dialog is modal, so this call blocks until ButtonAction or the window's close hides
		// it.
		setVisible(true);
		if ( !completed ) {
			return null;
		}
		// Put back the metadata definitions that createContextWrapper took off the copy.
		editingConfig.setMetadataDefs(metadataDefs);
    // Both colors are read again from the combo boxes, so the result matches their final
    // selections even if no refresh happened.
    editingConfig.setTopicHandleColor(topicHandleColor.getColor());
    editingConfig.setTextHandleColor(textHandleColor.getColor());
		return editingConfig;
	}


  /**
   * ダイアログを初期化する。
   * @param parent 現在のツリーエディタパネル。
   * @param context メインコンテキスト。
   * @throws InterruptedException コンポーネント設定作成時に割り込みが発生したときにスローされる。
   */
	private void init(TreeEditorPanel parent, TreeEditorContext context)
          throws InterruptedException {
		Container contentPane = this.getContentPane();

		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		c.gridheight = 1;
		// Twelve columns wide, matching the twelve cells that HandleColorManager.createPanel
		// places on each color row: a title, a preview and five label and combo box pairs.
		c.gridwidth  = 12;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(8, 8, 8, 8);
		c.gridx = 0;
		c.gridy = 0;
		JComponent message = new JLabel("各レベルのスタイルを変更してください。");
		contentPane.add(message, c);
		layout.setConstraints(message, c);

		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		// This must run first, because its call to createContextWrapper creates editingConfig,
		// which the checkbox and combo box builders below read.
		JComponent editorPanel = createTreeEditorPanel(parent, context);
		contentPane.add(editorPanel, c);
		layout.setConstraints(editorPanel, c);

		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 2;
		JCheckBox checkBox = createOddColorCheckBox();
		contentPane.add(checkBox, c);
		layout.setConstraints(checkBox, c);

		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 3;
		checkBox = createCheckBoxVisibleCheckBox();
		contentPane.add(checkBox, c);
		layout.setConstraints(checkBox, c);

		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 4;
		JLabel label = new JLabel("ハンドルスタイル");
		contentPane.add(label, c);
		layout.setConstraints(label, c);

		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 11;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 1;
		c.gridy = 4;
		// The combo box sits in columns 1 to 11 of row 4, with its label in column 0.
		JComboBox comboBox = createHandleStyleComboBox();
		contentPane.add(comboBox, c);
		layout.setConstraints(comboBox, c);

    // The color editors take rows 5 and 6, so nextY comes back as 7 and the buttons go on the row
    // after them.
    int nextY = 5;
    nextY = createHandleColorEditor(parent, context, contentPane, layout, c, nextY);

		c.weightx = 1;
		c.weighty = 0;
		// createHandleColorEditor leaves c at gridx 11 and gridwidth 1, so both are reset here
		// before the button row.
		c.gridwidth = 12;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.gridx = 0;
		c.gridy = nextY;
		JComponent buttonPanel = createButtonPanel();
		contentPane.add(buttonPanel, c);
		layout.setConstraints(buttonPanel, c);
	}

  /**
   * サンプルツリーエディタパネルを作成する。
   * @param parent 現在のツリーエディタパネル。
   * @param context メインコンテキスト。
   * @throws InterruptedException コンポーネント設定作成時に割り込みが発生したときにスローされる。
   */
	private JComponent createTreeEditorPanel(TreeEditorPanel parent,
          TreeEditorContext context) throws InterruptedException {
		TreeNode previewTree = createPreviewTree();

		LevelMarker levelMarker = new LevelMarker();
		// createContextWrapper is evaluated as an argument here, so editingConfig already exists
		// when setModel below passes it to the model.
		TreeEditorPanel editorPanel = new TreeEditorPanel(
                createContextWrapper(parent, context), levelMarker);
		// The preview is read-only, and most methods of the wrapped context throw
		// UnsupportedOperationException.
		editorPanel.setEditable(false);
		editorPanel.setContentComponentFactory(
                new ContentComponentFactoryImpl(context, parent));
		// The preview model shares the real panel's data store and model context but renders
		// editingConfig, so any style change shows after a repaint.
		editorPanel.setModel(new TreeEditorModel(
                previewTree, editingConfig, parent.getModel().getDataStore()),
                parent.getModelContext());

		// Stored so that listeners can call repaintAll after changing editingConfig.
		this.previewPanel = editorPanel;
		return new JScrollPane(editorPanel);
	}

  /**
   * ボタンパネルを作成する。
   * @return ボタンパネル。
   */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(createOKButton());
		buttonPanel.add(createCancelButton());
		return buttonPanel;
	}

  /**
   * 偶数行に背景色を付ける設定のチェックボックスを作成する。
   * @return チェックボックス。
   */
	private JCheckBox createOddColorCheckBox() {
		changeOddColorCheckBox = new JCheckBox("1行ごとに背景色を切り替え");
		// The initial state comes from the working copy, so reopening after Cancel still shows the
		// saved style.
		changeOddColorCheckBox.setSelected(editingConfig.isChangeOddColor());
		changeOddColorCheckBox.addChangeListener(new ChangeOddColorCheckBoxListener());
		return changeOddColorCheckBox;
	}

  /**
   * チェックボックスを表示するかの設定のチェックボックスを作成する。
   * @return チェックボックス。
   */
	private JCheckBox createCheckBoxVisibleCheckBox() {
		checkBoxVisibleCheckBox = new JCheckBox("チェックボックスを表示する");
		checkBoxVisibleCheckBox.setSelected(editingConfig.isCheckBoxVisible());
		checkBoxVisibleCheckBox.addChangeListener(new CheckBoxVisibleCheckBoxListener());
		return checkBoxVisibleCheckBox;
	}

  /**
   * ハンドルスタイルのコンボボックスを作成する。
   * @return ハンドルスタイルのコンボボックス。
   */
	private JComboBox createHandleStyleComboBox() {
		// The model is filled from HandleRendererRegistry in its iteration order;
		// DefaultComboBoxModel selects the first item added, so that item shows when no stored
		// name matches.
		HandleStyleComboBoxModel model = new HandleStyleComboBoxModel();
		handleStyleComboBox = new JComboBox(model);
		String curName = editingConfig.getHandleStyleClassname();
		// With a null name nothing is matched, and editingConfig is not changed until the user
		// picks an item.
		if ( curName != null ) {
			for ( int i=0; i < model.getSize(); i++ ) {
				HandleRendererItem item = (HandleRendererItem)model.getElementAt(i);
				// Items are matched by the renderer's class name, the same string
				// HandleStyleComboBoxListener stores; if several match, the last one stays
				// selected.
				if ( item.renderer.getClass().getName().equals(curName) ) {
					handleStyleComboBox.setSelectedItem(item);
				}
			}
		}
		// The listener is added after the initial selection, so that selection does not fire it;
		// firing would call refresh on the color managers, which are still null at this point.
		handleStyleComboBox.addItemListener(new HandleStyleComboBoxListener());
		return handleStyleComboBox;
	}

  /**
   * ハンドル色の設定コンポーネント一式を追加する。
   * @param parent 現在のツリーエディタパネル。
   * @param context メインコンテキスト。
   * @param container 追加先のコンテナ。
   * @param layout 追加先のコンテナに割り当てられたGridBagLayout。
   * @param c 現在のGridBagConstraints。
   * @param beginY 一行目のy軸の番号。
   * @return 次に追加すべきy軸の番号。
   * @throws InterruptedException コンポーネント設定作成時に割り込みが発生したときにスローされる。
   * @throws IllegalArgumentException parent、context、container、layout、cがnullのときにスローされる。
   */
  private int createHandleColorEditor(TreeEditorPanel parent,
          TreeEditorContext context, Container container, GridBagLayout layout,
          GridBagConstraints c, int beginY) throws InterruptedException {
    // Every reference argument is required; beginY may be any int.
    if ( parent == null || context == null
            || container == null || layout == null || c == null ) {
      throw new IllegalArgumentException();
    }

    topicHandleColor = new HandleColorManager();
    c.insets = new Insets(2, 8, 2, 8);
    c.gridy  = beginY;
    topicHandleColor.createPanel("トピック", editingConfig.getTopicHandleColor(),
            parent, context, container, layout, c);
    // One row per manager, so for beginY 5 the rows are 5 and 6, and 7 is returned.
    beginY++;

    textHandleColor = new HandleColorManager();
    c.insets = new Insets(2, 8, 2, 8);
    c.gridy  = beginY;
    textHandleColor.createPanel("本文", editingConfig.getTextHandleColor(),
            parent, context, container, layout, c);
    beginY++;

    return beginY;
  }

  /**
   * OKボタンを作成する。
   * @return OKボタン。
   */
	private JButton createOKButton() {
		JButton button = new JButton("OK");
		// true marks the button as OK, so its listener sets completed before hiding the dialog.
		button.addActionListener(new ButtonAction(true));
		return button;
	}

  /**
   * キャンセルボタンを作成する。
   * @return キャンセルボタン。
   */
	private JButton createCancelButton() {
		JButton button = new JButton("キャンセル");
		// false leaves completed unchanged, so showDialog returns null.
		button.addActionListener(new ButtonAction(false));
		return button;
	}


  /**
   * ダミーツリーノードを作成する。
   * @return ダミーツリーノード。
   */
	private TreeNode createPreviewTree() {
		// Builds a single chain: each new node becomes the only child of the one before it, giving
		// depths 0 to 9.
		TreeNode lastNode = null;
		TreeNode rootNode = null;
		for ( int i=0; i < MAX_LEVEL; i++ ) {
			TreeNode node = new TreeNode();
			// The tenth node, at depth 9, is labelled as covering level 10 and above; the other
			// labels use depth plus 1.
			if ( i == MAX_LEVEL - 1) {
				node.setText("レベル" + String.valueOf(i+1) + "以上のノード");
			} else {
				node.setText("レベル" + String.valueOf(i+1) + "ノード");
			}
			if ( lastNode != null ) {
				lastNode.add(node);
			} else {
				rootNode = node;
			}
			lastNode = node;
		}
		return rootNode;
	}

  /**
   * サンプルツリーエディタパネルに渡すTreeEditorContextのインスタンスを作成する。
   * @param panel 現在のツリーエディタパネル。
   * @param context メインコンテキスト。
   * @return ラッピングされたTreeEditorContext。
   */
  private TreeEditorContext createContextWrapper(TreeEditorPanel panel,
          TreeEditorContext context) {
    // The style is read from the real panel's model, but a copy is taken only on the first call;
    // later calls from the color managers reuse the working copy.
    DocumentStyle source = panel.getModel().getStyle();
    if ( editingConfig == null ) {
      editingConfig = source.copy();
      metadataDefs = editingConfig.getMetadataDefs();
      // An empty array rather than null, so code that reads the definitions sees a length of zero.
      editingConfig.setMetadataDefs(new MetadataDef[] {});
    }
    // Each call returns a new wrapper, but every wrapper returns the same dummyConfig.
    return new CustomizedTreeEditorContext(context);
  }

  /**
   * ノード編集用ボタンパネルを作成する。
   * @param nodePanel 対象のノードパネル。
   * @return ノード編集用ボタンパネル。
   */
  private JPanel createEditButtonPanel(TreeNodePanel nodePanel) {
    // FlowLayout.RIGHT keeps the indent spinner and font button together at the right of each
    // preview row.
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel.add(createIndentField(nodePanel));
    panel.add(createStyleButton(nodePanel));
    return panel;
  }

  /**
   * インデントの入力フィールドを作成する。
   * @param nodePanel 対象のノードパネル。
   * @return インデントの入力フィールド。
   */
  private JSpinner createIndentField(TreeNodePanel nodePanel) {
    // The no-argument model starts at 0 with step 1; the bounds allow indents from 0 to 1000.
    SpinnerNumberModel model = new SpinnerNumberModel();
    model.setMinimum(0);
    model.setMaximum(1000);
    JSpinner spinner = new JSpinner(model);
    // Level counts parents, so the root is 0 and the deepest preview node is 9.
    int level = getLevel(nodePanel.getNode());
    // Indent styles are indexed by level minus 1, so the root has no indent entry and its spinner
    // stays disabled at 0; a node at level 3 shows the entry at index 2.
    if ( level > 0 ) {
      model.setValue(editingConfig.getNodeStyles().get(level-1).getIndentSize());
      spinner.setEnabled(true);
    } else {
      spinner.setEnabled(false);
    }
    // The listener gets the same model whose value it reads, so every spinner change writes that
    // value back to the node's style.
    spinner.addChangeListener(new ChangeSpinnerAction(nodePanel, model));
    return spinner;
  }

  /**
   * ノードスタイル編集用ボタンを作成する。
   * @param nodePanel 対象のノードパネル。
   * @return ノードスタイル編集用ボタン。
   */
  private JButton createStyleButton(TreeNodePanel nodePanel) {
    JButton button = new JButton("フォント...");
    button.addActionListener(new ChangeFontAction(nodePanel));
    return button;
  }

  /**
   * 対象ノードのレベルを取得する。
   * @param node 対象ノード。
   * @return 対象ノードのレベル。最上位は0。
   */
  private int getLevel(TreeNode node) {
    // Walks parent links up to the root, counting one step for each link.
    TreeNode target = node;
    int count = 0;
    while ( target.getParent() != null ) {
      target = target.getParent();
      count++;
    }
    return count;
  }

  /**
   * コンテントコンポーネントを作成するためのファクトリー。
   */
  private class ContentComponentFactoryImpl implements ContentComponentFactory {

    /**
     * Builds the normal content components; this class only wraps them and adds the edit controls.
     */
    private DefaultContentComponentFactory baseFactory;

    public ContentComponentFactoryImpl(TreeEditorContext context,
            TreeEditorPanel panel) {
      this.baseFactory = new DefaultContentComponentFactory(context, panel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent create(TreeNodePanel nodePanel, boolean editable,
            boolean textEditable) {
      // The editable flags passed in are ignored; false is always passed, so preview text cannot
      // be edited whatever the panel requests.
      JComponent component = baseFactory.create(nodePanel, false, false);
      JPanel panel = new ContentPanel(new BorderLayout());
      panel.add(component, BorderLayout.CENTER);
      // Each content row gets its own spinner and font button, bound to this nodePanel.
      panel.add(createEditButtonPanel(nodePanel), BorderLayout.EAST);
      return panel;
    }

    /**
     * メタデータ名を表示するコンポーネントとして、
     * 背景色をコントロールできるように不透明なJLabelを作成して返す。
     */
    @Override
    public JComponent createMetadata(TreeNodePanel nodePanel, int index,
            boolean editable, boolean textEditable) {
      if ( nodePanel == null ) {
        throw new IllegalArgumentException();
      }
      DocumentStyle style = nodePanel.getTreeEditorPanel().getModel().getStyle();
      MetadataDef[] metadatas = style.getMetadataDefs();
      // index is used as given, so it must lie within the style's metadata array; the working
      // copy's array is empty while the dialog is open.
      MetadataDef metadata = metadatas[index];
      JLabel label = new JLabel(metadata.getName());
      // A JLabel is transparent by default; making it opaque lets a background color set by the
      // panel be painted.
      label.setOpaque(true);
      return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose(JComponent comp) {
      this.baseFactory.dispose(comp);
    }

  }

  /**
   * setForegroundなどのメソッドを上書きしたJPanel。
   * 親パネルと子コンポーネントの色などを同期する。
   */
  private class ContentPanel extends JPanel {

    /**
     * シリアルバージョンid。
     */
    private static final long serialVersionUID = 1L;

    public ContentPanel(LayoutManager layoutManager) {
      super(layoutManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackground(Color bg) {
      super.setBackground(bg);
      // Copies the color to the children present at the time of the call; components added later
      // keep their own color.
      for ( int i=0; i < this.getComponentCount(); i++ ) {
        Component comp = this.getComponent(i);
        comp.setBackground(bg);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFont(Font font) {
      super.setFont(font);
      for ( int i=0; i < this.getComponentCount(); i++ ) {
        Component comp = this.getComponent(i);
        comp.setFont(font);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setForeground(Color fg) {
      super.setForeground(fg);
      for ( int i=0; i < this.getComponentCount(); i++ ) {
        Component comp = this.getComponent(i);
        comp.setForeground(fg);
      }
    }

  }

  /**
   * ノードスタイルを編集するダイアログの表示を行うアクションリスナー。
   */
  private class ChangeFontAction implements ActionListener {

    private TreeNodePanel nodePanel;

    public ChangeFontAction(TreeNodePanel nodePanel) {
      super();
      this.nodePanel = nodePanel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
      // Font styles use the node's level as the index, so the root uses index 0 and the deepest
      // preview node index 9, and the list needs at least MAX_LEVEL entries.
      List<NodeStyle> nodeStyles = editingConfig.getNodeStyles();
      NodeStyle targetStyle = nodeStyles.get(getLevel(nodePanel.getNode()));
      JFontChooser fontChooser = new JFontChooser();
      fontChooser.setSelectedFontFamily(targetStyle.getFontName());
      fontChooser.setSelectedFontSize(targetStyle.getFontSize());
      fontChooser.setSelectedFontStyle(targetStyle.getFontStyle());
      // Opened over the node panel; cancel or closing the chooser returns early with no change.
      int ret = fontChooser.showDialog(this.nodePanel);
      if ( ret != JFontChooser.OK_OPTION ) {
        return;
      }
      targetStyle.setFontName(fontChooser.getSelectedFontFamily());
      targetStyle.setFontSize(fontChooser.getSelectedFontSize());
      targetStyle.setFontStyle(fontChooser.getSelectedFontStyle());
      // The list changed in place is passed back to the setter, and the preview is repainted so
      // the new font shows.
      editingConfig.setNodeStyles(nodeStyles);
      previewPanel.repaintAll();
    }

  }

  /**
   * インデントのスピンナーのアクションリスナー。プレビューを更新する。
   */
  private class ChangeSpinnerAction implements ChangeListener {

    private TreeNodePanel nodePanel;
    private SpinnerNumberModel model;

    public ChangeSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
      this.nodePanel = nodePanel;
      this.model = model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(ChangeEvent ev) {
      // The same level minus 1 indexing as createIndentField, so the root's spinner, which is
      // disabled, never writes.
      int level = getLevel(this.nodePanel.getNode()) - 1;
      if ( level < 0 ) {
        return;
      }

      List<NodeStyle> nodeStyles = editingConfig.getNodeStyles();
      NodeStyle targetStyle = nodeStyles.get(level);

      // The model's values are Integers from 0 to 1000, set by createIndentField, so this cast
      // holds.
      targetStyle.setIndentSize(((Integer)this.model.getValue()).intValue());
      editingConfig.setNodeStyles(nodeStyles);
      previewPanel.repaintAll();
    }

  }

  /**
   * TreeEditorContextをラッピングするクラス。
   */
  private class CustomizedTreeEditorContext extends TreeEditorContext {

    /**
     * Wrapped main context; only getComponentMaker passes calls through to it.
     */
    private TreeEditorContext context;

    public CustomizedTreeEditorContext(TreeEditorContext context) {
      this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized TreeEditorModelContext
            createModelContext(File file) throws IOException {
      // File, undo, clipboard and config operations all throw, so the preview panels must not
      // start any of them; they are created read-only.
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized TreeEditorModelContext
            createNewModelContext() throws IOException {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void execute(Operation op) {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void fileOpened(boolean enableUndo, OperationList opList) {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void fileSaved() {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentMaker getComponentMaker() {
      // The preview panels get the same components as the main editor.
      return context.getComponentMaker();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void redoOrRepeat() {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveConfig() {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeEditorConfig getConfig() {
      // Config reads from the preview panels go to the dialog's own configuration, not the main
      // one.
      return dummyConfig;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCopyObject(TransferableTypeSelector selector)
            throws UnsupportedFlavorException, IOException {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileManager getSystemFileManager() {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeEditorModelContext getSystemModelContext() {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isDirty() {
      // Always false, so the preview panels never show unsaved changes.
      return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lostOwnership(Clipboard source, Transferable trans) {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openSystemViewer(File file) throws IOException {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setComponentMaker(ComponentMaker componentMaker) {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCopyNode(TreeNode[] copyNodes, DataStore dataStore) {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized OperationList getOperationList() {
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void undo() {
      throw new UnsupportedOperationException();
    }

  }

  /**
   * OKボタン、キャンセルボタンのアクションリスナー。
   */
  private class ButtonAction implements ActionListener {

    /**
     * Chooses between OK, which confirms, and Cancel, which only closes.
     */
    private boolean ok;

    public ButtonAction(boolean ok) {
      this.ok = ok;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
      if ( ok ) {
        completed = true;
      }
      // Hiding the modal dialog ends the setVisible(true) call in showDialog.
      setVisible(false);
    }

  }

  /**
   * 偶数行に背景色を付ける設定が変更されたときのリスナー。
   */
  private class ChangeOddColorCheckBoxListener implements ChangeListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      // A ChangeListener on a checkbox also fires on rollover and press, so this runs often; it
      // reads isSelected each time, so it always writes the current state.
      editingConfig.setChangeOddColor(changeOddColorCheckBox.isSelected());
    }
  }

  /**
   * チェックボックスを表示するかの設定が変更されたときのリスナー。
   */
  private class CheckBoxVisibleCheckBoxListener implements ChangeListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      editingConfig.setCheckBoxVisible(checkBoxVisibleCheckBox.isSelected());
      // Unlike the alternating-color setting, this change is repainted at once.
      previewPanel.repaintAll();
    }
  }

  /**
   * ハンドルスタイルのコンボボックスのモデル。
   */
  private class HandleStyleComboBoxModel extends DefaultComboBoxModel {

    /**
     * シリアルバージョンid。
     */
    private static final long serialVersionUID = 1L;

    public HandleStyleComboBoxModel() {
      // Items follow the registry's iteration order, and each wraps one renderer.
      Iterator<HandleRenderer> it = HandleRendererRegistry.getInstance().renderers();
      while ( it.hasNext() ) {
        HandleRenderer renderer = it.next();
        addElement(new HandleRendererItem(renderer));
      }
    }

  }

  /**
   * ハンドルスタイルのコンボボックスの項目。
   */
  private class HandleRendererItem {

    private HandleRenderer renderer;

    public HandleRendererItem(HandleRenderer renderer) {
      // A null renderer would break toString and the class-name matching, so it is rejected here.
      if ( renderer == null ) {
        throw new IllegalArgumentException();
      }
      this.renderer = renderer;
    }

    /**
     * {@inheritDoc}
     * @return ハンドルスタイルの名前。
     */
    @Override
    public String toString() {
      return renderer.getName();
    }

  }

  /**
   * ハンドルスタイルのコンボボックス内の項目選択変更時のリスナー。
   */
  private class HandleStyleComboBoxListener implements ItemListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
      // An ItemEvent fires for both the deselected and the selected item; reading the current
      // selection instead of the event item makes both calls write the same new value.
      Object o = handleStyleComboBox.getSelectedItem();
      if ( o == null ) {
        return;
      }
      HandleRendererItem item = (HandleRendererItem)o;
      // The class name, not the display name, is what createHandleStyleComboBox matches against
      // when the dialog opens again.
      editingConfig.setHandleStyleClassname(item.renderer.getClass().getName());
      // Both color previews are refreshed because the handle drawing changes with the renderer.
      topicHandleColor.refresh();
      textHandleColor.refresh();
      previewPanel.repaintAll();
    }
  }

  /**
   * ハンドル色編集コンポーネントの一式をまとめた管理用コンポーネント。
   */
  private class HandleColorManager implements SVButtonModelListener {

    /**
     * Preview handle drawn with this manager's colors; it is built in createPanel, so refresh and
     * getColor need createPanel to have run.
     */
    private ControlLabel label = null;
    private ColorComboBox background1 = null;
    private ColorComboBox background2 = null;
    private ColorComboBox border = null;
    private ColorComboBox faceHighlight = null;
    private ColorComboBox faceShadow = null;

    public HandleColorManager() {
      super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void listAdded(SVButtonModel source, ListModel newModel) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectionChanged(SVButtonModel source) {
      // Any change in one of this manager's five combo boxes goes through refresh.
      refresh();
    }

    /**
     * 編集内容をハンドルに適用する。 
     */
    public void refresh() {
      // Both managers' colors are written back, not only this one's, so this needs
      // topicHandleColor and textHandleColor to both exist.
      editingConfig.setTopicHandleColor(topicHandleColor.getColor());
      editingConfig.setTextHandleColor(textHandleColor.getColor());
      label.setHandleColor(getColor());
    }

    /**
     * ハンドル色設定用コンポーネントをコンテナに追加する。
     * @param title コンポーネントのタイトル名。
     * @param baseColor 設定するハンドル色の初期値。
     * @param parent 現在のツリーエディタパネル。
     * @param context メインコンテキスト。
     * @param container 追加先のコンテナ。
     * @param layout 追加先のコンテナに割り当てられたGridBagLayout。
     * @param c 現在のGridBagConstraints。
     * @throws IllegalArgumentException title、baseColor、parent、context、container、layout、cがnullのときにスローされる。
     * @throws InterruptedException コンポーネント設定作成時に割り込みが発生したときにスローされる。
     */
    public void createPanel(String title, HandleColor baseColor, TreeEditorPanel parent,
            TreeEditorContext context, Container container, GridBagLayout layout, GridBagConstraints c)
            throws InterruptedException {
      if ( title == null || baseColor == null || parent == null || context == null
              || container == null || layout == null || c == null ) {
        throw new IllegalArgumentException();
      }

      // A root with one child gives the preview panel a node to draw; the label below shows the
      // root's handle.
      TreeNode previewTree = new TreeNode();
      previewTree.add(new TreeNode());

      LevelMarker levelMarker = new LevelMarker();
      // Calling createContextWrapper again reuses editingConfig, because it was already set when
      // the main preview was built.
      TreeEditorPanel editorPanel = new TreeEditorPanel(
              createContextWrapper(parent, context), levelMarker);
      editorPanel.setEditable(false);
      editorPanel.setContentComponentFactory(
              new ContentComponentFactoryImpl(context, parent));

      // This small model also uses editingConfig, so it picks up handle style changes.
      TreeEditorModel model = new TreeEditorModel(
              previewTree, editingConfig, parent.getModel().getDataStore());
      editorPanel.setModel(model, parent.getModelContext());

      // false is passed to ControlLabel for this preview; its meaning is defined by ControlLabel
      // itself.
      this.label = new ControlLabel(model, editorPanel.getPanel(previewTree), false);

      // Each combo box starts from one part of the stored handle color; a null part makes
      // createColorComboBox throw IllegalArgumentException.
      this.background1 = createColorComboBox(context, baseColor.getBackground1());
      this.background2 = createColorComboBox(context, baseColor.getBackground2());
      this.border = createColorComboBox(context, baseColor.getBorder());
      this.faceHighlight = createColorComboBox(context, baseColor.getFaceHighlight());
      this.faceShadow = createColorComboBox(context, baseColor.getFaceShadow());

      // Cells run from gridx 0 to 11 on the row set by the caller: title, preview, then five label
      // and combo box pairs, filling the twelve columns that init uses.
      c.gridwidth = 1;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx = 0;
      // GridBagLayout keeps its own copy of c for each component, so changing c for the next cell
      // does not move the cells already placed.
      add(new JLabel(title), container, layout, c);

      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(this.label, container, layout, c);

      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(new JLabel("背景色1"), container, layout, c);

      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(this.background1, container, layout, c);

      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(new JLabel("背景色2"), container, layout, c);

      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(this.background2, container, layout, c);

      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(new JLabel("境界線色"), container, layout, c);

      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(this.border, container, layout, c);

      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(new JLabel("表面ハイライト"), container, layout, c);

      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(this.faceHighlight, container, layout, c);

      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      add(new JLabel("表面影"), container, layout, c);

      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(2, 8, 2, 8);
      c.gridx++;
      // The last cell, at gridx 11; c is left in this state and the caller resets it.
      add(this.faceShadow, container, layout, c);

      // The preview is painted only after all five combo boxes exist, because getColor reads each
      // of them.
      this.label.setHandleColor(getColor());
    }

    /**
     * 編集中のハンドル色を取得する。
     * @return 編集中のハンドル色。
     */
    public HandleColor getColor() {
      // Builds a new HandleColor on each call from the current selections, so callers never share
      // a mutable object with this manager.
      HandleColor color = new HandleColor();
      color.setBackground1(this.background1.getSelectedColor());
      color.setBackground2(this.background2.getSelectedColor());
      color.setBorder(this.border.getSelectedColor());
      color.setFaceHighlight(this.faceHighlight.getSelectedColor());
      color.setFaceShadow(this.faceShadow.getSelectedColor());
      return color;
    }

    /**
     * 指定したコンポーネントをコンテナに対して追加する。
     * @param comp 追加するコンポーネント。
     * @param container 追加先のコンテナ。
     * @param layout 追加先のコンテナに割り当てられたGridBagLayout。
     * @param c 現在のGridBagConstraints。
     * @throws IllegalArgumentException comp、container、layout、cがnullのときにスローされる。
     */
    private void add(Component comp, Container container, GridBagLayout layout, GridBagConstraints c) {
      if ( comp == null || container == null || layout == null || c == null ) {
        throw new IllegalArgumentException();
      }
      // Adding with c already registers the constraints; the setConstraints call below stores them
      // a second time.
      container.add(comp, c);
      layout.setConstraints(comp, c);
    }

    /**
     * ハンドル色選択用のコンボボックスを作成する。
     * @param context メインコンテキスト。
     * @param initColor 選択されている色の初期値。
     * @return ハンドル色選択用のコンボボックス。
     */
    private ColorComboBox createColorComboBox(TreeEditorContext context, Color initColor) {
      if ( context == null || initColor == null ) {
        throw new IllegalArgumentException();
      }
      // The model comes from the main context, not from the wrapper, which does not override this
      // method.
      ColorComboBoxModel model = context.createColorComboBoxModel();
      // The initial color is set before this manager is added as a listener, so the setup does not
      // call refresh while the other manager may still be null.
      model.setSelectedColor(initColor);
      model.addSVButtonModelListener(this);
      // The first argument, 1, is passed as given to the ColorComboBox constructor.
      ColorComboBox box = new ColorComboBox(1, model);
      return box;
    }

  }

}
