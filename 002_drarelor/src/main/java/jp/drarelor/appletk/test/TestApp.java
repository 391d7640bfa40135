/*
 * Small Swing window that registers itself for open-file events when it is constructed and shows
 * one message dialog per received file, naming its path.
 */
package jp.drarelor.appletk.test;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jp.drarelor.appletk.ApplicationHandler;
import jp.drarelor.appletk.ApplicationRegistry;

public class TestApp extends JFrame implements ApplicationHandler {

	private static final long serialVersionUID = 1L;
	
	public static void main(String[] args) {
		try {
			TestApp testApp = new TestApp();
			
			testApp.setVisible(true);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public TestApp(){
		super("テストアプリケーション");
		setSize(100, 100);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Where the default implementation fails to load, this gets the do-nothing registry, so
		// the window opens but receives no files.
		ApplicationRegistry.getDefault().register(this);		
	}
		
	
	@Override
	public void handleOpenFiles(List<File> files) {
		if(null == files){
			throw new IllegalArgumentException();
		}
		// An empty list shows no dialog. Each dialog is modal, so the next appears only after the
		// previous one closes.
		for(File f: files){
			JOptionPane.showMessageDialog(this, "ファイルを開く: " + f.getPath());
		}

	}

}
