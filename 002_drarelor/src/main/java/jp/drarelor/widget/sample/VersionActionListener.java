/*
 * Listener that fetches "version.txt" through WidgetMaker, keyed by this class, and passes that
 * stream to a VersionDialog owned by the sample frame, which then shows it.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.ui.VersionDialog;
import jp.drarelor.widget.WidgetMaker;

public class VersionActionListener implements ActionListener{
    
    private SampleFrame parent;
    
    public VersionActionListener(SampleFrame f){
        this.parent=f;
    }
    
    public void actionPerformed(ActionEvent e){
        // An IOException from the lookup or the dialog is caught below, so the action ends without
        // showing anything.
        try{
            
            InputStream is=WidgetMaker.getWidgetConfig(getClass(), "version.txt");
            
            VersionDialog vd=new VersionDialog(this.parent, is);
            vd.showMessage();
        }catch(IOException ioe){
            
        }
        
    }
}
