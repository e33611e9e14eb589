package presenter;

import java.util.TreeSet;

import model.CGenericBasicEvent;

/**
 * An editor of generic basic events: the presenter behind a GenericBasicEventPropertiesPanel and
 * its value panels. The panels report each change of a widget here; the editor applies it to the
 * selected generic basic event through GBEEditor.
 */
public interface IGenericBasicEventEditor {

	/**
	 * Identifiers for selection of model of generic basic event.
	 *
	 */
	public enum GbeModelButtons{
		/**
		 * Each constant maps to one model in GBEEditor.gbeModelChanged.
		 */
		NONREP,
		REP,
		SBREP,
		CYCLIC,
		IMM,
		NONREP_SPARE,
		LINK;
	}

	/**
	 * Identifiers of the numeric parameters of a generic basic event. Each constant maps to one
	 * setter in GBEEditor.gbeDoubleValueChanged.
	 */
	public enum GbeDoubleValues {
		LAMBDAO,
		LAMBDAS,
		DUTYCYCLE,
		WD_K,
		COMPLIFETIME,
		TOP,
		TREP,
		TCHK,
		DT,
		T0,
		TDELAY,
		GAMMA,
		N,
		QIMM,
		WIMM,
		CCC,
		MUIMM;
	}

	/**
	 * Identifiers of the text parameters of a generic basic event, see GBEEditor.gbeStringChanged.
	 */
	public enum GbeStringValues {
		NAME,
		LINKED_MODELNAME;
	}

	/**
	 * Identifiers of the flags of a generic basic event, see GBEEditor.gbeCheckboxStateChanged.
	 */
	public enum GbeCheckboxes {
		HOUSE,
		CONDITION,
		NOTDEVELOPED,
		NO_OCCURRENCE_RATE;
	}

	/**
	 * A model button changed its state.
	 * @param button the button
	 * @param selected true if the button is now selected
	 */
	public void gbeModelChanged(GbeModelButtons button, boolean selected);

	/**
	 * A numeric value was entered.
	 * @param value the parameter
	 * @param text the entered text
	 */
	public void gbeDoubleValueChanged(GbeDoubleValues value, String text);

	/**
	 * A text value was entered.
	 * @param value the parameter
	 * @param text the entered text
	 */
	public void gbeStringValueChanged(GbeStringValues value, String text);

	/**
	 * A checkbox changed its state.
	 * @param checkbox the checkbox
	 * @param state the new state
	 */
	public void gbeCheckboxStateChanged(GbeCheckboxes checkbox, boolean state);

	/**
	 * The description text was edited.
	 * @param text the whole description
	 */
	public void gbeDescriptionChanged(String text);

	/**
	 * A new name was entered.
	 * @param name the new name
	 */
	public void gbeNameChanged(String name);

	/**
	 * @return the generic basic event being edited, null if none
	 */
	public CGenericBasicEvent getSelectedEvent();

	/**
	 * @return the sorted names of the system models a linked event can refer to
	 */
	public TreeSet<String> getSortedSystemModelNamesSet();
}
