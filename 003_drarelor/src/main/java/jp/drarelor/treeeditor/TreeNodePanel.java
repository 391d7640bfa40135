/*
 * A JLayeredPane that draws one row of the tree editor for a single TreeNode. The row holds a
 * line-number label, a control label (handle), a checkbox, a mark label, a content editor, and one
 * editor per metadata column. TreeNodeLayoutManager sizes and places these children from the
 * document style and the level marker's column rectangles. Listeners on the node and on the
 * document style rebuild the content and metadata editors, recolor the row, or redo the layout
 * when the model changes. Mouse releases on the editors change the selection kept by the owning
 * TreeEditorPanel, and registered TreeNodePanelListeners hear about selection and focus changes.
 * The constructor registers the node and style listeners, and only dispose() removes them and
 * releases the editors through the ContentComponentFactory.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.op.ChangeSelectionOp;

/**
 * ツリーノードを表現したパネル。<br>
 * ノードのチェックボックス、テキスト編集域を格納する。<br>
 * 
 */
public class TreeNodePanel extends JLayeredPane implements Autoscroll{
    private static final long serialVersionUID = 1L;
    
	/**
	 * Horizontal padding in pixels. calcSize adds it around the checkbox, the mark label and the
	 * control label, and getIndentX adds it to the x of each level line.
	 */
	public static final int H_GAP = 3;

    /**
     * 左側ラベルの幅。
     */
    public static final int LABEL_SIZE = 24;
    
    /**
     * 左側ラベルの間隔。
     */
    public static final int SEPARATE_SIZE = 2;
    
    /**
     * フォーカスノードの行の背景色。
     */
	public static final Color FOCUSED_LINE_BACKGROUND_COLOR = new Color(0x6495ED);
    
    /**
     * Text color for the content and metadata editors while this panel is selected, used only when
     * the node has no explicit foreground (the node returns -1).
     */
    private static final Color FOCUSED_TEXT_COLOR = new Color(0x800000);
    
    /**
     * Color of the vertical level lines that paintComponent draws at getIndentX(i) for each i from
     * 0 to level.
     */
    private static final Color LEVEL_LINE_COLOR = new Color(0xF0F0F0);
    
    /**
     * Applied on both sides of each metadata column, so an editor is 1 + 2 * COLUMN_MARGIN pixels
     * narrower than its column rectangle.
     */
    private static final int COLUMN_MARGIN = 2; // 各カラムの左右の余白。
    
    /* コンポーネント */
    private TreeEditorPanel parent;
    /**
     * Model node this row shows; the constructor registers treeNodeListener on it.
     */
    private TreeNode node;
    /**
     * Receives the notifications from setSelected and TextAreaFocusAdapter.
     */
    private ListenerList listeners;
    /**
     * Made by the ContentComponentFactory, and replaced by refreshContentComponent when the
     * content type or the editability changes.
     */
    private JComponent contentComponent;
    /**
     * Its text doubles as the stored line number: setLine writes it and getLine parses it back.
     */
    private JLabel label;
    private JLabel markLabel;
    private ControlLabel controlLabel;
    private JCheckBox checkBox;
    /**
     * Applied only to the line-number label; the mark and content fonts are reset on each layout
     * from the document style.
     */
    private Font labelFont = new Font("Dialog", Font.BOLD, 12);
    /**
     * Applied to the control label.
     */
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    
    /**
     * 表示上の行番号。
     */
    private int visibleLine;
    
    /**
     * このノードが選択されているか。<br>
     * checkBoxのチェック状態とは異なるので注意。
     */
    private boolean selected; 
    
    /**
     * Background for rows whose visibleLine is even when the style enables alternating row colors;
     * rows with odd visibleLine stay white.
     */
    private static Color TEXTAREA_COLOR_ODD = new Color(0xF0F0F0); 
    
    /**
     * エディタ全体の共有コンテキスト。
     */
    private TreeEditorContext context;

    /**
     * ノード左の選択チェックボックスのイベントリスナ。
     */
    private SelectionListenerImpl selectionListener;
    
    /**
     * Listens to both the node and the document style; dispose sets it to null, so a second
     * dispose call skips unregistering.
     */
    private TreeNodeListenerImpl treeNodeListener;

    /**
     * ノードの階層。0が基本階層、1以降はツリーでの深さ(1が子ノード、2がその子ノード、……)。
     */
    private int level;
    
    /**
     * 現在のコンテンツ編集域のコンポーネントの型。
     */
    private Class<?> currentContentType;

    /**
     * このパネルの編集の可否。
     */
    private boolean editable;
    
    /**
     * ノード追加/移動用の挿入線セット。
     */
    private InsertLines insertLines;
    
    /**
     * メタデータ編集域のエディタの辞書。
     */
    private HashMap<Integer, JComponent> metadataEditorMap;
    
    /**
     * 現在のテキスト選択範囲。
     */
    private SelectionElement[] currentSelections;
    
    /**
     * パネル全体としての編集可能状態。
     */
    private boolean panelEditable;
    
    /**
     * 指定されたノードのフォーカスのあるテキスト編集域を取得する。<br>
     * 複数ノードが選択されている場合や、テキスト編集域でない場合はnullを返す。
     * @param panel 対象のTreeEditorPanel
     * @param node 対象のノード
     * @return フォーカスのあるテキスト編集域
     */
    public static JTextArea getFocusedTextArea(TreeEditorPanel panel, TreeNode node){
        // A null panel or node is rejected outright rather than treated as "no text area".
        if(panel == null || node == null)
            throw new IllegalArgumentException();
        
        // If more than one node is selected, the result is null even when this node's panel holds
        // focus.
        TreeNode[] nodes = panel.getSelectedNodes(0);
        if(nodes != null && nodes.length > 1)
            return null;
        
        TreeNodePanel nodePanel = panel.getPanel(node);
        if(nodePanel == null)
            return null;
        
        // getFocusedComponent falls back to the content component, so a JTextArea content editor
        // is returned even when no metadata editor has focus.
        JComponent comp = nodePanel.getFocusedComponent();
        if(!(comp instanceof JTextArea))
            return null;
        return (JTextArea)comp;
    }
    
    /**
     * Three thin panels that show where a dragged node would be dropped. They are added to this
     * pane's DRAG_LAYER so they paint above the row's other children, and setInsertPosition shows
     * at most one of them at a time.
     */
    private class InsertLines{
    	/**
    	 * Thickness in pixels of each indicator line.
    	 */
    	private static final int BORDER_WIDTH = 3;
    	private Component topInsertLine = new JPanel();
    	private Component bottomInsertLine = new JPanel();
    	private Component rightInsertLine = new JPanel();
    	/**
    	 * Starts as ControlLabel.NONE, matching the three lines being hidden at construction.
    	 */
    	private int position = ControlLabel.NONE;
    	public InsertLines(){
    		Component[] comps = {topInsertLine, bottomInsertLine, rightInsertLine};
    		for(int i = 0; i < comps.length; i++){
    			Component comp = comps[i];
    			comp.setVisible(false);
    			comp.setBackground(new Color(0xFF4500));
    			add(comp, JLayeredPane.DRAG_LAYER);
    		}
    	}
    	/**
    	 * Top and bottom lines run from the control label's left edge to the full width, and the
    	 * right line stands at the control label's right edge; for width 500, height 20 and
    	 * control bounds x=30, width=16 they get (30,0,470,3), (30,17,470,3) and (45,0,3,20).
    	 */
    	public void layout(int width, int height, Rectangle controlBounds){
            int x = controlBounds.x;
    		topInsertLine.setBounds(new Rectangle(x, 0, width - x, BORDER_WIDTH));
    		bottomInsertLine.setBounds(new Rectangle(x, height - BORDER_WIDTH, width - x, BORDER_WIDTH));
    		rightInsertLine.setBounds(new Rectangle(controlBounds.x + controlBounds.width - 1, 0, BORDER_WIDTH, height));
    	}
    	public int getInsertPosition(){
    		return position;
    	}
    	/**
    	 * A value other than UP, DOWN or RIGHT leaves target null, which hides all three lines,
    	 * but the value is still stored and returned by getInsertPosition.
    	 */
    	public void setInsertPosition(int position){
    		Component target = null;
    		if(position == ControlLabel.UP){
    			target = topInsertLine;
    		}
    		else if(position == ControlLabel.DOWN){
    			target = bottomInsertLine;
    		}
    		else if(position == ControlLabel.RIGHT){
    			target = rightInsertLine;
    		}
    		Component[] comps = {topInsertLine, bottomInsertLine, rightInsertLine};
    		for(int i = 0; i < comps.length; i++){
    			Component comp = comps[i];
    			if(comp == target){
    				comp.setVisible(true);
    			}
    			else{
    				comp.setVisible(false);	    				
    			}
    		}
    		this.position = position;
    	}
    }

    /**
     * ツリーノードパネルの選択・フォーカス変更を通知するリスナのリスト。
     */
    private class ListenerList{
        private TreeNodePanel owner;
        private ArrayList<TreeNodePanelListener> listeners;
        
        public ListenerList(TreeNodePanel owner){
            if(owner == null)
                throw new IllegalArgumentException();
            
            this.owner = owner;
            listeners = new ArrayList<TreeNodePanelListener>();
        }
        
        public void addTreeNodePanelListener(TreeNodePanelListener l){
            if(l == null)
                throw new IllegalArgumentException();
            
            listeners.add(l);
        }
        
        public void removeTreeNodePanelListener(TreeNodePanelListener l){
            if(l == null)
                throw new IllegalArgumentException();

            listeners.remove(l);
        }
        
        /**
         * Passes the owning panel, so a listener shared by many rows can tell which row changed.
         */
        public void notifySelectionChanged(){
            for(int i = 0; i < listeners.size(); i++){
                TreeNodePanelListener l = listeners.get(i);
                l.selectionChanged(owner);
            }
        }
        
        /**
         * The content editor's focus adapter passes -1, and metadata editors pass their column
         * index.
         */
        public void notifyFocusChanged(int colIndex){ // index=負数→コンテンツコンポーネント／正数→メタデータコンポーネント（その列インデックス）
            for(int i = 0; i < listeners.size(); i++){
                TreeNodePanelListener l = listeners.get(i);
                l.focusChanged(owner, colIndex);
            }
        }
    }
    
    /**
     * コンストラクタ。
     * @param context エディタのコンテキスト
     * @param parent このパネルが格納されるコンテナ
     * @param node ViewModelのノード
     * @param editable 編集が可能かどうか
     */
    public TreeNodePanel(TreeEditorContext context, TreeEditorPanel parent, TreeNode node, boolean editable){
        // The order of the steps below matters: editable and panelEditable must be set before
        // createContentComponent calls isTextEditable, and the layout manager is installed before
        // any child is added.
        this.parent = parent;
        this.node = node;
        this.level = 0;
        this.visibleLine = 0;
        this.context = context;
        this.selected = false;
        this.editable = editable;
        this.currentSelections = null;
        this.setBackground(Color.WHITE);
        this.panelEditable = true; // 基本的に編集可能とする

        // Listenerを登録
        this.listeners = new ListenerList(this);
        // Must exist before refreshMetadatas and refreshTextAreaColor, which iterate it, run at
        // the end of construction.
        this.metadataEditorMap = new HashMap<Integer, JComponent>();

        // レイアウトマネージャを適用。
        // 以降の生成コンポーネントのsetBounds()は無視される。
        this.setLayout(new TreeNodeLayoutManager());
        
        // 子ノードの行番号ラベル
        this.label = new NodeTitleLabel(parent, "");
        this.label.setOpaque(true);
        this.label.setHorizontalAlignment(SwingConstants.LEFT);
        this.label.setVerticalAlignment(SwingConstants.TOP);
        this.label.setBackground(Color.lightGray);
        this.label.setFont(this.labelFont);
        this.add(this.label);

        // ノードのMark
        markLabel = new JLabel();
        markLabel.setText("");
        markLabel.setOpaque(false);
        markLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        markLabel.setVerticalAlignment(SwingConstants.TOP);// 一応入れておく
        // calcSize adds padding around this label only when its preferred width is nonzero.
        this.add(markLabel);
        
        //　チェックボックス
        this.checkBox = new JCheckBox();
        this.checkBox.setOpaque(false);

        // The checkbox mirrors node.isSelected(), the node's checked state, and not this panel's
        // selected flag.
        this.checkBox.setSelected(node.isSelected());
        this.checkBox.setEnabled(editable);
        // The listener takes the checkbox's current state as its starting oldValue, so it must be
        // created after setSelected above.
        this.selectionListener = new SelectionListenerImpl(node, this.checkBox);
        this.checkBox.addActionListener(selectionListener); // リスナ登録
        this.add(this.checkBox);

        // コントロールラベル
        this.controlLabel = new ControlLabel(parent.getModel(), this, editable);
        this.controlLabel.setOpaque(true);
        this.controlLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.controlLabel.setVerticalAlignment(SwingConstants.TOP);
        // Clicks and focus on the control label go through the same selection and scrolling logic
        // as the content editor, with column index -1.
        this.controlLabel.addMouseListener(new TextAreaMouseAdapter(node));
        this.controlLabel.addFocusListener(new TextAreaFocusAdapter(-1));
        this.controlLabel.setFont(font);
        this.add(this.controlLabel);
        
        // ノードとドキュメントスタイルのリスナを登録。
        treeNodeListener = new TreeNodeListenerImpl();
        node.addTreeNodeListener(treeNodeListener);
        // Both registrations are undone only in dispose().
        parent.getModel().getStyle().addDocumentStyleListener(treeNodeListener);
        
        // テキスト編集域コンポーネントを作つて追加。
        this.currentContentType = getContentType();
        this.contentComponent = createContentComponent();
        this.add(contentComponent);
        
        // マウスリスナを登録。レベルマーカーにあるものを登録。
        ColumnMouseAdapter cmouseListener = new ColumnMouseAdapter(parent.getLevelMarker(), this, false);
        // The same ColumnMouseAdapter instance handles both button and motion events on the panel,
        // and MouseListenerImpl below also asks it for the cursor.
        this.addMouseListener(cmouseListener);
        this.addMouseMotionListener(cmouseListener);
        
        // ノード追加用挿入線
        insertLines = new InsertLines();
        // Two separate MouseListenerImpl instances: the mouse listener handles mouseExited to hide
        // the drop indicator, and the motion listener handles mouseMoved to reset the cursor.
        this.addMouseListener(new MouseListenerImpl(cmouseListener));
        this.addMouseMotionListener(new MouseListenerImpl(cmouseListener));
        
        // A node type of "text" gives panel type 1 and any other type gives 0; propertyChanged
        // repeats the same rule when the node type changes.
        if(node.getNodeType().equals("text")){
        	controlLabel.setPanelType(1);
        }
        else{
        	controlLabel.setPanelType(0);
        }
        
        // Sets the unselected label colors and the handle color, then creates one editor for each
        // metadata definition.
        refreshControlLabel(false);
        refreshMetadatas();
    }
    
    public void dispose(){
        // The null check makes a repeated dispose skip the listener removal.
        if(this.treeNodeListener != null){
            node.removeTreeNodeListener(this.treeNodeListener);            
            parent.getModel().getStyle().removeDocumentStyleListener(this.treeNodeListener);
            treeNodeListener = null;
        }
        
        if(this.getParent() != null)
            this.getParent().remove(this);
        
        if(this.contentComponent != null)
            disposeContentComponent(this.contentComponent);
        
        // The keys are copied into an array first so that entries can be removed from the map
        // during the loop.
        Integer[] metadataIndices = metadataEditorMap.keySet().toArray(new Integer[0]);
        for(int i = 0; i < metadataIndices.length; i++){
            int metadataIndex = metadataIndices[i];
            disposeMetadataEditor(metadataEditorMap.get(metadataIndex));
            metadataEditorMap.remove(metadataIndex);
        }
    }
    
    /**
     * A null listener makes ListenerList throw IllegalArgumentException.
     */
    public void addTreeNodePanelListener(TreeNodePanelListener l){
        this.listeners.addTreeNodePanelListener(l);
    }
    
    /**
     * ツリーノードパネルのリスナの登録を解除する。
     * @param l
     */
    public void removeTreeNodePanelListener(TreeNodePanelListener l){
        this.listeners.removeTreeNodePanelListener(l);
    }
    
    /**
     * このパネルが属するTreeEditorPanelを取得する。
     * @return
     */
    public TreeEditorPanel getTreeEditorPanel(){
        return parent;
    }
    
    /**
     * Only stores the value; the indent, the font size and the level lines follow on the next
     * layout and paint.
     */
    public void setLevel(int level){
        this.level = level;
    }
    
    /**
     * 指定されたメタデータカラムの左端座標を取得する。
     * @param metadataIndex 対象のメタデータカラムのインデックス
     * @return 左端座標
     */
    public int getIndentWidth(int metadataIndex){
        // Takes the column's left x from the level marker; a hidden column (null rectangle) gives
        // 0.
        Rectangle rc = parent.getLevelMarker().getColumnRectangle(metadataIndex);
        if(rc == null)
            return 0;
        return rc.x;
    }
    
    /**
     * インデント幅を返す。
     * @return
     */
    public int getIndentWidth(){
        // Reads the current sizes, so the result reflects the last layout; with an indent of 20
        // and mark, checkbox and control widths of 10, 16 and 12 it returns 38 + 20 + 10 + 16 + 12
        // = 96.
        int indentWidth = parent.getModel().getStyle().getIndentSize(level);
        Dimension markLabelSize = markLabel.getSize();
        Dimension checkBoxSize = checkBox.getSize();
        Dimension controlLabelSize = controlLabel.getSize();
        return 38 + indentWidth + markLabelSize.width + checkBoxSize.width + controlLabelSize.width;
    }
    
    /**
     * 編集可能にするならtrue、ダメならfalseを返す。<br>
     * editableフラグ、panelEditableフラグとノードのisTextEditable()の論理積。
     * @return
     */
    public boolean isTextEditable(){
        if(!editable)
            return false;
        
        if(!this.panelEditable)
            return false;
        
        return node.isTextEditable();
    }
    
    /**
     * メタデータの編集を許可するかを返す。
     * @param metadataIndex 対象のメタデータカラムのインデックス
     * @return
     */
    public boolean isMetadataEditable(int metadataIndex){
        if(!editable)
            return false;
        
        if(!this.panelEditable)
            return false;
        
        // An index outside the current definitions is not editable, so a stale column index gives
        // false instead of an array error.
        MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
        if(metadataIndex < 0 || metadataIndex >= defs.length)
            return false;
        
        MetadataDef def = defs[metadataIndex];
        if(!def.isTextEditable())
            return false;
        
        // Both the column definition and this node's metadata value at that index must allow
        // editing.
        return node.getMetadata(metadataIndex).isTextEditable();
    }
    
    /**
     * このパネル自身の編集可能状態を切り替えられるかどうかを調べる。<br>
     * 編集不可のパネルの場合はfalseが返る。
     * @return 切り替え可能ならtrue、不可ならfalse。
     */
    public boolean isEditablePanelEditable(){
        // Depends only on the editable flag fixed at construction, so a read-only panel can never
        // be switched.
        if(!editable)
            return false;
        
        return true;
    }
    
    /**
     * このパネル自身の編集可能状態を変更する。
     * これがfalseの時は、個々のノード編集の可否とは無関係（isTextEditableは常にfalseが返る）。<br>
     * このパネルが編集不可（ isEditablePanelEditable()が false を返す）の場合は、変更できない（IllegalStateExceptionが投げられる）。
     * @param panelEditable このパネルの編集可能状態。
     */
    public void setPanelEditable(boolean panelEditable){
        // The no-change test comes before the state test, so setting the current value on a
        // read-only panel returns quietly instead of throwing.
        if(this.panelEditable == panelEditable)
            return;
        
        if(!isEditablePanelEditable())
            throw new IllegalStateException();
        
        this.panelEditable = panelEditable;
        
        refreshEditable(); // 各コンポーネントの編集可を再状態する。
        refreshMetadataEditors(); // 各メタデータの編集可を再状態する。
    }

    /**
     * フォーカスのあるコンポーネントを取得する。
     * @return フォーカスのあるコンポーネント
     */
    public JComponent getFocusedComponent(){
        // Metadata editors are checked first; when none has focus, the content component is
        // returned whether or not it has focus.
        Iterator<JComponent> it = metadataEditorMap.values().iterator();
        while(it.hasNext()){
            JComponent comp = it.next();
            if(comp.hasFocus())
                return comp;
        }
        return this.contentComponent;
    }
    
    /**
     * コンテンツコンポーネントを取得する。
     * @return コンテンツコンポーネント
     */
    public JComponent getContentComponent(){
        return this.contentComponent;
    }
    
    /**
     * 当クラスが保持しているのTreeNodeを取得する。
     * @return このインスタンスが保持しているTreeNode。
     */
    public TreeNode getNode(){
        return this.node;
    }
    
    /*
     * 大きさ0の時はスクロールしない。
     */
    public void scrollRectToVisible(Rectangle aRect){
        // A panel that has not been laid out has size 0 x 0, and scrolling to it would scroll to a
        // meaningless position.
        Dimension size = getSize();
        if(size.width == 0 && size.height == 0)
            return;
        
        super.scrollRectToVisible(aRect);
    }
    
    /**
     * 指定されたドラッグ＆ドロップ移動・追加インジケータの表現の有効化・無効化を設定する。<br>
     * ControlLabelの矩形を利用して、その各辺付近に設定される。
     * @param position ControlLabel.UP, ControlLabel.DOWN, ControlLabel.RIGHT, ControlLabel.NONEのいずれか。
     */
    public void setInsertPosition(int position){
    	insertLines.setInsertPosition(position);
    }
    
    public int getInsertPosition(){
    	return insertLines.getInsertPosition();
    }
    
    /**
     * 指定された列（メタデータ）インデックスのテキスト編集域コンポーネントを取得する。
     * @param targetIndex 対象とするインデックス
     * @return 該当するインデックスのテキスト編集域
     * @exception IllegalArgumentException 該当するメタデータ編集域がない場合、またはJTextAreaでない場合。
     */
    public JTextArea getMetadataTextArea(int targetIndex){
        // Throws both when the column has no editor and when its editor is not a JTextArea, so
        // callers get a usable text area or an exception.
        if(metadataEditorMap.containsKey(targetIndex)){
            JComponent comp = metadataEditorMap.get(targetIndex);
            if(!(comp instanceof JTextArea)){
                throw new IllegalArgumentException();
            }
            return (JTextArea)comp;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Unlike getMetadataTextArea, returns the editor whatever its type, and throws only when the
     * column has no editor.
     */
    public JComponent getMetadataComponent(int index){
        if(metadataEditorMap.containsKey(index)){
            JComponent comp = metadataEditorMap.get(index);
            return comp;
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * 対象ドキュメントの選択範囲情報をセットする。
     * @param selections
     */
    public void setSelectionElements(SelectionElement[] selections){
        // Two nulls, or arrays equal element by element under SelectionElement.equals, leave the
        // editors as they are.
        if(currentSelections == null && selections == null)
            return;
        
        if(currentSelections != null && selections != null && Arrays.equals(currentSelections, selections))
            return;
        
        currentSelections = selections;
        // Every editor is cleared before the new ranges are applied, so columns missing from the
        // new array lose their old highlight.
        setSelection(contentComponent, null); // 1度解除
        Iterator<JComponent> comps = metadataEditorMap.values().iterator();
        while(comps.hasNext())
            setSelection(comps.next(), null); // 1度解除
        
        if(selections == null)
            return;
        
        for(int i = 0; i < selections.length; i++){
            SelectionElement selection = selections[i];
            JComponent comp = null;
            int colIndex = selection.getColumnIndex();
            // A negative column index means the content editor, matching the -1 used by the focus
            // adapters.
            if(colIndex < 0){
                comp = contentComponent;
            }
            else{
                comp = metadataEditorMap.get(colIndex);
            }
            
            if(comp == null)
                return;
            setSelection(comp, selection);
        }
    }
    
    /**
     * Components that do not implement FocusableContentComponent are skipped, and a null element
     * clears that component's selection.
     */
    private void setSelection(JComponent comp, SelectionElement element){
        if(comp == null)
            return;
        
        if(!(comp instanceof FocusableContentComponent))
            return;
        
        FocusableContentComponent fcomp = (FocusableContentComponent)comp;
        fcomp.setSelection(element);
    }
    
    /**
     * Focus handler shared by the content editor (colIndex -1) and the metadata editors (their
     * column index). On focus gain it recolors the row, scrolls so that the focused column is
     * visible, and then notifies listeners of the column.
     */
    private class TextAreaFocusAdapter extends FocusAdapter{
        private int colIndex;
        public TextAreaFocusAdapter(int colIndex){
            this.colIndex = colIndex;
        }
        public void focusGained(FocusEvent e){
            refreshTextAreaColors();
            LevelMarker levelMarker = parent.getLevelMarker();
            
            // 指定された列が見えるようスクロールする
            if(colIndex < 0){
                // For the content editor, the scroll target runs from x 0 across the level
                // marker's content width at this row's height.
                Dimension size = new Dimension(levelMarker.getContentWidth(), getSize().height);
                scrollRectToVisible(new Rectangle(new Point(0, 0), size));
            }
            else{
                DocumentStyle style = parent.getModel().getStyle();
                MetadataDef[] defs = style.getMetadataDefs();
                // A column index beyond the current definitions, or a hidden column, returns after
                // recoloring and before the listener notification.
                if(colIndex >= defs.length)
                    return;
                
                Rectangle rc = levelMarker.getColumnRectangle(colIndex);
                if(rc == null)
                    return;
                scrollRectToVisible(new Rectangle(new Point(rc.x, 0), rc.getSize()));
            }
            // フォーカスイベントの列インデクスをリスナ通知
            listeners.notifyFocusChanged(colIndex);
        }
        public void focusLost(FocusEvent e){
            // Recolors on focus loss as well, so the row's colors follow the focus state both
            // ways.
            refreshTextAreaColors();
        }
    }
    
    /**
     * テキスト編集域を取得する。JTextAreaでない場合はnullを返す。
     * @return
     */
    public JTextArea getTextArea(){
        // Returns null when the content editor is another kind of component.
        if(!(this.contentComponent instanceof JTextArea))
            return null;
        return (JTextArea)this.contentComponent;
    }
    
    /**
     * 見出し指標エリアを取得する。
     * @return
     */
    public JLabel getMarkLabel(){
        return markLabel;
    }
    
    /**
     * 選択フラグを取得する。
     * @return
     */
    public boolean isSelected(){
        return selected;
    }
    
    /**
     * 選択フラグを設定する。また、テキスト色を更新する。
     * 
     * @param selected 選択フラグ。
     */
    public void setSelected(boolean selected){
        // The no-change test keeps repeated calls from recoloring and from sending extra
        // selectionChanged notifications.
        if(this.selected == selected)
            return;
        
        this.selected = selected;
        refreshTextAreaColors();
        this.listeners.notifySelectionChanged();
    }
    
    /**
     * ノードのテキスト編集域のマウス操作処理を行う。
     * 右クリックするとポップアップメニューを表示し、選択する。
     */
    public class TextAreaMouseAdapter extends MouseAdapter{
        /**
         * Shadows the outer node field; it is the node passed in at creation.
         */
        private TreeNode node;
        private JPopupMenu popupMenu;
        
        public TextAreaMouseAdapter(TreeNode node){
            this.node = node;
        }
        
        public void mouseReleased(MouseEvent e){
            if(e.getComponent() instanceof ControlLabel){
                // Releases inside the control label's expand area are ignored, so expanding or
                // collapsing a node does not change the selection.
                Rectangle expandRect = controlLabel.getExpandRect();
                if(expandRect != null && expandRect.contains(e.getPoint()))
                    return;
            }

            if(SwingUtilities.isRightMouseButton(e)){ // popup
                // The popup menu is created once per adapter, on its first right-click.
                if(popupMenu == null)
                    popupMenu = context.createPopupMenu();
                
                popupMenu.show(e.getComponent(), e.getX(), e.getY());

                if(!isSelected() && !WidgetMaker.isControlDown(e) && !e.isShiftDown()){ // 選択されていないコンポーネントの場合、選択する。
                    parent.setSelectedAll(parent.getRootNode(), false);
                    setSelected(true);
                }
            }
            else if(WidgetMaker.isControlDown(e)){ // トグルする。
                setSelected(!isSelected());
            }
            else if(e.isShiftDown()){
                TreeNode focusedNode = parent.getFocusedNode();
                TreeNodePanel focused = null;
                if(focusedNode != null)
                    focused = parent.getPanel(focusedNode);
                
                // The selection is cleared even when no focused panel is found, so shift-clicking
                // without a focused node leaves nothing selected.
                parent.setSelectedAll(parent.getRootNode(), false);
                if(focused != null){
                    int focusedLine = focused.getLine();
                    int targetLine = getLine();
                    int minLine = Math.min(focusedLine, targetLine);
                    int maxLine = Math.max(focusedLine, targetLine);
                    for(int i = minLine; i <= maxLine; i++){
                        TreeNodePanel panel = parent.getPanelByLine(i);
                        if(panel != null)
                            panel.setSelected(true);
                    }
                }
            }
            else{
                parent.setSelectedAll(parent.getRootNode(), false);
                setSelected(true);
            }

            // The focused node is set after the selection, so the next shift-click measures its
            // range from this row.
            parent.setFocusedNode(node, false);
        }
    }
    
    /**
     * ノードのメタデータ編集域のマウス操作処理を行う。
     * 右クリックするとポップアップメニューを表示し、選択する。
     */
    private class MetadataTextAreaMouseAdapter extends MouseAdapter{
        private TreeNode node;
        private JPopupMenu popupMenu;
        private Component comp;
        
        public MetadataTextAreaMouseAdapter(TreeNode node, Component comp){
            // Both the node and the editor component are required, since the editor is focused on
            // every release.
            if(node == null || comp == null)
                throw new IllegalArgumentException();
            
            this.node = node;
            this.comp = comp;
            popupMenu = null;
        }
        
        public void mouseReleased(MouseEvent e){
            if(e.getComponent() instanceof ControlLabel){
                Rectangle expandRect = controlLabel.getExpandRect();
                if(expandRect != null && expandRect.contains(e.getPoint()))
                    return;
            }

            if(SwingUtilities.isRightMouseButton(e)){ // popup
                if(popupMenu == null)
                    popupMenu = context.createPopupMenu();
                
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
                
                if(!isSelected() && !WidgetMaker.isControlDown(e) && !e.isShiftDown()){ // 選択されていないコンポーネントの場合、選択する。
                    parent.setSelectedAll(parent.getRootNode(), false);
                    setSelected(true);
                }
            }
            else if(WidgetMaker.isControlDown(e)){ // トグルする。
                setSelected(!isSelected());
            }
            else if(e.isShiftDown()){
                TreeNode focusedNode = parent.getFocusedNode();
                TreeNodePanel focused = null;
                if(focusedNode != null)
                    focused = parent.getPanel(focusedNode);
                
                parent.setSelectedAll(parent.getRootNode(), false);
                if(focused != null){
                    int focusedLine = focused.getLine();
                    int targetLine = getLine();
                    int minLine = Math.min(focusedLine, targetLine);
                    int maxLine = Math.max(focusedLine, targetLine);
                    for(int i = minLine; i <= maxLine; i++){
                        TreeNodePanel panel = parent.getPanelByLine(i);
                        if(panel != null)
                            panel.setSelected(true);
                    }
                }
            }
            else{
                parent.setSelectedAll(parent.getRootNode(), false);
                setSelected(true);
            }
            
            parent.setFocusedNode(node, false);
            // Requesting focus fires TextAreaFocusAdapter for this column, which scrolls the
            // column into view and notifies listeners.
            comp.requestFocus();
        }
    }
    
    /**
     * チェック状態を変更する。
     * @param flag
     */
    private void setChecked(boolean flag){
        // Called when the model's checked state changes; an unchanged value does nothing.
        if(checkBox.isSelected() == flag)
            return;
        
        checkBox.setSelected(flag); // これはアクションコマンドなし
        refreshTextAreaColors();
        // Syncs the listener's oldValue with the new state, so the next user click is compared
        // with the model's value and no ChangeSelectionOp echoes this model change.
        selectionListener.refresh(); // チェック状態の検知ループを断つ
    }
    
    public void requestFocus(){
        // If any editor in this row already has focus, it keeps it instead of being moved to the
        // content editor.
        if(hasFocusOnTextAreas())
            return;
        contentComponent.requestFocus();
    }
    
    public void setMark(String number){
        markLabel.setText(number);
    }
    
    /**
     * 行番号をセットする。
     * @param line 行番号
     */
    public void setLine(int line){
        String sline = String.valueOf(line);
        // The label text is the stored line number, so the same number does nothing; setLine(12)
        // stores "12" and getLine returns 12.
        if(sline.equals(label.getText()))
            return;
        label.setText(sline);
        refreshTextAreaColors();
    }
    
    /**
     * 行番号を得る。
     * @return 行番号。-1は行番号未設定。
     */
    public int getLine(){
        // An empty label, as set at construction, means the line is not assigned yet.
        if(label.getText().equals(""))
            return -1;
        return Integer.parseInt(label.getText());
    }
    
    /**
     * 表示上の行番号をセットする。
     * @param line 行番号
     */
    public void setVisibleLine(int line){
        // visibleLine selects the alternating background in getDefaultTextAreaBackground, so a
        // change recolors only when the value differs.
        if(visibleLine == line)
            return;
        
        visibleLine = line;
        refreshTextAreaColors();
    }
    
    public int getVisibleLine(){
        return this.visibleLine;
    }

    public String getMark(){
        return markLabel.getText();
    }

    public void requestLayout(boolean async){
        // Runs doLayout and repaint through TreeEditorPanel.invokeEventDispatchThread; the async
        // flag is passed through unchanged.
        TreeEditorPanel.invokeEventDispatchThread(new Runnable(){
            public void run(){
                doLayout();
                repaint();
            }
        }, async);
    }

    
    private boolean hasFocusOnTextAreas(){
        // True if the content editor or any metadata editor holds focus.
        if(contentComponent != null && contentComponent.hasFocus())
            return true;
        
        Iterator<JComponent> compit = metadataEditorMap.values().iterator();
        while(compit.hasNext()){
            JComponent comp = compit.next();
            if(comp.hasFocus())
                return true;
        }
        return false;
    }
    
    /**
     * レイアウトマネージャ。
     */
    private class TreeNodeLayoutManager implements LayoutManager{
        /**
         * The width cached from the last preferred-size or layout call; calcColumns falls back to
         * it and the insert lines span it.
         */
        private int parentWidth = 0;

        public TreeNodeLayoutManager() {
        }

        public void addLayoutComponent(String comp, Component component) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container target)
        {
            // Taking the container's parent width makes each row as wide as the area it sits in.
            Dimension parentSize = target.getParent().getSize();
            parentWidth = parentSize.width;

            int totalHeight = calcSize();
            return new Dimension(parentWidth, totalHeight);
        }

        public Dimension minimumLayoutSize(Container target)
        {
            return preferredLayoutSize(target);
        }
        
        /**
         * レイアウト処理。
         */
        public void layoutContainer(Container target){
            if(target == null)
                return;
            
            // A panel that is not yet added to a container is not laid out.
            if(target.getParent() == null)
                return;
            
            Rectangle parentRect = target.getParent().getBounds(); // 親コンテナの領域を直接取りに行く。
            parentWidth = parentRect.width;

            calcSize();
        }
        
        /**
         * Reads preferred sizes, adds padding to get each slot width, then sets each component
         * back to its slot width minus that padding, and places them left to right after the label
         * and the indent. Example with the checkbox visible and preferred widths of 20 (checkbox),
         * 10 (mark) and 12 (control): the slots become 26, 13 and 15, and the components get 20,
         * 10 and 12. The returned height is the tallest of the label, content, control label and
         * metadata editors.
         */
        private int calcSize(){
            Dimension labelSize = label.getPreferredSize();
            Dimension checkBoxSize = checkBox.getPreferredSize();
            Dimension markLabelSize = markLabel.getPreferredSize();
            Dimension controlLabelSize = controlLabel.getPreferredSize();
            Dimension contentSize = contentComponent.getPreferredSize();
            
            // A hidden checkbox gets a zero-width slot; a visible one gets H_GAP on each side.
            if(!parent.getModel().getStyle().isCheckBoxVisible()) // 表示不可の場合
                checkBoxSize.width = 0;
            else
                checkBoxSize.width += H_GAP * 2;

            // When the checkbox is hidden, the mark label gets an extra H_GAP on its left side so
            // it does not touch the control label.
            int markMargin = H_GAP;
            if(checkBoxSize.width > 0)
                markMargin = 0;            
            if(markLabelSize.width > 0)
                markLabelSize.width += H_GAP + markMargin; // マークの左右に余白を
            controlLabelSize.width += H_GAP;
            
            int totalHeight = Math.max(labelSize.height, contentSize.height);
            totalHeight = Math.max(totalHeight, controlLabelSize.height);
            
            // Metadata editors can make the row taller than the main components.
            totalHeight = calcColumnsHeight(
                totalHeight);
            
            int indentWidth = parent.getModel().getStyle().getIndentSize(level);

            label.setSize(LABEL_SIZE, totalHeight);
            controlLabel.setSize(controlLabelSize.width - H_GAP, totalHeight);
            // The checkbox keeps zero width when hidden, so it takes no space.
            if(checkBoxSize.width == 0)
                checkBox.setSize(0, totalHeight);
            else
                checkBox.setSize(checkBoxSize.width - H_GAP * 2, totalHeight);

            if(markLabelSize.width == 0)
                markLabel.setSize(markLabelSize.width, totalHeight);
            else
                markLabel.setSize(markLabelSize.width - (H_GAP + markMargin), totalHeight);
            
            
            // フォントをここで設定する。
            double scale = context.getScale();
            // The mark and content fonts follow the style's font for the current scale and level,
            // so a scale or level change takes effect on the next layout.
            DocumentStyle docStyle = parent.getModel().getStyle();
            markLabel.setFont(docStyle.getFont(scale, level).deriveFont(Font.BOLD));
            contentComponent.setFont(docStyle.getFont(scale, level));

            int contentWidth = parent.getLevelMarker().getContentWidth();
            // With a content width of 600, an indent of 20 and slots of 26, 15 and 13 from the
            // example above, the content editor gets 600 - 24 - 2 - 26 - 15 - 13 - 20 = 500
            // pixels.
            int textAreaWidth = contentWidth
                - LABEL_SIZE - SEPARATE_SIZE
                - checkBoxSize.width
                - controlLabelSize.width
                - markLabelSize.width
                - indentWidth;
                
            // At least 1 pixel wide, so a narrow view never gives the editor a zero or negative
            // width.
            contentComponent.setSize(Math.max(textAreaWidth, 1), totalHeight);
            
            // columnLeft is the left x of the first visible metadata column, or parentWidth when
            // none is visible; main components that reach past it are hidden.
            int columnLeft = this.calcColumns(totalHeight);
            
            setNodeComponentLocation(label, COLUMN_MARGIN, 0, columnLeft);
            // The control label sits right after the line-number label and the level indent.
            setNodeComponentLocation(controlLabel, LABEL_SIZE + COLUMN_MARGIN + indentWidth + H_GAP, 0, columnLeft); 
            
            int arrange = 0;
            if(checkBoxSize.width > 0){
                arrange = H_GAP;
            }
            // The checkbox is shifted by H_GAP only when it is visible, matching the left padding
            // in its slot.
            setNodeComponentLocation(checkBox, 
                arrange + COLUMN_MARGIN + LABEL_SIZE + indentWidth + controlLabelSize.width, 0, columnLeft);
            
            setNodeComponentLocation(markLabel, COLUMN_MARGIN + LABEL_SIZE + indentWidth + checkBoxSize.width + controlLabelSize.width + markMargin, 0, columnLeft); // もしcheckBoxが非表示の場合、区画を調整。
            // With a margin of 2, a label of 24, an indent of 20 and slots of 13, 26 and 15, the
            // content editor starts at x 100.
            setNodeComponentLocation(contentComponent, 
                COLUMN_MARGIN + LABEL_SIZE + indentWidth + markLabelSize.width + checkBoxSize.width + controlLabelSize.width, 0, columnLeft);
            
            // Laid out last, because the insert lines use the control label's final bounds.
            insertLines.layout(parentWidth, totalHeight, controlLabel.getBounds());
            
            return totalHeight;
        }

        /**
         * Places a component and shows it only if its right edge is at or left of colLeft; content
         * at x 100, 500 wide (right edge 600), with the first column at 580 is hidden.
         */
        private void setNodeComponentLocation(Component comp, int x, int y, int colLeft){
            if(comp == null)
                throw new IllegalArgumentException();
            comp.setLocation(x, y);
            
            int compRight = comp.getWidth() + x; // コンポーネントの右端
            if(compRight <= colLeft)
                comp.setVisible(true);
            else
                comp.setVisible(false);
            
        }
        
        /**
         * Sets each metadata editor to its column width at the current height, then reads its
         * preferred height; a column 100 pixels wide gives an editor 95 wide. The tallest
         * preferred height becomes the row height.
         */
        private int calcColumnsHeight(int height){
            int maxHeight = height;
            MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
                    
            for(int i = 0; i < defs.length; i++){
                if(metadataEditorMap.containsKey(i)){
                    JComponent comp = metadataEditorMap.get(i);
                    Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
                    if(rc != null){
                    	// Only editors whose column is currently shown on the level marker are
                    	// measured.
                    	comp.setSize(new Dimension(rc.width - 1 - COLUMN_MARGIN * 2, height));
                    	maxHeight = Math.max(maxHeight,
                    		comp.getPreferredSize().height);
                    }
                }
            }
            return maxHeight;
        }

        /**
         * Shows and places each metadata editor in its column, hides editors whose column is
         * hidden, and returns the left x of the first visible column in definition order.
         */
        private int calcColumns
            (int height){
            
            MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
            int colLeft = -1;
            
            for(int i = 0; i < defs.length; i++){
                if(metadataEditorMap.containsKey(i)){
                    JComponent comp = metadataEditorMap.get(i);
                    Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);


                    if(rc == null){ // 列が表示されない時は隠す
                        comp.setVisible(false);
                    }
                    else{
                        comp.setVisible(true);
                        Point p = new Point(rc.x + COLUMN_MARGIN, rc.y);
                        comp.setLocation(p);
                        // The final height here is the row height from calcColumnsHeight, so every
                        // editor in the row is the same height.
                        comp.setSize(new Dimension(rc.width - 1 - COLUMN_MARGIN * 2, height));
                        if(colLeft < 0){
                            colLeft = rc.x;
                        }
                    }
                }
            }

            // With no visible column, parentWidth is returned, so columns hide none of the main
            // components.
            if(colLeft < 0)
                return parentWidth;
            else
                return colLeft;
        }
    }
    
    /**
     * 選択チェックボックスのイベントリスナ。
     *
     */
    private class SelectionListenerImpl implements ActionListener{
        
        /**
         * このエディタで表現されているTreeNode
         */
        private TreeNode targetNode;
        
        /**
         * イベント送信元。
         */
        private JCheckBox source;
        
        /**
         * 前の値。
         */
        private boolean oldValue;
        
        public SelectionListenerImpl(TreeNode targetNode, JCheckBox source){
            this.targetNode = targetNode;
            this.source = source;
            // The starting state comes from the checkbox, which the constructor has already set
            // from the node.
            this.oldValue = source.isSelected();
        }
        
        /**
         * 前の値をrefreshする。
         */
        public void refresh(){
            this.oldValue = source.isSelected();
        }
        
        public void actionPerformed(ActionEvent ev){
            notifyChanged();
        }
        
        private void notifyChanged(){
            // Without a context, nothing is recolored and no operation is run.
            if(context == null) // 未設定回避
                return;
            
            // 色の再設定
            refreshTextAreaColors();
            
            boolean changed = source.isSelected();
                
            if(changed == oldValue)
                return;
            
            boolean old = oldValue;
            // oldValue is updated before the operation runs, so a model notification caused by the
            // operation finds it already matching.
            oldValue = changed;
            
            // Carries the new and the previous checked state, in that order.
            ChangeSelectionOp op = new ChangeSelectionOp(targetNode, changed, old);
            context.execute(op);
        }
    }
    
    /**
     * ControlLabelを返す。
     * @return
     */
    public ControlLabel getControlLabel(){
        return controlLabel;
    }
    
    public void setControlLabel(ControlLabel controlLabel){
        // Replaces only the reference used by layout, coloring and the mouse adapters; it does not
        // add the new label to this panel.
        this.controlLabel = controlLabel;
    }
    
    /**
     * Drag autoscroll: a rectangle of the panel's height centered on the cursor, joined with the
     * panel's own bounds, is scrolled into view; with height 20 and cursor y 5 it becomes (0, -5,
     * width, 25), showing 5 pixels above the row.
     */
    public void autoscroll(Point cursorLocn) {
    	int height = getHeight();
    	int width = getWidth();
        int yPosn = cursorLocn.y - (height / 2);
        Rectangle rect = new Rectangle(0, yPosn, width, height);
        rect.add(new Rectangle(0, 0, width, height));
        scrollRectToVisible(rect);
    }

    public Insets getAutoscrollInsets() {
    	int height = getHeight();
    	int width = 0;
        // Top and bottom insets equal the full height and the side insets are 0.
        return new Insets(height, width, height, width);
    }
    
    protected void paintComponent(Graphics g){
        super.paintComponent(g);
        
        Dimension size = getSize();
        
        // レベル線を描く
        g.setColor(LEVEL_LINE_COLOR);
        // Draws one line per level from 0 to the node's level, each at that level's indent x.
        for(int i = 0; i <= level; i++){
            int x = getIndentX(i);
            g.drawLine(x, 0, x, size.height);
        }
        
        // 幅が余った背景部分をコンテントコンポーネントと同じ色にする
        int contentRight = 0;
        // The area right of the content editor is filled with the editor's background, so the
        // row's color reaches the panel's right edge.
        if(contentComponent != null){
            contentRight = contentComponent.getX() + contentComponent.getWidth();
            if(contentRight < size.width){
                g.setColor(contentComponent.getBackground());
                g.fillRect(contentRight, 0, size.width - contentRight + 1, size.height);
            }
        }
        
        MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();        
        g.setColor(Color.lightGray);
        
        // A lightGray line is drawn one pixel left of each visible column, and one more at the
        // right edge of the last visible column.
        int visibleColumns = 0;
        int lastx = -1;
        for(int i = 0; i < defs.length; i++){
            Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
            if(rc == null){
                continue;
            }
            int x = rc.x - 1;
            g.drawLine(x, 0, x, size.height);
            visibleColumns++;
            lastx = rc.x + rc.width;
        }
        
        if(visibleColumns > 0){
            int x = lastx - 1;
            g.drawLine(x, 0, x, size.height);			
        }
    }
    
    /**
     * ノードの選択状態にしたがって、コントロールラベルとノードのテキスト色を更新する。<br>
     * 兄弟ノードのテキスト色も更新する。
     */
    private void refreshTextAreaColors(){
        // Sets the line-number label and handle colors for this panel's selection state, then
        // recolors the editors of this node and of its siblings.
        if(isSelected()){
            refreshControlLabel(true);
        }
        else{
            refreshControlLabel(false);
        }

        TreeNode parentNode = node.getParent();
        // A node without a parent has no siblings, so only this row is recolored.
        if(parentNode == null){
            refreshTextAreaColor();
            return;
        }
        for(int i = 0; i < parentNode.getChildrenCount(); i++){
            TreeNode child = parentNode.getChild(i);
            TreeNodePanel nodePanel = parent.getPanel(child);
            if(nodePanel == null)
                return; // パネルがまだない場合は中断
            nodePanel.refreshTextAreaColor();
        }
    }
    
    private void refreshTextAreaColor(){
        // A row with no line number yet (-1) is not recolored.
        int line = getLine();
        if(line < 0)
            return;
        Color foreground = null;
        Color background = null;
        int forevalue = node.getForeground();
        int backvalue = node.getBackground();
        // An explicit node foreground or background (anything but -1) takes priority over the
        // selection color, the checked color and the alternating row colors.
        if(forevalue != -1){
            foreground = new Color(forevalue);
        }
        else{
            if(isSelected())
                foreground = FOCUSED_TEXT_COLOR;
            else
                foreground = getDefaultTextAreaForeground(line);
        }
        if(backvalue != -1){
            background = new Color(backvalue);
        }
        else{
            background = getDefaultTextAreaBackground(line);
        }
        
        // The colors are applied to the content editor and every metadata editor, and the panel is
        // repainted only if any of them changed.
        boolean dirty = false;
        if(!this.contentComponent.getForeground().equals(foreground))
            dirty = true;
        this.contentComponent.setForeground(foreground);
        if(!this.contentComponent.getBackground().equals(background))
            dirty = true;
        this.contentComponent.setBackground(background);
        
        Iterator<JComponent> compit = this.metadataEditorMap.values().iterator();
        while(compit.hasNext()){
            JComponent comp = compit.next();
            if(!comp.getForeground().equals(foreground))
                dirty = true;
            comp.setForeground(foreground);
            
            if(!comp.getBackground().equals(background))
                dirty = true;
            comp.setBackground(background);
        }
        
        
        if(dirty){
            this.repaint();
        }
    }
    
    private Color getDefaultTextAreaForeground(int line){
        return Color.black;
    }
    
    private Color getDefaultTextAreaBackground(int line){
        // A checked row keeps this background whatever its position; otherwise, with alternating
        // colors on, visibleLine 3 gives white and visibleLine 4 gives TEXTAREA_COLOR_ODD.
        if(checkBox.isSelected())
            return new Color(0xFFFFA0); // Yellow                
        if(parent.getModel().getStyle().isChangeOddColor()){
            if(visibleLine%2 != 0)
                return Color.white;
            else
                return TEXTAREA_COLOR_ODD;
        }
        else
            return Color.white;
    }
    
    /**
     * 編集域コンポーネントを生成する。
     * @return コンポーネント
     */
    private JComponent createContentComponent(){
        // The local editable (text editability) shadows the field; the factory gets both the
        // panel's editable field and this value.
        boolean editable = isTextEditable();
        ContentComponentFactory factory = parent.getContentComponentFactory();
        JComponent contentComp = factory.create(this, this.editable, editable);
        // Only editable content gets the mouse and focus adapters, so clicking read-only content
        // does not change the selection through this class.
        if(editable){
            contentComp.addMouseListener(new TextAreaMouseAdapter(node));
            contentComp.addFocusListener(new TextAreaFocusAdapter(-1));
        }
        return contentComp;
    }
    
    private void disposeContentComponent(JComponent comp){
        ContentComponentFactory factory = parent.getContentComponentFactory();
        factory.dispose(comp);
    }
    
    /**
     * テキスト編集域コンポーネントをリフレッシュする。
     */
    private void refreshContentComponent(){
        // Returns early when neither the content type nor the editability has changed.
        if(!isContentChanged())
            return;

        try{
            if(contentComponent != null){
                RichContent currentContent = node.getContent();
                
                // 更新可能なコンポーネントの場合は、RichContentを直接渡して更新する。
                if(currentContent != null && contentComponent instanceof UpdatableContentComponent){
                    UpdatableContentComponent comp = (UpdatableContentComponent)contentComponent;
                    if(comp.isUpdatable(currentContent)){
                        comp.update(currentContent);
                        return;
                    }
                }
                        
                // Otherwise the old editor is removed from the panel and released through the
                // factory before the replacement is created and added.
                remove(contentComponent);
                disposeContentComponent(this.contentComponent);
            }
            
            currentContentType = getContentType();
            contentComponent = createContentComponent();
            this.add(contentComponent);
        }
        finally{
            refreshTextAreaColor();
            parent.repaintAll();
        }
    }
    
    private boolean isContentChanged(){
        // Reports a change when the editor's editability differs from isTextEditable, when the
        // content class differs from the recorded one, or when the content is not String; for
        // example, String content of unchanged editability gives false.
        Class<?> contentType = getContentType();
        
        if(contentComponent != null && contentComponent instanceof FocusableContentComponent){
            FocusableContentComponent fcc = (FocusableContentComponent)contentComponent;
            if(fcc.isEditable() != isTextEditable())
                return true;
        }
        
        if(!contentType.equals(currentContentType))
            return true;
        
        if(contentType.equals(String.class)) // String型のままなら変更なし
            return false;
        
        return true;
    }
    
    private Class<?> getContentType(){
        RichContent content = node.getContent();
        // A node with no rich content counts as plain String content.
        if(content == null)
            return String.class;
        return content.getClass();
    }
    
    private void refreshControlLabel(boolean selected){
        // The handle color comes from the node kind, and the label colors from the selection flag
        // passed in.
        controlLabel.setHandleColor(getControlLabelColor(node));
        
        if(selected){
            label.setBackground(FOCUSED_LINE_BACKGROUND_COLOR);
            label.setForeground(Color.white);
        }
        else{
            label.setBackground(Color.white);
            label.setForeground(Color.black);
        }
        
        label.repaint();
    }
    
    /**
     * 指定したレベルのノードインデント位置のx座標を取得する。
     * @param level
     * @return
     */
    private int getIndentX(int level){
        // x of the level line for a level; with an indent of 20 it is 24 + 2 + 20 + 3 = 49.
        int indentWidth = parent.getModel().getStyle().getIndentSize(level);
        return LABEL_SIZE + SEPARATE_SIZE + indentWidth + H_GAP;
    }

    /**
     * メタデータの構成に応じたエディタ群を生成する。
     */
    public void refreshMetadatas(){
        TreeEditorModel model = parent.getModel();
        if(model == null)
            return;
        
        MetadataDef[] defs = model.getStyle().getMetadataDefs();
        ArrayList<Integer> idList = new ArrayList<Integer>();
        // idList starts with every existing key, and each definition index is taken out of it, so
        // what remains are the surplus editors.
        Iterator<Integer> loadedNameIt = metadataEditorMap.keySet().iterator();
        while(loadedNameIt.hasNext()){
            idList.add(loadedNameIt.next());
        }
        
        boolean dirty = false;

        for(int i = 0; i < defs.length; i++){
            if(!metadataEditorMap.containsKey(i)){ //不足編集域の追加
                JComponent comp = createMetadataEditor(i);
                metadataEditorMap.put(i, comp);
                this.add(comp);
                dirty = true;
            }
            // The boxed Integer makes this remove(Object), which removes the value i and not the
            // element at position i.
            idList.remove(new Integer(i));
        }
        
        // 余剰分は削除。
        for(int i = 0; i < idList.size(); i++){
            int index = idList.get(i);
            if(metadataEditorMap.containsKey(index)){
                JComponent comp = metadataEditorMap.get(index);
                disposeMetadataEditor(comp);
                remove(comp);
                dirty = true;
            }
            metadataEditorMap.remove(index);
        }
        
        // New editors start with default colors, so the row is recolored when anything was added
        // or removed.
        if(dirty)
            refreshTextAreaColor();
    }
    
    private JComponent createMetadataEditor(int targetIndex){
        ContentComponentFactory factory = parent.getContentComponentFactory();
        // The local editable shadows the field; as with the content editor, only editable editors
        // get the mouse and focus adapters.
        boolean editable = isMetadataEditable(targetIndex);
        JComponent contentComp = factory.createMetadata(this, targetIndex, this.editable, editable);
        if(editable){
            contentComp.addMouseListener(new MetadataTextAreaMouseAdapter(node, contentComp));
            contentComp.addFocusListener(new TextAreaFocusAdapter(targetIndex));
        }
        return contentComp;
    }  
    
    private void disposeMetadataEditor(JComponent comp){
        ContentComponentFactory factory = parent.getContentComponentFactory();
        factory.dispose(comp);
    }

    /**
     * メタデータ群をリフレッシュする。編集可否が変化した編集域は作り直す。
     */
    private void refreshMetadataEditors(){
        // Removes each editor whose editability no longer matches isMetadataEditable, then
        // refreshMetadatas creates a replacement with the current editability and also syncs the
        // editor set with the definitions.
        MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
        boolean changed = false;
        
        for(int i = 0; i < defs.length; i++){
            if(metadataEditorMap.containsKey(i)){
                JComponent comp = metadataEditorMap.get(i);
                if(comp != null && comp instanceof FocusableContentComponent){
                    FocusableContentComponent fcc = (FocusableContentComponent)comp;
                    if(fcc.isEditable() != isMetadataEditable(i)){
                        disposeMetadataEditor(comp);
                        metadataEditorMap.remove(i);
                        remove(comp);
                        changed = true;
                    }
                }
            }
        }

        refreshMetadatas();
        
        // A full repaint happens only when an editor was rebuilt here; additions made by
        // refreshMetadatas repaint through its own recoloring.
        if(changed)
            parent.repaintAll();
    }
    
    /**
     * ツリーノードの種類に応じた指標色を取得する。
     */
    private HandleColor getControlLabelColor(TreeNode node){
        if(node == null)
            throw new IllegalArgumentException();
        
        DocumentStyle style = parent.getModel().getStyle();
        // Section nodes get the style's topic handle color and every other node gets the text
        // handle color.
        if(TreeNodeIndex.isSection(node)){
            return style.getTopicHandleColor();
        }
        else{
            return style.getTextHandleColor();
        }
    }
    
    private void refreshEditable(){
        // Editability affects only the content editor here; metadata editors are rebuilt by
        // refreshMetadataEditors.
        refreshContentComponent();
    }
    
    /**
     * ノードとドキュメントスタイルのイベントリスナ。変更に合わせて、パネルを更新する。
     *
     */
    private class TreeNodeListenerImpl implements TreeNodeListener,
            DocumentStyleListener{
        
        /**
         * Child and parent changes need no work in this panel.
         */
        public void childChanged(TreeNode source, int action, TreeNode child){
            
        }
        
        public void parentChanged(TreeNode source, TreeNode parent){
            
        }
        
        public void propertyChanged(TreeNode source, int prop, Object value){
            if(prop == 2){ // 展開状態
                scanExpand(source);
                doLayout();
                repaint();
            }
                
            // Content changes rebuild or update the content editor here, and the later prop 8
            // block then lays out again synchronously so the new editor gets its size.
            if(prop == 8){ // コンテンツ
                refreshContentComponent();
            }
            if(prop == 4){ // チェック状態
                // The checkbox follows the node's checked state through setChecked, which avoids
                // an echo back to the model.
                setChecked(node.isSelected());
            }
            if(prop == 6 || prop == 7){
                controlLabel.refreshToolTip();
            }
            if(prop == 8){
                requestLayout(false);
            }
            if(prop == 9){ // ノード種別
                if(node.getNodeType().equals("text")){
                	controlLabel.setPanelType(1);
                }
                else{
                	controlLabel.setPanelType(0);
                }
                refreshControlLabel(false);
            }
            if(prop == 10 || prop == 11){ // 文字色・背景色
                refreshTextAreaColor();
            }

            if(prop == 12){ // 編集可状態
                refreshEditable();
            }
        }
        
        public void metadataAdded(TreeNode source, Metadata metadata){
            refreshMetadataEditors();
        }
        
        public void metadataChanged(TreeNode source, Metadata metadata){
            refreshMetadataEditors();
        }
        
        public void metadataRemoved(TreeNode source, Metadata metadata){
            refreshMetadataEditors();
        }
        
        public void metadatasUpdated(TreeNode source){
            refreshMetadataEditors();
        }
        
        public void metadataDefAdded(DocumentStyle style, MetadataDef def){
            refreshMetadataEditors();
        }
        
        public void metadataDefChanged(DocumentStyle style, MetadataDef def){
            refreshMetadataEditors();
        }

        public void metadataDefRemoved(DocumentStyle style, MetadataDef def){
            refreshMetadataEditors();
        }
        
        public void metadataDefsUpdated(DocumentStyle style){
            refreshMetadataEditors();
        }
        
        /**
         * prop 4 recolors the editors, and props 5 and 6 update the handle color.
         */
        public void styleUpdated(DocumentStyle style, int prop){
            if(prop == 4){
                refreshTextAreaColor();
            }
            if(prop == 5 || prop == 6){ // 指標色
                controlLabel.setHandleColor(getControlLabelColor(node));
            }
        }
        
        /**
         * Starting at the changed node, keeps its panel visible; a collapsed node hides all its
         * descendants, and an expanded node repeats this for each child. For example, if A is
         * expanded and its child B is collapsed, scanning A shows A and B and hides B's children.
         */
        private void scanExpand(TreeNode node){
            TreeNodePanel panel = parent.getPanel(node);
            // A node without a panel ends the scan of that branch.
            if(panel == null){
                return;
            }
            if(!node.isExpand()){
                panel.setVisible(true);
                for(int i = 0; i < node.getChildrenCount(); i++){
                    TreeNode child = node.getChild(i);
                    setVisible(child, false);
                }
            }
            else{
                panel.setVisible(true);
                for(int i = 0; i < node.getChildrenCount(); i++){
                    scanExpand(node.getChild(i));
                }
            }
        }
        
        /**
         * Applies the flag to a node's panel and then recurses into all its descendants, even when
         * the node itself has no panel.
         */
        private void setVisible(TreeNode target, boolean flag){
            TreeNodePanel panel = parent.getPanel(target);
            if(panel != null){
                panel.setVisible(flag);
            }
            for(int i = 0; i < target.getChildrenCount(); i++){
                TreeNode child = target.getChild(i);
                setVisible(child, flag);
            }
        }

    }
    
    /**
     * Resets the cursor to the default when the column adapter does not set its own, and hides the
     * drop indicator when the mouse leaves the row.
     */
    private class MouseListenerImpl
    extends MouseAdapter{
        private ColumnMouseAdapter colMouseAdapter;
        private Cursor defaultCursor;
        
        public MouseListenerImpl(ColumnMouseAdapter colMouseAdapter){
            if(colMouseAdapter == null)
                throw new IllegalArgumentException();
            this.colMouseAdapter = colMouseAdapter;
            defaultCursor = Cursor.getDefaultCursor();
        }
        
        public void mouseMoved(MouseEvent e){
            // refreshCursor returning false means the pointer is not over a spot where the column
            // adapter sets a cursor.
            if(!colMouseAdapter.refreshCursor(e)){
                setCursor(defaultCursor);
            }
        }
        
        public void mouseExited(MouseEvent event){
            setInsertPosition(ControlLabel.NONE);
        }

    }
}
