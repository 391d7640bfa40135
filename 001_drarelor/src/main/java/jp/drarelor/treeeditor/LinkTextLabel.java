/*
 * Displays the summary text of a linked content with a link icon inside a tree node panel. A
 * double click opens the link through the LinkResolver and records the target's last-modified
 * time. From then on, each focus change of the owning frame and each ancestor event of the owner
 * panel runs checkUpdate. When the target's time differs, checkUpdate regenerates the summary,
 * stores it with a SetContentOp and shows the new text. An inner key adapter maps Enter, Tab,
 * Backspace and Delete to node creation, indentation and removal. Subclasses supply the content
 * through getContent, and dispose detaches the listeners.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.link.LinkImageLabel;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.SetContentOp;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * A label showing the summary text of a linked content; double click opens the link.
 */
public abstract class LinkTextLabel
	extends JLabel
	implements WindowFocusListener, DisposableLabel, AncestorListener, UpdatableContentComponent, FocusableContentComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the link resolver manager and executes the node operations.
	 */
	protected final TreeEditorContext context;
	/**
	 * Set to null by dispose; checkUpdate treats null as already disposed.
	 */
	protected TreeNodePanel ownerPanel;
	/**
	 * Taken from the owner panel in the constructor; the editorPanel argument is ignored.
	 */
	protected final ITreeEditorPanel parentPanel;
	protected final TreeNode node;
	/**
	 * Overlay passed to the selection renderer on every paint; null until setSelection is called.
	 */
	private SelectionElement currentSelection;
	private boolean editable;
	/**
	 * -1 until a double click opens the link; checkUpdate reloads nothing before that.
	 */
	private long lastUpdateTime;
	/**
	 * Resolved lazily in checkUpdate and registered for window focus events then; null before that
	 * and after dispose.
	 */
	private TreeEditorFrame ownerFrame;
	/**
	 * Combined with outsideBorder by updateBorder; holds whatever callers pass to setBorder.
	 */
	private Border insideBorder;
	private Border outsideBorder;

	/**
	 *
	 * 
	 * @param initialText the text appeared first time
	 * @param context the editor context
	 * @param editorPanel not used, the editor panel is taken from panel
	 * @param panel owner of this component
	 * @param node the node concerned with this
	 * @param editable
	 */
	public LinkTextLabel(String initialText, TreeEditorContext context, ITreeEditorPanel editorPanel, TreeNodePanel panel, TreeNode node, boolean editable) {
		super(initialText);
		this.context = context;
		this.ownerPanel = panel;
		this.parentPanel = panel.getTreeEditorPanel();
		this.node = node;
		this.currentSelection = null;
		this.editable = editable;
		this.lastUpdateTime = -1;
		this.ownerFrame = null;
		this.insideBorder = null;
		this.outsideBorder = null;
		
		setIcon(LinkImageLabel.getLinkIcon());
		
		addMouseListener(new OpenListener());
		// Listens on the owner node panel rather than on this label, so adding, moving or removing
		// that panel triggers checkUpdate.
		ownerPanel.addAncestorListener(this);
	}
	
	public void dispose() {
		if (ownerFrame != null) {
			// Removing the focus listener keeps the frame from calling back into a disposed label.
			ownerFrame.removeWindowFocusListener(this);
			ownerFrame = null;
		}
		if (ownerPanel != null) {
			ownerPanel.removeAncestorListener(this);
			ownerPanel = null;
		}
	}

	public boolean isUpdatable(RichContent content) {
		if (content == null) throw new IllegalArgumentException();
		// Only LinkedContent is accepted, and update only repaints; the text itself is replaced in
		// reload.
		if (content instanceof LinkedContent) return true;
		return false;
	}

	public void update(RichContent content) {
		if (content == null) throw new IllegalArgumentException();
		repaint();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowFocusListener#windowGainedFocus(java.awt.event.WindowEvent)
	 */
	public void windowGainedFocus(WindowEvent e) {
		checkUpdate();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowFocusListener#windowLostFocus(java.awt.event.WindowEvent)
	 */
	public void windowLostFocus(WindowEvent e) {
		checkUpdate();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
	 */
	public void ancestorAdded(AncestorEvent event) {
		checkUpdate();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
	 */
	public void ancestorMoved(AncestorEvent event) {
		checkUpdate();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
	 */
	public void ancestorRemoved(AncestorEvent event) {
		checkUpdate();
	}
	
	/**
	 * 
	 * @return
	 */
	public TreeEditorKeyAdapter<LinkTextLabel> createKeyAdapter() {
		// A new adapter is built on each call.
		return new TextLabelKeyAdapter(parentPanel, node, this);
	}
	
	/**
	 * Gets indent width from {@link TreeNodePanel}.
	 * 
	 * @return the indent width, 0 when the panel is not found
	 */
	public int getIndentWidth() {
		// A node without a panel has indent 0.
		ITreeNodePanel nodePanel = parentPanel.getPanel(node);
		if (nodePanel == null) return 0;
		return nodePanel.getIndentWidth();
	}
	
	/* (non-Javadoc)
	 * Paint using SelectionRender set in treeEditorPanel.
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// The selection overlay is drawn after normal label painting, so it appears on top.
		parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
	}
	
	/**
	 * Changes selection information.
	 * 
	 * @param selection new selection
	 */
	public void setSelection(SelectionElement selection) {
		currentSelection = selection;
		repaint();
	}
	
	public TreeNode getNode() {
		return node;
	}

	/**
	 * In this class, does nothing.
	 */
	public void setCaretX(int cursorX, int fromSide) {}
	
	/**
	 * In this class, does nothing.
	 */
	public void setCaretY(int cursorY, int fromSide) {}
	
	public TransferableTypeSelector createTypeSelector() {
		return new DefaultTransferableTypeSelector(parentPanel);
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * Requires ownerFrame to be set, which checkUpdate does before calling this.
	 */
	public void reload(long updateTime) throws IOException {
		InputStream thumbIn = null;
		try {
			LinkedContent c = getContent();
			Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
			// The cast needs the factory for this link to be a TextThumbnailFactory; any other
			// type throws ClassCastException.
			TextThumbnailFactory factory = (TextThumbnailFactory)context.getLinkResolverManager().getThumbnailFactory(link);
			TargetText text = factory.createSummary(context, ownerFrame.getModel(), link, new NullTaskStatus(), true);
			// The summary is encoded as UTF-8 and stored as the thumbnail stream.
			thumbIn = new ByteArrayInputStream(text.getText().getBytes("utf-8"));
	        DataStore dataStore = ownerFrame.getModel().getDataStore();
	        FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();
	        // The op receives both the target's update time and the current time, plus the
	        // summary's validity flag.
	        SetContentOp op = new SetContentOp(node, fileManager, dataStore, new Link(c.getUrl(), c.getAbsoluteUrl()), updateTime, System.currentTimeMillis(), new BufferedInputStream(thumbIn), text.isValid());
			ownerFrame.getContext().execute(op);
			// The label text changes only after the op has executed without throwing.
			setText(text.getText());
		} finally {
			// Runs even if building the summary fails; thumbIn may still be null then.
			TreeNodeDataManager.close(thumbIn);
			thumbIn = null;
		}
	}
	
	
	public void setOutsideBorder(Border border) {
		this.outsideBorder = border;
		updateBorder();
	}
	
	/**
	 * Stores the border as the inner part instead of applying it directly, so a border set from
	 * outside survives later setBorder calls.
	 */
	public void setBorder(Border border) {
		this.insideBorder = border;
		updateBorder();
	}
	
	public void moveFocus(FocusableContentComponent.Direction dir) {
		if (dir == null) throw new IllegalArgumentException();
		// Converts the direction into the key adapter's code and reuses its focus movement.
		int keyDir = TreeEditorKeyAdapter.resolveDirection(dir);
		TreeEditorKeyAdapter<LinkTextLabel> keyAdapter = createKeyAdapter();
		keyAdapter.moveFocus(keyDir);
	}
	
	protected abstract LinkedContent getContent();
	
	private void checkUpdate() {
		if (ownerPanel == null) return; //既に破棄された(disposeを呼んだ後)の場合など、何もしない
		if (ownerFrame == null) {
			ownerFrame = ownerPanel.getTreeEditorPanel().getOwnerFrame();
			if (ownerFrame == null) return;
			ownerFrame.addWindowFocusListener(this);
		}
		// The frame has no editor panel yet.
		if (ownerFrame.getITreeEditorPanel() == null) return; //フレームにまだパネルが設定されていない場合、何もしない
		LinkedContent c = getContent();
		LinkResolver resolver = context.getLinkResolverManager();
		try {
			if (c.getUrl() == null || c.getAbsoluteUrl() == null) return; //まだリンクが設定される前の場合、何もしない
			Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
			// The target's time is fetched on every check, before the opened-state test below.
			long updateTime = resolver.getLastModified(context, ownerFrame.getModel(), link, c);
			// Without a prior double click there is no baseline to compare with.
			if (lastUpdateTime < 0) return; //まだリンク先を開いていない場合、何もしない
			if (updateTime == lastUpdateTime) return;
			reload(updateTime);
			// Updated only after reload succeeds, so a failed reload is retried on the next event.
			lastUpdateTime = updateTime;
		} catch (IOException e) {
			// IO failures are shown to the user instead of propagating out of the listener.
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}
	
	private void updateBorder() {
		Border baseBorder = insideBorder;
		if (outsideBorder != null) {
			if (baseBorder != null) {
				// The outside border wraps the inside one, e.g. a line outside border around an
				// empty inside border draws the line outermost.
				baseBorder = new CompoundBorder(outsideBorder, baseBorder);
			} else {
				baseBorder = outsideBorder;
			}
		}
		// Calls the superclass directly because this class's setBorder override would store the
		// combined border as the inner border.
		super.setBorder(baseBorder);
	}

	private class TextLabelKeyAdapter extends TreeEditorKeyAdapter<LinkTextLabel> {
		public TextLabelKeyAdapter(ITreeEditorPanel panel, TreeNode node, LinkTextLabel component) {
			super(panel, node, component);
		}

		/**
		 * JLabelは編集できないので自分のキャレットは位置変化しない
		 */
		@Override
		protected int acceptMoving(int direction) {
			// The label has no caret, so it always reports 0.
			return 0;
		}

		@Override
		protected void doEnter(boolean withAlt) {
			// Alt+Enter does nothing here.
			if (!withAlt) {
				//１：ENTERを押されるノードのタイプを取得
				TreeNode node = getNode();
				ITreeEditorPanel panel = getPanel();
				// The model decides which kind of node creation Enter performs, and creation
				// happens only if allowed.
				int opType = CreateNodeOp.getEnterOperation(panel.getModel(), node);
				//２：新しいノードが追加可能であるかどうか
				if (!CreateNodeOp.isAddible(panel.getModel(), node, opType)) return;
				// The new node has the same node type as the current one.
				CreateNodeOp op = new CreateNodeOp(panel, node, opType, node.getNodeType());
				LinkTextLabel.this.context.execute(op);
			}
		}

		@Override
		protected void doTab(boolean withShift) {
			TreeNode node = getNode();
			ITreeEditorPanel panel = getPanel();
			// Tab moves the node right and Shift+Tab moves it left, each only when the matching
			// isMovable check passes.
			if (!withShift) {
				if (!MoveRightNodeOp.isMovable(panel.getModel(), node)) return;
				MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
				LinkTextLabel.this.context.execute(op);
			} else {
				if (!MoveLeftNodeOp.isMovable(panel.getModel(), node)) return;
				MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
				LinkTextLabel.this.context.execute(op);
			}
		}

		@Override
		protected boolean doBackSpace() {
			return removeNode();
		}

		@Override
		protected boolean doDelete() {
			return removeNode();
		}

		@Override
		protected void doAllDelete() {
			// Copies the node into the context's copy buffer before removing it.
			TreeNode nodes[] = { LinkTextLabel.this.node };
			LinkTextLabel.this.context.setCopyNode(LinkTextLabel.this.parentPanel.getOwnerFrame(), nodes, LinkTextLabel.this.parentPanel.getModel().getDataStore());
			removeNode();
		}


		@Override
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			TreeNode node = getNode();
			ITreeEditorPanel panel = getPanel();
			TreeNode retNode = null;
			// Direction 0 looks at the previous line and 1 at the next; other values yield null.
			if (direction == 0) {
				retNode = TreeNodeUtil.movePrevLineNode(panel.getModel(), node, includeChild);
			} else if (direction == 1) {
				retNode = TreeNodeUtil.moveNextLineNode(panel.getModel(), node, includeChild);
			}
			if (retNode == null) return null;
			ITreeNodePanel retNodePanel = panel.getPanel(retNode);
			// A node that currently has no panel gives no component to move to.
			if (retNodePanel == null) return null;
			return retNodePanel.getContentComponent();
		}

		private boolean removeNode() {
			// The root cannot be removed, so the key is reported unhandled.
			if (TreeNodeUtil.isRoot(LinkTextLabel.this.parentPanel.getModel(), LinkTextLabel.this.node)) return false;//親が居ないのでコンポーネントを削除できない場合
			ITreeEditorPanel panel = getPanel();
			TreeEditorContext context = panel.getContext();
			TreeNode[] nodes = new TreeNode[]
			                   { LinkTextLabel.this.node };
			if (RemoveNodeOp.isRemovable(panel, nodes)) {
				// A removable but non-empty node is kept, and false is returned.
				if (!RemoveNodeOp.isEmpty(LinkTextLabel.this.node)) return false;
				// The caret moves to the end of the previous component before the node goes away.
				setPreviousEndOfCaret();
				RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
			}
			// Also returned when isRemovable rejects the node, in which case nothing is removed.
			return true;
		}
	}


	private class OpenListener extends MouseAdapter {
		public OpenListener() {
		}

		/*
		 * (非 Javadoc)
		 * @see
		 * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent
		 * )
		 */
		public void mouseClicked(MouseEvent event) {
			if (event == null) throw new IllegalArgumentException();
			// Only exactly two clicks open the link; single and triple clicks are ignored.
			if (event.getClickCount() != 2) return;
			LinkedContent c = getContent();
			LinkResolver resolver = context.getLinkResolverManager();
			try {
				Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
				// The last-modified time is recorded before opening, giving checkUpdate the
				// baseline for spotting later edits to the target.
				lastUpdateTime = resolver.getLastModified(context, parentPanel.getOwnerFrame().getModel(), link, c);
				resolver.open(parentPanel.getOwnerFrame(), c);
			} catch (IOException e) {
				ExceptionDialog.showDialogOnEventDispatchThread(e);
			}
		}
	}
}
