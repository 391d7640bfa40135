// 検索: 編集メニューに「検索」を加え、Ctrl+F で検索パネルを右のオプションパネルに開く。
var item = window.menu.createMenuItem("検索", function(ev) {
    var panel = new Packages.jp.drarelor.treeeditor.plugin.search.SearchPanel(window.core);
    window.core.optionPanel.open(panel);
    panel.requestKeywordFocus();
});
item.setKeyStroke(java.awt.event.KeyEvent.VK_F,
        java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
window.menu.edit.appendChild(item);
