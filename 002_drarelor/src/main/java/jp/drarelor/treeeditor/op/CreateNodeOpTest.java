/*
 * Tests CreateNodeOp by running it through an OperationList and checking the resulting tree and
 * history flags. Each test builds a tiny tree of TreeNode objects and wraps its root in a
 * TreeEditorModel backed by a NullDataStore. It asks CreateNodeOp.isAddible which nodes accept a
 * new node for a given int argument, then executes one op. It walks the history through undo,
 * redo, undo and reset, checking child counts, node types and canUndo/canRedo/canRepeat after
 * every step. The ops get a stub panel that only tracks the root and focused node. The last two
 * tests interleave RemoveNodeOp and ChangeTextOp in the same history.
 */
package jp.drarelor.treeeditor.op;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.List;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.NullDataStore;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.theme.SelectionRenderer;

import junit.framework.TestCase;

public class CreateNodeOpTest extends TestCase {

  /**
   * Shared factory for a model over the given root with a NullDataStore; a null root fails fast
   * with IllegalArgumentException rather than deep inside the model.
   */
  public static TreeEditorModel createModel(final TreeNode rootNode) {
    if (rootNode == null) throw new IllegalArgumentException();
    return new TreeEditorModel(rootNode, new NullDataStore());
  }

  /**
   * Builds the stub panel handed to each op's constructor; a null root is rejected the same way as
   * in createModel.
   */
  public static ITreeEditorPanel createPanel(final TreeNode rootNode) {
    if (rootNode == null) throw new IllegalArgumentException();
    return new DummyPanel(rootNode);
  }

  /**
   * Minimal ITreeEditorPanel for ops under test: no Swing components exist. Methods that would
   * need real UI state throw UnsupportedOperationException, so a test fails loudly if an op starts
   * depending on them. Notification and repaint hooks are empty so ops can call them freely.
   */
  private static class DummyPanel implements ITreeEditorPanel {

    /**
     * rootNode is fixed at construction; focusedNode starts null and changes only through
     * setFocusedNode.
     */
    private TreeNode rootNode, focusedNode;

    public DummyPanel(final TreeNode rootNode) {
      if (rootNode == null) throw new IllegalArgumentException();
      this.rootNode = rootNode;
      this.focusedNode = null;
    }

    /**
     * Returns a fresh context object wrapping this panel on every call, so nothing stored on one
     * context is seen through a later call.
     */
    public TreeEditorContext getContext() {
      return new CreateNodeOpTestDummyPanelClosure(this);
    }

    /**
     * The Swing containers and the selection renderer have no stub value; any op that reaches for
     * them makes the test error out.
     */
    public Container getPanelRootPane() {
      throw new UnsupportedOperationException();
    }

    public Container getContentPane() {
      throw new UnsupportedOperationException();
    }

    public SelectionRenderer getSelectionRenderer() {
      throw new UnsupportedOperationException();
    }

    /**
     * Paging and listener registration are no-ops because the tests check only tree structure and
     * history flags.
     */
    public void movePreviousPage() {
    }

    public void moveNextPage() {
    }

    public void addTreeEditorPanelListener(final TreeEditorPanelListener l) {
    }

    public void removeTreeEditorPanelListener(final TreeEditorPanelListener l) {
    }

    /**
     * Document open/close notifications, repaints and node invalidation do nothing; the filter
     * list passed to repaintAll is ignored.
     */
    public void notifyDocumentOpen() {
    }

    public void notifyDocumentClose() {
    }

    public void repaintAll(final List<TreeNode> filter) {
    }

    /**
     * No level marker exists in the stub, so access throws like the other UI-only members.
     */
    public LevelMarker getLevelMarker() {
      throw new UnsupportedOperationException();
    }

    public void invalidateAllNodes() {
    }

    /**
     * Returns whatever setFocusedNode last stored, or null if it was never called; ops that move
     * focus can read it back.
     */
    public TreeNode getFocusedNode() {
      return this.focusedNode;
    }

    /**
     * Stores the node and ignores the repaint flag because there is nothing to paint.
     */
    public void setFocusedNode(final TreeNode tnd, final boolean repaint) {
      this.focusedNode = tnd;
    }

    /**
     * The model is derived from the root on demand, so swapping models is unsupported.
     */
    public void setModel(TreeEditorModel model, final TreeEditorModelContext context) {
      throw new UnsupportedOperationException();
    }

    public TreeNode getRootNode() {
      return rootNode;
    }

    /**
     * Each call builds a new TreeEditorModel over the same root via createModel. Two calls return
     * different model objects that share one tree, so only state held in the TreeNodes persists
     * between calls.
     */
    public TreeEditorModel getModel() {
      return createModel(rootNode);
    }

    /**
     * No per-node panels exist; every node maps to null.
     */
    public ITreeNodePanel getPanel(final TreeNode tnd) {
      return null;
    }

    /**
     * Reports no selection for any start value by returning an empty array, never null.
     */
    public TreeNode[] getSelectedNodes(final int start) {
      return new TreeNode[0];
    }

    /**
     * Hoisting requests are accepted and dropped.
     */
    public void requestHoist(final TreeNode tnd) {
    }

    public void requestHoistCancel() {
    }

    /**
     * Reports zero width; scroll requests that follow are ignored.
     */
    public int getContentWidth() {
      return 0;
    }

    public void scrollRectToVisible(final Rectangle r) {
    }

    /**
     * One-time notify handlers cannot be registered; an op that tries makes the test fail.
     */
    public void addOneTimeNotifyHandler(final NotifyPattern nt, final NotifyHandler handler) {
      throw new UnsupportedOperationException();
    }

    /**
     * There is no owning frame in the stub.
     */
    public TreeEditorFrame getOwnerFrame() {
      throw new UnsupportedOperationException();
    }

    /**
     * Cache clearing and protected-list updates are accepted and ignored, for single nodes and
     * arrays alike.
     */
    public void clearCacheOfJS() {
    }

    public void addProtectedList(final TreeNode tnd) {
    }

    public void addProtectedList(final TreeNode[] tnd) {
    }

    public void removeProtectedList(final TreeNode tnd) {
    }

    public void removeProtectedList(final TreeNode[] tnd) {
    }

    /**
     * Display line numbers need real layout, so they are unsupported.
     */
    public String getLineNumberForDisplay(final int index) {
      throw new UnsupportedOperationException();
    }

  }

  /**
   * Uses argument 0 with node type "topic": the new node lands in the target's parent, right after
   * the target.
   */
  public void testCreateSiblingS() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target = new TreeNode();

    // Here the model is created before target is attached. The isAddible results below match the
    // tests that attach first, so the check reads the live tree rather than a snapshot taken at
    // construction.
    final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());

    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);

    // The root has no parent, so argument 0 is refused for it; its child target is accepted.
    assertFalse(CreateNodeOp.isAddible(model, parent, 0));
    assertTrue(CreateNodeOp.isAddible(model, target, 0));

    // The panel gets the root, while the op is anchored on target with the type string it should
    // give the new node.
    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), target, 0, "topic");

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    // Index 1 shows the insert position: target stays at index 0 and the new node follows it, with
    // the requested type.
    assertEquals(parent.getChild(1).getNodeType(), "topic");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    // History flags after one execute: undo possible, nothing to redo, and repeat stays off
    // because the op itself reports it cannot repeat.
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リドゥする。
    opList.redo();
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getNodeType(), "topic");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * Same sequence as the "topic" test with type "text", showing that the type string is copied
   * onto the new node rather than fixed.
   */
  public void testCreateSiblingT() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target = new TreeNode();

    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);

    final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());

    assertFalse(CreateNodeOp.isAddible(model, parent, 0));
    assertTrue(CreateNodeOp.isAddible(model, target, 0));

    // Anchored on target with argument 0, as in the previous test; only the type differs.
    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), target, 0, "text");

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getNodeType(), "text");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リドゥする。
    opList.redo();
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getNodeType(), "text");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * Argument 2 anchored on target: the new node becomes target's child instead of its sibling.
   */
  public void testCreateChild01() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target = new TreeNode();

    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);

    final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());

    // Both the root and its leaf child accept argument 2; unlike argument 0, no parent is
    // required.
    assertTrue(CreateNodeOp.isAddible(model, parent, 2));
    assertTrue(CreateNodeOp.isAddible(model, target, 2));

    // Passing target's own type keeps the node type unchanged between anchor and new node.
    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), target, 2, target.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);
    // The root still has one child while target gains one, and the new child is itself empty.
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 1);
    assertEquals(target.getChild(0).getChildrenCount(), 0);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リドゥする。
    opList.redo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 1);
    assertEquals(target.getChild(0).getChildrenCount(), 0);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * Argument 2 anchored on the root: with target already at index 0, the new child is appended at
   * index 1.
   */
  public void testCreateChild02() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target = new TreeNode();

    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);

    final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());

    assertTrue(CreateNodeOp.isAddible(model, parent, 2));
    assertTrue(CreateNodeOp.isAddible(model, target, 2));

    // The anchor here is the root, the node that had no parent and was refused argument 0 in the
    // sibling tests.
    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), parent, 2, target.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リドゥする。
    opList.redo();
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * Argument 1 with a three-level chain root, target1, target2: the new node is added one level
   * above the anchor, next to the anchor's parent.
   */
  public void testCreateParent() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target1 = new TreeNode();
    final TreeNode target2 = new TreeNode();

    parent.add(target1);
    target1.add(target2);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target1.getChildrenCount(), 1);
    assertEquals(target2.getChildrenCount(), 0);

    final TreeEditorModel model = new TreeEditorModel(parent, new NullDataStore());

    // Argument 1 needs a grandparent. The root has no parent and target1's parent is the root, so
    // both are refused; only target2, two levels down, is accepted.
    assertFalse(CreateNodeOp.isAddible(model, parent, 1));
    assertFalse(CreateNodeOp.isAddible(model, target1, 1));
    assertTrue(CreateNodeOp.isAddible(model, target2, 1));

    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), target2, 1, target2.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);
    // Trace: the anchor is target2, its parent target1 sits at root index 0, and the new node
    // appears at root index 1. target1 keeps its single child target2.
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target1.getChildrenCount(), 1);
    assertEquals(target2.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target1.getChildrenCount(), 1);
    assertEquals(target2.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リドゥする。
    opList.redo();
    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target1.getChildrenCount(), 1);
    assertEquals(target2.getChildrenCount(), 0);
    assertEquals(parent.getChild(1).getChildrenCount(), 0);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // アンドゥする。
    opList.undo();
    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target1.getChildrenCount(), 1);
    assertEquals(target2.getChildrenCount(), 0);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * Mixes create and remove in one history and checks that executing a new op while a redo is
   * pending discards that redo.
   */
  public void testCreateAndRemove() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target = new TreeNode();

    parent.add(target);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);

    // No isAddible check here; argument 0 on a child of the root is the sibling case already shown
    // to be accepted.
    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), target, 0, target.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // Removes target, leaving only the node created above. The removed node's parent link is
    // cleared, which the getParent check confirms.
    final RemoveNodeOp op2 = new RemoveNodeOp(createPanel(parent), new TreeNode[] {target});

    // 繰り返し可能ではない。
    assertEquals(op2.canRepeat(), false);
    opList.execute(op2);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(),null);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // Undoing the removal puts target back and restores its parent link; the create is still
    // undoable and the removal is now redoable.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Second undo removes the created node. target keeps its parent because it was never removed
    // in this state.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Redoing the create leaves canRedo true because the removal is still queued behind it.
    opList.redo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Executing a fresh op now, with the removal still on the redo side, tests how the history
    // handles a branch.
    final CreateNodeOp op3 = new CreateNodeOp(createPanel(parent), target, 0, target.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op3.canRepeat(), false);
    opList.execute(op3);

    // Three children: target, the node from op1 and the node from op3. canRedo turns false, so the
    // pending removal was dropped.
    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // Undo steps back through op3 then op1, giving counts 2 then 1. Neither step touches target,
    // so its parent link stays set.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    opList.undo();

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    opList.redo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Replaying both creates ends at three children with nothing left to redo. This proves the
    // redo history held op1 and op3 only, not the dropped removal.
    opList.redo();

    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }

  /**
   * Extends the previous scenario with a text edit on the created node, checking that text changes
   * survive removal, undo and a discarded redo.
   */
  public void testCreateAndRemoveAndChangeText() {

    final OperationList opList = new OperationList();

    final TreeNode parent = new TreeNode();
    final TreeNode target = new TreeNode();

    parent.add(target);

    // target gets its own text so its value can be told apart from the new node's throughout the
    // sequence.
    target.setText("test");

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getText(), "test");

    final CreateNodeOp op1 = new CreateNodeOp(createPanel(parent), target, 0, target.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op1.canRepeat(), false);
    opList.execute(op1);

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getText(), "test");
    // A freshly created node starts with empty text.
    assertEquals(parent.getChild(1).getText(), "");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // Unlike the other ops, this one is built with a null panel. The current text of the node at
    // index 1 is passed in as the value undo should restore.
    final ChangeTextOp op1b = new ChangeTextOp(null, parent.getChild(1), "sample", 6, parent.getChild(1).getText(), 0);

    // 繰り返し可能ではない。
    assertEquals(op1b.canRepeat(), false);
    opList.execute(op1b);

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "sample");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    final RemoveNodeOp op2 = new RemoveNodeOp(createPanel(parent), new TreeNode[] {target});

    // 繰り返し可能ではない。
    assertEquals(op2.canRepeat(), false);
    // Removing target shifts the edited node from index 1 to index 0, so the check moves to
    // getChild(0).
    opList.execute(op2);

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(0).getText(), "sample");
    assertEquals(target.getParent(),null);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // Undoing the removal reinserts target at its old index 0 and pushes the edited node back to
    // index 1.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "sample");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // The next undo reverts only the text, back to empty, without changing the tree shape.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // The third undo removes the created node itself; target's own text is untouched throughout.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 1);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Redo replays create and then the text change in order. canRedo stays true because the
    // removal is still queued.
    opList.redo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    opList.redo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "sample");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // A new create while the removal is pending: the node is inserted right after target at index
    // 1, pushing the edited node to index 2.
    final CreateNodeOp op3 = new CreateNodeOp(createPanel(parent), target, 0, target.getNodeType());

    // 繰り返し可能ではない。
    assertEquals(op3.canRepeat(), false);
    opList.execute(op3);

    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "");
    assertEquals(parent.getChild(2).getText(), "sample");
    assertEquals(target.getParent(), parent);
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // Undoing op3 brings the edited node back to index 1 with its text intact.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "sample");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Undoing the text change leaves the tree shape alone and sets the edited node's text back to
    // empty.
    opList.undo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    // Redo reapplies the text change first, then recreates op3's node. Each step checks where
    // "sample" sits before and after the insert.
    opList.redo();

    assertEquals(parent.getChildrenCount(), 2);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getParent(), parent);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "sample");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), true);
    assertEquals(opList.canRepeat(), false);

    opList.redo();

    // Final state matches the one right after op3 ran, with nothing to redo, confirming the
    // removal was discarded for good.
    assertEquals(parent.getChildrenCount(), 3);
    assertEquals(target.getChildrenCount(), 0);
    assertEquals(target.getText(), "test");
    assertEquals(parent.getChild(1).getText(), "");
    assertEquals(parent.getChild(2).getText(), "sample");
    assertEquals(opList.canUndo(), true);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);

    // リセットする。
    opList.reset(true);
    assertEquals(opList.canUndo(), false);
    assertEquals(opList.canRedo(), false);
    assertEquals(opList.canRepeat(), false);
  }
}
