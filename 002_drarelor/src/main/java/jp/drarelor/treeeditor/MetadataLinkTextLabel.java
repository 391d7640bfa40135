/*
 * Text label for a node's link metadata. The static getTextFrom reads the linked content's
 * thumbnail stream from the data store as UTF-8 text, and the constructor hands that text to
 * LinkTextLabel before it stores the metadata index. getContent resolves the same index again on
 * each call and returns the LinkedContent there, or null when the metadata or a link content is
 * missing.
 */
package jp.drarelor.treeeditor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.drarelor.treeeditor.link.LinkedContent;

/**
 * リンクを含むノードのテキストラベルです．
 */
public class MetadataLinkTextLabel extends LinkTextLabel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * 表示文字列を取得します．
     * @param dataStore データストア
     * @param node ノード
     * @param metadataIndex メタデータのインデックス
     * @return 表示文字列を取得します．
     * @throws IllegalArgumentException 引数の <code>dataStore</code> または
     * <code>node</code> が <code>null</code> の時
     */
    public static String getTextFrom(DataStore dataStore, TreeNode node, int metadataIndex) {
        
        // Both arguments are checked before any stream is opened.
        if ((dataStore == null) || (node == null)) {
            throw new IllegalArgumentException();
        }
        
        InputStream in = null;
        try {
            // With no metadata at the index the method returns null without opening a stream.
            Metadata mt = node.getMetadata(metadataIndex);
            if (mt == null) {
                return null;
            }
            LinkedContent content = (LinkedContent)mt.getContent();
            in = content.getThumbnailInputStream(dataStore);
            // The lines are read as UTF-8 and joined with no separator, so thumbnail text "ab\ncd"
            // becomes "abcd".
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            StringBuffer ret = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                ret.append(line);
            }
            return ret.toString();
        } catch (IOException e) {
            // An IO failure is rethrown unchecked, with the original IOException as its cause.
            throw new RuntimeException(e);
        } finally {
            // Reached on every exit, including the early null return, where in has not been
            // assigned yet.
            TreeNodeDataManager.close(in);
            in = null;
        }
        
    }
    
    private int metadataIndex;
    
    /**
     * インスタンスを生成します．
     * @param context 編集のコンテキスト
     * @param editorPanel 編集パネル
     * @param panel 関連するノードパネル
     * @param node 関連するノード
     * @param metadataIndex メタデータのインデックス
     * @param editable 編集を反映する場合は <code>true</code>
     */
    public MetadataLinkTextLabel(TreeEditorContext context, ITreeEditorPanel editorPanel,
            TreeNodePanel panel, TreeNode node, int metadataIndex, boolean editable) {
        
        // The text has to be computed inside the super call, which must come first, so getTextFrom
        // uses the constructor argument rather than the metadataIndex field, which is not yet set.
        super(getTextFrom(editorPanel.getModel().getDataStore(), node, metadataIndex),
                context, editorPanel, panel, node, editable);
        
        this.metadataIndex = metadataIndex;
    }
    
    /**
     * メタデータに対応するコンテンツを取得します．
     * @return コンテンツを取得します．
     */
    @Override
    protected LinkedContent getContent() {
        
        // Resolved on each call, so the result follows the node's current metadata at this index.
        Metadata mt = this.node.getMetadata(this.metadataIndex);
        if (mt == null) {
            return null;
        }
        RichContent content = mt.getContent();
        if (content == null) {
            return null;
        }
        if (!(content instanceof LinkedContent)) {
            return null;
        }
        return (LinkedContent)content;
        
    }
    
}
