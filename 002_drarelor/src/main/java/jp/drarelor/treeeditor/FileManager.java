package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * ファイルアクセス用のマネージャ
 * </p>
 */
public interface FileManager {

    /**
     * サムネイル作成を行います。
     * @param absolutePath 元データのパス。
     * @param in サムネイル作成対象のストリーム。
     * @param size 目的とするサムネイルのサイズ。
     * @return サムネイルのストリーム。
     * @exception IOException I/Oエラーが発生した場合。
     */
    public InputStream createThumbnail(String absolutePath, InputStream in, Dimension size) throws IOException;

    /**
     * 一時ファイルを作成します。
     * @param node 関連付ける内容。
     * @return 一時ファイル。
     * @exception IOException I/Oエラーが発生した場合。
     */
    public File createTempFile(TreeNode node) throws IOException;

    /**
     * 一時ファイルを作成します。
     * @param prefix ファイル名の接頭辞。
     * @param suffix ファイル名の接尾辞。
     * @return 一時ファイル。
     * @exception IOException I/Oエラーが発生した場合。
     */
    public File createTempFile(String prefix, String suffix) throws IOException;

    /**
     * 一時ファイルを作成します。
     * @return 一時ファイル。
     * @exception IOException I/Oエラーが発生した場合。
     */
    public File createTempFile() throws IOException;

    /**
     * 一時ファイルを解放します。
     * @param f 解放すべきファイル。
     */
    public void releaseTempFile(File f);

}
