package jp.drarelor.widget.event;

import java.util.EventListener;

/**
 * ApplicationConfigからGUI部品を生成するApplicationWidgetMakerクラスにおいて、
 * <ul>
 * <li>定義ファイルの再読込</li>
 * <li>動的なGUI部品の追加と削除</li>
 * </ul>
 * 発生時、それを通知するリスナ。
 */
public interface WidgetMakerListener extends EventListener {
	/**
	 * ApplicationConfigの再読込みにより、GUI要素が再構築されたことを通知する。<br/>
	 * このことによって、GUI部品に対する参照は、元のGUI部品への参照に変更される。
	 * @param e イベント
	 */
	public void widgetRestructed(WidgetMakerEvent e);

	/**
	 * ApplicationConfigで規定されていなかったGUI部品が
	 * WidgetMakerによって動的に追加されたことを通知する。
	 * @param e イベント
	 */
	public void widgetAppended(WidgetMakerEvent e);

	/**
	 * ApplicationConfigで規定された事がなく、
	 * WidgetMakerによって動的に追加したGUI部品に変更があったことを通知する。
	 * @param e イベント
	 */
	public void widgetChanged(WidgetMakerEvent e);

	/**
	 * ApplicationConfigで規定されていなく、
	 * WidgetMakerによって動的に追加されたGUI部品が削除されたことを通知する。
	 * @param e イベント
	 */
	public void widgetRemoved(WidgetMakerEvent e);

	/**
	 * カスタムアクション用のコンポーネントが登録されたことを通知する。
	 * @param e イベント
	 */
	public void componentRegistered(WidgetMakerEvent e);

	/**
	 * カスタムアクション用のコンポーネントの登録が解除されたことを通知する。
	 * @param e イベント
	 */
	public void componentUnregistered(WidgetMakerEvent e);
}
