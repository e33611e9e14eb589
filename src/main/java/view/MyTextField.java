/*
 * Marks unconfirmed user edits: typing or deleting turns the background orange, while pressing
 * Enter or calling setText restores the background captured at construction.
 */
package view;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MyTextField extends JTextField implements ActionListener, DocumentListener {
	/**
	 * True only during setText, so the document events it triggers leave the colour alone.
	 */
	private boolean updating;
	private final Color defaultBackground;

	public MyTextField() {
    	this.defaultBackground = super.getBackground();
    	this.getDocument().addDocumentListener(this);
    	this.addActionListener(this);
	}

    public void setText(String text) {
    	this.updating = true;
    	super.setText(text);
    	this.updating = false;
    	super.setBackground(this.defaultBackground);
    }

    public void insertUpdate(DocumentEvent e) {
    	if(!updating) {
    	super.setBackground(Color.ORANGE);
    	}
    }

    public void removeUpdate(DocumentEvent e) {
    	if(!updating) {
    	super.setBackground(Color.ORANGE);
    	}
    }

    /**
     * Attribute-only changes never mark the field.
     */
    public void changedUpdate(DocumentEvent e) {

    }

    public void actionPerformed(ActionEvent e) {
    	super.setBackground(this.defaultBackground);
    }
}
