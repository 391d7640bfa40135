/*
 * Coordinates drag and drop for a tree editor panel, acting as gesture, drop-target and
 * drag-source listener at once. On the drag side, a gesture asks the subclass for a transferable
 * through getDragSource and starts a copy drag. That transferable is disposed when the drag ends.
 * On the drop side, dragEnter and dragOver ask getSelectedData what lies under the cursor, reject
 * when it returns null, and remember the result in lastSelectedData; drop acts on that remembered
 * value. A selection without a panel opens dropped zip files, and one with a panel inserts nodes
 * at its position through DnDTask, which runs as a frame task and completes the drop itself.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.FocusRequester;
import jp.drarelor.treeeditor.action.LoadActionListener;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

/**
 * T is the transferable type produced by subclasses; it must be disposable because this class
 * disposes it when each drag finishes.
 */
public abstract class AbstractDnDManager<T extends DisposableTransferable>
implements DragGestureListener, DropTargetListener, DragSourceListener {

    private TreeEditorPanel owner;
    /**
     * Transferable of the drag in progress; set in dragGestureRecognized, disposed and cleared in
     * dragDropEnd so each gesture starts with none.
     */
    private T currentTrans;
    /**
     * Last non-null result of getSelectedData from dragEnter or dragOver; drop reads it instead of
     * resolving the drop point again, and dragExit and finished drops clear it.
     */
    private AbstractDnDManager<T>.SelectedData lastSelectedData;


    /**
     * The owner is required, while the drag source is optional; with a null component no gesture
     * recognizer is registered and this object only receives drop events if a drop target is set
     * up.
     */
    public AbstractDnDManager(TreeEditorPanel owner, Component dragSourceComp) {
        if (owner == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.currentTrans = null;
        this.lastSelectedData = null;
        if (dragSourceComp != null) {
            DragSource dragSource = new DragSource();
            // The source side only offers the copy action, so drags started here are always
            // copies.
            dragSource.createDefaultDragGestureRecognizer(
                                dragSourceComp, DnDConstants.ACTION_COPY, this);
        }
    }


    public AbstractDnDManager(TreeEditorPanel owner,
                              Component dragSourceComp,
                              Component dropTargetComp) {
        this(owner, dragSourceComp);
        // Installs a drop target on the given component that accepts copy or move and reports to
        // this object, so the DropTargetListener methods below start receiving events.
        new FixedDropTarget(dropTargetComp,
                            DnDConstants.ACTION_COPY_OR_MOVE,
                            this,
                            true);
    }


    @Override
    public final void dragGestureRecognized(DragGestureEvent dge) {
        // A null result from the subclass vetoes the drag, and nothing is started.
        this.currentTrans = getDragSource(dge);
        if (this.currentTrans == null) {
            return;
        }
        // Passing this as the DragSourceListener is what later triggers dragDropEnd, where the
        // transferable is disposed.
        dge.startDrag(DragSource.DefaultCopyDrop, this.currentTrans, this);
    }


    @Override
    public final void dragEnter(DropTargetDragEvent dtde) {
        AbstractDnDManager<T>.SelectedData data
                = getSelectedData(dtde.getSource(),
                                  dtde.getLocation(),
                                  dtde.getTransferable());
        if (data == null) {
            dtde.rejectDrag();
            return;
        }
        // The drag is accepted as soon as the subclass can resolve a target at the entry point.
        dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        this.lastSelectedData = data;
    }


    @Override
    public final void dragOver(DropTargetDragEvent dtde) {
        AbstractDnDManager<T>.SelectedData data
                = getSelectedData(dtde.getSource(),
                                  dtde.getLocation(),
                                  dtde.getTransferable());
        if (data == null) {
            dtde.rejectDrag();
            return;
        }
        // An open-file selection has no panel to mark, so any insert marker is cleared; a node
        // selection shows its insert position on the hovered panel.
        if (data.isOpenFile()) {
            resetTarget();
        } else {
            final int position = data.getPosition();
            final TreeNodePanel currentPanel = data.getPanel();
            currentPanel.setInsertPosition(position);
        }
        this.lastSelectedData = data;
    }


    @Override
    public final void dropActionChanged(DropTargetDragEvent dtde) {
    }


    @Override
    public final void dragExit(DropTargetEvent dte) {
        // Clears the marker and forgets the selection so that a later drop with nothing remembered
        // is rejected.
        resetTarget();
        this.lastSelectedData = null;
    }


    @Override
    public final void drop(DropTargetDropEvent dtde) {
        // Uses the selection remembered from the last dragEnter or dragOver rather than the drop
        // event's own location.
        final AbstractDnDManager<T>.SelectedData data = this.lastSelectedData;
        if (data == null) {
            dtde.rejectDrop();
            return;
        }
        // The drop has to be accepted before invokeDrop reads the transfer data from the event.
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        invokeDrop(dtde, data);
    }


    @Override
    public final void dragDropEnd(DragSourceDropEvent dsde) {
        // Runs the subclass hook first, then releases the transferable whether the drop succeeded
        // or not.
        dragDropEnd();
        if (this.currentTrans != null) {
            this.currentTrans.dispose();
            this.currentTrans = null;
        }
    }


    /**
     * The remaining drag-source callbacks give no feedback; only dragDropEnd matters on the source
     * side.
     */
    @Override
    public final void dragEnter(DragSourceDragEvent dsde) {}


    @Override
    public final void dragExit(DragSourceEvent dse) {}


    @Override
    public final void dragOver(DragSourceDragEvent dsde) {}


    @Override
    public final void dropActionChanged(DragSourceDragEvent dsde) {}


    /**
     * Builds the transferable for a drag gesture, or returns null to refuse starting a drag.
     */
    protected abstract T getDragSource(DragGestureEvent dge);


    /**
     * Resolves what lies under a drop location: null to reject, a SelectedData without a panel to
     * open files, or one with a panel and insert position to insert nodes.
     */
    protected abstract AbstractDnDManager<T>.SelectedData getSelectedData(
                                                            final Object source,
                                                            final Point location,
                                                            final Transferable transferable);


    /**
     * Completes an accepted drop on one of two paths: opening dropped files here, or handing node
     * insertion to a DnDTask.
     */
    protected void invokeDrop(final DropTargetDropEvent e,
                              final AbstractDnDManager<T>.SelectedData data) {
        if (e == null || data == null) {
            throw new IllegalArgumentException();
        }

        if (data.isOpenFile()) {
            // Open the dropped files.
            boolean completed = false;
            try {
                final Transferable t = e.getTransferable();
                // If any dropped file is not a zip the method returns early; the finally block
                // still reports the drop as not completed and clears the state.
                if (! isTreeEditorFile(t)) {
                    return;
                }
                final List<?> fileList = (List) t.getTransferData(
                                        DataFlavor.javaFileListFlavor);
                // Files are opened in list order; an exception thrown while reading the transfer
                // data skips all of them and shows an error dialog.
                for (int i = 0; i < fileList.size(); i++) {
                    final File file = (File) fileList.get(i);
                    open(file);
                }
                completed = true;
            } catch (IOException ex) {
                new ExceptionDialog(ex).show();
            } catch (UnsupportedFlavorException ex) {
                new ExceptionDialog(ex).show();
            } finally {
                // Always runs, so the drop source learns the outcome and the marker and remembered
                // selection are cleared on every exit from this path.
                e.dropComplete(completed);
                resetTarget();
                this.lastSelectedData = null;
            }
        } else {
            // Insert or copy nodes.
            final AbstractDnDManager<T>.DnDTask task
                        = new DnDTask(data.getPanel(), e);
            // execute blocks until the import task has finished and calls dropComplete from its
            // own finally block, so it is not called here.
            task.execute();
            // on complete, e.dropComplete(true) is invoked by DnDTask.
        }
    }


    /**
     * Answers true only when the transferable carries a file list in which every name is a zip
     * according to TreeNodeDataManager.isZip; an empty list gives true because the loop never
     * rejects.
     */
    protected boolean isTreeEditorFile(final Transferable t) {
        if (t == null) {
            return false;
        }

        if (! t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return false;
        }

        try {
            final List<?> fileList = (List) t.getTransferData(
                                        DataFlavor.javaFileListFlavor);
            for (int i = 0; i < fileList.size(); i++) {
                final File file = (File) fileList.get(i);
                // For example, a drop of "a.zip" and "b.txt" fails on the second file and the
                // whole drop counts as not a tree editor file.
                if (! TreeNodeDataManager.isZip(file.getName())) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (UnsupportedFlavorException e) {
            return false;
        }
    }


    /**
     * Hook for subclasses to clear any visual drop marker; called on dragExit, while hovering for
     * an open-file drop and after a file drop.
     */
    protected void resetTarget() {
        // Do nothing.
    }


    /**
     * Hook called when a drag started here ends, before its transferable is disposed.
     */
    protected void dragDropEnd() {
        // Do nothing.
    }


    protected TreeEditorPanel getPanel() {
        return this.owner;
    }


    /**
     * Drop target description: a panel with an insert position, or no panel at all, which marks an
     * open-file drop.
     */
    protected class SelectedData {

        private TreeNodePanel panel;
        private int position;

        public SelectedData(final TreeNodePanel panel, final int position) {
            if (panel == null) {
                throw new IllegalArgumentException();
            }
            this.panel = panel;
            this.position = position;
        }


        /**
         * Creates the open-file selection: no panel and position 0.
         */
        public SelectedData() {
            this.panel = null;
            this.position = 0;
        }


        public TreeNodePanel getPanel() {
            return panel;
        }


        public int getPosition() {
            return position;
        }


        public boolean isOpenFile() {
            if (this.panel == null) {
                return true;
            }
            return false;
        }

    }



    /**
     * Imports dropped data as nodes. execute runs on the caller and waits for run, which the frame
     * executes as a task; completed and reason carry the outcome from run back to execute.
     */
    private class DnDTask implements Task, TransferableTypeSelector {

        private TreeNodePanel currentPanel;
        private DropTargetDropEvent event;
        private Object transObj;
        private boolean completed;
        private Exception reason;


        public DnDTask(final TreeNodePanel currentPanel,
                       final DropTargetDropEvent event) {
            if (currentPanel == null || event == null) {
                throw new IllegalArgumentException();
            }

            this.currentPanel = currentPanel;
            this.event = event;
            this.transObj = null;
            this.completed = false;
            this.reason = null;
        }


        @Override
        public String getName() {
            return "インポート中";
        }


        public void execute() {
            try {
                final Transferable trans = this.event.getTransferable();
                // Extracts the transfer object using this as the type selector, which asks for the
                // default node flavors; a null result means there is nothing to import, and the
                // drop is finished as not completed.
                this.transObj = TransferableNode.getTransferObject(trans, this);
                if (this.transObj == null) {
                    return;
                }
                // Waits for run to finish, then rethrows any exception it captured so the failure
                // is printed and reported to the user below.
                TreeEditorFrame.getFrame(owner).startTaskAndWait(this);
                if (this.reason != null) {
                    throw this.reason;
                }
            } catch (final Throwable ex) {
                ex.printStackTrace();
                WidgetMaker.alert(TreeEditorFrame.getFrame(owner),
                                  "読み込みに失敗しました: " + ex.getMessage());
            } finally {
                // Always completes the drop with the recorded outcome and clears both the
                // remembered selection and the panel's insert marker.
                this.event.dropComplete(this.completed);
                lastSelectedData = null;
                this.currentPanel.setInsertPosition(ControlLabel.NONE);
            }
        }


        @Override
        public void run(TaskStatus status) {
            final TreeEditorContext context = getContext();
            final FileManager systemFileManager = context.getSystemFileManager();
            final DataStore dataStore = new DefaultDataStore(systemFileManager);
            // The import is split into two sub-steps: index 0 turns the transfer object into tree
            // nodes and index 1 copies them into the tree.
            final TaskStatus[] subStatus
                            = status.beginSubTask("インポートしています...", 2);
            try {
                final TreeNode[] dragNodes = TransferableNode.getTreeNode(
                                            owner.getModel(),
                                            this.transObj,
                                            systemFileManager,
                                            dataStore,
                                            subStatus[0]);
                if (dragNodes != null) {
                    copyNodes(dragNodes, dataStore, subStatus[1]);
                }
                // Marked completed even when no nodes were produced, as long as nothing threw.
                this.completed = true;
            } catch (Exception ex) {
                this.reason = ex;
            }
        }


        @Override
        public DataFlavor[] selectType(final Transferable trans) {
            return TransferableNode.getDefaultFlavors();
        }


        @Override
        public JTextComponent getPasteTextArea() {
            return null;
        }


        private void copyNodes(TreeNode[] dragNodes,
                               final DataStore originalStore,
                               final TaskStatus status) {
            final TreeNode node = this.currentPanel.getNode();
            final DataStore nodeStore = owner.getModel().getDataStore();
            final TreeEditorContext context = getContext();
            status.begin("コピーしています...", dragNodes.length, false);

            // Several nodes are first ordered by OpUtils.sortNodesForMoveOp for the insert
            // position and wrapped in one CompositeOperation, so the context executes them as one
            // operation; a single node gets a plain CopyNodeOp.
            if (dragNodes.length != 1) {
                final ArrayList<Operation> opList = new ArrayList<Operation>();
                dragNodes = OpUtils.sortNodesForMoveOp(
                                dragNodes, this.currentPanel.getInsertPosition());
                for (int i = 0; i < dragNodes.length; i++) {
                    Operation op = new CopyNodeOp(
                                    owner, node, nodeStore,
                                    dragNodes[i], originalStore,
                                    this.currentPanel.getInsertPosition(), status);
                    opList.add(op);
                }
                context.execute(new CompositeOperation(opList));
            } else {
                context.execute(new CopyNodeOp(
                                owner, node, nodeStore,
                                dragNodes[0], originalStore,
                                this.currentPanel.getInsertPosition(), status));
            }
            status.end();
        }

    }


    /**
     * Throws IllegalStateException when the owner's frame has no context, so callers never receive
     * null.
     */
    private TreeEditorContext getContext() {
        final TreeEditorFrame frame = TreeEditorFrame.getFrame(this.owner);
        final TreeEditorContext ctx = frame.getContext();
        if (ctx == null) {
            throw new IllegalStateException();
        }
        return ctx;
    }


    private void open(final File file) {
        if (file == null) {
            throw new IllegalArgumentException();
        }

        final TreeEditorFrame parent = TreeEditorFrame.getFrame(owner);
        // A false result from the duplicate check stops the load of this file.
        if (! LoadActionListener.checkDuplicate(parent, null, file.getAbsolutePath())) {
            return;
        }

        int loadMode = 0;
        TreeEditorFrame loadTargetFrame = null;
        // Mode 1 loads into the current frame when it is empty; otherwise mode 2 loads into a
        // newly created window.
        if (parent.isEmpty()) {
            loadMode = 1;
            loadTargetFrame = parent;
        } else {
            loadMode = 2;
            loadTargetFrame
                    = TreeEditor.createNewFrame(parent.getUpdateServiceLoader(),
                                                parent.getUpdateService()); // Create new window.
        }

        final String dir = file.getParentFile().getAbsolutePath();
        loadTargetFrame.setCurrentDirectory(dir);
        final String path = file.getAbsolutePath();
        loadTargetFrame.setCurrentFilename(path, 0);
        // Blocks until the load task has finished in the parent frame.
        parent.startTaskAndWait(new LoadTask(loadMode, loadTargetFrame,
                                             path, parent.getNewBounds()));
        // A new window is focused later on the event dispatch thread, after the current drop
        // handling returns.
        if (parent != loadTargetFrame) {
            SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
        }

    }

}
