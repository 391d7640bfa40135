package jp.drarelor.treeeditor.link;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.Link;

/**
 * <p>テキストからサマリテキストとサムネイル（というか概要）を生成可能なファクトリのインターフェースです．</p>
 *
 */
public interface TextThumbnailFactory extends ThumbnailFactory {
	/**
	 * <p>リンクオブジェクトを与えて、サマリを生成します.</p>
	 *
	 * @param context コンテキスト
	 * @param model モデル
	 * @param thumbLink リンクオブジェクト
	 * @param status 処理ステータス
	 * @param reload リロードするキャッシュがあった場合にリロードする場合はtrue
	 * @return サマリ
	 * @throws IOException サマリの生成に失敗した場合
	 */
	public TargetText createSummary(
	        TreeEditorContext context, TreeEditorModel model,
	        Link thumbLink, TaskStatus status, boolean reload) throws IOException;
	/**
	 * <p>リンクオブジェクトを与えて、処理ステータス無しにサマリを生成します.</p>
	 *
	 * @param context コンテキスト
	 * @param model モデル
	 * @param thumbLink リンクオブジェクト
	 * @param reload リロードするキャッシュがあった場合にリロードする場合はtrue
	 * @return サマリ
	 * @throws IOException サマリの生成に失敗した場合
	 * @deprecated 処理ステータスを受け取る {@link #createSummary(TreeEditorContext, TreeEditorModel, Link, TaskStatus, boolean)} を使用してください．
	 */
	@Deprecated
	public TargetText createSummary(
	        TreeEditorContext context, TreeEditorModel model,
	        Link thumbLink, boolean reload) throws IOException;
}
