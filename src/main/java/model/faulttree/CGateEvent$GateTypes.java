package model.faulttree;

/** Types of fault tree gates. */
public enum CGateEvent$GateTypes {
	/**
	 * Reordering these constants changes their ordinal values and their compareTo order.
	 */
	OR,
	AND,
	COMBINATION,
	NOT,
	INHIBIT,
	ITE,
	DIAGNOSIS,
	DIAGNOSIS_INHIBIT,
	DIAGNOSIS_AND,
	VOTING_AND,
	REPLACEMENT,
	DIAGNOSIS_AND_REPLACEMENT,
	PRIORITY_AND,
	SEQUENTIAL,
	SPARE,
	RESTORATION_ON_SAFE_FAILURE,
	RED_COMBINATION,
	TRANSFER_IN
}
