/*
 * Holds a link node's content: the raw URL, a thumbnail kept in a DataStore under the key that the
 * store returns, and the times and flags that describe that thumbnail. The full constructor and
 * updateThumbnail each write a thumbnail stream into the store and keep the returned key in
 * dataThumbnail. getThumbnailInputStream, dispose, copyContent and importContent all read or
 * remove the thumbnail through that key. The owning node and absolute URL are transient, so Java
 * serialization does not write them; copies carry them over by hand. changePath passes the link on
 * to the context's LinkResolver only when the URL matches its pattern.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.AbstractRichContent;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.DependsModelPath;
import jp.drarelor.treeeditor.io.ModelPath;

/**
 * <p>リンクを表す内容</p>
 *
 */
public class LinkedContent extends AbstractRichContent
		implements RichContent, DependsModelPath {

	/** デフォルト直列化ID */
	private static final long serialVersionUID = 1L;
	/**
	 * サムネールの種類
	 */
	public static enum ThumbnailType {
	    IMAGE,
	    TEXT,
	}
	/** URL */
	private String url;
	/** サムネールのパス */
	private String dataThumbnail;
	/** キャッシュ更新時間 */
	private long updateTime;
	/** サムネール更新時間 */
	private long thumbUpdateTime;

	/** 所有ノード. */
	private transient TreeNode node;
	/** 絶対URL */
	private transient String absoluteURL;
	/**
	 * サムネールの有効フラグ.
	 */
	private boolean validThumbnail;
	/**
	 * サムネイルの種類.
	 */
	private ThumbnailType thumbnailType;

	/**
	 * <p>コンストラクタ.</p>
	 */
	public LinkedContent() {
	    // Both times start at -1 and the key at null, so getThumbnailInputStream returns null and
	    // dispose does nothing until a thumbnail is stored.
	    this.url = null;
	    this.dataThumbnail = null;
	    this.updateTime = -1;
	    this.thumbUpdateTime = -1;
	    this.node = null;
	    this.absoluteURL = null;
	    this.validThumbnail = false;
	    this.thumbnailType = null;
	}
	/**
	 * <p>コンストラクタ（キャッシュ登録込）</p>
	 *
	 * @param dataStore データストア
	 * @param url URL
	 * @param thumbnailIn サムネールのストリーム
	 * @param updateTime リンクされているコンテンツの更新時刻
	 * @param validThumbnail サムネールが有効な場合はtrue
	 * @param defaultName デフォルトのサムネイル名（あれば).
	 * @param thumbType サムネイルの種類
	 * @throws IOException データストアへの保存に失敗した場合
	 */
	public LinkedContent(DataStore dataStore, String url,
			InputStream thumbnailIn, long updateTime,
			boolean validThumbnail, String defaultName, ThumbnailType thumbType)
	throws IOException {
	    // Only dataStore, url and thumbnailIn are required; updateTime, validThumbnail and
	    // thumbType are stored as given, and the thumbnail time is stamped with the current clock.
	    if (dataStore == null || url == null || thumbnailIn == null) {
	        throw new IllegalArgumentException();
	    }
	    this.url = url;
		this.dataThumbnail = null;
		this.updateTime = updateTime;
		this.thumbUpdateTime = System.currentTimeMillis();
		this.node = null;
		this.absoluteURL = null;
		this.validThumbnail = validThumbnail;
		this.thumbnailType = thumbType;
		// Without a default name, the store name comes from the text after the last '/' and then
		// after the last ':', e.g. "a/b:c" gives "b:c", then "c", then ".c.link-thumbnail.png".
		String nickName = defaultName;
		if (nickName == null) {
		    String url2 = url;
		    int pos = url2.lastIndexOf("/");
		    if (0 <= pos) {
		        url2 = url2.substring(pos + 1);
		    }
		    pos = url2.lastIndexOf(":");
		    if (0 <= pos) {
		        url2 = url2.substring(pos + 1);
		    }
		    nickName = new StringBuilder(".")
		            .append(url2).append(".link-thumbnail.png")
		            .toString();
		}
		// The key kept is what save returns, not nickName itself; every later load and remove goes
		// through it.
		this.dataThumbnail = dataStore.save(nickName, thumbnailIn);
	}
	@Override
	public void dispose(DataStore dataStore) {
		// With no stored thumbnail there is nothing to remove; clearing the key afterwards makes a
		// second dispose do nothing.
		if (this.dataThumbnail == null) {
			return;
		}
		dataStore.remove(this.dataThumbnail);
		this.dataThumbnail = null;
	}
	@Override
	public void changePath(TreeEditorContext context,
			TreeEditorModel model, ModelPath newPath, TreeNode contextNode)
	throws IOException {
	    if (context == null || model == null || newPath == null) {
	        throw new IllegalArgumentException();
	    }
	    // The resolver is fetched before the URL check, but a content with no URL returns without
	    // using it.
	    LinkResolver resolver = context.getLinkResolverManager();
		if (this.url == null) {
			return;
		}
		// An unmatched URL is only reported on standard output and the method returns normally,
		// with no exception.
		if (!resolver.getURLPattern().match(this.url)) {
			// リンク未サポート
			System.out.println("リンクがサポートされていません: " + url);
			return;
		}
		// リンク変更
		resolver.changePath(context, model, newPath, contextNode, this);
	}

	/**
	 * URLを返します.
	 *
	 * @return URL
	 */
	public String getUrl() {
		return this.url;
	}
	/**
	 * URLをセットします.
	 *
	 * @param url URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * サムネールパスを返します.
	 *
	 * @return サムネールパス
	 */
	public String getDataThumbnail() {
		return this.dataThumbnail;
	}
	/**
	 * サムネールパスをセットします.
	 *
	 * @param dataThumbnail サムネールパス
	 */
	public void setDataThumbnail(String dataThumbnail) {
		this.dataThumbnail = dataThumbnail;
	}
	/**
	 * <p>サムネールタイプを返します．</p>
	 * @return サムネールタイプ
	 */
	public ThumbnailType getThumbnailType() {
	    return thumbnailType;
	}
	/**
	 * <p>サムネールタイプをセットします．</p>
	 * @param thumbnailType サムネールタイプ
	 */
	public void setThumbnailType(ThumbnailType thumbnailType) {
	    this.thumbnailType = thumbnailType;
	}
	/**
	 * <p>このリッチコンテンツに対応するサムネールの入力ストリームを返します.</p>
	 *
	 * @param dataStore データストア
	 * @return サムネールの入力ストリーム. サムネールが無い場合はnull
	 * @throws IOException データストアからの読み込みに失敗した場合
	 */
	public InputStream getThumbnailInputStream(DataStore dataStore)
	throws IOException {
		if (this.dataThumbnail == null) {
			return null;
		}
		return dataStore.load(this.dataThumbnail);
	}
	/**
	 * <p>最終更新時間を返します.</p>
	 *
	 * @return 最終更新時間
	 */
	public long getUpdateTime() {
		return this.updateTime;
	}
	/**
	 * <p>最終更新時間をセットします.</p>
	 *
	 * @param updateTime 最終更新時間
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * <p>ノードを返します.</p>
	 *
	 * @return ノード
	 */
	public TreeNode getNode() {
		return this.node;
	}
	/**
	 * <p>ノードをセットします.</p>
	 *
	 * @param node ノード
	 */
	public void setNode(TreeNode node) {
		this.node = node;
	}
	/**
	 * <p>絶対URLを返します.</p>
	 *
	 * @return 絶対URL
	 */
	public String getAbsoluteUrl() {
		return this.absoluteURL;
	}
	/**
	 * <p>絶対URLをセットします.</p>
	 *
	 * @param absoluteURL 絶対URL
	 */
	public void setAbsoluteUrl(String absoluteURL) {
		this.absoluteURL = absoluteURL;
	}
	/**
	 * <p>サムネール更新時間を返します.</p>
	 *
	 * @return サムネール更新時間
	 */
	public long getThumbnailUpdateTime() {
		return this.thumbUpdateTime;
	}
	/**
	 * <p>サムネール更新時間をセットします.</p>
	 *
	 * @param thumbUpdateTime サムネール更新時間
	 */
	public void setThumbnailUpdateTime(long thumbUpdateTime) {
		this.thumbUpdateTime = thumbUpdateTime;
	}
	/**
	 * <p>サムネールが有効な場合はtrueを返します.</p>
	 * @return サムネールが有効な場合はtrue
	 */
	public boolean isValidThumbnail() {
		return this.validThumbnail;
	}
	/**
	 * <p>サムネールが有効な場合はtrueをセットします.</p>
	 * @param valid サムネールが有効な場合はtrue
	 */
	public void setValidThumbnail(boolean valid) {
		this.validThumbnail = valid;
	}
	/**
	 * <p>サムネールを更新します.</p>
	 *
	 * @param dataStore データストア
	 * @param thumbnailIn サムネールの入力ストリーム
	 * @param valid サムネールが有効な場合はtrue
	 * @throws IOException データストアへの保存に失敗した場合
	 */
	public void updateThumbnail(DataStore dataStore,
	        InputStream thumbnailIn, boolean valid)
	throws IOException {
	    if (dataStore == null || thumbnailIn == null) {
	        throw new IllegalArgumentException();
	    }
	    // this.url must already be set, because lastIndexOf is called on it directly.
	    String url2 = this.url;
	    int pos = url2.lastIndexOf("/");
	    if (0 <= pos) {
	        url2 = url2.substring(pos + 1);
	    }
	    pos = url2.lastIndexOf(":");
	    if (0 <= pos) {
	        url2 = url2.substring(pos + 1);
	    }
		// The store name is built as in the constructor, but there is no default-name option here;
		// the key always comes from the last URL segment.
		this.dataThumbnail = dataStore.save(
		        new StringBuilder(".").append(url2).append(".link-thumbnail.png").toString(),
		        thumbnailIn);
		// The time and validity flag change only after save returns, so a failed save leaves the
		// old values in place.
		this.thumbUpdateTime = System.currentTimeMillis();
		this.validThumbnail = valid;
	}
	@Override
	public RichContent copyContent(DataStore sourceStore,
			DataStore destStore)
	throws IOException {
	    if (sourceStore == null || destStore == null) {
	        throw new IllegalArgumentException();
	    }
	    // With a thumbnail, the full constructor saves a new copy into destStore and uses the old
	    // key as the name. Without one, only the URL and update time are carried over, and
	    // validThumbnail stays false and thumbnailType null.
	    InputStream thumbIn = null;
	    try {
	        LinkedContent content = null;
	        if (this.dataThumbnail != null) {
	            thumbIn = sourceStore.load(this.dataThumbnail);
	            content = new LinkedContent(
	                    destStore, this.url, thumbIn,
	                    this.updateTime, this.validThumbnail, this.dataThumbnail,
	                    this.thumbnailType);
	        } else {
	            content = new LinkedContent();
	            content.setUrl(this.url);
	            content.setUpdateTime(this.updateTime);
	        }
	        // The transient node and absolute URL are passed over as they are, because the
	        // constructors leave them null.
	        content.setAbsoluteUrl(this.absoluteURL);
	        content.setNode(this.node);
	        return content;
	    } finally {
	        // The source stream is closed here even when loading or saving throws.
	        TreeNodeDataManager.close(thumbIn);
	        thumbIn = null;
	    }
	}
	@Override
	public RichContent importContent(TreeNode context,
			DataStore sourceStore, DataStore destStore)
	throws IOException {
	    if (context == null || sourceStore == null || destStore == null) {
	        throw new IllegalArgumentException();
	    }
		// The destination node's context chooses the factory, so the target document decides how
		// the content is built. The arguments follow the full constructor's order after the store.
		RichContentFactory factory = context.getRichContentFactory(
		        LinkedContent.class);
		InputStream thumbIn = null;
		try {
			if (this.dataThumbnail != null) {
				thumbIn = sourceStore.load(this.dataThumbnail);
			} else {
				// With no thumbnail, thumbIn stays null and is still passed to the factory.
				thumbIn = null;
			}
			RichContent content = factory.create(
					destStore,
					new Object[] {
							this.url, thumbIn,
							this.updateTime, this.validThumbnail, this.dataThumbnail,
							this.thumbnailType});
			// The result must be a LinkedContent so that it can receive the absolute URL and node;
			// any other type gives IllegalStateException, and the finally block still closes the
			// stream.
			if (!(content instanceof LinkedContent)) {
				throw new IllegalStateException();
			}
			LinkedContent lcontent = (LinkedContent) content;
			lcontent.setAbsoluteUrl(this.absoluteURL);
			lcontent.setNode(this.node);
			return content;
		} finally {
			TreeNodeDataManager.close(thumbIn);
			thumbIn = null;
		}
	}

}
