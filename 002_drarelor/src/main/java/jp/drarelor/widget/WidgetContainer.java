package jp.drarelor.widget;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.widget.event.ApplicationConfigEvent;

/**
 * WidgetItemのコンテナ型をあらわす抽象クラスです.
 *
 */
public abstract class WidgetContainer<C extends WidgetItem> extends WidgetItem {

    /** item list. */
    private List<C> list = new ArrayList<C>();

    /**
     * コンストラクタ.
     *
     * @param id
     */
    @SuppressWarnings("unchecked")
    public WidgetContainer(String id) {
        super(id);
    }

    /** {@inheritDoc} */
    public Object clone() {
        @SuppressWarnings("unchecked")
        final WidgetContainer<C> item = (WidgetContainer<C>) super.clone();

        // super.clone() copies the list reference, so the copy gets its own list of cloned
        // children; otherwise both containers would share and mutate one list. Each cloned child
        // starts with a null applicationConfig.
        item.list = new ArrayList<C>();
        for (final C c : list) {
            item.list.add((C) c.clone());
        }
        return item;
    }

    /**
     * ApplicationConfigEventを発生させます.
     *
     * @param e
     */
    protected void fireApplicationConfigEvent(ApplicationConfigEvent e) {
        // Events are delivered only through the attached ApplicationConfig; while detached, no
        // event is fired.
        if (getApplicationConfig() == null) {
            return;
        }

        getApplicationConfig().fireApplicationConfigEvent(e);
    }

    /**
     * item追加イベントを発生させます.
     *
     * @param parentItem
     * @param item
     * @param index
     */
    protected void fireItemAppendEvent(WidgetItem parentItem, WidgetItem item, int index) {
        if (getApplicationConfig() == null) {
            return;
        }

        fireApplicationConfigEvent(new ApplicationConfigEvent(getApplicationConfig(), ApplicationConfigEvent.ITEM_APPENDED, parentItem, item, index));
    }

    /**
     * item削除イベントを発生させます.
     *
     * @param parentItem
     * @param item
     * @param index
     */
    protected void fireItemRemoveEvent(WidgetItem parentItem, WidgetItem item, int index) {
        if (getApplicationConfig() == null) {
            return;
        }

        fireApplicationConfigEvent(new ApplicationConfigEvent(getApplicationConfig(), ApplicationConfigEvent.ITEM_REMOVED, parentItem, item, index));
    }

    /**
     * item変更イベントを発生させます.
     *
     * @param parentItem 親item
     * @param newItem 新しいitem
     * @param oldItem 変更前のitem
     * @param index 変更実行位置
     */
    protected void fireItemChangeEvent(WidgetItem parentItem, WidgetItem newItem, WidgetItem oldItem, int index) {
        if (getApplicationConfig() == null) {
            return;
        }

        fireApplicationConfigEvent(new ApplicationConfigEvent(getApplicationConfig(), ApplicationConfigEvent.ITEM_CHANGED, parentItem, newItem, oldItem, index));
    }

    /**
     * {@inheritDoc}
     * 子itemのapplicaitonConfigも変更されます.
     */
    protected void setApplicationConfig(ApplicationConfig config) {
        // Sets this item first, then pushes the same config into every child; child containers
        // repeat this, so a null detaches the whole subtree.
        super.setApplicationConfig(config);
        for (final WidgetItem item : getChildren()) {
            item.setApplicationConfig(config);
        }
    }

    /**
     * Itemを追加します.
     *
     * @param item
     */
    public void add(C item) {
        // Size taken before the add is the new item's index, e.g. with 3 items the event reports
        // index 3.
        final int size = list.size();
        if(list.add(item)) {
            if (getApplicationConfig() != null) {
                // The child inherits the config only when this container has one; a detached
                // container leaves the child's config as it was.
                item.setApplicationConfig(getApplicationConfig());
            }
            fireItemAppendEvent(this, item, size);

        }
    }

    /**
     * Itemを追加します.
     *
     * @param index
     * @param item
     */
    public void add(int index, C item) {
        // An index below 0 or above size throws IndexOutOfBoundsException before any config change
        // or event.
        list.add(index, item);
        if (getApplicationConfig() != null) {
            item.setApplicationConfig(getApplicationConfig());
        }

        fireItemAppendEvent(this, item, index);
    }


    /**
     * Itemを取得します.
     *
     * @param index
     * @return Item
     */
    public C get(int index) {
        return list.get(index);
    }

    /**
     * 指定したアイテムインデックスに別のアイテムをセットします.
     * 既存のアイテムはapplicaionConfigがnullに変更されます.
     *
     * @param index アイテムインデックス
     * @param item セットするアイテム
     */
    public void set(int index, C item) {
        final C oldItem = list.set(index, item);
        if (getApplicationConfig() != null) {
            item.setApplicationConfig(getApplicationConfig());
        }
        // The replaced item is detached after the new one is attached; the change event then
        // carries both.
        oldItem.setApplicationConfig(null);

        fireItemChangeEvent(this, item, oldItem, index);
    }

    /**
     * Removes a item at index.
     * @param index 削除対象のItemのインデックス
     * @return Object 削除したItem
     */
    public C removeItem(int index) {
        // A bad index throws here, before any event; clearing the config makes the item's id
        // changeable again.
        final C removedItem = list.remove(index);
        removedItem.setApplicationConfig(null);

        fireItemRemoveEvent(this, removedItem, index);
        return removedItem;
    }

    /**
     * Removes the item.
     * @param item 削除対象のItem
     * @return boolean 削除できればtrue
     */
    public boolean removeItem(C item){
        // Matches by equals(), whereas indexOf(C) compares by identity.
        final int index = list.indexOf(item);
        if(index < 0){
            return false;
        }
        removeItem(index);
        return true;
    }

    /**
     * 全てのアイテムを削除します.
     * @return 削除対象のアイテムが存在しなかった場合にfalse
     */
    public boolean removeAll() {
        // An empty container returns false and fires no event.
        if (getChildrenCount() == 0) return false;

        while (getChildrenCount() > 0) {
            // Always removing the head means every remove event reports index 0, one per child.
            removeItem(0);
        }
        return true;
    }

    /**
     * Returns the children Item's index.
     * @param item
     * @return int 指定したItemのインデックス. 存在しない場合は-1
     */
    public int indexOf(C item){
        final C[] children = getChildren();
        for(int i = 0; i < children.length; i++) {
            // Identity comparison: an equal but distinct item is not found.
            if(children[i] == item){
                return i;
            }
        }
        return -1;
    }

    /**
     * アクションIDで指定したIDの子itemを取得します.
     *
     * @param itemId Item ID
     * @return 一致した子itemの配列
     */
    public C[] getChildrenByActionID(String itemId) {
        // A null id returns all children, not an empty array; matching uses getId().
        if (itemId == null) {
            return getChildren();
        }
        final C[] children = getChildren();

        final List<C> result = new ArrayList<C>();
        for (int i = 0; i < children.length; i++) {
            if (itemId.equals(children[i].getId())) {
                result.add(children[i]);
            }
        }
        return result.toArray(newChildTypeArray(result.size()));
    }

    /**
     * アクションIDで指定したIDの子itemを取得します.
     * 複数アクションアイテムが出る場合は、最初に一致したアイテムだけが返ります.
     *
     * @param itemId Item ID
     * @return 一致した子item. 存在しない場合はnull
     */
    public C getChildByActionID(String itemId) {
        // A null id matches nothing; only the first match in child order is returned.
        if (itemId == null) {
            return null;
        }
        final C[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (itemId.equals(children[i].getId())) {
                return children[i];
            }
        }
        return null;
    }


    /**
     * Returns a array of the Items children.
     * @return Item[]
     */
    public C[] getChildren(){
        // Callers get an array filled from the list, so changing it leaves the container
        // unchanged; newChildTypeArray supplies the typed array that C cannot create.
        return list.toArray(newChildTypeArray(list.size()));
    }


    /**
     * 配列のコンポーネントとして使用するWidgetItemの型の配列を生成します.
     *
     * @param size 配列のサイズ
     * @return 配列
     */
    protected abstract C[] newChildTypeArray(int size);


    /**
     * 子Componentの数を返します.
     * @return int
     */
    public int getChildrenCount() {
        return list.size();
    }

    /**
     * 子Componentが存在するか否か.
     * @return boolean
     */
    public boolean hasChildren(){
        return !list.isEmpty();
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        return false;
    }
}
