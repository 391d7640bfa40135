/*
 * Renders cells of the search result table. Integer values from column 0 render as text, with a
 * negative value marking a category header row shown blank. SearchItem and SearchCategory values
 * from column 1 render either as this label with their text or, when they supply an image, as a
 * new image component painted by ImageRendererComponent. Items and categories get different
 * background colours, and selected or focused cells are drawn on blue.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SearchResultRenderer extends JLabel
        implements TableCellRenderer {
//---------------------------------------- インナー定数
    /** コンポーネントのシリアルバージョンUID */
    private static final long serialVersionUID = 1L;
    private static final Color BACKGROUND_ITEM = Color.white;
    private static final Color BACKGROUND_CATEGORY = Color.lightGray;

    /**
     * Image cell for an item: it starts with the item's full-size image and asks the item for a
     * scaled version whenever it is painted at another size.
     */
    private class SearchItemImageComponent extends ImageRendererComponent {
        /** コンポーネントシリアルバージョンUID */
        private static final long serialVersionUID = 1L;

        private SearchItem object;

        public SearchItemImageComponent(SearchItem object) throws IOException, InterruptedException {
            // Not lazy, so the initial image from init is kept until the painted size differs.
            super(false);
            if (object == null) throw new IllegalArgumentException();
            this.object = object;
            init(object.getImage(this, null));
            setBackground(BACKGROUND_ITEM);
        }

        @Override
        protected Image getImage(Dimension size) throws IOException, InterruptedException {
            return this.object.getImage(this, size);
        }
    } 

    /**
     * Image cell for a category header, drawn on the category background and rescaled the same way
     * as item cells.
     */
    private class SearchCategoryImageComponent extends ImageRendererComponent {
        /** コンポーネントシリアルバージョンUID */
        private static final long serialVersionUID = 1L;

        private SearchCategory object;

        public SearchCategoryImageComponent(SearchCategory object) throws IOException, InterruptedException {
            super(false);
            if (object == null) throw new IllegalArgumentException();
            this.object = object;
            init(object.getImage(this, null));
            setBackground(BACKGROUND_CATEGORY);
        }

        @Override
        protected Image getImage(Dimension size) throws IOException, InterruptedException {
            return this.object.getImage(this, size);
        }
    }

//---------------------------------------- コンストラクタ
    public SearchResultRenderer() {
        super();
        setOpaque(true);
    }

//---------------------------------------- TableCellRenderer のインターフェース上の公開インスタンスメソッド
    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // The foreground only affects the label path; image components paint no text.
        if (isSelected || hasFocus) {
            setForeground(Color.white);
        } else {
            setForeground(Color.black);
        }

        try {
            ImageRendererComponent comp = null;
            if (value instanceof SearchItem) {
                SearchItem item = (SearchItem) value;
                // The full-size image is fetched here only to choose between text and image; the
                // image component fetches it again, which DefaultSearchItem serves from its cached
                // copy.
                Image image = item.getImage(table, null);
                if (image == null) {
                    if (isSelected || hasFocus) {
                        setBackground(Color.blue);
                    } else {
                        setBackground(BACKGROUND_ITEM);
                    }
                    setText(item.getText());
                    return this;
                }
                // A new component is built for each call, so image cells carry nothing over from
                // earlier cells, while this shared label has its background and text reset on
                // every path.
                comp = new SearchItemImageComponent(item);
            } else if (value instanceof SearchCategory) {
                SearchCategory cate = (SearchCategory) value;
                Image image = cate.getImage(table, null);
                if (image == null) {
                    if (isSelected || hasFocus) {
                        setBackground(Color.blue);
                    } else {
                        setBackground(BACKGROUND_CATEGORY);
                    }
                    setText(cate.getText());
                    return this;
                }
                comp = new SearchCategoryImageComponent(cate);
            } else if (value instanceof Integer) {
                int num = (Integer) value;
                // Negative numbers come from category header rows, which have no line number.
                if (num < 0) {
                    if (isSelected || hasFocus) {
                        setBackground(Color.blue);
                    } else {
                        setBackground(BACKGROUND_CATEGORY);
                    }
                    setText("");
                    return this;
                }
                if (isSelected || hasFocus) {
                    setBackground(Color.blue);
                } else {
                    setBackground(BACKGROUND_ITEM);
                }
                setText(value.toString());
                return this;
            } else {
                // Any other value type, including null, is rejected.
                throw new IllegalArgumentException();
            }
            
            comp.setSelected(isSelected);
            comp.setHasFocus(hasFocus);
            return comp;
        } catch (InterruptedException e) {
            // Loading failures are rethrown unchecked because the renderer interface declares no
            // checked exceptions.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
