/*
 * Main sample window. Guice supplies its ComponentMaker by method injection, and start() must be
 * called after that. start() uses the maker to build the menu bar and tool bar from the "default"
 * definitions, places a scrolling text area in the centre, sizes the window to 500x500 and shows
 * it. A close listener asks a yes/no question and hides the window on either answer.
 */
package jp.drarelor.tarp.desktop.sample;

import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.ComponentMaker;

/**
 * サンプルウィンドウ
 */
public class SampleFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	// ウィジット生成用
	private ComponentMaker componentMaker;
	@Inject
	public void setComponentMaker(ComponentMaker componentMaker) {
		this.componentMaker = componentMaker;
	}

	/**
	 * Lets the anonymous window listener refer to the frame itself, since this inside the listener
	 * means the adapter.
	 */
	private JFrame thisFrame = this;

	public SampleFrame() {
		super();
	}
	
	public void start() {
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// 終了処理
				int ret = JOptionPane.showConfirmDialog(
					thisFrame,
					"このマップは変更されています。保存しますか？",
					"終了",
					JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.OK_OPTION) {
					// Yes ボタン
					thisFrame.setVisible(false);
				} else if (ret == JOptionPane.NO_OPTION) {
					// No ボタン
					thisFrame.setVisible(false);
				}
			}
		});
		
		// 各ウィジットを設定
		JMenuBar menuBar = componentMaker.createMenuBar("default");
		this.setJMenuBar(menuBar);
		// ツールバーを追加
		Container cont = this.getContentPane();
		cont.setLayout(new BorderLayout());
		cont.add("North", componentMaker.createToolBar("default"));
		// メイン部分追加
		cont.add("Center", createMainPanel());
		
		this.setSize(500, 500);
		this.setVisible(true);
	}
	
	private JComponent createMainPanel() {
		JTextArea textArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return scrollPane;
	}
}
