package jp.drarelor.widget.event;

import java.awt.Component;
import java.util.EventObject;

import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.WidgetItem;

/**
 * WidgetMakerの状態の変化を通知するイベント。
 */
public class WidgetMakerEvent extends EventObject {
	/**
	 * ApplicationConfigが読みなおされた事に通知。
	 */
	public static final int RESTRUCTURED = 0;
	
	/**
	 * ApplicationConfigで定義されていない部品が追加された事を示す。
	 */
	public static final int WIDGET_APPENDED = 1;
	
	/**
	 * ApplicationConfigで定義されていない部品が削除された事を示す。
	 */
	public static final int WIDGET_REMOVED = 2;

	/**
	 * ApplicationConfigで定義されていない部品が変更された事を示す。
	 */
	public static final int WIDGET_CHANGED = 3;
	
	/**
	 * アクション定義が再定義された事を示す。
	 */
	public static final int ACTION_CHANGED = 4;

	/**
	 * カスタムアクション用コンポーネントが登録された事を示す。
	 */
	public static final int COMPONENT_REGISTERED = 5;

	/**
	 * カスタムアクション用コンポーネントの登録が解除された事を示す。
	 */
	public static final int COMPONENT_UNREGISTERED = 6;
	
	/**
	 * イベントの種別
	 */
	private int type;
	
	/** 該当するアクションID */
	private String actionID;
	
	/** 該当するウィジット部品 */
	private WidgetItem widgetItem;
	
	/** 変化した子コンポーネント */
	private Component component;
	
	/**
	 * アクション定義の変更を通知するイベントを生成する。
	 * @param source イベント発信元
	 * @param actionID 変更を発行したアクションID
	 */
	public WidgetMakerEvent(ApplicationWidgetMaker source, String actionID) {
		// This constructor always yields ACTION_CHANGED, with no item or component; only the
		// action ID is set.
		super(source);
		
		type = ACTION_CHANGED;
		widgetItem = null;
		component = null;
		
		this.actionID = actionID;
	}
	
	/**
	 * イベント発生元と種別のみ
	 * @param source イベント発信元
	 */
	public WidgetMakerEvent(ApplicationWidgetMaker source) {
		// A source-only event is RESTRUCTURED, with a null item, component and action ID.
		this(source, RESTRUCTURED, null, null);
	}
	
	/**
	 * @param source イベント発信元
	 * @param type イベント種別
	 * @param item 関連するGUI部品
	 * @param component 関連する子コンポーネント
	 */
	public WidgetMakerEvent(ApplicationWidgetMaker source, int type, WidgetItem item, Component component) {
		super(source);
		
		this.type = type;
		widgetItem = item;
		this.component = component;
		
		// Events built here never carry an action ID, so getActionID returns null for them.
		actionID = null;
	}

	/**
	 * イベント種別を返す。<br>
	 * {@link #RESTRUCTURED}<br/>
	 * {@link #WIDGET_APPENDED}<br/>
	 * {@link #WIDGET_REMOVED}<br/>
	 * が返る。
	 * @return イベント種別
	 */
	public int getType() {
		// Any int passed to the four-argument constructor is returned as is. The action-ID
		// constructor always gives ACTION_CHANGED.
		return type;
	}

	/**
	 * 該当するアクションIDを返す。無ければnullを返す。
	 * @return アクションIDまたはnull
	 */
	public String getActionID() {
		return actionID;
	}
	
	/**
	 * 関連するWidgetItemを返す。
	 * @return WidgetItem
	 */
	public WidgetItem getWidgetItem() {
		return widgetItem;
	}
	
	/**
	 * カスタムアクションに関連付けられたコンポーネントを返す。
	 * @return コンポーネント
	 */
	public Component getComponent() {
		return component;
	}
}
