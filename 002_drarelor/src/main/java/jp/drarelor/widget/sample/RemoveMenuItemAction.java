/*
 * Sample action that offers the "CUSTOM_" entries of the "TEST" menu, then removes every child
 * bound to the chosen id and the matching action definition from the config.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.Menu;
import jp.drarelor.widget.MenuBar;
import jp.drarelor.widget.MenuItem;

/**
 * メニュアイテムを削除するメニューアクション。<br/>
 * サンプルアクションの実行で追加したアイテムのみが対象になる。
 */
public class RemoveMenuItemAction extends AbstractAction {
	private SampleFrame frame;

	public RemoveMenuItemAction(SampleFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		ApplicationWidgetMaker widgetMaker = frame.getWidgetMaker();
		ApplicationConfig config = widgetMaker.getApplicationConfig();

		MenuBar menuBar = config.getMenuBar("default");
		Menu testMenu = menuBar.getChildByActionID("TEST");
		List<String> idList = new ArrayList<String>();
		MenuItem[] menuItems = testMenu.getChildren();
		// Null ids and ids without the "CUSTOM_" prefix are skipped, so only entries named like
		// those the append actions create can be chosen.
		for (int i = 0; i < menuItems.length; i++) {
			String id = menuItems[i].getId();
			if (id != null && id.startsWith("CUSTOM_")) {
				idList.add(id);
			}
		}
		String id = (String)JOptionPane.showInputDialog(
						frame, 
						"削除するメニューのアクションIDを選択してください", 
						"メニューの削除", 
						JOptionPane.INFORMATION_MESSAGE, 
						null, idList.toArray(), null);
		// A cancelled dialog returns null and leaves both the menu and the config untouched.
		if (id == null) return;

		MenuItem[] items = testMenu.getChildrenByActionID(id);
		for (int i = 0; i < items.length; i++) {
			testMenu.removeItem(items[i]);
		}
		// The menu children are removed first, so none of them still refers to the id once its
		// definition is gone.
		config.removeAction(id);
	}
}

/* end of class RemoveMenuItemAction */
