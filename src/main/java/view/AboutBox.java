/*
 * Builds a fixed-size, always-on-top dialog showing the product title, version and license details
 * taken from Presenter.getLicense, laid out in a two-column GridBagLayout. The constructor creates
 * every label with placeholder text, places each one by row, packs the dialog and only then fills
 * in the license values. The Close button, which is also the root pane's default button, disposes
 * the dialog.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import presenter.License;
import presenter.Presenter;

/**
 * AboutBox dialog shows the basic information about the Application.
 */
public class AboutBox extends JDialog {

	private JLabel titleLabel;
	/**
	 * Public, as is loadingInfoLabel, so code outside the dialog can reach the Close button and
	 * the status label.
	 */
	public JButton closeButton;
	private JLabel companyCaptionLabel;
	private JLabel companyNameLabel;
	private JLabel expDateLabel;
	private JLabel expDateCaptionLabel;
	private JLabel iconLabel;
	private JLabel copyrightLabel;
	private JLabel warrantyLabel;
	private JLabel licTypeCaptionLabel;
	private JLabel licTypeLabel;
	/**
	 * Gets no text in this class. It occupies row 9, between the warranty text and the Close
	 * button, and shows whatever text outside code sets.
	 */
	public JLabel loadingInfoLabel;
	private JLabel holderCaptionLabel;
	private JLabel personNameLabel;
	private JLabel versionCaptionLabel;
	private JLabel versionLabel;
  
	/**
	 * The parent frame becomes the dialog's owner. The dialog is not made visible here, so the
	 * caller has to show it.
	 */
	public AboutBox(JFrame parent) {
		super(parent);
		titleLabel = new JLabel();
		versionCaptionLabel = new JLabel();
		versionLabel = new JLabel();
		licTypeCaptionLabel = new JLabel();
		licTypeLabel = new JLabel();
		expDateCaptionLabel = new JLabel();
		expDateLabel = new JLabel();
		iconLabel = new JLabel();
		holderCaptionLabel = new JLabel();
		personNameLabel = new JLabel();
		copyrightLabel = new JLabel();
		warrantyLabel = new JLabel();
		companyCaptionLabel = new JLabel();
		companyNameLabel = new JLabel();
		closeButton = new JButton();
		loadingInfoLabel = new JLabel();

		// Closing through the window frame disposes the dialog, the same effect as pressing Close.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("About Functional Safety Suite");
		setAlwaysOnTop(true);
		setBackground(new Color(255, 255, 255));
		// Style 0 is Font.PLAIN. The minimum size below, together with setResizable(false), keeps
		// the dialog at least 380 by 343 pixels however short the texts are.
		setFont(new Font("Tahoma", 0, 12));
		setMinimumSize(new Dimension(380, 343));
		setName("aboutBox");
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		// Derives a font from the label's default: it keeps the existing style, adds bold and
		// grows 4 points, so a 12-point default becomes 16.
		titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize() + 4));
		titleLabel.setText("Functional Safety Suite");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(titleLabel, gridBagConstraints);

		versionCaptionLabel.setFont(versionCaptionLabel.getFont().deriveFont(versionCaptionLabel.getFont().getStyle() | Font.BOLD));
		versionCaptionLabel.setText("Product Version:");
		// A fresh GridBagConstraints for each component means settings such as gridwidth or fill
		// from the previous one do not carry over.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(versionCaptionLabel, gridBagConstraints);

		versionLabel.setText("Version");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(versionLabel, gridBagConstraints);

		licTypeCaptionLabel.setText("License Type:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(licTypeCaptionLabel, gridBagConstraints);

		licTypeLabel.setText("LicTypeValue");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(licTypeLabel, gridBagConstraints);

		expDateCaptionLabel.setText("Expiring Date:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(expDateCaptionLabel, gridBagConstraints);

		expDateLabel.setText("ExpDate");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(expDateLabel, gridBagConstraints);

		iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Loads the picture from the classpath root. It spans both columns and fills the full row
		// width at the top.
		iconLabel.setIcon(new ImageIcon(getClass().getResource("/view/resources/aboutw.png"))); // NOI18N
		iconLabel.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(iconLabel, gridBagConstraints);

		holderCaptionLabel.setText("License Holder:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(holderCaptionLabel, gridBagConstraints);

		personNameLabel.setText("PersonName");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(personNameLabel, gridBagConstraints);

		copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		copyrightLabel.setText("Copyright 2010-2026 J. Doe");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(6, 6, 6, 6);
		getContentPane().add(copyrightLabel, gridBagConstraints);

		warrantyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		warrantyLabel.setText("This software is provided as is and without any warranty.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(6, 6, 6, 6);
		getContentPane().add(warrantyLabel, gridBagConstraints);

		companyCaptionLabel.setText("Company:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(companyCaptionLabel, gridBagConstraints);

		companyNameLabel.setText("CompanyName");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		getContentPane().add(companyNameLabel, gridBagConstraints);

		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeAboutBox();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 2;
		getContentPane().add(closeButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(6, 6, 6, 6);
		getContentPane().add(loadingInfoLabel, gridBagConstraints);

		// Packing happens before the license texts are set, so the dialog's size comes from the
		// placeholder texts and the minimum size. Setting texts afterwards does not resize the
		// window.
		pack();

		License lic = Presenter.getLicense();
		// Without a valid license only the version text changes, and it is marked as a demo. The
		// type, company, expiry and holder labels keep their placeholder texts.
		if (!lic.isLicOk()) {
			versionLabel.setText("7.1 Demo");
		} else {
			versionLabel.setText("7.1");
			licTypeLabel.setText(lic.getLicenseTypeString());
			companyNameLabel.setText(lic.getLicenseCompany());
			expDateLabel.setText(lic.getExpiringDateString());
			personNameLabel.setText(lic.getLicensePerson());
		}
		// Makes Enter activate Close, unless the focused component consumes the key.
		this.getRootPane().setDefaultButton(closeButton);
	}


	// Close the dialog
	private void closeAboutBox() {
		// dispose hides the dialog and releases its native screen resources.
		this.dispose();
	}
  
}
