/*
 * Sample action that lets the user pick one of the "CUSTOM_" entries in the "TEST" menu and adds a
 * new TestAction-backed item at that entry's position. The candidate list, the new action
 * definition and the closing message follow the same pattern as RemoveMenuItemAction and
 * AppendMenuItemAction; only the position handed to add differs.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import jp.drarelor.widget.ActionDef;
import jp.drarelor.widget.ActionFactory;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.DefaultActionFactory;
import jp.drarelor.widget.Menu;
import jp.drarelor.widget.MenuBar;
import jp.drarelor.widget.MenuItem;

/**
 * メニュアイテムを追加するメニューアクション。<br/>
 * 挿入することに注意。
 */
public class InsertMenuItemAction extends AbstractAction {
	private SampleFrame frame;

	public InsertMenuItemAction(SampleFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		ApplicationWidgetMaker widgetMaker = frame.getWidgetMaker();
		ApplicationConfig config = widgetMaker.getApplicationConfig();

		MenuBar menuBar = config.getMenuBar("default");
		Menu testMenu = menuBar.getChildByActionID("TEST");
		List<String> idList = new ArrayList<String>();
		MenuItem[] menuItems = testMenu.getChildren();
		// Only children whose id starts with "CUSTOM_", the prefix the sample append actions use,
		// are offered as positions.
		for (int i = 0; i < menuItems.length; i++) {
			String id = menuItems[i].getId();
			if (id != null && id.startsWith("CUSTOM_")) {
				idList.add(id);
			}
		}
		String id = (String)JOptionPane.showInputDialog(
						frame, 
						"挿入位置のメニューのアクションIDを選択してください", 
						"メニューの挿入", 
						JOptionPane.INFORMATION_MESSAGE, 
						null, idList.toArray(), null);
		// showInputDialog returns null when the user cancels, and nothing is changed then.
		if (id == null) return;

		MenuItem[] items = testMenu.getChildrenByActionID(id);
		if (items.length < 1) return;
		// If several children share the id, the first one's position is used; for example, if the
		// chosen item is the third child, index is 2.
		int index = testMenu.indexOf(items[0]);
		
		String actionId = config.getNewRandomActionID("CUSTOM_");
		ActionFactory actionFactory = new DefaultActionFactory(TestAction.class);
		ActionDef actionDef = new ActionDef(actionId);
		actionDef.setText("テスト");
		actionDef.setMnemonic(KeyEvent.VK_T);
		actionDef.setToolTips("テストです");
		actionDef.setActionFactory(actionFactory);
		config.addAction(actionDef);
		testMenu.add(index, new MenuItem("menuitem", actionId));

		JOptionPane.showMessageDialog(frame, "メニューとアクションを指定した位置に挿入しました:" + actionId);
	}
}

/* end of class InsertMenuItemAction */
