/*
 * Wraps one tree node and an optional editor panel so that operations can create nodes, reach the
 * current node and its parent, and drive focus and caret in the node's on-screen editor. The node
 * is kept as a path from OpUtils.getPath, and getNode is called on that path every time instead of
 * caching a node. When the panel is null, every UI method either does nothing or returns its
 * default, and createNewNode asks the node itself instead of the panel's model. Caret moves are
 * queued onto the event dispatch thread through CaretPositionSetter, and the focus wait registers
 * a one-time notify handler on the panel.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.notify.Notify;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.notify.TreeNodeNotify;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditor;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorKit;

public class SingleNodeOpContext {

	/**
	 * <p>キャレットの位置の種類を表す。</p>
	 *
	 */
	public enum CaretPositionType {
		
		/**
		 * View座標系
		 */
		VIEW,
		
		/**
		 * Model座標系
		 */
		MODEL
	}
	
	/**
	 * <p>コンテキストノードへの経路を保存している変数</p>
	 */
	private TreeNodePath nodePath;
	
	/**
	 * <p>コンテキストが属するパネルを保存している変数</p>
	 */
	private ITreeEditorPanel panel;
	
	/**
	 * @param panel カレントノードが属しているパネル
	 * @param node カレントノード
	 */
	public SingleNodeOpContext(ITreeEditorPanel panel, TreeNode node) {
		
		// Only the node is required, because every later method dereferences nodePath; a null
		// panel is allowed and switches the UI methods off.
		if (node == null) {
			
			throw new IllegalArgumentException();
		}
		
		this.panel = panel;
		this.nodePath = OpUtils.getPath(node);
	}
	
	public TreeNode createNewNode() {
		
		// With no panel there is no model to ask, so the new node comes from the current node
		// instead.
		if (this.panel == null) {
			
			return this.nodePath.getNode().createNewNode();
		}
		
		return this.panel.getModel().createNewNode();
	}
	
	public TreeNode getCurrent() {
		
		return this.nodePath.getNode();
	}

	/**
	 * <p>カレントノードの親ノードを返す。</p>
	 * <p>カレントノードがルートノードの場合は例外をスローする。</p>
	 *
	 * @return 親ノード
	 */
	public TreeNode getParent() {
		
		// A null parent is rejected with IllegalStateException rather than returned, so callers
		// never get null from this method.
		TreeNode parent = this.nodePath.getNode().getParent();
		
		if (parent == null) {
			
			throw new IllegalStateException();
		}
		
		return parent;
	}
	
	/**
	 * <p>指定したノードのパネルにフォーカスを設定する。</p>
	 *
	 * @param targetNode パネルにフォーカスを設定するノード
	 * @return パネルにフォーカスを設定したかどうか
	 */
	public boolean setFocusedNode(TreeNode targetNode) {
		
		// The panel is passed through even when null; OpUtils decides what happens in that case.
		return OpUtils.setFocusedNode(this.panel, targetNode);
	}

	/**
	 * <p>指定したノードのパネルにキャレットを設定する。</p>
	 * <p>パネルが見つからない場合は何もしない。</p>
	 *
	 * @param position キャレットを設定する位置
	 * @throws IllegalArgumentException 引数 <i>targetNode</i> が <code>null</code> の場合
	 */
	public void setCaretPosition(TreeNode targetNode, int position) {
		
		if (targetNode == null) {
			
			throw new IllegalArgumentException();
		}
		
		// The two-argument form always uses VIEW, so the position is applied as-is even for a rich
		// editor.
		this.setCaretPosition(targetNode, position, SingleNodeOpContext.CaretPositionType.VIEW);
	}
	
	/**
	 * <p>指定したノードのパネルにキャレットを設定する。</p>
	 * <p>パネルが見つからない場合は何もしない。</p>
	 * <p>リッチエディタの場合、CaretPositionTypeがMODELの場合はRichEditor#getCaretHeadPosition(RichEditor)で取得した位置を位置に加算してキャレットを設定する。</p>
	 *
	 * @param position キャレットを設定する位置
	 * @throws IllegalArgumentException 引数 <i>targetNode</i> または <i>type</i>が <code>null</code> の場合
	 * @see RichEditor#getCaretHeadPosition(RichEditor)
	 */
	public void setCaretPosition(TreeNode targetNode, int position, CaretPositionType type) {
		
		if ((targetNode == null) || (type == null)) {
			
			throw new IllegalArgumentException();
		}
		
		if (this.panel == null) {
			
			return;
		}
		
		// The setter runs later on the event thread, so it looks the node panel up again when it
		// runs rather than now.
		this.panel.getContext().invokeEventDispatchThread(
				new CaretPositionSetter(targetNode, position, type), false);
	}

	/**
	 * <p>指定したノードのテキストエリアのキャレット位置を取得する。</p>
	 *
	 * @param targetNode キャレットの位置を取得するノード
	 * @param defaultPosition テキストエリアが見つからない場合の返値
	 * @return キャレット位置
	 * @throws IllegalArgumentException 引数 <i>targetNode</i> が <code>null</code> の場合
	 */
	public int getCaretPosition(TreeNode targetNode, int defaultPosition) {
		
		if (targetNode == null) {
			
			throw new IllegalArgumentException();
		}
		
		if (this.panel == null) {
			
			return defaultPosition;
		}
		
		// Each lookup step can fail: no node panel, or no text area for it. Either case returns
		// defaultPosition instead of throwing.
		ITreeNodePanel nodePanel = this.panel.getPanel(targetNode);
		
		if (nodePanel == null) {
			
			return defaultPosition;
		}
		
		JTextArea textArea = TreeNodePanel.getTextArea(nodePanel);
		
		if (textArea == null) {
			
			return defaultPosition;
		}
		
		return textArea.getCaretPosition();
	}

	/**
	 * <p>あるノードのエディタの初期書式を別のノードのエディタに設定する。</p>
	 *
	 * @param prev 書式をコピーするノード
	 * @param next 書式をコピーされるノード
	 * @throws IllegalArgumentException 引数 <i>prev</i> または <i>next</i> が <code>null</code> の場合
	 */
	public void copyInputAttributes(TreeNode prev, TreeNode next) {
		
		if ((prev == null) || (next == null)) {
			
			throw new IllegalArgumentException();
		}
		
		if (this.panel == null) {
			
			return;
		}
		
		ITreeNodePanel prevPanel = this.panel.getPanel(prev);
		if (prevPanel == null) {
			
			return;
		}
		
		ITreeNodePanel nextPanel = this.panel.getPanel(next);
		if (nextPanel == null) {
			
			return;
		}
		
		JComponent prevContent = prevPanel.getContentComponent();
		JComponent nextContent = nextPanel.getContentComponent();
		if ((prevContent == null) || (nextContent == null)) {
			
			return;
		}
		
		// Editor panes are required because the next steps cast their editor kits to
		// StyledEditorKit and their documents to StyledDocument.
		if (!(prevContent instanceof JEditorPane) || !(nextContent instanceof JEditorPane)) {
			
			return;
		}
		
		JEditorPane prevEditor = (JEditorPane)prevContent;
		JEditorPane nextEditor = (JEditorPane)nextContent;
		
		// The input attributes of prev are the style that newly typed text would take. They are
		// merged into next's input attributes with addAttributes, so attributes only next has stay
		// in place.
		AttributeSet baseAttrs = ((StyledEditorKit)prevEditor.getEditorKit()).getInputAttributes();
		
		((StyledEditorKit)nextEditor.getEditorKit()).getInputAttributes().addAttributes(baseAttrs);
		
		StyledDocument targetDoc = (StyledDocument)nextEditor.getDocument();
		// checkEmptyLine yields the offset to insert at, or null, in which case only the input
		// attributes are copied.
		Integer hasEmptyLine = RichEditorKit.checkEmptyLine(targetDoc);
		if (hasEmptyLine == null) {
			
			return;
		}
		
		// A BadLocationException is printed and swallowed; by then the input attributes have
		// already been copied.
		try {
			
			targetDoc.insertString(hasEmptyLine, new String(new char[] {}), baseAttrs.copyAttributes());
		} catch (BadLocationException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * <p>指定したノードにフォーカスが移動した時点で、ハンドラに終了を通知する。</p>
	 * <p>既にフォーカスがある場合は即座に通知する。</p>
	 *
	 * @param source 終了を通知する操作
	 * @param targetNode フォーカスが当たったかを確かめるノード
	 * @param handler 終了を受け取るハンドラ
	 * @throws IllegalArgumentException 引数 <i>source</i>, <i>handler</i>, <i>targetNode</i> が <code>null</code> の場合
	 */
	public void notifyWhenFocusGained(
			final Operation source, final TreeNode targetNode,
			final Operation.OnFinishHandler handler) {
		
		if ((source == null) || (targetNode == null) || (handler == null)) {
			
			throw new IllegalArgumentException();
		}
		
		if (this.panel == null) {
			
			return;
		}
		
		ITreeNodePanel nodePanel = null;
		// If the target's panel already has focus, the handler fires synchronously and nothing is
		// registered, so callers must allow finished to run before this method returns.
		if (((nodePanel = this.panel.getPanel(targetNode)) != null) &&(nodePanel.hasFocus())) {
			
			handler.finished(source);
			
			return;
		}
		
		// The pattern accepts only a SetTreeNodePanelFocusNotify whose target is the same node
		// instance (compared by ==). If no such notify ever arrives, the handler never runs.
		this.panel.addOneTimeNotifyHandler(new NotifyPattern() {
			
			@Override
			public boolean match(Notify notify) {
				
				if (notify == null) {
					
					throw new IllegalArgumentException();
				}
				
				if (!(notify instanceof TreeNodePanel.SetTreeNodePanelFocusNotify)) {

					return false;
				}
				
				// The cast assumes that focus notifies are TreeNodeNotify instances.
				TreeNodeNotify nodeNotify = (TreeNodeNotify)notify;
				
				if (nodeNotify.getTarget() == targetNode) {
					
					return true;
				}
				
				return false;
			}
		}, new NotifyHandler() {
			
			@Override
			public void run(Notify notify) {
				
				if (notify == null) {
					
					throw new IllegalArgumentException();
				}
				
				handler.finished(source);
			}
		});
	}

	/**
	 * Captures the arguments so the caret can be set later on the event thread; the outer panel is
	 * read when run executes, not at construction.
	 */
	private class CaretPositionSetter implements Runnable {
		
		private TreeNode targetNode;
		private int position;
		private CaretPositionType type;
		
		public CaretPositionSetter(TreeNode targetNode, int position, CaretPositionType type) {
			
			if ((targetNode == null) || (type == null)) {
				
				throw new IllegalArgumentException();
			}			
			
			this.targetNode = targetNode;
			this.position = position;
			this.type = type;
		}

		@Override
		public void run() {
			
			// The panel is non-null here because setCaretPosition returns before queuing when it
			// is null, and the field is only assigned in the constructor.
			ITreeNodePanel nodePanel = SingleNodeOpContext.this.panel.getPanel(this.targetNode);
			if (nodePanel == null) {
				
				return;
			}
			
			JComponent content = nodePanel.getContentComponent();
			if (content != null) {

				// Focus is requested for any content component, even one that is not a text
				// component and will get no caret.
				content.requestFocus();
			}
			
			if (!(content instanceof JTextComponent)) {
				
				return;
			}
			
			JTextComponent textArea = (JTextComponent)content;
			// For MODEL on a RichEditor the offset is relative to the caret head: position 3 with
			// head 10 puts the caret at 13. If getCaretHeadPosition fails, control falls through
			// to the raw position 3.
			if ((this.type == CaretPositionType.MODEL) && (textArea instanceof RichEditor)) {
				
				try {
					// キャレット位置の設定
					textArea.setCaretPosition(this.position + 
							RichEditor.getCaretHeadPosition((RichEditor)textArea));

					return;
				} catch (BadLocationException e) {
					
					e.printStackTrace();
				}
			}
			
			// JTextComponent.setCaretPosition throws IllegalArgumentException for a position
			// outside the document.
			textArea.setCaretPosition(this.position);
		}
	}
}
