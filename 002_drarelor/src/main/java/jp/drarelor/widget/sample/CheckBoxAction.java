package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * チェックボックスをシミュレーションするためのアクション。
 */
public class CheckBoxAction extends AbstractAction {
	/**
	 * The check state lives in the frame, so every instance mirrors the same frame flag rather
	 * than keeping its own.
	 */
	private SampleFrame frame;

	public CheckBoxAction(SampleFrame frame) {
		this.frame = frame;
	}

	/**
	 * アクション実行
	 * @param e アクションイベント
	 */
	public void actionPerformed(ActionEvent e) {
		// メインウィンドウのチェック状態を反転する
		frame.toggleCheck();
		
		// メインウィンドウと状態を同一化する
		putValue("selected", frame.isCheck());
	}

	/**
	 * 選択状態をメインウィンドウのチェック状態に合わせて更新する。
	 */
	public void updateStatus() {
		// メインウィンドウと状態を同一化する
		putValue("selected", frame.isCheck());
	}
}

/* end of class CheckBoxAction */
