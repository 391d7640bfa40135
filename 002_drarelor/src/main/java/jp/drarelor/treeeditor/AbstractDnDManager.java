/*
 * Drag-and-drop controller for a tree editor panel, acting as drag gesture listener, drag source
 * listener and drop target listener at once. A drag gesture asks the subclass for a transferable
 * and starts a copy or link drag. While dragging over the target, the subclass maps the pointer to
 * a SelectedData that either marks an insert position on a node panel or means "open as file". On
 * drop, that last SelectedData decides between opening files through LoadTask and running a
 * DnDTask that asks the user for a drop format, converts the data to nodes and inserts them with
 * CopyNodeOp. Static helpers fill the format dialog, turn transferables into Links or serialized
 * tree text, and classify format codes by mask bits.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Dimension;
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.FocusRequester;
import jp.drarelor.treeeditor.action.LoadActionListener;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.link.LinkResolverManager;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

import org.apache.commons.lang3.SystemUtils;

public abstract class AbstractDnDManager<T extends DisposableTransferable> implements
        DragGestureListener, DropTargetListener, DragSourceListener {
    /**
     * Link codes all carry bit 0x1000 and text codes bit 0x2000, so isLinkType and isTextType test
     * one bit; for example LINK_TYPE_NODE is 0x1004 and passes only the link test.
     */
    private final static int LINK_TYPE_MASK = 0x00001000;
    public final static int LINK_TYPE_FILESYSTEM_ABSOLUTE = LINK_TYPE_MASK | 0x00000001;
    public final static int LINK_TYPE_FILESYSTEM_RELATIVE = LINK_TYPE_MASK | 0x00000002;
    public final static int LINK_TYPE_NETWORK_URL = LINK_TYPE_MASK | 0x00000003;
    public final static int LINK_TYPE_NODE = LINK_TYPE_MASK | 0x00000004;

    public final static int TEXT_TYPE_MASK = 0x00002000;
    public final static int TEXT_TYPE_DEFAULT = TEXT_TYPE_MASK | 0x00000001;

    /**
     * Adds format choices to dlg for the given drop target and returns true only if at least one
     * was added. A node array offers a node link. A transferable with a file list and no XML node
     * flavor offers absolute and relative file links, provided linking is enabled and the resolver
     * accepts file links. Otherwise plain text is inspected: an http or https prefix offers a URL
     * link, and a CR or LF offers structured text; both may be added. In every other case the
     * dialog is left untouched and false is returned.
     */
    public static boolean prepareSelectionDialog(TypeSelectionDialog dlg, Object target,
            boolean enableLink, LinkResolverManager linkResolver)
            throws IOException, UnsupportedFlavorException {
        if(dlg == null || target == null || linkResolver == null)
            throw new IllegalArgumentException();
        if(target instanceof TreeNode[]) {
            dlg.addItem("ノードへのリンク(L)", 'L', LINK_TYPE_NODE);
            return true;
        } else if(target instanceof Transferable) {
            Transferable trans = (Transferable)target;
            // A fixed file URL is given to isEnable to ask whether the resolver handles file links
            // at all; the dragged files themselves are not examined here.
            final Link dummyFileLink = new Link("file:///dummy", "file:///dummy");
            if(trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
                    && !trans.isDataFlavorSupported(TransferableNode.getXmlFlavor())
                    && enableLink && linkResolver.isEnable(dummyFileLink)) {
                dlg.addItem("絶対パスによるリンク(A)", 'A', LINK_TYPE_FILESYSTEM_ABSOLUTE);
                dlg.addItem("相対パスによるリンク(R)", 'R', LINK_TYPE_FILESYSTEM_RELATIVE);
                return true;
            } else if(trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String data = (String)trans.getTransferData(DataFlavor.stringFlavor);
                // Lowercasing applies only to these checks; getLinkURLs reads the string again, so
                // the link keeps the original case.
                data = data.toLowerCase();
                
                boolean ret = false;
                if(data.startsWith("http://")
                        || data.startsWith("https://")) {
                    dlg.addItem("URLによるリンク(L)", 'L', LINK_TYPE_NETWORK_URL);
                    ret = true;
                }

                if(data.contains("\r") || data.contains("\n")) {
                    dlg.addItem("構造テキストを貼り付け(S)", 'S', TEXT_TYPE_DEFAULT);
                    ret = true;
                }
                // ret stays false when the text is neither a URL nor multi-line, and control falls
                // through to return false.
                if(ret)
                    return ret;
            }
        }
        return false;
    }
    
    public static Link[] getLinkURLs(int linkType, TreeEditorFrame context,
            Object target) throws IOException, UnsupportedFlavorException {
        if(context == null || target == null)
            throw new IllegalArgumentException();
        if(linkType == LINK_TYPE_NODE) {
            if(!(target instanceof TreeNode[]))
                throw new IllegalArgumentException();
            TreeNode[] nodes = (TreeNode[])target;

            ArrayList<Link> retList = new ArrayList<Link>();
            for(TreeNode node: nodes) {
                retList.add(new Link(context.getContext().getLinkResolverManager().getURL(context.getModel(), node)));
            }

            return retList.toArray(new Link[0]);
        } else if(linkType == LINK_TYPE_FILESYSTEM_ABSOLUTE) {
            if(!(target instanceof Transferable))
                throw new IllegalArgumentException();
            Transferable trans = (Transferable)target;
            if(!trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                throw new IllegalArgumentException();

            // The file-list flavor delivers a List of File objects, one Link per element in list
            // order.
            List<?> files = (List<?>)trans.getTransferData(DataFlavor.javaFileListFlavor);
            ArrayList<Link> retList = new ArrayList<Link>();
            for(Object fileObj: files) {
                File file = (File)fileObj;
                retList.add(new Link("file://" + file.toURI().toURL().getPath()));
            } 

            return retList.toArray(new Link[0]);
        } else if(linkType == LINK_TYPE_FILESYSTEM_RELATIVE) {
            if(!(target instanceof Transferable))
                throw new IllegalArgumentException();
            Transferable trans = (Transferable)target;
            if(!trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                throw new IllegalArgumentException();

            List<?> files = (List<?>)trans.getTransferData(DataFlavor.javaFileListFlavor);
            ArrayList<Link> retList = new ArrayList<Link>();
            for(Object fileObj: files) {
                File file = (File)fileObj;
                retList.add(new Link("file:" + context.getRelativePath(file),
                            file.toURI().toURL().toExternalForm()));
            } 

            return retList.toArray(new Link[0]);
        } else if(linkType == LINK_TYPE_NETWORK_URL) {
            if(!(target instanceof Transferable))
                throw new IllegalArgumentException();
            Transferable trans = (Transferable)target;
            if(!trans.isDataFlavorSupported(DataFlavor.stringFlavor))
                throw new IllegalArgumentException();

            String text = (String)trans.getTransferData(DataFlavor.stringFlavor);
            return new Link[] { new Link(text) };
        }
        throw new IllegalArgumentException();
    }

    /**
     * Imports the text into a new root node, wraps it in a throwaway model and saves that model
     * into memory, so the caller receives the editor's saved format as a stream. The anonymous
     * DataStore throws on everything except dispose; saving nodes built from plain text must
     * therefore never reach it, or the call fails with UnsupportedOperationException.
     */
    public static InputStream parseAsTextNode(int textType, TreeEditorFrame context,
            Object target) throws IOException, UnsupportedFlavorException {
        if(context == null || target == null)
            throw new IllegalArgumentException();
        if(!(target instanceof Transferable))
            throw new IllegalArgumentException();
        Transferable trans = (Transferable)target;
        if(!trans.isDataFlavorSupported(DataFlavor.stringFlavor))
            throw new IllegalArgumentException();

        String text = (String)trans.getTransferData(DataFlavor.stringFlavor);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        TreeNode node = new TreeNode();
        TreeNodeDataManager.importText(node, new StringReader(text));
        TreeEditorModel model = new TreeEditorModel(node, new DataStore() {
            @Override
            public String save(String originalFilename, InputStream in)
                    throws IOException {
                throw new UnsupportedOperationException();
            }
            @Override
            public InputStream load(String path) throws IOException {
                throw new UnsupportedOperationException();
            }
            @Override
            public InputStream createThumbnail(String filename, InputStream in,
                    Dimension preferredSize) throws IOException {
                throw new UnsupportedOperationException();
            }
            @Override
            public void dispose() {
            }
            @Override
            public void remove(String path) {
                throw new UnsupportedOperationException();
            }
        });

        TreeNodeDataManager.save(model, bout, new NullTaskStatus());

        return new ByteArrayInputStream(bout.toByteArray());
    }
    
    /**
     * Null is false. For example 0x1003 (URL link) is true, while the plain paste code 3 is false.
     */
    public static boolean isLinkType(Integer type) {
        if(type == null)
            return false;
        if((type & LINK_TYPE_MASK) != 0)
            return true;
        return false;
    }

    public static boolean isTextType(Integer type) {
        if(type == null)
            return false;
        if((type & TEXT_TYPE_MASK) != 0)
            return true;
        return false;
    }

    /**
     * Returns the first flavor, in the transferable's order, whose full MIME string starts with
     * mimeType ignoring case, or null if none does. Because getMimeType includes parameters,
     * "text/plain" matches "text/plain; charset=utf-8; class=...".
     */
    public static DataFlavor getTransferMIMEType(Transferable trans, String mimeType) {
        if(trans == null || mimeType == null)
            throw new IllegalArgumentException();
        mimeType = mimeType.toLowerCase();
        for(DataFlavor df: trans.getTransferDataFlavors()) {
            if(df.getMimeType().toLowerCase().startsWith(mimeType)) {
                return df;
            }
        }
        return null;
    }

    /**
     * Panel this manager serves; every frame and context lookup goes through
     * TreeEditorFrame.getFrame(owner).
     */
    private TreeEditorPanel owner;

    /**
     * Transferable of the drag started here, or null when no drag from this source is running.
     */
    private T currentTrans;
    /**
     * Transferable of the previous finished drag; it is disposed only when the next drag ends, so
     * it stays usable for one more cycle after its own dragDropEnd.
     */
    private T prevCurrentTrans;

    /**
     * Set by dragEnter and dragOver, cleared by dragExit and after a drop; drop relies on it
     * rather than recomputing from the drop location.
     */
    private SelectedData lastSelectedData;

    /**
     * With a null dragSourceComp no gesture recognizer is made and the component cannot start
     * drags; this constructor never registers a drop target.
     */
    public AbstractDnDManager(TreeEditorPanel owner, Component dragSourceComp) {
        if(owner == null)
            throw new IllegalArgumentException();
        this.owner = owner;

        currentTrans = null;
        prevCurrentTrans = null;
        lastSelectedData = null;

        if(dragSourceComp != null) {
            DragSource dragSource = new DragSource();
            // The recognizer reports copy, move and link gestures back to this object's
            // dragGestureRecognized.
            dragSource.createDefaultDragGestureRecognizer(dragSourceComp, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this);
        }
    }

    /**
     * Additionally makes dropTargetComp a drop target for copy, move and link with this object as
     * listener; the FixedDropTarget is not kept in a field.
     */
    public AbstractDnDManager(TreeEditorPanel owner, Component dragSourceComp, Component dropTargetComp) {
        this(owner, dragSourceComp);
        new FixedDropTarget(
                dropTargetComp, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this, true);
    }
    
    /**
     * A null transferable from the subclass means there is nothing to drag. The link cursor is
     * used whenever the gesture's action contains the link bit; copy and move both get the copy
     * cursor.
     */
    @Override
    public final void dragGestureRecognized(DragGestureEvent dge) {
        currentTrans = getDragSource(dge);
        if(currentTrans == null)
            return;
        if((dge.getDragAction() & DnDConstants.ACTION_LINK) == 0)
            dge.startDrag(DragSource.DefaultCopyDrop, currentTrans, this); // start Drag & Drop
        else
            dge.startDrag(DragSource.DefaultLinkDrop, currentTrans, this); // start Drag & Drop
    }

    /**
     * Accepts every action when the subclass recognizes the spot and remembers the result; the
     * insert marker is first drawn by dragOver.
     */
    @Override
    public final void dragEnter(DropTargetDragEvent dtde) {
        SelectedData data = getSelectedData(dtde.getSource(), dtde.getLocation(), dtde.getTransferable());
        if(data == null) {
            dtde.rejectDrag();
            return;
        }

        dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
        lastSelectedData = data;
    }

    @Override
    public final void dragOver(DropTargetDragEvent dtde) {
        // Re-evaluated on every move: over a file-open area any marker is cleared through
        // resetTarget, otherwise the panel shows the insert position.
        SelectedData data = getSelectedData(dtde.getSource(), dtde.getLocation(), dtde.getTransferable());
        if(data == null) {
            dtde.rejectDrag();
            return;
        }

        if(data.isOpenFile()) {
            resetTarget();
        } else {
            int position = data.getPosition();
            ITreeNodePanel currentPanel = data.getPanel();
            currentPanel.setInsertPosition(position);
        }

        lastSelectedData = data;
    }

    @Override
    public final void dragExit(DropTargetEvent dte) {
        // Leaving the component clears both the marker and the remembered target, so a later drop
        // with no new dragOver is rejected.
        resetTarget();
        lastSelectedData = null;
    }

    /**
     * The target is the last one seen while dragging, not recomputed from the drop event's
     * location; without one the drop is rejected.
     */
    @Override
    public final void drop(DropTargetDropEvent dtde) {
        SelectedData data = lastSelectedData;
        if(data == null) {
            dtde.rejectDrop();
            return;
        }

        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
        invokeDrop(dtde, data);
    }

    @Override
    public final void dropActionChanged(DropTargetDragEvent dtde) {
        // ignore
    }

    /**
     * Runs the subclass hook first, then disposes the transferable kept from the previous drag and
     * moves the current one into its place.
     */
    @Override
    public final void dragDropEnd(DragSourceDropEvent dsde) {
        dragDropEnd();
        if(prevCurrentTrans != null) {
            prevCurrentTrans.dispose();
            prevCurrentTrans = null;
        }
        prevCurrentTrans = currentTrans;
        currentTrans = null;
    }

    @Override
    public final void dragEnter(DragSourceDragEvent dsde) {}

    @Override
    public final void dragExit(DragSourceEvent dse) {}

    @Override
    public final void dragOver(DragSourceDragEvent dsde) {}

    @Override
    public final void dropActionChanged(DragSourceDragEvent dsde) {}

    /**
     * Returning null refuses the gesture, so no drag starts.
     */
    protected abstract T getDragSource(DragGestureEvent dge);
    /**
     * Returning null rejects the drag; a SelectedData built with no arguments requests file
     * opening, one with a panel requests insertion at its position.
     */
    protected abstract SelectedData getSelectedData(Object component, Point point,
            Transferable trans);

    /**
     * File-open targets are handled here, synchronously, and always return true once past the
     * flavor check, even when an error dialog was shown. Node targets with the NONE position
     * complete the drop as failed and return false; otherwise a DnDTask takes over and completes
     * the drop itself through finished.
     */
    protected boolean invokeDrop(DropTargetDropEvent e, SelectedData data) {
        if(e == null || data == null)
            throw new IllegalArgumentException();
        
        int insertPosition;
        if(data.isOpenFile()) {
            boolean completed = false;
            try {
                Transferable t = e.getTransferable();
                DataFlavor supportedFlavor = null;
                // This return still runs the finally block, so the drop completes as failed and
                // the target is reset.
                if((supportedFlavor = getTreeEditorFileDataFlavor(t)) == null)
                    return false;
                TreeEditorFrame parent = TreeEditorFrame.getFrame(owner);
                // Each dropped file is opened in turn, so several files can each end up in a new
                // frame.
                if(supportedFlavor.equals(DataFlavor.javaFileListFlavor)) {
                    List<?> fileList = (List<?>)t.getTransferData(supportedFlavor);
                    for(int i = 0; i < fileList.size(); i++) {
                        File f = (File)fileList.get(i);
                        open(parent.getContext().getModelTypeManager().getLocation(f.getAbsolutePath()));
                    }
                } else {
                    // The only other flavor getTreeEditorFileDataFlavor returns is stringFlavor,
                    // whose text is used as the path.
                    String path = t.getTransferData(supportedFlavor).toString();
                    open(parent.getContext().getModelTypeManager().getLocation(path));
                }
                completed = true;
            } catch (IOException ex) {
                new ExceptionDialog(ex).show();
            } catch (UnsupportedFlavorException ex) {
                new ExceptionDialog(ex).show();
            } finally {
                // Runs on success, on error and on the early return, so the drag source always
                // learns the outcome and the marker never stays behind.
                e.dropComplete(completed);
                resetTarget();
                lastSelectedData = null;
            }
            return true;
        } else {
            insertPosition = data.getPosition();

            if(insertPosition == ControlLabel.NONE) {
                e.dropComplete(false);
                return false;
            }

            DnDTask task = new DnDTask(data.getPanel(), insertPosition, e);
            task.execute();
            return true;
        }
    }

    /**
     * Decides whether a drop can be opened as files. A file list qualifies only when every file's
     * canonical path has a loader, so one unknown file rejects the whole list and an empty list
     * qualifies. A null list is accepted on macOS only. If the list flavor cannot be read, the
     * string flavor is tried next and its whole text must name a loadable path; an IOException on
     * either path gives null.
     */
    protected DataFlavor getTreeEditorFileDataFlavor(Transferable t) {
        if(t == null)
            return null;

        List<?> fileList = null;
        if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                fileList = (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor);
                if(fileList == null) {
                    if(SystemUtils.IS_OS_MAC_OSX) {
                        return DataFlavor.javaFileListFlavor;
                    }
                    return null;
                }
                for(int i = 0; i < fileList.size(); i++) {
                    File file = (File)fileList.get(i);
                    String path = file.getCanonicalPath();

                    if(getContext().getModelTypeManager().getLoader(path) == null)
                        return null;
                }
                return DataFlavor.javaFileListFlavor;
            } catch (IOException e) {
                return null;
            } catch (UnsupportedFlavorException e) {
            }
        }

        if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String path = (String)t.getTransferData(DataFlavor.stringFlavor);
                if(getContext().getModelTypeManager().getLoader(path) == null) {
                    return null;
                }
                return DataFlavor.stringFlavor;
            } catch (IOException ee) {
                return null;
            } catch (UnsupportedFlavorException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Hook to clear the insert marker; called on dragExit, over file-open areas and after a file
     * drop.
     */
    protected void resetTarget() {}
    /**
     * Hook run at the start of dragDropEnd, before the older transferable is disposed.
     */
    protected void dragDropEnd() {}
    
    protected TreeEditorPanel getPanel() {
        return owner;
    }

    /**
     * Drop target description: a null panel means "open the dropped data as files", in which case
     * position stays 0 and is not read.
     */
    protected class SelectedData {
        private ITreeNodePanel panel;
        private int position;

        public SelectedData(ITreeNodePanel panel, int position) {
            if(panel == null)
                throw new IllegalArgumentException();
            this.panel = panel;
            this.position = position;
        }

        public SelectedData() {
            this.panel = null;
            this.position = 0;
        }
        
        public ITreeNodePanel getPanel() {
            return panel;
        }

        public int getPosition() {
            return position;
        }

        public boolean isOpenFile() {
            if(panel == null)
                return true;
            return false;
        }
    }
    
    /**
     * Binds the import task to one drop event: it reads the transferable from the event, acts as
     * the format selector during conversion, and reports the outcome to the event when finished.
     */
    private class DnDTask extends AbstractDnDTask implements
            TransferableTypeSelector {
        private DropTargetDropEvent event;

        public DnDTask(ITreeNodePanel currentPanel, int insertPosition,
                DropTargetDropEvent event) {
            super(currentPanel, insertPosition);
            if(event == null)
                throw new IllegalArgumentException();
            this.event = event;
        }

        /**
         * Shows the format dialog only when prepareSelectionDialog offered something. A paste item
         * with code 3 is added if the drop allows copy or move, plus cancel with code 0; closing
         * or cancelling returns null. Link codes yield a finder that builds a Link list, text
         * codes one that yields the serialized stream. Code 3 matches neither mask (3 & 0x1000 and
         * 3 & 0x2000 are both 0), so it, like the case with no special formats, falls through to
         * the default node flavors.
         */
        @Override
        public TransferableFinder selectType(Transferable trans) throws IOException, UnsupportedFlavorException {
            TreeEditorFrame frame = TreeEditorFrame.getFrame(owner);
            final TypeSelectionDialog dialog = new TypeSelectionDialog(
                    frame, "ドロップ形式の選択", "ドロップ形式を選択してください。");
            if(prepareSelectionDialog(dialog, trans, isEnableLink(), frame.getContext().getLinkResolverManager())) {
				if (isEnableCopy()) {
					if(trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						dialog.addItem("テキストとして貼り付け(T)", 'T', 3);
					} else {
						dialog.addItem("貼り付け(E)", 'E', 3);
					}
				}
                dialog.addItem("キャンセル(C)", 'C', 0);
                Integer selected = dialog.showDialog();
                if(selected == null)
                    return null;
                if(selected == 0)
                    return null;

                if(isLinkType(selected)) {
                    return new TransferableFinder() {
                        @Override
                        public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
                            if(trans == null)
                                throw new IllegalArgumentException();
                            final List<Link> links = new ArrayList<Link>();
                            // The frame is looked up when findFrom runs, not when the dialog
                            // closes.
                            for(Link link: getLinkURLs(selected, TreeEditorFrame.getFrame(owner), trans)) {
                                links.add(link);
                            }
                            return links;
                        }
                    };
                } else if(isTextType(selected)) {
                    return new TransferableFinder() {
                        @Override
                        public Object findFrom(Transferable trans)
                                throws IOException, UnsupportedFlavorException {
                            if(trans == null)
                                throw new IllegalArgumentException();
                            return parseAsTextNode(selected,
                                    TreeEditorFrame.getFrame(owner), trans);
                        }
                    };
                }
            }
            return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
        }

        @Override
        public TextArea getPasteTextArea() {
            return null;
        }

        @Override
        protected Object getTransferObject() throws IOException,
                UnsupportedFlavorException {
            Transferable trans = event.getTransferable();
            return TransferableNode.getTransferObject(trans, this);
        }

        @Override
        protected void finished(boolean completed) {
            event.dropComplete(completed);
        }

        /**
         * True when the drop action has the link bit, which gates the link choices in
         * prepareSelectionDialog.
         */
        private boolean isEnableLink() {
            if((event.getDropAction() & DnDConstants.ACTION_LINK) == 0)
                return false;
            return true;
        }
        
        /**
         * True when the drop action has the copy or move bit, which gates the plain paste item.
         */
        private boolean isEnableCopy() {
            if((event.getDropAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0)
                return false;
            return true;
        }
    }

    /**
     * Import task in two phases: execute, on the caller's thread, obtains the transfer object and
     * then runs this task through the frame's startTaskAndWait; run converts and copies.
     * Exceptions from run are stored in reason and rethrown by execute so they reach the alert.
     * The constructor rejects a null panel and the NONE position.
     */
    protected abstract class AbstractDnDTask implements Task {
        private ITreeNodePanel currentPanel;
        private int insertPosition;
        private Object transObj;
        private boolean completed;
        private Exception reason;
        
        public AbstractDnDTask(ITreeNodePanel currentPanel, int insertPosition) {
            if(currentPanel == null)
                throw new IllegalArgumentException();
            if(insertPosition == ControlLabel.NONE)
                throw new IllegalArgumentException(
                        "Invalid insert-position: " + insertPosition);

            this.currentPanel = currentPanel;
            this.insertPosition = insertPosition;
            this.transObj = null;
            completed = false;
            reason = null;
        }

        @Override
        public String getName() {
            return "インポート中";
        }

        public void execute() {
            try {
                transObj = getTransferObject();
                // A null transfer object, for example after the format dialog is cancelled, ends
                // quietly; finally still runs and reports failure because completed is still
                // false.
                if(transObj == null)
                    return;

                TreeEditorFrame.getFrame(owner).startTaskAndWait(this);

                // run cannot throw checked exceptions to this thread, so its failure is carried in
                // reason and raised here to reach the alert below.
                if(reason != null)
                    throw reason;
            } catch (Throwable ex) {
                ex.printStackTrace();
                WidgetMaker.alert(TreeEditorFrame.getFrame(owner), "読み込みに失敗しました: " + ex.getMessage());
            } finally {
                // Always reports the result and clears the stored target and the insert marker,
                // whether the import worked, failed or was cancelled.
                finished(completed);
                lastSelectedData = null;
                currentPanel.setInsertPosition(ControlLabel.NONE);
            }
        }

        /**
         * Splits progress into two sub-tasks: subStatus[0] for converting the transfer object to
         * nodes and subStatus[1] for copying them. completed becomes true only when both finish
         * without an exception; a null node array also counts as completed with nothing copied.
         */
        @Override
        public void run(TaskStatus status) {
            TreeEditorContext context = getContext();
            FileManager systemFileManager = context.getSystemFileManager();
            // Converted nodes keep their data in this fresh store over the system file manager;
            // copyNodes passes it to CopyNodeOp as the source store.
            DataStore dataStore = new DefaultDataStore(systemFileManager);
            
            TaskStatus subStatus[] = status.beginSubTask("インポートしています...", 2);
            try {
                TreeNode nodes[] = TransferableNode.getTreeNode(
                        TreeEditorFrame.getFrame(owner),
                        owner.getOwnerFrame().getModel(),
                        transObj, systemFileManager, dataStore,
                        subStatus[0]);

                if(nodes != null) {
                    copyNodes(nodes, dataStore, subStatus[1]);
                }
                completed = true;
            } catch(Exception ex) {
                reason = ex;
            }
        }

        protected abstract Object getTransferObject() throws IOException, UnsupportedFlavorException;
        protected abstract void finished(boolean completed);

        /**
         * Inserts into the panel's node and the owner model's store. Several nodes are first
         * sorted by OpUtils for the insert position and wrapped in one CompositeOperation,
         * executed as a single context operation; exactly one node runs as a bare CopyNodeOp. An
         * empty array takes the composite branch with no operations.
         */
        private void copyNodes(TreeNode[] dragNodes, DataStore originalStore, TaskStatus status) {
            TreeNode node = currentPanel.getNode();
            DataStore nodeStore = owner.getModel().getDataStore();
            TreeEditorContext context = getContext();
            
            status.begin("コピーしています...", dragNodes.length, false);
            if(dragNodes.length != 1) {
                ArrayList<Operation> opList = new ArrayList<Operation>();
                dragNodes = OpUtils.sortNodesForMoveOp(dragNodes, insertPosition);
                for(int i = 0; i < dragNodes.length; i++) {
                    Operation op = new CopyNodeOp(owner, node, nodeStore, dragNodes[i], originalStore, insertPosition, status);
                    opList.add(op);
                }

                context.execute(
                        new CompositeOperation(opList));
            } else {
                context.execute(
                        new CopyNodeOp(owner, node, nodeStore, dragNodes[0], originalStore, insertPosition, status));
            }
            status.end();
        }
    }

    /**
     * Throws IllegalStateException when the frame has no context, so callers never receive null.
     */
    private TreeEditorContext getContext() {
        TreeEditorFrame frame = TreeEditorFrame.getFrame(owner);
        TreeEditorContext ctx =frame.getContext();
        if(ctx == null)
            throw new IllegalStateException();
        return ctx;
    }

	/**
	 * Does nothing when checkLoadable refuses the location. An empty frame is closed and reloaded
	 * in place; otherwise a new frame sharing the parent's update service is created and loaded.
	 * The load runs to completion before returning, and only a new frame receives focus.
	 */
	private void open(ModelLocation file) throws IOException {
        if(file == null)
            throw new IllegalArgumentException();

        TreeEditorFrame parent = TreeEditorFrame.getFrame(owner);
        if(!LoadActionListener.checkLoadable(parent, null, file))
            return;
        int loadMode = LoadTask.MODE_UNKNOWN;
        TreeEditorFrame loadTargetFrame = null;
        // load into this frame if it is empty, otherwise into a new frame
        if(parent.isEmpty()) {
            loadMode = LoadTask.MODE_CLOSE_AND_OPEN;
            loadTargetFrame = parent;
        } else {
            loadMode = LoadTask.MODE_OPEN;
            loadTargetFrame = TreeEditor.createNewFrame(
                    parent.getUpdateServiceLoader(),
                    parent.getUpdateService());
        }
        String path = file.toString();
        parent.startTaskAndWait(
                new LoadTask(loadMode, loadTargetFrame, path, parent.getNewBounds()));

        if(parent != loadTargetFrame) {
            // Deferred with invokeLater so the focus request runs after the current event handling
            // has finished.
            SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
        }
    }
}
