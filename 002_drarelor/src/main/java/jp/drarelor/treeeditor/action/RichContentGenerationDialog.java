/*
 * Modal dialog that lets the user pick what kind of rich content a cell gets: plain text, an
 * attached file, or one of the registered user document types. showDialog builds the list, blocks
 * while the modal dialog is shown, and returns the chosen item's Initializer, or null when it is
 * cancelled. The caller then invokes initialize on that Initializer to build the content. For
 * attachments, this prompts for a file and imports it under a progress dialog; for user documents,
 * it delegates to the type manager.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.ui.NullFocusTraversalPolicy;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentInitializer;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;
import jp.drarelor.treeeditor.userdocument.UserDocumentTypeDescription;

/**
 * リッチコンテント生成ダイアログ。
 */
public class RichContentGenerationDialog extends JDialog {

	/**
	 * Read-only view of the cell being initialized, passed to an Initializer.
	 */
	public static interface InitializeCell {

		RichContent getContent();

		String getText();
	}

	/**
	 * Produces the content for a cell, or null when nothing is created. It may throw IOException
	 * when reading fails.
	 */
	public static interface Initializer {

		RichContent initialize(TreeEditorFrame frame, TreeNode contextNode, InitializeCell cell) throws IOException;
	}

	private static final long serialVersionUID = 1L;

	private TreeEditorContext context;
	private TreeEditorFrame frame;
	private DefaultListModel listModel;
	private JList list;
	private JButton okButton;
	/**
	 * Set only by the OK action, so it stays null after Cancel or after the window is closed.
	 */
	private TypeItem selectedItem;

	public RichContentGenerationDialog(TreeEditorContext context, TreeEditorFrame frame) {

		super(frame, "コンテンツの設定", true);

		if(context == null || frame == null) throw new IllegalArgumentException();

		this.context = context;
		this.frame = frame;
		this.listModel = new DefaultListModel();
		this.list = new JList(listModel);
		this.okButton = new JButton(new OKAction());
		this.selectedItem = null;

		setFocusTraversalPolicy(new NullFocusTraversalPolicy());
	}

	/**
	 * The items are added in a fixed order: plain text first, then attachment, then one item per
	 * user document type description.
	 */
	public Initializer showDialog() {

		JPanel c = new JPanel(new BorderLayout(4, 4));
		c.setBorder(new EmptyBorder(4, 4, 4, 4));

		c.add(new JLabel("コンテンツの種類を選択してください"), BorderLayout.NORTH);
		JScrollPane content = new JScrollPane(list);
		c.add(content, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(new JButton(new CancelAction()));
		c.add(buttonPanel, BorderLayout.SOUTH);

		listModel.addElement(new PlainTypeItem());
		listModel.addElement(new AttachedTypeItem());

		for(UserDocumentTypeDescription desc : context.getUserDocumentTypeManager().getDescriptions()) {
			listModel.addElement(new UserDocumentTypeItem(desc));
		}

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(c, BorderLayout.CENTER);

		pack();

		Dimension size = getSize();
		// Keeps the packed height but widens the dialog to at least 500 pixels.
		setSize(Math.max(size.width, 500), size.height);
		setLocationRelativeTo(frame);

		list.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {

				if(e == null) throw new IllegalArgumentException();

				// A double-click is routed through the OK button, so it takes the same path as
				// pressing OK.
				if(e.getClickCount() != 2) return;

				okButton.doClick();
			}

			@Override
			public void mousePressed(MouseEvent e) {	}

			@Override
			public void mouseReleased(MouseEvent e) {	}

			@Override
			public void mouseEntered(MouseEvent e) {	}

			@Override
			public void mouseExited(MouseEvent e) {	}
		});
		list.addListSelectionListener(new ListenerImpl());
		// Called once before showing, so OK starts disabled because nothing is selected yet.
		refreshSelection();

		// Because the dialog is modal, this call blocks until OK or Cancel hides it.
		setVisible(true);

		if(this.selectedItem == null) return null;
		return this.selectedItem.getInitializer();
	}

	/**
	 * OK is enabled exactly when a list item is selected.
	 */
	private void refreshSelection() {

		Object value = list.getSelectedValue();

		boolean enabled = false;
		if(value != null) {
			enabled = true;
		}

		okButton.setEnabled(enabled);
	}

	private class OKAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public OKAction() {
			super("OK");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			if(e == null) throw new IllegalArgumentException();

			// Records the current selection before hiding, which ends the blocking setVisible call
			// in showDialog.
			selectedItem = (TypeItem)list.getSelectedValue();

			setVisible(false);
		}
	}

	/**
	 * Hides the dialog without touching selectedItem.
	 */
	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public CancelAction() {
			super("キャンセル");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			if(e == null) throw new IllegalArgumentException();

			setVisible(false);
		}
	}

	private class ListenerImpl implements ListSelectionListener {

		public ListenerImpl() {	}

		@Override
		public void valueChanged(ListSelectionEvent e) {

			if(e == null) throw new IllegalArgumentException();

			refreshSelection();
		}
	}

	/**
	 * List entry whose toString supplies the text shown in the JList. Each subclass returns itself
	 * as its Initializer.
	 */
	private abstract class TypeItem {

		private String name;

		public TypeItem(String name) {

			if(name == null) throw new IllegalArgumentException();

			this.name = name;
		}

		@Override
		public String toString() {

			return this.name;
		}

		public abstract Initializer getInitializer();
	}

	private class PlainTypeItem extends TypeItem implements Initializer {

		public PlainTypeItem() {
			super("通常テキスト");
		}

		@Override
		public RichContent initialize(TreeEditorFrame frame, TreeNode contextNode, InitializeCell cell) throws IOException {

			if(frame == null || contextNode == null || cell == null) throw new IllegalArgumentException();

			// Creates no content; only the arguments are checked.
			return null;
		}

		@Override
		public Initializer getInitializer() {

			return this;
		}
	}

	private class AttachedTypeItem extends TypeItem implements Initializer {

		public AttachedTypeItem() {

			super("添付ファイル");
		}

		@Override
		public RichContent initialize(TreeEditorFrame frame, TreeNode contextNode, InitializeCell cell) throws IOException {

			if(frame == null || contextNode == null || cell == null) throw new IllegalArgumentException();

			JFileChooser chooser = new JFileChooser();
			// The chooser starts in the configured default location when the frame has no
			// directory. It starts in the frame's directory, with the current file preselected if
			// any, when that directory is a file path; otherwise it uses the chooser default.
			if(frame.getCurrentDirectory() == null) {
				TreeEditorConfig config = context.getConfig();
				chooser.setCurrentDirectory(config.getDefaultFile());
			} else if(FileModelLocation.isFilePath(frame.getCurrentDirectory())) {
				if(frame.getCurrentFilename() != null) { 
					File file = new File(frame.getCurrentDirectory());
					chooser.setCurrentDirectory(file);
					file = new File(frame.getCurrentFilename());
					chooser.setSelectedFile(file);
				} else {
					File file = new File(frame.getCurrentDirectory());
					chooser.setCurrentDirectory(file);
				}
			}

			// Any result other than approval returns null with nothing imported.
			int r = chooser.showOpenDialog(frame);
			if(r != JFileChooser.APPROVE_OPTION) return null;

			ProgressDialog dlg = new ProgressDialog(frame);
			TaskImpl task = new TaskImpl(chooser.getSelectedFile(), contextNode);
			dlg.start(task);
			// An IOException captured inside the task is rethrown here, so callers see it as a
			// failure of initialize.
			if(task.exception != null) {
				throw task.exception;
			}

			return task.content;
		}
	
		@Override
		public Initializer getInitializer() {

			return this;
		}

		/**
		 * Imports one chosen file as attached content, storing the result or the IOException in
		 * its fields for the enclosing initialize to read.
		 */
		private class TaskImpl implements Task {

			private File file;
			private TreeNode contextNode;
			private RichContent content;
			private IOException exception;

			public TaskImpl(File file, TreeNode contextNode) {

				if(file == null || contextNode == null) throw new IllegalArgumentException();

				this.file = file;
				this.contextNode = contextNode;
				this.content = null;
				this.exception = null;
			}

			@Override
			public String getName() {
				return "ファイルを読み込み中";
			}

			@Override
			public void run(TaskStatus taskStatus) {

				if(taskStatus == null) throw new IllegalArgumentException();

				// A single-step progress: begin with one unit, advance once on success, and always
				// end in finally.
				taskStatus.begin("ファイルのインポート中... " + this.file.getName(), 1, true);
				try {
					DataStore dataStore = frame.getModel().getDataStore();
					// The factory receives the file name and the File itself. The file name is
					// then also set explicitly on the content.
					AttachedContent content = (AttachedContent)contextNode.getRichContentFactory(AttachedContent.class).create(dataStore, new Object[]{file.getName(), file});
					content.setFilename(file.getName());
					taskStatus.progress();
					this.content = content;
				} catch(IOException e) {
					this.exception = e;
				} finally {
					taskStatus.end();
				}
			}
		}
	}

	/**
	 * Item for one user document type; its display name comes from the description.
	 */
	private class UserDocumentTypeItem extends TypeItem implements Initializer {

		private UserDocumentTypeDescription desc;

		public UserDocumentTypeItem(UserDocumentTypeDescription desc) {

			super(desc.getName());
			this.desc = desc;
		}

		@Override
		public RichContent initialize(final TreeEditorFrame frame, TreeNode contextNode, InitializeCell cell) throws IOException {

			if(frame == null || contextNode == null || cell == null) throw new IllegalArgumentException();

			DataStore dataStore = frame.getModel().getDataStore();
			// The document is created in the model's data store before the type manager is
			// consulted.
			UserDocument content = (UserDocument)contextNode.getRichContentFactory(UserDocument.class).create(dataStore, new Object[]{desc.getContentType()});

			// The user document type manager is asked for an initializer, given a frame adapter
			// and a read-only cell wrapper.
			jp.drarelor.treeeditor.userdocument.UserDocumentType type = context.getUserDocumentTypeManager();
			UserDocumentInitializer initializer =
				type.doInitialize(
					desc.getContentType(),
					new ITreeEditorFrame() {

						@Override
						public TreeEditorContext getContext() {
							return frame.getContext();
						}

						@Override
						public TreeEditorFrame getFrame() {
							return frame;
						}
					},
					new CellWrapper(cell));
			// With no initializer, null is returned and the document created above is not used.
			if(initializer == null) return null;

			initializer.initialize(content);

			return content;
		}

		@Override
		public Initializer getInitializer() {

			return this;
		}
	}

	/**
	 * Adapts InitializeCell to the UserDocumentType cell interface, passing reads through. Setting
	 * text throws UnsupportedOperationException, and setting the caret position does nothing.
	 */
	private class CellWrapper implements UserDocumentType.Cell {

		private InitializeCell cell;

		public CellWrapper(InitializeCell cell) {

			if(cell == null) throw new IllegalArgumentException();

			this.cell = cell;
		}

		@Override
		public RichContent getContent() {
			return this.cell.getContent();
		}

		@Override
		public String getText() {
			return cell.getText();
		}

		@Override
		public void setText(String text) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setCaretPosition(int pos) {
			// 何もしない
		}
	}
}
