/*
 * A label that shows an attached file's thumbnail on a node and, once the file has been opened in
 * the system viewer, watches the viewer's working copy for edits. openSystemViewer stamps the
 * working file with the content's update time and remembers that time. checkUpdate runs on
 * ancestor events, on focus changes of the enclosing frame and on a one-shot timer, and reloads
 * the file through a SetContentOp when its modification time differs. The frame is found on the
 * first check by walking up the parents, and dispose detaches both listeners.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.UpdatableContentComponent;
import jp.drarelor.treeeditor.image.AbstractImageLabel;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * ノード上の添付ファイルを表すラベル
 */
public class AttachmentLabel extends AbstractImageLabel 
		implements WindowFocusListener, ActionListener, AncestorListener, UpdatableContentComponent {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	
	/** 更新をチェックする間隔 */
	private static final int UPDATE_INTERVAL = 5 * 60 * 1000;
	
	/**
	 * AttachedContentに対して、ImageHolderを生成する。
	 * @param content コンテント
	 * @return ImageHolder
	 */
	public static ImageHolder createImageHolder(AttachedContent content) {
		// Rejects null so each holder always wraps real content.
		if (content == null) {
			throw new IllegalArgumentException();
		}
		return new HolderImpl(content);
	}
	

	/**
	 * フレームを取得する。
	 * @param component コンポーネント
	 * @return ペアレントになるフレーム
	 */
	private static TreeEditorFrame getFrame(Component component) {
		// Recurses through getParent until a TreeEditorFrame is found; a component not yet inside
		// one gives null.
		if (component instanceof TreeEditorFrame) {
			return (TreeEditorFrame) component;
		}
		
		Component parent = component.getParent();
		if (parent == null) {
			return null;
		}
		return getFrame(parent);
	}
	
	
	/**
	 * サムネネイルを作成する。
	 * @param thumbManager サムネール管理マネージャ
	 * @param node ノード
	 * @param source コンテント画像
	 * @param trimRect トリミングの大きさ
	 * @param targetSize ターゲットサイズ
	 * @param ownerComponent オーナー
	 * @return サムネール
	 * @throws IOException
	 */
	private static AttachmentThumbnail createThumbnail(ThumbnailManager thumbManager, TreeNode node, 
			Image source, 
			Rectangle trimRect, Dimension targetSize, 
			Component ownerComponent) throws IOException {
		if ((thumbManager == null) || (node == null) || (source == null) || 
			(trimRect == null) || (targetSize == null) || (ownerComponent == null)) {
			throw new IllegalArgumentException();
		}

		// The thumbnail is registered with the manager before its image is rendered.
		AttachmentThumbnail thumbnail = new AttachmentThumbnail(thumbManager, node, ownerComponent);
		thumbManager.add(thumbnail);
		thumbnail.update(source, trimRect, targetSize);

		return thumbnail;
	}
	
	
	/**
	 * AttachedContentを元にImageHolderを作成する。
	 */
	private static class HolderImpl implements ImageHolder {

		/** 添付内容 */
		private AttachedContent content;
		
		
		public HolderImpl(AttachedContent content) {
			if (content == null) {
				throw new IllegalArgumentException();
			}
			this.content = content;
		}

		
		/**
		 * An attachment is reported as non-image content, and its size and trim below are null.
		 */
		public boolean isImageContent() {
			return false;
		}

		
		public String getFilename() {
			return content.getFilename();
		}

		public InputStream getContentInputStream(DataStore dataStore) throws IOException {
			if (dataStore == null) {
				throw new IllegalArgumentException();
			}
			return content.getContentInputStream(dataStore);
		}

		public InputStream getImageInputStream(DataStore dataStore) throws IOException {
			if (dataStore == null) {
				throw new IllegalArgumentException();
			}
			// The image stream is the stored PNG thumbnail, not the attached file itself.
			return content.getThumbnailInputStream(dataStore);
		}

		public Dimension getSize() {
			return null;
		}

		public Rectangle getTrim() {
			return null;
		}
	}
	

	/** 編集ノード */
	private TreeNode node;

	/** オーナーフレーム */
	private TreeEditorFrame ownerFrame;
	
	/** オーナーパネル */
	private TreeNodePanel ownerPanel;
	
	/** 更新確認用 */
	private long lastUpdateTime;

	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param panel 編集中のパネル
	 * @param node 編集ノード
	 */
	public AttachmentLabel(TreeEditorContext context, TreeNodePanel panel, TreeNode node) {
		super(context, panel);
		this.node = node;
		this.ownerPanel = panel;
		this.ownerFrame = null;
		// Starts at -1 so that no file timestamp matches until openSystemViewer has recorded one.
		this.lastUpdateTime = -1;
		// Ancestor events on the panel start the checks; the frame cannot be found until the panel
		// sits inside it.
		ownerPanel.addAncestorListener(this);
	}


	// =========================================================================
	// UpdatableContentComponentの実装
	
	/**
	 * この方法で更新する可能性のあるコンテントかどうかを判定する。
	 * @return true = 更新できる可能性がある 
	 */
	public boolean isUpdatable(RichContent content) {
		if (content == null) {
			throw new IllegalArgumentException();
		}
		
		if (content instanceof AttachedContent) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * コンテントを更新する。
	 * @param content 更新された内容
	 */
	public void update(RichContent content) {
		if (content == null) {
			throw new IllegalArgumentException();
		}
		
		// Only repaints; the argument is checked for null but not otherwise used.
		repaint();
	}
	
	
	/**
	 * ウィンドウがフォーカスを受け取ったときに呼び出される。
	 * @param e 状態変更イベント
	 */
	public void windowGainedFocus(WindowEvent e) {
		// Checks on both gaining and losing focus, so switching between the viewer and the editor
		// picks up edits.
		checkUpdate();
	}

	
	/**
	 * ウィンドウからフォーカスを失ったときに呼び出される。
	 * @param e 状態変更イベント
	 */
	public void windowLostFocus(WindowEvent e) {
		checkUpdate();
	}
	
	
	public void ancestorAdded(AncestorEvent event) {
		checkUpdate();
	}

	
	public void ancestorMoved(AncestorEvent event) {
		checkUpdate();
	}


	public void ancestorRemoved(AncestorEvent event) {
		checkUpdate();
	}
	
	
	public void actionPerformed(ActionEvent e) {
		checkUpdate();
	}

	
	/**
	 * 破棄する。
	 */
	public void dispose() {
		// Nulling the owners makes any later checkUpdate return at once.
		if (ownerFrame != null) {
			ownerFrame.removeWindowFocusListener(this);
			ownerFrame = null;
		}
		if (ownerPanel != null) {
			ownerPanel.removeAncestorListener(this);
			ownerPanel = null;
		}
		super.dispose();
	}
	
	// =========================================================================
	// AbstractImageLabelの実装
	
	/**
	 * コンテントを取得する。
	 * @return コンテント
	 */
	protected ImageHolder getContent() {
		// A new holder is made on each call from the node's current content; content that is not
		// an attachment gives null.
		RichContent content = node.getContent();
		if (content == null) {
			return null;
		}
		if (!(content instanceof AttachedContent)) {
			return null;
		}
		return new HolderImpl((AttachedContent) content);
	}
	

	/**
	 * ドラッグ＆ドロップ用のイメージコンテンツを取得する。
	 * ドラッグ＆ドロップ用であることに注意すること。
	 * @param content 内容
	 * @return ImageHolder
	 */
	protected ImageHolder getDnDContent(RichContent content) {
		// Drag and drop accepts attachment or image content and rejects anything else.
		if (content == null) {
			throw new IllegalArgumentException();
		}
		if (content instanceof AttachedContent) {
			return new HolderImpl((AttachedContent) content);
		} else if (content instanceof ImageContent) {
			return ImageLabel.createImageHolder((ImageContent) content);
		} else {
			throw new IllegalArgumentException();
		}
	}
	

	/**
	 * サムネネイルを作成する。
	 * @param thumbManager サムネール管理マネージャ
	 * @param image コンテント画像
	 * @param trimRect トリミング
	 * @param targetSize ターゲットサイズ
	 * @return サムネール
	 * @throws IOException
	 */
	protected AbstractThumbnail createThumbnail(ThumbnailManager thumbManager, BufferedImage image, 
			Rectangle trimRect, Dimension targetSize) throws IOException {
		if ((thumbManager == null) || (image == null) || (trimRect == null) || (targetSize == null)) {
			throw new IllegalArgumentException();
		}
		
		AttachmentThumbnail thumb = createThumbnail(thumbManager, node, 
				image, trimRect, targetSize, this);
		return thumb;
	}


	/**
	 * システムビュアーで開く。
	 * @param viewerFile 作業イメージファイル
	 * @throws IOException ファイルアクセスに失敗した場合
	 */
	protected void openSystemViewer(File viewerFile) throws IOException {
		if (viewerFile == null) {
			throw new IllegalArgumentException();
		}
		
		RichContent content = node.getContent();
		if (content == null) {
			throw new IllegalStateException();
		}
		if (!(content instanceof AttachedContent)) {
			throw new IllegalStateException();
		}
		
		AttachedContent c = (AttachedContent) content;
		// Records the time the file system reports back after the stamp, which may be rounded, so
		// an unchanged working file compares equal in checkUpdate.
		viewerFile.setLastModified(c.getUpdateTime());
		
		lastUpdateTime = viewerFile.lastModified();
		super.openSystemViewer(viewerFile);
	}
	

	/**
	 * 編集中ファイルの更新をチェックする。
	 */
	private void checkUpdate() {
		if (ownerPanel == null) {
			return;
		}
		// The frame is looked up, and the focus listener attached, only once.
		if (ownerFrame == null) {
			ownerFrame = getFrame(ownerPanel);
			if (ownerFrame == null) {
				return;
			}
			ownerFrame.addWindowFocusListener(this);
		}

		
		// No viewer file means the viewer has not been opened, so there is nothing to compare.
		File vf = getViewerFile();
		if (vf == null) {
			return;
		}
		if (vf.lastModified() == lastUpdateTime) {
			return;
		}
		// An unreadable file is checked again by a non-repeating timer after UPDATE_INTERVAL, 5 ×
		// 60 × 1000 = 300000 ms or five minutes; the timer calls actionPerformed, and each such
		// check starts another timer.
		if (!vf.canRead()) {
			Timer timer = new Timer(UPDATE_INTERVAL, this);
			timer.setRepeats(false);
			timer.start();
			return;
		}
		
		try {
			reload(vf);
			// The timestamp is recorded only after a successful reload, so the same edit is not
			// loaded twice.
			lastUpdateTime = vf.lastModified();
		} catch (IOException e) {
			// On failure the timestamp is left unchanged, so the next check tries the reload
			// again.
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}

	
	/**
	 * ファイルから内容を読み込み直す。
	 * @param file
	 * @throws IOException
	 */
	public void reload(File file) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException();
		}
		
		InputStream contentIn = null;
		try {
			contentIn = new FileInputStream(file);
			// ownerFrame must already have been found by checkUpdate before reload is called.
			DataStore dataStore = ownerFrame.getModel().getDataStore();
			FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();
			RichContent content = node.getContent();
			// Non-attachment content is left as it is, and the stream is still closed in finally.
			if ((content == null) || (!(content instanceof AttachedContent))) {
				return;
			}
			AttachedContent c = (AttachedContent) content;
			// The new content keeps the existing filename and takes the file's modification time
			// as its update time; running it through execute goes through the editor context.
			SetContentOp op = new SetContentOp(node, fileManager, dataStore, c.getFilename(), 
					file.lastModified(), new BufferedInputStream(contentIn));
			ownerFrame.getContext().execute(op);
		} finally {
			// The stream is closed only after execute returns, so the operation has to read it
			// while it runs.
			TreeNodeDataManager.close(contentIn);
			contentIn = null;
		}
	}
}
