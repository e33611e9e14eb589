package model.component;

/**
 * A real function of the time t, as integrated by {@link CGauss_Quadrature}.
 */
abstract class Function {

    /**
     * Evaluates the function.
     *
     * @param t the time t
     * @return the function value at t
     */
    public abstract double evaluate(double t);
}
