/*
 * Shows text read from the file that a node's link content points to. The static getTextFrom reads
 * that text through the data store, and the constructor reads it once and passes it to the
 * superclass along with the editor parts. getContent returns the node's content only when it is
 * link content.
 */
package jp.drarelor.treeeditor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.drarelor.treeeditor.link.LinkedContent;

/**
 * リンクされたファイルを参照するテキストの表示に対するラベル。
 * リンクの対象はノードのコンテンツとして格納されている。
 */
public class NodeLinkTextLabel extends LinkTextLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * 対象となるノードのリンクに対応したテキストを取得する
	 * @param dataStore 読み込み元データのストア
	 * @param node 対象
	 * @return 読み込まれたテキスト
	 */
	public static String getTextFrom(DataStore dataStore, TreeNode node) {
		if(dataStore == null || node == null) {
			throw new IllegalArgumentException();
		}

    	InputStream in = null;
    	try {
    		// The node's content must be link content for this cast. The text is read from the
    		// link's thumbnail stream and decoded as UTF-8.
    		LinkedContent content = (LinkedContent)node.getContent();
        	in = content.getThumbnailInputStream(dataStore);
        	BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

        	String line = null;
        	StringBuffer ret = new StringBuffer();
        	// readLine strips line terminators, so the lines are appended with no separator: "a"
        	// and "b" become "ab".
        	while((line = reader.readLine()) != null) {
        		ret.append(line);
        	}

        	return ret.toString();

    	} catch(IOException e) {
    		// I/O failures are rethrown as unchecked exceptions, and the finally block closes the
    		// stream in every case.
    		throw new RuntimeException(e);
    	} finally {
    		TreeNodeDataManager.close(in);
    		in = null;
    	}
	}

	public NodeLinkTextLabel(TreeEditorContext context, ITreeEditorPanel editorPanel, TreeNodePanel panel, TreeNode node, boolean editable) {
		// The text is read here, once, before the superclass constructor runs.
		super(NodeLinkTextLabel.getTextFrom(editorPanel.getModel().getDataStore(), node), context, editorPanel, panel, node, editable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected LinkedContent getContent() {
		RichContent content = node.getContent();
		if(content == null) {
			return null;
		}
		if(!(content instanceof LinkedContent)) {
			return null;
		}
		return (LinkedContent)content;
	}
}
