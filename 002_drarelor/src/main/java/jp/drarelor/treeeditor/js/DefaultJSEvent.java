/*
 * An event carrying only a type string, fixed at construction and never null.
 */
package jp.drarelor.treeeditor.js;

/**
 * 種類のみを持つイベント
 */
public class DefaultJSEvent extends AbstractJSEvent {

  private String type;

  public DefaultJSEvent(String type) {
    if (type == null) {
      throw new IllegalArgumentException();
    }
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
