/*
 * Sample menu action that registers a new action definition in the frame's ApplicationConfig and
 * then adds a menu item for it under the "TEST" menu of the "default" menu bar. The new item's
 * behavior comes from CheckBoxTestAction through a DefaultActionFactory, and its selected flag is
 * a per-instance field of that class.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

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

public class AppendCheckBoxMenuItemAction extends AbstractAction {
	private SampleFrame frame;

	public AppendCheckBoxMenuItemAction(SampleFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		ApplicationWidgetMaker widgetMaker = frame.getWidgetMaker();
		ApplicationConfig config = widgetMaker.getApplicationConfig();

		// The "CUSTOM_" prefix is what RemoveMenuItemAction and InsertMenuItemAction filter on
		// when they list entries the user may pick.
		String actionId = config.getNewRandomActionID("CUSTOM_");
		ActionFactory actionFactory = new DefaultActionFactory(jp.drarelor.widget.sample.CheckBoxTestAction.class);
		ActionDef actionDef = new ActionDef(actionId);
		actionDef.setText("チェックボックスのテスト");
		actionDef.setMnemonic(KeyEvent.VK_T);
		actionDef.setToolTips("チェックボックスのテストです");
		actionDef.setActionFactory(actionFactory);
		// The definition is added before the menu item that refers to its id is created.
		config.addAction(actionDef);

		MenuBar menuBar = config.getMenuBar("default");
		Menu testMenu = menuBar.getChildByActionID("TEST");
		testMenu.add(new MenuItem("checkBoxButtonMenuItem", actionId));
		JOptionPane.showMessageDialog(frame, "メニューとアクションを追加しました:" + actionId);
	}
}

/* end of class AppendCheckBoxMenuItemAction */
