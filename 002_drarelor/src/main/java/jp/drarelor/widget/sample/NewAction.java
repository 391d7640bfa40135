/*
 * Opens another window from the shared Application: createWindow builds it, and it is cast to
 * JFrame, sized 800 by 600 as in Sample.main, and shown.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class NewAction extends AbstractAction {
	private SampleFrame frame;

	public NewAction(SampleFrame frame) {
		this.frame = frame;
	}

	/**
	 * アクション処理の実装
	 * @param e アクションイベント
	 */
	public void actionPerformed(ActionEvent e) {
		JFrame newframe = (JFrame)frame.getApplication().createWindow();
		newframe.setSize(800, 600);
		newframe.setVisible(true);
	}
}

/* end of class NewAction */
