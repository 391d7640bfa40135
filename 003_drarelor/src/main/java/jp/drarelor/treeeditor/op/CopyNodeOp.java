/*
 * Inserts a copy of a node, possibly taken from another data store, relative to the current node,
 * and removes it again on undo. executeDo copies the original subtree from originalStore into
 * targetStore and reports one progress step to the given TaskStatus. It then attaches the copy as
 * a child, a previous sibling or a next sibling depending on position, and focuses it. After the
 * first run the status is replaced by a NullTaskStatus, so a redo reports no progress. dispose
 * releases the source store, which executeDo reads, so it belongs after the last do.
 */
package jp.drarelor.treeeditor.op;

import java.io.IOException;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードのコピーのための処理。
 */
public class CopyNodeOp extends AbstractOperation {

  /** operationの名前 */
  public static final String NAME = "\u30c7\u30fc\u30bf\u306e\u30a4\u30f3\u30dd\u30fc\u30c8";

  private TreeNode addedNode;

  private SingleNodeOpContext context;

  private TreeNode original;
  
  private DataStore originalStore;

  private DataStore targetStore;

  private int position;

  private TaskStatus taskStatus;

  public CopyNodeOp(TreeEditorPanel panel, TreeNode target, DataStore targetStore,
      TreeNode original, DataStore originalStore, int position, 
      TaskStatus taskStatus) {
    super(NAME);

    this.context = new SingleNodeOpContext(panel, target);
    this.targetStore = targetStore;
    this.original = original;
    this.originalStore = originalStore;
    this.position = position;
    this.taskStatus = taskStatus;
  }

  
  public void dispose() {    
    if (this.originalStore != null) {
      this.originalStore.dispose();
      this.originalStore = null;
    }
  }
  
  
  @Override
  public void executeDo() {
    TreeNode targetNode = null;
    
    try {
      // Each executeDo makes a fresh copy, so a redo attaches a new node instead of the one that
      // undo removed.
      targetNode = original.copyNode(originalStore, targetStore, new NullTaskStatus());
    } catch (IOException e) {
      // コピー中のIOExceptionは実行時例外として投げる
      throw new RuntimeException(e);
    }
    
    this.taskStatus.progress();
    this.taskStatus = new NullTaskStatus();

    TreeNode moveToNode = this.context.getCurrent();
    // Positions other than RIGHT, UP and DOWN attach nothing, but the copy is still focused and
    // recorded as added.
    if (this.position == ControlLabel.RIGHT) {
      TreeNodeUtil.copyChildren(moveToNode, targetNode);
    } else if (this.position == ControlLabel.UP) {
      TreeNodeUtil.copyInsertPrev(moveToNode, targetNode);
    } else if (this.position == ControlLabel.DOWN) {
      TreeNodeUtil.copyInsertNext(moveToNode, targetNode);
    }

    this.context.setFocusedNode(targetNode);
    this.addedNode = targetNode;
  }

  @Override
  public void executeUndo() {
    // Removes the node recorded by the last do and returns focus to the node the operation was
    // built on.
    TreeNodeUtil.removeNode(this.addedNode);
    this.addedNode = null;
    this.context.setFocusedNode(this.context.getCurrent());
  }

}
