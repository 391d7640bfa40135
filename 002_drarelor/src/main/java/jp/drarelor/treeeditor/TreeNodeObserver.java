/*
 * Test listener that records every TreeNode callback in arrival order. It keeps an event code and
 * the call's arguments at the same index of two parallel lists, which are read back by index.
 */
package jp.drarelor.treeeditor;

import java.util.ArrayList;

/**
 * テスト用に {@link TreeNode} のイベントを記録するリスナです。
 * イベントコードは 0 が propertyChanged、1 が childChanged、2 が parentChanged、
 * 3 が metadataAdded、4 が metadataRemoved、5 が metadataChanged、6 が metadatasUpdated です。
 */
public class TreeNodeObserver implements TreeNodeListener {

	private ArrayList<Integer> codes = new ArrayList<Integer>();

	private ArrayList<Object[]> params = new ArrayList<Object[]>();

	public int getEventCount() {
		return codes.size();
	}

	public int getEventCode(int index) {
		// Throws IndexOutOfBoundsException when index is not below getEventCount.
		return codes.get(index).intValue();
	}

	public Object[] getEventParams(int index) {
		return params.get(index);
	}

	private void record(int code, Object... values) {
		codes.add(Integer.valueOf(code));
		// values always starts with the source node; propertyChanged(node, 3, 5) records code 0
		// with params {node, 3, 5}, and metadatasUpdated records only {node}.
		params.add(values);
	}

	@Override
	public void propertyChanged(TreeNode source, int prop, Object value) {
		record(0, source, Integer.valueOf(prop), value);
	}

	@Override
	public void childChanged(TreeNode source, int action, TreeNode child) {
		record(1, source, Integer.valueOf(action), child);
	}

	@Override
	public void parentChanged(TreeNode source, TreeNode parent) {
		record(2, source, parent);
	}

	@Override
	public void metadataAdded(TreeNode source, Metadata metadata) {
		record(3, source, metadata);
	}

	@Override
	public void metadataRemoved(TreeNode source, Metadata metadata) {
		record(4, source, metadata);
	}

	@Override
	public void metadataChanged(TreeNode source, Metadata metadata) {
		record(5, source, metadata);
	}

	@Override
	public void metadatasUpdated(TreeNode source) {
		record(6, source);
	}
}
