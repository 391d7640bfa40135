// appdoit アプリ: 「かんたんアプリケーション開発」で開くウィンドウで、スクリプトを書いてこのウィンドウの文書に対して実行する。
// スクリプトは window, document, beitel をそのまま使える。java.lang.System.out への出力は標準出力に出る。

var swing = Packages.javax.swing;
var appdoitFrame = null;

function openAppdoit() {
    if (appdoitFrame != null) {
        appdoitFrame.setVisible(true);
        appdoitFrame.toFront();
        return;
    }
    var scripts = [];
    var model = new swing.table.DefaultTableModel(["No.", "名前"], 0);
    var table = new swing.JTable(model);
    table.setDefaultEditor(java.lang.Object, null);
    table.setSelectionMode(swing.ListSelectionModel.SINGLE_SELECTION);
    var codeEditor = new swing.JTextArea(12, 50);
    var help = new swing.JEditorPane("text/html",
            "<html><body>スクリプトは開いている文書の <b>window</b>, <b>document</b>, <b>beitel</b> を使えます。"
            + "「実行」で選んだスクリプトを実行します。</body></html>");
    help.setEditable(false);
    var current = -1;

    function addScript(name, code) {
        scripts.push({ name: name, code: code });
        model.addRow([String(scripts.length), name]);
        table.setRowSelectionInterval(scripts.length - 1, scripts.length - 1);
    }
    function keepCode() {
        if (current >= 0 && current < scripts.length) {
            scripts[current].code = String(codeEditor.getText());
        }
    }
    table.getSelectionModel().addListSelectionListener(function(ev) {
        keepCode();
        current = table.getSelectedRow();
        codeEditor.setText(current >= 0 ? scripts[current].code : "");
    });

    var newButton = new swing.JButton("新規作成");
    newButton.addActionListener(function(ev) {
        addScript("新規スクリプト" + (scripts.length + 1), "// 新規スクリプト\n");
    });
    var runButton = new swing.JButton("実行");
    runButton.addActionListener(function(ev) {
        keepCode();
        // プログラムのコールバックと同じく、実行中の変更を一つの「元に戻す」操作にまとめる
        var jsContext = new Packages.jp.drarelor.treeeditor.js.JSContext(window.core);
        try {
            eval(String(codeEditor.getText()));
        } catch (e) {
            swing.JOptionPane.showMessageDialog(appdoitFrame, String(e), "appdoit", swing.JOptionPane.ERROR_MESSAGE);
        } finally {
            jsContext.exit();
        }
    });

    var popup = new swing.JPopupMenu();
    var deleteItem = new swing.JMenuItem("削除");
    deleteItem.addActionListener(function(ev) {
        var row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        var answer = swing.JOptionPane.showOptionDialog(appdoitFrame, scripts[row].name + " を削除しますか？", "削除",
                swing.JOptionPane.YES_NO_OPTION, swing.JOptionPane.QUESTION_MESSAGE, null, ["はい", "いいえ"], "いいえ");
        if (answer == 0) {
            current = -1;
            scripts.splice(row, 1);
            model.removeRow(row);
            for (var i = row; i < scripts.length; i++) {
                model.setValueAt(String(i + 1), i, 0);
            }
        }
    });
    popup.add(deleteItem);
    // 右クリックした行を選んでから出す
    function showPopup(ev) {
        if (ev.isPopupTrigger()) {
            var row = table.rowAtPoint(ev.getPoint());
            if (row >= 0) {
                table.setRowSelectionInterval(row, row);
                popup.show(table, ev.getX(), ev.getY());
            }
        }
    }
    table.addMouseListener(new java.awt.event.MouseListener({
        mousePressed: showPopup,
        mouseReleased: showPopup,
        mouseClicked: function(ev) {},
        mouseEntered: function(ev) {},
        mouseExited: function(ev) {}
    }));

    addScript("サンプル", "// ルートノードの文字を出力する\njava.lang.System.out.println(document.rootNode.text);\n");

    var buttons = new swing.JPanel();
    buttons.add(newButton);
    buttons.add(runButton);
    var right = new swing.JSplitPane(swing.JSplitPane.VERTICAL_SPLIT,
            new swing.JScrollPane(codeEditor), new swing.JScrollPane(help));
    right.setResizeWeight(0.8);
    var split = new swing.JSplitPane(swing.JSplitPane.HORIZONTAL_SPLIT, new swing.JScrollPane(table), right);
    split["setDividerLocation(int)"](200);
    appdoitFrame = new swing.JFrame("appdoit");
    appdoitFrame.getContentPane().add(buttons, java.awt.BorderLayout.NORTH);
    appdoitFrame.getContentPane().add(split, java.awt.BorderLayout.CENTER);
    appdoitFrame.setDefaultCloseOperation(swing.WindowConstants.HIDE_ON_CLOSE);
    appdoitFrame.setSize(700, 450);
    appdoitFrame.setLocationRelativeTo(window.core);
    appdoitFrame.setVisible(true);
}

window.menu.help.appendChild(window.menu.createMenuItem("かんたんアプリケーション開発", function(ev) {
    openAppdoit();
}));
