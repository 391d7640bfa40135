/*
 * Shows a caller-supplied JOptionPane in a modal dialog that adds a collapsible, read-only text
 * area for extra detail such as a stack trace. The pane sits in the top row, a show/hide button in
 * the middle row and the scrollable detail area below it, hidden at first. The dialog closes
 * itself when the pane's "value" property changes, which happens when the user presses one of the
 * pane's buttons; the window's close button does nothing. The static helpers choose an owner
 * window, fill in the detail text, show the dialog and return the value the pane holds.
 */
package jp.drarelor.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DetailMessageDialog extends JDialog {

    private JOptionPane optionPane;
    private JComponent detailComponent;
    private JTextArea detailMessageArea;

    /**
     * Toggles the detail area, then resizes the dialog to its new preferred height capped at 450
     * pixels while keeping the current width. For example, a preferred height of 600 after
     * expanding gives 450, and collapsing shrinks the dialog back. updateState then switches the
     * button label between show and hide.
     */
    private Action showDetailAction = new AbstractAction("詳細を表示") {
            public void actionPerformed(ActionEvent e) {
                setDetailVisible(!isDetailVisible());
                Dimension d;

                d = getPreferredSize();
                Dimension size = getSize();
                int height = Math.min(450, d.height);
                setSize(new Dimension(size.width, height));
                updateState();
            }
        };
    
    public DetailMessageDialog(Frame owner, JOptionPane optionPane) {
        // Passing true makes the dialog modal, so setVisible(true) in showDialog blocks until the
        // dialog is hidden.
        super(owner, true);
        init(optionPane);
    }
    public DetailMessageDialog(Dialog owner, JOptionPane optionPane) {
        super(owner, true);
        init(optionPane);
    }
    
    private void init(JOptionPane optionPane) {
        this.optionPane = optionPane;
        // Any change to the value, including the user choosing an option, hides and disposes the
        // dialog. Because the close operation is DO_NOTHING_ON_CLOSE, this listener is the only
        // way the dialog closes.
        optionPane.addPropertyChangeListener("value", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
                setVisible(false);
                dispose();
            }
        });
        initContentPane(getContentPane());
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
    }
    
    
    private void initContentPane(Container contentPane) {
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gc;
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 1;
        // Only the detail row gets weights, so extra height on resize goes to the detail area
        // while the pane and the button keep their preferred size.
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 0, 0);
        contentPane.add(optionPane, gc);

        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 2;
        gc.fill = GridBagConstraints.NONE;
        // Puts the toggle button at the right edge, under the pane.
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets( 1, 0, 5, 15 );
        contentPane.add( new JButton( showDetailAction ), gc );

        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 3;
        gc.weightx = 1.0d;
        gc.weighty = 1.0d;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets( 5, 5, 5, 5 );
        contentPane.add( createDetailPanel(), gc );
        // The detail area starts hidden, so the first pack sizes the dialog to the pane and the
        // button only.
        setDetailVisible(false);
        Dimension d;
        d = optionPane.getPreferredSize();
        // Fixes the pane's preferred width at 400 while keeping its own height, which also sets
        // the dialog's starting width.
        optionPane.setPreferredSize( new Dimension(400, d.height));
        invalidate();
    }
    
    private JComponent createDetailPanel() {
        JPanel panel = new JPanel();
        detailMessageArea = new JTextArea();
        JScrollPane scrollPane = new JScrollPane( detailMessageArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        detailMessageArea.setEditable(false);
        detailMessageArea.addMouseListener(new PopupMenuAppender(detailMessageArea));
        
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc;
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0d;
        gc.weighty = 1.0d;
        gc.insets = new Insets( 0, 0, 0, 0 );
        panel.add( scrollPane, gc );
        
        // setDetailVisible shows and hides the scroll pane, not the outer panel, so the panel
        // stays in the layout while collapsed.
        detailComponent = scrollPane;
        return panel;
    }


    public Object getValue() {
        return optionPane.getValue();
    }

    public JOptionPane getJOptionPane() {
        return optionPane;
    }

    public void setDetailVisible( boolean visible ) {
        detailComponent.setVisible(visible);
    }
    
    public boolean isDetailVisible() {
        return detailComponent.isVisible();
    }
    
    public void updateState() {
        showDetailAction.putValue(
                Action.NAME, 
                (isDetailVisible() ? "詳細を隠す" : "詳細を表示") );
    }

    public void setDetailMessage(String detailMessage) {
        detailMessageArea.setText( detailMessage );
        // Moves the caret back to the start, so a long stack trace is shown from its first line
        // instead of scrolled to the end.
        detailMessageArea.setCaretPosition(0);
        invalidate();
    }
    
    public void setStacktraceMessage( Throwable th ) {
        setDetailMessage( throwableToStacktraceMessage(th) );
    }
    
    /**
     * Captures the printStackTrace output into a string, causes included. StringWriter.close is
     * declared to throw IOException; if it does, the error goes to stderr and the detail text is
     * empty.
     */
    public static String throwableToStacktraceMessage( Throwable th ) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            th.printStackTrace( pw );
            pw.close();
            sw.close();
            return sw.toString();
        } catch( IOException e1 ) {
            e1.printStackTrace( System.err );
            return "";
        }
    }
    
    /**
     * JOptionPane.showMessageDialog(...) の代替メソッド。
     * 
     * @param parentComponent
     * @param title
     * @param message
     * @param messageType
     * @param throwable
     */
    public static void showMessageDialog( Component parentComponent, String title, String message, int messageType, Throwable throwable ) {
        showDialog( parentComponent, title, new JOptionPane( message, messageType ), throwableToStacktraceMessage(throwable) );
    }
    
    /**
     * JOptionPane.showMessageDialog(...) の代替メソッド。
     * 
     * @param parentComponent
     * @param title
     * @param message
     * @param messageType
     * @param detailMessage
     */
    public static void showMessageDialog( 
            final Component parentComponent, 
            final String title, 
            final String message, 
            final int messageType, 
            final String detailMessage ) {
        
        // Off the event thread, the call reposts itself with invokeLater and returns at once, so a
        // caller on another thread never waits for the user.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater( new Runnable(){
                public void run() {
                    showMessageDialog(parentComponent, title, message, messageType, detailMessage);
                }
            });
            return;
        }
        showDialog( parentComponent, title, new JOptionPane( message, messageType ), detailMessage );
    }

    public static Object showDialog( Component parentComponent, String title, JOptionPane optionPane, Throwable throwable ) {
        return showDialog( parentComponent, title, optionPane, throwableToStacktraceMessage(throwable) );
    }

    public static Object showDialog(Component parentComponent, String title, JOptionPane optionPane, String detailMessage) {
        DetailMessageDialog dialog;
        // Walks up to the topmost ancestor of parentComponent and uses it as the owner when it is
        // a Frame or a Dialog; any other case gets a null Frame owner. A component with no parent
        // at all, such as a window passed in directly, also gets a null owner.
        if (parentComponent != null) {
            Container parent = parentComponent.getParent();
            while (parent != null) {
                if (parent.getParent() == null) break;
                parent = parent.getParent();
            }
            if (parent != null) {
                if (parent instanceof Frame) {
                    dialog = new DetailMessageDialog((Frame) parent, optionPane);
                } else if (parent instanceof Dialog) {
                    dialog = new DetailMessageDialog((Dialog) parent, optionPane);
                } else {
                    dialog = new DetailMessageDialog((Frame) null, optionPane);
                }
            } else {
                dialog = new DetailMessageDialog((Frame) null, optionPane);
            }
        } else {
            dialog = new DetailMessageDialog((Frame) null, optionPane);
        }
        
        dialog.setTitle(title);
        dialog.setDetailMessage(detailMessage);
        // Packs again after the title and the detail text are set.
        dialog.pack();
        dialog.setLocationRelativeTo(parentComponent);
        // Blocks here because the dialog is modal, and returns once the value listener has hidden
        // it; the method then returns the pane's value.
        dialog.setVisible(true);
        return dialog.getValue();
    }
}
