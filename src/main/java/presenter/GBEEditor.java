package presenter;

import model.CGenericBasicEvent;
import model.GBEmodels;
import model.EditReturn;
import model.EditReturn.Editcodes;

import view.MainWindow;

/**
 * This class provides the methods which change the model parameters of 
 * a generic basic event. Modifications and change views are handled in
 * the Generic Basic Event Editor window.
 * 
 */
public class GBEEditor {
	
	
	/**
	 * Function invoked when a model button for a basic event is clicked. It 
	 * sets the model of the event to the model specified by means of button.
	 * @param gb Concerned event.
	 * @param model Selected model button.
	 */
	public static EditReturn gbeModelChanged(
	    CGenericBasicEvent gb,
	    IGenericBasicEventEditor.GbeModelButtons model 
	){
		// Stays null only if no case matches; a null model throws NullPointerException at the
		// switch.
		EditReturn er = null;
		
		// Button names differ from model names: REP maps to REPAIRABLE, SBREP to STANDBY_REP and
		// IMM to IMMEDIATE.
		switch (model){
		case NONREP:
			er = gb.setModel(GBEmodels.NONREP);
			break;
		case REP:
			er = gb.setModel(GBEmodels.REPAIRABLE);
			break;
		case SBREP:
			er = gb.setModel(GBEmodels.STANDBY_REP);
			break;
		case CYCLIC:
			er = gb.setModel(GBEmodels.CYCLIC);
			break;
		case IMM:
			er = gb.setModel(GBEmodels.IMMEDIATE);
			break;
		case NONREP_SPARE:
			er = gb.setModel(GBEmodels.NONREP_SPARE);
			break;
		case LINK:
			er = gb.setModel(GBEmodels.LINK);
			break;
		}
		
		return er;
	}
	
	/**
	 * Function invoked for changing a double value for a specific event.
	 * The concerned parameter is given by means of the values argument.
	 * @param gb Concerned Generic Basic Event.
	 * @param value Specific type of parameter.
	 * @param newValue String containing the new numeric value of the specified
	 *  parameter.
	 */
	public static EditReturn gbeDoubleValueChanged(
	    CGenericBasicEvent gb,
	    IGenericBasicEventEditor.GbeDoubleValues value,
	    String newValue
	){
		// parse String to double value
		double parsedDouble = parseDoubleOrDefault(newValue);
		
		// Parsing runs before the switch, so an unparsable entry still reaches the chosen setter
		// as -1.0.
		EditReturn er = null;
				
		// invoke setting functions from concerned 
		switch (value){
		case LAMBDAO:
			er = gb.setLambdaOp(parsedDouble);
			break;
		case LAMBDAS:
			er = gb.setLambdaSb(parsedDouble);
			break;
		case DUTYCYCLE:
			er = gb.setDutycycle(parsedDouble);
			break;
		case WD_K:
			er = gb.setWD_k(parsedDouble);
			break;
		case COMPLIFETIME:
			er = gb.setCompLifetime(parsedDouble);
			break;
		case TOP:
			er = gb.setTOp(parsedDouble);
			break;
		case TREP:
			er = gb.setTRep(parsedDouble);
			break;
		case TCHK:
			er = gb.setTCheck(parsedDouble);
			break;
		case DT:
			er = gb.setDt(parsedDouble);
			break;
		case T0:
			er = gb.sett0(parsedDouble);
			break;
		case TDELAY:
			er = gb.setReturnDelay(parsedDouble);
			break;
		case GAMMA:
			er = gb.setGamma(parsedDouble);
			break;
		case N:
			er = gb.setN(parsedDouble);
			break;
		
		// immediate model
		case QIMM:
			er = gb.setQImm(parsedDouble);
			break;
		case WIMM:
			// WIMM is passed to setHImm; the value identifier and the setter name differ.
			er = gb.setHImm(parsedDouble);
			break;
		case CCC:
			er = gb.setCCC(parsedDouble);
			break;
		case MUIMM:
			er = gb.setMuImm(parsedDouble);
			break;
		}
		
		return er;
	}
	
	
	/**
	 * Function which parses a specified String to a double value, and 
	 * returns the parsed double or '-1' as default value if parsing was not successful.
	 * @param value String to parse.
	 * @return Parsed double or '-1' as default value.
	 */
	private static double parseDoubleOrDefault(
	    String value
	){
		// The initial 0 is always replaced, either by the parsed value or by -1.0.
		double parsedDouble = 0;
		try{
			// Accepts forms such as "2.5", "1e-3" (0.001) or " 7 " (trimmed to 7.0). A null string
			// raises NullPointerException, which is not caught here.
			parsedDouble = Double.parseDouble(value);
		}
		catch (NumberFormatException exception){
			// The user learns of the substitution only through this status text.
			MainWindow.setStatusText("Error: Not a double value. Set to -1.");
			parsedDouble = -1.0; // setting -1.0 as default value
		}
		
		return parsedDouble;
	}
	
	
	/**
	 * Function invoked when a String-based value was changed.
	 * 
	 * @param gb Event which was string-value related changed.
	 * @param value Type of parameter.
	 * @param newValue New value as String.
	 */
	public static EditReturn gbeStringChanged(
	    CGenericBasicEvent gb, 
	    IGenericBasicEventEditor.GbeStringValues value, 
	    String newValue
	){
		// Stays null for a parameter without a case.
		EditReturn er = null;
		
		// invoke related set of value
		switch (value){
		case NAME:
			// Checks run in this order: dot, temporary event, duplicate name. The first failing
			// check sets the result and skips the rename.
			if(newValue.contains(".")){
				er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Name must not include '.'.", null);
				break;
			}
			// A library must be set for editing name
			if(gb.getLibrary() == null){
				er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Cannot edit a temporary Generic Basic Event.", null);
				break;
			}
			// Check, if name already exists.
			if(gb.getLibrary().getGenericBasicEvent(newValue) != null){
				er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Generic Basic Event named '" + newValue + "' already exists.", null);
				break;
			}
			// The rename goes through the library's package, not through the event itself.
			er = gb.getLibrary().getPackage().setGBEName(gb, newValue);  
			break;
		case LINKED_MODELNAME:
			// This is the last case, so no break is needed.
			er = gb.setLinkedModelName(newValue);
		}
		
		return er;
	}
	
	
	/**
	 * Function which changes the state of a checkbox for a generic basic event 
	 * specified by means of values as argument.
	 * @param gb Concerned event.
	 * @param checkbox Type of the checkbox.
	 * @param newState New logical state of the specified value.
	 */
	public static EditReturn gbeCheckboxStateChanged(
	    CGenericBasicEvent gb,
	    IGenericBasicEventEditor.GbeCheckboxes checkbox,
	    boolean newState
	){
		EditReturn er = null;
		
		// invoke related model of specified value.
		switch (checkbox){
		case HOUSE:
			er = gb.setHouseEvent(newState);
			break;
		case CONDITION:
			er = gb.setConditionEvent(newState);
			break;
		case NOTDEVELOPED:
			er = gb.setNotDeveloped(newState);
			break;
		case NO_OCCURRENCE_RATE:
			er = gb.setNoOccurrenceRate(newState);
			break;
		}
		
		return er;
	}


	// Targets of Presenter.setTextDouble and Presenter.setTextString, which the value panels call
	// with the name of the method as a string. Each passes the text to the editor, which makes
	// the change with undo.

	/** The common cause factor. */
	public static void CCCFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.CCC, text);
	}

	/** The occurrence rate of an immediate event. */
	public static void HImmFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.WIMM, text);
	}

	/** The probability of an immediate event. */
	public static void QImmFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.QIMM, text);
	}

	/** The restoration rate of an immediate event. */
	public static void MuImmFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.MUIMM, text);
	}

	/** The test interval. */
	public static void TCheckFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.TCHK, text);
	}

	/** The time to the first test or event. */
	public static void t0_bwdFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.T0, text);
	}

	/** The repair time. */
	public static void TRepFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.TREP, text);
	}

	/** The name of the system model a link event refers to. */
	public static void LinkedModelNameFromString(IGenericBasicEventEditor editor, String text){
		editor.gbeStringValueChanged(IGenericBasicEventEditor.GbeStringValues.LINKED_MODELNAME, text);
	}

}
