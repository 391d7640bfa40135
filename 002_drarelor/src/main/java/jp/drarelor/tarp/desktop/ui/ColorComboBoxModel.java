/*
 * Supplies a color-picking combo box with one or two groups of colors: group 0 is the base color
 * list and group 1 is the recently used list. Group 1 exists only once the recent list has held a
 * color. The model listens to the recent list, so the first color added makes size() grow from 1
 * to 2 and announces the new group through fireListAdded. After that the group stays, even if the
 * list is emptied again. setSelectedColor searches the groups in order and falls back to index -1,
 * and dispose removes the listener when the model is discarded.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * 色選択コンボボックスのモデルです。 <br>
 * このモデルの各項は色のリスト（ListModel）になります。<br>
 */
public class ColorComboBoxModel extends AbstractSVButtonModel
    implements ListDataListener {
    /**
     * 最近使ったリストに表示する色の上限
     */
    private static final int MAX_RECENT = 18;
    /**
     * Held only for setDefaultColor and getDefaultColor; the selection and search logic in this
     * class never reads it.
     */
    private Color defaultColor;
    private ListModel baseColorModel;
    private DefaultListModel recentColorModel;
    /**
     * Gates index 1 in get, getName and size; it is set to true once the recent list holds a color
     * and is never reset to false, so the recent group stays even if the list is later emptied.
     */
    private boolean recentExists;

    /**
     * 基本色のリストと最近使った色のリストをモデルに取り込む
     * @param baseColorModel 基本色のリスト
     * @param recentColorModel 最近使った色のリスト
     * @throws java.lang.IllegalArgumentException baseColorModel == null | recentColorModel == null
     */
    public ColorComboBoxModel(ListModel baseColorModel,
        DefaultListModel recentColorModel) {
        if (baseColorModel == null || recentColorModel == null) {
            throw new IllegalArgumentException();
        }
        defaultColor = null;
        this.baseColorModel = baseColorModel;
        this.recentColorModel = recentColorModel;
        recentExists = false;
        // Registering lets updateRecent react to later changes; dispose must remove the listener,
        // otherwise the recent list keeps a reference to this model.
        recentColorModel.addListDataListener(this);
        // A recent list that already holds colors shows its group from the start, without firing
        // an event.
        if (recentColorModel.getSize() > 0) {
            recentExists = true;
        }
    }

    /**
     * モデルの破棄を行う。
     */
    @Override
    public void dispose() {
        recentColorModel.removeListDataListener(this);
    }

    /**
     * デフォルトの色を設定する
     * @param defaultColor デフォルトの色
     */
    public void setDefaultColor(Color defaultColor) {
        this.defaultColor = defaultColor;
    }

    /**
     * デフォルトの色を取得する
     * @return デフォルトの色
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * 選択色を設定する。
     * <p>
     * 設定色がリスト内に存在しなければカスタム色として選択色にする。
     * @param color 選択色
     */
    public void setSelectedColor(Color color) {
        if (color == null) {
            // Null clears the selection: index -1 with no color.
            setSelectedItem(-1, null);
        } else {
            // 通常色の検索
            for (int i = 0; i < size(); i++) {
                ListModel model = get(i);
                if (contains(model, color)) {
                    setSelectedItem(i, color);
                    return;
                }
            }
            // カスタム色の設定
            setSelectedItem(-1, color);
        }
    }

    /**
     * 最近使った色リストの内容が変更された場合に通知を受け取るコールバック
     * @param e 未使用
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        updateRecent();
    }

    /**
     * 最近使った色リストに要素が追加された場合に通知を受け取るコールバック
     * @param e 未使用
     */
    @Override
    public void intervalAdded(ListDataEvent e) {
        // Every kind of change goes to updateRecent, which acts only on the first change that
        // leaves the list non-empty.
        updateRecent();
    }

    /**
     * 最近使った色リストから要素が削除された場合に通知を受け取るコールバック
     * @param e 未使用
     */
    @Override
    public void intervalRemoved(ListDataEvent e) {
        updateRecent();
    }

    /**
     * 最近使った色リストの先頭に色を追加する。
     * 既にリストにある色は先頭に移動し、上限を超えた場合は末尾の色を削除する。
     * @param color 追加する色
     * @return 最近使った色リストのインデックス（常に1）
     * @throws java.lang.IllegalArgumentException color == null
     */
    public int addCustomColor(Color color) {
        if (color == null) {
            throw new IllegalArgumentException();
        }
        // Removing first keeps each color in the list once, so re-adding a color moves it to the
        // front: with [red, blue], adding blue gives [blue, red].
        if (contains(recentColorModel, color)) {
            recentColorModel.removeElement(color);
        }
        recentColorModel.add(0, color);
        // Each call adds one color, so dropping one from the end keeps the list at MAX_RECENT:
        // with 18 colors, adding a new one gives 19 and the last color is dropped.
        if (recentColorModel.size() > MAX_RECENT) {
            recentColorModel.removeElementAt(recentColorModel.size() - 1);
        }
        // The add above fired intervalAdded synchronously, so by this point the recent group
        // exists at index 1.
        return 1;
    }

    /**
     * モデルを取得する
     * @param index モデルのインデックス
     * @return 選択項目のリストモデル
     * @throws java.lang.ArrayIndexOutOfBoundsException index < 0 | index >= size()
     */
    @Override
    public ListModel get(int index) throws ArrayIndexOutOfBoundsException {
        if (index == 0) {
            return baseColorModel;
        }
        // Index 1 is valid only once recentExists is set; any other index, including negatives,
        // falls through to the exception.
        if (index == 1 && recentExists) {
            return recentColorModel;
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * 指定されたモデルの名前を取得する
     * @param index モデルのインデックス
     * @return 選択項目のリストに付与された名前
     * @throws java.lang.ArrayIndexOutOfBoundsException index < 0 | index >= size()
     */
    @Override
    public String getName(int index) throws ArrayIndexOutOfBoundsException {
        if (index == 0) {
            // The base group has no name.
            return null;
        }
        if (index == 1 && recentExists) {
            return "最近使った色";
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * モデルの数を取得する
     * @return 選択項目のリスト数
     */
    @Override
    public int size() {
        if (recentExists) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 引数のリスト内に引数の色が含まれているかを返す
     * @param model リストの内容
     * @param color 調べる色
     * @return true: 含まれている, false: 含まれていない
     * @throws java.lang.IllegalArgumentException model == null | color == null
     */
    private boolean contains(ListModel model, Color color) {
        if (model == null || color == null) {
            throw new IllegalArgumentException();
        }
        // Matching uses Color.equals, so the RGB values and the alpha must both match.
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            if (color.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 最近使った色リストの変更に伴う内部情報更新
     */
    private void updateRecent() {
        // Once the group exists, later changes leave it in place.
        if (recentExists) {
            return;
        }
        if (recentColorModel.getSize() == 0) {
            return;
        }
        recentExists = true;
        // Announces the recent list as a newly added group through the superclass, after size()
        // has already switched to 2.
        fireListAdded(recentColorModel);
    }
}
