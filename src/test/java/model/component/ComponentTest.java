/*
 * Checks a non-repairable component with one Weibull failure mode against closed forms built from
 * r(t). Each test gets a new project whose global package holds the component C, with λ and k set
 * in the constructor. The test then evaluates the component with a monitor that shows no dialog
 * and compares the results. The tests cover preventive change, adding and undoing a failure mode,
 * rejected edits, and an XML round trip followed by a transient run.
 */
package model.component;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.commons.math3.special.Gamma;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import model.CPackage;
import model.CProject;
import model.CSystemModel;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.Fixture;
import presenter.ProgressMonitor;

/**
 * A non-repairable component with one Weibull failure mode, R(t) = exp(−(λt)^k), over the mission
 * time T.
 */
class ComponentTest {

	static final double T = 10000, LAMBDA = 1e-4, K = 2;

	final CPackage pack = Fixture.project("P", T);
	final ProgressMonitor monitor = Fixture.monitor();
	final CComponent comp = new CComponent(pack, "C");
	/**
	 * The cast works only if a new component's first failure mode is a Weibull mode; otherwise
	 * building the test instance throws.
	 */
	final CWeibullFailureMode fm = (CWeibullFailureMode) comp.getFailureMode(0);

	ComponentTest() {
		pack.addModel(comp);
		fm.setLambda(LAMBDA);
		fm.setK(K);
	}

	static double r(double t) {
		return Math.exp(-Math.pow(LAMBDA * t, K));
	}

	@Test
	void weibullFailureModeValues() {
		assertTrue(comp.evaluateSystemModel(monitor));
		assertEquals(1 - r(T), comp.getF_T(), 1e-9);
		assertEquals(1 - r(T), comp.getQ_max(), 1e-9);
		// λT = 1e-4 · 1e4 = 1, so R(T) = e^−1 and the mean hazard −ln R(T)/T comes to 1/T = 1e-4.
		assertEquals(-Math.log(r(T)) / T, comp.geth_mean(), 1e-12);
		// MTTF = Γ(1 + 1/k)/λ = Γ(1.5)/1e-4 ≈ 8862 h, checked to within 0.1 % of 1/λ, which is 10
		// h.
		assertEquals(Gamma.gamma(1 + 1 / K) / LAMBDA, comp.getMTTF_natural(), 1e-3 / LAMBDA);
		// The B10 life solves R(t) = 0.9, giving t = (−ln 0.9)^(1/k)/λ = √0.10536 · 1e4 ≈ 3246 h.
		assertEquals(Math.pow(-Math.log(0.9), 1 / K) / LAMBDA, comp.getTb10(), 1e-3 / LAMBDA);
	}

	@Test
	void preventiveChangeRenewsTheComponent() {
		assertEquals(Editcodes.CHANGED, comp.setTComponentLife(T / 2).code);
		assertTrue(comp.evaluateSystemModel(monitor));
		assertEquals(CComponent.MaintenanceTypes.Preventive_only, comp.maintenanceType);
		// With a life of T/2 the component is renewed once in T, so Q peaks at 1 − R(T/2) = 1 −
		// e^−0.25 ≈ 0.221.
		assertEquals(1 - r(T / 2), comp.getQ_max(), 1e-9);
		// The two intervals each add −ln R(T/2) = 0.25 to the cumulative hazard, so the mean is
		// 0.5/T = 5e-5.
		assertEquals(-2 * Math.log(r(T / 2)) / T, comp.geth_mean(), 1e-12);
	}

	@Test
	void failureModesAddUpAndAreUndone() {
		EditReturn er = comp.addFailureMode(fm.duplicate());
		assertEquals(2, comp.getNFailureModes());
		assertNotEquals(fm.getName(), comp.getFailureMode(1).getName(), "names stay unique");
		assertTrue(comp.evaluateSystemModel(monitor));
		// Two equal modes double the cumulative hazard, giving 2/T = 2e-4.
		assertEquals(-2 * Math.log(r(T)) / T, comp.geth_mean(), 1e-12);
		er.getUndo().undo();
		// The λ change and its undo happen back to back, so λ is LAMBDA again for the check below.
		fm.setLambda(1.0).getUndo().undo();
		assertEquals(1, comp.getNFailureModes());
		assertTrue(comp.evaluateSystemModel(monitor));
		assertEquals(-Math.log(r(T)) / T, comp.geth_mean(), 1e-12);
	}

	@Test
	void invalidValuesAreRejected() {
		// A rejected edit keeps the old value: the life stays −1 and t0 stays 0, as the last two
		// asserts show.
		assertEquals(Editcodes.OP_NOT_POSS, comp.setTComponentLife(10).code);
		assertEquals(Editcodes.OP_NOT_POSS, comp.setTcheck(0).code);
		assertEquals(Editcodes.OP_NOT_POSS, comp.setTrepair(-1).code);
		assertEquals(Editcodes.OP_NOT_POSS, comp.setCheckT0(comp.getTcheck()).code);
		fm.setK(0.5);
		// k is first lowered to 0.5 so that this t0 is refused.
		assertEquals(Editcodes.OP_NOT_POSS, fm.setT0(100).code, "t0 needs k >= 1");
		assertEquals(-1, comp.getTComponentLife());
		assertEquals(0, fm.getT0());
	}

	@Test
	void xmlRoundTripKeepsValues() throws Exception {
		comp.setRepairable(true);
		comp.setTcheck(1000);
		comp.setTrepair(8);
		fm.setT0(50);
		Element e = Fixture.roundTrip(comp.marshalToXml("C"));
		// The rebuilt copy, named R, must then give the same mean unavailability as the source.
		CComponent r = new CComponent(pack, e, "R");
		assertEquals(CProject.CreationStates.OK, r.getStatus());
		assertTrue(r.isRepairable());
		assertEquals(1000, r.getTcheck());
		assertEquals(8, r.getTrepair());
		CWeibullFailureMode rfm = (CWeibullFailureMode) r.getFailureMode(0);
		assertEquals(LAMBDA, rfm.getLambda());
		assertEquals(K, rfm.getK());
		assertEquals(50, rfm.getT0());
		assertTrue(comp.evaluateSystemModel(monitor));
		assertTrue(r.evaluateSystemModel(monitor));
		assertEquals(comp.getQ_mean(), r.getQ_mean(), 1e-15);

		comp.setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
		assertTrue(comp.evaluateSystemModel(monitor));
		// With k = 2 the Weibull density kλ(λt)^(k−1)·R(t) is zero at t = 0.
		assertEquals(0, comp.getf_t(0), "nothing fails at t = 0");
	}
}
