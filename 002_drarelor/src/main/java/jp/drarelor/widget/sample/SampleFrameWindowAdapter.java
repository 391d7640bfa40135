/*
 * Handles the window-closing event of a SampleFrame: the frame is hidden and then removed from its
 * Application, after a yes/no prompt if the frame reports unsaved edits.
 */
package jp.drarelor.widget.sample;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import jp.drarelor.widget.Application;

public class SampleFrameWindowAdapter extends WindowAdapter {
	private Application<SampleFrame> parent;
	private SampleFrame frame;

	public SampleFrameWindowAdapter(Application<SampleFrame> parent, SampleFrame frame) {
		this.frame = frame;
		this.parent = parent;
	}

	public void windowClosing(WindowEvent we) {
		if (frame.isEditFlag()) {
			int ret = JOptionPane.showConfirmDialog(frame, "このマップは変更されています。保存しますか？", 
											"終了",
											JOptionPane.YES_NO_OPTION);
			// Yes and No both close the window; a dialog dismissed without an answer returns
			// CLOSED_OPTION, falls to default and does not remove the frame from the Application.
			switch (ret) {
				case JOptionPane.YES_OPTION:
					frame.setVisible(false);
					parent.removeWindow(frame);
					break;

				case JOptionPane.NO_OPTION:
					frame.setVisible(false);
					parent.removeWindow(frame);
					break;

				case JOptionPane.CANCEL_OPTION:
				default:
					break;
			}

		} else {
			frame.setVisible(false);
			parent.removeWindow(frame);
		}
	}
}

/* end of class SampleFrameWindowAdapter */
