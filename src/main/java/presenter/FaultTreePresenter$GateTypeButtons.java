package presenter;

/**
 * Reordering constants changes their ordinal() and values() order.
 */
public enum FaultTreePresenter$GateTypeButtons
{ 
	OR, 
	AND, 
	COMB, 
	NOT, 
	INHIBIT, 
	ITE,
	DIAGNOSIS,
	DIAGNOSIS_INHIBIT,
	DIAGNOSIS_AND,
	VOTING_AND,
	REPLACEMENT,
	DIAGNOSIS_AND_REPLACEMENT,
	PRIOAND,
	SEQUENTIAL,
	SPARE,
	RESTORATION_ON_SAFE_FAILURE,
	REDCOMB,
	TRANSFER;
}
