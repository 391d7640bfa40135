/*
 * Builds a modal dialog that edits a private copy of the open document's style and returns that
 * copy only when the user confirms. The copy is made once, in createContextWrapper. Both preview
 * tree panels render models bound to that same copy, so each control writes into the copy and then
 * calls invalidateAllNodes on the main preview to show the change. Double-clicking a preview node
 * opens a nested modal dialog for that node's depth; its spinners, font chooser and color pickers
 * write into the matching NodeStyle entry, and its Cancel restores a snapshot. The main dialog
 * uses a twelve-column GridBagLayout shared by init and HandleColorManager.createPanel.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import jp.drarelor.inkpod.gui.RecentColorPickerModel;
import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.treeeditor.ContentComponentFactory;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultContentComponentFactory;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.NullDataStore;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.theme.HandleRenderer;
import jp.drarelor.treeeditor.theme.HandleRendererRegistry;
import jp.drarelor.treeeditor.theme.SelectionRenderer;
import jp.drarelor.treeeditor.ui.ColorProperties;
import jp.drarelor.treeeditor.ui.DefaultColorProperties;
import jp.drarelor.treeeditor.ui.JTreeScrollPane;
import jp.drarelor.treeeditor.ui.NullFocusTraversalPolicy;
import jp.drarelor.treeeditor.ui.NullHighlighter;

import say.swing.JFontChooser;

/**
 * スタイル設定ダイアログ. 
 */
public class StyleSettingDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Depth of the preview chain built by createPreviewTree. Its nodes sit at depths 0 to 9, so
	 * every per-level lookup calls getNodeStyles().get with at most 9, and the style list needs at
	 * least ten entries.
	 */
	private static final int MAX_LEVEL = 10;

	/** オーナーフレーム */
	private TreeEditorFrame parentFrame = null;
	
	/**
	 * Working copy of the document style. It stays null until createContextWrapper fills it during
	 * init. Every control reads and writes this object, and showDialog hands it back.
	 */
	private DocumentStyle editingConfig = null;
	/**
	 * Metadata definitions taken off the working copy while the dialog is open; showDialog puts
	 * them back before returning the copy.
	 */
	private MetadataDef[] metadataDefs = null;
	
	/**
	 * Freshly constructed configuration returned by CustomizedTreeEditorContext.getConfig, so the
	 * preview panels read this object rather than the wrapped context's configuration.
	 */
	private TreeEditorConfig dummyConfig = null;
	/**
	 * Main preview panel. Every handler calls invalidateAllNodes on it after changing the working
	 * copy, so the nodes re-render with the new style.
	 */
	private TreeEditorPanel previewPanel = null;
	
	/**
	 * Kept as fields because their change listeners read the current selection back from these
	 * components instead of from the event.
	 */
	private JCheckBox levelLineVisibleCheckBox = null;
	private JCheckBox checkBoxVisibleCheckBox = null;
	/**
	 * Read by HandleStyleComboBoxListener to find the selected renderer item.
	 */
	private JComboBox handleStyleComboBox = null;
	
	/**
	 * Owns the five handle color pickers and the handle preview label. It is created in
	 * createHandleColorEditor, after the handle style combo box, and showDialog reads it again for
	 * the final HandleColor.
	 */
	private HandleColorManager topicHandleColor = null;
	
	
	/**
	 * Only the OK button's ButtonAction sets this to true. Closing the window or pressing Cancel
	 * leaves it false, so showDialog returns null.
	 */
	private boolean completed = false;
	
	/**
	 * 初期化.
	 * @param frame オーナーフレーム
	 * @throws InterruptedException
	 */
	public StyleSettingDialog(TreeEditorFrame frame, TreeEditorContext context) 
			throws InterruptedException {
		
		// Modal, so the setVisible(true) call in showDialog blocks until a button or the window
		// close hides the dialog.
		super(frame, "スタイルの設定", true);
		
		this.parentFrame = frame;
		
		this.completed = false;
		
		this.dummyConfig = new TreeEditorConfig();
		this.metadataDefs = null;
		this.levelLineVisibleCheckBox = null;
		this.checkBoxVisibleCheckBox = null;
		this.handleStyleComboBox = null;
		this.topicHandleColor = null;
		
		this.setFocusTraversalPolicy(new NullFocusTraversalPolicy());
		// init must run before showDialog can work, because init is where editingConfig and
		// topicHandleColor are created; both are dereferenced later without null checks.
		this.init(frame.getTreeEditorPanel(), context);
		
		this.setSize(950, 660);
		this.setLocationRelativeTo(frame);
	}
	
	/**
	 * ダイアログを表示する.
	 * @return OKを押したとき編集したスタイル設定. キャンセルしたときは
	 * null
	 */
	public DocumentStyle showDialog() {
		
		// Blocks here because the dialog is modal; control returns once a ButtonAction or the
		// title-bar close hides it.
		this.setVisible(true);
		
		if ( ! this.completed ) return null;
		
		// Restores the metadata definitions stripped in createContextWrapper. It then copies the
		// five picker colors into the working copy, so the returned style carries the colors
		// currently shown even if no picker event fired.
		this.editingConfig.setMetadataDefs(this.metadataDefs);
		this.editingConfig.setTopicHandleColor(this.topicHandleColor.getColor());
		
		return this.editingConfig;
	}
	
	/**
	 * Lays out the dialog with one GridBagConstraints object that is changed block by block.
	 * GridBagLayout clones the constraints when they are set, so later changes to c do not move
	 * components already added. The editor preview must be built first because
	 * createTreeEditorPanel is what creates editingConfig, which the checkboxes and the combo box
	 * read next. Rows are 0 for the message, 1 for the preview, 3 and 4 for the checkboxes, 5 for
	 * the handle style and 6 for the handle colors; the buttons go on the row returned by
	 * createHandleColorEditor, which is 7.
	 */
	private void init(TreeEditorPanel parent, TreeEditorContext context) 
			throws InterruptedException {
		
		Container contentPane = this.getContentPane();
		
		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		
		GridBagConstraints c = new GridBagConstraints();
		
		{
			c.gridheight = 1;
			// Twelve columns span the full width because the handle color row fills cells 0
			// through 11: the title, the preview label and five label/combo pairs.
			c.gridwidth = 12;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(8, 8, 8, 8);
			
			c.gridx = 0; c.gridy = 0;
			
			JComponent message = new JLabel("各レベルのスタイルを変更してください。");
			contentPane.add(message, c);
			layout.setConstraints(message, c);
		}
		
		
		{
			c.weightx = 1.0;
			// Only this row gets weighty 1.0, so all extra vertical space on resize goes to the
			// preview.
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			
			c.gridx = 0; c.gridy = 1;
			
			JComponent editorPanel = this.createTreeEditorPanel(parent, context);
			contentPane.add(editorPanel, c);
			layout.setConstraints(editorPanel, c);
		}
		
		
		{
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			
			c.gridx = 0; c.gridy = 3;
			
			JCheckBox checkBox = this.createCheckBoxVisibleCheckBox();
			contentPane.add(checkBox, c);
			layout.setConstraints(checkBox, c);
		}
		
		{
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			
			c.gridx = 0; c.gridy = 4;
			
			JCheckBox checkBox = this.createLevelLineVisibleCheckBox();
			contentPane.add(checkBox, c);
			layout.setConstraints(checkBox, c);
		}
		
		
		{
			c.weightx = 0.0;
			c.weighty = 0.0;
			// Narrows c to one cell for the label. The combo box in the next block takes the
			// remaining 11 cells, starting at column 1.
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			
			c.gridx = 0; c.gridy = 5;
			
			JLabel label = new JLabel("ハンドルスタイル");
			contentPane.add(label, c);
			layout.setConstraints(label, c);
		}
		{
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.gridwidth = 11;
			c.fill = GridBagConstraints.NONE;
			// The WEST anchor stays set on c and carries into the handle color row, which does not
			// reset it; the button block replaces it.
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 8, 2, 8);
			
			c.gridx = 1; c.gridy = 5;
			
			JComboBox comboBox = this.createHandleStyleComboBox();
			contentPane.add(comboBox, c);
			layout.setConstraints(comboBox, c);
		}
		
		// Fills row 6 and returns 7, the next free row, which the button panel then uses.
		int nextY = this.createHandleColorEditor(parent, context, contentPane, layout, c, 6);
		
		{
			c.weightx = 1.0;
			c.weighty = 0.0;
			// Back to full width, with fill NONE and anchor SOUTHEAST, so the button panel keeps
			// its preferred size in the lower right corner.
			c.gridwidth = 12;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.SOUTHEAST;
			
			c.gridx = 0; c.gridy = nextY;
			
			JComponent buttonPanel = this.createButtonPanel();
			contentPane.add(buttonPanel, c);
			layout.setConstraints(buttonPanel, c);
		}
	}
	
	
	/**
	 * Builds the large read-only preview: a ten-level chain of sample nodes rendered with the
	 * working copy of the style, the parent's data store and the parent's model context.
	 * createContextWrapper is called before the model is built because it is what first assigns
	 * editingConfig, which the TreeEditorModel constructor below receives.
	 */
	private JComponent createTreeEditorPanel(TreeEditorPanel parent, TreeEditorContext context) 
			throws InterruptedException {
		
		TreeNode previewTree = this.createPreviewTree();
		LevelMarker levelMarker = new LevelMarker();
		
		ITreeEditorFrame caller = this.createContextWrapper(parent, context);
		
		TreeEditorPanel editorPanel = new TreeEditorPanel(caller, levelMarker);
		// The marker and the panel refer to each other, so the panel is handed to the marker only
		// after it has been constructed.
		levelMarker.setPanel(editorPanel);
		
		editorPanel.setEditable(false);
		
		// Replaces the content factory so each node gets a non-editable component with the
		// double-click style editor attached.
		editorPanel.setContentComponentFactory(new ContentComponentFactoryImpl(caller, editorPanel));
		editorPanel.setModel(new TreeEditorModel(previewTree, this.editingConfig, parent.getModel().getDataStore()), parent.getModelContext());

		this.previewPanel = editorPanel;
		
		editorPanel.setSelectedAll(false);
		
		return new JTreeScrollPane(editorPanel);
	}

	private JPanel createButtonPanel() {
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		buttonPanel.add(this.createOKButton());
		buttonPanel.add(this.createCancelButton());
		
		return buttonPanel;
	}

	
	
	/**
	 * Uses a ChangeListener, which Swing calls on every button model change, such as rollover and
	 * press, not only on selection. The listener just copies isSelected(), so repeated calls write
	 * the same value.
	 */
	private JCheckBox createLevelLineVisibleCheckBox() {
		
		this.levelLineVisibleCheckBox = new JCheckBox("レベルごとに直線を描画");
		this.levelLineVisibleCheckBox.setSelected(this.editingConfig.isLevelLineVisible());
		this.levelLineVisibleCheckBox.addChangeListener(new LevelLineVisibleCheckBoxListener());
		
		return this.levelLineVisibleCheckBox;
	}
	
	/**
	 * Same pattern as the level-line checkbox. Its listener also invalidates the preview, so node
	 * checkboxes appear or disappear at once.
	 */
	private JCheckBox createCheckBoxVisibleCheckBox() {
		
		this.checkBoxVisibleCheckBox = new JCheckBox("チェックボックスを表示する");
		this.checkBoxVisibleCheckBox.setSelected(this.editingConfig.isCheckBoxVisible());
		this.checkBoxVisibleCheckBox.addChangeListener(new CheckBoxVisibleCheckBoxListener());
		
		return this.checkBoxVisibleCheckBox;
	}


	/**
	 * Lists every registered handle renderer and preselects the one whose class name equals the
	 * style's stored class name. With no stored name or no match, the first entry added to the
	 * DefaultComboBoxModel stays selected. If two entries share a class name, the later one wins
	 * because the loop does not stop at the first match.
	 */
	private JComboBox createHandleStyleComboBox() {
		
		HandleStyleComboBoxModel model = new HandleStyleComboBoxModel();
		
		this.handleStyleComboBox = new JComboBox(model);
		
		String curName = this.editingConfig.getHandleStyleClassname();
		if ( curName != null ) 
			for ( int i = 0; i < model.getSize(); i++ ) {
				HandleRendererItem item = (HandleRendererItem)model.getElementAt(i);
				if ( item.renderer.getClass().getName().equals(curName) )
					this.handleStyleComboBox.setSelectedItem(item);
			}
		
		// The listener is attached only after the initial selection, so that selection does not
		// reach HandleStyleComboBoxListener. That listener calls topicHandleColor.refresh(), and
		// topicHandleColor is still null at this point in init.
		this.handleStyleComboBox.addItemListener(new HandleStyleComboBoxListener());

		return this.handleStyleComboBox;
	}


	/**
	 * Creates the HandleColorManager and lets it lay out one row at beginY, seeded with the
	 * style's current topic handle color. It returns the first row after that one, so a beginY of
	 * 6 gives 7. All arguments except beginY must be non-null.
	 */
	private int createHandleColorEditor(TreeEditorPanel parent, TreeEditorContext context,
			Container container, GridBagLayout layout, GridBagConstraints c, int beginY) 
			throws InterruptedException {
		
		if ( parent == null || context == null || container == null || 
				layout == null || c == null ) 
			throw new IllegalArgumentException();
		
		this.topicHandleColor = new HandleColorManager();
		{
			c.insets = new Insets(2, 8, 2, 8);
			
			c.gridy = beginY;
			this.topicHandleColor.createPanel("配色", this.editingConfig.getTopicHandleColor(), 
					parent, context, container, layout, c);
			
			++beginY;
		}
		
		return beginY;
	}
	
	
	/**
	 * Builds the picker for the plain text color of the clicked node's depth. A null stored color
	 * means the default is in use. In that case the shown color is computed by
	 * DefaultColorProperties over a throwaway empty model for the same depth, and the default
	 * checkbox starts checked. The setter stores null while the checkbox is checked, so the style
	 * keeps following the default.
	 */
	private JPanel createForegroundColorPanel(final TreeNodePanel panel) {
		
		if ( panel == null ) throw new IllegalArgumentException();
		
		List<NodeStyle> nodeStyles = this.editingConfig.getNodeStyles();
		
		int level = this.getLevel(panel.getNode());
		
		// The index is the node's depth, 0 for the root, so the style list needs an entry for each
		// depth the preview can show.
		NodeStyle targetStyle = nodeStyles.get(this.getLevel(panel.getNode()));
		
		Color initColor = targetStyle.getForeground();
		
		boolean useDefault = false;
		
		if ( initColor == null ) {
			// デフォルト
			TreeEditorModel defaultModel = new TreeEditorModel(new TreeNode(), new NullDataStore());
			// ModelProvider answers only getModel and getRootNode, and every other
			// ITreeEditorPanel method throws. This lookup therefore works only as long as
			// DefaultColorProperties uses just those two methods.
			DefaultColorProperties colorProps = new DefaultColorProperties(
					new ModelProvider(defaultModel));
			// The third argument is false here and true in the two checked variants. The last
			// argument passes the same depth that indexes the style entry.
			initColor = colorProps.getColor(ColorProperties.Type.FOREGROUND, false, false, 0, 0, level);
			useDefault = true;
		}
		
		return this.createColorPanel(panel, initColor, useDefault, new NodeColorSetter() {
			@Override
			public void setColor(NodeStyle style, ColorComboBox comboBox, JCheckBox checkBox) {
				Color col = null;
				if ( ! checkBox.isSelected() ) col = comboBox.getSelectedColor();
				style.setForeground(col);
			}
		});
	}
	
	
	/**
	 * Background counterpart of createForegroundColorPanel. It reads only the even-row background,
	 * but its setter writes the chosen color, or null for the default, to both the even and odd
	 * fields, so the dialog edits the two as one value.
	 */
	private JPanel createBackgroundColorPanel(final TreeNodePanel panel) {
		
		if ( panel == null ) throw new IllegalArgumentException();
		
		List<NodeStyle> nodeStyles = this.editingConfig.getNodeStyles();
		
		int level = this.getLevel(panel.getNode());
		
		NodeStyle targetStyle = nodeStyles.get(this.getLevel(panel.getNode()));
		
		Color initColor = targetStyle.getBackgroundEven();
		
		boolean useDefault = false;
		
		if ( initColor == null ) {
			// デフォルト
			TreeEditorModel defaultModel = new TreeEditorModel(new TreeNode(), new NullDataStore());
			DefaultColorProperties colorProps = new DefaultColorProperties(
					new ModelProvider(defaultModel));
			initColor = colorProps.getColor(ColorProperties.Type.BACKGROUND, false, false, 0, 0, level);
			useDefault = true;
		}
		
		return this.createColorPanel(panel, initColor, useDefault, new NodeColorSetter() {
			@Override
			public void setColor(NodeStyle style, ColorComboBox comboBox, JCheckBox checkBox) {
				Color col = null;
				if ( ! checkBox.isSelected() ) col = comboBox.getSelectedColor();
				style.setBackgroundEven(col);
				style.setBackgroundOdd(col);
			}
		});
	}
	
	
	/**
	 * Text color used when a node is checked. Its default lookup differs from the plain foreground
	 * one only by passing true as the third argument.
	 */
	private JPanel createForegroundCheckedColorPanel(final TreeNodePanel panel) {
		
		if ( panel == null ) throw new IllegalArgumentException();
		
		List<NodeStyle> nodeStyles = this.editingConfig.getNodeStyles();
		
		int level = this.getLevel(panel.getNode());
		
		NodeStyle targetStyle = nodeStyles.get(this.getLevel(panel.getNode()));
		
		Color initColor = targetStyle.getForegroundChecked();
		
		boolean useDefault = false;
		
		if ( initColor == null ) {
			// デフォルト
			TreeEditorModel defaultModel = new TreeEditorModel(new TreeNode(), new NullDataStore());
			DefaultColorProperties colorProps = new DefaultColorProperties(
					new ModelProvider(defaultModel));
			initColor = colorProps.getColor(ColorProperties.Type.FOREGROUND, false, true, 0, 0, level);
			useDefault = true;
		}
		
		return this.createColorPanel(panel, initColor, useDefault, new NodeColorSetter() {
			@Override
			public void setColor(NodeStyle style, ColorComboBox comboBox, JCheckBox checkBox) {
				Color col = null;
				if ( ! checkBox.isSelected() ) col = comboBox.getSelectedColor();
				style.setForegroundChecked(col);
			}
		});
	}
	
	
	/**
	 * Background used when a node is checked; it is built the same way as the other three pickers
	 * and writes only the checked background field.
	 */
	private JPanel createBackgroundCheckedColorPanel(final TreeNodePanel panel) {
		
		if ( panel == null ) throw new IllegalArgumentException();
		
		List<NodeStyle> nodeStyles = this.editingConfig.getNodeStyles();
		
		int level = this.getLevel(panel.getNode());
		
		NodeStyle targetStyle = nodeStyles.get(this.getLevel(panel.getNode()));
		
		Color initColor = targetStyle.getBackgroundChecked();
		
		boolean useDefault = false;
		
		if ( initColor == null ) {
			// デフォルト
			TreeEditorModel defaultModel = new TreeEditorModel(new TreeNode(), new NullDataStore());
			DefaultColorProperties colorProps = new DefaultColorProperties(
					new ModelProvider(defaultModel));
			initColor = colorProps.getColor(ColorProperties.Type.BACKGROUND, false, true, 0, 0, level);
			useDefault = true;
		}
		
		return this.createColorPanel(panel, initColor, useDefault, new NodeColorSetter() {
			@Override
			public void setColor(NodeStyle style, ColorComboBox comboBox, JCheckBox checkBox) {
				Color col = null;
				if ( ! checkBox.isSelected() ) col = comboBox.getSelectedColor();
				style.setBackgroundChecked(col);
			}
		});
	}
	
	/**
	 * Shared body of the four color pickers: a color combo box plus a default checkbox, both wired
	 * to write through the given setter. Each event re-reads the node's depth and the style list,
	 * lets the setter change that entry, writes the list back with setNodeStyles and invalidates
	 * the preview, so the change is visible while the nested dialog is still open. initColor must
	 * be non-null; the four callers ensure this by computing a default whenever the stored color
	 * is null.
	 */
	private JPanel createColorPanel(final TreeNodePanel panel, Color initColor, 
			boolean useDefault, final NodeColorSetter listener) {
		
		if ( panel == null || initColor == null || listener == null ) 
			throw new IllegalArgumentException();
		
		// The picker's recent-colors model comes from the context of the frame found for the node
		// panel.
		TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();
		RecentColorPickerModel model = context.createRecentColorPickerModel();
		
		final ColorComboBox box = new ColorComboBox(StyleSettingDialog.this, 1, model);
		
		// Seeds the first entry with the starting color before any listener exists, so this
		// selection does not write to the style.
		box.selectItem(0, initColor);
		
		final JCheckBox checkBox = new JCheckBox();
		checkBox.setText("デフォルト色");
		checkBox.setSelected(useDefault);
		
		// Applies the starting checkbox state: with the default checked, the combo box starts
		// disabled.
		this.refreshColorPanelState(box, checkBox);
		
		box.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
				NodeStyle targetStyle = nodeStyles.get(StyleSettingDialog.this.getLevel(panel.getNode()));
				
				listener.setColor(targetStyle, box, checkBox);
				
				StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);
				StyleSettingDialog.this.previewPanel.invalidateAllNodes();
			}
		});
		
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The enable state is updated before the setter runs. The setter only looks at
				// isSelected, so unchecking stores whatever the combo box currently shows, which
				// at first is the computed default color.
				StyleSettingDialog.this.refreshColorPanelState(box, checkBox);
				
				List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
				NodeStyle targetStyle = nodeStyles.get(StyleSettingDialog.this.getLevel(panel.getNode()));
				
				listener.setColor(targetStyle, box, checkBox);
				
				StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);
				StyleSettingDialog.this.previewPanel.invalidateAllNodes();
			}
		});
		
		
		// The combo box takes the stretchable left cell with weightx 2.0, and the checkbox keeps
		// its preferred size on the right.
		GridBagLayout layout = new GridBagLayout();
		JPanel rootPanel = new JPanel(layout);
		
		GridBagConstraints c = new GridBagConstraints();
		
		{
			c.gridheight = 1;
			c.gridwidth = 1;
			c.weightx = 2.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 2);
			
			c.gridx = 0; c.gridy = 0;
			
			rootPanel.add(box, c);
			layout.setConstraints(box, c);
		}
		
		{
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0.0;
			
			c.gridx = 1;
			
			rootPanel.add(checkBox, c);
			layout.setConstraints(checkBox, c);
		}
		
		return rootPanel;
	}


	/**
	 * Disables the combo box exactly while the default checkbox is selected, so a custom color can
	 * only be picked with the checkbox unchecked.
	 */
	private void refreshColorPanelState(ColorComboBox comboBox, JCheckBox checkBox) {
		
		if ( comboBox == null || checkBox == null ) throw new IllegalArgumentException();
		
		if ( checkBox.isSelected() ) {
			comboBox.setEnabled(false);
			
		} else {
			comboBox.setEnabled(true);
		}
	}

	/**
	 * OK sets completed before hiding the dialog, which is what makes showDialog return the edited
	 * style.
	 */
	private JButton createOKButton() {
		
		JButton button = new JButton("OK");
		
		button.addActionListener(new ButtonAction(true));
		
		return button;
	}

	/**
	 * Cancel only hides the dialog; completed stays false, so showDialog returns null and the
	 * working copy is dropped.
	 */
	private JButton createCancelButton() {
		
		JButton button = new JButton("キャンセル");
		
		button.addActionListener(new ButtonAction(false));
		
		return button;
	}
	
	/**
	 * Builds a single chain in which each node is the only child of the previous one, so the node
	 * made at step i sits at depth i. The root is labelled as level 1, and the tenth node, at
	 * depth 9, is labelled as standing for level 10 and deeper. Every label has a second line
	 * telling the user to double-click to edit.
	 */
	private TreeNode createPreviewTree() {
		
		TreeNode lastNode = null;
		TreeNode rootNode = null;
		
		for ( int i = 0; i < MAX_LEVEL; i++ ) {
			
			TreeNode node = new TreeNode();
			
			String desc = "\n(ダブルクリックでスタイルを編集)";
			
			if ( i == MAX_LEVEL - 1 ) {
				node.setText("レベル" + String.valueOf(i + 1) + "以上のノード" + desc);
			} else {
				node.setText("レベル" + String.valueOf(i + 1) + "ノード" + desc);
			}
			
			
			// The first node becomes the root, and each later node is appended under the previous
			// node rather than under the root.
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
	 * Makes the working copy on the first call only: it copies the style of the owner frame's
	 * model, sets the copy's metadata definitions aside in metadataDefs and replaces them with an
	 * empty array. Later calls, such as the one from HandleColorManager.createPanel, reuse that
	 * copy. Each call returns a fresh ITreeEditorFrame that hands out its own
	 * CustomizedTreeEditorContext over the given context and reports the dialog's owner frame.
	 */
	private ITreeEditorFrame createContextWrapper(ITreeEditorPanel panel, TreeEditorContext context) {
		
		if ( panel == null ) throw new IllegalArgumentException();
		
		DocumentStyle source = panel.getOwnerFrame().getModel().getStyle();
		if ( this.editingConfig == null ) {
			this.editingConfig = source.copy();
			
			this.metadataDefs = this.editingConfig.getMetadataDefs();
			this.editingConfig.setMetadataDefs(new MetadataDef[0]);
		}
		
		
		// A new restricted context is made for each call; file, clipboard and undo operations on
		// it throw UnsupportedOperationException.
		final TreeEditorContext wrappedContext = new CustomizedTreeEditorContext(context);
		
		return new ITreeEditorFrame() {
			@Override
			public TreeEditorContext getContext() {
				return wrappedContext;
			}
			@Override
			public TreeEditorFrame getFrame() {
				return StyleSettingDialog.this.parentFrame;
			}
		};
	}
	
	
	/**
	 * The indent for a node at depth d is stored in style entry d - 1; for example, depth 3 reads
	 * entry 2. The root has no indent entry, so its spinner is disabled and left at the model's
	 * initial 0. The range is 0 to 1000 pixels.
	 */
	private JSpinner createIndentField(TreeNodePanel nodePanel) {
		
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMinimum(0);	// 最小値
		model.setMaximum(1000);	// 最大値
		JSpinner spinner = new JSpinner(model);

		int level = this.getLevel(nodePanel.getNode());
		if ( level > 0 ) {
			// The value is set before the listener is attached, so loading the current indent does
			// not write it back.
			model.setValue(this.editingConfig.getNodeStyles().get(level - 1).getIndentSize());
			spinner.setEnabled(true);
			
		} else {
			spinner.setEnabled(false);
		}

		// The listener is attached even to the disabled root spinner; it returns early for depth
		// 0.
		spinner.addChangeListener(new ChangeIndentSpinnerAction(nodePanel, model));
		
		return spinner;
	}
	
	
	/**
	 * Shows the line margin as a whole percentage: the stored fraction times 100, truncated by the
	 * int cast, so 0.25 shows as 25 and 0.255 also shows as 25. ChangeLineMarginSpinnerAction
	 * divides by 100.0 to store the value back. Unlike the indent, each depth, including the root,
	 * has its own entry here.
	 */
	private JSpinner createLineMarginField(TreeNodePanel nodePanel) {
		
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMinimum(0);	// 最小値
		model.setMaximum(1000);	// 最大値
		JSpinner spinner = new JSpinner(model);

		int level = this.getLevel(nodePanel.getNode());
		
		model.setValue((int) (this.editingConfig.getNodeStyles().get(level).getLineMargin() * 100));
		spinner.setEnabled(true);

		spinner.addChangeListener(new ChangeLineMarginSpinnerAction(nodePanel, model));
		
		return spinner;
	}
	
	
	/**
	 * Same percentage conversion as the line margin, applied to the line spacing value of the
	 * node's own depth; 1.2 shows as 120.
	 */
	private JSpinner createLineSpacerField(TreeNodePanel nodePanel) {
		
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMinimum(0);	// 最小値
		model.setMaximum(1000);	// 最大値
		JSpinner spinner = new JSpinner(model);

		int level = this.getLevel(nodePanel.getNode());
		
		model.setValue((int) (this.editingConfig.getNodeStyles().get(level).getLineSpacer() * 100));
		spinner.setEnabled(true);

		spinner.addChangeListener(new ChangeLineSpacerSpinnerAction(nodePanel, model));
		
		return spinner;
	}
	
	
	/**
	 * The left cell shows the current font summary and stretches, and the button on the right
	 * opens the font chooser for this depth.
	 */
	private JPanel createFontPanel(TreeNodePanel nodePanel) {
		
		GridBagLayout layout = new GridBagLayout();
		JPanel rootPanel = new JPanel(layout);
		
		GridBagConstraints c = new GridBagConstraints();
		
		{
			c.gridheight = 1;
			c.gridwidth = 1;
			c.weightx = 2.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 2);
			
			c.gridx = 0; c.gridy = 0;
			
			FontLabel box = new FontLabel(nodePanel);
			rootPanel.add(box, c);
			layout.setConstraints(box, c);
		}
		
		{
			JButton button = new JButton("変更...");
			button.addActionListener(new ChangeFontAction(nodePanel));
			
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0.0;
			
			c.gridx = 1;
			
			rootPanel.add(button, c);
			layout.setConstraints(button, c);
		}
		
		return rootPanel;
	}
	
	
	/**
	 * Finds a node's depth by counting parent links up to the root: the root gives 0 and the
	 * deepest preview node gives 9. node must not be null.
	 */
	private int getLevel(TreeNode node) {
		
		TreeNode target = node;
		int count = 0;
		
		while ( target.getParent() != null ) {
			target = target.getParent();
			
			++count;
		}
		
		return count;
	}
	
	
	/**
	 * Wraps the default component factory for both preview panels, so every node is shown
	 * read-only and each metadata cell shows only its definition's name.
	 */
	private class ContentComponentFactoryImpl implements ContentComponentFactory {

		private DefaultContentComponentFactory baseFactory;
		
		public ContentComponentFactoryImpl(ITreeEditorFrame context, TreeEditorPanel panel) {
	
			if ( context == null || panel == null ) throw new IllegalArgumentException();
			
			baseFactory = new DefaultContentComponentFactory(context, panel);
		}
		
		@Override
		public JComponent create(TreeNodePanel nodePanel, boolean editable, boolean textEditable) {

			// Ignores the caller's editable flags and always asks for a component that is neither
			// editable nor text-editable.
			JComponent component = baseFactory.create(nodePanel, false, false);
			// NodeEditor registers itself as a mouse listener on the component, which keeps it
			// alive, so the new object does not need to be stored.
			new NodeEditor(nodePanel, component);
			
			// ハイライト非表示
			if ( component instanceof JTextComponent ) {
				
				final JTextComponent text = (JTextComponent)component;
				text.setHighlighter(new NullHighlighter());
			}
			
			return component;
		}
		
		/**
		 * Reads the definitions from the owner frame's live style, not from editingConfig, whose
		 * array is empty while the dialog is open. index must lie within that array. The result is
		 * an opaque label showing the definition's name.
		 */
		@Override
		public JComponent createMetadata(TreeNodePanel nodePanel, int index, 
				boolean editable, boolean textEditable) {
			
			if ( nodePanel == null ) throw new IllegalArgumentException();
			
			DocumentStyle style = StyleSettingDialog.this.parentFrame.getModel().getStyle();
			MetadataDef[] metadatas = style.getMetadataDefs();
			
			MetadataDef metadata = metadatas[index];
			
			JLabel label = new JLabel(metadata.getName());
			label.setOpaque(true);
			
			return label;
		}

		@Override
		public void dispose(JComponent comp) {

			// Disposal goes straight to the wrapped factory that created the component.
			baseFactory.dispose(comp);
		}
	}
	
	
	
	/**
	 * Opens the per-depth style dialog when a preview node's content component is double-clicked.
	 */
	private class NodeEditor extends MouseAdapter {

		private TreeNodePanel nodePanel;
		
		public NodeEditor(TreeNodePanel nodePanel, JComponent component) {
			
			if ( nodePanel == null || component == null ) throw new IllegalArgumentException();
			
			this.nodePanel = nodePanel;
			
			component.addMouseListener(this);
		}
		
		@Override
		public void mouseClicked(MouseEvent event) {
			
			if ( event == null ) throw new IllegalArgumentException();
			
			// Single and triple clicks are ignored; only a click count of exactly 2 opens the
			// dialog.
			if ( event.getClickCount() != 2 ) return;
			
			// The nested dialog is modal over the style dialog. Its edits reach editingConfig as
			// they happen, so nothing is read back after setVisible returns.
			DialogImpl dlg = new DialogImpl(StyleSettingDialog.this);
			dlg.setVisible(true);
		}
		
		
		/**
		 * Per-depth editor for the clicked node. Each control writes into editingConfig as soon as
		 * it changes. Cancel undoes those writes by restoring the snapshot taken in the
		 * constructor, while OK just closes.
		 */
		private class DialogImpl extends JDialog {
			
			private static final long serialVersionUID = 1L;
			
			/**
			 * Snapshot of every NodeStyle, copied one by one before any control is built, so
			 * Cancel can put back the state from when the dialog opened.
			 */
			private ArrayList<NodeStyle> oldStyles = new ArrayList<NodeStyle>();
			
			public DialogImpl(JDialog owner) {
				
				super(owner, "ノードスタイルの変更", true);
				
				for ( NodeStyle oldStyle : StyleSettingDialog.this.editingConfig.getNodeStyles() ) 
					this.oldStyles.add(oldStyle.copy());
				
				this.init();
				
				this.setResizable(false);
				// The title-bar close button does nothing; only OK or Cancel hide this dialog.
				this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				this.pack();
				
				final Dimension d = this.getSize();
				// pack gives the natural size, and the width is then raised to at least 300
				// pixels; for example, a packed width of 260 becomes 300, while 420 stays 420.
				this.setSize(Math.max(d.width, 300), d.height);
				
				this.setLocationRelativeTo(StyleSettingDialog.this);
			}
			
			/**
			 * Two-column grid with labels in column 0 and editors in column 1. The full-width
			 * description sits on row 0, rows 1 to 8 hold the indent, margin, line spacing, font
			 * and the four colors, and the buttons sit on row 9.
			 */
			private void init() {
				
				Container contentPane = this.getContentPane();
				
				GridBagLayout layout = new GridBagLayout();
				contentPane.setLayout(layout);
				
				GridBagConstraints c = new GridBagConstraints();
				
				{
					c.gridheight = 1;
					c.gridwidth = 2;
					c.weightx = 0.0;
					c.weighty = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.anchor = GridBagConstraints.WEST;
					c.insets = new Insets(8, 8, 8, 8);
					
					c.gridx = 0; c.gridy = 0;
					
					JComponent desc = new JLabel("ノードスタイルを指定してください。");
					contentPane.add(desc, c);
					layout.setConstraints(desc, c);
				}
				
				{
					c.gridheight = 1;
					c.gridwidth = 1;
					c.weightx = 0.0;
					c.weighty = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.anchor = GridBagConstraints.WEST;
					c.insets = new Insets(4, 8, 2, 4);
					
					c.gridx = 0; c.gridy = 1;
					
					JComponent message = new JLabel("インデント(px)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(4, 2, 4, 8);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 1;
					
					JComponent spinner = StyleSettingDialog.this.createIndentField(nodePanel);
					contentPane.add(spinner, c);
					layout.setConstraints(spinner, c);
				}
				
				
				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.anchor = GridBagConstraints.WEST;
					c.insets = new Insets(2, 8, 4, 2);
					
					c.gridx = 0; c.gridy = 2;
					
					JComponent message = new JLabel("マージン(%)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 2, 4, 8);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 1;
					
					JComponent spinner = StyleSettingDialog.this.createLineMarginField(nodePanel);
					contentPane.add(spinner, c);
					layout.setConstraints(spinner, c);
				}
				
				
				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 8, 4, 2);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 0; c.gridy = 3;
					
					JComponent message = new JLabel("行間(%)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 2, 4, 8);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 1;
					
					JComponent spinner = StyleSettingDialog.this.createLineSpacerField(nodePanel);
					contentPane.add(spinner, c);
					layout.setConstraints(spinner, c);
				}
				
				
				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 8, 4, 2);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 0; c.gridy = 4;
					
					JComponent message = new JLabel("フォント");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.insets = new Insets(2, 2, 4, 8);
					c.fill = GridBagConstraints.BOTH;
					
					c.gridx = 1;
					
					JPanel spinner = StyleSettingDialog.this.createFontPanel(nodePanel);
					contentPane.add(spinner, c);
					layout.setConstraints(spinner, c);
				}
				

				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 8, 4, 2);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 0; c.gridy = 5;
					
					JComponent message = new JLabel("文字色(デフォルト)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.insets = new Insets(2, 2, 4, 8);
					c.fill = GridBagConstraints.BOTH;
					
					c.gridx = 1;
					
					JPanel panel = StyleSettingDialog.this.createForegroundColorPanel(nodePanel);
					contentPane.add(panel, c);
					layout.setConstraints(panel, c);
				}
				
				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 8, 4, 2);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 0; c.gridy = 6;
					
					JComponent message = new JLabel("背景色(デフォルト)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.BOTH;
					c.insets = new Insets(2, 2, 4, 8);
					
					c.gridx = 1;
					
					JPanel panel = StyleSettingDialog.this.createBackgroundColorPanel(nodePanel);
					contentPane.add(panel, c);
					layout.setConstraints(panel, c);
				}
				
				
				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 8, 4, 2);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 0; c.gridy = 7;
					
					JComponent message = new JLabel("文字色(チェック時)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.BOTH;
					c.insets = new Insets(2, 2, 4, 8);
					
					c.gridx = 1;
					
					JPanel panel = StyleSettingDialog.this.createForegroundCheckedColorPanel(nodePanel);
					contentPane.add(panel, c);
					layout.setConstraints(panel, c);
				}
				
				{
					c.weightx = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(2, 8, 4, 2);
					c.anchor = GridBagConstraints.WEST;
					
					c.gridx = 0; c.gridy = 8;
					
					JComponent message = new JLabel("背景色(チェック時)");
					contentPane.add(message, c);
					layout.setConstraints(message, c);
				}
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.BOTH;
					c.insets = new Insets(2, 2, 4, 8);
					
					c.gridx = 1;
					
					JPanel panel = StyleSettingDialog.this.createBackgroundCheckedColorPanel(nodePanel);
					contentPane.add(panel, c);
					layout.setConstraints(panel, c);
				}
				
				
				{
					c.weightx = 1.0;
					c.fill = GridBagConstraints.NONE;
					c.insets = new Insets(8, 8, 8, 8);
					
					c.gridx = 0; c.gridy = 9;
					c.gridwidth = 2;
					c.anchor = GridBagConstraints.EAST;
					
					JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					
					buttonPanel.add(new JButton(new OKAction()));
					buttonPanel.add(new JButton(new CancelAction()));
					
					contentPane.add(buttonPanel, c);
					layout.setConstraints(buttonPanel, c);
				}
			}
			
			private class OKAction extends AbstractAction {
				private static final long serialVersionUID = 1L;
				
				public OKAction() {
					super("OK");
				}

				@Override
				public void actionPerformed(ActionEvent ev) {
					
					// Edits are already applied to editingConfig, so OK only hides the dialog.
					DialogImpl.this.setVisible(false);
				}
			}

			private class CancelAction extends AbstractAction {
				private static final long serialVersionUID = 1L;
				
				public CancelAction() {
					super("キャンセル");
				}

				@Override
				public void actionPerformed(ActionEvent ev) {
					
					// Puts the snapshot back as the style list and refreshes the preview before
					// hiding the dialog.
					StyleSettingDialog.this.editingConfig.setNodeStyles(DialogImpl.this.oldStyles);
					StyleSettingDialog.this.previewPanel.invalidateAllNodes();
					
					DialogImpl.this.setVisible(false);
				}
			}
		}
	}
	
	
	/**
	 * Writes one color property of a NodeStyle from a picker. Each color panel passes its own
	 * implementation, and each one stores null while the default checkbox is selected.
	 */
	private interface NodeColorSetter {
		
		void setColor(NodeStyle style, ColorComboBox comboBox, JCheckBox checkBox);
	}
	
	
	
	/**
	 * Text summary of the clicked depth's font that follows style notifications while the label is
	 * displayable.
	 */
	private class FontLabel extends JLabel implements DocumentStyleListener {

		private static final long serialVersionUID = 1L;
		
		private TreeNodePanel nodePanel = null;
		
		public FontLabel(TreeNodePanel nodePanel) {
			
			super();
			
			if ( nodePanel == null ) throw new IllegalArgumentException();
			
			this.nodePanel = nodePanel;
			
			this.update();
		}

		/**
		 * Registers with the working copy only once the label becomes displayable, and
		 * removeNotify unregisters it, so the listener lasts only as long as the label is on
		 * screen.
		 */
		@Override
		public void addNotify() {
			super.addNotify();
			StyleSettingDialog.this.editingConfig.addDocumentStyleListener(this);
		}

		@Override
		public void removeNotify() {
			StyleSettingDialog.this.editingConfig.removeDocumentStyleListener(this);
			super.removeNotify();
		}

		/**
		 * Any style notification rebuilds the text; the property code is not checked.
		 */
		@Override
		public void styleUpdated(DocumentStyle style, int prop) {
			
			this.update();
		}
		@Override
		public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
		}
		@Override
		public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
		}
		@Override
		public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
		}
		@Override
		public void metadataDefsUpdated(DocumentStyle style) {
		}
		
		
		/**
		 * Builds the name, style and size text from the depth's NodeStyle. The style part checks
		 * bold, then italic, with a space between the words. For example, BOLD | ITALIC gives the
		 * bold word followed by the italic word, ITALIC alone gives only the italic word, and 0
		 * gives the plain word.
		 */
		private void update() {
			
			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			
			NodeStyle targetStyle = nodeStyles.get(StyleSettingDialog.this.getLevel(this.nodePanel.getNode()));
			
			StringBuffer buf = new StringBuffer();
			
			buf.append("フォント名:");
			buf.append(targetStyle.getFontName());
			buf.append(", ");
			
			buf.append("スタイル:");
			
			int fontStyle = targetStyle.getFontStyle();
			StringBuffer bufStyle = new StringBuffer();
			
			for ( int style : new int[] {Font.BOLD, Font.ITALIC} ) {
				
				if ( bufStyle.length() > 0 ) bufStyle.append(" ");
				
				if ( (fontStyle & style) != 0 ) {
					if ( style == Font.ITALIC ) {
						bufStyle.append("斜体");
						
					} else if ( style == Font.BOLD ) {
						bufStyle.append("太字");
					}
				}
			}
			
			if ( bufStyle.length() == 0 ) {
				buf.append("標準");
				
			} else {
				buf.append(bufStyle);
			}
			
			
			buf.append(", ");
			
			buf.append("サイズ:");
			buf.append(targetStyle.getFontSize());
			
			this.setText(buf.toString());
		}
	}
	
	
	
	/**
	 * Writes the indent spinner value into the style entry one below the node's depth and
	 * refreshes the preview. It does nothing for the root, whose depth minus one is -1.
	 */
	private class ChangeIndentSpinnerAction implements ChangeListener {

		private TreeNodePanel nodePanel;
		private SpinnerNumberModel model;
		
		public ChangeIndentSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
			
			this.nodePanel = nodePanel;
			this.model = model;
		}

		@Override
		public void stateChanged(ChangeEvent ev) {

			int level = StyleSettingDialog.this.getLevel(this.nodePanel.getNode()) - 1;
			if ( level < 0 ) return;
			
			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(level);
			
			// The cast relies on the model holding Integer values, which holds because its initial
			// value, bounds and every value set on it are ints.
			targetStyle.setIndentSize((Integer)model.getValue());
			
			// The list is written back through setNodeStyles after the in-place change, the same
			// pattern every handler in this dialog follows.
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);
			StyleSettingDialog.this.previewPanel.invalidateAllNodes();
		}
	}
	
	
	/**
	 * Converts the whole-percent spinner value back to a fraction for the node's own depth, so 150
	 * becomes 1.5, then refreshes the preview.
	 */
	private class ChangeLineMarginSpinnerAction implements ChangeListener {

		private TreeNodePanel nodePanel;
		private SpinnerNumberModel model;
		
		public ChangeLineMarginSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
			
			if ( nodePanel == null || model == null ) throw new IllegalArgumentException();
			
			this.nodePanel = nodePanel;
			this.model = model;
		}

		@Override
		public void stateChanged(ChangeEvent ev) {

			int level = StyleSettingDialog.this.getLevel(this.nodePanel.getNode());
			
			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(level);
			
			int value = (Integer)model.getValue();
			
			targetStyle.setLineMargin(value / 100.0);
			
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);
			StyleSettingDialog.this.previewPanel.invalidateAllNodes();
		}
	}
	
	
	/**
	 * Same conversion as the margin action, stored as the line spacing of the node's own depth;
	 * for example, 80 becomes 0.8.
	 */
	private class ChangeLineSpacerSpinnerAction implements ChangeListener {

		private TreeNodePanel nodePanel;
		private SpinnerNumberModel model;
		
		public ChangeLineSpacerSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
			
			if ( nodePanel == null || model == null ) throw new IllegalArgumentException();
			
			this.nodePanel = nodePanel;
			this.model = model;
		}

		@Override
		public void stateChanged(ChangeEvent ev) {

			int level = StyleSettingDialog.this.getLevel(this.nodePanel.getNode());
			
			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(level);
			
			int value = (Integer)model.getValue();
			
			targetStyle.setLineSpacer(value / 100.0);
			
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);
			StyleSettingDialog.this.previewPanel.invalidateAllNodes();
		}
	}
	
	
	/**
	 * Opens a font chooser preset with the depth's family, size and style. Any result other than
	 * OK_OPTION leaves the style untouched. On OK, all three values are written back and the
	 * preview is refreshed.
	 */
	private class ChangeFontAction implements ActionListener {

		private TreeNodePanel nodePanel;
		
		public ChangeFontAction(TreeNodePanel nodePanel) {
			
			this.nodePanel = nodePanel;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {

			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(StyleSettingDialog.this.getLevel(this.nodePanel.getNode()));
			
			JFontChooser fontChooser = new JFontChooser();
			
			fontChooser.setSelectedFontFamily(targetStyle.getFontName());
			fontChooser.setSelectedFontSize(targetStyle.getFontSize());
			fontChooser.setSelectedFontStyle(targetStyle.getFontStyle());
			
			// Blocks until the chooser closes; the chooser is parented on the node panel.
			int ret = fontChooser.showDialog(this.nodePanel);
			
			if ( ret != JFontChooser.OK_OPTION ) return;
			
			targetStyle.setFontName((fontChooser.getSelectedFontFamily()));
			targetStyle.setFontSize((fontChooser.getSelectedFontSize()));
			targetStyle.setFontStyle((fontChooser.getSelectedFontStyle()));
			
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);
			StyleSettingDialog.this.previewPanel.invalidateAllNodes();
		}
	}
	
	
	/**
	 * Minimal ITreeEditorPanel for the default-color lookups. It answers getRootNode and getModel
	 * from the wrapped throwaway model, and every other method throws
	 * UnsupportedOperationException.
	 */
	private class ModelProvider implements ITreeEditorPanel {

		private TreeEditorModel model;
		
		public ModelProvider(TreeEditorModel model) {
			
			if ( model == null ) throw new IllegalArgumentException();
			this.model = model;
		}
		
		@Override
		public TreeEditorContext getContext() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public Container getPanelRootPane() {
			throw new UnsupportedOperationException();
		}
		@Override
		public Container getContentPane() {
			throw new UnsupportedOperationException();
		}
		@Override
		public SelectionRenderer getSelectionRenderer() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void movePreviousPage() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void moveNextPage() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void notifyDocumentOpen() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void notifyDocumentClose() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void repaintAll(List<TreeNode> updated) {
			throw new UnsupportedOperationException();
		}
		@Override
		public LevelMarker getLevelMarker() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void invalidateAllNodes() {
			throw new UnsupportedOperationException();
		}
		@Override
		public TreeNode getFocusedNode() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void setFocusedNode(TreeNode focusedNode, boolean resetSelection) {
			throw new UnsupportedOperationException();
		}
		
		
		@Override
		public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
			throw new UnsupportedOperationException();
		}

		/**
		 * One of the two working methods; it returns the root of the wrapped model.
		 */
		@Override
		public TreeNode getRootNode() {
			return this.model.getRootNode();
		}

		@Override
		public TreeEditorModel getModel() {
			return this.model;
		}

		@Override
		public ITreeNodePanel getPanel(TreeNode node) {
			
			throw new UnsupportedOperationException();
		}

		@Override
		public TreeNode[] getSelectedNodes(int flag) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void requestHoist(TreeNode node) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void requestHoistCancel() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int getContentWidth() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void scrollRectToVisible(Rectangle rect) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void addOneTimeNotifyHandler(NotifyPattern pattern, NotifyHandler handler) {
			throw new UnsupportedOperationException();
		}

		@Override
		public TreeEditorFrame getOwnerFrame() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void clearCacheOfJS() {
			throw new UnsupportedOperationException();
		}
		@Override
		public void addProtectedList(TreeNode node) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void addProtectedList(TreeNode[] nodes) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void removeProtectedList(TreeNode node) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void removeProtectedList(TreeNode[] nodes) {
			throw new UnsupportedOperationException();
		}
		@Override
		public String getLineNumberForDisplay(int modelLine) {
			throw new UnsupportedOperationException();
		}
	}
	
	
	
	/**
	 * Shared handler for the two main buttons: ok true marks the dialog completed before hiding
	 * it, and false only hides it.
	 */
	private class ButtonAction implements ActionListener {

		private boolean ok;
		
		public ButtonAction(boolean ok) {
			
			this.ok = ok;
		}
		
		@Override
		public void actionPerformed(ActionEvent ev) {
			
			if ( this.ok ) {
				StyleSettingDialog.this.completed = true;
			}
			
			StyleSettingDialog.this.setVisible(false);
		}
	}
	
	
	/**
	 * Copies the level-line checkbox state into editingConfig on every change event of the button
	 * model.
	 */
	private class LevelLineVisibleCheckBoxListener implements ChangeListener {

		public LevelLineVisibleCheckBoxListener() {}

		@Override
		public void stateChanged(ChangeEvent e) {

			StyleSettingDialog.this.editingConfig.setLevelLineVisible(
					StyleSettingDialog.this.levelLineVisibleCheckBox.isSelected());
		}
	}
	
	
	/**
	 * Copies the checkbox-visibility state into editingConfig and invalidates the preview so the
	 * nodes are laid out again.
	 */
	private class CheckBoxVisibleCheckBoxListener implements ChangeListener {

		public CheckBoxVisibleCheckBoxListener() {}

		@Override
		public void stateChanged(ChangeEvent e) {

			StyleSettingDialog.this.editingConfig.setCheckBoxVisible(
					StyleSettingDialog.this.checkBoxVisibleCheckBox.isSelected());
			StyleSettingDialog.this.previewPanel.invalidateAllNodes();
		}
	}

	
	
	/**
	 * Restricted context given to the preview panels. It delegates only getComponentMaker, returns
	 * the dialog's dummyConfig from getConfig and always reports not dirty. It throws
	 * UnsupportedOperationException for model creation, operations, undo, redo, file and clipboard
	 * handling, and config saving.
	 */
	private class CustomizedTreeEditorContext extends TreeEditorContext {
		
		private TreeEditorContext context;
		
		public CustomizedTreeEditorContext(TreeEditorContext context) {

			this.context = context;
			
			// getUserDocumentTypeManager is not overridden here, so it returns this context's own
			// manager; the text/html type looked up in the wrapped context is inserted at its
			// front.
			this.getUserDocumentTypeManager().add(0, context.getUserDocumentTypeManager().findType("text/html"));
		}

		@Override
		public synchronized TreeEditorModelContext createModelContext(ModelLocation file) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized TreeEditorModelContext createNewModelContext() throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized void execute(Operation op) {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized void fileOpened(boolean enableUndo, OperationList opList) {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized void fileSaved() {
			throw new UnsupportedOperationException();
		}

		@Override
		public ComponentMaker getComponentMaker() {
			return this.context.getComponentMaker();
		}

		@Override
		public TreeEditorConfig getConfig() {
			return StyleSettingDialog.this.dummyConfig;
		}

		@Override
		public Object getCopyObject(
				TreeEditorFrame frame,
				TransferableTypeSelector selector) throws UnsupportedFlavorException,
				IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized OperationList getOperationList() {
			throw new UnsupportedOperationException();
		}

		@Override
		public FileManager getSystemFileManager() {
			throw new UnsupportedOperationException();
		}

		@Override
		public TreeEditorModelContext getSystemModelContext() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Always reports no unsaved changes.
		 */
		@Override
		public synchronized boolean isDirty() {
			return false;
		}

		@Override
		public void lostOwnership(Clipboard source, Transferable trans) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void openSystemViewer(File file) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized void redoOrRepeat() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void saveConfig() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setComponentMaker(ComponentMaker componentMaker) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setCopyNode(TreeEditorFrame frame, TreeNode[] copyNodes, DataStore dataStore) {
			throw new UnsupportedOperationException();
		}

		@Override
		public synchronized void undo() {
			throw new UnsupportedOperationException();
		}
	}
	
	
	
	
	/**
	 * Fills the combo box with one item per renderer from HandleRendererRegistry, in the
	 * iterator's order.
	 */
	private class HandleStyleComboBoxModel extends DefaultComboBoxModel {
		
		private static final long serialVersionUID = 1L;
		
		public HandleStyleComboBoxModel() {
			
			Iterator<HandleRenderer> it = HandleRendererRegistry.getInstance().renderers();
			
			for ( ; it.hasNext(); ) {
				HandleRenderer renderer = it.next();
				this.addElement(new HandleRendererItem(renderer));
			}
		}
	}
	
	
	/**
	 * Combo box entry wrapping a renderer; toString returns the renderer's name, which JComboBox
	 * shows as the item text.
	 */
	private class HandleRendererItem {
		
		private HandleRenderer renderer;
		
		public HandleRendererItem(HandleRenderer renderer) {
			
			if ( renderer == null ) throw new IllegalArgumentException();
			this.renderer = renderer;
		}
		
		@Override
		public String toString() {
			return this.renderer.getName();
		}
	}
	
	
	/**
	 * Stores the selected renderer's class name as the handle style, refreshes the handle color
	 * preview and invalidates the main preview.
	 */
	private class HandleStyleComboBoxListener implements ItemListener {

		public HandleStyleComboBoxListener() {}
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			
			// Reads the combo box rather than the event. JComboBox fires once for the deselected
			// item and once for the selected item, and both calls then store the same selection.
			Object o = StyleSettingDialog.this.handleStyleComboBox.getSelectedItem();
			if ( o == null ) return;
			
			HandleRendererItem item = (HandleRendererItem)o;
			
			StyleSettingDialog.this.editingConfig.setHandleStyleClassname(item.renderer.getClass().getName());
			
			StyleSettingDialog.this.topicHandleColor.refresh();
			
			StyleSettingDialog.this.previewPanel.invalidateAllNodes();
		}
	}
	
	
	
	/**
	 * Owns the handle color row: a preview label and five color pickers, each picker reporting to
	 * this object through actionPerformed. createPanel must run before getColor or refresh,
	 * because it creates the label and the five boxes that both use.
	 */
	private class HandleColorManager implements ActionListener {

		private ControlLabel label = null;

		private ColorComboBox background1 = null;
		private ColorComboBox background2 = null;
		private ColorComboBox border = null;
		private ColorComboBox faceHighlight = null;
		private ColorComboBox faceShadow = null;
		
		public HandleColorManager() {}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			this.refresh();
		}

		/**
		 * Rebuilds the HandleColor from the five pickers and stores it in editingConfig through
		 * the dialog's topicHandleColor field, which is this same object once
		 * createHandleColorEditor has run. It then repaints the preview label.
		 */
		public void refresh() {
			
			StyleSettingDialog.this.editingConfig.setTopicHandleColor(StyleSettingDialog.this.
					topicHandleColor.getColor());
			this.label.setHandleColor(this.getColor());
		}
		
		
		/**
		 * Builds a second small preview, a root with one child, over the same working copy so
		 * ControlLabel can draw the root's handle. It then adds the row: the title, the preview
		 * label and five label/combo pairs in columns 0 to 11 of the row the caller set in
		 * c.gridy. When it returns, c has gridx 11 and gridwidth 1.
		 */
		public void createPanel(String title, HandleColor baseColor, TreeEditorPanel parent, 
				TreeEditorContext context, 
				Container container, GridBagLayout layout, GridBagConstraints c) 
						throws InterruptedException {
			
			if ( title == null || baseColor == null || parent == null || context == null || 
					container == null || layout == null || c == null ) 
				throw new IllegalArgumentException();
			
			TreeNode previewTree = new TreeNode();
			previewTree.add(new TreeNode());
			LevelMarker levelMarker = new LevelMarker();
			// Calls createContextWrapper again. editingConfig already exists here, so only a new
			// wrapper is made and the working copy is not replaced.
			ITreeEditorFrame caller = StyleSettingDialog.this.createContextWrapper(parent, context);
			
			TreeEditorPanel editorPanel = new TreeEditorPanel(caller, levelMarker);
			levelMarker.setPanel(editorPanel);
			
			editorPanel.setEditable(false);
			editorPanel.setContentComponentFactory(new ContentComponentFactoryImpl(caller, editorPanel));
			
			TreeEditorModel model = new TreeEditorModel(previewTree, 
					StyleSettingDialog.this.editingConfig, parent.getModel().getDataStore());
			editorPanel.setModel(model, parent.getModelContext());
			
			// The label is created before the combo boxes because their listener, refresh(), uses
			// it.
			this.label = new ControlLabel(model, editorPanel.getPanel(previewTree), false);
			
			// 色指定コンボボックス
			this.background1 = this.createColorComboBox(context, baseColor.getBackground1());
			this.background2 = this.createColorComboBox(context, baseColor.getBackground2());
			this.border = this.createColorComboBox(context, baseColor.getBorder());
			this.faceHighlight = this.createColorComboBox(context, baseColor.getFaceHighlight());
			this.faceShadow = this.createColorComboBox(context, baseColor.getFaceShadow());
			
			// Every cell in this row is one column wide; gridx starts at 0 and is incremented
			// before each later add.
			c.gridwidth = 1;
			
			{
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 8, 2, 8);
				
				c.gridx = 0;
				
				this.add(new JLabel(title), container, layout, c);
			}
			
			{
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(this.label, container, layout, c);
			}
			
			
			{
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(new JLabel("背景色1"), container, layout, c);
			}
			
			{
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(this.background1, container, layout, c);
			}
			
			{
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(new JLabel("背景色2"), container, layout, c);
			}
			
			{
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(this.background2, container, layout, c);
			}
			
			
			{
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(new JLabel("境界線色"), container, layout, c);
			}
			
			{
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(this.border, container, layout, c);
			}
			
			
			{
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(new JLabel("表面ハイライト"), container, layout, c);
			}
			
			{
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(this.faceHighlight, container, layout, c);
			}
			
			{
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(new JLabel("表面影"), container, layout, c);
			}
			
			{
				c.weightx = 1.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.BOTH;
				c.insets = new Insets(2, 8, 2, 8);
				
				++c.gridx;
				
				this.add(this.faceShadow, container, layout, c);
			}
			
			// Shows the starting colors once all five boxes exist.
			this.label.setHandleColor(this.getColor());
		}

		
		/**
		 * Returns a new HandleColor on each call, holding the five currently selected colors, so
		 * showDialog and refresh each take a fresh snapshot.
		 */
		public HandleColor getColor() {
			
			HandleColor color = new HandleColor();
			
			color.setBackground1(background1.getSelectedColor());
			color.setBackground2(background2.getSelectedColor());
			color.setBorder(border.getSelectedColor());
			color.setFaceHighlight(faceHighlight.getSelectedColor());
			color.setFaceShadow(faceShadow.getSelectedColor());
			
			return color;
		}
		
		
		/**
		 * Adds comp to the container with c and sets the same constraints on the layout; all
		 * arguments must be non-null.
		 */
		private void add(Component comp, Container container, GridBagLayout layout, 
				GridBagConstraints c) {
			
			if ( comp == null || container == null || layout == null || c == null ) 
				throw new IllegalArgumentException();
			
			container.add(comp, c);
			layout.setConstraints(comp, c);
		}
		
		/**
		 * Creates one picker seeded with initColor, which must be non-null. The listener is
		 * attached after the initial selection, so any event that selection raises cannot reach
		 * refresh while other boxes in the row are still null.
		 */
		private ColorComboBox createColorComboBox(TreeEditorContext context, Color initColor) {

			if ( context == null || initColor == null ) throw new IllegalArgumentException();
			
			RecentColorPickerModel model = context.createRecentColorPickerModel();
			
			ColorComboBox box = new ColorComboBox(StyleSettingDialog.this, 1, model);
			
			box.selectItem(0, initColor);
			box.addActionListener(this);
			
			return box;
		}
	}
}
