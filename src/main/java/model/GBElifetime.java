package model;

/**
 * Lifetime of a rename of a generic basic event
 */
public enum GBElifetime {
	/** the name is only used for the time being; library and models are not touched */
	TEMPORARY,
	/** the name is changed within the library and in the models referring to the event */
	PERMANENT
}
