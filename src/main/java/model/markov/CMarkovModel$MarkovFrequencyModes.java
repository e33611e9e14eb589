package model.markov;

/**
 * Predefined frequency algorithms to use.
 *
 */
public enum CMarkovModel$MarkovFrequencyModes {
	/**
	 * Renaming a constant changes the strings used by name() and valueOf().
	 */
	DEVIDE_BY_A,

	DEVIDE_BY_1MP_OK
}
