/*
 * Helpers for Apache HttpClient response entities: one picks the character set from the
 * Content-Type header, the other reads the whole body as text with it.
 */
package jp.drarelor.updater.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * 
 * Apache HttpClient ユーティリティクラスです。
 *
 */
public class HttpClientUtils {

    /**
     * HTTPレスポンスのCharsetを取得します。
     * 
     * @param entity HTTPレスポンス
     * @return Charset（取得できない場合は、UTF-8）
     */
    public static String getCharset(final HttpEntity entity) {
        // Default used when the entity has no Content-Type header or the header has no charset
        // parameter.
        String charset = "utf-8";
        if (entity.getContentType() != null) {
            // The first header element with a charset parameter wins; "text/html;
            // charset=Shift_JIS" gives "Shift_JIS".
            for (HeaderElement elem : entity.getContentType().getElements()) {
                NameValuePair pair = elem.getParameterByName("charset");
                if (pair != null) {
                    charset = pair.getValue();
                    break;
                }
            }
        }
        return charset;
    }
    
    /**
     * HTTPレスポンスのボディの内容を文字列で返します。
     * 
     * @param entity HTTPレスポンス
     * @return HTTPレスポンスのボディに含まれる文字列
     * @throws IllegalStateException 状態異常
     * @throws IOException 入出力例外
     * @throws UnsupportedEncodingException コード変換エンコーディングの不明
     */
    public static String getResponseBody(final HttpEntity entity)
            throws UnsupportedEncodingException,
            IllegalStateException, IOException {
        // A null entity yields this empty string instead of an exception.
        String resBody = "";
        if (entity != null) {
            // An unknown charset name makes this constructor throw UnsupportedEncodingException.
            InputStreamReader reader = new InputStreamReader(entity.getContent(),
                    getCharset(entity));
            try {
                int readSize;
                char[] buf = new char[1024];
                StringBuilder out = new StringBuilder();
                // Reads up to 1024 characters per call until read returns -1; the reader is closed
                // in finally even if reading fails.
                while ((readSize = reader.read(buf)) >= 0) {
                    out.append(buf, 0, readSize);
                }
                resBody = out.toString();
            } finally {
                reader.close();
            }
        }
        return resBody;
    }
}
