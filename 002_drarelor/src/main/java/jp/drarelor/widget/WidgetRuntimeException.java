/*
 * Unchecked exception for widget use and processing errors, so callers need not declare or catch
 * it; it offers the four standard constructor forms.
 */
package jp.drarelor.widget;

/**
 * WidgetItemの使用, 処理に関するExceptionです.
 *
 */
public class WidgetRuntimeException extends RuntimeException {
    public WidgetRuntimeException(){
        super();
    }

    public WidgetRuntimeException(String message, Throwable cause){
        super(message, cause);
    }

    public WidgetRuntimeException(String message){
        super(message);
    }

    public WidgetRuntimeException(Throwable cause){
        super(cause);
    }
}
