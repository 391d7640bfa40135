/*
 * Swing action that, when fired, shows a fixed message dialog over the sample frame given at
 * construction.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class TestAction extends AbstractAction{
    
    private SampleFrame frame;
    
    public TestAction(SampleFrame f){
        this.frame=f;
    }
    
    public void actionPerformed(ActionEvent e){
        
        // The stored frame is the dialog's parent, so the dialog is placed over it.
        JOptionPane.showMessageDialog(this.frame, "テスト");
    }
    
}
