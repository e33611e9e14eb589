package view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import model.CLibrary;
import model.CPackage;
import model.architecture.CNet;

import presenter.ArchitecturePresenter;
import presenter.ComponentPresenter;
import presenter.EventTreePresenter;
import presenter.FaultTreePresenter;
import presenter.MarkovPresenter;
import presenter.Presenter;
import presenter.ProjectMemberPresenter;
import presenter.ProjectModelPresenter;

/**
 * The main window of the program: the project tree and the properties of the selection on the
 * left, the tabs of the open models and the output window on the right, the status bar below.
 * The menus call the actions of the active presenter; the presenters enable the menu items.
 */
@SuppressWarnings("serial")
public class MainWindow extends JFrame {

	/** Title of the window */
	public static final String TITLE = "Reliability and Safety Analysis";

	/** Text of the status bar. It is kept while no window exists. */
	private static volatile String statusText = " ";
	/** The main window, once it is created */
	private static volatile MainWindow mainWindow = null;

	/** Status bar at the bottom of the window */
	private JLabel statusLabel;

	/** Tree of the project: packages, libraries and models */
	private JTree projectTree;
	/** Scroll pane around the project tree */
	private JScrollPane projectTreePanel;
	/** Area below the project tree that shows the properties of the selection */
	private JScrollPane propertiesScrollPane;
	/** Left part of the window: project tree above the properties */
	private JSplitPane leftSplitPane;
	/** Tabs of the open models */
	private MemberTabbedPane tabbedPane;
	/** Language of the descriptions */
	private JComboBox<String> languageCombo;
	/** true while the language selector is filled by code */
	private boolean settingLanguage = false;
	/** true while the project tree is built by code */
	private boolean settingTree = false;
	/** true while a tab is shown by code */
	private boolean settingTab = false;

	/* File menu */
	private JMenuItem newProjectItem, openProjectItem, newFaultTreeItem, newMarkovModelItem, newEventTreeItem, newComponentItem, closeProjectItem, reloadProjectItem, saveItem, saveAllItem,
			reloadModelItem, renameModelItem, removeModelItem, closeModelItem, exitItem;
	/** File menu: removes the package selected in the project tree */
	private JMenuItem removePackageItem;
	/** File menu: the project report */
	private JMenuItem updateReportItem;
	/* Edit menu: items of all editors */
	private JMenuItem undoItem, redoItem, cutItem, copyItem, pasteItem, deleteItem, moveLeftItem, moveUpItem,
			moveRightItem, moveDownItem;
	/* Edit menu: fault tree */
	private JMenuItem addBasicEventItem, addGateItem, convertToGateItem, convertToSubtreeItem, deleteBranchItem,
			ftPropertiesItem;
	private JCheckBoxMenuItem showValuesItem;
	/* Edit menu: event tree */
	private JMenuItem addCaseItem, addConditionItem, newGenDamageItem;
	/* Edit menu: component */
	private JMenuItem addFailureModeItem;
	/* Edit menu: Markov model */
	private JMenuItem addStateItem, addEdgeItem, markovPropertiesItem;
	/* Calc menu */
	private JMenuItem calcItem, sirfItem, importanciesItem, chartItem, primeImplicantsItem, componentChartItem;
	/* Export menu */
	private JMenuItem convertToRBDItem, convertToMarkovItem, exportTransientItem, exportFinalTreeItem,
			exportMarkovChainsItem;
	/* Generic basic event menu */
	private JMenuItem showLibraryItem, chooseGBEItem, showGBEItem;
	/** Generic basic event menu: items of the library editor, shown while a library is active */
	private JMenuItem[] libraryItems;
	/* Zoom menu */
	private JMenuItem zoomInItem, zoomOutItem, zoom100Item;
	/** Items that belong to one editor only; they are shown while such an editor is active */
	private JMenuItem[] faultTreeItems, eventTreeItems, componentItems, markovItems;

	/**
	 * Creates the main window with its menus, the project tree, the properties area, the tabs of
	 * the models, the output window and the status bar, which shows the last status text.
	 */
	public MainWindow() {
		super(TITLE);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Presenter.exit();
			}
		});

		projectTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("No project")));
		projectTree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof ProjectMemberPresenter) {
					// A library has the name of its package, so it is shown as what it is.
					ProjectMemberPresenter p = (ProjectMemberPresenter) o;
					setText((p.getMember() instanceof CLibrary) ? p.getPresenterTypeDialogString() : p.getMemberName());
					setIcon(p.getIcon());
				}
				return this;
			}
		});
		projectTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				removePackageItem.setEnabled(getSelectedPackage() != null);
				if (settingTree || (e.getNewLeadSelectionPath() == null))
					return;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();
				Object o = node.getUserObject();
				if ((o instanceof ProjectMemberPresenter) && (o != Presenter.getActivePresenter()))
					Presenter.setActivePresenter((ProjectMemberPresenter) o);
				else if (o instanceof CNet)
					ArchitecturePresenter.showNet((CNet) o);
				else if (node.isRoot())
					Presenter.showProjectProperties();
			}
		});
		projectTreePanel = new JScrollPane(projectTree);
		propertiesScrollPane = new JScrollPane();
		leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, projectTreePanel, propertiesScrollPane);
		leftSplitPane.setDividerLocation(250);

		tabbedPane = new MemberTabbedPane();
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (settingTab)
					return;
				ProjectMemberPresenter p = tabbedPane.getSelectedPresenter();
				if (p != Presenter.getActivePresenter())
					Presenter.setActivePresenter(p);
			}
		});
		JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane, TextOutput.getComponent());
		rightSplitPane.setResizeWeight(1.0);
		rightSplitPane.setDividerLocation(520);
		JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSplitPane, rightSplitPane);
		mainSplitPane.setDividerLocation(320);
		getContentPane().add(mainSplitPane, BorderLayout.CENTER);

		languageCombo = new JComboBox<String>();
		languageCombo.setEditable(true);
		languageCombo.setPreferredSize(new Dimension(140, languageCombo.getPreferredSize().height));
		languageCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (settingLanguage || (languageCombo.getSelectedItem() == null))
					return;
				String language = languageCombo.getSelectedItem().toString().trim();
				if (language.isEmpty() || language.equals(Presenter.getSelectedLanguageString()))
					return;
				Presenter.addProjectLanguage(language);
				Presenter.setSelectedLanguage(language);
				Presenter.refreshViews();
			}
		});
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		toolBar.add(new JLabel("Language:"));
		toolBar.add(languageCombo);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		statusLabel = new JLabel(statusText);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);

		createMenus();
		setSize(1200, 800);
		mainWindow = this;
	}

	/**
	 * Builds the menu bar.
	 */
	private void createMenus() {
		JMenuBar menuBar = new JMenuBar();

		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		newProjectItem = addItem(menu, "New project...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.newProject(); }
		});
		openProjectItem = addItem(menu, "Open project...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.openProject(); }
		});
		openProjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		reloadProjectItem = addItem(menu, "Reload project", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.reloadProject(); }
		});
		closeProjectItem = addItem(menu, "Close project", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.closeProject(); }
		});
		menu.addSeparator();
		saveItem = addItem(menu, "Save", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.saveActive(); }
		});
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		saveAllItem = addItem(menu, "Save all", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.saveAll(); }
		});
		updateReportItem = addItem(menu, "Update report...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.updateReport(); }
		});
		newFaultTreeItem = addItem(menu, "New fault tree...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { FaultTreePresenter.newFaultTree(); }
		});
		newMarkovModelItem = addItem(menu, "New Markov model...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { MarkovPresenter.newMarkovModel(); }
		});
		newEventTreeItem = addItem(menu, "New event tree...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { EventTreePresenter.newEventTree(); }
		});
		newComponentItem = addItem(menu, "New component...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { ComponentPresenter.newComponent(); }
		});
		menu.addSeparator();
		reloadModelItem = addItem(menu, "Reload model", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.reloadActive(); }
		});
		renameModelItem = addItem(menu, "Rename model...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.renameActive(); }
		});
		removeModelItem = addItem(menu, "Remove model...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.removeActive(); }
		});
		removePackageItem = addItem(menu, "Remove package...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.removePackage(getSelectedPackage()); }
		});
		removePackageItem.setEnabled(false);
		closeModelItem = addItem(menu, "Close model", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Presenter.getActivePresenter() != null)
					Presenter.getActivePresenter().saveAndHide();
			}
		});
		menu.addSeparator();
		exitItem = addItem(menu, "Exit", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.exit(); }
		});
		menuBar.add(menu);

		menu = new JMenu("Edit");
		menu.setMnemonic(KeyEvent.VK_E);
		undoItem = addItem(menu, "Undo", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// While a net of the architecture is shown, no model is active.
				if (Presenter.getActivePresenter() == null)
					ArchitecturePresenter.undo();
				else
					Presenter.getActivePresenter().undo();
			}
		});
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		redoItem = addItem(menu, "Redo", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Presenter.getActivePresenter() == null)
					ArchitecturePresenter.redo();
				else
					Presenter.getActivePresenter().redo();
			}
		});
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
		menu.addSeparator();
		cutItem = addItem(menu, "Cut", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.getActivePresenter().cut(); }
		});
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		copyItem = addItem(menu, "Copy", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.getActivePresenter().copy(); }
		});
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		pasteItem = addItem(menu, "Paste", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.getActivePresenter().paste(); }
		});
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		deleteItem = addItem(menu, "Delete", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.getActivePresenter().delete(); }
		});
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		moveLeftItem = addMoveItem(menu, "Move left", ProjectModelPresenter.Directions.LEFT);
		moveUpItem = addMoveItem(menu, "Move up", ProjectModelPresenter.Directions.UP);
		moveRightItem = addMoveItem(menu, "Move right", ProjectModelPresenter.Directions.RIGHT);
		moveDownItem = addMoveItem(menu, "Move down", ProjectModelPresenter.Directions.DOWN);
		menu.addSeparator();
		addBasicEventItem = addActionItem(menu, "Add basic event", "addTreeBasicEvent");
		addGateItem = addActionItem(menu, "Add gate", "addGate");
		convertToGateItem = addActionItem(menu, "Convert to gate", "convertToGate");
		convertToSubtreeItem = addActionItem(menu, "Convert to subtree", "convertToSubtree");
		deleteBranchItem = addActionItem(menu, "Delete branch", "deleteBranch");
		ftPropertiesItem = addActionItem(menu, "Fault tree properties...", "editFaultTreeProperties");
		showValuesItem = new JCheckBoxMenuItem("Show values");
		showValuesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callAction("setShowValues", Boolean.valueOf(showValuesItem.isSelected()));
			}
		});
		menu.add(showValuesItem);
		addCaseItem = addActionItem(menu, "Add case", "addCase");
		addConditionItem = addActionItem(menu, "Add condition...", "addCondition");
		newGenDamageItem = addActionItem(menu, "New generic damage...", "newGenDamage");
		addFailureModeItem = addActionItem(menu, "Add failure mode", "addWeibullEvent");
		addStateItem = addActionItem(menu, "Add state", "addState");
		addEdgeItem = addActionItem(menu, "Add edge...", "addEdge");
		markovPropertiesItem = addActionItem(menu, "Markov model properties...", "editProperties");
		menuBar.add(menu);

		menu = new JMenu("Calc");
		menu.setMnemonic(KeyEvent.VK_C);
		calcItem = addActionItem(menu, "Evaluate", "calc");
		calcItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		sirfItem = addActionItem(menu, "Check tree to SIRF", "checkTreeToSIRF");
		importanciesItem = addActionItem(menu, "Importances...", "calcImportancies");
		chartItem = addActionItem(menu, "Chart of safety values", "createChart");
		primeImplicantsItem = addActionItem(menu, "Prime implicants", "showPrimeImplicants");
		componentChartItem = addActionItem(menu, "Component chart", "createComponentChart");
		menuBar.add(menu);

		menu = new JMenu("Export");
		convertToRBDItem = addActionItem(menu, "Convert to reliability block diagram", "convertToReliabilityBD");
		convertToMarkovItem = addActionItem(menu, "Convert to Markov model...", "convertToMarkovModel");
		exportTransientItem = addActionItem(menu, "Export transient data", "exportTransientData");
		exportFinalTreeItem = addActionItem(menu, "Export final fault tree", "exportFinalFaultTree");
		exportMarkovChainsItem = addActionItem(menu, "Export Markov chains...", "exportMarkovChains");
		menuBar.add(menu);

		menu = new JMenu("Generic basic events");
		showLibraryItem = addItem(menu, "Show library", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.showLibrary(); }
		});
		chooseGBEItem = addItem(menu, "Set generic basic event of selection...", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.chooseGenericBasicEvent(); }
		});
		showGBEItem = addItem(menu, "Show generic basic event of selection in library", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.showGenericBasicEventInLibrary(); }
		});
		libraryItems = new JMenuItem[] { addActionItem(menu, "New generic basic event...", "newGenericBasicEvent"),
				addActionItem(menu, "Remove unused generic basic events", "removeUnusedGenericBasicEvents"),
				addActionItem(menu, "Export library as CSV...", "exportCSV"),
				addActionItem(menu, "Export list of used generic basic events...", "exportUsedEventsList"),
				addActionItem(menu, "Show generic basic events of one model...", "showGenericBasicEventsOfModel") };
		menuBar.add(menu);

		menu = new JMenu("Zoom");
		zoomInItem = addItem(menu, "Zoom in", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.zoom(1.25); }
		});
		zoomInItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, ActionEvent.CTRL_MASK));
		zoomOutItem = addItem(menu, "Zoom out", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.zoom(0.8); }
		});
		zoomOutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ActionEvent.CTRL_MASK));
		zoom100Item = addItem(menu, "Zoom 100%", new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.zoom(0); }
		});
		menuBar.add(menu);

		menu = new JMenu("View");
		final JCheckBoxMenuItem headerItem = new JCheckBoxMenuItem("Show header", Presenter.isHeaderVisible());
		headerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.setHeaderVisible(headerItem.isSelected()); }
		});
		menu.add(headerItem);
		final JCheckBoxMenuItem modeItem = new JCheckBoxMenuItem("Show evaluation mode", Presenter.isEvaluationModeVisible());
		modeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.setEvaluationModeVisible(modeItem.isSelected()); }
		});
		menu.add(modeItem);
		final JCheckBoxMenuItem methodItem = new JCheckBoxMenuItem("Show calculation method", Presenter.isShowCalcMethod());
		methodItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.setShowCalcMethod(methodItem.isSelected()); }
		});
		menu.add(methodItem);
		final JCheckBoxMenuItem wrapItem = new JCheckBoxMenuItem("Wrap text to width", Presenter.isWrapTextToWidth());
		wrapItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { Presenter.setWrapTextToWidth(wrapItem.isSelected()); }
		});
		menu.add(wrapItem);
		menuBar.add(menu);

		menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);
		addItem(menu, "About...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutBox box = new AboutBox(MainWindow.this);
				box.setLocationRelativeTo(MainWindow.this);
				box.setVisible(true);
			}
		});
		menuBar.add(menu);

		setJMenuBar(menuBar);

		faultTreeItems = new JMenuItem[] { addBasicEventItem, addGateItem, convertToGateItem, convertToSubtreeItem,
				deleteBranchItem, ftPropertiesItem, showValuesItem, sirfItem, primeImplicantsItem, convertToRBDItem,
				convertToMarkovItem, exportFinalTreeItem, exportMarkovChainsItem };
		eventTreeItems = new JMenuItem[] { addCaseItem, addConditionItem, newGenDamageItem };
		componentItems = new JMenuItem[] { addFailureModeItem, componentChartItem };
		markovItems = new JMenuItem[] { addStateItem, addEdgeItem, markovPropertiesItem };
	}

	/**
	 * Adds an item to a menu.
	 */
	private static JMenuItem addItem(JMenu menu, String text, ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		menu.add(item);
		return item;
	}

	/**
	 * Adds an item that moves the selection of the active model.
	 */
	private static JMenuItem addMoveItem(JMenu menu, String text, final ProjectModelPresenter.Directions direction) {
		return addItem(menu, text, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Presenter.getActivePresenter() instanceof ProjectModelPresenter)
					((ProjectModelPresenter) Presenter.getActivePresenter()).move(direction);
			}
		});
	}

	/**
	 * Adds an item that calls an action of the active presenter.
	 * @param action name of the public method without arguments of the presenter
	 */
	private static JMenuItem addActionItem(JMenu menu, String text, final String action) {
		return addItem(menu, text, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callAction(action);
			}
		});
	}

	/**
	 * Calls a public method of the active presenter by its name. The editor menus name the
	 * actions of the editor that enabled them; a window that the action returns is shown.
	 * @param action name of the method
	 * @param args its arguments: Boolean for a boolean parameter
	 */
	private static void callAction(String action, Object... args) {
		ProjectMemberPresenter p = Presenter.getActivePresenter();
		if (p == null)
			return;
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = (args[i] instanceof Boolean) ? boolean.class : args[i].getClass();
		try {
			Object result = p.getClass().getMethod(action, types).invoke(p, args);
			if (result instanceof Window)
				((Window) result).setVisible(true);
		} catch (NoSuchMethodException | IllegalAccessException e) {
			setStatusText("Error: " + p.getPresenterTypeDialogString() + " has no action '" + action + "'.");
		} catch (InvocationTargetException e) {
			TextOutput.addText("Error: " + e.getCause(), TextOutput.TextCategories.Error);
		}
	}

	/**
	 * Shows one line of the status bar; an empty text clears it. May be called from any thread.
	 * @param text Message
	 */
	public static void setStatusText(String text) {
		// An empty label would lose its height, so a blank stands for no text.
		final String t = ((text == null) || text.isEmpty()) ? " " : text;
		statusText = t;
		if (mainWindow == null)
			return;
		if (SwingUtilities.isEventDispatchThread()) {
			mainWindow.statusLabel.setText(t);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mainWindow.statusLabel.setText(t);
				}
			});
		}
	}

	/**
	 * @return the text of the status bar, a blank if there is none
	 */
	public static String getStatusText() {
		return statusText;
	}

	/**
	 * @return the panel with the project tree
	 */
	public Component getProjectTreePanel() {
		return projectTreePanel;
	}

	/**
	 * Shows a new project tree. The node of the active presenter is selected.
	 * @param root root of the tree
	 */
	public void setProjectTreeRoot(TreeNode root) {
		settingTree = true;
		projectTree.setModel(new DefaultTreeModel(root));
		for (int i = 0; i < projectTree.getRowCount(); i++)
			projectTree.expandRow(i);
		DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) root, Presenter.getActivePresenter());
		if (node != null)
			projectTree.setSelectionPath(new TreePath(node.getPath()));
		settingTree = false;
	}

	/**
	 * @return the package whose node is selected in the project tree, null if there is none
	 */
	private CPackage getSelectedPackage() {
		TreePath path = projectTree.getSelectionPath();
		Object o = (path == null) ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return (o instanceof CPackage) ? (CPackage) o : null;
	}

	/**
	 * @return the node of a presenter in the tree below node, null if there is none
	 */
	private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, ProjectMemberPresenter presenter) {
		if ((presenter != null) && (node.getUserObject() == presenter))
			return node;
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode n = findNode((DefaultMutableTreeNode) node.getChildAt(i), presenter);
			if (n != null)
				return n;
		}
		return null;
	}

	/**
	 * Shows the language of the descriptions in the language selector, with the project's
	 * languages to choose from. May be called from any thread.
	 * @param language the language
	 */
	public void setLanguageText(final String language) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setLanguageText(language);
				}
			});
			return;
		}
		settingLanguage = true;
		languageCombo.removeAllItems();
		for (String l : Presenter.getProjectLanguageStrings())
			languageCombo.addItem(l);
		languageCombo.setSelectedItem(language);
		settingLanguage = false;
	}

	/**
	 * Shows the tab of a presenter and selects it.
	 */
	public void showPresenter(ProjectMemberPresenter presenter) {
		// A new tab is selected before its header is set, so the pane cannot tell its presenter yet.
		settingTab = true;
		tabbedPane.showPresenter(presenter);
		settingTab = false;
		setProjectTreeSelection(presenter);
	}

	/**
	 * Closes the tab of a presenter.
	 */
	public void hidePresenter(ProjectMemberPresenter presenter) {
		tabbedPane.hidePresenter(presenter);
	}

	/**
	 * Selects the node of a presenter in the project tree.
	 */
	private void setProjectTreeSelection(ProjectMemberPresenter presenter) {
		DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) projectTree.getModel().getRoot(), presenter);
		if (node != null) {
			settingTree = true;
			projectTree.setSelectionPath(new TreePath(node.getPath()));
			settingTree = false;
		}
	}

	/**
	 * Shows a panel in the properties area below the project tree.
	 * @param panel the panel, null for none
	 */
	public void setPropertiesPanel(JComponent panel) {
		propertiesScrollPane.setViewportView(panel);
	}

	/**
	 * Shows the project tree and a panel of the properties of a model below it.
	 * @param tree the project tree panel
	 * @param panel the properties panel, null for none
	 */
	public void setLeftComponents(Component tree, JComponent panel) {
		if (leftSplitPane.getTopComponent() != tree)
			leftSplitPane.setTopComponent(tree);
		setPropertiesPanel(panel);
	}

	/**
	 * Enables the items that need an open project.
	 * @param projectOpen true if a project is open
	 */
	public void updateProjectMenu(boolean projectOpen) {
		closeProjectItem.setEnabled(projectOpen);
		reloadProjectItem.setEnabled(projectOpen);
		saveAllItem.setEnabled(projectOpen);
		updateReportItem.setEnabled(projectOpen);
	}

	/**
	 * Disables the items of the editors, while no editor is active.
	 */
	public void disableMemberMenus() {
		updateZoomMenu(false);
		updateFileMenu(true, true, false, false, false, false, false, true, true, true, true);
		updateEditMenuComponent(false, false, false, false, false, false);
		updateCalcMenuComponent(false, false, false, false);
		updateExportMenuComponent(false, false);
		updateGBEMenu(false, false, false);
		showEditorItems(null);
	}

	/**
	 * Shows the items of one editor and hides those of the others.
	 * @param items the items of the active editor, null for none
	 */
	private void showEditorItems(JMenuItem[] items) {
		for (JMenuItem[] group : new JMenuItem[][] { faultTreeItems, eventTreeItems, componentItems, markovItems, libraryItems }) {
			for (JMenuItem item : group)
				item.setVisible(group == items);
		}
	}

	/**
	 * Enables the zoom items.
	 */
	public void updateZoomMenu(boolean enabled) {
		zoomInItem.setEnabled(enabled);
		zoomOutItem.setEnabled(enabled);
		zoom100Item.setEnabled(enabled);
	}

	/**
	 * Enables the items of the File menu, in their order; the Markov model item needs an open project.
	 */
	public void updateFileMenu(boolean newProject, boolean openProject, boolean save, boolean reloadModel,
			boolean renameModel, boolean removeModel, boolean closeModel, boolean reloadProject, boolean closeProject,
			boolean saveAll, boolean exit) {
		newProjectItem.setEnabled(newProject);
		openProjectItem.setEnabled(openProject);
		newFaultTreeItem.setEnabled(Presenter.getProject() != null);
		newMarkovModelItem.setEnabled(Presenter.getProject() != null);
		newEventTreeItem.setEnabled(Presenter.getProject() != null);
		newComponentItem.setEnabled(Presenter.getProject() != null);
		saveItem.setEnabled(save);
		reloadModelItem.setEnabled(reloadModel);
		renameModelItem.setEnabled(renameModel);
		removeModelItem.setEnabled(removeModel);
		closeModelItem.setEnabled(closeModel);
		reloadProjectItem.setEnabled(reloadProject && (Presenter.getProject() != null));
		closeProjectItem.setEnabled(closeProject && (Presenter.getProject() != null));
		saveAllItem.setEnabled(saveAll && (Presenter.getProject() != null));
		exitItem.setEnabled(exit);
	}

	/**
	 * Shows the items of the fault tree editor and enables the Edit menu for it.
	 */
	public void updateEditMenuFaultTree(boolean undo, boolean redo, boolean addBasicEvent, boolean addGate,
			boolean convertToGate, boolean convertToSubtree, boolean properties, boolean showValues, boolean delete,
			boolean deleteBranch, boolean cut, boolean paste, boolean exchange, boolean copy, boolean move) {
		showEditorItems(faultTreeItems);
		undoItem.setEnabled(undo);
		redoItem.setEnabled(redo);
		addBasicEventItem.setEnabled(addBasicEvent);
		addGateItem.setEnabled(addGate);
		convertToGateItem.setEnabled(convertToGate);
		convertToSubtreeItem.setEnabled(convertToSubtree);
		ftPropertiesItem.setEnabled(properties);
		showValuesItem.setEnabled(showValues);
		if (Presenter.getActivePresenter() instanceof FaultTreePresenter)
			showValuesItem.setSelected(((FaultTreePresenter) Presenter.getActivePresenter()).isShowValues());
		deleteItem.setEnabled(delete);
		deleteBranchItem.setEnabled(deleteBranch);
		cutItem.setEnabled(cut);
		// The fault tree pastes the copied branch below a gate; exchanging a branch is done by the
		// conversions, so the flag enables no item of its own.
		pasteItem.setEnabled(paste);
		copyItem.setEnabled(copy);
		moveLeftItem.setEnabled(move);
		moveUpItem.setEnabled(move);
		moveRightItem.setEnabled(move);
		moveDownItem.setEnabled(move);
	}

	/**
	 * Enables the Calc menu for the fault tree editor.
	 */
	public void updateCalcMenuFaultTree(boolean quantitative, boolean qualitative, boolean valuesValid,
			boolean chart, boolean primeImplicants) {
		calcItem.setEnabled(true);
		sirfItem.setEnabled(qualitative || quantitative);
		importanciesItem.setEnabled(quantitative && valuesValid);
		chartItem.setEnabled(chart);
		primeImplicantsItem.setEnabled(primeImplicants);
	}

	/**
	 * Enables the Export menu for the fault tree editor.
	 */
	public void updateExportMenuFaultTree(boolean convertToRBD, boolean convertToMarkov, boolean transientData,
			boolean finalTree, boolean markovChains) {
		convertToRBDItem.setEnabled(convertToRBD);
		convertToMarkovItem.setEnabled(convertToMarkov);
		exportTransientItem.setEnabled(transientData);
		exportFinalTreeItem.setEnabled(finalTree);
		exportMarkovChainsItem.setEnabled(markovChains);
	}

	/**
	 * Enables the items of the generic basic event menu.
	 */
	public void updateGBEMenu(boolean showLibrary, boolean chooseGBE, boolean showGBE) {
		showLibraryItem.setEnabled(showLibrary);
		chooseGBEItem.setEnabled(chooseGBE);
		showGBEItem.setEnabled(showGBE);
	}

	/**
	 * Shows the items of the library editor and enables its undo and redo, the only Edit items of
	 * a library.
	 */
	public void updateEditMenuLibrary(boolean undo, boolean redo) {
		updateEditMenuComponent(undo, redo, false, false, false, false);
		showEditorItems(libraryItems);
	}

	/**
	 * Shows the items of the component editor and enables the Edit menu for it.
	 */
	public void updateEditMenuComponent(boolean undo, boolean redo, boolean addFailureMode, boolean cut,
			boolean copy, boolean paste) {
		// The architecture enables its undo and redo here as well; it has no items of its own.
		showEditorItems((Presenter.getActivePresenter() instanceof ProjectModelPresenter) ? componentItems : null);
		undoItem.setEnabled(undo);
		redoItem.setEnabled(redo);
		addFailureModeItem.setEnabled(addFailureMode);
		cutItem.setEnabled(cut);
		copyItem.setEnabled(copy);
		pasteItem.setEnabled(paste);
		deleteItem.setEnabled(cut);
		moveLeftItem.setEnabled(false);
		moveUpItem.setEnabled(false);
		moveRightItem.setEnabled(false);
		moveDownItem.setEnabled(false);
	}

	/**
	 * Enables the Calc menu for the component editor.
	 */
	public void updateCalcMenuComponent(boolean calc, boolean importancies, boolean chart, boolean componentChart) {
		calcItem.setEnabled(calc);
		sirfItem.setEnabled(false);
		importanciesItem.setEnabled(importancies);
		chartItem.setEnabled(chart);
		primeImplicantsItem.setEnabled(false);
		componentChartItem.setEnabled(componentChart);
	}

	/**
	 * Enables the Export menu for the component editor; a component exports its transient data only.
	 */
	public void updateExportMenuComponent(boolean componentData, boolean transientData) {
		convertToRBDItem.setEnabled(false);
		convertToMarkovItem.setEnabled(false);
		exportTransientItem.setEnabled(transientData);
		exportFinalTreeItem.setEnabled(false);
		exportMarkovChainsItem.setEnabled(false);
	}

	/**
	 * Shows the items of the event tree editor and enables the Edit menu for it.
	 */
	public void updateEditMenuEventTree(boolean undo, boolean redo, boolean addCase, boolean addCondition,
			boolean newGenDamage, boolean delete, boolean copy, boolean paste, boolean moveLeft,
			boolean moveRight) {
		showEditorItems(eventTreeItems);
		undoItem.setEnabled(undo);
		redoItem.setEnabled(redo);
		// The event tree cuts a case or condition by deleting it.
		cutItem.setEnabled(delete);
		copyItem.setEnabled(copy);
		addCaseItem.setEnabled(addCase);
		addConditionItem.setEnabled(addCondition);
		newGenDamageItem.setEnabled(newGenDamage);
		deleteItem.setEnabled(delete);
		pasteItem.setEnabled(paste);
		moveLeftItem.setEnabled(moveLeft);
		moveUpItem.setEnabled(false);
		moveRightItem.setEnabled(moveRight);
		moveDownItem.setEnabled(false);
	}

	/**
	 * Disables the Export menu: an event tree has nothing to export.
	 */
	public void updateExportMenuEventTree(boolean convertToMarkov, boolean transientData) {
		convertToRBDItem.setEnabled(false);
		convertToMarkovItem.setEnabled(false);
		exportTransientItem.setEnabled(false);
		exportFinalTreeItem.setEnabled(false);
		exportMarkovChainsItem.setEnabled(false);
	}

	/**
	 * Enables the Calc menu for the event tree editor.
	 */
	public void updateCalcMenuEventTree(boolean calc) {
		calcItem.setEnabled(calc);
		sirfItem.setEnabled(false);
		importanciesItem.setEnabled(false);
		chartItem.setEnabled(false);
		primeImplicantsItem.setEnabled(false);
	}

	/**
	 * Shows the items of the Markov model editor and enables the Edit menu for it.
	 */
	public void updateEditMenuMarkov(boolean undo, boolean redo, boolean addState, boolean addEdge, boolean delete,
			boolean move, boolean properties) {
		showEditorItems(markovItems);
		undoItem.setEnabled(undo);
		redoItem.setEnabled(redo);
		addStateItem.setEnabled(addState);
		addEdgeItem.setEnabled(addEdge);
		markovPropertiesItem.setEnabled(properties);
		cutItem.setEnabled(false);
		copyItem.setEnabled(false);
		pasteItem.setEnabled(false);
		deleteItem.setEnabled(delete);
		moveLeftItem.setEnabled(move);
		moveUpItem.setEnabled(move);
		moveRightItem.setEnabled(move);
		moveDownItem.setEnabled(move);
	}

	/**
	 * Enables the Calc menu for the Markov model editor.
	 */
	public void updateCalcMenuMarkov(boolean calc, boolean importancies, boolean chart) {
		calcItem.setEnabled(calc);
		sirfItem.setEnabled(false);
		importanciesItem.setEnabled(importancies);
		chartItem.setEnabled(chart);
		primeImplicantsItem.setEnabled(false);
	}

	/**
	 * Enables the Export menu for the Markov model editor.
	 */
	public void updateExportMenuMarkov(boolean transientData) {
		convertToRBDItem.setEnabled(false);
		convertToMarkovItem.setEnabled(false);
		exportTransientItem.setEnabled(transientData);
		exportFinalTreeItem.setEnabled(false);
		exportMarkovChainsItem.setEnabled(false);
	}

	/**
	 * Enables the items that export from the whole project.
	 * @param projectOpen true if a project is open
	 */
	public void updateExportMenu(boolean projectOpen) {
		updateProjectMenu(projectOpen);
	}
}
