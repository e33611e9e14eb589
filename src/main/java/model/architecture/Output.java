package model.architecture;

import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Element;

/**
 * Interface to an architecture component output.
 * An output has an input net and an output net.<br>
 * If it is a source, it has its own assigned level.<br>
 * If it is a contact, its level is read from the in-net.<br>
 * An output writes to its out-net.<br>
 */
public final class Output extends CArchCompPart {
	
	/**
	 * Construction from prototype.
	 * Contains no nets.
	 */
	Output(Output o, CArchComponent ac) {
		// The copy gets its own LogicFailFunction built from the prototype's and starts with no
		// nets. It must be wired with connectNetToOutput before a contact's getLevel returns
		// anything but null.
		super(o, ac);

		failFunction = null;
		if (o.failFunction != null) {
			failFunction = new LogicFailFunction(o.failFunction);
		}
		inNet = null;
		outNet = null;
		type = o.type;
		level = o.level;
	} 
	
	/**
	 * Constructor for loading from model file.
	 * 
	 * @param mfOutput xml model file input element Output.
	 * @param owner Owning component, to which the output is added.
	 */
	Output(Element mfOutput, CArchComponent owner) {
		super(mfOutput, owner);
		
		// Type
		String strType = mfOutput.getAttributeValue("type");
		// A missing type attribute, or any value but "2", loads as SOURCE. "2" is CONTACT,
		// matching what buildXmlElement writes ("1" for sources).
		if(strType != null) {
			if(strType.equals("2"))
				type = Output.OutputTypes.CONTACT;
			else
				type = Output.OutputTypes.SOURCE;
		}
		else
			type = Output.OutputTypes.SOURCE;
		
		// Level strength, unknown values leave the default level
		if(type == Output.OutputTypes.SOURCE) {
			// Only sources carry a strength; a contact's level comes from its in-net. A missing or
			// unrecognised strength keeps the WEAK_UNKNOWN default.
			String strStrength = mfOutput.getAttributeValue("strength");
			if(strStrength != null) {
				switch(strStrength) {
				case "STRONG_HIGH": level = Output.OutputLevelTypes.STRONG_HIGH; break;
				case "WEAK_UNKNOWN": level = Output.OutputLevelTypes.WEAK_UNKNOWN; break;
				case "STRONG_LOW": level = Output.OutputLevelTypes.STRONG_LOW; break;
				case "WEAK_LOW": level = Output.OutputLevelTypes.WEAK_LOW; break;
				case "WEAK_HIGH": level = Output.OutputLevelTypes.WEAK_HIGH; break;
				default: break;
				}
			}
		}
		
		// Failure function
		Element mfFailFunction = mfOutput.getChild("outputFailFunction", 
				CArchitecture.ARCHNS);
		if(mfFailFunction != null) {
			failFunction = LogicFailFunction.fromXmlElement(owner.failFunctionContext, mfFailFunction, false);
			// A failure function that cannot be built is only reported. The output still loads,
			// without one.
			if(failFunction == null)
				LoaderInfoString.addText("Warning: In '" + owner.getName() +
						"." + name + "': Could not load failure function.");
		}
		
	}
	
	/**
	 * Creates empty Output.
	 * @param newName name giving constructor argument
	 * @param newType type giving constructor argument
	 * @param owner Owning component, to which the output is added.
	 */
	public Output(String newName, 
					Output.OutputTypes newType,
					CArchComponent owner) {
		super(owner, newName);
		type = newType;
	}

	final Element buildXmlElement() {
		Element e = super.createBaseElement("output");
	
		switch(type) {
		case SOURCE: e.setAttribute("type", "1"); break;
		case CONTACT: e.setAttribute("type", "2");
		}
		// Strength is written for sources only, mirroring the loader, so a level set on a contact
		// is not saved.
		if(type == Output.OutputTypes.SOURCE){
			String strength;
			switch(level) {
			case WEAK_UNKNOWN: strength = "WEAK_UNKNOWN"; break;
			case WEAK_LOW: strength = "WEAK_LOW"; break;
			case WEAK_HIGH: strength = "WEAK_HIGH"; break;
			case STRONG_LOW: strength = "STRONG_LOW"; break;
			case STRONG_HIGH: strength = "STRONG_HIGH"; break;
			default: strength = "WEAK_UNKNOWN";
			}
			e.setAttribute("strength", strength);
		}
		// Failure function
		if(failFunction != null) {
			Element mfFailFunction = failFunction.toXmlElement(false);
			// An element that cannot be built is left out, so the reloaded output has no failure
			// function.
			if(mfFailFunction != null)
				e.addContent(mfFailFunction);
		}
		
		return(e);
	}

	/**
	 * @return the inNet
	 */
	public final CNet getInNet() {
		return inNet;
	}

	/**
	 * @return the outNet
	 */
	public final CNet getOutNet() {
		return outNet;
	}

	/**
	 * @return the level
	 */
	public final Output.OutputLevelTypes getLevel() {
		// Contacts report their in-net's level, or null while unconnected, so callers must expect
		// null. A level set on a contact is ignored here.
		if(type == Output.OutputTypes.SOURCE)
			return level;
		else 
			if(inNet != null)
				return inNet.getLevel(); // inNet's level
			else
				return null;
	}

	/**Set this output level.
	 * @param newLevel the level to set
	 */
	public final EditReturn setLevel(Output.OutputLevelTypes newLevel) {
		if(level == newLevel)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

		// The undo object is created before level is overwritten; keep that order.
		Output.ChangeLevelUndo u = new Output.ChangeLevelUndo(this);
		level = newLevel;
		
		owner.architecture.setChanged();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	/**
	 * @return the failure function as string, or null if there is none
	 */
	public final String getFailFunctionString() {
		if(failFunction == null) 
			return null;
		return(failFunction.toString(false));
	}

	public final LogicFailFunction getFailFunction() {
		return failFunction;
	}
	
	/**
	 * @param newFailFunction the failFunction to set
	 */
	public final EditReturn setFailFunction(LogicFailFunction newFailFunction) {
		// Reference comparison: a different but equal function object counts as a change.
		if(failFunction == newFailFunction)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

		Output.ChangeFailFunctionUndo u = new Output.ChangeFailFunctionUndo(this);
		failFunction = newFailFunction;
		
		owner.architecture.setChanged();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	/**
	 * @return the output type
	 */
	public final Output.OutputTypes getType() {
		return type;
	}

	
	/**
	 * Reference to an input net.
	 */
	CNet inNet;
	/**
	 * Reference to an output net.
	 */
	CNet outNet;	
	/**
	 * Output type
	 */
	final Output.OutputTypes type;
	/**
	 * Assigned level of a source output.
	 */
	Output.OutputLevelTypes level = Output.OutputLevelTypes.WEAK_UNKNOWN;
	/**
	 * Logical failure function of this output.
	 */
	LogicFailFunction failFunction;

	/**
	 * Connects a net as in-net or out-net of this output.
	 * @param net the net to connect, or null to disconnect
	 * @param net_is_in true to connect the in-net, false to connect the out-net
	 * @return the edit result with its undo
	 */
	public final EditReturn connectNetToOutput(CNet net, boolean net_is_in) {
		// Built before the no-change checks, so it is discarded when nothing changes.
		Output.ChangeIONetUndo u = new Output.ChangeIONetUndo(this, net_is_in);
		if(net_is_in) { // connect in-net
			// Reconnecting the same net does no reader or writer bookkeeping and does not mark the
			// architecture changed.
			if(inNet == net)
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			// Remove previous connection 
			if(inNet != null)
				inNet.removeReader(this, false);
			// Add new connection
			inNet = net;
			// The old net drops this output before the new one gains it, so the old net no longer
			// lists this output. A null net only disconnects.
			if(net != null)
				net.addReader(this, false);
		}
		else {
			if(outNet == net)
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			// Remove previous connection 
			if(outNet != null)
				outNet.removeWriter(this);
			// Add new connection
			outNet = net;
			if(net != null)
				net.addWriter(this);
		}

		owner.architecture.setChanged(); // CArchitecture
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	/**
	 * Output types, written as "1" (SOURCE) and "2" (CONTACT).
	 */
	public enum OutputTypes {
		/** Drives its own assigned level. */
		SOURCE,
		/** Passes on the level of its in-net. */
		CONTACT
	}

	/**
	 * Levels of an output or net.
	 */
	public enum OutputLevelTypes {
		WEAK_UNKNOWN,
		WEAK_LOW,
		WEAK_HIGH,
		STRONG_LOW,
		STRONG_HIGH
	}

	/**
	 * Undo of a level change.
	 */
	static class ChangeLevelUndo implements IUndo {
		private Output output;
		private Output.OutputLevelTypes savedLevel;

		ChangeLevelUndo(Output output) {
			this.output = output;
			savedLevel = output.level;
		}

		@Override
		public void undo() {
			output.level = savedLevel;
			output.owner.architecture.setChanged();
		}
	}

	/**
	 * Undo of a failure function change.
	 */
	static class ChangeFailFunctionUndo implements IUndo {
		private Output output;
		private LogicFailFunction savedFailFunction;

		ChangeFailFunctionUndo(Output output) {
			this.output = output;
			savedFailFunction = output.failFunction;
		}

		@Override
		public void undo() {
			output.failFunction = savedFailFunction;
			output.owner.architecture.setChanged();
		}
	}

	/**
	 * Undo of a change of the in-net or out-net. Reconnects the saved net, which also restores the
	 * reader and writer lists of the nets.
	 */
	static class ChangeIONetUndo implements IUndo {
		private Output output;
		private boolean netIsIn;
		private CNet savedNet;

		ChangeIONetUndo(Output output, boolean netIsIn) {
			this.output = output;
			this.netIsIn = netIsIn;
			savedNet = netIsIn ? output.inNet : output.outNet;
		}

		@Override
		public void undo() {
			output.connectNetToOutput(savedNet, netIsIn);
		}
	}
}
