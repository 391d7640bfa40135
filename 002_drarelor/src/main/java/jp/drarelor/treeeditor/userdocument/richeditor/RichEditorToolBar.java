/*
 * Builds a set of text-formatting controls for the rich text editors of a tree editor and shows or
 * hides them on the frame's shared custom toolbar. The controls are bold, italic and underline
 * toggles, font family and size combo boxes, foreground and background colour boxes, and a style
 * reset button. setActive hands the focused RichEditor to every control and then adds the controls
 * to the toolbar or removes them. The static setCharacterAttr methods decide where a change goes.
 * When more than one tree node is selected, each edit is applied to the whole text of every
 * selected node's RichEditor. Otherwise they return false, and each action then changes only its
 * own editor's selection or typing attributes.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.ToolbarButton;
import jp.drarelor.tarp.desktop.ui.ToolbarToggleButton;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.ui.CustomToolBarGroup;
import jp.drarelor.treeeditor.ui.FontFamilyComboBox;
import jp.drarelor.treeeditor.ui.FontSizeComboBox;

public class RichEditorToolBar {

    /**
     * Applies a fixed attribute set over the whole text of every selected node by wrapping it in a
     * CharacterAttrModifier. The attributes are merged into the existing ones rather than
     * replacing them. Returns the same result as the modifier overload.
     */
    public static boolean setCharacterAttr(
            TreeEditorFrame frame,
            RichEditor richEditor,
            AttributeSet attrs) {
        if (richEditor == null || attrs == null) {
            throw new IllegalArgumentException();
        }
        return setCharacterAttr(frame, richEditor, new CharacterAttrModifier() {
            @Override
            public void modifyStyle(StyledDocument doc, int start, int end) {
                if (doc == null) {
                    throw new IllegalArgumentException();
                }
                // The second argument of setCharacterAttributes is a length. The loop below always
                // passes start 0 and end doc.getLength(), so here it covers the whole document.
                doc.setCharacterAttributes(start, end, attrs, false);
            }
        });
    }

    /**
     * Callback that changes the character attributes of one document over a range. It lets each
     * action decide how existing attributes are combined with the new value.
     */
    public interface CharacterAttrModifier {
        public void modifyStyle(StyledDocument doc, int start, int end);
    }

    /**
     * Returns true only when two or more nodes are selected; the modifier then runs on each of
     * them. A return of false tells the caller to fall back to the single active editor. For
     * example, with three nodes selected, all three documents are restyled and the call returns
     * true. With one node selected, nothing changes and the call returns false.
     */
    public static boolean setCharacterAttr(
            TreeEditorFrame frame,
            RichEditor richEditor,
            CharacterAttrModifier attrs) {
        if (richEditor == null || attrs == null) {
            throw new IllegalArgumentException();
        }
        TreeNode[] nodes = frame.getITreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
        if (nodes == null) {
            return false;
        }
        // A single selected node is not handled here, so the caller can respect the partial text
        // selection inside that one editor.
        if (nodes.length <= 1) {
            return false;
        }
        for (TreeNode node : nodes) {
            ITreeNodePanel nodePanel = frame.getTreeEditorPanel().getPanel(node);
            // Nodes without a panel, or whose content is not a RichEditor, are skipped silently.
            // They still count toward the two-node threshold above.
            if (nodePanel == null) {
                continue;
            }
            JComponent comp = nodePanel.getContentComponent();
            if (comp instanceof RichEditor == false) {
                continue;
            }
            RichEditor editor = (RichEditor)comp;
            StyledDocument doc = (StyledDocument)editor.getDocument();
            attrs.modifyStyle(doc, 0, doc.getLength());
        }
        return true;
    }

    /**
     * Width caps passed to CustomToolBarGroup.limitSize for the two combo boxes.
     */
    private final int MAXIMUM_FONT_FAMILY_WIDTH = 200;
    private final int MAXIMUM_FONT_SIZE_WIDTH = 100;
    private TreeEditorFrame frame;
    /**
     * Components in the order they are meant to appear. They stay off the toolbar until setActive
     * receives an editor. An entry can later be swapped for the separator the toolbar itself
     * created.
     */
    private List<Component> toolBarItems;
    private BoldAction boldAction;
    private ItalicAction italicAction;
    private UnderlineAction underlineAction;
    private FontFamilyAction fontFamilyAction;
    private FontSizeAction fontSizeAction;
    private ForegroundColorBox foregroundColorBox;
    private BackgroundColorBox backgroundColorBox;
    private StyleResetAction styleResetAction;

    /**
     * Builds every control once and records it in toolBarItems, in display order. Nothing is
     * placed on the frame's toolbar until setActive is called.
     */
    protected RichEditorToolBar(TreeEditorFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        this.frame = frame;
        toolBarItems = new ArrayList<Component>();
        boldAction = null;
        italicAction = null;
        underlineAction = null;
        fontFamilyAction = null;
        fontSizeAction = null;
        foregroundColorBox = null;
        backgroundColorBox = null;
        styleResetAction = null;

        boldAction = new BoldAction();
        add(new ToolbarToggleButton(boldAction));
        italicAction = new ItalicAction();
        add(new ToolbarToggleButton(italicAction));
        underlineAction = new UnderlineAction();
        add(new ToolbarToggleButton(underlineAction));
        addSeparator();
        fontFamilyAction = new FontFamilyAction();
        // The combo box and its action refer to each other. The action's comboBox field stays null
        // until this assignment, and the action's handlers return early while it is null.
        FontFamilyComboBox fComboBox = new FontFamilyComboBox(fontFamilyAction);
        fontFamilyAction.comboBox = fComboBox;
        CustomToolBarGroup.limitSize(fComboBox, MAXIMUM_FONT_FAMILY_WIDTH);
        add(fComboBox);
        fontSizeAction = new FontSizeAction();
        FontSizeComboBox comboBox = new FontSizeComboBox(fontSizeAction);
        fontSizeAction.comboBox = comboBox;
        CustomToolBarGroup.limitSize(comboBox, MAXIMUM_FONT_SIZE_WIDTH);
        add(comboBox);
        addSeparator();
        foregroundColorBox = new ForegroundColorBox(frame);
        add(foregroundColorBox);
        backgroundColorBox = new BackgroundColorBox(frame);
        add(backgroundColorBox);
        addSeparator();
        styleResetAction = new StyleResetAction();
        ToolbarButton button = new ToolbarButton(styleResetAction);
        // The reset button's border is turned off on every platform except Windows.
        if (!WidgetMaker.isWindows()) {
            button.setBorderPainted(false);
        }
        add(button);
    }

    /**
     * Installs the given editor, or null, on every control, then syncs the toolbar. With a
     * non-null editor, missing items are added; with null, items already present are removed.
     * Calling it again with an editor while the items are shown changes only the installed editor.
     */
    public void setActive(RichEditor activeEditor) {
        boolean active = false;
        if (activeEditor != null) {
            active = true;
        }
        if (boldAction != null) {
            boldAction.install(activeEditor);
        }
        if (italicAction != null) {
            italicAction.install(activeEditor);
        }
        if (underlineAction != null) {
            underlineAction.install(activeEditor);
        }
        if (fontFamilyAction != null) {
            fontFamilyAction.install(activeEditor);
        }
        if (fontSizeAction != null) {
            fontSizeAction.install(activeEditor);
        }
        if (foregroundColorBox != null) {
            foregroundColorBox.install(activeEditor);
        }
        if (backgroundColorBox != null) {
            backgroundColorBox.install(activeEditor);
        }
        if (styleResetAction != null) {
            styleResetAction.install(activeEditor);
        }
        CustomToolBarGroup toolBar = frame.getCustomToolBar();
        Map<Component, Component> replaceComps = new HashMap<Component, Component>();
        for (Component item : toolBarItems) {
            int index = toolBar.getComponentIndex(item);
            // An index of 0 or more means the item is already on the toolbar, so it is not added
            // twice.
            if (active) {
                if (index >= 0) {
                    continue;
                }
                Component added = null;
                // CustomToolBarGroup.addSeparator creates its own separator instead of adding
                // ours. The toolbar's children are recorded before the call, and whichever child
                // is new afterwards is taken as the added separator.
                if (item instanceof JSeparator) {
                    HashSet<Component> oldSet = new HashSet<Component>();
                    for (int i = 0; i < toolBar.getComponentCount(); i++) {
                        oldSet.add(toolBar.getComponent(i));
                    }
                    toolBar.addSeparator();
                    for (int i = 0; i < toolBar.getComponentCount(); i++) {
                        Component comp = toolBar.getComponent(i);
                        if (!oldSet.contains(comp)) {
                            added = comp;
                        }
                    }
                } else {
                    added = toolBar.add(item);
                }
                if (added == null) {
                    continue;
                }
                // When the toolbar added the item itself, no replacement is needed. Only a
                // different component, such as the toolbar's own separator, is recorded.
                if (added.equals(item)) {
                    continue;
                }
                replaceComps.put(item, added);
            } else {
                if (index < 0) {
                    continue;
                }
                toolBar.remove(item);
            }
        }
        // Swaps each stored placeholder for the component the toolbar actually holds, keeping its
        // position. A later setActive(null) can then find that component and remove it. Doing the
        // swap after the loop avoids changing toolBarItems while it is being iterated.
        for (Component old : replaceComps.keySet()) {
            int index = toolBarItems.indexOf(old);
            if (index < 0) {
                continue;
            }
            toolBarItems.remove(index);
            toolBarItems.add(index, replaceComps.get(old));
        }
        toolBar.repaint();
    }

    /**
     * Removes the controls from the toolbar and detaches every editor before forgetting the items.
     * After this call, setActive has no items left to show.
     */
    public void dispose() {
        setActive(null);
        toolBarItems.clear();
    }

    private void add(JComponent comp) {
        if (comp == null) {
            throw new IllegalArgumentException();
        }
        toolBarItems.add(comp);
    }

    private void addSeparator() {
        toolBarItems.add(new JSeparator());
    }

    // FontAttrs変更アクション
    private class BoldAction extends StyledEditorKit.BoldAction implements RichEditorListener {

        private static final long serialVersionUID = 1L;
        /**
         * Tracks the currently installed editor and registers this action as its
         * RichEditorListener, which lets selectionChanged keep the toggle state in step.
         */
        private RichEditorContext context = new RichEditorContext(this);

        public BoldAction() {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Icon icon = new ImageIcon(tk.getImage(RichEditorToolBar.class.getClassLoader().
                    getResource("jp/drarelor/tarp/desktop/icons/text_bold.png")));
            putValue(SMALL_ICON, icon);
            putValue(NAME, "");
            putValue(SHORT_DESCRIPTION, "太字");
        }

        /**
         * Installing null detaches the toggle from any editor.
         */
        public void install(RichEditor richEditor) {
            context.install(richEditor);
        }

        /**
         * The new bold value is the opposite of the button's current state. The selection is
         * captured before the attributes change and handed to RichEditor.update afterwards. For
         * multiple nodes the whole text of each node is changed; otherwise the inherited
         * StyledEditorKit method applies it to the active editor.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            RichEditor richEditor = context.getCurrent();
            TextSelection selection = TextSelection.getSelection(frame, richEditor);
            MutableAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setBold(attrs, !ToolbarButton.isSelected(this));
            boolean r = RichEditorToolBar.setCharacterAttr(frame, richEditor, attrs);
            if (!r) {
                setCharacterAttributes(richEditor, attrs, false);
            }
            RichEditor.update(richEditor, selection);
        }

        /**
         * The toggle shows bold only when every font under the selection agrees. For example, a
         * selection covering bold and plain runs gives the set {true, false} of size 2, so the
         * button is shown off. Clicking it then makes the whole selection bold. An empty set also
         * leaves the button off.
         */
        @Override
        public void selectionChanged(
                RichEditor source,
                List<Element> targetElements, String targetElement,
                AttributeSet selected) {
            if (source == null || targetElements == null || selected == null) {
                throw new IllegalArgumentException();
            }
            Set<Boolean> selectedModes = new HashSet<Boolean>();
            for (Font font : RichEditorKit.getRelatedFonts(
                    source, targetElements, targetElement, selected)) {
                selectedModes.add(font.isBold());
            }
            boolean mode = false;
            if (selectedModes.size() == 1) {
                mode = selectedModes.iterator().next();
            }
            ToolbarButton.setSelected(this, mode);
        }

    }

    /**
     * Same flow as the bold toggle, but for the italic flag of the related fonts.
     */
    private class ItalicAction extends StyledEditorKit.ItalicAction implements RichEditorListener {

        private static final long serialVersionUID = 1L;
        private RichEditorContext context = new RichEditorContext(this);

        public ItalicAction() {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Icon icon = new ImageIcon(tk.getImage(RichEditorToolBar.class.getClassLoader().
                    getResource("jp/drarelor/tarp/desktop/icons/text_italic.png")));
            putValue(SMALL_ICON, icon);
            putValue(NAME, "");
            putValue(SHORT_DESCRIPTION, "斜体");
        }

        public void install(RichEditor richEditor) {
            context.install(richEditor);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            RichEditor richEditor = context.getCurrent();
            TextSelection selection = TextSelection.getSelection(frame, richEditor);
            MutableAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setItalic(attrs, !ToolbarButton.isSelected(this));
            boolean r = RichEditorToolBar.setCharacterAttr(frame, richEditor, attrs);
            if (!r) {
                setCharacterAttributes(richEditor, attrs, false);
            }
            RichEditor.update(richEditor, selection);
        }

        @Override
        public void selectionChanged(
                RichEditor source,
                List<Element> targetElements, String targetElement,
                AttributeSet selected) {
            // Unlike the bold and underline toggles, this check does not include targetElements.
            if (source == null || selected == null) {
                throw new IllegalArgumentException();
            }
            Set<Boolean> selectedModes = new HashSet<Boolean>();
            for (Font font : RichEditorKit.getRelatedFonts(
                    source, targetElements, targetElement, selected)) {
                selectedModes.add(font.isItalic());
            }
            boolean mode = false;
            if (selectedModes.size() == 1) {
                mode = selectedModes.iterator().next();
            }
            ToolbarButton.setSelected(this, mode);
        }

    }

    /**
     * Same flow as the bold toggle, but reads the underline state from glyph view attributes
     * instead of fonts, because java.awt.Font has no underline flag.
     */
    private class UnderlineAction extends StyledEditorKit.UnderlineAction implements RichEditorListener {

        private static final long serialVersionUID = 1L;
        private RichEditorContext context = new RichEditorContext(this);

        public UnderlineAction() {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Icon icon = new ImageIcon(tk.getImage(RichEditorToolBar.class.getClassLoader().
                    getResource("jp/drarelor/tarp/desktop/icons/text_underline.png")));
            putValue(SMALL_ICON, icon);
            putValue(NAME, "");
            putValue(SHORT_DESCRIPTION, "下線");
        }

        public void install(RichEditor richEditor) {
            context.install(richEditor);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                throw new IllegalArgumentException();
            }
            RichEditor richEditor = context.getCurrent();
            TextSelection selection = TextSelection.getSelection(frame, richEditor);
            MutableAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setUnderline(attrs, !ToolbarButton.isSelected(this));
            boolean r = RichEditorToolBar.setCharacterAttr(frame, richEditor, attrs);
            if (!r) {
                setCharacterAttributes(richEditor, attrs, false);
            }
            RichEditor.update(richEditor, selection);
        }

        @Override
        public void selectionChanged(
                RichEditor source,
                List<Element> targetElements, String targetElement,
                AttributeSet selected) {
            if (source == null || targetElements == null || selected == null) {
                throw new IllegalArgumentException();
            }
            Set<Boolean> selectedModes = new HashSet<Boolean>();
            for (GlyphView view : RichEditorKit.getRelatedViews(
                    source, targetElements, targetElement, selected)) {
                selectedModes.add(StyleConstants.isUnderline(view.getAttributes()));
            }
            boolean mode = false;
            if (selectedModes.size() == 1) {
                mode = selectedModes.iterator().next();
            }
            ToolbarButton.setSelected(this, mode);
        }

    }

    /**
     * Drives the font family combo box. A chosen family is added to each text run's existing
     * family list instead of replacing it.
     */
    private class FontFamilyAction extends AbstractAction implements RichEditorListener {

        private static final long serialVersionUID = 1L;
        private FontFamilyComboBox comboBox = null;
        private RichEditorContext context = new RichEditorContext(this);

        public FontFamilyAction() {
        }

        public void install(RichEditor richEditor) {
            context.install(richEditor);
        }

        /**
         * A null selection in the combo box is sent on as the family name "auto". The selection is
         * captured before the change and handed to RichEditor.update afterwards.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (comboBox == null) {
                return;
            }
            RichEditor richEditor = context.getCurrent();
            TextSelection selection = TextSelection.getSelection(frame, richEditor);
            String value = comboBox.getSelectedFontName();
            if (value == null) {
                value = "auto";
            }
            setFamily(value, e.getSource(), e.getActionCommand());
            RichEditor.update(richEditor, selection);
        }

        /**
         * Gathers the family, logical name and face name of every related font. It then keeps each
         * of those names that matches a combo item, ignoring case. Exactly one match selects that
         * item. Zero matches, or several (for example a selection mixing two fonts that are both
         * listed), clear the combo box.
         */
        @Override
        public void selectionChanged(
                RichEditor source,
                List<Element> targetElements, String targetElement,
                AttributeSet selected) {
            if (source == null || targetElements == null || selected == null) {
                throw new IllegalArgumentException();
            }
            if (comboBox == null) {
                return;
            }
            Set<String> selectedFonts = new HashSet<String>();
            for (Font font : RichEditorKit.getRelatedFonts(
                    source, targetElements, targetElement, selected)) {
                selectedFonts.add(font.getFamily());
                selectedFonts.add(font.getName());
                selectedFonts.add(font.getFontName());
            }
            ListModel itemList = comboBox.getList().getModel();
            List<String> selectedFontItems = new ArrayList<String>();
            for (String selectedFontElement : selectedFonts) {
                for (int i = 0; i < itemList.getSize(); i++) {
                    String name = String.valueOf(itemList.getElementAt(i));
                    if (name.equalsIgnoreCase(selectedFontElement)) {
                        selectedFontItems.add(selectedFontElement);
                    }
                }
            }
            if (selectedFontItems.size() != 1) {
                comboBox.setSelectedItem(null);
            } else {
                comboBox.setSelectedItem(selectedFontItems.get(0));
            }
        }

        /**
         * With multiple nodes selected, each node's document is split into segments by its current
         * family list, and the new family is added to each segment's list. Otherwise only the
         * active editor is changed. The source and action arguments are not used here.
         */
        private void setFamily(final String family, Object source, String action) {
            CharacterAttrModifier modifier = new CharacterAttrModifier() {
                @Override
                public void modifyStyle(StyledDocument doc, int start, int end) {
                    if (doc == null) {
                        throw new IllegalArgumentException();
                    }
                    List<FontFamilyListSegment> segments =
                            FontFamilyListSegment.getFontFamilies(doc, start, end);
                    for (FontFamilyListSegment segment : segments) {
                        MutableAttributeSet attrs = new SimpleAttributeSet();
                        FontFamilyList fontFamilies = segment.getFontFamilies();
                        fontFamilies.add(family);
                        StyleConstants.setFontFamily(attrs, fontFamilies.toString());
                        doc.setCharacterAttributes(
                                segment.getStart(),
                                segment.getEnd() - segment.getStart(),
                                attrs, false);
                    }
                }
            };
            boolean r = RichEditorToolBar.setCharacterAttr(frame, context.getCurrent(), modifier);
            if (r) {
                return;
            }
            RichEditor editor = context.getCurrent();
            RichEditorDocument doc = (RichEditorDocument)editor.getDocument();
            List<FontFamilyListSegment> segments = null;
            // The selection's segments are read before setCharacterAttributes below overwrites the
            // selection's family. Reading them afterwards would see only the list built from the
            // input attributes.
            if (editor.getSelectedText() != null) {
                int start = editor.getSelectionStart();
                int end = editor.getSelectionEnd();
                segments = FontFamilyListSegment.getFontFamilies(doc, start, end);
            }
            // Merges the family into the typing attributes' list. This list is applied to the
            // selection, or to new text when nothing is selected, and added back into the input
            // attributes so that typing uses it too.
            MutableAttributeSet attrs = editor.getInputAttributes();
            FontFamilyList currentFontFamily = new FontFamilyList(attrs);
            currentFontFamily.add(family);
            attrs = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attrs, currentFontFamily.toString());
            editor.setCharacterAttributes(attrs, false);
            editor.getInputAttributes().addAttributes(attrs);
            if (segments == null) {
                return;
            }
            // The selected segments are then overwritten again, each with its own list plus the
            // new family. This undoes the single input-attribute list applied above.
            for (FontFamilyListSegment segment : segments) {
                attrs = new SimpleAttributeSet();
                FontFamilyList fontFamilies = segment.getFontFamilies();
                fontFamilies.add(family);
                StyleConstants.setFontFamily(attrs, fontFamilies.toString());
                doc.setCharacterAttributes(
                        segment.getStart(),
                        segment.getEnd() - segment.getStart(),
                        attrs, false);
            }
        }

    }


    /**
     * Drives the font size combo box. Sizes are stored as a CSSFontSizePt attribute, and displayed
     * sizes are divided by the editor kit's zoom scale.
     */
    private class FontSizeAction extends StyledEditorKit.StyledTextAction implements RichEditorListener {

        private static final long serialVersionUID = 1L;
        private FontSizeComboBox comboBox = null;
        private RichEditorContext context = new RichEditorContext(this);

        public FontSizeAction() {
            super("");
        }

        public void install(RichEditor richEditor) {
            context.install(richEditor);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (comboBox == null) {
                return;
            }
            RichEditor richEditor = context.getCurrent();
            TextSelection selection = TextSelection.getSelection(frame, richEditor);
            // When no size is selected, nothing changes and RichEditor.update is not called.
            Number value = comboBox.getSelectedFontSize();
            if (value == null) {
                return;
            }
            setSize(value.intValue(), e.getSource(), e.getActionCommand());
            RichEditor.update(richEditor, selection);
        }

        @Override
        public void selectionChanged(
                RichEditor source,
                List<Element> targetElements, String targetElement,
                AttributeSet selected) {
            if (source == null || targetElements == null || selected == null) {
                throw new IllegalArgumentException();
            }
            if (comboBox == null) {
                return;
            }
            // Rendered fonts are scaled by the editor kit, so each size is divided back to the
            // stored value. For example, with scale 1.5 an 18pt rendered font gives 12.0, and the
            // combo box focuses 12. Mixed sizes focus -1.
            RichEditorKit editorKit = (RichEditorKit)source.getEditorKit();
            double scale = editorKit.getScale();
            Set<Number> selectedSizes = new HashSet<Number>();
            for (Font font : RichEditorKit.getRelatedFonts(
                    source, targetElements, targetElement, selected)) {
                Number num = font.getSize2D() / scale;
                selectedSizes.add(num);
            }
            if (selectedSizes.size() == 1) {
                // Math.ceil rounds a fractional size up. For example, 10.5 is shown as 11.
                comboBox.setFocusedItem(
                        (int)Math.ceil(selectedSizes.iterator().next().doubleValue()));
            } else {
                comboBox.setFocusedItem(-1);
            }
        }

        /**
         * The integer from the combo box arrives here widened to float. The source and action
         * arguments are not used.
         */
        private void setSize(final float size, Object source, String action) {
            RichEditor richEditor = context.getCurrent();
            MutableAttributeSet attr = new SimpleAttributeSet();
            attr.addAttribute(CSSFontSizePt.NAME, new CSSFontSizePt(size));
            boolean r = RichEditorToolBar.setCharacterAttr(frame, richEditor, attr);
            if (!r) {
                super.setCharacterAttributes(richEditor, attr, false);
            }
        }

    }

    /**
     * Resets the font family, size, bold, italic, underline and both colours. It holds the editor
     * directly instead of through a RichEditorContext, so it does not listen for selection
     * changes.
     */
    private class StyleResetAction extends StyledEditorKit.StyledTextAction {

        private static final long serialVersionUID = 1L;
        private RichEditor richEditor = null;

        public StyleResetAction() {
            super("");
            Toolkit tk = Toolkit.getDefaultToolkit();
            Icon icon = new ImageIcon(tk.getImage(RichEditorToolBar.class.getClassLoader().
                    getResource("com/yusukekamiyamane/p/eraser-small.png")));
            putValue(SMALL_ICON, icon);
            putValue(SHORT_DESCRIPTION, "文字修飾をリセットします。");
        }

        public void install(RichEditor richEditor) {
            this.richEditor = richEditor;
        }

        /**
         * The family is reset first, then the other styles, with the selection captured beforehand
         * and handed to RichEditor.update at the end.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            TextSelection selection = TextSelection.getSelection(frame, richEditor);
            setDefaultFamily(e.getSource(), e.getActionCommand());
            setDefaultStyles();
            RichEditor.update(richEditor, selection);
        }

        /**
         * "auto" is the same family name that the family combo sends when nothing is selected. In
         * the single-editor case, a StyledEditorKit.FontFamilyAction is run with a new event. That
         * action resolves its target text component from the event's source, or failing that from
         * the focused text component.
         */
        private void setDefaultFamily(Object source, String action) {
            MutableAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attrs, "auto");
            boolean r = RichEditorToolBar.setCharacterAttr(frame, richEditor, attrs);
            if (!r) {
                new StyledEditorKit.FontFamilyAction("", "auto")
                        .actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, action));
            }
        }

        /**
         * Both colours are set to a fully transparent black (alpha 0) and the size to
         * CSSFontSizePt.getAuto(). All values go out in one attribute set, so a single merge
         * updates every node or the active editor.
         */
        private void setDefaultStyles() {
            MutableAttributeSet attr = new SimpleAttributeSet();
            attr.addAttribute(CSSFontSizePt.NAME, CSSFontSizePt.getAuto());
            StyleConstants.setUnderline(attr, false);
            StyleConstants.setItalic(attr, false);
            StyleConstants.setBold(attr, false);
            attr.addAttribute(
                    CSSForegroundColor.NAME, new CSSForegroundColor(new Color(0, 0, 0, 0)));
            attr.addAttribute(
                    CSSBackgroundColor.NAME, new CSSBackgroundColor(new Color(0, 0, 0, 0)));
            boolean r = RichEditorToolBar.setCharacterAttr(frame, richEditor, attr);
            if (!r) {
                super.setCharacterAttributes(richEditor, attr, false);
            }
        }

    }

}
