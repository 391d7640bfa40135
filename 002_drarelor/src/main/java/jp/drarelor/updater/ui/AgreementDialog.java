/*
 * Modal dialog that takes the user through license texts, one package at a time.
 * setPackageEntryList sorts the entries first. An entry goes straight into agreedPackageList when
 * it has no properties, no requireLicenseAgreement flag, or a license file that cannot be read;
 * every other entry waits in a FIFO queue. updateScreen shows the head of the queue. agree moves
 * that head to the agreed list and noagree drops it, and once the queue is empty, ok is set and
 * the dialog hides. Cancel hides the dialog and never sets ok, so callers should check isOk before
 * they rely on getAgreedPackageList.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.widget.PopupMenuAppender;

/**
 * 複数ライセンスの合意ダイアログクラスです。
 *
 */
public class AgreementDialog extends JDialog {
    
    private Action agreementAction = new AbstractAction("同意する") {

        @Override
        public void actionPerformed(ActionEvent e) {
            agree();
        }
    };
    
    private Action noAgreementAction = new AbstractAction("同意しない") {

        @Override
        public void actionPerformed(ActionEvent e) {
            noagree();
        }
    };
    
    /**
     * Hides the dialog and leaves ok untouched. Any entries accepted automatically or agreed so
     * far stay in agreedPackageList.
     */
    private Action cancelAction = new AbstractAction("中止") {

        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    };
    
    /**
     * Fallback for a package whose medium icon cannot be loaded: a 32×32 square filled with the
     * label's background colour and outlined in black.
     */
    private final Icon dummyIcon = new Icon() {

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics cg = g.create();
            cg.setColor(c.getBackground());
            cg.fillRect(x, y, 32, 32);
            cg.setColor(Color.BLACK);
            cg.drawRect(x, y, 32, 32);
            cg.dispose();
        }

        @Override
        public int getIconWidth() {
            return 32;
        }

        @Override
        public int getIconHeight() {
            return 32;
        }
    
    };
    
    /**
     * Entries still waiting for a decision. The head of this queue is the package currently on
     * screen.
     */
    private Queue<PackageEntry> packageList = new LinkedList<PackageEntry>();
    private List<PackageEntry> agreedPackageList = new ArrayList<PackageEntry>();
    private JLabel packageNameLabel;
    private JTextArea licenseTextArea;
    /**
     * Becomes true only when the queue empties through decisions, or when setVisible(true) is
     * called while the queue is already empty.
     */
    private boolean ok = false;
    
    public AgreementDialog(Dialog owner, List<PackageEntry> packageEntryList) {
        super(owner, true);
        init(packageEntryList);
    }
    
    public AgreementDialog(Frame owner, List<PackageEntry> packageEntryList) {
        super(owner, true);
        init(packageEntryList);
    }
    
    /**
     * The order matters here. Entries are sorted and the panes are built before updateScreen runs,
     * because updateScreen reads the head of the queue and writes into packageNameLabel and
     * licenseTextArea.
     */
    protected void init(List<PackageEntry> packageEntryList) {
        setPackageEntryList(packageEntryList);
        initContentPane(getContentPane());
        updateScreen();
        
        setTitle("使用条件の確認");
        setSize(400, 450);
    }
    
    protected void initContentPane(Container container) {
        container.setLayout(new BorderLayout());
        container.add(createNorthPane(), BorderLayout.NORTH);
        container.add(createMainPane(), BorderLayout.CENTER);
        container.add(createButtonPane(), BorderLayout.SOUTH);
    }
    
    /**
     * For each entry that requires agreement, the license file is read once just to check that it
     * loads, and the text is thrown away. An entry flagged requireLicenseAgreement whose
     * licenseURL read fails lands in the agreed list without ever being shown.
     */
    protected void setPackageEntryList(List<PackageEntry> packageEntryList) {
        for (PackageEntry entry: packageEntryList) {
            PackageProperties properties = entry.getPackageProperties();
            
            if (properties == null
                || !properties.getBooleanValue("requireLicenseAgreement", false)) {
                agreedPackageList.add(entry);
            } else {
                try {
                    entry.getPackageProperties().getResourceTextFile("licenseURL");
                    packageList.add(entry);
                } catch (IOException ex) {
                    agreedPackageList.add(entry);
                }
            }
        }
    }
    
    protected JComponent createNorthPane() {
        packageNameLabel = new JLabel();
        packageNameLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        
        return packageNameLabel;
    }
    
    protected JComponent createMainPane() {
        licenseTextArea = new JTextArea();
        licenseTextArea.addMouseListener(new PopupMenuAppender(licenseTextArea));
        licenseTextArea.setLineWrap(true);
        licenseTextArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(licenseTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder("使用条件"));
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        
        return panel;
    }
    
    protected JComponent createButtonPane() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panel.add(new JButton(agreementAction));
        panel.add(new JButton(noAgreementAction));
        panel.add(new JButton(cancelAction));

        return panel;
    }
    
    /**
     * ユーザーの同意が得られたパッケージエントリのリストを返します。
     * @return ユーザーの同意が得られたパッケージエントリのリスト
     */
    public List<PackageEntry> getAgreedPackageList() {
        return Collections.unmodifiableList(agreedPackageList);
    }
    
    // 同意処理
    protected void agree() {
        // The entry on screen moves to the agreed list, then the next entry is shown. If this was
        // the last entry, updateScreen leaves the old text in place and the dialog closes.
        agreedPackageList.add(packageList.poll());
        updateScreen();
        
        if (packageList.isEmpty()) {
            ok = true;
            setVisible(false);
        }
    }
    
    // 同意しない処理
    protected void noagree() {
        // A declined entry is removed from the queue and never added to the agreed list.
        packageList.poll();
        updateScreen();
        
        if (packageList.isEmpty()) {
            ok = true;
            setVisible(false);
        }
    }
    
    /**
     * If there is nothing to ask, asking to show the dialog sets ok and returns without opening
     * it. A caller's setVisible(true) then returns at once, with every entry already counted as
     * agreed.
     */
    public void setVisible(boolean b) {
        if (b && packageList.isEmpty()) {
            ok = true;
            return;
        }
        super.setVisible(b);
    }
    
    public boolean isOk() {
        return ok;
    }

    // 画面の更新
    protected void updateScreen() {
        // With an empty queue, the label and text area keep whatever they showed last.
        if (packageList.isEmpty()) {
            return;
        }
        
        PackageEntry entry = packageList.peek();
        
        try {
            packageNameLabel.setIcon(entry.getPackageProperties().getIcon("icon.medium"));
        } catch (IOException e) {
            packageNameLabel.setIcon(dummyIcon);
            }
        // getPackageProperties is non-null here because setPackageEntryList queues only entries
        // whose properties were non-null.
        packageNameLabel.setText(entry.getPackageProperties().getPackageName());
        
        try {
            // The caret goes back to 0 so each new license is shown from its first line.
            licenseTextArea.setText(entry.getPackageProperties().getResourceTextFile("licenseURL"));
            licenseTextArea.setCaretPosition(0);
        } catch (IOException e) {
            licenseTextArea.setText("");
        }
    }

}
