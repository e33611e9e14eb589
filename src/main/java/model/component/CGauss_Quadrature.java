package model.component;

/**
 * Gauss-Legendre quadrature of a {@link Function} over a finite interval [a, b].
 * For b &lt; a the integrals change their sign; for a = b they are 0.
 */
final class CGauss_Quadrature {

    /**
     * The positive abscissae of the 10 point Gauss-Legendre rule on [-1, 1]; the rule is symmetric.
     */
    private static final double[] abscissae = {0.1488743389816312, 0.4333953941292472, 0.6794095682990244,
            0.8650633666889845, 0.9739065285171717};
    /**
     * The weights belonging to the abscissae.
     */
    private static final double[] weights = {0.2955242247147529, 0.2692667193099963, 0.2190863625159820,
            0.1494513491505806, 0.0666713443086881};
    /**
     * Number of sub intervals of the full rule.
     */
    private static final int fullPanels = 8;
    /**
     * Number of sub intervals of the tail rule, which spans the long decay of the functions.
     */
    private static final int tailPanels = 32;

    private CGauss_Quadrature() {
    }

    /**
     * Integrates f from a to b with the full rule (composite 10 point Gauss-Legendre).
     *
     * @param f the function
     * @param a the lower bound
     * @param b the upper bound
     * @return the integral
     */
    static double integrate(Function f, double a, double b) {
        return composite(f, a, b, fullPanels);
    }

    /**
     * Integrates f from a to b with the partial rule (a single 10 point Gauss-Legendre panel), meant for the
     * short remainder of a segment.
     *
     * @param f the function
     * @param a the lower bound
     * @param b the upper bound
     * @return the integral
     */
    static double integratePartial(Function f, double a, double b) {
        return panel(f, a, b);
    }

    /**
     * Integrates f from a to b with the tail rule, for the tail beyond the last quantile time, where the
     * functions decay over a long time range.
     *
     * @param f the function
     * @param a the lower bound
     * @param b the upper bound
     * @return the integral
     */
    static double integrateTail(Function f, double a, double b) {
        return composite(f, a, b, tailPanels);
    }

    /**
     * Splits [a, b] into n equal panels and sums their integrals.
     */
    private static double composite(Function f, double a, double b, int n) {
        double h = (b - a) / n;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += panel(f, a + i * h, (i == n - 1) ? b : a + (i + 1) * h);
        }
        return sum;
    }

    /**
     * One 10 point Gauss-Legendre panel over [a, b].
     */
    private static double panel(Function f, double a, double b) {
        double half = 0.5 * (b - a);
        double mid = 0.5 * (a + b);
        double sum = 0;
        for (int i = 0; i < abscissae.length; i++) {
            double dx = half * abscissae[i];
            sum += weights[i] * (f.evaluate(mid - dx) + f.evaluate(mid + dx));
        }
        return sum * half;
    }
}
