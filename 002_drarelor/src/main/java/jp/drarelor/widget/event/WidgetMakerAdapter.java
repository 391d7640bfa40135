package jp.drarelor.widget.event;

/**
 * GUI部品生成クラスの変更を通知するアダプタ。
 * 全てのメソッドは何もしないので必要なものだけをオーバーライドすれば良い。
 */
public class WidgetMakerAdapter implements WidgetMakerListener {
	/**
	 * ApplicationConfigの再読込みにより、GUI要素が再構築されたことを通知する。<br/>
	 * このことによって、GUI部品に対する参照は、元のGUI部品への参照に変更される。
	 * @param e イベント
	 */
	public void widgetRestructed(WidgetMakerEvent e) {
	}

	/**
	 * ApplicationConfigで規定されていなかったGUI部品が
	 * WidgetMakerによって動的に追加されたことを通知する。
	 * @param e イベント
	 */
	public void widgetAppended(WidgetMakerEvent e) {
	}

	/**
	 * ApplicationConfigで規定された事がなく、
	 * WidgetMakerによって動的に追加したGUI部品に変更があったことを通知する。
	 * @param e イベント
	 */
	public void widgetChanged(WidgetMakerEvent e) {
	}

	/**
	 * ApplicationConfigで規定されていなく、
	 * WidgetMakerによって動的に追加されたGUI部品が削除されたことを通知する。
	 * @param e イベント
	 */
	public void widgetRemoved(WidgetMakerEvent e) {
	}

	/**
	 * カスタムアクション用のコンポーネントが登録されたことを通知する。
	 * @param e イベント
	 */
	public void componentRegistered(WidgetMakerEvent e) {
	}

	/**
	 * カスタムアクション用のコンポーネントの登録が解除されたことを通知する。
	 * @param e イベント
	 */
	public void componentUnregistered(WidgetMakerEvent e) {
	}
}
