package jp.drarelor.treeeditor.userdocument;

import java.io.IOException;

/**
 * ユーザー独自文書定義を初期化するオブジェクト。
 */
public interface UserDocumentInitializer {
	/**
	 * 新しいユーザー独自文書定義を初期化する。
	 * 
	 * @param document 初期化する{@link UserDocument}。
	 * @throws IOException I/O例外が発生した場合。
	 */
	void initialize(final UserDocument document) throws IOException;
}
