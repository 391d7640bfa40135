/*
 * Models one node of an editable tree: text and display properties, an optional RichContent,
 * per-column Metadata, and ordered children with a link back to the parent. Setters notify
 * TreeNodeListeners through propertyChanged with a PROP code, and most skip unchanged values. add
 * and remove keep the child list and the parent links in step, firing childChanged on the parent
 * and parentChanged on the child. copyNode and importNode build deep copies in pre-order, move
 * content between DataStores and report each node to a TaskStatus.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drarelor.tarp.desktop.ui.TaskStatus;

/**
 * ツリーの節点です。
 * <p>JavaBeans として XMLEncoder で保存されます（親とリスナは保存されません）。
 * プロパティを変更すると {@link TreeNodeListener#propertyChanged} に次のコードで通知します:
 * 1 テキスト、2 展開、3 番号、4 選択、5 番号の種類、6 作成日時、7 更新日時、8 内容、
 * 9 ノードの種類、10 前景色、11 背景色、12 テキストの編集可否。</p>
 */
public class TreeNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final int PROP_TEXT = 1;
	private static final int PROP_EXPAND = 2;
	private static final int PROP_NUMBER = 3;
	private static final int PROP_SELECTED = 4;
	private static final int PROP_TYPE = 5;
	private static final int PROP_CREATE_TIME = 6;
	private static final int PROP_UPDATE_TIME = 7;
	private static final int PROP_CONTENT = 8;
	private static final int PROP_NODE_TYPE = 9;
	private static final int PROP_FOREGROUND = 10;
	private static final int PROP_BACKGROUND = 11;
	private static final int PROP_TEXT_EDITABLE = 12;

	private static final int CHILD_ADDED = 1;
	private static final int CHILD_REMOVED = 2;

	private static final String TOPIC = "topic";
	private static final String TEXT = "text";

	/** コンテンツクラスごとのファクトリ（コンテンツクラス名 + "Factory"）。 */
	private static final Map<Class<?>, RichContentFactory> FACTORIES = new HashMap<Class<?>, RichContentFactory>();

	private String text;
	private String nodeType;
	private int type;
	private int number;
	private boolean expand;
	private boolean selected;
	private boolean textEditable;
	private int foreground;
	private int background;
	private long create_time;
	private long update_time;
	private RichContent content;
	/**
	 * Indexed by column; the array may be shorter than the column count or hold nulls, and
	 * getMetadata hides both by returning a fresh Metadata.
	 */
	private Metadata[] metadatas;
	private List<TreeNode> children;

	/**
	 * Changed only by add and remove; because setChildren goes through add, a node rebuilt through
	 * its setters regains its children's parent links.
	 */
	private TreeNode parent;
	/**
	 * Transient and created lazily, so it is null until the first addTreeNodeListener and after
	 * deserialization.
	 */
	private transient ArrayList<TreeNodeListener> listeners;

	/**
	 * 有効な色の値か判定します。
	 *
	 * @param color 0xRRGGBB の値、または未指定を表す -1
	 * @return 有効な場合は true
	 */
	public static boolean isValidColor(int color) {
		// Accepts -1 or 0 through 0xffffff; for example, 0x1000000 and -2 both fail.
		return color == -1 || (color >= 0 && color <= 0xffffff);
	}

	public TreeNode() {
		text = "";
		nodeType = TOPIC;
		type = 0;
		number = 0;
		expand = true;
		selected = false;
		textEditable = true;
		foreground = -1;
		background = -1;
		create_time = System.currentTimeMillis();
		update_time = create_time;
		content = null;
		metadatas = new Metadata[0];
		children = new ArrayList<TreeNode>();
	}

	public TreeNode(String text) {
		this();
		this.text = text;
	}

	/**
	 * 同じコンテキストで新しいノードを生成します。
	 *
	 * @return 新しいノード（親なし）
	 */
	public TreeNode createNewNode() {
		// copyNode and importNode build their copies through this method, so a subclass that
		// overrides it gets copies of its own type.
		return new TreeNode();
	}

	//----------------------------------------------------------------------
	// 構造
	//----------------------------------------------------------------------

	public TreeNode getParent() {
		return parent;
	}

	public int getChildrenCount() {
		return children.size();
	}

	public TreeNode getChild(int index) {
		return children.get(index);
	}

	/**
	 * Returns the live list; changing it directly skips the parent links and the events that add
	 * and remove maintain.
	 */
	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		// Copied first because the argument may be this.children itself, as returned by
		// getChildren, and the removal loop below empties that list.
		List<TreeNode> newChildren = new ArrayList<TreeNode>(children);
		for (int i = this.children.size() - 1; i >= 0; i--) {
			remove(this.children.get(i));
		}
		for (TreeNode child : newChildren) {
			add(child);
		}
	}

	public int indexOf(TreeNode child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == child) {
				return i;
			}
		}
		return -1;
	}

	public void add(TreeNode child) {
		// A child already under this node is detached inside add(int, TreeNode), which shrinks the
		// list by one, so it is appended at size - 1; with three children, re-adding the first
		// uses index 2, which is the end after removal.
		add(child != null && child.parent == this ? children.size() - 1 : children.size(), child);
	}

	public void add(int index, TreeNode child) {
		if (child == null) {
			throw new IllegalArgumentException();
		}
		// Detaching first fires the removal events on the old parent, so a node is never listed
		// under two parents.
		if (child.parent != null) {
			child.parent.remove(child);
		}
		// index must lie in 0..size or ArrayList throws; the parent link is set before the events,
		// and this node's listeners hear first, then the child's.
		children.add(index, child);
		child.parent = this;
		fireChildChanged(CHILD_ADDED, child);
		child.fireParentChanged();
	}

	/**
	 * 子ノード ref の次に新しいノードを挿入します。
	 *
	 * @param ref 子ノード
	 * @param newNode 挿入するノード
	 */
	public void insert(TreeNode ref, TreeNode newNode) {
		// Places newNode right after ref; for example, ref at index 1 puts newNode at 2. ref is
		// matched by identity and must be a child, or IllegalArgumentException is thrown.
		int index = indexOf(ref);
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		add(index + 1, newNode);
	}

	public void remove(TreeNode child) {
		int index = indexOf(child);
		// A node that is not a child, or null, is ignored without any event.
		if (index < 0) {
			return;
		}
		children.remove(index);
		child.parent = null;
		fireChildChanged(CHILD_REMOVED, child);
		child.fireParentChanged();
	}

	//----------------------------------------------------------------------
	// プロパティ
	//----------------------------------------------------------------------

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if (text == null ? this.text == null : text.equals(this.text)) {
			return;
		}
		this.text = text;
		firePropertyChanged(PROP_TEXT, text);
	}

	/**
	 * ノードの種類を返します。"topic" または "text" です。
	 */
	public String getNodeType() {
		return nodeType;
	}

	/**
	 * ノードの種類を設定します。"text" 以外は "topic" になります。
	 */
	public void setNodeType(String nodeType) {
		// Case-sensitive match: "TEXT", null or any other value becomes "topic"; an unchanged
		// value fires nothing.
		String value = TEXT.equals(nodeType) ? TEXT : TOPIC;
		if (value.equals(this.nodeType)) {
			return;
		}
		this.nodeType = value;
		firePropertyChanged(PROP_NODE_TYPE, value);
	}

	/**
	 * 番号の種類（TreeEditorConst.FORMATTA の添字）を返します。
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		if (this.type == type) {
			return;
		}
		this.type = type;
		firePropertyChanged(PROP_TYPE, Integer.valueOf(type));
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		if (this.number == number) {
			return;
		}
		this.number = number;
		firePropertyChanged(PROP_NUMBER, Integer.valueOf(number));
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		if (this.expand == expand) {
			return;
		}
		this.expand = expand;
		firePropertyChanged(PROP_EXPAND, Boolean.valueOf(expand));
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if (this.selected == selected) {
			return;
		}
		this.selected = selected;
		firePropertyChanged(PROP_SELECTED, Boolean.valueOf(selected));
	}

	public boolean isTextEditable() {
		return textEditable;
	}

	public void setTextEditable(boolean textEditable) {
		if (this.textEditable == textEditable) {
			return;
		}
		this.textEditable = textEditable;
		firePropertyChanged(PROP_TEXT_EDITABLE, Boolean.valueOf(textEditable));
	}

	public int getForeground() {
		return foreground;
	}

	public void setForeground(int foreground) {
		// Validated before the equality check, so an out-of-range value throws even if nothing
		// would change; -1 clears the color.
		if (!isValidColor(foreground)) {
			throw new IllegalArgumentException();
		}
		if (this.foreground == foreground) {
			return;
		}
		this.foreground = foreground;
		firePropertyChanged(PROP_FOREGROUND, Integer.valueOf(foreground));
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		if (!isValidColor(background)) {
			throw new IllegalArgumentException();
		}
		if (this.background == background) {
			return;
		}
		this.background = background;
		firePropertyChanged(PROP_BACKGROUND, Integer.valueOf(background));
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		if (this.create_time == create_time) {
			return;
		}
		this.create_time = create_time;
		firePropertyChanged(PROP_CREATE_TIME, Long.valueOf(create_time));
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		if (this.update_time == update_time) {
			return;
		}
		this.update_time = update_time;
		firePropertyChanged(PROP_UPDATE_TIME, Long.valueOf(update_time));
	}

	//----------------------------------------------------------------------
	// 内容
	//----------------------------------------------------------------------

	public RichContent getContent() {
		return content;
	}

	public void setContent(RichContent content) {
		// Unlike the other setters there is no equality check, so setting the same object still
		// fires PROP_CONTENT.
		this.content = content;
		firePropertyChanged(PROP_CONTENT, content);
	}

	/**
	 * コンテンツクラスのファクトリを返します。
	 * ファクトリはコンテンツクラスと同じパッケージの「クラス名 + Factory」です。
	 *
	 * @param contentClass コンテンツクラス
	 * @return ファクトリ
	 */
	public RichContentFactory getRichContentFactory(Class<? extends RichContent> contentClass) {
		if (contentClass == null) {
			throw new IllegalArgumentException();
		}
		// Loads the class named after contentClass plus "Factory" through the content class's
		// loader, so AttachedContent gives AttachedContentFactory, and creates it with its
		// no-argument constructor. The lock on the shared map makes concurrent first lookups
		// create one instance per class. Failures are not cached.
		synchronized (FACTORIES) {
			RichContentFactory factory = FACTORIES.get(contentClass);
			if (factory == null) {
				try {
					Class<?> factoryClass = Class.forName(contentClass.getName() + "Factory", true,
							contentClass.getClassLoader());
					factory = (RichContentFactory) factoryClass.newInstance();
				} catch (ClassNotFoundException e) {
					// A missing factory class is reported as IllegalArgumentException carrying the
					// content class name; a factory that cannot be instantiated gives
					// IllegalStateException.
					throw new IllegalArgumentException(contentClass.getName(), e);
				} catch (InstantiationException e) {
					throw new IllegalStateException(e);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				FACTORIES.put(contentClass, factory);
			}
			return factory;
		}
	}

	//----------------------------------------------------------------------
	// メタデータ
	//----------------------------------------------------------------------

	/**
	 * メタデータを返します。未設定のカラムには初期状態のメタデータを返します。
	 */
	public Metadata getMetadata(int index) {
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		// The fresh Metadata is not stored, so changes made to it are lost unless they are passed
		// back through setMetadata.
		if (index >= metadatas.length || metadatas[index] == null) {
			return new Metadata();
		}
		return metadatas[index];
	}

	public void setMetadata(int index, Metadata metadata) {
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		if (index >= metadatas.length) {
			// With length 2 and index 4, the array grows to length 5; slots 2 and 3 get fresh
			// Metadata and slot 4 takes the argument.
			resizeMetadatas(index + 1);
		}
		metadatas[index] = metadata;
		fireMetadataEvent(5, metadata); // セルの編集部品は追加も変更として受け取る
	}

	/**
	 * メタデータを削除し、後ろのカラムを前に詰めます。
	 */
	public void removeMetadata(int index) {
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		if (index >= metadatas.length) {
			return;
		}
		Metadata removed = metadatas[index];
		Metadata[] newMetadatas = new Metadata[metadatas.length - 1];
		System.arraycopy(metadatas, 0, newMetadatas, 0, index);
		// Moves the tail after index down by one; length 3 and index 1 keep slots 0 and 2 in a
		// length-2 array.
		System.arraycopy(metadatas, index + 1, newMetadatas, index, newMetadatas.length - index);
		metadatas = newMetadatas;
		fireMetadataEvent(4, removed == null ? new Metadata() : removed);
	}

	/**
	 * カラム from のメタデータを取り除き、カラム to に metadata を挿入します。
	 */
	public void moveMetadata(int from, int to, Metadata metadata) {
		if (from < 0 || to < 0) {
			throw new IllegalArgumentException();
		}
		// Pads to max(from, to) + 1 entries, removes slot from, then inserts at to; with length 2,
		// from 0 and to 3, padding gives 4, removal leaves 3 and the insert makes 4. Only
		// metadatasUpdated fires.
		ArrayList<Metadata> list = new ArrayList<Metadata>();
		for (Metadata mt : metadatas) {
			list.add(mt);
		}
		while (list.size() <= Math.max(from, to)) {
			list.add(new Metadata());
		}
		list.remove(from);
		list.add(to, metadata);
		metadatas = list.toArray(new Metadata[list.size()]);
		fireMetadatasUpdated();
	}

	/**
	 * メタデータの配列（コピー）を返します。
	 */
	public Metadata[] getMetadatas() {
		Metadata[] result = new Metadata[metadatas.length];
		for (int i = 0; i < metadatas.length; i++) {
			// The array is new and null slots become fresh Metadata, but non-null entries are the
			// stored objects themselves.
			result[i] = getMetadata(i);
		}
		return result;
	}

	public void setMetadatas(Metadata[] metadatas) {
		// A shallow clone, so later changes to the caller's array do not reach this node; null
		// becomes an empty array.
		this.metadatas = metadatas == null ? new Metadata[0] : metadatas.clone();
		fireMetadatasUpdated();
	}

	//----------------------------------------------------------------------
	// コピー
	//----------------------------------------------------------------------

	/**
	 * 子を含めてコピーします。内容はデータストア sourceStore から destStore にコピーされます。
	 * ノードごとに taskStatus.progress() を呼びます。
	 */
	public TreeNode copyNode(DataStore sourceStore, DataStore destStore, TaskStatus taskStatus)
			throws IOException {
		// progress is called for this node before its children are copied, so it runs once per
		// node in pre-order; a root with two leaf children gives three calls. The copy starts with
		// no parent and no listeners.
		TreeNode node = createNewNode();
		node.copyProperties(this);
		if (content != null) {
			node.content = content.copyContent(sourceStore, destStore);
		}
		Metadata[] mts = new Metadata[metadatas.length];
		for (int i = 0; i < mts.length; i++) {
			mts[i] = getMetadata(i).copy();
			if (mts[i].getContent() != null) {
				mts[i].setContent(mts[i].getContent().copyContent(sourceStore, destStore));
			}
		}
		node.metadatas = mts;
		taskStatus.progress();
		for (int i = 0; i < children.size(); i++) {
			node.add(children.get(i).copyNode(sourceStore, destStore, taskStatus));
		}
		return node;
	}

	/**
	 * 他のコンテキストのノードを子を含めてこのノードのコンテキストに取り込んだノードを生成します。
	 * ノードごとに taskStatus.progress() を呼びます。
	 */
	public TreeNode importNode(TreeNode foreign, DataStore sourceStore, DataStore destStore, TaskStatus taskStatus)
			throws IOException {
		if (foreign == null) {
			throw new IllegalArgumentException();
		}
		TreeNode node = createNewNode();
		node.copyProperties(foreign);
		if (foreign.content != null) {
			// importContent receives this node, not the new one, as the target; the recursion
			// below is also made on this node, so every imported level uses the same context.
			node.content = foreign.content.importContent(this, sourceStore, destStore);
		}
		Metadata[] mts = new Metadata[foreign.metadatas.length];
		for (int i = 0; i < mts.length; i++) {
			mts[i] = foreign.getMetadata(i).copy();
			if (mts[i].getContent() != null) {
				mts[i].setContent(mts[i].getContent().importContent(this, sourceStore, destStore));
			}
		}
		node.metadatas = mts;
		taskStatus.progress();
		for (int i = 0; i < foreign.getChildrenCount(); i++) {
			node.add(importNode(foreign.getChild(i), sourceStore, destStore, taskStatus));
		}
		return node;
	}

	//----------------------------------------------------------------------
	// リスナ
	//----------------------------------------------------------------------

	public void addTreeNodeListener(TreeNodeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		if (listeners == null) {
			listeners = new ArrayList<TreeNodeListener>();
		}
		// Listeners are not de-duplicated: one that is added twice is called twice, and each
		// remove takes away one occurrence.
		listeners.add(listener);
	}

	public void removeTreeNodeListener(TreeNodeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	private TreeNodeListener[] getListeners() {
		if (listeners == null) {
			return new TreeNodeListener[0];
		}
		return listeners.toArray(new TreeNodeListener[listeners.size()]);
	}

	/**
	 * Property and metadata events skip listeners removed earlier in the same dispatch; child,
	 * parent and metadatasUpdated events call every listener in the snapshot.
	 */
	private void firePropertyChanged(int prop, Object value) {
		for (TreeNodeListener l : getListeners()) {
			if (!listeners.contains(l)) {
				continue; // 先の通知で外された (作り直されて破棄された) 表示部品には通知しない
			}
			l.propertyChanged(this, prop, value);
		}
	}

	private void fireChildChanged(int action, TreeNode child) {
		for (TreeNodeListener l : getListeners()) {
			l.childChanged(this, action, child);
		}
	}

	private void fireParentChanged() {
		for (TreeNodeListener l : getListeners()) {
			l.parentChanged(this, parent);
		}
	}

	private void fireMetadataEvent(int kind, Metadata metadata) {
		for (TreeNodeListener l : getListeners()) {
			if (!listeners.contains(l)) {
				continue;
			}
			// Kind 4 means removed and every other kind means changed, matching the codes
			// TreeNodeObserver records for these two callbacks.
			if (kind == 4) {
				l.metadataRemoved(this, metadata);
			} else {
				l.metadataChanged(this, metadata);
			}
		}
	}

	private void fireMetadatasUpdated() {
		for (TreeNodeListener l : getListeners()) {
			l.metadatasUpdated(this);
		}
	}

	//----------------------------------------------------------------------
	// 内部処理
	//----------------------------------------------------------------------

	private void copyProperties(TreeNode source) {
		// Copies only scalar properties and fires no events; content, metadata, children, parent
		// and listeners are left to the caller.
		text = source.text;
		nodeType = source.nodeType;
		type = source.type;
		number = source.number;
		expand = source.expand;
		selected = source.selected;
		textEditable = source.textEditable;
		foreground = source.foreground;
		background = source.background;
		create_time = source.create_time;
		update_time = source.update_time;
	}

	private void resizeMetadatas(int length) {
		Metadata[] newMetadatas = new Metadata[length];
		System.arraycopy(metadatas, 0, newMetadatas, 0, metadatas.length);
		for (int i = metadatas.length; i < length; i++) {
			newMetadatas[i] = new Metadata();
		}
		metadatas = newMetadatas;
	}
}
