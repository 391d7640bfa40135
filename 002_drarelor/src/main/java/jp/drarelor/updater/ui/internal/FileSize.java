/*
 * Holds a byte count and picks a decimal unit with steps of 1000 for display. setSize chooses the
 * unit, and toString divides by that unit's byte count, dropping the remainder.
 */
package jp.drarelor.updater.ui.internal;

/**
 * ファイルサイズ表記用のクラス
 *
 */
public class FileSize {
	/**
	 * サイズ表示の単位を定義
	 *
	 */
	public enum Unit {
		// 単位：単位の表記、1単位のバイト数、単位とみなす上限値
		BYTE("B", 1, 1000),
		KILOBYTE("kB", 1000, 1000 * 1000),
		MEGABYTE("MB", 1000 * 1000, 1000 * 1000 * 1000),
		GIGABYTE("GB", 1000 * 1000 * 1000, Integer.MAX_VALUE);

		private String unitName;
		private int unitBytes;
		private int max;

		// enumのコンストラクタは必ずprivateとして扱われる
		Unit(String unitName, int bytes, int max) {
			this.unitName = unitName;
			unitBytes = bytes;
			this.max = max;
		}

		public String getUnitName() {
			return unitName;
		}

		public int getUnitBytes() {
			return unitBytes;
		}

		public int getMax() {
			return max;
		}
	}

	private Unit unit = Unit.BYTE;
	private int size = 0;

	public FileSize() {
	}

	public FileSize(int size) {
		setSize(size);
	}

	public void setSize(int size) {
		this.size = size;

		//
		// 単位を決定
		//
		for (Unit unit : Unit.values()) {
			// The first unit with unitBytes <= size < max wins, so 1500 gives KILOBYTE and prints
			// "1kB". A size below 1 matches no unit and keeps the previous one, which is BYTE for
			// a new object.
			if (unit.getUnitBytes() <= size && size < unit.getMax()) {
				this.unit = unit;
				break;
			}
		}
	}

	public Unit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return "" + (size / unit.getUnitBytes()) + unit.getUnitName();
	}
}
