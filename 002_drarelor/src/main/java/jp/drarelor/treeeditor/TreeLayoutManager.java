/*
 * AWT layout manager that stacks one panel per tree node at full width, top to bottom in
 * depth-first order, taking each node's panel from the owner. A NodeLines map links line numbers
 * to panels and nodes to line numbers. layoutContainer rebuilds that map from the root unless the
 * bounds are unchanged and every mapped line is already laid out. The invalidateLayout overloads
 * drop trailing lines from the map. invalidateProperties recomputes line numbers, depth,
 * visibility and numbering from the earliest affected line onward.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.drarelor.treeeditor.ui.ValueRange;

/**
 * ＴｒｅｅＥｄｉｔｏｒ用のレイアウトマネージャークラス
 *
 */
public class TreeLayoutManager implements LayoutManager {
	
	/** パネル間の隙間 */
	private static final int SEPARATE_SIZE = 0;
	
	/** 左マージン */
	private static final int LEFT_MARGIN = 0;
	
	/** オーナー */
	private ITreeNodePanelOwner owner;
        /**
         * Set by setRootNode and used for the root test in getSiblingPanel and for mark
         * generation; it is null until then.
         */
        private TreeEditorModel model;
	
	/** ツリーのルートノード */
	private TreeNode rootNode;

	/** 画面コンポーネントの幅 */
	private int totalWidth = 0;
	
	/** 各パネルの行番号とパネルのマップ */
	private NodeLines lineMap;
	
	/** 最後にレイアウトを行なったときの領域 */
	private Rectangle lastBounds;
	
	/** レイアウトされたノードの累積カウント値 */
	private long layoutNodeCount;
	
	/** リフレッシュされたノードの累積カウント値 */
	private long refreshNodeCount;
	
	
	/**
	 * 行番号からノードパネルをひくためのマップ
	 *
	 */
	private class NodeLines {
		
		/** 行位置からパネルをひくためのマップ */
		private Map<Integer, ITreeNodePanel> linePanels;
		
		/** ノードから登録されている行番号をひくためのマップ */
		private Map<TreeNode, Integer> lineNumbers;
		
		/** 登録されている最大の行番号 */
		private int maxNumber;
		
		/**
		 * コンストラクター
		 */
		public NodeLines() {
			// The two maps are kept in step. maxNumber is only an upper bound on used line
			// numbers, and lines below it may be empty.
			this.linePanels = new HashMap<Integer, ITreeNodePanel>();
			this.lineNumbers= new HashMap<TreeNode, Integer>();
			this.maxNumber = 0;
		}
		
		/**
		 * パネルを追加する
		 * @param panel
		 */
		public void add(ITreeNodePanel panel) {
			
			if (panel == null) {
				throw new IllegalArgumentException();
			}
			
			// A panel with a negative line is not registered, so getPanel and getLineNumber never
			// see it.
			int lineNum = panel.getLine();
			if (lineNum < 0) { return; }
			
			Integer oldIndex = null;
			// If the node is already registered at another line, that entry is removed first, so a
			// node appears under only one line.
			if ((oldIndex = this.lineNumbers.get(panel.getNode())) != null) {
				this.lineNumbers.remove(panel.getNode());
				this.linePanels.remove(oldIndex);
			}
			
			this.linePanels.put(lineNum, panel);
			this.lineNumbers.put(panel.getNode(), lineNum);
			
			// maxNumber only grows here; it is lowered only by removeFrom.
			if (lineNum > this.maxNumber) {
				this.maxNumber = lineNum;
			}
		}
		

		/**
		 * 指定した行よりも後ろのノードを削除する
		 * @param index
		 * @param oldNodes 削除されたノードを格納するコレクション
		 */
		public void removeFrom(int index, Collection<TreeNode> oldNodes) {
			
			if (oldNodes == null) { throw new IllegalArgumentException(); }

			for (int i=index + 1; i <= this.maxNumber; i++) {
				ITreeNodePanel oldPanel = this.linePanels.get(i);
				if (oldPanel != null) {
					oldNodes.add(oldPanel.getNode());
					this.linePanels.remove(i);
					this.lineNumbers.remove(oldPanel.getNode());

					// Besides leaving the map, each removed panel has its own layout state reset.
					oldPanel.resetLayout();
				}
			}
			
			// maxNumber is set to index even when index was above the old max or is negative.
			this.maxNumber = index;
		}
		
		/**
		 * 行の最大値を取得する
		 * @return
		 */
		public int getMaxLineNumber() {
			return this.maxNumber;
		}
		
		/**
		 * ノードから行番号を取得する
		 * @param node
		 * @return 行番号。登録されていない場合は-1
		 */
		public int getLineNumber(TreeNode node) {

			if (node == null) { throw new IllegalArgumentException(); }
			
			// A result of -1 marks an unregistered node; invalidateProperties treats any negative
			// line as not yet placed.
			if (!this.lineNumbers.containsKey(node)) {
				return -1;
			}
			
			return this.lineNumbers.get(node);
		}
		
		/**
		 * 行番号からパネルを取得する。取得出来ない場合はnullを返す。
		 * @param lineNumber
		 * @return
		 */
		public ITreeNodePanel getPanel(int lineNumber) {
			if (!this.linePanels.containsKey(lineNumber)) {
				return null;
			}
			return this.linePanels.get(lineNumber);
		}
		
		/**
		 * 指定したノードパネルの親パネルを取得する。
		 * @param node
		 * @return
		 */
		public ITreeNodePanel getParentPanel(TreeNode node) {
			if (node == null) { throw new IllegalArgumentException(); }
			TreeNode parentNode = node.getParent();
			if (parentNode == null) {
				return null;
			}
			// The parent's panel comes from the owner, not from this map, so it is found even when
			// the parent has no registered line.
			return owner.getPanel(parentNode);
		}
		
		/**
		 * 指定したノードパネルのひとつ前の兄弟ノードパネルを取得する。
		 * @param node
		 * @return
		 */
		public ITreeNodePanel getSiblingPanel(TreeNode node) {
			
			if (node == null) { throw new IllegalArgumentException(); }
			TreeNode parentNode = node.getParent();

			// The root check uses the model from setRootNode. It returns before parentNode is
			// dereferenced, because the root has no previous sibling.
			if (TreeNodeUtil.isRoot(model, node)) {
				return null;
			}
			
			// Only the immediately preceding sibling is considered. The first child has none, and
			// the sibling's panel from the owner may still be null.
			int index = parentNode.indexOf(node);
			if (index == 0) { return null; }
			index--;
			TreeNode siblingNode = parentNode.getChild(index);

			return owner.getPanel(siblingNode);
		}
	}
	
	
	/** 
	 * コンストラクター
	 * @param owner
	 */
	public TreeLayoutManager(ITreeNodePanelOwner owner) {
		// An owner is required because every node-to-panel lookup goes through it.
		if (owner == null) { throw new IllegalArgumentException(); }
		this.owner = owner;
		this.model = null;
		// lineMap stays null until the first full layout. Until then both invalidateLayout
		// overloads do nothing, and invalidateProperties performs a full layout instead.
		this.lineMap = null;
		this.lastBounds = null;
		this.layoutNodeCount = 0;
		this.refreshNodeCount = 0;
	}

	/**
	 * ルートのノードを設定する。
	 * @param model
	 * @param node
	 */
	public void setRootNode(TreeEditorModel model, TreeNode node) {
		// Only stores the references; positions are assigned on the next layoutContainer or
		// invalidateProperties call.
		this.model = model;
		this.rootNode = node;
	}

	/**
	 * Added components are not tracked, because panels are looked up per node from the owner.
	 */
	@Override
	public void addLayoutComponent(String comp, Component component) {}

	@Override
	public void removeLayoutComponent(Component comp) {}

	public Dimension maximumLayoutSize(Container target) {
		// Width is fixed at 200, and height allows 32 per component plus ten spare rows; for
		// example, 5 components give 200 by 480.
		return new Dimension(200, 32 * (target.getComponentCount() + 10));
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
		
		//再表示は行わない
	}
	
	@Override
	/**
	 * インナーパネルの優先の幅、高さを計算して返す。
	 */
	public Dimension preferredLayoutSize(Container target) {
		
		// The parent's size is used when there is a parent. The width is stored in totalWidth,
		// which layoutNode then uses for every panel.
		Dimension size = target.getSize();
		if (target.getParent() != null) {
			size = target.getParent().getSize();
		}
		totalWidth = size.width;
		
		//トータルの高さを計算
		int totalHeight = this.calcTotalHeight(target, this.rootNode);
		// Height is the sum of preferred heights of the root and its expanded descendants.
		return new Dimension(totalWidth, totalHeight);
	}

	@Override
	/**
	 * 優先のサイズと同じにする。
	 */
	public Dimension minimumLayoutSize(Container target) {
		// Minimum equals preferred, so the container is never laid out smaller than the full tree
		// height.
		return this.preferredLayoutSize(target);
	}
	
	/**
	 * 全体のレイアウトを行う。
	 */
	@Override
	public synchronized void layoutContainer(Container target) {
		
		boolean layouted = true;

		Rectangle parentRect = target.getBounds();
		if (this.lineMap == null) {
			layouted = false;
		} else {
			// The layout pass is skipped only when the bounds equal those of the last layout and
			// each line from 1 to the max has a panel that reports isLayouted. Any missing or
			// unlaid line forces a full rebuild from the root.
			if (this.lastBounds != null && this.lastBounds.equals(parentRect)) {
				//行番号対各ノードのマップがすべて作成済みかチェック
				for (int i=1; i <= this.lineMap.getMaxLineNumber(); i++) {
					ITreeNodePanel panel = this.lineMap.getPanel(i);
					if (panel == null) {
						layouted = false;
					} else if (!panel.isLayouted()) {
						layouted = false;
					}
				}
			} else {
				layouted = false;
			}
		}
		
if (layouted) { return; }

		// Width here comes from the target's bounds and overrides the value stored by
		// preferredLayoutSize.
		this.totalWidth = parentRect.width - LEFT_MARGIN;
		this.lastBounds = parentRect;

		//レイアウト処理へ入る
		if (!layouted) {
			// A new map is filled by the recursive pass and then replaces lineMap as a whole.
			NodeLines panels = new NodeLines();
			//再帰的にレイアウト処理を行う
			this.layoutNode(this.rootNode, null, null, null, null, panels);
			
			this.lineMap = panels;
		}

	}
	
	/**
	 * 指定した行番号のパネルを返す
	 * @param lineNumber
	 * @return ノードパネル。無い場合はnullを返す
	 */
	public ITreeNodePanel getPanelByLine(int lineNumber) {
		// Returns null before the first layout as well as for unmapped lines.
		if (this.lineMap == null) {
			return null;
		}
		return this.lineMap.getPanel(lineNumber);
	}

	/**
	 * 指定したノードより後ろのノードを一度再計算する
	 * @param parentNode 親ノード
	 * @param index 親ノードの行からのオフセット
	 * @param oldNodes 削除されたノード
	 */
	public void invalidateLayout(TreeNode parentNode, int index, List<TreeNode> oldNodes) {

		if (parentNode == null || oldNodes == null) { throw new IllegalArgumentException(); }
		
		if (this.lineMap == null) { return; }
		
		//親ノードの行番号を取得
		int parentIndex = this.lineMap.getLineNumber(parentNode) + index;

		//パネルを管理対象から削除する
		this.lineMap.removeFrom(parentIndex, oldNodes);
	}
	
	/**
	 * 指定した行以降のノードを一度再計算する
	 * @param lineNumber 変更のあった行番号
	 * @param oldNodes 削除されたノード
	 */
	public void invalidateLayout(int lineNumber, List<TreeNode> oldNodes) {
		
		if (oldNodes == null) { throw new IllegalArgumentException(); }
		
		if (this.lineMap == null) { return; }

		int index = lineNumber;

		//パネルを管理対象から削除する
		this.lineMap.removeFrom(index - 1, oldNodes);
	}
	
	/**
	 * 指定したノードパネルの案内情報を更新する
	 * @param panels 更新したい範囲のノードパネルのリスト
	 * @param repaintMode 更新表示の方法
	 */
	public void invalidateProperties(List<ITreeNodePanel> panels, TreeEditorPanel.RepaintMode repaintMode) {

		if (panels == null || repaintMode == null) { throw new IllegalArgumentException(); }
		
		// With no map yet, a full layout from the root is done, and the given panels play no
		// further part.
		if (this.lineMap == null) {
			NodeLines panelMaps = new NodeLines();
			this.layoutNode(this.rootNode, null, null, null, null, panelMaps);
			//ルートノードから振り直し
			this.lineMap = panelMaps;
			return;
		}
		
		// headLine collects the earliest line touched by the request; -1 means none has been found
		// yet.
		int headLine = -1;
		//行番号が未登録のパネルのリスト
		List<ITreeNodePanel> notLayouted = new ArrayList<ITreeNodePanel>();
		
		// indicated exists only in IF_CHANGED mode and holds the requested panels' lines, so the
		// later walk refreshes only those. Once it becomes null, every following line is
		// refreshed.
		HashSet<Integer> indicated = null;
		if (repaintMode == TreeEditorPanel.RepaintMode.IF_CHANGED) {
			indicated = new HashSet<Integer>();
		}
		
		//指定されたパネルのうち最も前の行を求める
		for (ITreeNodePanel panel : panels) {

			int line = this.lineMap.getLineNumber(panel.getNode());
			if (line < 0) {
				notLayouted.add(panel);
// An unregistered panel can shift the lines after it, so selective refreshing is abandoned.
indicated = null;
				continue;
			}
			if (indicated != null) {
				indicated.add(line);
			}
			if (headLine < 0) {
				headLine = line;
			} else if (line < headLine) {
				headLine = line;
			}
		}
		
		//行番号が未登録のパネルを先に登録してしまう
		for (ITreeNodePanel panel : notLayouted) {

			// Unregistered panels are refreshed first against their parent and previous sibling
			// panels. refreshNodePanel registers them in lineMap when their visibility is known,
			// so they receive a line before the walk starts.
			TreeNode node = panel.getNode();
			//親ノードのパネル位置を取得
			ITreeNodePanel parentNodePanel = this.lineMap.getParentPanel(node);
			//自分の兄弟ノードの位置を取得
			ITreeNodePanel siblingNodePanel = this.lineMap.getSiblingPanel(node);

			TreeNode parentNode = null;
			TreeNode siblingNode = null;
			if (parentNodePanel != null) {
				parentNode = parentNodePanel.getNode();
			}
			if (siblingNodePanel != null) {
				siblingNode = siblingNodePanel.getNode();
			}
			//表示情報を更新するのと、ライン数を再カウント
			this.refreshNodePanel(node, panel, parentNode, parentNodePanel, siblingNode, siblingNodePanel, this.lineMap);
			
			// The line just assigned also takes part in finding the earliest line.
			int line = panel.getLine();
			if (headLine < 0) {
				headLine = line;
			} else if (line < headLine) {
				headLine = line;
			}
		}
		
		
		//ありえないのだが
		if (headLine < 0) { return; } 
	
		
		//以降を再計算
		int maxLine = this.lineMap.getMaxLineNumber();
		
		
		// The walk caches the parent panel of the previous processed line. When the next node has
		// that same parent, the previous line's panel is its previous sibling, which saves two
		// lookups. maxLine is read before the loop, so lines registered past it during the walk
		// are not visited.
		ITreeNodePanel parentNodePanel = null;
		ITreeNodePanel lastNodePanel = null;
		for (int i=headLine; i <= maxLine; i++) {
			
			ITreeNodePanel panel = this.lineMap.getPanel(i);
			if (panel == null) { continue; }
			// A line skipped in selective mode clears the cached parent, so the next refreshed
			// line does fresh lookups.
			if (indicated != null && !indicated.contains(i)) { parentNodePanel = null; continue; }

			TreeNode node = panel.getNode();

			ITreeNodePanel siblingNodePanel = null;
			if (parentNodePanel == null) {
				//親ノードのパネル位置を取得
				parentNodePanel = this.lineMap.getParentPanel(node);
				//自分の兄弟ノードの位置を取得
				siblingNodePanel = this.lineMap.getSiblingPanel(node);
			} else {
				if (parentNodePanel.getNode() == node.getParent()) {
					siblingNodePanel = lastNodePanel;
				} else {
					//親ノードのパネル位置を取得
					parentNodePanel = this.lineMap.getParentPanel(node);
					//自分の兄弟ノードの位置を取得
					siblingNodePanel = this.lineMap.getSiblingPanel(node);
				}
			}

			TreeNode parentNode = null;
			TreeNode siblingNode = null;
			if (parentNodePanel != null) {
				parentNode = parentNodePanel.getNode();
			}
			if (siblingNodePanel != null) {
				siblingNode = siblingNodePanel.getNode();
			}

			// A panel not yet laid out gets a shallow layout (size and position, no children) and
			// ends selective mode. A laid-out panel is only refreshed, and if anything about it
			// changed, selective mode also ends so that later lines depending on its numbering are
			// refreshed too.
			if (!panel.isLayouted()) {
				this.layoutNode(node, panel, parentNode, parentNodePanel, siblingNode, siblingNodePanel, this.lineMap, false);
indicated = null;
			} else {
				boolean dirty = this.refreshNodePanel(node, panel, parentNode, parentNodePanel, siblingNode, siblingNodePanel, this.lineMap);
				if (dirty) {
					indicated = null;
				}
			}
			
			// Only lines that were actually processed become the sibling candidate for the next
			// line.
			lastNodePanel = panel;
		}
		
	}
	
	/**
	 * ノードパネルの案内情報を検証する（引数チェックのみ）
	 * @param panels 
	 */
	public void validateProperties(Set<ITreeNodePanel> panels) {

		// Only rejects null; nothing else is checked.
		if (panels == null) { throw new IllegalArgumentException(); }
	}
	
	
	/**
	 * Diagnostic counters, incremented once per layoutNode or refreshNodePanel call; they are
	 * stored as long but wrap to 0 after passing Integer.MAX_VALUE.
	 */
	public long getLayoutNodeCount() {
		return this.layoutNodeCount;
	}
	public void resetLayoutNodeCount() {
		this.layoutNodeCount = 0;
	}
	public long getRefreshNodeCount() {
		return this.refreshNodeCount;
	}
	public void resetRefreshNodeCount() {
		this.refreshNodeCount = 0;
	}
	
	
	/**
	 * 指定したノードをレイアウト（位置の調整）する
	 * @param node レイアウトしたいノード
	 * @param panel node のパネル
	 * @param panels 各パネルの行番号とパネルのマップ
	 * @param deepLayout 子ノードもレイアウトするかどうか
	 */
	private void layoutNode(TreeNode node, ITreeNodePanel panel, NodeLines panels, boolean deepLayout) {
		
		if (node == null || panel == null || panels == null) {
			throw new IllegalArgumentException();
		}
		//親ノードの位置を取得
		ITreeNodePanel parentNodePanel = panels.getParentPanel(node);
		//自分の兄弟ノードの位置を取得
		ITreeNodePanel siblingNodePanel = panels.getSiblingPanel(node);
		
		// Used when repairing a parent or sibling that is not yet laid out. Its neighbours are
		// looked up through NodeLines before the full layoutNode is called.
		TreeNode parentNode = null;
		TreeNode siblingNode = null;
		if (parentNodePanel != null) {
			parentNode = parentNodePanel.getNode();
		}
		if (siblingNodePanel != null) {
			siblingNode = siblingNodePanel.getNode();
		}
		
		this.layoutNode(node, panel, parentNode, parentNodePanel, siblingNode, siblingNodePanel, panels, deepLayout);
	}
	
	/**
	 * 指定したノードを子ノードも含めてレイアウト（位置の調整）する。
	 * @param node レイアウトしたいノード
	 * @return レイアウト指定を行ったノードのパネル。パネルが無い場合はnull
	 */
	private ITreeNodePanel layoutNode(TreeNode node, 
										   TreeNode parentPanelNode, ITreeNodePanel parentPanel,
										   TreeNode siblingPanelNode, ITreeNodePanel siblingPanel, 
										   NodeLines panels) {
		
		// A node without a panel is skipped and returns null, so the caller keeps the last sibling
		// that has one.
		ITreeNodePanel panel = this.owner.getPanel (node);
		if (panel == null) { return null; }
		
		this.layoutNode(node, panel,
		    			parentPanelNode, parentPanel,
		    			siblingPanelNode, siblingPanel, panels, true);
		return panel;
	}
	
	/**
	 * 指定したノードをレイアウト（位置の調整）する
	 * @param panelNode レイアウトしたいノード
	 * @param panel panelNode のパネル
	 * @param deepLayout 子ノードもレイアウトするかどうか
	 */
	private void layoutNode(TreeNode panelNode, ITreeNodePanel panel,
			 							TreeNode parentPanelNode, ITreeNodePanel parentPanel,
			 							TreeNode siblingPanelNode, ITreeNodePanel siblingPanel,
			 							NodeLines panels, boolean deepLayout) {
		
		if (panelNode == null || panel == null || panels == null) {
			throw new IllegalArgumentException();
		}

		//レイアウト回数カウント
		this.layoutNodeCount ++;
		if (this.layoutNodeCount > Integer.MAX_VALUE) {
			this.layoutNodeCount = 0;
		}
		
		//パネル案内情報を更新する
		this.refreshNodePanel(panelNode, panel,
							  parentPanelNode, parentPanel,
							  siblingPanelNode, siblingPanel,
							  panels);
		// Height is the panel's preferred height in the owner's sizing context, and width is the
		// shared totalWidth, so every panel spans the full width.
		int sizeHeight = panel.getPreferredHeight(this.owner.getSizeCalculationContext());
		panel.setSize(this.totalWidth, sizeHeight);
		// y is set below the previous sibling's entire subtree when there is a sibling, else
		// directly below the parent, else 0 for the root. For example, a sibling at y 40 whose
		// subtree spans 90 pixels places this panel at y 130 with SEPARATE_SIZE 0.
		int totalHeight = 0;
		if (siblingPanel != null) {
			// An incompletely laid-out sibling subtree is first laid out deeply so its bounds are
			// current; this can cascade back through earlier siblings.
			if (!isAllLayouted(siblingPanelNode, siblingPanel)) {
				//再帰的にすぐ上の兄弟ノードをレイアウトする
				this.layoutNode(siblingPanelNode, siblingPanel, panels, true);
			}
			ValueRange relBounds = this.getRecursiveBounds(siblingPanelNode, siblingPanel);
			totalHeight = relBounds.getOffset() + relBounds.getLength() + SEPARATE_SIZE;
		} else if (parentPanel != null) {
			// The parent is laid out shallowly, which gives it a position without descending into
			// its children, including this node.
			if (!parentPanel.isLayouted()) {
				//再帰的に親位置をレイアウトする
				this.layoutNode(parentPanelNode, parentPanel, panels, false);
			}
			ITreeNodePanel relPanel = parentPanel;
			ValueRange relBounds = new ValueRange(relPanel.getY(), relPanel.getHeight());
			totalHeight = relBounds.getOffset() + relBounds.getLength() + SEPARATE_SIZE;
		}
		
		// x is always LEFT_MARGIN; depth reaches the panel only through setLevel.
		panel.setLocation(LEFT_MARGIN, totalHeight);
		
		//子ノードの処理（折り畳まれている場合は行数の再カウントのみ）
		if (!deepLayout) { return; }
		// Expanded children are laid out recursively. A collapsed node's descendants only get line
		// numbers, depth and visibility through countNodeLineCount, and receive no size or
		// position.
		if (panelNode.isExpand()) {
			int cc = panelNode.getChildrenCount();
			TreeNode childSiblingPanelNode = null;
			ITreeNodePanel childSiblingPanel = null;
			for (int i=0; i < cc; i++) {
				TreeNode cnode = panelNode.getChild(i);
				ITreeNodePanel p = this.layoutNode(cnode,
												   panelNode, panel,
												   childSiblingPanelNode, childSiblingPanel,
												   panels);
				// Only children that have a panel become the previous sibling for the next child.
				if (p != null) {
					childSiblingPanelNode = cnode;
					childSiblingPanel = p;
				}
			}
		} else {
			int cc = panelNode.getChildrenCount();
			TreeNode childSiblingPanelNode = null;
			ITreeNodePanel childSiblingPanel = null;
			for (int i=0; i < cc; i++) {
				TreeNode cnode = panelNode.getChild(i);
				ITreeNodePanel p = this.countNodeLineCount(cnode,
												   panelNode, panel,
												   childSiblingPanelNode, childSiblingPanel,
												   panels);
				if (p != null) {
					childSiblingPanelNode = cnode;
					childSiblingPanel = p;
				}
			}
		}

	}
	
	/**
	 * ライン数の再カウントのみ行い、レイアウト対象とはしない
	 * @param node
	 * @param parentPanelNode
	 * @param parentPanel
	 * @param siblingPanelNode
	 * @param siblingPanel
	 * @param panels
	 * @return
	 */
	private ITreeNodePanel countNodeLineCount(TreeNode node, 
			                                     TreeNode parentPanelNode, ITreeNodePanel parentPanel,
			                                     TreeNode siblingPanelNode, ITreeNodePanel siblingPanel,
			 									 NodeLines panels) {
		
		ITreeNodePanel panel = this.owner.getPanel(node);
		if (panel == null) { return null; }
		
		//パネル案内情報を更新する
		this.refreshNodePanel(node, panel,
							  parentPanelNode, parentPanel,
							  siblingPanelNode, siblingPanel,
							  panels);
		
		// Recurses into every child whatever its expand state, since hidden nodes still take line
		// numbers.
		int cc = node.getChildrenCount();
		TreeNode childSiblingPanelNode = null;
		ITreeNodePanel childSiblingPanel = null;
		for (int i=0; i < cc; i++) {
			TreeNode cnode = node.getChild(i);
			ITreeNodePanel p = this.countNodeLineCount(cnode,
											   node, panel,
											   childSiblingPanelNode, childSiblingPanel,
											   panels);
			if (p != null) {
				childSiblingPanelNode = cnode;
				childSiblingPanel = p;
			}
		}

		return panel;
	}
	
	/**
	 * パネルの案内情報を更新する
	 * @param panelNode
	 * @param parentPanelNode
	 * @param parentPanel
	 * @param siblingPanelNode
	 * @param siblingPanel
	 * @return パネルの表示内容が変化したかどうか
	 */
	private boolean refreshNodePanel(TreeNode panelNode, ITreeNodePanel panel,
									 TreeNode parentPanelNode, ITreeNodePanel parentPanel,
									 TreeNode siblingPanelNode, ITreeNodePanel siblingPanel,
									 NodeLines nodeLines) {
		
		if (panelNode == null || panel == null || nodeLines == null) {
			throw new IllegalArgumentException();
		}
		
		//リフレッシュ回数カウント
		this.refreshNodeCount ++;
		if (this.refreshNodeCount > Integer.MAX_VALUE) {
			this.refreshNodeCount = 0;
		}
		

		//ノードの深さのプロパティを更新する
		int indentLevel = 0;
		// visible stays null when there is no parent panel and the owner does not report the node
		// as root. Visibility is then left unchanged and the panel is not registered in nodeLines.
		Boolean visible = null; //可視状態確定ノード
		
		//親パネルがある場合は親パネルの可視状態を引き継ぐ
		if (parentPanel != null) {
			// Level is the parent's level plus one, and 0 without a parent panel. Visibility is
			// inherited from the parent and forced to false under a collapsed parent.
			indentLevel = parentPanel.getLevel() + 1;
			visible = parentPanel.isVisible();
			//親が折り畳まれている場合は非表示
			if (!parentPanelNode.isExpand()) { visible = false; }
		} else if (owner.isRoot(panelNode)) {
			visible = true;
		}

		
		//兄弟ノードまたは親ノードから行番号を引き継ぐ
		NodesDesc desc = new NodesDesc();
		TreeNodeIndex index = null;
		
			//前の兄弟を持っている場合は、そちらから引き継ぐ
			if (siblingPanel != null) {
				//兄弟のパネルがあるケース
				desc = this.getRecursiveDesc(siblingPanelNode, siblingPanel);
				
				TreeNode lastSibling = siblingPanelNode;
				// Without a parent panel, parentNode stays null and the backward search is
				// skipped, so numbering continues from the previous sibling's number.
				TreeNode parentNode = null;
				if (parentPanel != null) {
					parentNode = parentPanelNode;
				}
				
				//区切りノードまで兄弟を遡って番号の起点を探す
				while (lastSibling != null && parentNode != null && !TreeNodeIndex.isSection(lastSibling)) {
					int siblingIndex = parentNode.indexOf(lastSibling);
					if (siblingIndex == 0) {
						//最後まで区切りに当たらなかった場合はゼロ
						lastSibling = null;
						break;
					} else {
						lastSibling = parentNode.getChild(siblingIndex - 1);
					}
				}
				
				if (lastSibling == null) {
					//区切りに一度も当たらなかった場合はゼロから採番する
					index = new TreeNodeIndex();
				} else {
					index = new TreeNodeIndex(lastSibling.getNumber() + 1);
				}
			} else if (parentPanel != null) {
				//親のパネルがあるケース
				desc = this.getDesc(parentPanel);
				// A first child continues the parent's line counts but starts a new index; only a
				// root falls through to the owner's base index.
				index = new TreeNodeIndex();
			} else {
				//自分がルートのパターン
				index = new TreeNodeIndex(this.owner.getTreeNodeNumberOffset().getBaseIndex());
			}
		desc.setLines(desc.getLines() + 1);
		if (visible != null && visible) { desc.setVisibleLines(desc.getVisibleLines() + 1); }
		
		//ノードパネルの案内情報を再設定する
		boolean dirty = false;
		//表示が変化したか
		if (panel.setLine(desc.getLines())) { dirty = true; }
		// Each setter reports whether its value changed, and any change marks the panel dirty.
		if (panel.setVisibleLine(desc.getVisibleLines())) { dirty = true; }
		if (panel.setLevel(indentLevel)) { dirty = true; }

		// Only panels whose visibility is known are registered in the line map.
		if (visible != null) {
			if (panel.setComponentVisible(visible)) { dirty = true; }
			nodeLines.add(panel);
		}
		
		//インデックスを振り直す
		int nextIndex = index.increment(panelNode);
		// increment yields this node's number from the running index, and a renumbered node counts
		// as dirty.
		if (panelNode.getNumber() != nextIndex) {
			//番号が異なる場合、再採番を行う
			panelNode.setNumber(nextIndex);
			dirty = true;
		}
		// The mark is recomputed and set on every refresh without affecting dirty.
		String str = TreeNodeUtil.getMark(this.model, this.owner.getTreeNodeNumberOffset().getMarkPrefix(), panelNode);
		panel.setMark(str);
		
		return dirty;
	}
	
	/**
	 * 指定したノードパネルの長さを計算して返却する
	 * @param node
	 * @return
	 */
	private int calcTotalHeight(Container target, TreeNode node) {
		
		// A node without a panel contributes 0, and its children are not visited.
		ITreeNodePanel panel = this.owner.getPanel(node);
		int totalHeight = 0;
		if (panel == null) { return totalHeight; }
		
		int sizeHeight = panel.getPreferredHeight(this.owner.getSizeCalculationContext());
		totalHeight += sizeHeight + SEPARATE_SIZE;

        if (node.isExpand()) {
        	int cc = node.getChildrenCount();
	        for (int i=0; i < cc; i++) {
	            TreeNode cnode = node.getChild(i);
	            //パネルの高さを加算
	            totalHeight += this.calcTotalHeight(target, cnode);
	        }
        }
		return totalHeight;
	}

	private ValueRange getRecursiveBounds(TreeNode node, ITreeNodePanel panel) {
		
		if (node == null || panel == null) { throw new IllegalArgumentException(); }
		
		// Starts from the panel's current y and height and, when the node is expanded, merges each
		// child subtree's range through ValueRange.add. Results are only current if those panels
		// were laid out first.
		ValueRange bounds = new ValueRange(panel.getY(), panel.getHeight());
		if (!node.isExpand()) {
			return bounds;
		}

		for (int i=0; i < node.getChildrenCount(); i++) {

			TreeNode childNode = node.getChild(i);
			ITreeNodePanel childPanel = this.owner.getPanel(childNode);
			
			if (childPanel != null) {
				ValueRange newBounds = new ValueRange();
				newBounds.add(bounds);
				newBounds.add(getRecursiveBounds(childNode, childPanel));

				bounds = newBounds;
			}
		}
		
		return bounds;
	}
	
	private NodesDesc getRecursiveDesc(TreeNode node, ITreeNodePanel panel) {
		
		if (node == null || panel == null) { throw new IllegalArgumentException(); }
		
		// Follows the last child that has a panel down to a leaf and returns that panel's counts.
		// Expansion is not checked, since collapsed descendants still hold line numbers.
		if (node.getChildrenCount() == 0) {
			return this.getDesc(panel);
		}
		
		for (int i=node.getChildrenCount() - 1; i >= 0; i--) {
			TreeNode childNode = node.getChild(i);
			ITreeNodePanel childPanel = this.owner.getPanel(childNode);
			
			if (childPanel != null) {
				return getRecursiveDesc(childNode, childPanel);
			}
		}
		
		return this.getDesc(panel);
	}
	
	/**
	 * 再帰的に全ノードをなめて、それらがすべてレイアウトされているかどうかのチェックを行う
	 * @param node
	 * @param panel
	 * @return
	 */
	private boolean isAllLayouted(TreeNode node, ITreeNodePanel panel) {
		
		if (node == null || panel == null) { throw new IllegalArgumentException(); }
		
		// A collapsed node counts as fully laid out once its own panel is; hidden children are not
		// checked.
		if (!panel.isLayouted()) {
			return false;
		}
		
		if (!node.isExpand()) {
			return true;
		}

		for (int i=0; i < node.getChildrenCount(); i++) {

			TreeNode childNode = node.getChild(i);
			ITreeNodePanel childPanel = this.owner.getPanel(childNode);
			
			if (childPanel != null) {
				if (!isAllLayouted(childNode, childPanel)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private NodesDesc getDesc(ITreeNodePanel panel) {
		
		if (panel == null) { throw new IllegalArgumentException(); }
		
		// Snapshots the panel's current line and visible line into a new mutable holder.
		return new NodesDesc(panel.getLine(), panel.getVisibleLine());
	}
	

	/**
	 * Mutable running counts of total and visible lines, passed along while assigning line
	 * numbers.
	 */
	private class NodesDesc {
		/** ノードの行数情報 */
		private int lines;
		/** 表示されているノードの行数情報 */
		private int visibleLines;
		/**
		 * インデックスオブジェクトを構築する
		 */
		public NodesDesc() {
			this.lines = 0;
			this.visibleLines = 0;
		}
		/**
		 * インデックスオブジェクトを構築する
		 */
		public NodesDesc(int lines, int visibleLines) {
			this.lines = lines;
			this.visibleLines = visibleLines;
		}
		/**
		 * 表示されているノードの数を返す。
		 * @return visibleLines
		 */
		public int getVisibleLines() {
			return visibleLines;
		}
		/**
		 * 表示されているノードの数を設定する。
		 * @param visibleLines セットする visibleLines
		 */
		public void setVisibleLines(int visibleLines) {
			this.visibleLines = visibleLines;
		}
		/**
		 * ノードの数を取得する。
		 * @return lines
		 */
		public int getLines() {
			return lines;
		}
		/**
		 * ノードの数を設定する。
		 * @param lines セットする lines
		 */
		public void setLines(int lines) {
			this.lines = lines;
		}
	}
}
