package jp.drarelor.widget;

/**
 * ツールバーやメニューを構成するアイテムをあらわすクラスです.
 *
 */
public class WidgetItem implements Cloneable {

    /**
     * アプリケーション設定.
     * このデータはルートとなるapplicationConfig以外のwidgetItemは、
     * ツリーでapplicationConfigを参照することでnot nullもありうる.
     */
    private ApplicationConfig config;

    /** Item ID. */
    private String id;

    /**
     * Action ID for toolbar.
     */
    private String targetId = null;


    /**
     * コンストラクタ.
     *
     * @param id
     */
    public WidgetItem(String id) {
        this.id = id;
    }


    /** {@inheritDoc} */
    public Object clone() {
        // WidgetItem implements Cloneable, so the CloneNotSupportedException branch is not
        // reached; it is wrapped in Error.
        try {
            final WidgetItem item = (WidgetItem) super.clone();
            // id and targetId are copied as is; clearing config leaves the copy outside any tree
            // with its id still changeable.
            item.config = null;
            return item;
        } catch (final CloneNotSupportedException e) {
            //there is no case use
            throw new Error(e);
        }
    }

    /**
     * applicationConfigをセットします.
     * @param c
     */
    protected void setApplicationConfig(ApplicationConfig c){
        // Containers call this to push their config down to children; null marks the item as
        // detached.
        config = c;
    }

    /**
     * applicationConfigを取得します.
     * needless to override.
     * <pre>
     * if(getApplicationConfig() != null){
     *     //any job
     * }
     * </pre>
     * @return ApplicationConfig
     */
    public ApplicationConfig getApplicationConfig(){
        return config;
    }

    /**
     * ItemのIDをセットします.
     * Configurationにaddされた後はIDを変更できません.
     *
     * @param id
     */
    public void setId(String id){
        // A non-null config means the item is in a tree, where the id is frozen; removeItem or set
        // clears it and allows changes again.
        if(config != null){
            throw new IllegalStateException("id is unchangeable");
        }
        this.id = id;
    }

    /**
     * request Idを取得します.
     * @return String
     */
    public String getId(){
        return id;
    }

    /**
     * ルート要素か否かを返します.
     * needless to override.
     * @return boolean
     */
    public boolean isRoot(){
        return false;
    }

    /**
     * アクションIDを指定するメソッドです.
     *
     * @param targetId
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * アクションIDを取得するメソッドです.
     *
     * @return String アクションIDを返します.
     */
    public String getTargetId() {
        return targetId;
    }


    /**
     * ItemはCompositeClassで構成されたツリー構造ですが,
     * Componentの終端か否か.
     * is leaf component.
     * @return boolean
     */
    public boolean isLeaf(){
        return true;
    }
}
