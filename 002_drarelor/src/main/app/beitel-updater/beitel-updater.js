// アプリケーションの管理: ヘルプメニューに「アプリケーションの管理」を加え、アップデートサイトとアプリの管理ダイアログを開く。
window.menu.help.appendChild(window.menu.createMenuItem("アプリケーションの管理", function(ev) {
    window.core.getUpdateServiceLoader().createUpdateServiceDialog(window.core).showDialog();
}));
