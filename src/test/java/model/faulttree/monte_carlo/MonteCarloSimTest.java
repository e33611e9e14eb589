package model.faulttree.monte_carlo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CSystemModel;
import model.Fixture;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import presenter.ProgressMonitor;

/**
 * Monte Carlo simulation of a fault tree, started as the program starts it: the tree's Monte
 * Carlo settings, then the evaluation of the tree. Without GPU the simulation runs in
 * MonteCarloEngine.
 */
class MonteCarloSimTest {

	static final double T = 1000;

	final CPackage pack = Fixture.project("P", T);
	final ProgressMonitor monitor = Fixture.monitor();

	/** @return OR(AND(A, B), 2-out-of-3 of C, D) of non-repairable A, D and repairable B, C */
	CFaultTree tree() {
		CGenericBasicEvent a = Fixture.nonrep(pack, "A", 1e-4), d = Fixture.nonrep(pack, "D", 5e-6);
		CGenericBasicEvent b = Fixture.repairable(pack, "B", 1e-3, 10), c = Fixture.repairable(pack, "C", 2e-3, 5);
		CFaultTree t = new CFaultTree(pack, "T", null);
		pack.addModel(t);
		t.setModelMissionTime(T);
		t.setCalcValue(CSystemModel.CalcValues.HQ);
		t.setFTUnavailabilityMode(CFaultTree.FTUnavailabilityModes.OPTIMISTIC);
		CGateEvent top = t.getTopEvent();
		CGateEvent and = new CGateEvent(t, top), vote = new CGateEvent(t, top);
		and.setName("G1");
		and.setType(CGateEvent.GateTypes.AND);
		vote.setName("G2");
		vote.setType(CGateEvent.GateTypes.COMBINATION);
		t.addBranch(top, and, -1);
		t.addBranch(and, new CTreeBasicEvent(t, and, a), -1);
		t.addBranch(and, new CTreeBasicEvent(t, and, b), -1);
		t.addBranch(top, vote, -1);
		for (String suffix : new String[] {"1", "2", "3"}) {
			CTreeBasicEvent e = new CTreeBasicEvent(t, vote, c);
			e.setSuffix(suffix);
			t.addBranch(vote, e, -1);
		}
		vote.setM(2);
		t.addBranch(top, new CTreeBasicEvent(t, top, d), -1);
		return t;
	}

	/** @return Q, h, F and their sigmas of a simulation of 20001 lives (one thread) and the seed 42 */
	double[] simulate(CFaultTree t) {
		t.setMonteCarloSim(true);
		assertTrue(t.setMcTHR(1e-4f));
		assertTrue(t.setMcConfidenceFactor(2000));
		t.setMcSeed(42);
		assertTrue(t.evaluateSystemModel(monitor));
		assertTrue(MonteCarloSim.getNLifes() >= 20001);
		return new double[] {t.getQ_mean(), t.geth_mean(), t.getF_T(), t.getMcSigmaQ(), t.getMcSigmaH(), t.getMcSigmaF()};
	}

	@Test
	void simulationConfirmsBddAndRepeatsWithSeed() {
		CFaultTree t = tree();
		assertTrue(t.evaluateSystemModel(monitor));
		double q = t.getQ_mean(), h = t.geth_mean(), f = t.getF_T();

		double[] mc = simulate(t);
		// two-sided 99.9 % intervals
		assertEquals(q, mc[0], MonteCarloSim.calcQforConfidence(mc[0], mc[3], 0.9995) - mc[0]);
		assertEquals(h, mc[1], MonteCarloSim.calcHforConfidence(mc[1], mc[4], 0.9995) - mc[1]);
		assertEquals(f, mc[2], MonteCarloSim.calcFforConfidence(mc[2], mc[5], 0.9995) - mc[2]);

		assertArrayEquals(mc, simulate(t));

		// more basic events than MAX_BASIC_EVENTS are refused, not simulated
		CGateEvent top = t.getTopEvent();
		for (int i = 0; i < MonteCarloSim.MAX_BASIC_EVENTS; i++) {
			CTreeBasicEvent e = new CTreeBasicEvent(t, top, pack.getLibrary().getGenericBasicEvent("D"));
			e.setSuffix("x" + i);
			t.addBranch(top, e, -1);
		}
		assertFalse(t.evaluateSystemModel(monitor));
	}
}
