/*
 * Static helpers for the tree editor: placing the main window on screen, installing a new or
 * loaded model into a frame, and walking, searching and restructuring TreeNode trees. Tree
 * operations work directly on parent and child links and decide where the top is through isRoot,
 * which accepts either a parentless node or the model's root node. The move variants detach the
 * node from its current parent and then call the matching copy variant, which only inserts. Type
 * numbers are inherited from the first child at the destination, and a -1 from getChildType means
 * the type is left as it is. Window placement falls back from GraphicsEnvironment to Toolkit
 * whenever a step of the lookup yields null.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.io.NullPath;

public class TreeNodeUtil {
	
	/**
	 * Height of the top strip of a window, from its upper edge, that getWindowRect requires to
	 * overlap some screen.
	 */
	private static final int WINDOW_CONTROL_BAR_HEIGHT = 32;
	
	/**
	 * マルチディスプレイ対応でウィンドウサイズの初期値を取得します.
	 * 
	 * @return デフォルトウィンドウ位置、サイズ
	 */
	public static Rectangle getDefaultWindowRect() {
		// Centres the window using only the primary screen's width and height; rc.x and rc.y are
		// not added. For example, a 1920×1080 screen and an 800×600 size give an origin of (560,
		// 240). A window larger than the screen gets a negative origin.
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		if(env == null) return getDefaultWindowRectByToolkit();
		GraphicsDevice dev = env.getDefaultScreenDevice();
		if(dev == null) return getDefaultWindowRectByToolkit();
		GraphicsConfiguration conf = dev.getDefaultConfiguration();
		if(conf == null) return getDefaultWindowRectByToolkit();
		Rectangle rc = conf.getBounds();
		if(rc == null) return getDefaultWindowRectByToolkit();
		Dimension windowSize = TreeEditorConfig.DEFAULT_WINDOW_SIZE;
		return new Rectangle(
			new Point((rc.width - windowSize.width) / 2, (rc.height - windowSize.height) / 2),
			windowSize
		);
	}
	
	/**
	 * ウィンドウ位置をチェックします.
	 * <p>ウィンドウ上部分がディスプレイのどれかに接しているかどうかで判断する.
	 * 
	 * @param bounds 現在のデフォルトウィンドウ位置、サイズ
	 * @return デフォルトウィンドウ位置、サイズ
	 */
	public static Rectangle getWindowRect(Rectangle bounds) {
		// A null input passes through as null, and a missing environment or an empty device list
		// returns the bounds unchanged.
		if(bounds == null) return null;
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		if(env == null) return bounds;
		GraphicsDevice[] devs = env.getScreenDevices();
		if(devs == null) return bounds;
		if(devs.length == 0) return bounds;
		// Copies the bounds and cuts them to the title strip, so a window counts as reachable when
		// its top bar touches any screen. For example, bounds (5000,100,800,600) checked against a
		// single 1920×1080 screen at the origin give a strip (5000,100,800,32) that misses it, so
		// the default rectangle is returned.
		Rectangle minBounds = new Rectangle(bounds);
		minBounds.height = WINDOW_CONTROL_BAR_HEIGHT;
		for(GraphicsDevice dev : devs) {
			GraphicsConfiguration conf = dev.getDefaultConfiguration();
			if(conf == null) continue;
			Rectangle r = conf.getBounds();
			if(r == null) continue;
			if(r.intersects(minBounds) || r.contains(minBounds)) return bounds;
		}
		return getDefaultWindowRect(); // 範囲外ならデフォルトを返す
	}
	
	/**
	 * 新規モデルに置き換えます.
	 *
	 * @param targetFrame 自身のフレーム
	 */
	public static void setNewModel(TreeEditorFrame targetFrame) {
		if(targetFrame == null) throw new IllegalArgumentException();
		// Both nodes share one timestamp, so creation and update times of the new document are
		// identical.
		long now = System.currentTimeMillis();
		TreeNode rootNode = new TreeNode("");
		rootNode.setCreate_time(now);
		rootNode.setUpdate_time(now);
		TreeNode childNode = new TreeNode("");
		childNode.setCreate_time(now);
		childNode.setUpdate_time(now);
		// A new document starts as an empty root with one empty child.
		rootNode.add(childNode);

		DocumentStyle defaultDocStyle = targetFrame.getContext().getConfig().getDefaultDocumentStyle();
		if(defaultDocStyle != null) {
			// デフォルトスタイルを反映する
			TreeNode styleNode = defaultDocStyle.getDefaultStyle();
			if(styleNode != null) {
				// The default style node's colours, selection and types are copied onto both new
				// nodes, before the model exists.
				copyTreeNodeStyle(styleNode, rootNode);
				copyTreeNodeStyle(styleNode, childNode);
			}
		}
		
		try {
			// Any failure while building the model is shown in an ExceptionDialog rather than
			// rethrown, so the frame keeps its previous model.
			TreeEditorModelContext modelContext = targetFrame.getContext().createNewModelContext();
			TreeEditorModel model = new TreeEditorModel(rootNode, new DefaultDataStore(modelContext.getFileManager()));
			if(defaultDocStyle != null) {
				// Copies the default document style into the new model's own style object.
				DocumentStyle.copy(defaultDocStyle, model.getStyle());
			}
			// A null location marks the model as unsaved; initModel then sets no directory and
			// uses a NullPath.
			initModel(targetFrame, null, "(無題)", model, modelContext);
		}catch (Exception e) {
			new ExceptionDialog(targetFrame, e).show();
		}
	}
	
	/**
	 * モデルをセットします.
	 *
	 * @param targetFrame 自身のフレーム
	 * @param file 指定パス
	 * @param title タイトル
	 * @param model モデル
	 * @param modelContext モデル情報
	 */
	public static void initModel(
		TreeEditorFrame targetFrame,
		ModelLocation file,
		String title,
		TreeEditorModel model,
		TreeEditorModelContext modelContext)
	{
		if(targetFrame == null || title == null || model == null || modelContext == null) {
			throw new IllegalArgumentException();
		}
		try {
			// getDirectory returns null when there is no file, which clears the frame's current
			// directory.
			targetFrame.setCurrentDirectory(getDirectory(file));
			ModelPath modelPath = new NullPath();
			if(file != null) {
				modelPath = file.getPath();
			}
			targetFrame.setCurrentFilename(file, TreeEditorFrame.FILE_OP_OPEN);
			// The selection model is bound to this model and registered as a listener on the
			// editor panel before the frame switches to the model.
			DefaultSelectionModel selModel = new DefaultSelectionModel(model);
			model.changePath(targetFrame.getContext(), modelPath);
			model.setSelectionModel(selModel);
			targetFrame.getITreeEditorPanel().addTreeEditorPanelListener(selModel);
			targetFrame.setModel(model, modelContext);
			targetFrame.setFrameTitle(title);
			// Cleared last, so none of the setup steps above leaves the newly installed model
			// marked as edited.
			targetFrame.setEditFlag(false);
		}catch (Exception e) {
			new ExceptionDialog(targetFrame, e).show();
		}
	}
	
	/**
	 * ノード数をカウントします.
	 *
	 * @param node 対象ノード
	 * @return ノード数
	 */
	public static int countNodes(TreeNode node) {
		// Counts the node itself plus every descendant recursively, whether expanded or not. For
		// example, a root with two children, one of which has a child, gives 4.
		int count = 1; // 自分
		int cc = node.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			TreeNode child = node.getChild(i);
			count += countNodes(child);
		}
		return count;
	}
	
	/**
	 * ノードのコピーを行います.
	 *
	 * @param source コピー元
	 * @param sourceStore コピー元
	 * @param destStore コピー先
	 * @param taskStatus タスクステータス
	 * @return コピーされたノード
	 * @throws IOException ファイル操作でエラーが発生した場合
	 */
	public static TreeNode[] copyNodes(
		TreeNode[] source,
		DataStore sourceStore,
		DataStore destStore,
		TaskStatus taskStatus
	)
		throws IOException
	{
		if(source == null) return null;
		// An empty array is returned as the same instance, not a new one.
		if(source.length == 0) return source;
		TreeNode[] result = new TreeNode[source.length];
		for(int i = 0; i < result.length; i++) {
			// Each top-level node copies itself between the two stores; an IOException stops the
			// loop and propagates, and the partly filled result is discarded.
			result[i] = source[i].copyNode(sourceStore, destStore, taskStatus);
		}
		return result;
	}
	
	/**
	 * ルートノードを検索します.
	 *
	 * @param model モデル
	 * @param node 対象ノード
	 *
	 * @return 親ノード
	 */
	public static TreeNode searchRootNode(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		// Climbs parents until isRoot holds, so the result is the model's root when the node lies
		// under it, or else the parentless top of the node's tree. A null node makes isRoot throw.
		TreeNode current = node;
		while(true) {
			if(isRoot(model, current)) break;
			current = current.getParent();
		}
		return current;
	}
	
	/**
	 * 既存ノードからコードでノードを特定します.
	 *
	 * @param node 対象ノード
	 * @param hashCode コード
	 *
	 * @return 存在する場合はノード,しない場合はnull
	 */
	public static TreeNode searchNode(TreeNode node, int hashCode) {
		// Depth-first pre-order search; with equal hash codes the first node met in that order
		// wins.
		if(node.hashCode() == hashCode) return node;
		int cc = node.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			TreeNode cnode = node.getChild(i);
			TreeNode ret = searchNode(cnode, hashCode);
			if(ret != null) return ret;
		}
		return null;
	}
	
	/**
	 * ノードを移動します.
	 * 
	 * @param nextParent 次に親になるノード
	 * @param moveNode 移動しようとするノード
	 */
	public static void moveChildren(TreeNode nextParent, TreeNode moveNode) {
		TreeNode parent = moveNode.getParent();
		// Detaches first so the node is not linked under two parents once it is appended.
		parent.remove(moveNode);
		copyChildren(nextParent, moveNode);
	}
	
	/**
	 * ノードをコピーします.
	 * 
	 * @param nextParent 次に親になるノード
	 * @param moveNode 移動しようとするノード
	 */
	public static void copyChildren(TreeNode nextParent, TreeNode moveNode) {
		// Read before adding: afterwards an empty nextParent would report moveNode's own type.
		// With no existing children the result is -1 and the node keeps its type.
		int newType = getChildType(nextParent);
		nextParent.add(moveNode);
		if(newType >= 0) moveNode.setType(newType);
	}
	
	/**
	 * ノードを移動します.
	 * <p>ノードの位置を指定親ノードの自分の前にノードを挿入する.
	 * AのルートノードをBのノードの前に移動する場合moveInsertPrev(b, a)となる.
	 * 
	 * @param model テストモデル
	 * @param nextParent 移動先ノード
	 * @param moveNode 移動しようとするノード
	 */
	public static void moveInsertPrev(TreeEditorModel model, TreeNode nextParent, TreeNode moveNode) {
		if(model == null) throw new IllegalArgumentException();
		// The root has no parent to insert beside, so the call does nothing and the node stays
		// where it was.
		if(isRoot(model, nextParent)) return;
		TreeNode srcParent = moveNode.getParent();
		// Removed before copyInsertPrev looks up indexes, so the index it finds for nextParent
		// already reflects the removal.
		srcParent.remove(moveNode);
		copyInsertPrev(model, nextParent, moveNode);
	}
	
	/**
	 * ノードをコピーします.
	 * <p>ノードの位置を指定親ノードの自分の前にノードを挿入する.
	 * AのルートノードをBのノードの前に移動する場合moveInsertPrev(b, a)となる.
	 * 
	 * @param model テストモデル
	 * @param nextParent 移動先ノード
	 * @param moveNode 移動しようとするノード
	 */
	public static void copyInsertPrev(TreeEditorModel model, TreeNode nextParent, TreeNode moveNode) {
		if(model == null) throw new IllegalArgumentException();
		if(isRoot(model, nextParent)) return;
		// Inserting at nextParent's index shifts nextParent one place down, so moveNode lands
		// directly before it.
		TreeNode parent = nextParent.getParent();
		// Taken before the insert so the type comes from the existing first child rather than from
		// moveNode if it goes to index 0.
		int newType = getChildType(parent);
		int cc = parent.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			if(parent.getChild(i).equals(nextParent)) {
				parent.add(i, moveNode);
				if(newType >= 0) moveNode.setType(newType);
				return;
			}
		}
	}
	
	/**
	 * ノードを移動します.
	 * <p>ノードの位置を指定親ノードの自分の後にノードを挿入する.
	 * AのルートノードをBのノードの後に移動する場合moveInsertNext(b, a)となる.
	 * 
	 * @param model テストモデル
	 * @param nextParent 移動先ノード
	 * @param moveNode 移動しようとするノード
	 */
	public static void moveInsertNext(TreeEditorModel model, TreeNode nextParent, TreeNode moveNode) {
		if(model == null) throw new IllegalArgumentException();
		if(isRoot(model, nextParent)) return;
		TreeNode srcParent = moveNode.getParent();
		srcParent.remove(moveNode);
		copyInsertNext(model, nextParent, moveNode);
	}
	
	/**
	 * ノードをコピーします.
	 * <p>ノードの位置を指定親ノードの自分の後ろにノードを挿入する.
	 * AのルートノードをBのノードの後に移動する場合moveInsertNext(b, a)となる.
	 * 
	 * @param model テストモデル
	 * @param nextParent 移動先ノード
	 * @param moveNode 移動しようとするノード
	 */
	public static void copyInsertNext(TreeEditorModel model, TreeNode nextParent, TreeNode moveNode) {
		if(model == null) throw new IllegalArgumentException();
		if(isRoot(model, nextParent)) return;
		TreeNode parent = nextParent.getParent();
		int newType = getChildType(parent);
		parent = nextParent.getParent();
		int cc = parent.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			if(parent.getChild(i).equals(nextParent)) {
				// Inserting at i + 1 places moveNode directly after nextParent among its siblings.
				parent.add(i + 1, moveNode);
				if(newType >= 0) moveNode.setType(newType);
				return;
			}
		}
	}
	
	/**
	 * 前の行のノードに移動します.
	 * 
	 * @param model モデル
	 * @param node 自身のノード
	 * @param includeChild 子ノードを含む場合はtrue
	 * 
	 * @return 移動したノード、対象がない場合はnull
	 */
	public static TreeNode movePrevLineNode(TreeEditorModel model, TreeNode node, boolean includeChild) {
		if(model == null || node == null) throw new IllegalArgumentException();
		// Without includeChild only the previous sibling counts, with null for the first child or
		// the root; with it the visual previous line is used.
		if(includeChild) return movePrevLineNode(model, node);
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return null; // ルートは移動しない
		int index = parent.indexOf(node);
		if(--index < 0) return null;
		return parent.getChild(index);
	}
	
	/**
	 * 前の行のノードに移動します.
	 * 
	 * @param model モデル
	 * @param node 自身のノード
	 * 
	 * @return 移動したノード
	 */
	public static TreeNode movePrevLineNode(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		// The root maps to itself rather than null, so callers can detect "no move" by comparing
		// with the input.
		if(isRoot(model, node)) return node; // ルートは移動しない
		for(int i = 0; i < parent.getChildrenCount(); i++) {
			if(parent.getChild(i).equals(node)) {
				// The first child's previous line is its parent.
				if(i == 0) return parent;
				TreeNode ret = parent.getChild(i - 1);
				if(ret.isExpand()) {
					// 子の深いノードにいける
					return getMostDepthNode(ret);
				}else {
					return ret;
				}
			}
		}
		return null; // 子ノードはないはずだけど
	}
	
	/**
	 * 次の行のノードに移動します.
	 * 
	 * @param model モデル
	 * @param node 自身のノード
	 * @param includeChild 子ノードを含む場合はtrue
	 * 
	 * @return 移動したノード、対象がない場合はnull
	 */
	public static TreeNode moveNextLineNode(TreeEditorModel model, TreeNode node, boolean includeChild) {
		if(model == null || node == null) throw new IllegalArgumentException();
		// Without includeChild only the next sibling counts, with null for the last child or the
		// root.
		if(includeChild) return moveNextLineNode(model, node);
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return null; // ルートは移動しない
		int index = parent.indexOf(node);
		if(++index >= parent.getChildrenCount()) return null;
		return parent.getChild(index);
	}
	
	/**
	 * 次の行のノードに移動します.
	 * 
	 * @param model モデル
	 * @param node 自身のノード
	 * 
	 * @return 移動したノード
	 */
	public static TreeNode moveNextLineNode(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		// An expanded node with children has its first child on the next line, checked before the
		// root test so the root can also step down.
		if(node.isExpand() && node.getChildrenCount() > 0) {
			return node.getChild(0); // 子ノードへは条件に一致すれば移動できる
		}
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return node;
		if(parent.getChildrenCount() == 0) {
			return getNextLineNode(model, parent);
		}
		// 次の同レベルノードがなければ、親の次の同レベルのノードへ移動する
		for(int i = 0; i < parent.getChildrenCount(); i++) {
			if(parent.getChild(i).equals(node)) {
				if(i == parent.getChildrenCount() - 1) {
					// The last child climbs to the next sibling of the nearest ancestor that has
					// one. For example, with root R holding [A, B] and A holding [a1], a1 goes to
					// B; from B the climb ends at R, which equals the top of the tree, so B itself
					// is returned to mean there is no next line.
					TreeNode ret = getNextLineNode(model, parent);
					if(getRootNode(node).equals(ret)) {
						return node; // ここまで来たら終了
					}
					return ret;
				}
				return parent.getChild(i + 1);
			}
		}
		return node; // 次の同レベルがない場合。子ノードはないはずだけど。
	}
	
	/**
	 * 等価性をチェックします.
	 *
	 * @param node1 ノード
	 * @param node2 ノード
	 *
	 * @return 等価の場合はtrue
	 */
	public static boolean equals(TreeNode node1, TreeNode node2) {
		// Null-safe: two nulls are equal, a single null is not, and otherwise TreeNode.equals
		// decides.
		if(node1 == null) {
			if(node2 == null) return true;
			return false;
		}
		if(node2 == null) return false;
		return node1.equals(node2);
	}
	
	/**
	 * 対象ノードの親に対して、深さで最も深いノードを返します.
	 * <p>子が見つからなければ、対象ノードを返す.
	 * 
	 * @param node 対象ノード
	 *
	 * @return 最も深いノード（対象ノードは兄弟なので決するノードは兄弟を含む）
	 */
	private static TreeNode getMostDepthNode(TreeNode node) {
		// Follows last children while they are expanded, yielding the lowest visible line of the
		// subtree; an expanded last child with no children is itself the result.
		if(node.getChildrenCount() == 0) return node;
		TreeNode dnode = node.getChild(node.getChildrenCount() - 1);
		if(dnode.isExpand()) return getMostDepthNode(dnode);
		return dnode;					
	}
	
	/**
	 * ルートノードを返します.
	 * <p>親が見つからなければ、対象ノードを返す.
	 * 
	 * @param node ノード
	 *
	 * @return ルートノード.親が見つからなければ（自分がルートノード）自分
	 */
	private static TreeNode getRootNode(TreeNode node) {
		// Uses only parent links, so this may go above the model's root, unlike isRoot.
		TreeNode parent = node.getParent();
		if(parent == null) {
			return node;
		}else {
			return getRootNode(parent);
		}
	}
	
	/**
	 * 対象ノードの親ノードを上に上げて繰り返し、次のノードを探す.
	 * <p>親が見つからなければ、対象ノードを返す.
	 * 
	 * @param model モデル
	 * @param node 対象ノード
	 *
	 * @return 次の対象ノードまたは対象ノード
	 */
	private static TreeNode getNextLineNode(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		// Reaching the root means there is no further line, and the root itself is returned as
		// that signal.
		if(isRoot(model, node)) { // ルートに達した
			return node;
		}
		int cc = parent.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			if(parent.getChild(i).equals(node)) {
				// The last child has no next sibling, so the search continues from the parent one
				// level up.
				if(i == parent.getChildrenCount() - 1) {
					return getNextLineNode(model, parent); // 更に上へ
				}
				return parent.getChild(i + 1); // 同レベルの次ノードが返る
			}
		}
		return node;
	}
	
	/**
	 * ノードを前の兄弟ノードの子に移動します.
	 * 
	 * @param model モデル
	 * @param node 対象ノード
	 */
	public static void moveRight(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return; // ルートは移動しない
		for(int i = 0; i < parent.getChildrenCount(); i++) {
			// 先頭ノードは右へは移動しない
			if(parent.getChild(i).equals(node) && i != 0) {
				TreeNode prevNode = parent.getChild(i - 1);
				// Type comes from the previous sibling's first child; -1 means it has no children
				// (or that child's type is negative).
				int newType = getChildType(prevNode);
				// A childless topic of type 1 passes type 1 on; in every other case with no
				// inherited type the node is reset to type 0.
				if(newType < 0 && prevNode.getNodeType().equals("topic")) {
					if(prevNode.getType() == 1 && prevNode.getChildrenCount() == 0) {
						// 子のない種別1のトピックの下では種別1を引き継ぐ
						newType = 1;
					}
				}
				parent.remove(node);
				prevNode.add(node);
				// The new parent is expanded so the moved node stays visible.
				prevNode.setExpand(true);
				if(newType >= 0) {
					node.setType(newType);
				}else {
					node.setType(0);
				}
				break;
			}
		}
	}
	
	/**
	 * ノードを左ノードに移動します.
	 * <p>左ノードの任意の子にはならない.左ノードの次のノードから子ではなく、ルートノードの次下の階層に挿入される.
	 * 
	 * @param model モデル
	 * @param node 対象ノード
	 */
	public static void moveLeft(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return; // ルートは移動しない
		TreeNode parentParent = parent.getParent(); // 親の親ノード
		// A node directly under the root cannot go further left.
		if(isRoot(model, parent)) return; // ルートレベルではこれ以上左には移動しない
		
		// 左ノードへ移動した後の自分の子の既存の兄弟を取得する
		int index = parent.indexOf(node);
		// Siblings after the node, in order; they become the node's children once it moves out, so
		// the visible line order is kept.
		ArrayList<TreeNode> nextChildren = new ArrayList<TreeNode>(); // 自分以下の兄弟ノード
		for(int i = index + 1; i < parent.getChildrenCount(); i++) {
			TreeNode childNode = parent.getChild(i);
			nextChildren.add(childNode);
		}
		// Read before the move, so the type comes from the grandparent's existing first child.
		int newType = getChildType(parentParent);
		parent.remove(node);
		// Places the node into the grandparent next to its old parent, using TreeNode.insert with
		// the parent as the reference node.
		parentParent.insert(parent, node);
		parentParent.setExpand(true);
		if(newType >= 0) {
			node.setType(newType);
		}
		// 兄弟ノード（右隣ではない）にも同じようにタイプを適用する
		newType = getChildType(node);
		// Inserting backwards at one fixed index keeps the original order after the existing
		// children. For example, with children [n1] and siblings [b, c]: c goes to index 1 giving
		// [n1, c], then b gives [n1, b, c].
		int targetIndex = node.getChildrenCount();
		for(int i = nextChildren.size() - 1; i >= 0; i--) {
			TreeNode childNode = nextChildren.get(i);
			childNode.getParent().remove(childNode);
			node.add(targetIndex, childNode);
			node.setExpand(true);
			if(newType >= 0) {
				childNode.setType(newType);
			}
		}					
	}
	
	/**
	 * 自身と子ノードを削除します.
	 * 
	 * @param node 子ノードまたは自身
	 */
	public static void removeNode(TreeNode node) {
		// Post-order, back to front, so each removal leaves the indexes of the children not yet
		// visited unchanged.
		for(int i = node.getChildrenCount() - 1; i >= 0; i--) {
			TreeNode cnode = node.getChild(i);
			removeNode(cnode);
		}
		// 自身の削除
		removeNodeShallow(node);
	}
	
	/**
	 * ノード自身を削除します.
	 * 
	 * @param node 自身のノード
	 */
	public static void removeNodeShallow(TreeNode node) {
		// Only unlinks the node from its parent; its subtree stays attached to it.
		TreeNode parent = node.getParent();
		parent.remove(node);
	}
	
	/**
	 * 自分と子ノードをクローズします.
	 * 
	 * @param node 子ノードまたは自身
	 */
	public static void closeAllNode(TreeNode node) {
		// Collapses the whole subtree including the node itself.
		int cc = node.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			TreeNode cnode = node.getChild(i);
			closeAllNode(cnode);
		}
		node.setExpand(false);
	}
	
	/**
	 * 自分と子ノードをオープンします.
	 * 
	 * @param node 子ノードまたは自身
	 */
	public static void openAllNode(TreeNode node) {
		// Expands the whole subtree including the node itself.
		int cc = node.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			TreeNode cnode = node.getChild(i);
			openAllNode(cnode);
		}
		node.setExpand(true);
	}
	
	/**
	 * 指定レベルまでオープンします.
	 * 
	 * @param model モデル
	 * @param node ルートノードまたは子ノード
	 * @param level 指定レベル
	 */
	public static void openNode(TreeEditorModel model, TreeNode node, int level) {
		if(model == null) throw new IllegalArgumentException();
		// Expands only nodes whose level is below the given level, so nodes at that level become
		// visible but are not expanded; deeper nodes are left as they are, not collapsed. For
		// example, level 2 expands the root (0) and level-1 nodes. A level of 0 or less expands
		// nothing.
		if(getLevel(model, node) > level - 1) return;
		int cc = node.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			TreeNode cnode = node.getChild(i);
			openNode(model, cnode, level);
		}
		node.setExpand(true);
	}
	
	/**
	 * 子ノードのタイプを取得します.
	 * <p>子ノードがない場合は-1が返る.先頭ノードのタイプが返る.
	 * 
	 * @param node ノード
	 * 
	 * @return タイプ
	 */
	public static int getChildType(TreeNode node) {
		// -1 is the sentinel callers read as "keep the current type"; only the first child is
		// consulted.
		if(node == null) return -1;
		if(node.getChildrenCount() == 0) return -1;
		return node.getChild(0).getType();
	}
	
	/**
	 * ルートノードかどうか判定します.
	 *
	 * @param model モデル
	 * @param node ノード
	 *
	 * @return ルートの場合はtrue
	 */
	public static boolean isRoot(TreeEditorModel model, TreeNode node) {
		if(model == null || node == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(parent == null) return true; // 親がいないので、自分がルート
		// A node with a parent still counts as root when it is the model's root, so subtrees of a
		// larger tree can be edited with a model of their own.
		if(node.equals(model.getRootNode())) return true;
		return false;
	}
	
	/**
	 * ツリー階層のレベルを返します.
	 * <p>ルートノードはレベル0になる.
	 * 
	 * @param model モデル
	 * @param node 対象ノード
	 * 
	 * @return ツリーのレベル
	 */
	public static int getLevel(TreeEditorModel model, TreeNode node) {
		if(model == null || node == null) {
			throw new IllegalArgumentException();
		}
		// Counts parent hops to the first node isRoot accepts; a root's grandchild is level 2.
		if(isRoot(model, node)) return 0;
		TreeNode parent = node.getParent();
		return getLevel(model, parent) + 1;
	}
	
	/**
	 * ノードの最大のレベルを取得します.
	 * 
	 * @param node ノード
	 * @param force trueの場合はオープン状態にかかわらず数える.falseはオープンのみ
	 * 
	 * @return ノードの子階層を含む最大レベル
	 */
	public static int getMaxLevel(TreeNode node, boolean force) {
		if(node == null) throw new IllegalArgumentException();
		// 自分はレベル１として開始する
		int level = 1;
		// The node counts as level 1; when force is false a collapsed node hides its children. For
		// example, an expanded root with one childless child gives 2.
		if(!force && !node.isExpand()) return level;
		int cc = node.getChildrenCount();
		for(int i = 0; i < cc; i++) {
			TreeNode childNode = node.getChild(i);
			int childLevel = getMaxLevel(childNode, force) + 1;
			level = Math.max(childLevel, level);
		}
		return level;
	}
	
	/**
	 * ノードを兄要素と入れ替えます.
	 * <p>先頭ノードの場合は何もしない.
	 * 
	 * @param node ノード
	 */
	public static void movePreviousSibling(TreeNode node) {
		if(node == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(parent == null) throw new IllegalArgumentException();
		int index = parent.indexOf(node);
		// The first child cannot move earlier, so the call returns without change.
		if(index == 0) return; // これ以上前にはいけない
		parent.remove(node);
		parent.add(index - 1, node);
	}
	
	/**
	 * ノードを弟要素と入れ替えます.
	 * <p>末尾ノードの場合は何もしない.
	 * 
	 * @param node ノード
	 */
	public static void moveNextSibling(TreeNode node) {
		if(node == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(parent == null) throw new IllegalArgumentException();
		int index = parent.indexOf(node);
		if(index == parent.getChildrenCount() - 1) return; // これ以上後にはいけない
		// After removal, index + 1 may equal the new count, in which case the node is appended.
		// For example, in [a, b, c] moving b: removal gives [a, c], index + 1 is 2, so b is
		// appended to give [a, c, b]; moving a gives [b, a, c].
		parent.remove(node);
		if(index + 1 >= parent.getChildrenCount()) {
			parent.add(node);
		}else {
			parent.add(index + 1, node);
		}
	}
	
	/**
	 * ノードを上に移動します.
	 * <p>ルートノードの場合は何もしない.
	 * <p>兄がある場合、兄の最後の子まで追っていき、その前に移動する.
	 * <p>兄がない場合は親の前に移動する.
	 * 
	 * @param model モデル
	 * @param node ノード
	 */
	public static void moveUp(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return; // ルートは移動しない
		int index = parent.indexOf(node);
		// The first child of the root has nowhere above it within the root.
		if(index == 0 && isRoot(model, parent)) return; // ルートの前には移動しない
		// Removed before the index - 1 lookup below; that position is before the node, so the
		// removal does not shift it.
		parent.remove(node);
		if(index == 0) {
			// 前の兄ノードがいない -> 親の前に移動する
			insertBefore(parent, node, false);
		}else {
			// Descends through last children of the previous sibling, regardless of expansion, and
			// inserts before the deepest last one; a childless previous sibling gets the node
			// inserted before it.
			insertBefore(parent.getChild(index - 1), node, true);
		}
	}
	
	/**
	 * ノードを下に移動します.
	 * <p>ルートノードの場合は何もしない.
	 * <p>子がある場合、先頭の子と入れ替える.
	 * <p>子がない場合、次の行のノードの位置に移動する.
	 * 
	 * @param model モデル
	 * @param node ノード
	 */
	public static void moveDown(TreeEditorModel model, TreeNode node) {
		if(model == null) throw new IllegalArgumentException();
		TreeNode parent = node.getParent();
		if(isRoot(model, node)) return; // ルートは移動しない
		int index = parent.indexOf(node);
		if(node.getChildrenCount() == 0) {
			// 下は次の同レベルノードまたは親の次の同レベルノード
			TreeNode moveTarget = moveNextLineNode(model, node);
			// 次の行がない場合は自分が返る
			if(moveTarget == null || moveTarget.equals(node)) return; // 動かしようがないので何もしない
			parent.remove(node);
			// The node takes the next line's place beside it in that node's parent, via
			// TreeNode.insert.
			moveTarget.getParent().insert(moveTarget, node);
			TreeNode nextNode = moveTarget;
			// The next line's children are handed to the moved node; adding each at 0 from last to
			// first keeps their order. For example, children [a, b, c] are added as c, then b,
			// then a, giving [a, b, c].
			for(int i = nextNode.getChildrenCount() - 1; i >= 0; i--) {
				TreeNode childNode = nextNode.getChild(i);
				nextNode.remove(childNode);
				node.add(0, childNode);
			}
		}else {
			// 自分の先頭の子ノードの子に自分の他の子ノードを移動して
			// 先頭の子ノードを自分の位置に置く
			parent.remove(node);
			// The first child takes the node's place and receives the node plus its other
			// children. For example, N with [A, B, C] where A holds [x] ends as A at N's index
			// with children [N, B, C, x].
			TreeNode topChild = node.getChild(0);
			node.remove(topChild);
			for(int i = node.getChildrenCount() - 1; i >= 0; i--) {
				TreeNode child = node.getChild(i);
				node.remove(child);
				topChild.add(0, child); // 先頭の子の子に移動する
			}
			topChild.add(0, node);
			parent.add(index, topChild);
		}
	}
	
	/**
	 * 節のマークを表示します.
	 *
	 * @param model モデル
	 * @param prefix プレフィクス
	 * @param node ノード
	 *
	 * @return 文字列
	 */
	public static String getMark(
		TreeEditorModel model,
		String prefix,
		TreeNode node
	)
	{
		if(model == null || prefix == null || node == null) {
			throw new IllegalArgumentException();
		}
		// Only section nodes with a non-negative number get a mark; all others get an empty
		// string.
		if(!TreeNodeIndex.isSection(node)) return "";
		if(node.getNumber() < 0) return "";
		// The node type is used directly as an index into FORMATTA, so a type outside that array
		// raises an index exception.
		return TreeEditorConst.FORMATTA[node.getType()].execute(model, prefix, node);
	}
	
	/**
	 * ノードを含む木全体をモデルとして、プレフィクスなしで節のマークを返します.
	 *
	 * @param node ノード
	 *
	 * @return 文字列
	 */
	public static String getMark(TreeNode node) {
		TreeNode root = node;
		while(root.getParent() != null) root = root.getParent();
		return getMark(new TreeEditorModel(root, null), "", node);
	}
	
	/**
	 * ノードが正しい構造化をチェックします.
	 *
	 * @param out 出力ストリーム
	 * @param node 対象ノードまたはルートノード
	 *
	 * @return 正しい場合はtrue
	 */
	public static boolean verifyStructure(PrintStream out, TreeNode node) {
		if(out == null || node == null) {
			throw new IllegalArgumentException();
		}
		// Pre-order check that each child points back to this node and that indexOf agrees with
		// the iteration index; the first failure prints the offending parent and stops the walk.
		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode childNode = node.getChild(i);
			// 親、子は適切に取得できること
			if(!node.equals(childNode.getParent())) {
				out.println(new StringBuilder().append("Error: invalid parent: ").append(node).toString());
				return false;
			}
			if(node.indexOf(childNode) != i) {
				out.println(new StringBuilder().append("Error: invalid result of indexOf() method: ").append(node).toString());
				return false;
			}
			boolean br = verifyStructure(out, childNode);
			if(!br) return br;
		}
		return true;
	}
	
	/**
	 * ノードのスタイルをコピーします.
	 *
	 * @param sourceNode ノード
	 * @param destNode ノード
	 */
	public static void copyTreeNodeStyle(TreeNode sourceNode, TreeNode destNode) {
		if(sourceNode == null || destNode == null) {
			throw new IllegalArgumentException();
		}
		// Copies only colours, selection state and both type fields; text, times and children are
		// untouched.
		destNode.setForeground(sourceNode.getForeground());
		destNode.setBackground(sourceNode.getBackground());
		destNode.setSelected(sourceNode.isSelected());
		destNode.setNodeType(sourceNode.getNodeType());
		destNode.setType(sourceNode.getType());
	}
	
	/**
	 * Beanのプロパティを一時プロパティに変更します.
	 *
	 * @param clazz BeanのClass
	 * @param properties 変更するプロパティ名
	 * @param isTransient trueで一時プロパティ
	 *
	 * @exception IntrospectionException Beanの自動解析に失敗した場合
	 */
	public static <T> void setTransientProperty(
		Class<T> clazz,
		String[] properties,
		boolean isTransient
	)
		throws IntrospectionException
	{
		if(clazz == null || properties == null) {
			throw new IllegalArgumentException();
		}
		// Introspector caches BeanInfo per class, so the flag set on these descriptors is seen by
		// later java.beans users of the same class, such as XMLEncoder, which skips properties
		// marked transient.
		BeanInfo info = Introspector.getBeanInfo(clazz);
		PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
		for(int i = 0; i < properties.length; i++) {
			for(int j = 0; j < propertyDescriptors.length; j++) {
				PropertyDescriptor pd = propertyDescriptors[j];
				// Names are matched exactly and only the first matching descriptor is changed;
				// unknown names are ignored silently.
				if(properties[i].equals(pd.getName())) {
					pd.setValue("transient", isTransient);
					break;
				}
			}
		}
	}
	
	/**
	 * ノードを挿入します.
	 * 
	 * @param target 目的のノード
	 * @param node 挿入するノード
	 * @param sibling 兄を前提とする場合はtrue,親を前提とする場合はfalse
	 */
	private static void insertBefore(TreeNode target, TreeNode node, boolean sibling) {
		// With sibling true the call recurses through last children until it reaches a node
		// without children; with false it inserts directly before the target.
		if(target.getChildrenCount() > 0 && sibling) {
			// 対象ノードに子があるので、子の一番下に移動を再帰的に適用する
			TreeNode lastNode = target.getChild(target.getChildrenCount() - 1);
			insertBefore(lastNode, node, true);
		}else {
			// 挿入できる
			TreeNode parent = target.getParent();
			int index = parent.indexOf(target);
			// A target missing from its parent's child list is rejected rather than inserted at a
			// negative index.
			if(index < 0) throw new IllegalArgumentException();
			parent.add(index, node);
		}
	}
	
	/**
	 * モデルファイルのディレクトリを取得します.
	 * 
	 * @param file 現在のモデルファイル
	 * @return ディレクトリ
	 */
	private static String getDirectory(ModelLocation file) {
		// A null location, meaning an unsaved model, has no directory.
		if(file == null) return null;
		return file.getParentPath();
	}
	
	/**
	 * 非マルチディスプレイ環境用デフォルトウィンドウ位置を取得します.
	 *
	 * @return デフォルトウィンドウ位置、サイズ
	 */
	private static Rectangle getDefaultWindowRectByToolkit() {
		// Uses only the primary screen size from the toolkit, with the same centring arithmetic as
		// getDefaultWindowRect.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension windowSize = TreeEditorConfig.DEFAULT_WINDOW_SIZE;
		return new Rectangle(
			new Point((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2),
			windowSize
		);	
	}
}
