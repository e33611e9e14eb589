package model.faulttree;

/**
 * Purpose for which a final tree is determined.
 */
public enum ITreeEvent$FinalTreeUsage {

	/**
	 * Only MonteCarlo triggers the standby and replacement warnings in
	 * CTreeBasicEvent.determineFinalBranch.
	 */
	PIs,
	MonteCarlo,
	MarkovConversion;
}
