package jp.drarelor.treeeditor.link;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.Link;

/**
 * サムネイルの作成に画像を用いる場合もあるファクトリ。
 */
public interface ImageThumbnailFactory extends ThumbnailFactory {

    /**
     * サムネイル画像を生成する。
     */
    TargetImage createThumbnail(
            TreeEditorContext context,
            TreeEditorModel model,
            Link url,
            TaskStatus status,
            boolean forceUpdate) throws IOException;

    /**
     * サムネイル画像を生成する。
     */
    @Deprecated
    TargetImage createThumbnail(
            TreeEditorContext context,
            TreeEditorModel model,
            Link url,
            boolean forceUpdate) throws IOException;

}
