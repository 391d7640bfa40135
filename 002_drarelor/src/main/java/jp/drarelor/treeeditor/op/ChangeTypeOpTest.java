/*
 * Exercises ChangeTypeOp through an OperationList, checking node types and the list's undo, redo
 * and repeat flags after each execute, undo, redo and final reset. testSimple changes one node's
 * type and confirms its update time never moves. testChildren builds a parent with two children
 * and checks that the operation from createOpForAllChildren, given only the first child, sets both
 * children to the new type while the parent keeps type 0. Each test runs undo, redo, undo so that
 * state is seen to come back after a redo too.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeNode;

import junit.framework.TestCase;

public class ChangeTypeOpTest extends TestCase {
    
    public void testSimple() {
        OperationList opList = new OperationList();
        
        TreeNode target = new TreeNode();
        assertEquals(target.getType(), 0);
        long lastUpdateTime = target.getUpdate_time();
        
        try {
            // The one-second pause makes any timestamp written by the operation differ from
            // lastUpdateTime, so the equality checks below would catch a type change that touched
            // the update time.
            Thread.sleep(1000);
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }
        
        ChangeTypeOp op1 = new ChangeTypeOp(null, target, 9);
        // A type change is not repeatable, and the list mirrors that: canRepeat stays false
        // through every step below.
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        assertEquals(target.getType(), 9);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        // After undo the type returns to the default 0, and the single operation moves from the
        // undo side to the redo side.
        opList.undo();
        assertEquals(target.getType(), 0);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
        
        opList.redo();
        assertEquals(target.getType(), 9);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        opList.undo();
        assertEquals(target.getType(), 0);
        assertEquals(target.getUpdate_time(), lastUpdateTime);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
        
        // reset(true) must clear both histories; here it is called while one undone operation is
        // still waiting on the redo side.
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
    
    public void testChildren() {
        OperationList opList = new OperationList();
        
        TreeNode target = new TreeNode();
        assertEquals(target.getType(), 0);
        TreeNode child1 = new TreeNode();
        assertEquals(child1.getType(), 0);
        TreeNode child2 = new TreeNode();
        assertEquals(child2.getType(), 0);
        
        target.add(child1);
        target.add(child2);
        
        // Only child1 is passed, yet the asserts below expect child2 to change as well while
        // target stays at 0.
        Operation op1 = 
            ChangeTypeOp.createOpForAllChildren(
                CreateNodeOpTest.createPanel(target), new TreeNode[] {child1}, 
                9);
        assertEquals(op1.canRepeat(), false);
        opList.execute(op1);
        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 9);
        assertEquals(child2.getType(), 9);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        opList.undo();
        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 0);
        assertEquals(child2.getType(), 0);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
        
        opList.redo();
        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 9);
        assertEquals(child2.getType(), 9);
        assertEquals(opList.canUndo(), true);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
        
        opList.undo();
        assertEquals(target.getType(), 0);
        assertEquals(child1.getType(), 0);
        assertEquals(child2.getType(), 0);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), true);
        assertEquals(opList.canRepeat(), false);
        
        opList.reset(true);
        assertEquals(opList.canUndo(), false);
        assertEquals(opList.canRedo(), false);
        assertEquals(opList.canRepeat(), false);
    }
    
}
