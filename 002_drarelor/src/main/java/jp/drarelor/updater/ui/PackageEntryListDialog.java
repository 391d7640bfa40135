/*
 * Shows the packages offered by an update site as a checkable list, so the user can tick the
 * entries to install or open a detail dialog for the selected one. The list model drives the
 * buttons. A data listener enables the install action only while at least one entry is checked. A
 * selection listener enables the detail action only when the selected entry has property pages to
 * show. Callers load entries through setPackageEntryList and read the ticked ones back through
 * getSelectedPackageEntryList.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.ui.internal.CheckableIconList;
import jp.drarelor.updater.ui.internal.PackageEntryList;
import jp.drarelor.updater.ui.internal.PackageEntryListModel;

public class PackageEntryListDialog extends JDialog implements PackageSelectionDialog {

	private CheckableIconList list;
	private PackageEntryListModel model;

	private JLabel messageLabel;
	private Action installAction;
	private JButton installButton;

	private Action cancelAction;
	private Action showPackagePropertyDialogAction;

	/**
	 * Both actions must exist before init(), because building the panels registers cancelAction on
	 * the Escape key and calls setEnabled on the detail action.
	 */
	public PackageEntryListDialog(Frame frame) {
		super(frame);
		cancelAction = new CancelAction();
		showPackagePropertyDialogAction = new ShowPackagePropertyDialogAction();
		init();
	}

	public PackageEntryListDialog(Dialog dialog) {
		super(dialog);
		cancelAction = new CancelAction();
		showPackagePropertyDialogAction = new ShowPackagePropertyDialogAction();
		init();
	}

	/**
	 * installAction is created before the content pane because createEastPanel builds the install
	 * button from it and the model listener reads it.
	 */
	protected void init() {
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
	 * The single-space text keeps the label one line tall while no message is set, so the list
	 * does not shift when a message appears.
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

		// The model is created here, so model and list are null until init() has run; every public
		// accessor below depends on that.
		model = new PackageEntryListModel();
		list = new PackageEntryList(model);
		list.setEmptyIcon(dummyIcon);
		JScrollPane scrollPane = new JScrollPane(list, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(createEastPanel(), BorderLayout.EAST);

		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalRemoved(ListDataEvent evt) {}

			@Override
			public void intervalAdded(ListDataEvent evt) {}

			// The installAction field is read each time an event fires, so an action passed to
			// setInstallAction is the one that gets enabled or disabled. For example, checking the
			// first entry makes the checked list non-empty and enables the button.
			@Override
			public void contentsChanged(ListDataEvent evt) {
				installAction.setEnabled(! model.getCheckedEntryList().isEmpty());
			}
		});

		list.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent evt) {
						updateShowPackagePropertyDialogAction();
					}
				});
		list.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						// Only an exact double left click opens the detail dialog. A triple click
						// has click count 3 and is ignored.
						if (SwingUtilities.isLeftMouseButton(evt)) {
							if (evt.getClickCount() == 2) {
								showPackagePropertyDialog();
							}
						}
					}
				});

		// Sets the detail action's starting state; with no selection yet it starts disabled.
		updateShowPackagePropertyDialogAction();

		return panel;
	}

	/**
	 * Buttons stack in one column because gridy is RELATIVE. fill BOTH stretches each to the
	 * widest button's width.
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
		panel.add(new JButton(showPackagePropertyDialogAction), gc);

		// This empty panel has weight 1.0 and takes all spare vertical space, which keeps the
		// buttons at the top.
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

		// The Escape binding works while any component in the dialog has focus. It only hides the
		// dialog, the same as the close button.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "close-dialog");
		getRootPane().getActionMap().put("close-dialog", cancelAction);

		return panel;
	}

	/**
	 * Applies three guards in turn: a selection, an entry with properties, and at least one
	 * property page. The action is enabled only if all pass, which matches the checks
	 * showPackagePropertyDialog makes before opening.
	 */
	protected void updateShowPackagePropertyDialogAction() {
		PackageEntryListModel.PackageEntryItem item = getSelectedItem();
		if (item == null) {
			showPackagePropertyDialogAction.setEnabled(false);
			return;
		}
		if (! item.getPackageEntry().hasPackageProperties()) {
			showPackagePropertyDialogAction.setEnabled(false);
			return;
		}

		PackageProperties properties = item.getPackageEntry().getPackageProperties();
		PackagePropertyPages propertyPages = new DefaultPackagePropertyPages(properties);
		if (propertyPages.getPageCount() <= 0) {
			showPackagePropertyDialogAction.setEnabled(false);
			return;
		}
		
		showPackagePropertyDialogAction.setEnabled(true);
	}

	@Override
	public JDialog getDialog() {
		return this;
	}

	@Override
	public UpdateSite getUpdateSite() {
		return model.getUpdateSite();
	}
	
	/**
	 * Sets the checked flag on each item in the model. It does not touch the list selection.
	 */
	public void checkAllItem() {
		for (PackageEntryListModel.PackageEntryItem item: model.getItemList()) {
			item.setChecked(true);
		}
	}
	
	public void clearCheck() {
		for (PackageEntryListModel.PackageEntryItem item: model.getItemList()) {
			item.setChecked(false);
		}
	}

	/**
	 * チェックされたパッケージエントリのリストを取得します。
	 * @return チェックされたパッケージエントリのリスト
	 */
	@Override
	public List<PackageEntry> getSelectedPackageEntryList() {
		return model.getCheckedEntryList();
	}

	/**
	 * installButton is created in createEastPanel, so this works only after construction; the data
	 * listener then toggles the new action.
	 */
	public void setInstallAction(Action installAction) {
		this.installAction = installAction;
		installButton.setAction(installAction);
		updateShowPackagePropertyDialogAction();
	}

	public void setMessage(String message) {
		messageLabel.setText(message);
	}
	
	/**
	 * The update site passed here is the one getUpdateSite later returns through the model. Any
	 * IOException from loading is passed to the caller.
	 */
	public void setPackageEntryList(UpdateSite updateSite, List<PackageEntry> packageEntryList) throws IOException {
		model.setPackageEntryList(updateSite, packageEntryList);
	}

	/**
	 * The cast assumes the list holds only PackageEntryItem values. Callers treat null as "nothing
	 * selected".
	 */
	public PackageEntryListModel.PackageEntryItem getSelectedItem() {
		return (PackageEntryListModel.PackageEntryItem) list.getSelectedValue();
	}

	/**
	 * Repeats the guards independently of the action's enabled state, because a double click
	 * reaches this method without going through the action.
	 */
	protected void showPackagePropertyDialog() {
		PackageEntryListModel.PackageEntryItem item = getSelectedItem();
		if (item == null) {
			return;
		}

		PackageProperties packageProperties = item.getPackageEntry().getPackageProperties();
		if (packageProperties == null) {
			return;
		}

		PackagePropertyPages propertyPages = new DefaultPackagePropertyPages(packageProperties);
		if (propertyPages.getPageCount() == 0) {
			return;
		}
		
		PackagePropertiesDialog dlg = new PackagePropertiesDialog(this, propertyPages);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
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


	protected class ShowPackagePropertyDialogAction extends AbstractAction {

		public ShowPackagePropertyDialogAction() {
			super("詳細を表示");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			showPackagePropertyDialog();
		}
	}


	/**
	 * Paints a 32×32 square in the component's own background colour, so it takes up icon space
	 * without leaving a visible mark. The copy from g.create() keeps the colour change off the
	 * caller's Graphics.
	 */
	private static final Icon dummyIcon = new Icon(){

		@Override
		public void paintIcon(Component c, Graphics g, int offsetX, int offsetY) {
			Graphics cg = g.create();
			cg.setColor(c.getBackground());
			cg.fillRect(offsetX, offsetY, 32, 32);
			cg.dispose();
		}

		@Override
		public int getIconWidth() {
			return 32;
		}

		@Override
		public int getIconHeight() {
			return 32;
		}
		
	};
	
}
