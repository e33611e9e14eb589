package presenter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import model.CSystemModel;

/**
 * Panel that lets the user select the importancies to be calculated. It shows one check box for
 * each selectable importance type (CSystemModel.ImportanceTypes).
 */
public final class ImportanciesPanel extends JPanel {

	/**
	 * The selectable importance types, in the order of the check boxes.
	 */
	private final List selectable;

	/**
	 * One check box for each selectable importance type.
	 */
	private final ArrayList<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();

	/**
	 * Creates the panel.
	 *
	 * @param selectable  the importance types the user can select from.
	 * @param preselected  the importance types that are checked at the start, may be null.
	 */
	public ImportanciesPanel(List selectable, List preselected) {
		super();
		this.selectable = selectable;
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		for (Object type : selectable) {
			JCheckBox box = new JCheckBox(CSystemModel.getImportanceTypeName((CSystemModel.ImportanceTypes)type));
			box.setSelected(preselected != null && preselected.contains(type));
			this.checkBoxes.add(box);
			this.add(box);
		}
	}

	/**
	 * Returns the importance types whose check boxes are checked.
	 *
	 * @return  the selected importance types, in the order of the selectable list.
	 */
	public List getSelectedImportancies() {
		ArrayList result = new ArrayList();
		for (int i = 0; i < this.checkBoxes.size(); i++) {
			if (this.checkBoxes.get(i).isSelected()) {
				result.add(this.selectable.get(i));
			}
		}
		return result;
	}
}
