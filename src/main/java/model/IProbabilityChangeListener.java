package model;

/**
 * Is told when the probabilities of an observed object have changed.
 */
public interface IProbabilityChangeListener {
	/**
	 * The probabilities of the source have changed.
	 * 
	 * @param source the object whose probabilities changed
	 */
	public void pChanged(Object source);
}
