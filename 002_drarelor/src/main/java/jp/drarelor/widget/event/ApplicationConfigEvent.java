package jp.drarelor.widget.event;

import java.util.EventObject;

import jp.drarelor.widget.ActionDef;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.WidgetItem;

/**
 * アプリケーション構造設定が変更された時の通知イベント。
 */
public class ApplicationConfigEvent extends EventObject {
	/** 再読込イベントを示す */
	public static final int RELOADED = 0;
	/** アクション追加イベントを示す */
	public static final int ACTION_APPENDED = 1;
	/** アクション削除イベントを示す */
	public static final int ACTION_REMOVED = 2;
	/** アクション変更イベントを示す */
	public static final int ACTION_CHANGED = 3;
	/** ウィジット部品追加イベントを示す */
	public static final int ITEM_APPENDED = 4;
	/** ウィジット部品削除イベントを示す */
	public static final int ITEM_REMOVED = 5;
	/** ウィジット部品変更イベントを示す */
	public static final int ITEM_CHANGED = 6;
	
	/** 変更の種類を示すコード */
	private int type;
	/** 親のウィジット部品 */
	private WidgetItem parentItem;
	/** 新しいウィジット部品 */
	private WidgetItem widgetItem;
	/** 置き換えれるウィジット部品 */
	private WidgetItem oldWidgetItem;
	/** ウィジットの位置 */
	private int index;
	/** アクション定義 */
	private ActionDef actionDef;
	
	/**
	 * アクション定義に関するイベントオブジェクトを作成する。
	 * @param source イベント発行元
	 * @param type イベント種別: {@link #ACTION_APPENDED} 他
	 * @param newActionDef アクヨン定義
	 */
	public ApplicationConfigEvent(ApplicationConfig source, int type,
								  ActionDef newActionDef) {
		// Action events set only the type and action definition; the parent item and replaced item
		// stay null and the index stays 0.
		super(source);
		
		this.type = type;
		
		actionDef = newActionDef;

		widgetItem = null;
	}

	/**
	 * ウィジット部品に関するイベントオブジェクトを作成する。
	 * @param source イベント発行元
	 * @param type イベント種別: {@link #ITEM_APPENDED} 他
	 * @param parent 親のウィジット部品
	 * @param newItem 新しいウィジット部品
	 * @param position 位置
	 */
	public ApplicationConfigEvent(ApplicationConfig source, int type,
								  WidgetItem parent, 
								  WidgetItem newItem, int position) {
		// No replaced item is passed, so getOldWidgetItem returns null for events built this way.
		this(source, type, parent, newItem, null, position);
	}
	
	/**
	 * 種別のみを持つイベントオブジェクトを作成する。
	 * @param source イベント発行元
	 * @param type イベント種別: {@link #RELOADED} 他
	 */
	public ApplicationConfigEvent(ApplicationConfig source, int type) {
		// Type-only events such as RELOADED carry no items, index 0 and no action definition.
		this(source, type, null, null, 0);
	}
	
	/**
	 * ウィジット部品に関するイベントオブジェクトを作成する。
	 * @param source イベント発行元
	 * @param type イベント種別: {@link #ITEM_APPENDED} 他
	 * @param parent 親のウィジット部品
	 * @param newItem 新しいウィジット部品
	 * @param replacedItem 置き換えるウィジット部品
	 * @param position 位置
	 */
	public ApplicationConfigEvent(ApplicationConfig source, int type,
								  WidgetItem parent, WidgetItem newItem, WidgetItem replacedItem, 
								  int position) {
		super(source);
		
		this.type = type;
		
		parentItem = parent;
		widgetItem = newItem;
		oldWidgetItem = replacedItem;
		index = position;

		// Item events never carry an action definition, so getActionDef returns null for them.
		actionDef = null;
	}

	/**
	 * イベント種別を返す。
	 * <ul>
	 * <li>{@link #ITEM_APPENDED}</li>
	 * <li>{@link #ITEM_REMOVED}</li>
	 * <li>{@link #ACTION_CHANGED}</li>
	 * </ul>
	 * @return イベント種別
	 */
	public int getType() {
		// The type is not checked against the constants; whatever int a constructor received is
		// returned unchanged.
		return type;
	}

	/**
	 * 親のウィジット部品を返す。
	 * @return ウィジット部品
	 * @see #getIndex
	 * @see #getWidgetItem
	 */
	public WidgetItem getParentWidgetItem() {
		return parentItem;
	}
	
	/**
	 * 新しいウィジット部品を返す。
	 * @return ウィジット部品
	 */
	public WidgetItem getWidgetItem() {
		return widgetItem;
	}
	
	/**
	 * 置き換えられるウィジット部品を返す。ウィジット部品が変更されていなければnull。
	 * @return ウィジット部品
	 * @see #getIndex
	 * @see #getWidgetItem
	 */
	public WidgetItem getOldWidgetItem() {
		return oldWidgetItem;
	}
	
	/**
	 * ウィジットが追加・削除されたときの位置を返す。<br/>
	 * ウィジットの削除ではそれが存在した位置、追加では追加された位置。<br/>
	 * メニューやツールバーの場合、セパレータが含まれることに注意すること。
	 * @return ウィジットの位置
	 * @see #getParentWidgetItem
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * アクション定義に関するイベントでイベント時のアクション定義を返す。<br/>
	 * @return アクション定義
	 */
	public ActionDef getActionDef() {
		return actionDef;
	}
}
