/*
 * Loads an image resource located relative to a given class, turning both failure cases into
 * IOException instead of a null result.
 */
package jp.drarelor.widget;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * クラスパス上の画像を読み込みます.
 */
public class ImageFetchUtil {

    /**
     * @param c 基準のクラス
     * @param path リソースのパス
     * @return 読み込んだ画像
     * @throws IOException 見つからないか読めないとき
     */
    public static Image getImage(Class<?> c, String path) throws IOException {
        URL url = c.getResource(path);
        // getResource returns null rather than throwing when the path does not resolve.
        if (url == null) {
            throw new IOException("Image not found: " + path);
        }
        Image image = ImageIO.read(url);
        // ImageIO.read returns null when no installed reader recognises the data.
        if (image == null) {
            throw new IOException("Unknown image format: " + path);
        }
        return image;
    }
}
