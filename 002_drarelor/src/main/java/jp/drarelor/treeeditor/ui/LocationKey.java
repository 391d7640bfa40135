/*
 * Groups vertical positions into 300-pixel bands so items can be checked for vertical overlap by
 * set lookup. getKeyByBounds returns the bands a rectangle spans, and the Point constructor
 * returns the band of a single point. Equality and hash depend only on the band number.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

/**
 * 場所の重複がないことを区別するキー.
 */
public class LocationKey {

	/** このオブジェクトが管理する高さの階層(px). */
	public static final int UNIT = 300;

	/**
	 * 入力された範囲のY方向に重複がないかを判別するためのキー一覧を返す.
	 * <p>高さのあるオブジェクトは複数のキーをもつ.</p>
	 * @param bounds 範囲.
	 * @return Yの階層で一意となる値セット.
	 */
	public static Set<LocationKey> getKeyByBounds(final Rectangle bounds) {
		if (bounds == null) throw new IllegalArgumentException();

		final HashSet<LocationKey> keys = new HashSet<LocationKey>();
		// The loop runs ceil(height/300)+1 times. For example, y=250 and height=400 give keys
		// 250/300=0, 550/300=1 and 850/300=2. A height of 0 gives one key.
		for (int i = 0; i <= Math.ceil(bounds.getHeight() / UNIT); i++) {
			final int key = (i * UNIT + bounds.y) / UNIT;
			keys.add(new LocationKey(key));
		}
		return keys;
	}

	/** 区別のためのキー. */
	private int key;

	/**
	 * 指定した値をもつキーを生成する.
	 * @param key 区別のためのキー.
	 */
	public LocationKey(final int key) {
		this.key = key;
	}

	/**
	 * 指定した場所のこのキーの階層のキーを取得する.
	 * @param location 指定する場所.
	 */
	public LocationKey(final Point location) {
		if (location == null) throw new IllegalArgumentException();

		// Integer division, so for example y=650 falls in band 2.
		this.key = location.y / UNIT;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// The hash uses only key, which matches equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + key;
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		LocationKey other = (LocationKey) obj;
		if (key != other.key) return false;
		return true;
	}
}
