/*
 * Checked exception that can carry a message, a cause, both, or neither, matching the four
 * standard Exception constructors.
 */
package jp.drarelor.widget;

/**
 * WidgteItemの作成と設定に関するexceptionです.
 *
 */
public class WidgetException extends Exception {
    public WidgetException(){
        super();
    }

    public WidgetException(String message, Throwable cause){
        super(message, cause);
    }

    public WidgetException(String message){
        super(message);
    }

    public WidgetException(Throwable cause){
        super(cause);
    }
}
