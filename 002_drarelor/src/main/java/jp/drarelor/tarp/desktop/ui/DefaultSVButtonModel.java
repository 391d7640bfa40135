package jp.drarelor.tarp.desktop.ui;

import java.util.ArrayList;

import javax.swing.ListModel;

/**
 * デフォルトコンボボックスモデル
 */
public class DefaultSVButtonModel extends AbstractSVButtonModel {
	/**
	 * データの格納 ArrayList
	 */
	private ArrayList<ListModel> models;
	
	/**
	 * タイトルの格納 ArrayList
	 */
	private ArrayList<String> names;
	
	/**
	 * コンストラクタ
	 */
	public DefaultSVButtonModel() {
		super();
		
		this.models = new ArrayList<ListModel>();
		this.names = new ArrayList<String>();
	}

	/**
	 * モデルを追加する。
	 * @param name タイトル。非null。
	 * @param model ListModel。非null。Vectorなどを利用する。
	 */
    public void add(String name, ListModel model) {
    	if (name == null || model == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	// names and models stay the same length with matching indexes. The event fires after both
    	// are added, so listeners can already read the new entry.
    	names.add(name);
    	models.add(model);
    	fireListAdded(model);
    }
    
	/**
	 * モデルを追加する。
	 * @param model ListModel。非null。Vectorなどを利用する。
	 */
    public void add(ListModel model) {
    	if (model == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	// A null title keeps the indexes aligned; getName returns null for this entry.
    	names.add(null);
    	models.add(model);
    	fireListAdded(model);
    }

	/**
	 * モデルを取得する。
	 * @param index 取得するリストのインデックス。範囲内に限る。
	 * @return リストモデル。非null。
	 */
    public ListModel get(int index) throws ArrayIndexOutOfBoundsException {
    	return models.get(index);
    }
    
	/**
	 * タイトルを取得する。
	 * @param index 取得するリストのインデックス。範囲内に限る。
	 * @return タイトル。null可。
	 */
    public String getName(int index) throws ArrayIndexOutOfBoundsException {
    	return names.get(index);
    }
	
	/**
	 * セレクタモデルの階層数を取得する
	 * @return 階層数
	 */
	public int size() {
		return models.size();
	}
}
