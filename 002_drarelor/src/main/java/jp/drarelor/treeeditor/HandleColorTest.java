/*
 * Unit tests for HandleColor. A new instance and the default topic and text color sets report all
 * five colors non-null, each setter stores the color its getter returns, each setter rejects null
 * with IllegalArgumentException, and copy keeps all five colors.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;

import jp.drarelor.treeeditor.config.HandleColor;

import junit.framework.TestCase;

/**
 * <p>
 * HandleColorのテストクラス
 * </p>
 */
public class HandleColorTest extends TestCase {

	/**
	 * インスタンスの構築についてのテストを行います。
	 */
	public void testCreate() {

		/*
		 * 基本色セットの読み込み
		 */
		HandleColor color = new HandleColor();
		// Checking all five getters catches any color the no-argument constructor leaves unset.
		assertNotNull(color.getBackground1());
		assertNotNull(color.getBackground2());
		assertNotNull(color.getBorder());
		assertNotNull(color.getFaceHighlight());
		assertNotNull(color.getFaceShadow());

		/*
		 * 見出しセルの標準カラーセットの読み込み
		 */
		HandleColor color1 = HandleColor.getDefaultTopicColor();
		// The default topic and text sets come from static factories and are checked the same way.
		assertNotNull(color1.getBackground1());
		assertNotNull(color1.getBackground2());
		assertNotNull(color1.getBorder());
		assertNotNull(color1.getFaceHighlight());
		assertNotNull(color1.getFaceShadow());

		/*
		 * 本文セルの標準カラーセットの読み込み
		 */
		HandleColor color2 = HandleColor.getDefaultTextColor();
		assertNotNull(color2.getBackground1());
		assertNotNull(color2.getBackground2());
		assertNotNull(color2.getBorder());
		assertNotNull(color2.getFaceHighlight());
		assertNotNull(color2.getFaceShadow());
	}

	/**
	 * 色プロパティの設定についてのテストを行います。
	 */
	public void testProperties() {

		/*
		 * 色設定メソッド
		 */
		HandleColor color = new HandleColor();
		color.setBackground1(Color.red);
		color.setBackground2(Color.blue);
		color.setBorder(Color.yellow);
		color.setFaceHighlight(Color.white);
		color.setFaceShadow(Color.black);

		// A distinct color for each property makes a swapped getter or setter fail here.
		assertEquals(color.getBackground1(), Color.red);
		assertEquals(color.getBackground2(), Color.blue);
		assertEquals(color.getBorder(), Color.yellow);
		assertEquals(color.getFaceHighlight(), Color.white);
		assertEquals(color.getFaceShadow(), Color.black);

		try {
			// Each null check uses a fresh instance in its own try, so one rejected setter does
			// not affect the next; fail runs only if no exception is thrown.
			HandleColor color1 = new HandleColor();
			color1.setBackground1(null);
			fail();
		} catch (IllegalArgumentException e) {
			// OK
		}

		try {
			HandleColor color1 = new HandleColor();
			color1.setBackground2(null);
			fail();
		} catch (IllegalArgumentException e) {
			// OK
		}

		try {
			HandleColor color1 = new HandleColor();
			color1.setBorder(null);
			fail();
		} catch (IllegalArgumentException e) {
			// OK
		}

		try {
			HandleColor color1 = new HandleColor();
			color1.setFaceHighlight(null);
			fail();
		} catch (IllegalArgumentException e) {
			// OK
		}

		try {
			HandleColor color1 = new HandleColor();
			color1.setFaceShadow(null);
			fail();
		} catch (IllegalArgumentException e) {
			// OK
		}
	}

	/**
	 * コピーについてのテストを行います。
	 */
	public void testCopy() {

		HandleColor color = new HandleColor();
		color.setBackground1(Color.red);
		color.setBackground2(Color.blue);
		color.setBorder(Color.yellow);
		color.setFaceHighlight(Color.white);
		color.setFaceShadow(Color.black);

		HandleColor oldColor = color;
		// The copy is checked against the colors set on the original, showing that copy carries
		// over all five properties.
		color = oldColor.copy();

		assertEquals(color.getBackground1(), Color.red);
		assertEquals(color.getBackground2(), Color.blue);
		assertEquals(color.getBorder(), Color.yellow);
		assertEquals(color.getFaceHighlight(), Color.white);
		assertEquals(color.getFaceShadow(), Color.black);
	}
}
