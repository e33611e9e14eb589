/*
 * Floating dialog that hosts a MemberTabbedPane and routes keyboard shortcuts to the presenter of
 * whichever tab is selected. The shortcuts are accelerators on JMenuItems collected in one menu
 * inside a 1-by-1 menu bar. Each handler asks tabbedPane.getSelectedPresenter() at the moment the
 * key is pressed and does nothing when no presenter is returned. The tab pane is created only
 * after the menu bar is installed and the dialog packed; the handlers still see it because they
 * run later and read the field then. Closing is handled entirely by WindowEventHandler, since the
 * default close operation does nothing.
 */
package view;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import presenter.EventTreePresenter;
import presenter.FaultTreePresenter;
import presenter.Presenter;

/**
 * As a JDialog owned by the parent window, it is disposed together with its owner.
 */
class MainWindow$FloatingMembersWindow extends javax.swing.JDialog {

    /**
     * Final, yet assigned only near the end of the constructor; the menu handlers read it when a
     * shortcut fires, not when they are created.
     */
    final MemberTabbedPane tabbedPane;

    /**
     * One untitled menu holds every shortcut item; the items exist for their accelerators, and the
     * bar carrying the menu is shrunk to 1 by 1 pixel below.
     */
    JMenu menu = new JMenu();
    JMenuItem saveItem = new javax.swing.JMenuItem();
    JMenuItem undoItem = new javax.swing.JMenuItem();
    JMenuItem redoItem = new javax.swing.JMenuItem();
    JMenuItem newItem = new javax.swing.JMenuItem();
    JMenuItem breakItem = new javax.swing.JMenuItem();
    JMenuItem bypassItem = new javax.swing.JMenuItem();
    JMenuItem goToItem = new javax.swing.JMenuItem();
    JMenuItem bookmarkItem = new javax.swing.JMenuItem();
    JMenuItem gotoNextItem = new javax.swing.JMenuItem();
    JMenuItem gotoBookmarkItem = new javax.swing.JMenuItem();
    JMenuItem goToEndItem = new javax.swing.JMenuItem();
    JMenuItem deleteItem = new javax.swing.JMenuItem();
    JMenuItem forceDeleteItem = new javax.swing.JMenuItem();
    JMenuItem cutItem = new javax.swing.JMenuItem();
    JMenuItem copyItem = new javax.swing.JMenuItem();
    JMenuItem pasteItem = new javax.swing.JMenuItem();
    JMenuItem pasteSpecialItem = new javax.swing.JMenuItem();
    JMenuItem selectAllItem = new javax.swing.JMenuItem();
    JMenuItem leftItem = new javax.swing.JMenuItem();
    JMenuItem rightItem = new javax.swing.JMenuItem();
    JMenuItem upItem = new javax.swing.JMenuItem();
    JMenuItem downItem = new javax.swing.JMenuItem();
    JMenuItem newModelItem = new javax.swing.JMenuItem();
    private JMenuItem renameItem = new javax.swing.JMenuItem();
    JMenuItem copyPathItem = new javax.swing.JMenuItem();


    /**
     * Passed to Presenter.newModel; the separate parent argument becomes the dialog's own owner.
     */
    final MainWindow owner;
    /**
     * Builds every shortcut item first, then installs the menu bar, packs, sets the icon, adds the
     * tab pane and finally the window listener, in that order.
     */
    MainWindow$FloatingMembersWindow(final MainWindow owner, MainWindow parent) {
        super(parent);
        this.owner = owner;

        // The default JDialog operation would hide the dialog on close; with DO_NOTHING_ON_CLOSE
        // the windowClosing handler alone decides whether the tabs are hidden or disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        this.setMinimumSize(new java.awt.Dimension(640, 480));

        // Ctrl+S calls saveOrSaveAs on the selected tab's presenter.
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        saveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Fetched on each press so the shortcut follows the tab selected now; a null
                // presenter makes the key a no-op.
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.saveOrSaveAs();
                }
            }
        });
        // Each item has to sit in the menu on the menu bar for Swing to find its accelerator.
        menu.add(saveItem);

        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        undoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.undo();
                }
            }
        });
        menu.add(undoItem);

        redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
        redoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.redo();
                }
            }
        });
        menu.add(redoItem);

        // Ctrl+N calls newChild on the current presenter, while Ctrl+Shift+N further down calls
        // newModel.
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
        newItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.newChild();
                }
            }
        });
        menu.add(newItem);

        // Four B shortcuts are told apart only by modifiers: Ctrl for a break, Ctrl+Shift for a
        // bypass, Ctrl+Alt for a bookmark and Ctrl+Alt+Shift for going to a bookmark; a new
        // shortcut must not reuse these.
        breakItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK));
        breakItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.newInjectedBreak();
                }
            }
        });
        menu.add(breakItem);


        bypassItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        bypassItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.newInjectedBypass();
                }
            }
        });
        menu.add(bypassItem);


        // Ctrl+G works only for fault tree and event tree presenters, choosing the method by
        // instanceof; instanceof is false for null, so no separate null check is needed, and other
        // presenter types ignore the key.
        goToItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
        goToItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter instanceof FaultTreePresenter) {
                    ((FaultTreePresenter)presenter).gotoNextGate(-1);
                } else if(presenter instanceof EventTreePresenter) {
                    ((EventTreePresenter)presenter).gotoNextCutset(-1);
                }
            }
        });
        menu.add(goToItem);


        bookmarkItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        bookmarkItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.newBookmark();
                }
            }
        });
        menu.add(bookmarkItem);


        // Ctrl+Shift+G differs from Ctrl+G only in passing +1 instead of -1 to the same methods.
        gotoNextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        gotoNextItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter instanceof FaultTreePresenter) {
                    ((FaultTreePresenter)presenter).gotoNextGate(+1);
                } else if(presenter instanceof EventTreePresenter) {
                    ((EventTreePresenter)presenter).gotoNextCutset(+1);
                }
            }
        });
        menu.add(gotoNextItem);


        gotoBookmarkItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        gotoBookmarkItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.gotoBookmark();
                }
            }
        });
        menu.add(gotoBookmarkItem);


        // Ctrl+Alt+G passes null instead of a step value to gotoGate or viewCutset, again only for
        // fault tree and event tree presenters.
        goToEndItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        goToEndItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter instanceof FaultTreePresenter) {
                    ((FaultTreePresenter)presenter).gotoGate(null);
                } else if(presenter instanceof EventTreePresenter) {
                    ((EventTreePresenter)presenter).viewCutset(null);                    
                }
            }
        });
            menu.add(goToEndItem);


        // Plain Delete calls deleteSelected, while Ctrl+Delete below calls forceDeleteSelected.
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.deleteSelected();
                }
            }
        });
        menu.add(deleteItem);


        forceDeleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK));
        forceDeleteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.forceDeleteSelected();
                }
            }
        });
        menu.add(forceDeleteItem);


        // Cut, copy and paste use Ctrl+X, Ctrl+C and Ctrl+V; Ctrl+Shift+V calls the
        // pasteInSelection overload with true.
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
        cutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.cutSelected();
                }
            }
        });
        menu.add(cutItem);


        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
        copyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.copySelected();
                }
            }
        });
        menu.add(copyItem);


        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
        pasteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.pasteInSelection();
                }
            }
        });
        menu.add(pasteItem);


        pasteSpecialItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        pasteSpecialItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.pasteInSelection(true);
                }
            }
        });
        menu.add(pasteSpecialItem);


        // Select all is bound to Ctrl+W rather than Ctrl+A.
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK));
        selectAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.selectAll();
                }
            }
        });
        menu.add(selectAllItem);


        // Shift plus an arrow key calls the matching scroll method of the selected presenter.
        leftItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK));
        leftItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.scrollLeft();
                }
            }
        });
        menu.add(leftItem);


        rightItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK));
        rightItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.scrollRight();
                }
            }
        });
        menu.add(rightItem);


        upItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK));
        upItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.scrollUp();
                }
            }
        });
        menu.add(upItem);


        downItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK));
        downItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.scrollDown();
                }
            }
        });
        menu.add(downItem);


        // Ctrl+Shift+N hands the main window owner, not this dialog, to newModel.
        newModelItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        newModelItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.newModel(owner);
                }
            }
        });
        menu.add(newModelItem);


        renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
        renameItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.rename();
                }
            }
        });
        // Ctrl+R calls rename on the selected presenter; unlike the other items, this field is
        // private to the class.
        menu.add(renameItem);


        // Alt+C calls copyPath and stays distinct from the Ctrl+C copy shortcut.
        copyPathItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK));
        copyPathItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Presenter presenter = tabbedPane.getSelectedPresenter();
                if(presenter != null) {
                    presenter.copyPath();
                }
            }
        });
        menu.add(copyPathItem);

            // a practically invisible menu bar that only carries the shortcuts
            JMenuBar shortcutsMenubar = new JMenuBar();
            shortcutsMenubar.add(menu);
            setJMenuBar(shortcutsMenubar);
            // All four size properties are forced to 1 by 1, so the root pane reserves almost no
            // space for the bar while its items' accelerators still act in this dialog.
            shortcutsMenubar.setSize(1, 1);
            shortcutsMenubar.setMinimumSize(new Dimension(1, 1));
            shortcutsMenubar.setMaximumSize(new Dimension(1, 1));
            shortcutsMenubar.setPreferredSize(new Dimension(1, 1));
            shortcutsMenubar.setEnabled(true);


        // pack runs before the tab pane is added, so the packed size comes from the tiny menu bar
        // alone; Window.pack then enlarges it to the 640 by 480 minimum set above.
        this.pack();

        // The path is resolved relative to MainWindow's package; if the image is absent the URL is
        // null and the default icon stays.
        URL facImageURL = MainWindow.class.getResource("resources/ffticon.png");
        if (facImageURL != null) {
            super.setIconImage(new ImageIcon(facImageURL).getImage());
        }

        tabbedPane = new MemberTabbedPane(this);

        // NO_EXCLUDE lets modal dialogs block this window like any other.
        super.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);

        super.getContentPane().add(tabbedPane);
        
        // Registered last, after the pane exists, since windowClosing calls into tabbedPane.
        super.addWindowListener(new WindowEventHandler());
   }

    /**
     * Only windowClosing does anything; the other callbacks are empty.
     */
    private class WindowEventHandler implements WindowListener {
        public void windowOpened(WindowEvent e) {}
        /**
         * The only reaction to the close button: Presenter.closeOpenedWizards chooses between
         * saving and hiding all tabs, and saving all tabs and disposing them.
         */
        public void windowClosing(WindowEvent e) {
            if(Presenter.closeOpenedWizards) {
                tabbedPane.saveAndHideAll(true);
            } else {
                tabbedPane.saveAllAndDispose();
            }
        }
        public void windowClosed(final WindowEvent e) {
        }
        public void windowIconified(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) {}
        public void windowActivated(WindowEvent e) {
        }
        public void windowDeactivated(WindowEvent e) {}
    }
}
