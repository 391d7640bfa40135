/*
 * Runnable that asks the given frame for focus and then brings it to the front; the frame must not
 * be null.
 */
package jp.drarelor.treeeditor.action;

import javax.swing.JFrame;

/**
 * フレームのフォーカスを取得するためのランナブル。
 */
public class FocusRequester implements Runnable {

	private JFrame targetFrame;

	public FocusRequester(JFrame targetFrame) {
		if (targetFrame == null) {
			throw new IllegalArgumentException();
		}

		this.targetFrame = targetFrame;
	}

	public void run() {
		targetFrame.requestFocus();
		targetFrame.toFront();
	}
}
