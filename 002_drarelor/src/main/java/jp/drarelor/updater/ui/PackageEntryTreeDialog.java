/*
 * Presents one update site's packages as a checkable tree, so the user can pick entries to install
 * or open a detail dialog for the selected package. The tree model is built from the site given at
 * construction and filtered through PackageFilter. Tree model events enable the install action
 * while any package is checked, and selection events enable the detail action only for a package
 * node with property pages. checkPackage lets a caller pre-check entries and expand their branches
 * so they are visible.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.internal.PackageTree;
import jp.drarelor.updater.ui.internal.PackageTreeModel;

public class PackageEntryTreeDialog extends JDialog implements PackageSelectionDialog {

	private UpdateSite updateSite;
	private PackageTreeModel model;
	private JTree tree;
	private JLabel messageLabel;
	private Action installAction;
	private JButton installButton;

	private Action cancelAction;
	private Action showPackageInfoAction;
	private JButton showPackageInfoButton;

	/**
	 * Both actions are assigned before init(), because createMainPanel and createSouthPanel use
	 * them while building the panels.
	 */
	public PackageEntryTreeDialog(Frame frame, UpdateSite updateSite) {
		super(frame);
		cancelAction = new CancelAction();
		showPackageInfoAction = new ShowPackageInfoAction();
		init(updateSite);
	}

	public PackageEntryTreeDialog(Dialog dialog, UpdateSite updateSite) {
		super(dialog);
		cancelAction = new CancelAction();
		showPackageInfoAction = new ShowPackageInfoAction();
		init(updateSite);
	}

	/**
	 * updateSite must be stored before initContentPane, because createMainPanel passes it to the
	 * PackageTreeModel constructor.
	 */
	protected void init(UpdateSite updateSite) {
		this.updateSite = updateSite;
		setTitle("パッケージリスト");

		installAction = new DefaultInstallAction(this);

		initContentPane(getContentPane());
		setSize(400, 300);
	}

	protected void initContentPane(Container container) {
		container.setLayout(new BorderLayout(5, 5));
		container.add(createNorthPanel(), BorderLayout.NORTH);
		container.add(createMainPanel(), BorderLayout.CENTER);
		container.add(createSouthPanel(), BorderLayout.SOUTH);
	}

	/**
	 * The single-space text keeps the label one line tall until setMessage supplies text.
	 */
	protected JComponent createNorthPanel() {
		messageLabel = new JLabel();
		messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		messageLabel.setText(" ");
		
		return messageLabel;
	}
	
	protected JComponent createMainPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2, 2, 0, 2),
				BorderFactory.createCompoundBorder(
						BorderFactory.createBevelBorder(BevelBorder.RAISED),
						BorderFactory.createEmptyBorder(5, 5, 5, 5))
				));

		model = new PackageTreeModel(updateSite);
		tree = new PackageTree(model);
		JScrollPane scrollPane = new JScrollPane(tree, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(createEastPanel(), BorderLayout.EAST);

		// Only node changes recompute the install state. Insertions, removals and structure
		// changes leave it as it was.
		model.addTreeModelListener(new TreeModelListener(){

			@Override
			public void treeNodesChanged(TreeModelEvent evt) {
				// Reads the installAction field on each event, so after setInstallAction the
				// replacement action is the one toggled.
				installAction.setEnabled(! model.getCheckedPackageEntryList().isEmpty());
			}

			@Override
			public void treeNodesInserted(TreeModelEvent evt) {}

			@Override
			public void treeNodesRemoved(TreeModelEvent evt) {}

			@Override
			public void treeStructureChanged(TreeModelEvent evt) {}
			
		});
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent evt) {
				updateShowPackageInfoAction();
			}
			
		});
		
		// Sets the starting state: with no selection the detail action starts disabled.
		updateShowPackageInfoAction();
		return panel;
	}

	/**
	 * gridy RELATIVE stacks the buttons vertically. The last panel, with weighty 1.0, soaks up
	 * spare height so the buttons stay at the top.
	 */
	protected JComponent createEastPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 5));
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);

		GridBagConstraints gc;
		gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
		gc.insets = new java.awt.Insets(3, 0, 3, 0);
		gc.fill = GridBagConstraints.BOTH;

		installButton = new JButton(installAction);
		panel.add(installButton, gc);

		gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
		gc.insets = new java.awt.Insets(3, 0, 3, 0);
		gc.fill = GridBagConstraints.BOTH;
		showPackageInfoButton = new JButton(showPackageInfoAction);
		panel.add(showPackageInfoButton, gc);

		gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
		gc.weighty = 1.0d;
		panel.add(new JPanel(), gc);
		
		return panel;
	}

	protected JComponent createSouthPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		panel.add(new JButton(cancelAction));

		// Escape works from any focused component in the dialog and only hides the dialog, like
		// the close button.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "close-dialog");
		getRootPane().getActionMap().put("close-dialog", cancelAction);

		return panel;
	}
	
	/**
	 * Returns early on each failed guard: no package node selected, an entry without properties,
	 * or zero pages. Only a package with at least one page enables the action.
	 */
	protected void updateShowPackageInfoAction() {
		PackageTreeModel.PackageNode packageNode = getSelectedPackageNode();
		if (packageNode == null) {
			showPackageInfoAction.setEnabled(false);
			return;
		}
		if (! packageNode.getPackageEntry().hasPackageProperties()) {
			showPackageInfoAction.setEnabled(false);
			return;
		}

		PackageProperties properties = packageNode.getPackageEntry().getPackageProperties();
		PackagePropertyPages propertyPages = new DefaultPackagePropertyPages(properties);
		if (propertyPages.getPageCount() <= 0) {
			showPackageInfoAction.setEnabled(false);
			return;
		}
		
		showPackageInfoAction.setEnabled(true);
	}
	
	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void setPackageFilter(PackageFilter packageFilter) {
		model.setPackageFilter(packageFilter);
	}

	public PackageFilter getPackageFilter() {
		return model.getPackageFilter();
	}

	/**
	 * Checks the entries in the model, then expands each one's parent branch. For a path root →
	 * group → package, getParentPath gives root → group; expanding that makes the package row
	 * visible. Entries with no node in the tree are skipped.
	 */
	public void checkPackage(List<PackageEntry> updatedPackageList) {
		model.checkPackage(updatedPackageList);
		for (PackageEntry packageEntry: updatedPackageList) {
			TreeNode node = model.getPackageNode(packageEntry);
			if (node != null) {
				TreeNode[] array = model.getPathToRoot(node);
				tree.expandPath(new TreePath(array).getParentPath());
			}
		}
	}

	public Action getShowPackageInfoAction() {
		return showPackageInfoAction;
	}

	/**
	 * Swaps the button's action. Later selection changes toggle the new action, because
	 * updateShowPackageInfoAction reads this field.
	 */
	public void setShowPackageInfoAction(Action showPackageInfoAction) {
		this.showPackageInfoAction = showPackageInfoAction;
		showPackageInfoButton.setAction(showPackageInfoAction);
	}

	/**
	 * Needs installButton, so it is valid only after construction has built the east panel.
	 */
	public void setInstallAction(Action installAction) {
		this.installAction = installAction;
		installButton.setAction(installAction);
	}

	public Action getInstallAction() {
		return installAction;
	}
	
	@Override
	public JDialog getDialog() {
		return this;
	}
	
	/**
	 * Returns the site given at construction, not one read back from the model.
	 */
	@Override
	public UpdateSite getUpdateSite() {
		return updateSite;
	}
	
	/**
	 * Returns null both when nothing is selected and when the selected node is not a package node.
	 * Either case disables the detail action.
	 */
	protected PackageTreeModel.PackageNode getSelectedPackageNode() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return null;
		}
		
		Object lastObj = path.getLastPathComponent();
		if (lastObj instanceof PackageTreeModel.PackageNode) {
			return (PackageTreeModel.PackageNode) lastObj;
		}
		return null;
	}

	/**
	 * チェックされたパッケージエントリのリストを取得します。
	 * @return チェックされたパッケージエントリのリスト
	 */
	@Override
	public List<PackageEntry> getSelectedPackageEntryList() {
		return model.getCheckedPackageEntryList();
	}

	protected class CancelAction extends AbstractAction {

		public CancelAction() {
			super("閉じる");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			setVisible(false);
		}
	}

	protected class ShowPackageInfoAction extends AbstractAction {

		public ShowPackageInfoAction() {
			super("詳細を表示");
		}

		/**
		 * Guards run again at action time, because the selection or the entry's properties may
		 * have changed since the enabled state was last set.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			PackageTreeModel.PackageNode packageNode = getSelectedPackageNode();
			if (packageNode == null) {
				return;
			}

			PackageProperties packageProperties = packageNode.getPackageEntry().getPackageProperties();
			if (packageProperties == null) {
				return;
			}
			
			PackagePropertyPages propertyPages = new DefaultPackagePropertyPages(packageProperties);
			if (propertyPages.getPageCount() == 0) {
				return;
			}
			
			// The dialog is the parent and anchor, not the action, so the qualified
			// PackageEntryTreeDialog.this is needed here.
			PackagePropertiesDialog dlg = new PackagePropertiesDialog(PackageEntryTreeDialog.this, propertyPages);
			dlg.setLocationRelativeTo(PackageEntryTreeDialog.this);
			dlg.setVisible(true);
		}
	}
	
}
