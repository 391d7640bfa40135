/*
 * Lets a node panel ask its owner for root checks, the panel of a given node, a size context and a
 * number offset made of a base index and a mark prefix.
 */
package jp.drarelor.treeeditor;

public interface ITreeNodePanelOwner {
  
  public boolean isRoot(TreeNode node);
  
  public ITreeNodePanel getPanel(TreeNode node);
  
  public ITreeNodePanel.SizeCalculationContext getSizeCalculationContext();
  
  public TreeNodeNumberOffset getTreeNodeNumberOffset();
  
  
  public interface TreeNodeNumberOffset {
    
    public int getBaseIndex();
    
    public String getMarkPrefix();
    
  }
  
}
