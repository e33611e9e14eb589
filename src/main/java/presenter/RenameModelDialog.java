/*
 * Modal dialog that lets the user enter a new name for the presenter's model and hands that name
 * to the presenter. The constructor builds the widgets and fills the field with the current name,
 * then attaches a document listener so every edit reruns validateName. validateName sets the
 * message text and colour and enables or disables the Rename button. Rename, or Enter while that
 * button is enabled, calls the presenter's renameModel and disposes the dialog. Cancel and closing
 * the window only dispose it.
 */
package presenter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;

import model.CModel;
import model.CPackage;
import model.CProject;

public final class RenameModelDialog extends javax.swing.JDialog {
	
	/**
	 * Taken from presenter.model once at construction; validateName reads its project and package
	 * again on every edit.
	 */
	private final CModel model;
	final ProjectModelPresenter presenter;
    
    /** Creates new form RenameModelDialog */
    public RenameModelDialog(java.awt.Frame parent, ProjectModelPresenter presenter) {
        super(parent, true);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setIconImage(Presenter.defaultDialogIconImage);
        this.presenter = presenter;
        this.model = presenter.model;
        
        // Runs first because the calls below use nameField and messageLabel, which stay null until
        // buildDialog creates them, and setLocationRelativeTo needs the packed size to centre the
        // dialog.
        this.buildDialog();
		this.setLocationRelativeTo(parent);
		
		// Set before the listener is attached, so this text does not run validateName; until the
		// first edit the Rename button keeps its default enabled state.
		this.nameField.setText(this.model.getName());
		
		// Replaces the placeholder text from buildDialog without packing again, so the dialog
		// keeps the size computed for the placeholder.
		this.messageLabel.setText("Select new name for model '"+this.model.getName()+"'.");
		this.messageLabel.setForeground(Color.black);

        this.nameField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { validateName(); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { validateName(); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { validateName(); }
        });
    } // end constructor
    
    // check whether the new name is valid
    final void validateName() {
		// The checks run in order and the first failure wins: each sets a red message, disables
		// Rename and returns, so a later check cannot overwrite it. Only a name that passes all
		// three gets the black prompt and an enabled button.
		CProject project = this.model.getProject();
		CPackage cp = this.model.getPackage();
		String name =  this.nameField.getText();
		
		// check if name is already in use in the current package
		CModel m = cp.getModel(name);
		if (m != null) {
			this.messageLabel.setText("A model with this name already exists in this package.");
			this.messageLabel.setForeground(Color.red);
			this.renameButton.setEnabled(false);
			return;
		}
		// otherwise check if this name would be in conflict with the global package
		if (cp.isGlobalPackage() == false) {
			// Only for a package other than the global one: a global model with the same name
			// blocks the name only when this package references that global model, so a clash with
			// an unreferenced global model is accepted.
			CModel mglob = project.getGlobalPackage().getModel(name);
			if (mglob != null) {
				// check if cp references the global package model
				if (cp.isReferenceInOtherModel(mglob) == true) {
					this.messageLabel.setText("Some links in this package would change automatically.");
					this.messageLabel.setForeground(Color.red);
					this.renameButton.setEnabled(false);
					return;
				}
			}
		}
		// The name is resolved as a file inside the project directory; the canonical file is
		// discarded, and only an IOException from getCanonicalFile marks the name as unusable.
		File modFile = new File(Presenter.getProjectDirectory(), this.nameField.getText());
		try {
			modFile.getCanonicalFile();
		}
		catch (IOException ex) {
			// this is not a valid file name
			this.messageLabel.setText("The model name is not a valid file name.");
			this.messageLabel.setForeground(Color.red);
			this.renameButton.setEnabled(false);
			return;
		}

		this.messageLabel.setText("Select new name of the new model.");
		this.messageLabel.setForeground(Color.black);
		this.renameButton.setEnabled(true);		
	}
    
    // rename the model to the entered name and close the dialog
    private void rename() {
        // The text is read again here, so the name used is whatever the field holds when Rename or
        // Enter fires.
        this.presenter.renameModel(this.nameField.getText());
        this.dispose();
    }
    
    // build the dialog
    private void buildDialog() {
    	this.messageLabel = new javax.swing.JLabel();
    	this.inputPanel = new javax.swing.JPanel();
        this.nameLabel = new javax.swing.JLabel();
        this.nameField = new javax.swing.JTextField();
        this.buttonPanel = new javax.swing.JPanel();
        this.renameButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();
        
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Rename Model");
        this.setIconImage(Presenter.defaultDialogIconImage);
        this.setModal(true);
        // Replaces the modality set by setModal(true): the dialog blocks only the windows of its
        // own document.
        this.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        this.setName(""); // NOI18N
        getContentPane().setLayout(new java.awt.GridBagLayout());

		// Placeholder colour and text; the constructor overwrites both after buildDialog returns,
		// but pack below has already sized the dialog for this text.
		this.messageLabel.setForeground(new java.awt.Color(255, 51, 51));
		this.messageLabel.setText("A model with this name already exists in the selected package or in the global package.");
		// Content pane grid: the input panel sits in row 0, this message in row 1 and the buttons
		// in row 2.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 2, 5, 2);
		getContentPane().add(this.messageLabel, gridBagConstraints);

        this.inputPanel.setLayout(new java.awt.GridBagLayout());

        this.nameLabel.setText("New model name:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        this.inputPanel.add(this.nameLabel, gridBagConstraints);

        this.nameField.setColumns(40);
        // Enter in the name field renames, if the name is valid.
        this.nameField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Enter renames only when validateName last left the button enabled, so the key
                // follows the same checks as the button.
                if (renameButton.isEnabled()) {
                    rename();
                }
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the text field takes extra width inside the input panel; the label keeps its
        // preferred size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        this.inputPanel.add(this.nameField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(this.inputPanel, gridBagConstraints);

        this.buttonPanel.setLayout(new java.awt.GridLayout(1, 0));

        this.renameButton.setText("Rename");
        this.renameButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rename();
            }
        });
        this.buttonPanel.add(this.renameButton);

        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Disposes without calling the presenter, so the model name stays unchanged.
                dispose();
            }
        });
        this.buttonPanel.add(this.cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 5);
        getContentPane().add(this.buttonPanel, gridBagConstraints);

        // Sizes the dialog from the preferred sizes, including the 40-column field and the
        // placeholder message.
        pack();
	}
    
    
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel inputPanel;
    javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel messageLabel;
    javax.swing.JButton renameButton;
    
}
