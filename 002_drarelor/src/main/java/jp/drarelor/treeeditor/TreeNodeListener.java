package jp.drarelor.treeeditor;

/**
 * {@link TreeNode} の変化を監視するリスナです。
 * <p>childChanged の action は 1 が追加、2 が削除です。
 * propertyChanged の prop は TreeNode の PROP_* 定数です。</p>
 */
public interface TreeNodeListener {
	public void childChanged(TreeNode source, int action, TreeNode child);
	public void parentChanged(TreeNode source, TreeNode parent);
	public void propertyChanged(TreeNode source, int prop, Object value);
	/**
	 * TreeNode never fires this; additions through setMetadata arrive as metadataChanged.
	 */
	public void metadataAdded(TreeNode source, Metadata metadata);
	public void metadataRemoved(TreeNode source, Metadata metadata);
	public void metadataChanged(TreeNode source, Metadata metadata);
	public void metadatasUpdated(TreeNode source);
}
