/*
 * Builds a window that shows eight SelectedValueButton instances under a title label, each in its
 * own row with a name label on the left and a label on the right that echoes the button's current
 * selection. Rows one to four feed string items through DefaultComboBoxModels, differing only in
 * the leading int constructor argument and whether an item is preselected. Rows five to eight feed
 * Color items and install RendererImpl as both list cell renderer and button renderer, and the
 * last two use a DefaultSVButtonModel holding two list models. Every button gets its own
 * SelectionListener, which on each action copies the selected item into its row's label and a
 * message dialog.
 */
package jp.drarelor.tarp.desktop.ui.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.DefaultSVButtonModel;
import jp.drarelor.tarp.desktop.ui.SelectedValueButton;
import jp.drarelor.tarp.desktop.ui.SelectedValueButtonRenderer;

/**
 * SelectedValueButtonのテストプログラムクラス．
 */
public class SelectedValueButtonTest {


    /**
     * メインメソッド.
     *
     * @param args 引数
     */
    public static void main(String [] args) {
        // Any Throwable from theme selection or window construction is printed rather than
        // propagated, so the program ends without a window instead of crashing main with an
        // uncaught error.
        try {
            // The theme is chosen before the constructor runs, so every component created in init
            // is made after this call.
            WidgetMaker.selectThemes(WidgetMaker.PLASTICXP);
            new SelectedValueButtonTest();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * コンストラクタ.
     */
    public SelectedValueButtonTest() {
        // init only assembles the frame. Closing behaviour, sizing and visibility are applied here
        // afterwards.
        JFrame frame = init();
        // EXIT_ON_CLOSE ends the whole JVM when the window closes, which suits a standalone test
        // that owns the process.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // pack sizes the frame from each component's preferred size, including the sizes
        // RendererImpl sets on its inner panel.
        frame.pack();
        frame.setVisible(true);
    }


    /**
     * Lays the content pane out as a three-column grid: column 0 holds row names, column 1 the
     * buttons (weightx 1.0 so they absorb extra width), and column 2 the value labels.
     */
    private JFrame init() {
        JFrame frame = new JFrame("SelectedValueButtonコンポーネントのテスト");
        Container contentPane = frame.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        contentPane.setLayout(layout);
        // One constraints object is reused for every cell. This works because GridBagLayout keeps
        // its own copy on each add or setConstraints, so later edits to c do not move cells
        // already placed.
        GridBagConstraints c = new GridBagConstraints();

        // The title row spans all three columns (gridwidth 3) and has weighty 0.0, so extra height
        // goes to the button rows, which use weighty 1.0.
        c.gridheight = 1;
        c.gridwidth  = 3;
        c.weightx  = 1.0;
        c.weighty  = 0.0;
        c.fill    = GridBagConstraints.BOTH;
        c.insets  = new Insets(8, 8, 8, 8);
        c.gridx   = 0;
        c.gridy   = 0;
        JComponent message = new JLabel("SelectedValueButton Test");
        contentPane.add(message, c);
        // This registers the same constraints that add already passed, so the cell's placement is
        // unchanged.
        layout.setConstraints(message, c);

        // gridwidth must drop back to 1 here, or the name label would inherit the title's
        // three-column span.
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        JLabel label = new JLabel("Default(Button)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        JLabel currentValueLabel;
        SelectedValueButton button;
        DefaultComboBoxModel comboBoxModel;

        // Only gridx and gridy change relative to the name label. gridwidth stays at 1 from the
        // earlier step.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
        // The initial text matches the placeholder SelectionListener writes when nothing is
        // selected, so the label reads the same before and after an empty selection.
        currentValueLabel = new JLabel("(未選択)");
        comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement("りんご");
        comboBoxModel.addElement("ごりら");
        comboBoxModel.addElement("らっぱ");
        // Clearing the selection starts this button with a null item. In the Color rows below, a
        // null value is what makes RendererImpl draw its empty white swatch.
        comboBoxModel.setSelectedItem(null);
        button =  new SelectedValueButton(comboBoxModel);
        // The listener receives this row's own button and label, so each row updates only its own
        // label.
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy = 1;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);

        // Row 2 repeats row 1's items and null selection. It differs only in the button
        // constructor, which is handed a leading int.
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 2;
        label = new JLabel("Default(ComboBox)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        // From here on, gridy is set only on the name-label step and carried over to the button
        // and value-label cells of the same row.
        currentValueLabel = new JLabel("(未選択)");
        comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement("りんご");
        comboBoxModel.addElement("ごりら");
        comboBoxModel.addElement("らっぱ");
        comboBoxModel.setSelectedItem(null);
        button =  new SelectedValueButton(
            1, comboBoxModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 3;
        label = new JLabel("Default(Button,Selected)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        currentValueLabel = new JLabel("(未選択)");
        comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement("りんご");
        comboBoxModel.addElement("ごりら");
        comboBoxModel.addElement("らっぱ");
        // The model preselects the third item. Assuming the button reads its model's selection, a
        // press with no new choice reports that item.
        comboBoxModel.setSelectedItem("らっぱ");
        button =  new SelectedValueButton(comboBoxModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 4;
        label = new JLabel("Default(ComboBox,Selected)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        currentValueLabel = new JLabel("(未選択)");
        comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement("りんご");
        comboBoxModel.addElement("ごりら");
        comboBoxModel.addElement("らっぱ");
        comboBoxModel.setSelectedItem("らっぱ");
        button =  new SelectedValueButton(
            1, comboBoxModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);

        // カスタムレンダラのテスト
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 5;
        label = new JLabel("Custom(Button)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        // Every item in this model is a Color, which RendererImpl requires because it casts each
        // non-null value to Color.
        currentValueLabel = new JLabel("(未選択)");
        comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement(Color.red);
        comboBoxModel.addElement(Color.blue);
        comboBoxModel.addElement(Color.yellow);
        comboBoxModel.setSelectedItem(Color.yellow);
        button =  new SelectedValueButton(comboBoxModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        // The list renderer and the button renderer are separate RendererImpl instances. Each
        // render call rewrites its instance's border, opacity and inner panel, so separate
        // instances keep list drawing from disturbing button drawing.
        button.setListCellRenderer(new RendererImpl());
        SelectedValueButtonRenderer renderer = new RendererImpl();
        button.setButtonRenderer(renderer);
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);



        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 6;
        label = new JLabel("Custom(ComboBox)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        currentValueLabel = new JLabel("(未選択)");
        comboBoxModel = new DefaultComboBoxModel();
        comboBoxModel.addElement(Color.red);
        comboBoxModel.addElement(Color.blue);
        comboBoxModel.addElement(Color.yellow);
        comboBoxModel.setSelectedItem(Color.yellow);
        button =  new SelectedValueButton(
            1, comboBoxModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        button.setListCellRenderer(new RendererImpl());
        renderer = new RendererImpl();
        button.setButtonRenderer(renderer);
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);



        // カスタムレンダラのテスト
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 7;
        label = new JLabel("Custom(Button,nocaption)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        currentValueLabel = new JLabel("(未選択)");
        // Instead of a combo box model, this row builds the button from a DefaultSVButtonModel
        // filled with two DefaultListModels of three and four colours. No item is selected
        // explicitly.
        DefaultSVButtonModel buttonModel = new DefaultSVButtonModel();
        DefaultListModel listModel1 = new DefaultListModel();
        listModel1.addElement(Color.red);
        listModel1.addElement(Color.blue);
        listModel1.addElement(Color.yellow);
        // Only the list model is passed here, whereas row 8 passes a string alongside each list
        // model. That is the only difference between the two rows.
        buttonModel.add(listModel1);
        DefaultListModel listModel2 = new DefaultListModel();
        listModel2.addElement(Color.black);
        listModel2.addElement(Color.white);
        listModel2.addElement(Color.cyan);
        listModel2.addElement(Color.magenta);
        buttonModel.add(listModel2);
        button =  new SelectedValueButton(buttonModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        button.setListCellRenderer(new RendererImpl());
        renderer = new RendererImpl();
        button.setButtonRenderer(renderer);
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);



        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 8;
        label = new JLabel("Custom(Button,caption)");
        contentPane.add(label, c);
        layout.setConstraints(label, c);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        currentValueLabel = new JLabel("(未選択)");
        buttonModel = new DefaultSVButtonModel();
        listModel1 = new DefaultListModel();
        listModel1.addElement(Color.red);
        listModel1.addElement(Color.blue);
        listModel1.addElement(Color.yellow);
        // Each list model is added together with a string, in the same order as row 7's models.
        buttonModel.add("項目1", listModel1);
        listModel2 = new DefaultListModel();
        listModel2.addElement(Color.black);
        listModel2.addElement(Color.white);
        listModel2.addElement(Color.cyan);
        listModel2.addElement(Color.magenta);
        buttonModel.add("項目2", listModel2);
        button =  new SelectedValueButton(buttonModel);
        button.addActionListener(new SelectionListener(
            button, currentValueLabel));
        button.setListCellRenderer(new RendererImpl());
        renderer = new RendererImpl();
        button.setButtonRenderer(renderer);
        contentPane.add(button, c);
        layout.setConstraints(button, c);

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.fill  = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        contentPane.add(currentValueLabel, c);
        layout.setConstraints(currentValueLabel, c);


        // The frame is returned unpacked and hidden. The constructor does both.
        return frame;
    }


    /**
     * アクションリスナの内部クラス.
     *
     */
    private class SelectionListener implements ActionListener {


        /**
         * Both fields are fixed at construction and never null, so actionPerformed can use them
         * without checks.
         */
        private SelectedValueButton button;
        private JLabel valueLabel;


        /**
         * コンストラクタ.
         *
         * @param button 選択値保持ボタン
         * @param valueLabel 現在の選択値を表示するラベル
         */
        public SelectionListener(
            SelectedValueButton button, JLabel valueLabel) {
            super();
            // Null arguments are rejected at construction, so a missing button or label fails when
            // the row is built rather than on the first click.
            if ( (button == null) || (valueLabel == null) ) {
                throw new IllegalArgumentException();
            }

            this.button = button;
            this.valueLabel = valueLabel;
        }


        /**
         * ボタンが押された場合の処理.
         *
         * @param event イベントオブジェクト
         */
        public void actionPerformed(ActionEvent event) {
            // The selection is read when the action fires, not cached, so the label always shows
            // the button's state at the moment of the press.
            Object o = button.getSelectedItem();
            String value = "(未選択)";
            // A null selection keeps the placeholder. Otherwise toString is used, so Color items
            // appear as java.awt.Color[r=...,g=...,b=...].
            if (o != null) {
                value = o.toString();
            }

            valueLabel.setText(value);
            // The dialog is modal and centred over the button, so each press blocks until it is
            // dismissed.
            JOptionPane.showMessageDialog(
                button, "Selected: " + value);
        }

    }


    /**
     * レンダラのサブクラス（リストセルとボタンセルで共有）.
     *
     */
    private class RendererImpl
        extends JPanel
        implements ListCellRenderer, SelectedValueButtonRenderer {


        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;


        /**
         * Only innerPanel is drawn as the colour swatch. The outer panel supplies padding, the
         * selection background and the focus border in lists.
         */
        private JPanel innerPanel;


        /**
         * コンストラクタ.
         *
         */
        public RendererImpl() {
            // The 4-pixel empty border on every side is what getButtonRendererComponent subtracts
            // (4 + 4 = 8 per axis) when sizing the swatch.
            super(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            innerPanel = new JPanel();
            add(innerPanel, BorderLayout.CENTER);
        }


        /**
         * ListCellRendererインタフェースのメソッド.
         *
         * @return Component
         * @param list JList
         * @param value Object
         * @param index int
         * @param isSelected boolean
         * @param cellHasFocus boolean
         */
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

            // List cells always get a fixed 16 by 16 swatch, whatever the list's width.
            setValueToPanel(value, new Dimension(16, 16));

            // Opacity must be switched off again for unselected cells. Because the same instance
            // is reused for every cell, a blue background would otherwise carry over from the last
            // selected cell.
            if (isSelected) {
                this.setOpaque(true);
                this.setBackground(Color.blue);
            } else {
                this.setOpaque(false);
            }

            // A 1-pixel orange line plus a 3-pixel gap adds up to the same 4 pixels as the plain
            // empty border, so the swatch does not shift when focus moves.
            if (cellHasFocus) {
                this.setBorder(new CompoundBorder(
                    BorderFactory.createLineBorder(Color.orange),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3)));
            } else {
                this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            }


            // Returning this, a single mutable panel, is the usual renderer pattern: the list
            // paints it for each cell right after this call, so its state only has to last for one
            // paint.
            return this;
        }


        /**
         * SelectedValueButtonRendererインタフェースのメソッド.
         *
         * @return Component
         * @param button SelectedValueButton
         * @param value Object
         * @param bounds Rectangle
         * @param borderTgl boolean
         */
        public Component getButtonRendererComponent(
            SelectedValueButton button, Object value, Rectangle bounds,
            boolean borderTgl) {
            // The swatch size is derived from the given bounds. For example, bounds of 100 by 24
            // give an inner size of 92 by 16. Bounds under 8 pixels on an axis yield a negative
            // size, which is passed on unchanged.
            Dimension size = bounds.getSize();
            setValueToPanel(value, new Dimension(size.width - 8, size.height - 8));

            // Only the inner panel is returned, so the outer border, opacity and blue selection
            // background set by the list path are not part of the button's image.
            return innerPanel;
        }


        private void setValueToPanel(Object value, Dimension size) {

            // A null size is rejected before any panel state is touched, so a failed call leaves
            // the previous swatch intact.
            if (size == null) {
                throw new IllegalArgumentException();
            }

            // A null value, such as an unselected button, is drawn as a white swatch with a light
            // grey outline to tell it apart from a real colour.
            if (value == null) {
                innerPanel.setBorder(
                    BorderFactory.createLineBorder(Color.lightGray));
                innerPanel.setBackground(Color.white);
            } else {
                innerPanel.setBorder(
                    BorderFactory.createLineBorder(Color.darkGray));
                // Any non-Color item in the model throws ClassCastException here, during painting.
                Color col = (Color)value;
                innerPanel.setBackground(col);
            }
            // Setting minimum, maximum and preferred to the same size pins the swatch for layouts
            // that honour these hints, such as the outer BorderLayout when packing.
            innerPanel.setMinimumSize(size);
            innerPanel.setMaximumSize(size);
            innerPanel.setPreferredSize(size);
        }
    }


}
