package model.architecture;

import java.util.ArrayList;

import model.LoaderInfoString;

import org.jdom2.Element;

/**
 * A net of an architecture. Its writers are the outputs that drive it (it is their out-net), its readers
 * the outputs that read it (it is their in-net).
 */
public final class CNet {

	/**
	 * Types of nets.
	 */
	public enum NetTypes {
		ABSTRACT,
		BUS,
		PIPE,
		CABLE,
		WIRE
	}

	/**
	 * Constructor for loading from model file. Reads the label, the type, and the reader and writer
	 * outputs, which are named by the attributes component and output.
	 * @param mfNet xml model file element of the net.
	 * @param arch the architecture, whose components are already loaded.
	 */
	CNet(Element mfNet, CArchitecture arch) {
		architecture = arch;
		String strLabel = mfNet.getAttributeValue("label");
		if(strLabel != null)
			label = strLabel;
		String strType = mfNet.getAttributeValue("type");
		if(strType != null) {
			try {
				netType = NetTypes.valueOf(strType);
			} catch(IllegalArgumentException e) {
				LoaderInfoString.addText("Warning: Net '" + label + "' has unknown type '" + strType + "'.");
			}
		}
		for(Element mfConnection : mfNet.getChildren()) {
			boolean isReader = mfConnection.getName().equals("reader");
			if(!isReader && !mfConnection.getName().equals("writer"))
				continue;
			Output o = null;
			CArchComponent ac = arch.getComponent(mfConnection.getAttributeValue("component"));
			if(ac != null)
				o = ac.getOutput(mfConnection.getAttributeValue("output"));
			if(o == null) {
				LoaderInfoString.addText("Warning: Net '" + label + "': output '"
						+ mfConnection.getAttributeValue("component") + "."
						+ mfConnection.getAttributeValue("output") + "' not found.");
				continue;
			}
			// Connected directly, since loading is no change.
			if(isReader) {
				o.inNet = this;
				readers.add(o);
			}
			else {
				o.outNet = this;
				writers.add(o);
			}
		}
	}

	/**
	 * Builds the xml element of the net, as the constructor reads it.
	 * @return the element
	 */
	final Element buildXmlElement() {
		Element e = new Element("net", CArchitecture.ARCHNS);
		e.setAttribute("label", label);
		e.setAttribute("type", netType.name());
		for(Output o : writers)
			e.addContent(buildConnectionElement("writer", o));
		for(Output o : readers)
			e.addContent(buildConnectionElement("reader", o));
		return(e);
	}

	private static Element buildConnectionElement(String tag, Output o) {
		Element e = new Element(tag, CArchitecture.ARCHNS);
		e.setAttribute("component", o.owner.getName());
		e.setAttribute("output", o.name);
		return(e);
	}

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @return the net type
	 */
	public final NetTypes getNetType() {
		return netType;
	}

	/**
	 * The level on the net, driven by its writers: a strong level beats a weak one. No writer, or writers
	 * of the same strength with different levels, give WEAK_UNKNOWN.
	 * @return the level of the net
	 */
	public final Output.OutputLevelTypes getLevel() {
		Output.OutputLevelTypes netLevel = Output.OutputLevelTypes.WEAK_UNKNOWN;
		// A contact reads its in-net, so a loop of contacts leads back here; it adds nothing.
		if(evaluating)
			return netLevel;
		evaluating = true;
		int strength = 0;
		boolean conflict = false;
		for(Output o : writers) {
			Output.OutputLevelTypes l = o.getLevel();
			if(l == null)
				continue;
			if(strength(l) > strength) {
				strength = strength(l);
				netLevel = l;
				conflict = false;
			}
			else if((strength(l) == strength) && (l != netLevel))
				conflict = true;
		}
		evaluating = false;
		if(conflict)
			return Output.OutputLevelTypes.WEAK_UNKNOWN;
		return netLevel;
	}

	/**
	 * @return 0 for WEAK_UNKNOWN, 1 for the other weak levels, 2 for the strong levels
	 */
	private static int strength(Output.OutputLevelTypes l) {
		switch(l) {
		case WEAK_LOW:
		case WEAK_HIGH: return 1;
		case STRONG_LOW:
		case STRONG_HIGH: return 2;
		default: return 0;
		}
	}

	/**
	 * Adds an output reading this net.
	 * @param o the output
	 * @param markChanged true to mark the architecture changed
	 */
	final void addReader(Output o, boolean markChanged) {
		if(!readers.contains(o))
			readers.add(o);
		if(markChanged)
			architecture.setChanged();
	}

	/**
	 * Removes an output reading this net.
	 * @param o the output
	 * @param markChanged true to mark the architecture changed
	 */
	final void removeReader(Output o, boolean markChanged) {
		readers.remove(o);
		if(markChanged)
			architecture.setChanged();
	}

	/**
	 * Adds an output writing to this net.
	 * @param o the output
	 */
	final void addWriter(Output o) {
		if(!writers.contains(o))
			writers.add(o);
	}

	/**
	 * Removes an output writing to this net.
	 * @param o the output
	 */
	final void removeWriter(Output o) {
		writers.remove(o);
	}

	/**
	 * Label of the net.
	 */
	String label = "";
	/**
	 * Type of the net.
	 */
	NetTypes netType = NetTypes.ABSTRACT;
	/**
	 * The architecture, which is told of changes.
	 */
	CArchitecture architecture;
	/**
	 * Outputs reading this net.
	 */
	ArrayList<Output> readers = new ArrayList<Output>();
	/**
	 * Outputs writing to this net.
	 */
	ArrayList<Output> writers = new ArrayList<Output>();
	/**
	 * Set while the level is being evaluated.
	 */
	private boolean evaluating = false;
}
