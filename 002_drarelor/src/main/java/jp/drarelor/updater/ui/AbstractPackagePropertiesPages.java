/*
 * Holds an ordered set of property pages for one package, keyed by string, and serves their labels
 * and their Swing components through the PackagePropertyPages methods. Subclasses register pages
 * with add, and the order of those calls is the order getKeys reports. keyList keeps that order,
 * while pageMap finds a page by its key. getValue reads a page's text in one of two ways: from the
 * resource text file named by the key for a reference page, or from the plain property for any
 * other page. GeneralInfoPage and TextAreaPage are ready-made read-only panels that a page's
 * createComponent can return.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

import jp.drarelor.updater.PackageProperties;
import jp.drarelor.widget.PopupMenuAppender;

public abstract class AbstractPackagePropertiesPages implements PackagePropertyPages {
    
    /**
     * One page entry. Its component is created by createComponent on the first getComponent call
     * and cached after that. If createComponent returns null, the next getComponent call runs it
     * again.
     */
    protected abstract class Page {
        
        private String key;
        private String label;
        /**
         * Tells getValue where the text comes from: true reads the resource text file named by
         * key, false reads the property named by key.
         */
        private boolean reference;
        private JComponent component = null;

        public Page(String key, String label, boolean reference) {
            this.key = key;
            this.label = label;
            this.reference = reference;
        }
        
        public String getKey() {
            return key;
        }
        
        public String getLabel() {
            return label;
        }
        
        public boolean isReference() {
            return reference;
        }
        
        public JComponent getComponent() {
            if (component == null) {
                component = createComponent();
            }
            
            return component;
        }
        
        protected abstract JComponent createComponent();
        
    }
    
    /**
     * Two-column grid of read-only package details. The labels stack in column 0 through RELATIVE
     * rows, and each value sits in the matching row of column 1. A property that is not set shows
     * as an empty string.
     */
    protected static class GeneralInfoPage extends JPanel {

        public GeneralInfoPage(PackageProperties properties) {
            setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = GridBagConstraints.RELATIVE;
            gc.insets = new Insets(5, 8, 2, 8);
            gc.weightx = 0;
            gc.weighty = 0;
            gc.gridwidth = 1;
            gc.gridheight = 1;
            gc.fill = GridBagConstraints.BOTH;
            add(new JLabel("名前"), gc);
            add(new JLabel("ID"), gc);
            add(new JLabel("バージョン"), gc);
            add(new JLabel("提供者"), gc);
            // This filler panel sits below the labels and takes all the extra height through
            // weighty 1, which keeps the rows packed at the top.
            gc.weighty = 1;
            add(new JPanel(), gc);
            
            gc.gridx = 1;
            // gridy goes back to 0 so the first value shares row 0 with the name label. The next
            // values then follow row by row, lining up with the ID, version and provider labels.
            gc.gridy = 0;
            gc.weightx = 1;
            gc.weighty = 0;
            add(createValueField(properties.getStringValue("package.name", "")), gc);
            gc.gridy = GridBagConstraints.RELATIVE;
            add(createValueField(properties.getStringValue("package.id", "")), gc);
            add(createValueField(properties.getStringValue("package.version", "")), gc);
            add(createValueField(properties.getStringValue("package.providerName", "")), gc);
            
            setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }
        
        /**
         * Builds a borderless text field that cannot be edited, with a PopupMenuAppender attached
         * as its mouse listener.
         */
        private JTextField createValueField(String value) {
            JTextField textField = new JTextField(value);
            textField.setEditable(false);
            textField.setBorder(null);
            textField.addMouseListener(new PopupMenuAppender(textField));
            
            return textField;
        }
    }
    
    protected static class TextAreaPage extends JPanel {
        
        public TextAreaPage(String value) {
            JTextArea textArea = new JTextArea();
            JScrollPane scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            textArea.addMouseListener(new PopupMenuAppender(textArea));
            textArea.setEditable(false);
            textArea.setText(value);
            textArea.setLineWrap(true);
            // Moves the caret back to the start so the scroll pane opens at the top of the text.
            textArea.setCaretPosition(0);
            
            setLayout(new BorderLayout());
            add(scrollPane, BorderLayout.CENTER);
        }
        
    }
    
    private PackageProperties properties;
    /**
     * Keys in the order add received them. A key that is added twice appears twice here and counts
     * twice in getPageCount, while pageMap keeps only the later page for that key.
     */
    private List<String> keyList = new ArrayList<String>();
    private Map<String, Page> pageMap = new HashMap<String, Page>();
    
    public AbstractPackagePropertiesPages(PackageProperties properties) {
        this.properties = properties;
    }
    
    @Override
    public PackageProperties getPackageProperties() {
        return properties;
    }
    
    protected void add(Page page) {
        keyList.add(page.key);
        pageMap.put(page.key, page);
    }

    @Override
    public List<String> getKeys() {
        return Collections.unmodifiableList(keyList);
    }

    @Override
    public int getPageCount() {
        return keyList.size();
    }

    /**
     * Returns null for a key that was never added.
     */
    @Override
    public String getLabel(String key) {
        Page page = pageMap.get(key);
        
        if (page == null) {
            return null;
        } else {
            return page.label;
        }
    }

    @Override
    public JComponent getPage(String key) {
        Page page = pageMap.get(key);
        
        if (page == null) {
            return null;
        } else {
            return page.getComponent();
        }
    }
    
    /**
     * Returns null for an unknown key, and also when a reference page's resource file throws
     * IOException. For a non-reference key, Properties.getProperty also returns null when the
     * property is not set.
     */
    protected String getValue(String key) {
        Page entryDescriptor = pageMap.get(key);
        
        if (entryDescriptor == null) {
            return null;
        }
        
        if (entryDescriptor.reference) {
            try {
                return properties.getResourceTextFile(key);
            } catch (IOException e) {
                return null;
            }
        } else {
            return properties.getProperties().getProperty(key);
        }
    }

}
