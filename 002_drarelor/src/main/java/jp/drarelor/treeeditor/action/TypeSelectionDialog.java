/*
 * Modal dialog that asks the user to pick a type by pressing one of a row of buttons. The
 * constructor lays out a message label above an empty button panel, and addItem then adds one
 * button per type. showDialog centers the dialog on its owner, blocks until a button hides it, and
 * returns that button's type. At least one addItem call must come before showDialog, which uses
 * the first button as default button and focus target.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ファイル読み込みの際にタイプを選択するためのダイアログを作成するユーティリティクラスです。
 */
public class TypeSelectionDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    // 所有フレーム
    private JFrame owner;
    // 選択されたタイプ
    private Integer type;
    // ボタンパネル
    private JPanel buttonPanel;
    // ボタンリスト
    private ArrayList<JButton> buttons;

    /**
     * クラスインスタンスを作成します
     *
     * @param owner  関連するフレーム
     * @param title  タイトル
     * @param msg  メッセージ
     */
    public TypeSelectionDialog(JFrame owner, String title, String msg) {
        // 親フレーム, モーダルダイアログ指定
        super(owner, true);
        // The message is required; the title may be null.
        if(msg == null) {
            throw new IllegalArgumentException();
        }
        // タイトルを設定
        setTitle(title);
        // 所有フレームを保存
        this.owner = owner;
        // 選択されたタイプを null に初期化
        this.type = null;
        // ボタン初期化
        this.buttonPanel = null;
        // ボタンリストの作成
        this.buttons = new ArrayList<JButton>();

        // 画面のレイアウトを行う
        init(owner, msg);
    }

    /**
     * タイプを選択するためのダイアログを表示します。
     *
     * @return 選択されたタイプ
     */
    public Integer showDialog() {
        // コンポーネントを適切サイズにパッケ−ジ
        pack();
        // 所有フレームの位置とサイズ情報取得
        Point ownerPoint = this.owner.getLocation();
        // Centering example: an owner at x 100 that is 800 wide, with a 200-wide dialog, gives x =
        // 100 + (800 - 200) / 2 = 400. A dialog larger than its owner gets a negative offset and
        // extends past the owner's edges.
        Dimension ownerSize = this.owner.getSize();
        Dimension baseSize = getSize();
        // 位置を決定する
        Point p = new Point(ownerPoint.x + (ownerSize.width - baseSize.width) / 2,
                ownerPoint.y + (ownerSize.height - baseSize.height) / 2);
        // ダイアログの位置を設定する
        setLocation(p);
        // ルートパネルのデフォルトボタンを設定する
        getRootPane().setDefaultButton(this.buttons.get(0));
        // ボタンの一つにフォーカスを設定する
        this.buttons.get(0).requestFocusInWindow();
        // ダイアログを表示する
        setVisible(true);

        // This is reached only after the modal dialog is hidden. The result is null if the dialog
        // was closed without pressing a button; otherwise it is the pressed button's type.
        return this.type;
    }

    /**
     * Adds a button that closes the dialog with the given type. Buttons appear left to right in
     * call order, and the first one added becomes the default.
     */
    public void addItem(String title, char mnemonic, int type) {
        if(title == null) {
            throw new IllegalArgumentException();
        }
        // ボタンを作成して登録する
        JButton button = createButton(new ImportTypeAction(title, type), mnemonic);
        this.buttonPanel.add(button);
        this.buttons.add(button);
    }

    /**
     * ダイアログを終了させます。
     *
     * @param type  終了時のコード
     */
    private void close(int type) {
        // 選択されたタイプを保存
        this.type = type;
        // ダイアログを無表示にする
        setVisible(false);
    }

    /**
     * ダイアログの初期化を行います。
     *
     * @param owner  パレント
     * @param msg  メッセージ
     */
    private void init(JFrame owner, String msg) {
        // The owner is checked here because showDialog later reads its location and size.
        if(owner == null || msg == null) {
            throw new IllegalArgumentException();
        }
        // パネルのレイアウトを取得する
        Container c = getContentPane();
        // BorderLayoutに変更する
        c.setLayout(new BorderLayout());
        // 表示するラベル
        JLabel label = new JLabel(msg);
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        c.add(label, BorderLayout.CENTER);
        // ボタン追加
        c.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * ダイアログのボタンが配置されるパネルを取得します。
     *
     * @return ボタンが配置されるパネル
     */
    private JPanel createButtonPanel() {
        this.buttonPanel = new JPanel(new FlowLayout());
        return this.buttonPanel;
    }

    /**
     * ダイアログに配置されるボタンを生成します。
     * @param action アクション
     * @param mnemonic ニーモニック
     * @return 作成されたボタンのインスタンス
     */
    private JButton createButton(Action action, char mnemonic) {
        if(action == null) {
            throw new IllegalArgumentException();
        }
        // ボタン作成
        JButton bt = new JButton(action);
        // ニーモニックを設定
        bt.setMnemonic(mnemonic);
        // ニーモニックを表示する
        int pos = ((String)action.getValue(Action.NAME)).length() - 2;
        // The second-to-last character of the name is marked, so a title ending in "(T)" shows the
        // T underlined. A one-character title gives -1, which shows no underline, and an empty
        // title gives -2, which Swing rejects with an exception.
        bt.setDisplayedMnemonicIndex(pos);
        // ボタンを返す
        return bt;
    }

    /**
     * ダイアログのボタンをクリックした場合の処理を行うクラスです。
     */
    private class ImportTypeAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        /**
         * This is the code handed to close when the button is pressed, and it becomes the result
         * of showDialog.
         */
        private int targetType;

        /**
         * クラスインスタンスを作成します。
         *
         * @param text  表示される文字列
         * @param type  制御用コード
         */
        public ImportTypeAction(String text, int type) {
            super(text);
            this.targetType = type;
        }

        /**
         * ボタンが押された際の処理を行います。
         */
        @Override
        public void actionPerformed(ActionEvent event) {

            // ダイアログを閉じるためのメソッドを呼び出す
            close(this.targetType);
        }
    }
}
