package model;

/**
 * Identifier for a Model of a Generic Basic Event
 * 
 */
public enum GBEmodels {
	/**
	 * CLibrary.toResultList filters events and parameter columns by these values.
	 */
	NONREP, 
	REPAIRABLE,
	STANDBY_REP, 
	CYCLIC,
	IMMEDIATE,
	NONREP_SPARE,
	LINK
}
