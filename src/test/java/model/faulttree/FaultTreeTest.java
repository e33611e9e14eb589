/*
 * Evaluates small fault trees of non-repairable events and compares Q, h and F with closed forms.
 * Each test starts from a new project whose library holds A, B and C. tree() adds a tree to the
 * package, sets its mission time and places one basic event per generic event under the top gate.
 * Further tests cover transient runs, minimal cut sets, importances, undo, rejected edits,
 * evaluation before initialisation, XML round trip, and building from FtEvent descriptions.
 */
package model.faulttree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CProject;
import model.CResultList;
import model.CSystemModel;
import model.EditReturn.Editcodes;
import model.EditReturn;
import model.Fixture;
import model.GBEmodels;
import model.architecture.FtEvent;
import presenter.ProgressMonitor;

/**
 * Fault tree jobs checked against hand values: two or three non-repairable events with rates
 * λ_i over mission time T have q_i = 1 − e^(−λ_i T).
 */
class FaultTreeTest {

	static final double T = 1000, L1 = 1e-4, L2 = 2e-4, L3 = 3e-4;
	/**
	 * λT gives 0.1, 0.2 and 0.3, so Q1 ≈ 0.0952, Q2 ≈ 0.1813 and Q3 ≈ 0.2592.
	 */
	static final double Q1 = q(L1), Q2 = q(L2), Q3 = q(L3);
	/** Q of OR(A, B), AND(A, B), 2-out-of-3 of three events like A and if C then A else B */
	static final double[] GATE_Q = {1 - (1 - Q1) * (1 - Q2), Q1 * Q2, 3 * Q1 * Q1 - 2 * Q1 * Q1 * Q1,
		Q1 * Q3 + Q2 * (1 - Q3)};

	final CPackage pack = Fixture.project("P", T);
	final ProgressMonitor monitor = Fixture.monitor();
	final CGenericBasicEvent a = Fixture.nonrep(pack, "A", L1), b = Fixture.nonrep(pack, "B", L2),
		c = Fixture.nonrep(pack, "C", L3);

	static double q(double lambda) {
		return 1 - Math.exp(-lambda * T);
	}

	/** @return a tree named n whose top gate of the given type has one basic event per gbe */
	CFaultTree tree(String n, CGateEvent.GateTypes type, CGenericBasicEvent... gbes) {
		CFaultTree tree = new CFaultTree(pack, n, null);
		pack.addModel(tree);
		tree.setModelMissionTime(T);
		CGateEvent top = tree.getTopEvent();
		top.setType(type);
		for (CGenericBasicEvent g : gbes)
			tree.addBranch(top, new CTreeBasicEvent(tree, top, g), -1);
		return tree;
	}

	/** @return OR(A, AND(B, C)) */
	CFaultTree orOfAnd() {
		CFaultTree t = tree("T", CGateEvent.GateTypes.OR, a);
		CGateEvent and = new CGateEvent(t, t.getTopEvent());
		and.setName("G1");
		and.setType(CGateEvent.GateTypes.AND);
		t.addBranch(t.getTopEvent(), and, -1);
		t.addBranch(and, new CTreeBasicEvent(t, and, b), -1);
		t.addBranch(and, new CTreeBasicEvent(t, and, c), -1);
		return t;
	}

	/** @return the value of the named line of a result list */
	static double value(CResultList list, String name) {
		// The list is split into lines on "\n" and into fields on ";". The second field of the
		// first line whose first field equals name is returned.
		for (String line : list.toSeparatedString(null, ";").split("\n")) {
			String[] f = line.split(";");
			if (f[0].equals(name))
				return Double.parseDouble(f[1]);
		}
		// NaN fails any assertEquals against a finite expected value, so a missing line fails the
		// test.
		return Double.NaN;
	}

	/** @return OR(A, B), AND(A, B), 2-out-of-3 of A, A2, A3 (all with λ1) and ITE(A, B, C) */
	CFaultTree[] gates() {
		CFaultTree vote = tree("V", CGateEvent.GateTypes.COMBINATION, a, Fixture.nonrep(pack, "A2", L1),
			Fixture.nonrep(pack, "A3", L1));
		// m = 2 turns the combination gate into a 2-out-of-3 vote.
		assertEquals(Editcodes.CHANGED, vote.getTopEvent().setM(2).code);
		return new CFaultTree[] {tree("OR", CGateEvent.GateTypes.OR, a, b), tree("AND", CGateEvent.GateTypes.AND, a, b), vote,
			tree("ITE", CGateEvent.GateTypes.ITE, a, b, c)};
	}

	@Test
	void steadyStateSafeModeGivesGateFormulas() {
		CFaultTree[] trees = gates();
		for (int i = 0; i < trees.length; i++) {
			assertTrue(trees[i].evaluateSystemModel(monitor));
			assertEquals(GATE_Q[i], trees[i].getQ_mean(), 1e-12, trees[i].getName());
		}
		// The expected mean rate of the OR is the sum of the two rates, 3e-4.
		assertEquals(L1 + L2, trees[0].geth_mean(), 1e-12);
		trees[1].setCalcValue(CSystemModel.CalcValues.F);
		assertTrue(trees[1].evaluateSystemModel(monitor));
		// Non-repairable events stay failed, so F(T) of the AND equals its unavailability Q1 · Q2
		// ≈ 0.0173.
		assertEquals(Q1 * Q2, trees[1].getF_T(), 1e-12);

		// with prime implicants for both, Q also counts an event without occurrence rate
		b.setNoOccurrenceRate(true);
		trees[0].setCalcValue(CSystemModel.CalcValues.HQ);
		trees[0].setFTUnavailabilityAlgorithm(CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI);
		trees[0].setFTOccRateAlgorithm(CFaultTree.FTOccRateAlgorithms.OCCRATE_PI);
		assertTrue(trees[0].evaluateSystemModel(monitor));
		assertEquals(GATE_Q[0], trees[0].getQ_mean(), 1e-12);
	}

	@Test
	void transientEvaluationFollowsTime() {
		CFaultTree[] trees = gates();
		for (int i = 0; i < trees.length; i++) {
			trees[i].setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
			trees[i].setIntervalTime(100);
			assertTrue(trees[i].evaluateSystemModel(monitor));
			assertEquals(GATE_Q[i], trees[i].getQ_t(T), 1e-9, trees[i].getName());
		}
		// At 500 h the OR gives 1 − e^(−3e-4 · 500) = 1 − e^−0.15 ≈ 0.139.
		assertEquals(1 - Math.exp(-(L1 + L2) * 500), trees[0].getQ_t(500), 1e-9);
		// The OR of two constant-rate events keeps the hazard L1 + L2 at any time.
		assertEquals(L1 + L2, trees[0].geth_t(5), 1e-12);

		// a cyclic event failing with γ 0.1 at 0 and 500 h, or an immediate one with F(T) fixed
		CGenericBasicEvent c = Fixture.gbe(pack, "C", GBEmodels.CYCLIC), i = Fixture.gbe(pack, "I", GBEmodels.IMMEDIATE);
		c.setGamma(0.1);
		c.setN(2);
		i.setHImm(L1);
		i.setQImm(-1);
		CFaultTree t = tree("CI", CGateEvent.GateTypes.OR, c, i);
		t.setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
		t.setIntervalTime(10);
		t.setCalcValue(CSystemModel.CalcValues.F);
		assertTrue(t.evaluateSystemModel(monitor));
		// By 600 h both cyclic demands are past, giving 0.9² for C. The immediate event adds
		// e^(−L1·T) = e^−0.1 whatever the time, so F ≈ 1 − 0.81 · 0.905 ≈ 0.267.
		assertEquals(1 - 0.9 * 0.9 * Math.exp(-L1 * T), t.getF_t(600.0), 1e-9);
	}

	@Test
	void minimalCutSetsOfOrOfAnd() {
		CFaultTree t = orOfAnd();
		t.setCalcValue(CSystemModel.CalcValues.Q);
		assertTrue(t.evaluateSystemModel(monitor));
		// Cut sets are computed after the evaluation and fill the list that getPiList returns.
		assertTrue(t.determineAndCalculatePIs(monitor));
		CResultList pis = t.getPiList();
		// Both cut set values are checked to within 0.1 % of their own size.
		assertEquals(Q1, value(pis, "A"), 1e-3 * Q1);
		assertEquals(Q2 * Q3, value(pis, "B * C"), 1e-3 * Q2 * Q3);
		assertEquals(4, pis.toSeparatedString(null, ";").strip().split("\n").length, "title, header and two cut sets");
	}

	@Test
	void importancesOfUnavailability() {
		CFaultTree t = tree("T", CGateEvent.GateTypes.OR, a, b);
		t.setCalcValue(CSystemModel.CalcValues.Q);
		assertTrue(t.evaluateSystemModel(monitor));
		double q = t.getQ_mean();
		// The lists come back in the order of the requested types, which the indices 0 to 3 below
		// rely on.
		List l = t.calcImportanciesLists(monitor, List.of(CSystemModel.ImportanceTypes.PD_BE,
			CSystemModel.ImportanceTypes.CRI_BE, CSystemModel.ImportanceTypes.FV_BE, CSystemModel.ImportanceTypes.RAW_BE));
		assertEquals(4, l.size());
		// For A in OR(A, B), ∂Q/∂Q1 = 1 − Q2 ≈ 0.819.
		assertEquals(1 - Q2, value((CResultList) l.get(0), "A"), 1e-3);
		// Criticality is the partial derivative times Q1/Q.
		assertEquals(Q1 * (1 - Q2) / q, value((CResultList) l.get(1), "A"), 1e-3);
		// With A removed, Q falls to Q2, so Fussell-Vesely is 1 − Q2/q.
		assertEquals(1 - Q2 / q, value((CResultList) l.get(2), "A"), 1e-3);
		// With B certain the OR gives 1, so the value expected is 1/q − 1 ≈ 1/0.2592 − 1 ≈ 2.86.
		assertEquals(1 / q - 1, value((CResultList) l.get(3), "B"), 1e-3);
		assertEquals(q, t.getQ_mean(), 1e-15, "the model keeps its own result");
	}

	@Test
	void editsAreUndone() {
		CFaultTree t = orOfAnd();
		CGateEvent top = t.getTopEvent(), and = (CGateEvent) top.getInput(1);
		// Deleting G1 removes the gate with both of its inputs, leaving only A under the top
		// event.
		EditReturn er = t.deleteBranch(and);
		assertEquals(Editcodes.CHANGED, er.code);
		assertEquals(1, top.getNInputs());
		er.getUndo().undo();
		// The undo puts the same gate object back at index 1 and relinks its inputs to it.
		assertSame(and, top.getInput(1));
		assertSame(and, and.getInput(0).getParentGate());

		er = top.setType(CGateEvent.GateTypes.AND);
		er.getUndo().undo();
		er = b.setLambdaOp(1.0);
		er.getUndo().undo();
		assertTrue(t.evaluateSystemModel(monitor));
		// Q2 · Q3 ≈ 0.047, so Q ≈ 1 − 0.905 · 0.953 ≈ 0.138.
		assertEquals(1 - (1 - Q1) * (1 - Q2 * Q3), t.getQ_mean(), 1e-12);
	}

	@Test
	void invalidEditsAreRejected() {
		CFaultTree t = orOfAnd();
		CGateEvent top = t.getTopEvent(), and = (CGateEvent) top.getInput(1);
		assertEquals(Editcodes.OP_NOT_POSS, t.deleteBranch(top).code);
		assertEquals(Editcodes.OP_NOT_POSS, t.moveUp(and).code, "just below the top event");
		assertEquals(Editcodes.OP_NOT_POSS, t.exchangeBranch(top, and).code);
		EditReturn er = and.setM(3);
		assertEquals(Editcodes.NOT_CHANGED, er.code);
		// This refusal comes back as NOT_CHANGED with an error text rather than OP_NOT_POSS.
		assertTrue(er.text.startsWith("Error"));
		assertEquals(2, top.getNInputs());

		CFaultTree vote = tree("V", CGateEvent.GateTypes.COMBINATION, a, b, c);
		// m = 3 is accepted with three inputs. Deleting the third input leaves 3 out of 2, which
		// is refused only when the tree is evaluated.
		vote.getTopEvent().setM(3);
		vote.deleteBranch(vote.getTopEvent().getInput(2));
		assertFalse(vote.evaluateSystemModel(monitor), "3 out of 2 inputs");
	}

	@Test
	void notInitialisedEventsGiveNegativeResults() {
		CFaultTree t = tree("T", CGateEvent.GateTypes.AND, a, b);
		// Initialisation alone builds the BDDs without evaluating the basic events. The
		// steady-state run then fails and leaves negative values as the mark of missing results.
		assertNotNull(t.initSteadyStateEvaluation(monitor), "BDDs built, events not evaluated");
		assertFalse(t.calcSteadyState(monitor));
		assertTrue(t.getTopEvent().getQ_t() < 0);
		assertTrue(t.getQ_mean() < 0);
		assertTrue(t.evaluateSystemModel(monitor));
		b.setLambdaOp(5e-4);
		// Changing B's rate invalidates the tree again, so only a full evaluation gives a result:
		// Q1 · q(5e-4) ≈ 0.0952 · 0.393 ≈ 0.0375.
		assertFalse(t.calcSteadyState(monitor), "the change invalidated the tree");
		assertTrue(t.evaluateSystemModel(monitor));
		assertEquals(Q1 * q(5e-4), t.getQ_mean(), 1e-12);
	}

	@Test
	void xmlRoundTripKeepsStructureAndSettings() throws Exception {
		CFaultTree t = orOfAnd();
		t.setFTUnavailabilityAlgorithm(CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI);
		t.setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
		t.setIntervalTime(50);
		Element e = Fixture.roundTrip(t.marshalToXml("T"));
		CFaultTree r = new CFaultTree(pack, e, "R", x -> null);
		assertEquals(CProject.CreationStates.OK, r.getStatus());
		assertEquals(CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI, r.getFTUnavailabilityAlgorithm());
		assertEquals(CSystemModel.EvaluationModes.TRANSIENT, r.getEvaluationMode());
		assertEquals(50, r.getIntervalTime());
		// The mission time set by tree() comes back through the XML as well.
		assertEquals(T, r.getModelMissionTime());
		assertEquals("G1", ((CGateEvent) r.getTopEvent().getInput(1)).getName());
		assertTrue(r.evaluateSystemModel(monitor));
		assertEquals(1 - (1 - Q1) * (1 - Q2 * Q3), r.getQ_t(T), 1e-9);
	}

	@Test
	void treeIsBuiltAndUpdatedFromFtEvents() {
		// The description matches orOfAnd: OR of A and G1, where G1 is the AND of B and C.
		FtEvent g1 = new FtEvent(CGateEvent.GateTypes.AND, "G1", "B and C", 1, new FtEvent(b, ""), new FtEvent(c, ""));
		CFaultTree t = new CFaultTree(new FtEvent(CGateEvent.GateTypes.OR, "TE", "", 1, new FtEvent(a, ""), g1), pack, "T");
		assertEquals(CProject.CreationStates.OK, t.getStatus());
		pack.addModel(t);
		assertTrue(t.evaluateSystemModel(monitor));
		assertEquals(1 - (1 - Q1) * (1 - Q2 * Q3), t.getQ_mean(), 1e-12);

		CFaultTree r = tree("R", CGateEvent.GateTypes.AND, b, c);
		// U's second input refers to tree R, whose AND(B, C) gives the same Q as the G1 branch
		// above.
		CFaultTree u = new CFaultTree(new FtEvent(CGateEvent.GateTypes.OR, "TE", "", 1, new FtEvent(a, ""),
			new FtEvent("In", "R", "TE", "")), pack, "U");
		pack.addModel(u);
		assertTrue(u.evaluateSystemModel(monitor));
		assertEquals(1 - (1 - Q1) * (1 - Q2 * Q3), u.getQ_mean(), 1e-12);
		// the SiRF check of U leaves the cut sets of the referred tree as they are
		r.setFTEvaluationType(CFaultTree.FTEvaluationTypes.QUALITATIVE);
		((CTreeBasicEvent) r.getTopEvent().getInput(0)).setSuffix("1#");
		u.checkTreeToSIRF();
		// The suffix set on R's first event shows up in R's cut sets as B.1#.
		assertTrue(r.getPiList().toSeparatedString(null, ";").contains("B.1# * C"), r.getPiList().toSeparatedString(null, ";"));

		// The update replaces the whole structure with the single basic event A with suffix "1",
		// as the checks below confirm.
		t.updateFaultTree(new FtEvent(a, "1"));
		CGateEvent top = t.getTopEvent();
		assertEquals("T", top.getName());
		assertEquals(1, top.getNInputs());
		CTreeBasicEvent be = (CTreeBasicEvent) top.getInput(0);
		assertSame(a, be.getGenericBasicEvent());
		assertEquals("1", be.getSuffix());
	}
}
