package model.component;

/**
 * A cumulative failure density, integrating the regular density function from the lower bound up to t.
 */
class CumulativeFailureFunction extends Function {

    private CComponent.FailureDensityFunction integrand;
    /**
     * The lower bound of the integration.
     */
    double lowerBound;

    CumulativeFailureFunction(CComponent component, CComponent.FailureDensityFunction iFun){
        this.integrand = iFun;
    }

    @Override
    public final double evaluate(double t){
        // lowerBound must be set before evaluating. The value is the density integral from
        // lowerBound to t, which is 0 at t = lowerBound.
        return CGauss_Quadrature.integrate(integrand, lowerBound, t);
    }
}
