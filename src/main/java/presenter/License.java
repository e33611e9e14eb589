package presenter;

/**
 * The licence of this installation, as shown in the About box. This build has no licence key and
 * reads none, so the licence is never valid and the program runs as the demo version.
 */
public final class License {

	/**
	 * Licence type, company, holder and expiry date; empty since no licence is present.
	 */
	private final String licenseType = "";
	private final String licenseCompany = "";
	private final String licensePerson = "";
	private final String expiringDate = "";

	/**
	 * @return false: there is no valid licence
	 */
	public boolean isLicOk() {
		return false;
	}

	/**
	 * @return the licence type
	 */
	public String getLicenseTypeString() {
		return licenseType;
	}

	/**
	 * @return the company the licence is issued to
	 */
	public String getLicenseCompany() {
		return licenseCompany;
	}

	/**
	 * @return the expiry date of the licence
	 */
	public String getExpiringDateString() {
		return expiringDate;
	}

	/**
	 * @return the person the licence is issued to
	 */
	public String getLicensePerson() {
		return licensePerson;
	}
}
