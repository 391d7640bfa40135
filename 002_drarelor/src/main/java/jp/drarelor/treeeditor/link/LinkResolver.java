package jp.drarelor.treeeditor.link;

import java.io.IOException;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;

/**
 * リンクを解決するための機能を提供する。
 */
public interface LinkResolver {

    /**
     * このリゾルバが有効かを判定する。
     * @throws IllegalArgumentException URLが指定されていない場合。
     */
    boolean isEnable(Link url);


    /**
     * このリゾルバの有効性を設定する。
     * @throws IllegalArgumentException URLが指定されていない場合。
     */
    void setEnable(Link url, boolean enable);


    /**
     * URLパターンを取得する。
     * @return 対応パターン
     */
    URLPattern getURLPattern();


    /**
     * サムネイルファクトリーを取得する。
     * @throws IllegalArgumentException URLが指定されていない場合。
     */
    ThumbnailFactory getThumbnailFactory(Link url);


    /**
     * 最終更新日を取得する。
     * @param context 設定オブジェクト
     * @param model リンク元の所属モデル
     * @param url リンク先URLまたは相対パス
     * @param optional リンク元のリンクノードコンテントオブジェクト。
     * 必須ではないが、相対パスやノードのUUIDなど情報を取得しやすい。
     */
    long getLastModified(TreeEditorContext context, TreeEditorModel model,
            Link url, LinkedContent optional) throws IOException;


    /**
     * リンク先へのオープンを実行する。
     * @param frame トップレベル枠。必須
     * @param content リンク元のリンクノードコンテントオブジェクト。必須
     * @throws IOException リンク先の解決や開く操作の失敗
     */
    void open(TreeEditorFrame frame, LinkedContent content) throws IOException;


    /**
     * このリンクの参照先を移動させる。
     * @param context 環境
     * @param model リンク元の所有モデル
     * @param node リンク元のリンクノード。必須
     * @param content リンク元のリンクノードコンテントオブジェクト。必須
     * @throws IOException 移動の失敗
     */
    void changePath(TreeEditorContext context, TreeEditorModel model,
            ModelPath newPath, TreeNode node, LinkedContent content) throws IOException;


}
