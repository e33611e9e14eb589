package model.architecture;

import java.util.ArrayList;
import java.util.Arrays;

import model.CGenericBasicEvent;
import model.faulttree.CGateEvent;

/**
 * An event of a fault tree derived from an architecture, from which a fault tree is built: either a basic
 * event (a generic basic event with a suffix) or a gate with its child events, or a transfer-in gate.
 */
public final class FtEvent {

	/**
	 * Creates a basic event.
	 * @param gbe the generic basic event
	 * @param suffix the suffix of the basic event
	 */
	public FtEvent(CGenericBasicEvent gbe, String suffix) {
		this.gbe = gbe;
		this.suffix = suffix;
	}

	/**
	 * Creates a gate with its child events.
	 * @param gateType the gate type
	 * @param gateName the gate name
	 * @param description the gate description
	 * @param combM m of an m out of n combination gate
	 * @param children the child events
	 */
	public FtEvent(CGateEvent.GateTypes gateType, String gateName, String description, int combM, FtEvent... children) {
		this.gateType = gateType;
		this.gateName = gateName;
		this.description = description;
		this.combM = combM;
		this.children.addAll(Arrays.asList(children));
	}

	/**
	 * Creates a transfer-in gate.
	 * @param gateName the gate name
	 * @param refTreeName the referred tree
	 * @param refGateName the referred gate
	 * @param transferExtension the transfer extension
	 */
	public FtEvent(String gateName, String refTreeName, String refGateName, String transferExtension) {
		this.gateType = CGateEvent.GateTypes.TRANSFER_IN;
		this.gateName = gateName;
		this.refTreeName = refTreeName;
		this.refGateName = refGateName;
		this.transferExtension = transferExtension;
	}

	/**
	 * @return true if this is a basic event
	 */
	public final boolean isBasicEvent() {
		return gbe != null;
	}

	/**
	 * @return the generic basic event of a basic event
	 */
	public final CGenericBasicEvent getGbe() {
		return gbe;
	}

	/**
	 * @return the suffix of a basic event
	 */
	public final String getSuffix() {
		return suffix;
	}

	/**
	 * @return the number of child events
	 */
	public final int getNChildren() {
		return children.size();
	}

	/**
	 * @param index index of the child
	 * @return the child event
	 */
	public final FtEvent getChild(int index) {
		return children.get(index);
	}

	/**
	 * @return the gate type, null for a basic event
	 */
	public final CGateEvent.GateTypes getGateType() {
		return gateType;
	}

	/**
	 * @return the gate name
	 */
	public final String getGateName() {
		return gateName;
	}

	/**
	 * @return the gate description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return m of an m out of n combination gate
	 */
	public final int getCombM() {
		return combM;
	}

	/**
	 * @return the referred tree of a transfer-in gate
	 */
	public final String getRefTreeName() {
		return refTreeName;
	}

	/**
	 * @return the referred gate of a transfer-in gate
	 */
	public final String getRefGateName() {
		return refGateName;
	}

	/**
	 * @return the transfer extension of a transfer-in gate
	 */
	public final String getTransferExtension() {
		return transferExtension;
	}

	/** Generic basic event of a basic event, null for a gate. */
	CGenericBasicEvent gbe = null;
	/** Suffix of a basic event. */
	String suffix = "";
	/** Gate type, null for a basic event. */
	CGateEvent.GateTypes gateType = null;
	/** Gate name. */
	String gateName = "";
	/** Gate description. */
	String description = "";
	/** m of an m out of n combination gate. */
	int combM = 1;
	/** Referred tree of a transfer-in gate. */
	String refTreeName = "";
	/** Referred gate of a transfer-in gate. */
	String refGateName = "";
	/** Transfer extension of a transfer-in gate. */
	String transferExtension = "";
	/** Child events of a gate. */
	ArrayList<FtEvent> children = new ArrayList<FtEvent>();
}
