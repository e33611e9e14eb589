package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

import presenter.ProjectMemberPresenter;

/**
 * The tabs of the open models. Each tab shows the graphic component of one presenter and has a
 * GraphicTabComponent as its header, with the presenter's icon and name and a close button.
 */
@SuppressWarnings("serial")
public class MemberTabbedPane extends JTabbedPane {

    public MemberTabbedPane() {
        super();
    }

    /**
     * Shows the tab of a presenter and selects it. The tab is added if the presenter has none.
     * The title is taken from the member name again, so a renamed member shows its new name.
     */
    public void showPresenter(ProjectMemberPresenter presenter) {
        int i = indexOfPresenter(presenter);
        if (i == -1) {
            addTab(presenter.getMemberName(), presenter.getIcon(), presenter.getGraphicComponent());
            i = getTabCount() - 1;
            setTabComponentAt(i, new GraphicTabComponent(this, presenter));
        } else {
            setTitleAt(i, presenter.getMemberName());
        }
        setSelectedIndex(i);
    }

    /**
     * Removes the tab of a presenter, if it has one.
     */
    public void hidePresenter(ProjectMemberPresenter presenter) {
        int i = indexOfPresenter(presenter);
        if (i != -1) {
            removeTabAt(i);
        }
    }

    /**
     * @return the presenter of the selected tab, or null if no tab is selected
     */
    public ProjectMemberPresenter getSelectedPresenter() {
        int i = getSelectedIndex();
        if (i == -1) {
            return null;
        }
        return ((GraphicTabComponent) getTabComponentAt(i)).presenter;
    }

    /**
     * @return the index of the presenter's tab, or -1 if it has none
     */
    private int indexOfPresenter(ProjectMemberPresenter presenter) {
        for (int i = 0; i < getTabCount(); i++) {
            if (getTabComponentAt(i) instanceof GraphicTabComponent
                    && ((GraphicTabComponent) getTabComponentAt(i)).presenter == presenter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The header of a tab: the icon and title the pane holds for the tab, and a button that
     * closes it.
     */
    public static class GraphicTabComponent extends JPanel {

        final MemberTabbedPane tabbedPane;
        final ProjectMemberPresenter presenter;

        GraphicTabComponent(final MemberTabbedPane tabbedPane, final ProjectMemberPresenter presenter) {
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            this.tabbedPane = tabbedPane;
            this.presenter = presenter;
            setOpaque(false);
            // The label reads title and icon from the pane, so setTitleAt shows here as well.
            JLabel label = new JLabel() {
                @Override
                public String getText() {
                    int i = tabbedPane.indexOfTabComponent(GraphicTabComponent.this);
                    return (i == -1) ? null : tabbedPane.getTitleAt(i);
                }

                @Override
                public Icon getIcon() {
                    int i = tabbedPane.indexOfTabComponent(GraphicTabComponent.this);
                    return (i == -1) ? null : tabbedPane.getIconAt(i);
                }
            };
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            add(label);
            add(new TabCloseButton(this));
        }

        @SuppressWarnings("serial")
        static class TabCloseButton extends JButton implements ActionListener {

            private GraphicTabComponent tabComponent;

            TabCloseButton(final GraphicTabComponent tabComponent) {
                super();
                this.tabComponent = tabComponent;
                super.setPreferredSize(new Dimension(17, 17));
                super.setToolTipText("close this tab");
                //Make the button look the same for all Laf's
                super.setUI(new BasicButtonUI());
                //Make it transparent
                super.setContentAreaFilled(false);
                //No need to be focusable
                super.setFocusable(false);
                super.setBorder(BorderFactory.createEtchedBorder());
                super.setBorderPainted(false);
                super.addActionListener(this);
            }

            public void actionPerformed(ActionEvent e) {
                // The index is -1 when the tab component is no longer in the pane; such clicks are
                // ignored.
                int i = tabComponent.tabbedPane.indexOfTabComponent(tabComponent);
                if (i != -1) {
                    tabComponent.presenter.saveAndHide();
                }
            }

            //we don't want to update UI for this button
            public void updateUI() {
            }

            //paint the cross
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g = g.create();
                g.setColor(Color.BLACK);
                // On the 17x17 button, both diagonals of the cross run from 5 to 12 pixels.
                int delta = 5;
                if (g instanceof Graphics2D) {
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setStroke(new BasicStroke(2));
                    g2.drawLine(delta, delta, getWidth() - delta, getHeight() - delta);
                    g2.drawLine(getWidth() - delta, delta, delta, getHeight() - delta);
                 } else {
                    // Without Graphics2D there is no 2-pixel stroke, so each diagonal is drawn as two
                    // adjacent 1-pixel lines.
                    g.drawLine(delta - 1, delta, getWidth() - delta - 2, getHeight() - delta - 1);
                    g.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                    g.drawLine(getWidth() - delta - 2, delta, delta-1, getHeight() - delta - 1);
                    g.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
                }
                g.dispose();
            }
        }
    }
}
