package model;

/**
 * The top event of a system model, as seen by a generic basic event linked to that model.
 */
public interface ITopEvent {
	/** @return the system model of this top event */
	public CSystemModel getSystemModel();

	/** @return the mean unavailability */
	public double getQ_mean();

	/** @return the maximal unavailability */
	public double getQ_max();

	/**
	 * @param t the time [h]
	 * @return the unavailability at time t
	 */
	public double getQ_t(double t);

	/** @return the mean failure rate [1/h] */
	public double geth_mean();

	/**
	 * @param t the time [h]
	 * @return the failure rate at time t [1/h]
	 */
	public double geth_t(double t);

	/** @return the unreliability at the end of the mission time */
	public double getF_T();
}
