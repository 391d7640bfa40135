/*
 * Lets an object take a scale factor given as a double.
 */
package jp.drarelor.treeeditor;

/**
 * scaling 可能オブジェクトのインターフェースです．
 *
 */
public interface Scalable {
	public void setScale(double scale);
}
