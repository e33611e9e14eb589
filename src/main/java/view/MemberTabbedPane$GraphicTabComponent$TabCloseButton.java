package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

@SuppressWarnings("serial")
class MemberTabbedPane$GraphicTabComponent$TabCloseButton extends JButton implements ActionListener {

    private MemberTabbedPane$GraphicTabComponent tabComponent;

    MemberTabbedPane$GraphicTabComponent$TabCloseButton(final MemberTabbedPane$GraphicTabComponent tabComponent) {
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
