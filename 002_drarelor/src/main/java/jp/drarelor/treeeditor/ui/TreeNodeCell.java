package jp.drarelor.treeeditor.ui;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.userdocument.UserDocument;

/**
 * このクラスは, TreeEditorPanel で保持されるセルパネルを管理する.
 * 
 * TreeNodeCell は下記の機能範囲を持つ.
 * <UL>
 * <LI>{@link #component}:
 * このノードそのもの表示されるコンポーネント</LI>
 * <LI>{@link #colorProps}:
 * そのコンポーネントの colorable property ({@link ColorProperties}で分離).</LI>
 * <LI>{@link #isDirty}:
 * そのコンポーネントの読み取り専用状態の変更, およびコンテントの種類の変更有無の判定を行う.</LI>
 * </UL>
 * 
 * @param <C> ColorProperties 実装クラスの型
 * @see ColorProperties
 */
public class TreeNodeCell<C extends ColorProperties>
{

    private JComponent component = null;
    private RichContent content;
    private C colorProps = null;

    /**
     * 二つのコンテントデータの内容を比較する.
     * 
     * これは托卵されている Object の実クラス別に同値性の判定を行う.
     * @param c1 一方
     * @param c2 他方
     * @return 同値の場合は true
     * @see #equals(Class, Class)
     */
    public static boolean equals(RichContent c1, RichContent c2)
    {
        // UserDocument は文書の種類ごとに別のコンポーネントで表示する (文書のない本文は text/html)
        String t1 = (c1 instanceof UserDocument) ? ((UserDocument)c1).getContentType() : "text/html";
        // Any content that is not a UserDocument, including null, counts as text/html. Differing
        // types are unequal before any class check.
        String t2 = (c2 instanceof UserDocument) ? ((UserDocument)c2).getContentType() : "text/html";
        if (!java.util.Objects.equals(t1, t2)) {
            return false;
        }
        // Null content is treated as String. With matching types, null against a UserDocument is
        // equal, but null against any other class is not.
        if (c1 == null && c2 == null) {
            return true;
        } else if (c1 == null) {
            return equals(String.class, c2.getClass());
        } else if (c2 == null) {
            return equals(c1.getClass(), String.class);
        }

        if (c1 == c2) {
            return true;    // 同値性
        }

        // Only classes are compared, not data, so two distinct UserDocuments with the same content
        // type count as equal.
        return equals(c1.getClass(), c2.getClass());
    }

    /**
     * 二つのクラスによる托卵データ (カゴ) が同じタイプに属しているかを比較する.
     * 
     * String と UserDocument は同じタイプとして扱う.
     * @param c1 一方
     * @param c2 他方
     * @return 同値タイプの場合は true
     */
    public static boolean equals(Class<?> c1, Class<?> c2)
    {
        if (c1 == null && c2 == null) {
            return true;
        } else if (c1 == null || c2 == null) {
            return false;
        }

        // Classes match only by identity, so a subclass differs from its parent. String and
        // UserDocument are the one interchangeable pair.
        if (c1 == c2) {
            return true;
        } else if (c1.equals(String.class) && c2.equals(UserDocument.class)) {
            return true;
        } else if (c2.equals(String.class) && c1.equals(UserDocument.class)) {
            return true;
        }

        return false;
    }

    /**
     * コンストラクタ.
     * @param component 表示されるコンポーネント
     * @param content 托卵されている caged データ
     * @param colorProps そのコンポーネントの colorable property
     */
    public TreeNodeCell(JComponent component, RichContent content, C colorProps)
    {
        // Content may be null; component and colorProps are required.
        if (component == null || colorProps == null) {
            throw new IllegalArgumentException();
        }

        this.component = component;
        this.content = content;
        this.colorProps = colorProps;
    }

    /**
     * 表示されるコンポーネントを返す.
     * @return 表示コンポーネント
     */
    public JComponent getComponent()
    {
        return this.component;
    }

    /**
     * colorable property を返す.
     * @return colorable property
     */
    public C getColorProps()
    {
        return this.colorProps;
    }

    /**
     * このセルがキャッシュとして変更があるかを判定する.
     * 
     * コンテントの種類の同値性で判定するため,
     * {@link #equals(Object)}での判定では不足である.
     * @param metadataEditable true なら変更を許可
     * @param currentContent 現在表示されている RichContent
     * @return 変更有の場合は true
     */
    public boolean isDirty(boolean metadataEditable, RichContent currentContent)
    {

        // 読み取り専用属性
        if (this.component instanceof FocusableContentComponent) {
            FocusableContentComponent fcc = (FocusableContentComponent)(this.component);
            // An editable state that differs from the requested one makes the cell dirty before
            // content is checked.
            if (fcc.isEditable() != metadataEditable) {
                return true;
            }
        }

        // コンテント
        if (!equals(this.content, currentContent)) {
            return true;
        }

        return false;
    }

}
