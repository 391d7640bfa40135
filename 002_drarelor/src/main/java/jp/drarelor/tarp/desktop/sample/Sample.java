/*
 * Starts the sample application. It builds a Guice injector whose module binds ready-made
 * ComponentMaker and SampleFrame instances, hands the injector back to the maker, then fetches the
 * frame and starts it. Any exception during setup is only printed.
 */
package jp.drarelor.tarp.desktop.sample;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.WidgetMaker;

public class Sample {
	public static void main(String[] args) {
		try {
			// Guice生成開始
			Injector injector = Guice.createInjector(new Module[] {
					new AbstractModule() {
						protected void configure() {
							// ComponentMakerクラスバインド
							bind(ComponentMaker.class).toInstance(new ComponentMaker("conf/sample.xml", "sjis", WidgetMaker.PLASTICXP));
							// メインフレームクラスバインド
							bind(SampleFrame.class).toInstance(new SampleFrame());
						}
					}
				});
			
			// Injectorを Makerに受け渡し
			ComponentMaker widgetMaker = injector.getInstance(ComponentMaker.class);
			// Runs after the injector exists, so the maker holds it before start() asks the maker
			// for the menu bar and tool bar.
			widgetMaker.setInjector(injector);
			
			// ウィンドウ生成
			SampleFrame frame = injector.getInstance(SampleFrame.class);
			frame.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
