package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import model.CPackageMember;
import presenter.Presenter;

/**
 * Frame that shows a result of a model as HTML, e.g. importancies or prime implicants, and
 * saves the plain data of the result to a file.
 */
public class HTMLFrame extends JFrame {

	/** the model or library the result belongs to */
	private final CPackageMember model;
	/** the result as plain text, e.g. ';'-separated values, written by the save button */
	private final String plainData;
	/** file filter of the save dialog; its first extension is appended to a file name without it */
	private final FileNameExtensionFilter filter;

	/**
	 * Creates the frame. The caller shows it.
	 *
	 * @param model  the model or library the result belongs to.
	 * @param title  the title of the frame.
	 * @param iconFile  file name of the frame icon in view/resources.
	 * @param plainData  the result as plain text, saved by the save button.
	 * @param html  the result as HTML, shown in the frame.
	 * @param filter  the file filter for saving the plain data.
	 */
	public HTMLFrame(CPackageMember model, String title, String iconFile, String plainData, String html,
			FileNameExtensionFilter filter) {
		super(title);
		this.model = model;
		this.plainData = plainData;
		this.filter = filter;
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		URL url = MainWindow.class.getResource("resources/" + iconFile);
		if (url != null) {
			this.setIconImage(new ImageIcon(url).getImage());
		}

		JEditorPane htmlPane = new JEditorPane("text/html", "<html><body>" + html + "</body></html>");
		htmlPane.setEditable(false);
		htmlPane.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(htmlPane);
		scrollPane.setPreferredSize(new Dimension(600, 500));
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton saveButton = new JButton("Save...");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HTMLFrame.this.saveData();
			}
		});
		buttonPanel.add(saveButton);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HTMLFrame.this.dispose();
			}
		});
		buttonPanel.add(closeButton);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		this.pack();
	}

	/**
	 * Lets the user choose a file, starting in the export directory of the model's package, and
	 * writes the plain data to it.
	 */
	private void saveData() {
		File exportDir = Presenter.getPackageExportDirectory(this.model.getPackage());
		JFileChooser chooser = new JFileChooser(exportDir);
		chooser.setFileFilter(this.filter);
		chooser.setSelectedFile(new File(exportDir, this.model.getName() + "." + this.filter.getExtensions()[0]));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (!this.filter.accept(file)) {
			file = new File(file.getPath() + "." + this.filter.getExtensions()[0]);
		}
		try (FileWriter fw = new FileWriter(file)) {
			fw.write(this.plainData);
		} catch (IOException ex) {
			TextOutput.addText("Cannot save " + file.getPath() + ": " + ex.getMessage(), TextOutput.TextCategories.Error);
			MainWindow.setStatusText("Cannot save " + file.getName() + ".");
			return;
		}
		MainWindow.setStatusText("Saved " + file.getName() + ".");
		Presenter.refreshProjectTree();
	}
}
