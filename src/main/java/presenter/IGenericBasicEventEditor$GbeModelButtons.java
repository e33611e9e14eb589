package presenter;

/**
 * Identifiers for selection of model of generic basic event.
 *
 */
public enum IGenericBasicEventEditor$GbeModelButtons{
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
