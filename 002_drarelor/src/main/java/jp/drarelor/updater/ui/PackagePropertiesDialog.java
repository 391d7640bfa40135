/*
 * Shows a package's property pages in a modal dialog: a header with the package icon and name, a
 * list of page labels on the left and a card panel on the right. init() stores the pages source
 * first, builds the header, the split pane and the button row, and then selects the first list
 * entry, whose selection listener runs updatePage(). A page is fetched from PackagePropertyPages
 * only when it is first selected; it is then added to the card panel under its key and cached in
 * pageComponentMap. The Close button, Enter and Escape all run the same action, which hides the
 * dialog.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * パッケージの詳細情報を表示するための
 * プロパティダイアログのクラスです。
 * 
 */
public class PackagePropertiesDialog extends JDialog{
  /** 閉じるアクション */
  private Action closeAction = new AbstractAction(" Close "){
    @SuppressWarnings("synthetic-access")
    @Override
    public void actionPerformed(ActionEvent e){
      // Only hides the dialog, so it can be shown again with its pages already cached.
      setVisible(false);
    }
  };
  
  /** 表示するパッケージ情報 */
  private PackagePropertyPages propertyPages;
  
  /** 選択リスト */
  private JList pageList;
  
  /** 右ペイン */
  private JComponent rightPane;
  
  /** 右ペインのカードレイアウト */
  private CardLayout rightPaneLayout;
  
  /** ページコンポーネントを格納するマップ */
  private Map<String, JComponent> pageComponentMap = 
      new HashMap<String, JComponent>();
  
  
  /**
   * インスタンスを構築します。
   * 
   * @param owner 親ウィンドウ
   */
  public PackagePropertiesDialog(Dialog owner, PackagePropertyPages propertyPages){
    super(owner, true);
    init(propertyPages);
  }
  
  
  /**
   * インスタンスを構築します。
   * 
   * @param owner 親ウィンドウ
   */
  public PackagePropertiesDialog(Frame owner, PackagePropertyPages propertyPages){
    super(owner, true);
    init(propertyPages);
  }
  
  
  /**
   * ウィンドウ・コンポーネントの初期化処理を実行します。
   * 
   */
  protected void init(PackagePropertyPages propertyPages){
    // Stored before the panes are built, because createNorthPane() and createLeftPane() read it.
    this.propertyPages = propertyPages;
    initContentPane(getContentPane());
    setTitle(propertyPages.getPackageProperties().getPackageName());
    setSize(400, 400);
  }
  
  
  protected void initContentPane(Container container){
    container.setLayout(new BorderLayout(10,5));
    container.add(createNorthPane(), BorderLayout.NORTH);
    container.add(createMainPane(), BorderLayout.CENTER);
    container.add(createButtonPane(), BorderLayout.SOUTH);
    // Runs last because the selection listener needs rightPane and rightPaneLayout from
    // createRightPane(); with no keys the index is out of range and no page is shown.
    pageList.setSelectedIndex(0);
  }
  
  
  protected JComponent createNorthPane(){
    JLabel label = new JLabel();
    label.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    try{
      label.setIcon(propertyPages.getPackageProperties().getIcon("icon.medium"));
    } catch(IOException e){}
    label.setText(propertyPages.getPackageProperties().getPackageName());
    return label;
  }

  
  protected JComponent createButtonPane(){
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    JButton okButton = new JButton(closeAction);
    // Registered as the default button, so Enter closes the dialog.
    getRootPane().setDefaultButton(okButton);
    panel.add(okButton);
    
    // Escape is bound on the root pane for any focused component inside the dialog and shares
    // closeAction.
    InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "close-dialog");
    getRootPane().getActionMap().put("close-dialog", closeAction);
    
    return panel;
  }

  
  protected JComponent createMainPane(){
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // The left pane is created before the right pane, but its listener fires only later, from
    // initContentPane().
    splitPane.setLeftComponent(createLeftPane());
    splitPane.setRightComponent(createRightPane());
    splitPane.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    return splitPane;
  }
  

  protected JComponent createLeftPane(){
    JList list = new JList();
    
    list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    DefaultListModel keyListModel = new DefaultListModel();
    List<String> keyList = propertyPages.getKeys();
    for(String key:keyList){
      String label = propertyPages.getLabel(key);
      // The model holds the labels in getKeys() order, so updatePage() maps a list index back to
      // its key.
      keyListModel.addElement(label);
    }
    list.setModel(keyListModel);
    
    list.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      @SuppressWarnings("synthetic-access")
      @Override
      public void valueChanged(ListSelectionEvent e){
        updatePage();
      }
    });
    
    list.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createBevelBorder(BevelBorder.LOWERED), 
        BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    
    pageList = list;
    return list;
  }
  
  
  protected void updatePage(){
    int index = pageList.getSelectedIndex();
    // The index is -1 when the selection is cleared.
    if(index < 0)
      return;
    
    // getKeys() is read again here and must return the same order as when the list was built.
    String key = propertyPages.getKeys().get(index);
    
    // まだ表示されていないコンポーネントの場合、保持してから表示する
    if(!pageComponentMap.containsKey(key)){
      JComponent pageComponent = propertyPages.getPage(key);
      rightPane.add(pageComponent, key);
      pageComponentMap.put(key, pageComponent);
    }
    showPage(key);
  }
  
  
  protected JComponent createRightPane(){
    JPanel panel = new JPanel();
    rightPaneLayout = new CardLayout();
    panel.setLayout(rightPaneLayout);
    
    rightPane = panel;
    return panel;
  }
  
  
  /**
   * 表示するページのキーを設定します。
   * 
   * @param key ページキー
   */
  public void showPage(String key){
    // CardLayout ignores a key with no card added under it, so calling this for a page not yet
    // visited leaves the current card showing.
    rightPaneLayout.show(rightPane, key);
  }
}
