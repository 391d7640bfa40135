/*
 * Builds a demo window that shows five ColorComboBox variants, one per row, and reports each one's
 * current selection in a label beside it. main selects a theme through WidgetMaker, then the
 * constructor calls init, which fills a GridBagLayout grid. The grid has a caption on top, then
 * rows of a name label, a color component and a value label. Each component gets its own
 * SelectionListener tied to that row's value label, and the listener rewrites the label whenever
 * the component fires an action event. All five components share one RecentColorPickerModel and
 * use the frame as their owner.
 */
package jp.drarelor.tarp.desktop.ui.test;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import jp.drarelor.inkpod.gui.RecentColorPickerModel;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.SelectedValueButton;

/**
 * ColorComboBox Test
 */
public class ColorComboBoxTest {

	/** 色の選択肢（RGB値） */
	private static final int[] COLORS = { 0, 8421504, 12632256, 16711680, 16776960, 65280, 65535, 255, 16711935, 8388608,
		8421376, 32768, 32896, 128, 8388736, 16316671, 16119285, 14474460, 16775920, 16643558,
		16445670, 16444375, 16773077, 16772045, 16770244, 16767673, 16768685, 16770229, 16775388, 16777200,
		16775885, 16774638, 15794160, 16121850, 15794175, 15792383, 15132410, 16773365, 16770273, 16777215,
		3100495, 6908265, 7372944, 7833753, 12500670, 13882323, 1644912, 6591981, 4734347, 6970061,
		8087790, 8679679, 205, 4286945, 2003199, 49151, 8900331, 8900346, 4620980, 11584734,
		11393254, 11591910, 11529966, 52945, 4772300, 4251856, 14745599, 6266528, 6737322, 8388564,
		25600, 5597999, 9419919, 3050327, 3978097, 2142890, 10025880, 65407, 8190976, 8388352,
		64154, 11403055, 3329330, 10145074, 2263842, 7048739, 12433259, 15657130, 16448210, 16777184,
		16766720, 15654274, 14329120, 12092939, 12357519, 13458524, 9127187, 10506797, 13468991, 14596231,
		16119260, 16113331, 16032864, 13808780, 13789470, 11674146, 10824234, 15308410, 16416882, 16752762,
		16753920, 16747520, 16744272, 15761536, 16737095, 16729344, 16738740, 16716947, 16761035, 16758465,
		14381203, 11546720, 13047173, 13639824, 15631086, 14524637, 14315734, 12211667, 10040012, 9699539,
		9055202, 10494192, 9662683, 14204888, 16775930, 15657449, 13486537, 9144713, 15656414, 13485503,
		9143938, 16773083, 15654860, 13484208, 9143160, 15652279, 13481886, 9141611, 15649709, 13479829,
		9140069, 15650721, 13480843, 9140574, 15657407, 13486501, 9144688, 15657165, 13486257, 9144440,
		15658720, 13487553, 9145219, 14741216, 12701121, 8620931, 15655141, 13484485, 9143174, 15652306,
		13481909, 9141627, 14741230, 12701133, 8620939, 8613887, 8021998, 6904269, 4668555, 4749055,
		4419310, 3825613, 2572427, 238, 139, 1869550, 1602765, 1068683, 6535423, 6073582,
		5215437, 3564683, 45806, 39629, 26763, 8900351, 8306926, 7120589, 4878475, 11592447,
		10802158, 9287373, 6323083, 13034239, 12178414, 10467021, 7109515, 13296127, 12374766, 10663373,
		7240587, 12578815, 11722734, 10141901, 6849419, 13758190, 11849165, 8031115, 12320767, 11464430,
		9883085, 6720395, 10024447, 9364974, 8046029, 5473931, 62975, 58862, 50637, 34443,
		61166, 52685, 35723, 9961471, 9301742, 7982541, 5409675, 7794374, 4557684, 12713921,
		11857588, 10210715, 6916969, 5570463, 5172884, 4443520, 10157978, 9498256, 8179068, 5540692,
		61046, 52582, 35653, 60928, 52480, 35584, 7794176, 6737152, 4557568, 12648254,
		11791930, 6916898, 13303664, 12381800, 10669402, 7244605, 16774799, 15656581, 13485683, 9143886,
		16772235, 15654018, 13483632, 9142604, 15658705, 13487540, 9145210, 15658496, 13487360, 9145088,
		15649024, 13479168, 9139456, 16761125, 15643682, 13474589, 9136404, 16759055, 15641870, 13473036,
		9135499, 16761281, 15643828, 13474715, 9136489, 16738922, 15623011, 13456725, 9124410, 16745031,
		15628610, 13461561, 9127718, 16765851, 15648145, 13478525, 9139029, 16771002, 15653038, 13482646,
		9141862, 16753999, 15637065, 9132587, 16744228, 15627809, 13461021, 16724016, 15608876, 13444646,
		9116186, 16728128, 15612731, 13447987, 9118499, 16747625, 15630946, 13463636, 9129017, 15635826,
		13468002, 9131842, 15636992, 13468928, 9132544, 16744192, 15627776, 13460992, 9127168, 16740950,
		15624784, 13458245, 9125423, 15621186, 13455161, 9123366, 15613952, 13448960, 9118976, 15597568,
		13434880, 9109504, 15602313, 13439094, 9112144, 16740020, 15624871, 13459600, 9124450, 16758213,
		15641016, 13472158, 9134956, 16756409, 15639213, 13470869, 9133925, 16745131, 15628703, 13461641,
		9127773, 16725171, 13445520, 9116770, 16727702, 15612556, 13447800, 9118290, 15597806, 13435085,
		9109643, 16745466, 15629033, 13461961, 9127817, 16759807, 15642350, 13473485, 9135755, 14706431,
		13721582, 11817677, 8009611, 12533503, 11680494, 10105549, 6824587, 10170623, 9514222, 8201933,
		5577355, 11240191, 10451438, 9005261, 6113163, 16769535, 15651566, 13481421, 9141131, 1842204,
		3552822, 5197647, 8553090, 10263708, 11908533, 13619151, 15263976, 11119017 };

	/**
	 * The theme is selected before any component is created. Any Throwable thrown during setup is
	 * printed, and main then returns.
	 */
	public static void main(String[] args) {
		try {
			// UIの設定
			WidgetMaker.selectThemes(WidgetMaker.PLASTICXP);
			// インスタンス化
			new ColorComboBoxTest();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public ColorComboBoxTest() {
		super();

		// init must finish adding every component first, because pack below sizes the window from
		// the components present at that moment.
		JFrame frame = init();
		// Closing the window ends the whole JVM, so the demo needs no other shutdown path.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// pack runs before setVisible so the window opens at the size computed from its
		// components' preferred sizes.
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Returns the frame filled but neither packed nor shown; the constructor does both.
	 */
	private JFrame init() {
		JFrame frame = new JFrame("SelectedValueButtonコンポーネントのテスト");
		Container contentPane = frame.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		// This one constraints object is reused for every cell. GridBagLayout stores a clone when
		// a component is added, so later edits only affect components added afterwards. Any field
		// a section does not set carries over from the previous section.
		GridBagConstraints constraints = new GridBagConstraints();
		// 説明
		constraints.gridheight = 1;
		// The caption spans all three columns. With weighty 0.0, this row takes no extra vertical
		// space when the window grows.
		constraints.gridwidth = 3;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(8, 8, 8, 8);
		constraints.gridx = 0;
		constraints.gridy = 0;
		JComponent message = new JLabel("SelectedValueButton Test");
		contentPane.add(message, constraints);
		// add has already registered these constraints; this call stores the same values again,
		// and every later section repeats the pair.
		layout.setConstraints(message, constraints);

		// ラベル（ボタン）
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		// gridwidth returns to 1 so each later cell occupies a single column. The later sections
		// do not change it again.
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 1;
		JLabel label = new JLabel("Default(Button)");
		contentPane.add(label, constraints);
		layout.setConstraints(label, constraints);

		// 色選択コンポーネント
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Column 1 is the only column with weightx 1.0, so extra horizontal space goes to the
		// color components. gridwidth stays 1 from the label section.
		constraints.gridx = 1;
		constraints.gridy = 1;

		// A single model instance is passed to all five components.
		RecentColorPickerModel recentColorModel = new RecentColorPickerModel();
		
		// The value label is created before the component so the listener can be bound to it. It
		// is placed in column 2 further down.
		JLabel currentValueLabel = new JLabel("(未選択)");

		DefaultListModel comboBoxModel = new DefaultListModel();
		comboBoxModel.addElement(Color.red);
		comboBoxModel.addElement(Color.blue);
		comboBoxModel.addElement(Color.green);

		// Two-argument form with the frame as owner; the row label calls this the Button form.
		ColorComboBox button = new ColorComboBox(frame, recentColorModel);
		// The listener keeps references to this component and this label, fixed at construction.
		button.addActionListener(new SelectionListener(button, currentValueLabel));
		// 幅の設定
		Dimension size = null;
		// The width is forced to 128 while each reported height is kept. For example, a preferred
		// size of 90x24 becomes 128x24.
		int width = 128;
		size = button.getMaximumSize();
		// Each getter is checked for null before its height is read. Only this first component is
		// resized this way.
		if (size != null) {
			button.setMaximumSize(new Dimension(width, size.height));
		}
		size = button.getMinimumSize();
		if (size != null) {
			button.setMinimumSize(new Dimension(width, size.height));
		}
		size = button.getPreferredSize();
		if (size != null) {
			button.setPreferredSize(new Dimension(width, size.height));
		}
		// GridBagLayout sizes from the minimum and preferred sizes, and with fill HORIZONTAL and
		// weightx 1.0 the cell can still stretch the component past 128.
		contentPane.add(button, constraints);
		layout.setConstraints(button, constraints);

		// 現在値表示
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// weightx 0.0 keeps the value column at its preferred width.
		constraints.gridx = 2;
		constraints.gridy = 1;
		contentPane.add(currentValueLabel, constraints);
		layout.setConstraints(currentValueLabel, constraints);

		// ラベル（コンボボックス）
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		// gridy 2 stays in effect for the next two cells, which set only gridx.
		constraints.gridy = 2;
		label = new JLabel("Default(ComboBox)");
		contentPane.add(label, constraints);
		layout.setConstraints(label, constraints);

		// コンボボックス
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;

		// Reassigning the variable leaves the earlier listener bound to the previous row's label.
		currentValueLabel = new JLabel("(未選択)");

		comboBoxModel = new DefaultListModel();
		comboBoxModel.addElement(Color.red);
		comboBoxModel.addElement(Color.blue);
		comboBoxModel.addElement(Color.green);

		// The three-argument form receives 1 as its middle argument. The row label calls this the
		// ComboBox form.
		button = new ColorComboBox(frame, 1, recentColorModel);
		button.addActionListener(new SelectionListener(button, currentValueLabel));
		contentPane.add(button, constraints);
		layout.setConstraints(button, constraints);

		// 現在値表示
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 2;
		contentPane.add(currentValueLabel, constraints);
		layout.setConstraints(currentValueLabel, constraints);
		
		// ラベル（ボタン、初期色あり）
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 3;
		label = new JLabel("Default(Button,Selected)");
		contentPane.add(label, constraints);
		layout.setConstraints(label, constraints);

		// 色選択コンポーネント
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;

		currentValueLabel = new JLabel("(未選択)");

		comboBoxModel = new DefaultListModel();
		comboBoxModel.addElement(Color.red);
		comboBoxModel.addElement(Color.blue);
		comboBoxModel.addElement(Color.green);

		button = new ColorComboBox(frame, recentColorModel);
		// setDefaultColor is applied, but the value label still reads "(未選択)" until the first
		// action event, because nothing copies the default into it.
		button.setDefaultColor(Color.white);
		button.addActionListener(new SelectionListener(button, currentValueLabel));
		contentPane.add(button, constraints);
		layout.setConstraints(button, constraints);

		// 現在値表示
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 2;
		contentPane.add(currentValueLabel, constraints);
		layout.setConstraints(currentValueLabel, constraints);

		
		// ラベル（ボタン、アイコン付き）
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 4;
		label = new JLabel("Default(Button,Icon)");
		contentPane.add(label, constraints);
		layout.setConstraints(label, constraints);

		// 色選択コンポーネント
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;

		currentValueLabel = new JLabel("(未選択)");

		comboBoxModel = new DefaultListModel();
		for (int i = 0; i < COLORS.length; i++) {
			comboBoxModel.addElement(new Color(COLORS[i]));
		}

		button = new ColorComboBox(frame, recentColorModel);
		button.addActionListener(new SelectionListener(button, currentValueLabel));
		// The toolkit obtained here is reused for the icon in the last row.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The class loader resolves the path from the classpath root, so it has no leading slash.
		button.setIcon(new ImageIcon(toolkit.getImage(ColorComboBoxTest.class.getClassLoader().
				getResource("jp/drarelor/tarp/desktop/icons/font.png"))));
		contentPane.add(button, constraints);
		layout.setConstraints(button, constraints);

		// 現在値表示
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 2;
		contentPane.add(currentValueLabel, constraints);
		layout.setConstraints(currentValueLabel, constraints);

		
		// ラベル（コンボボックス）
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 5;
		label = new JLabel("Default(ComboBox,Button)");
		contentPane.add(label, constraints);
		layout.setConstraints(label, constraints);

		// コンボボックス
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;

		currentValueLabel = new JLabel("(未選択)");

		comboBoxModel = new DefaultListModel();
		comboBoxModel.addElement(Color.red);
		comboBoxModel.addElement(Color.blue);
		comboBoxModel.addElement(Color.yellow);

		// This row combines the three-argument form with an icon.
		button = new ColorComboBox(frame, 1, recentColorModel);
		button.addActionListener(new SelectionListener(button, currentValueLabel));
		button.setIcon(new ImageIcon(toolkit.getImage(ColorComboBoxTest.class.getClassLoader().
				getResource("jp/drarelor/tarp/desktop/icons/paintcan.png"))));
		contentPane.add(button, constraints);
		layout.setConstraints(button, constraints);

		// 現在値表示
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 2;
		contentPane.add(currentValueLabel, constraints);
		layout.setConstraints(currentValueLabel, constraints);
	
		// The frame is returned with all sixteen components added.
		return frame;
	}

	/**
	 * ボタンの選択イベントを受け取り，選択された値を表示する
	 */
	private class SelectionListener implements ActionListener {

		/** ボタン */
		private SelectedValueButton button;

		/** 値表示ラベル */
		private JLabel valueLabel;

		/**
		 * コンストラクタ
		 *
		 * @param button 選択状態を取得するボタン
		 * @param valueLabel 値を表示するラベル
		 */
		public SelectionListener(SelectedValueButton button, JLabel valueLabel) {
			super();
			// A null argument fails immediately with IllegalArgumentException, so actionPerformed
			// never dereferences a null field.
			if (button == null || valueLabel == null) {
				throw new IllegalArgumentException();
			}
			this.button = button;
			this.valueLabel = valueLabel;
		}

		/**
		 * ボタンの選択時の処理
		 *
		 * @param event イベントオブジェクト
		 */
		public void actionPerformed(ActionEvent event) {
			// The selection is read from the component when the event arrives; the event object
			// itself is not consulted.
			Object selectedItem = button.getSelectedItem();
			String value = "(未選択)";
			// No selection shows the same placeholder that each label starts with.
			if (selectedItem != null) {
				// If the item is a java.awt.Color, toString gives text such as
				// java.awt.Color[r=255,g=0,b=0].
				value = selectedItem.toString();
			}
			valueLabel.setText(value);
		}

	}
}
