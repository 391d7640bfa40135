/*
 * Central per-application state for the tree editor: it owns the clipboard hand-off of copied
 * nodes, the cached configuration, the undo/redo operation lists, and the per-model temp-file and
 * thumbnail areas. A permanent "system" model context is created at construction, and further
 * contexts are added for new or opened models under one temp base directory. Operations go to an
 * external list set by fileOpened when one is present, otherwise to the core list. Dirty changes
 * from either list, and config saves, are forwarded to registered TreeEditorContextListeners.
 * Guice setter injection must supply the ComponentMaker and Injector before createPopupMenu is
 * used.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

import jp.drarelor.inkpod.gui.ColorPickerModelEvent;
import jp.drarelor.inkpod.gui.ColorPickerModelListener;
import jp.drarelor.inkpod.gui.RecentColorPickerModel;
import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.config.ConfigFile;
import jp.drarelor.tarp.desktop.config.ConfigFileListener;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.op.OperationListListener;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactoryManager;
import jp.drarelor.treeeditor.image.ThumbnailManager;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.link.LinkResolverManager;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.ui.Dispatcher;
import jp.drarelor.treeeditor.ui.SwingDispatcher;
import jp.drarelor.treeeditor.userdocument.UserDocumentTypeManager;

public class TreeEditorContext implements ClipboardOwner, ConfigFileListener {

    //region field
    private static final String DEFAULT_CONFIG_XML = "beitel.config.xml";
    /**
     * Longest node-text prefix, in characters, kept when a node's text becomes a temp file name.
     */
    private static final int MAX_TRANSFER_FILENAME = 20;
    private static final int MAX_THUMBNAILS = 5;

    /**
     * Lazily created and shared by every instance through this static field, so all contexts read
     * and save the same config file.
     */
    private static ConfigFile<TreeEditorConfig> configInstance = null;
    private static ConfigFile<TreeEditorConfig> getConfigInstance() {
        if (configInstance == null) {
            configInstance = new ConfigFile<TreeEditorConfig>(
                    ConfigFile.APPLICATION, DEFAULT_CONFIG_XML, TreeEditorConfig.class);
        }
        return configInstance;
    }

    private ComponentMaker componentMaker;

    private TreeModelContextImpl systemModelContext;
    private ArrayList<TreeModelContextImpl> modelContexts;
    private File tempBaseDir;

    /**
     * Config values are cached in separate fields; config itself is loaded on first getConfig and
     * dropped again whenever the file is saved.
     */
    private ConfigFile<TreeEditorConfig> configFile = getConfigInstance();
    private TreeEditorConfig config = null;
    /**
     * A negative value means "not read yet"; the getter then loads it from config once and keeps
     * it, even after config is reloaded.
     */
    private double scale;
    private int thumbnailSize;
    private ArrayList<TreeEditorContextListener> listeners;
    private ContainerDef popupItemDefs;

    private OperationList coreOpList;
    private OperationList extOpList;
    private ListenerImpl currentExtOpListListener;
    private Injector injector;

    private Rectangle windowRect = null;
    private RecentColorPickerModel recentColorModel = null;

    private ModelTypeManager modelTypeManager;
    private LinkResolverManager linkResolverManager;
    private FileThumbnailFactoryManager fileThumbnailFactoryManager;
    /**
     * Non-null only while the system clipboard holds nodes copied here; lostOwnership clears it,
     * and getCopyObject uses it to decide whether to offer the paste-format dialog.
     */
    private TreeNode[] lastCopyNodes;
    private RecentColorObserver recentColorObserver;
    private UserDocumentTypeManager userDocumentTypeManager;

    //endregion

    //region Constructor
    public TreeEditorContext() {
        // Every model context gets its own subdirectory under this base, e.g.
        // <tmpdir>/TreeEditor/system.
        tempBaseDir =
                new File(System.getProperty("java.io.tmpdir"), "TreeEditor");
        extOpList = null;
        currentExtOpListListener = null;
        coreOpList = new OperationList();
        systemModelContext = new TreeModelContextImpl(
                tempBaseDir, "system", false);
        modelContexts = new ArrayList<TreeModelContextImpl>();
        modelContexts.add(systemModelContext);
        listeners = new ArrayList<TreeEditorContextListener>();
        popupItemDefs = new ContainerDef();
        coreOpList.addOperationListListener(new ListenerImpl());
        configFile.addConfigFileListener(this);
        // The -1 sentinels make getScale and getThumbnailSize read config lazily on first use.
        scale = -1;
        thumbnailSize = -1;
        injector = null;
        modelTypeManager = ModelTypeManager.createDefault();
        linkResolverManager = LinkResolverManager.createDefault();
        fileThumbnailFactoryManager =
                FileThumbnailFactoryManager.createDefault();
        lastCopyNodes = null;
        recentColorObserver = null;
        userDocumentTypeManager = UserDocumentTypeManager.createDefault();
        dispatcher = new SwingDispatcher();
    }
    //endregion

    //region dispose
    public synchronized void dispose() {
        // Walks backwards because each TreeModelContextImpl.dispose removes itself from
        // modelContexts, which would shift indices in a forward loop.
        for (int i=modelContexts.size()-1; i>=0; i--) {
            TreeModelContextImpl modelContext = modelContexts.get(i);
            modelContext.dispose();
        }
        if (recentColorObserver != null) {
            recentColorModel.removeColorPickerModelListener(
                    recentColorObserver);
            recentColorModel = null;
            recentColorObserver = null;
        }
        // The list should already be empty after the loop; clearing makes sure no context remains.
        modelContexts.clear();
        coreOpList.dispose();
        if (extOpList != null) {
            extOpList.dispose();
            extOpList = null;
        }
        // configFile is null after this, so the context must not be used after dispose.
        if (configFile != null) {
            configFile.removeConfigFileListener(this);
            configFile = null;
        }
    }
    //endregion

    //region Event Dispatch Thread
    private Dispatcher dispatcher;
    //endregion

    //region public setInjector
    @Inject
    public void setInjector(Injector injector) {
        if (injector == null) {
            throw new IllegalArgumentException();
        }
        this.injector = injector;

    }
    //endregion

    //region public addTreeEditorContextListener
    public synchronized void addTreeEditorContextListener(
            TreeEditorContextListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        listeners.add(l);
    }
    //endregion

    //region public removeTreeEditorContextListener
    public synchronized void removeTreeEditorContextListener(
            TreeEditorContextListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        listeners.remove(l);
    }
    //endregion

    //region public createNewModelContext
    public synchronized TreeEditorModelContext createNewModelContext()
            throws IOException {
        // The name is "N" plus the current millis in hex, e.g. 255 ms gives "Nff".
        long currentTime = System.currentTimeMillis();
        TreeModelContextImpl context = new TreeModelContextImpl(tempBaseDir,
                "N" + Long.toString(currentTime, 16), true);
        modelContexts.add(context);
        return context;
    }
    //endregion

    //region public createModelContext
    public synchronized TreeEditorModelContext createModelContext(
            ModelLocation file) throws IOException {
        try {
            // Hashing the location's string form gives the same directory name each time one
            // location is opened, so its leftover temp files are cleaned on reopen.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            String path = file.toString();
            digest.update(path.getBytes());
            // new BigInteger(byte[]) reads the digest as a signed two's-complement value, so the
            // hex string can begin with '-'.
            BigInteger bi = new BigInteger(digest.digest());
            String sdigest = bi.toString(16);
            TreeModelContextImpl context = new TreeModelContextImpl(tempBaseDir,
                    "F" + sdigest, true);
            modelContexts.add(context);
            return context;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    //endregion

    //region public getSystemFileManager;
    public FileManager getSystemFileManager() {
        return systemModelContext.getFileManager();
    }

    public TreeEditorModelContext getSystemModelContext() {
        return systemModelContext;
    }
    //endregion

    //region public getComponentMaker
    public ComponentMaker getComponentMaker() {
        return componentMaker;
    }
    //endregion

    //region public setComponentMaker
    @Inject
    public void setComponentMaker(ComponentMaker componentMaker) {
        this.componentMaker = componentMaker;
    }
    //endregion

    //region public getCopyObject
    public Object getCopyObject(
            TreeEditorFrame frame, TransferableTypeSelector selector
    ) throws UnsupportedFlavorException, IOException {
        // Returns a list of Links, a parsed text node, a flavor-specific object, or null when the
        // user cancels or the clipboard is empty.
        if (frame == null || selector == null) {
            throw new IllegalArgumentException();
        }
        // The format dialog is offered only when nodes copied by this context are still on the
        // clipboard.
        if (lastCopyNodes != null) {
            TypeSelectionDialog dialog = new TypeSelectionDialog(frame,
                    "貼り付け形式の選択",
                    "貼り付け形式を選択してください。");
            // When prepareSelectionDialog returns false, control falls through to the plain
            // selector-based lookup at the end.
            if (AbstractDnDManager.prepareSelectionDialog(
                    dialog, lastCopyNodes, true,
                    frame.getContext().getLinkResolverManager())) {
                // The dialog returns the value given with the chosen item: 2 for text, 1 for node,
                // 0 for cancel, or whatever values prepareSelectionDialog added.
                dialog.addItem("テキストとして貼り付け(T)",
                        'T',
                        2);
                dialog.addItem("ノードとして貼り付け(N)",
                        'N',
                        1);
                dialog.addItem("キャンセル(C)", 'C', 0);
                Integer selected = dialog.showDialog();
                // Closing the dialog (null) and choosing cancel (0) both abort the paste.
                if (selected==null) {
                    return null;
                }
                if (selected == 0) {
                    return null;
                }
                TransferableFinder finder = null;
                // Link and text types from prepareSelectionDialog are tested before the fixed
                // codes 2 and 1.
                if (AbstractDnDManager.isLinkType(selected)) {
                    List<Link> links = new ArrayList<Link>();
                    for (Link link: AbstractDnDManager.getLinkURLs(
                            selected, frame, lastCopyNodes)) {
                        links.add(link);
                    }
                    return links;
                } else if (AbstractDnDManager.isTextType(selected)) {
                    Clipboard c = Toolkit.getDefaultToolkit().
                            getSystemClipboard();
                    Transferable t = c.getContents(this);
                    if (t == null) {
                        return null;
                    }
                    return AbstractDnDManager.parseAsTextNode(
                            selected, frame, t);
                } else if (selected == 2) {
                    // Text paste looks only for a plain string flavor.
                    finder = new FlavorTransferableFinder(new DataFlavor[] {
                            DataFlavor.stringFlavor });
                } else if (selected == 1) {
                    // Node paste prefers the XML node flavor and falls back to a plain string.
                    finder = new FlavorTransferableFinder(new DataFlavor[] {
                            TransferableNode.getXmlFlavor(),
                            DataFlavor.stringFlavor});
                } else {
                    throw new IllegalStateException();
                }
                Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable t = c.getContents(this);
                if (t == null) {
                    return null;
                }
                return finder.findFrom(t);
            }
        }
        // Reached when nothing was copied here or no dialog was prepared; the selector decides
        // which flavor to take.
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = c.getContents(this);
        if (t == null) {
            return null;
        }
        return TransferableNode.getTransferObject(t, selector);
    }
    //endregion

    //region public setCopyNode
    public void setCopyNode(
            TreeEditorFrame ownerFrame,
            TreeNode[] copyNodes,
            DataStore dataStore) {
        if (ownerFrame == null) {
            throw new IllegalArgumentException();
        }
        // A null or empty node array is ignored without touching the clipboard or lastCopyNodes.
        if (copyNodes == null) {
            return;
        }
        if (copyNodes.length == 0) {
            return;
        }
        // Recorded before setContents so getCopyObject can recognise the clipboard as holding
        // these nodes.
        lastCopyNodes = copyNodes;
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing this as owner makes lostOwnership run when another copy replaces the contents,
        // which disposes the TransferableNode.
        c.setContents(new TransferableNode(ownerFrame,
                systemModelContext.getFileManager(),
                copyNodes,
                dataStore), this);
    }
    //endregion

    //region ClipboardOwner
    @Override
    public void lostOwnership(Clipboard source, Transferable trans) {
        // Once another owner holds the clipboard, pasting no longer offers the node-format dialog.
        lastCopyNodes = null;
        TransferableNode transNode;
        if (trans instanceof TransferableNode && trans != null ) {
            transNode = (TransferableNode)trans;
            transNode.dispose();
        }
    }
    //endregion

    //region public getConfig
    public TreeEditorConfig getConfig() {
        // Loaded lazily and cached until configFileSaved drops it.
        if (config == null) {
            config = configFile.load();
        }
        return config;
    }
    //endregion

    //region public saveConfig
    public void saveConfig() {
        // Nothing has been loaded or changed when config is still null, so there is nothing to
        // write.
        if (config == null) {
            return;
        }
        configFile.save(config);
    }
    //endregion

    //region ConfigFileListener
    @Override
    public void configFileSaved(ConfigFile<?> configFile) {
        // Dropping the cache forces the next getConfig to reload the saved file before listeners
        // are told.
        config = null;
        fireConfigUpdated();
    }
    //endregion

    //region public getScale
    public double getScale() {
        // Any negative value, not only the initial -1, triggers a read from config.
        if (scale < 0) {
            scale = getConfig().getScale();
        }
        return scale;
    }
    //endregion

    //region public setScale
    public void setScale(double scale) {
        // Updates both the cache and the in-memory config; nothing reaches disk until saveConfig.
        this.scale = scale;
        getConfig().setScale(scale);
    }
    //endregion

    //region public getThumbnailSize
    public int getThumbnailSize() {
        if (thumbnailSize < 0) {
            thumbnailSize = getConfig().getThumbnailSize();
        }
        return thumbnailSize;
    }
    //endregion

    //region public setThumbnailSize
    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
        getConfig().setThumbnailSize(thumbnailSize);
    }
    //endregion

    //region public getWindowRect
    public Rectangle getWindowRect() {
        if (windowRect == null) {
            TreeEditorConfig config = getConfig();
            // Built once from the stored bounds, then passed through TreeNodeUtil.getWindowRect
            // before being cached.
            windowRect = new Rectangle(
                    config.getWindowX(),
                    config.getWindowY(),
                    config.getWindowWidth(),
                    config.getWindowHeight());
            windowRect = TreeNodeUtil.getWindowRect(windowRect);
        }
        return windowRect;
    }
    //endregion

    //region public setWindowRect
    public void setWindowRect(Rectangle windowRect) {
        if (windowRect == null) {
            throw new IllegalArgumentException();
        }
        // Only the in-memory config is changed here; saveConfig persists it.
        this.windowRect = windowRect;
        TreeEditorConfig config = getConfig();
        config.setWindowX(windowRect.x);
        config.setWindowY(windowRect.y);
        config.setWindowWidth(windowRect.width);
        config.setWindowHeight(windowRect.height);
    }
    //endregion

    //region public addOperationFinishHandler
    public void addOperationFinishHandler(
            Operation op, Operation.OnFinishHandler handler) {
        if (op == null || handler == null) {
            throw new IllegalArgumentException();
        }
        getOpList().addOperationFinishHandler(op, handler);
    }
    //endregion

    //region public execute
    public void execute(Operation op) {
        getOpList().execute(op);
    }
    //endregion

    //region public addExecuted
    public void addExecuted(Operation op) {
        getOpList().addExecuted(op);
    }
    //endregion

    //region public undo
    public void undo() {
        getOpList().undo();
    }
    //endregion

    //region public redoOrRepeat
    public void redoOrRepeat() {
        // Repeat takes precedence over redo whenever the active list reports it can repeat.
        if (getOpList().canRepeat()) {
            getOpList().repeat();
        } else {
            getOpList().redo();
        }
    }
    //endregion

    //region public getOperationList
    public OperationList getOperationList() {
        return getOpList();
    }
    //endregion

    //region public fileOpened
    public synchronized void fileOpened(boolean enableUndo,
                           OperationList opList) {
        // Detaches this context's listener from the previous external list so its dirty changes
        // stop being forwarded.
        if (extOpList != null && currentExtOpListListener != null) {
            extOpList.removeOperationListListener(currentExtOpListListener);
            currentExtOpListListener = null;
        }
        extOpList = opList;
        // The core list is reset on every open, whether or not an external list is supplied;
        // passing null returns all operations to the core list.
        coreOpList.reset(enableUndo);
        if (extOpList != null) {
            // A fresh ListenerImpl forwards the new external list's dirty changes to this
            // context's listeners.
            currentExtOpListListener = new ListenerImpl();
            extOpList.addOperationListListener(currentExtOpListListener);
        }
    }
    //endregion

    //region public fileSaved
    public void fileSaved() {
        getOpList().setSaved();
    }
    //endregion

    //region public isDirty
    public synchronized boolean isDirty() {
        // Follows the same routing as getOpList: the external list wins when present.
        if (extOpList != null) {
            return extOpList.isDirty();
        } else {
            return getOpList().isDirty();
        }
    }
    //endregion

    //region public openSystemViewer
    public void openSystemViewer(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        Desktop.getDesktop().open(file);
    }
    //endregion

    //region public openSystemViewer
    public void openSystemViewer(URI fileURI) throws IOException {
        if (fileURI == null) {
            throw new IllegalArgumentException();
        }
        Desktop.getDesktop().browse(fileURI);
    }
    //endregion

    //region public getPopupItemDefs
    public ContainerDef getPopupItemDefs() {
        return popupItemDefs;
    }
    //endregion

    public JPopupMenu createPopupMenu() {
        // Requires componentMaker to be injected first; each ItemDef is then built with the Guice
        // injector.
        JPopupMenu popupMenu = componentMaker.createPopupMenu("SELECTED_NODE");
        for (int i=0; i< popupItemDefs.size(); i++) {
            ItemDef item = popupItemDefs.get(i);
            WidgetMaker.addComponent(popupMenu, item, injector);
        }
        return popupMenu;
    }

    //region public createRecentColorPickerModel
    public RecentColorPickerModel createRecentColorPickerModel() {
        // Created once from the saved recent colors and reused on later calls.
        if (recentColorModel == null) {
            TreeEditorConfig config = getConfig();
            recentColorModel = toColorListModel(config.getRecentColors());
        }
        return recentColorModel;
    }
    //endregion

    //region public getModelTypeManager
    public ModelTypeManager getModelTypeManager() {
        return modelTypeManager;
    }
    //endregion

    //region public getLinkResolverManager
    public LinkResolverManager getLinkResolverManager() {
        return linkResolverManager;
    }
    //endregion

    //region public getFileThumbnailFactoryManager
    public FileThumbnailFactoryManager getFileThumbnailFactoryManager() {
        return fileThumbnailFactoryManager;
    }
    //endregion

    //region public getUserDocumentTypeManager
    public UserDocumentTypeManager getUserDocumentTypeManager() {
        return userDocumentTypeManager;
    }
    //endregion

    //region public getDispatcher
    public Dispatcher getDispatcher() {
        return dispatcher;
    }
    //endregion

    //region public setDispatcher
    public void setDispatcher(Dispatcher dispatcher) {
        if (dispatcher == null) {
            throw new IllegalArgumentException();
        }
        this.dispatcher = dispatcher;
    }
    //endregion

    //region public invokeEventDispatchThread
    public void invokeEventDispatchThread(Runnable worker, boolean async) {
        if (worker == null) {
            throw new IllegalArgumentException();
        }
        dispatcher.invoke(worker, async);
    }
    //endregion

    //region public invokeLaterEventDispatchThread
    public void invokeLaterEventDispatchThread(Runnable worker) {
        if (worker == null) {
            throw new IllegalArgumentException();
        }
        dispatcher.invokeLater(worker);
    }
    //endregion

    //region private fireDirtyChanged
    private void fireDirtyChanged() {
        // Index loops over listeners; the add and remove methods are synchronized, these fire
        // methods are not.
        for (int i=0; i<listeners.size(); i++) {
            TreeEditorContextListener l = listeners.get(i);
            l.dirtyChanged(this);
        }
    }
    //endregion

    //region private fireConfigUpdated
    private void fireConfigUpdated() {
        for (int i=0; i<listeners.size(); i++) {
            TreeEditorContextListener l = listeners.get(i);
            l.configUpdated(this);
        }
    }
    //endregion

    //region private toColorListModel
    private RecentColorPickerModel toColorListModel(List<Integer> values) {
        if (values == null) {
            throw new IllegalArgumentException();
        }
        // The model returned by getInstance is filled with the saved colors; the observer is
        // attached only once per context.
        RecentColorPickerModel ret = RecentColorPickerModel.getInstance();
        ret.setColors(values);
        if (recentColorObserver == null) {
            recentColorObserver = new RecentColorObserver();
            ret.addColorPickerModelListener(recentColorObserver);
        }
        return ret;
    }
    //endregion

    //region private toColorList
    private List<Integer> toColorList(RecentColorPickerModel model) {
        if (model == null) {
            throw new IllegalArgumentException();
        }
        ArrayList<Integer> ret = new ArrayList<Integer>();
        // Copies the model's colors into a new list so it can be compared with, and stored into,
        // config.
        for (Integer color: model.getColors()) {
            ret.add(color);
        }
        return ret;
    }
    //endregion

    //region private getOpList
    private synchronized OperationList getOpList() {
        // The external list supplied by fileOpened, when set, takes over every operation call from
        // the core list.
        if (extOpList != null) {
            return extOpList;
        }
        return coreOpList;
    }
    //endregion

    //region private class ListenerImpl
    private class ListenerImpl implements OperationListListener {
        public ListenerImpl() {}

        @Override
        public void propertyChanged(OperationList opList, int prop) {
            // property 0 is the dirty flag
            if (prop == 0) {
                fireDirtyChanged();
            }
        }
    }
    //endregion

    //region private class FileManagerImpl
    private class FileManagerImpl implements FileManager {
        /**
         * Directory holding this context's temp files; set to null by dispose.
         */
        private File tempDir;
        /**
         * Files handed out by createTempFile; deleted on dispose unless released earlier.
         */
        private ArrayList<File> tempFileList;
        /**
         * When true the directory is cleaned on creation and removed on dispose and at JVM exit;
         * the system context passes false.
         */
        private boolean allRemovable;

        public FileManagerImpl(
                File baseDir, String name,
                boolean allRemovable) {
            tempDir = new File(baseDir, name);
            this.allRemovable = allRemovable;
            tempDir.mkdirs();
            // Removing leftover files here means temp files from an earlier run of the same
            // context name are gone.
            if (allRemovable) {
                tempDir.deleteOnExit();
                clean();
            }
            tempFileList = new ArrayList<File>();
        }

        public void dispose() {
            for (int i=0; i<tempFileList.size(); i++) {
                File f = tempFileList.get(i);
                f.delete();
            }
            tempFileList.clear();
            if (tempDir != null) {
                // The directory itself is kept for non-removable contexts; only tracked files are
                // deleted.
                if (allRemovable) {
                    tempDir.delete();
                }
                tempDir = null;
            }
        }

        @Override
        public InputStream createThumbnail(String filename,
                                           InputStream in,
                                           Dimension preferredSize
                                           ) throws IOException {
            if (filename == null || in == null || preferredSize == null) {
                throw new IllegalArgumentException();
            }
            TargetImage image =
                    fileThumbnailFactoryManager.createThumbnail(
                            filename,
                            in,
                            preferredSize);
            // Any filename the factory cannot turn into a valid image is rejected with
            // IllegalArgumentException.
            if (!image.isValid()) {
                throw new IllegalArgumentException();
            }
            return image.open();
        }

        @Override
        public synchronized File createTempFile(TreeNode node)
                throws IOException {
            String fileName = createTempFileName(node);
            // The name comes from the node's text, so two nodes with the same text get numbered
            // variants below.
            return createTempFile(fileName, ".zte");
        }

        @Override
        public synchronized File createTempFile(String prefix, String suffix)
                throws IOException{
            // Tries prefix+suffix first, then prefix_1, prefix_2 and so on; e.g. "memo.zte" taken
            // gives "memo_1.zte".
            File file = new File(tempDir, prefix + suffix);
            int count = 1;
            // The loop stops after prefix_9999; if that name also exists an IOException is thrown.
            while (file.exists() && count < 10000) {
                file = new File(tempDir, prefix + "_" + count + suffix);
                count++;
            }
            if (file.exists()) {
                throw new IOException("一時ファイルが作成できません。");
            }
            // The file is created empty, registered for deletion at exit, and tracked for dispose.
            file.createNewFile();
            file.deleteOnExit();
            tempFileList.add(file);
            return file;
        }

        @Override
        public File createTempFile() throws IOException {
            // File.createTempFile picks a unique name itself, so no collision loop is needed here.
            File file = File.createTempFile("treeeditor", ".tmp", tempDir);
            file.deleteOnExit();
            tempFileList.add(file);
            return file;
        }

        @Override
        public synchronized void releaseTempFile(File file) {
            // Untracks the file so dispose does not try to delete it again.
            tempFileList.remove(file);
            file.delete();
        }

        private String createTempFileName(TreeNode node) {
            String text = node.getText().trim();
            // Strips characters not allowed in file names (slashes, colon, asterisk, question
            // mark, quotes, angle brackets, pipe, tab and line breaks); e.g. " a/b:c " becomes
            // "abc".
            text = text.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\>\\<\\|\\'\n\t\r]",
                    "");
            // Truncation happens before the reserved-name check, so a 20-character result is still
            // checked.
            if (text.length() > MAX_TRANSFER_FILENAME) {
                text = text.substring(0, MAX_TRANSFER_FILENAME);
            }
            // Windows reserved device names such as "CON" or "lpt1" are matched case-insensitively
            // and blanked.
            String conRemoved = text.toLowerCase().replaceAll(
                    "^(con|prn|aux|nul|lpt[0-9])$", "");
            // Empty text or a reserved device name falls back to the default name.
            if (text.length() == 0 || conRemoved.length() == 0) {
                text = "名称未設定";
            }
            return text;
        }

        private void clean() {
            // listFiles returns null when tempDir is not a readable directory, in which case there
            // is nothing to clean.
            File[] files = tempDir.listFiles();
            if (files == null) {
                return;
            }
            for (int i=0; i<files.length; i++) {
                files[i].delete();
            }
        }

    }
    //endregion

    //region private class TreeModelContextImpl
    private class TreeModelContextImpl implements TreeEditorModelContext {
        /**
         * One model context pairs a FileManagerImpl with a ThumbnailManager built over it.
         */
        private ThumbnailManager thumbManager;
        private FileManagerImpl fileManager;

        public TreeModelContextImpl(
                File baseDir, String name, boolean allRemovable) {
            fileManager = new FileManagerImpl(baseDir, name, allRemovable);
            thumbManager = new ThumbnailManager(fileManager, MAX_THUMBNAILS);

        }

        @Override
        public void dispose() {
            // Thumbnails are disposed before the file manager they were created with; the null
            // checks make a second dispose skip both.
            if (thumbManager != null) {
                thumbManager.dispose();
                thumbManager = null;
            }
            if (fileManager != null) {
                fileManager.dispose();
                fileManager = null;
            }
            // Removes itself from the outer list, which is why TreeEditorContext.dispose iterates
            // backwards.
            modelContexts.remove(this);
        }

        @Override
        public ThumbnailManager getThumbnailManager() {
            return thumbManager;
        }

        @Override
        public FileManager getFileManager() {
            return fileManager;
        }

    }
    //endregion

    //region private class RecentColorObserver
    private class RecentColorObserver implements ColorPickerModelListener {
        public RecentColorObserver() {
        }

        public void itemInserted(ColorPickerModelEvent ev) {
            saveRecentColor();
        }

        public void itemRemoved(ColorPickerModelEvent ev) {
            saveRecentColor();
        }

        /**
         * Writes and saves config only when the model's colors differ from the saved list.
         */
        private void saveRecentColor() {
            List<Integer> updatedList = getUpdatedList();
            if (updatedList == null) {
                return;
            }
            TreeEditorConfig config = getConfig();
            config.setRecentColors(updatedList);
            saveConfig();
        }

        /**
         * Returns null when both lists match; e.g. saved [1,2] and current [1,3] differ at index
         * 1, so the current list is returned.
         */
        private List<Integer> getUpdatedList() {
            List<Integer> currentList = toColorList(recentColorModel);
            TreeEditorConfig config = getConfig();
            List<Integer> oldList = config.getRecentColors();

            // A size difference alone means the lists differ, and it also keeps the index loop
            // below within oldList.
            if (currentList.size() != oldList.size()) {
                return currentList;
            }
            for (int i=0; i<currentList.size(); i++) {
                Integer currentValue = currentList.get(i);
                Integer oldValue = oldList.get(i);
                if (!currentValue.equals(oldValue)) {
                    return currentList;
                }
            }
            return null;
        }

    }
    //endregion

}
