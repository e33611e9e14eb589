/*
 * Builds a two-condition event tree through the model's edit API and checks risk, tolerable hazard
 * rate, rejected edits and undo. tree() inserts C1, then C2 under it, and attaches F and G as
 * cases. It then adds the generic damage Minor and assigns a damage to each of the four leaves. A
 * test then calls calcSteadyState, which returns false on an invalid tree and leaves the risk at
 * −1.
 */
package model.eventtree;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import model.CGenericBasicEvent;
import model.CPackage;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.Fixture;
import presenter.ProgressMonitor;

/**
 * Event tree with the conditions C1 (case F, q=0.1) and C2 (case G, q=0.2). The path F, G ends in
 * "Default" (severity 1), the path not F, G in "Minor" (severity 0.5), all others in "No Damage".
 */
class EventTreeTest {

	/**
	 * RISK = 0.1 · 0.2 · 1 + 0.9 · 0.2 · 0.5 = 0.02 + 0.09 = 0.11.
	 */
	static final double QF = 0.1, QG = 0.2, RISK = QF * QG + (1 - QF) * QG * 0.5;

	final CPackage pack = Fixture.project("P", 1000);
	final ProgressMonitor monitor = Fixture.monitor();
	final CGenericBasicEvent f = Fixture.condition(pack, "F", QF), g = Fixture.condition(pack, "G", QG);

	/** @return the event tree described above */
	static CEventTree tree(CPackage pack, CGenericBasicEvent f, CGenericBasicEvent g) {
		CEventTree et = new CEventTree(pack, "ET");
		pack.addModel(et);
		CCondition c1 = new CCondition(et, "C1"), c2 = new CCondition(et, "C2");
		// C1 goes in with no predecessor, then C2 relative to C1; both conditions must exist
		// before the cases are added.
		assertEquals(Editcodes.CHANGED, et.insertCondition(null, c1).code);
		assertEquals(Editcodes.CHANGED, et.insertCondition(c1, c2).code);
		assertEquals(Editcodes.CHANGED, et.addCase(c1, new CCase(et, f), -1).code);
		assertEquals(Editcodes.CHANGED, et.addCase(c2, new CCase(et, g), -1).code);
		CGenericDamage minor = new CGenericDamage(et, "Minor");
		et.addGenericDamage(minor);
		minor.setSeverity(0.5);
		// The root splits by C1 and each child by C2, forming a 2×2 grid of leaves. damages[i][j]
		// sets leaf j of branch i, with index 0 as the branch where the case occurs.
		CCrotch root = (CCrotch) et.getFirstConsequence();
		String[][] damages = {{"Default", "No Damage"}, {"Minor", "No Damage"}};
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				((CDamage) ((CCrotch) root.getConsequence(i)).getConsequence(j))
					.setGenericDamage(et.getGenericDamage(damages[i][j]));
		return et;
	}

	@Test
	void riskAndTolerableRate() {
		CEventTree et = tree(pack, f, g);
		et.setMaxRisk(1e-6);
		assertTrue(et.calcSteadyState(monitor));
		assertEquals(RISK, et.getRisk(), 1e-15);
		// THR = maximum risk / risk = 1e-6 / 0.11 ≈ 9.09e-6.
		assertEquals(1e-6 / RISK, et.getTHR(), 1e-15);
		// The share of the Minor path is 0.09/0.11, so 1e-6 · 0.818 ≈ 8.18e-7.
		assertEquals(1e-6 * (1 - QF) * QG * 0.5 / RISK, et.getMaxDamageRisk(), 1e-15, "path not F, G at the THR");

		et.setEventTreeMode(CEventTree.EventTreeModes.CALC_RISK);
		et.setActFrequency(0.5);
		assertEquals(-1, et.getRisk(), "a change invalidates the result");
		assertTrue(et.calcSteadyState(monitor));
		// In CALC_RISK mode the risk scales with the activation frequency: 0.5 · 0.11 = 0.055.
		assertEquals(0.5 * RISK, et.getRisk(), 1e-15);
	}

	@Test
	void invalidCasesAreRejected() {
		CEventTree et = tree(pack, f, g);
		CCondition c1 = et.getCondition("C1");
		assertEquals(Editcodes.OP_NOT_POSS, et.insertCondition(c1, new CCondition(et, "C2")).code, "name is used");
		assertEquals(Editcodes.OP_NOT_POSS, et.addCase(c1, c1.getCase(0), -1).code);
		// Once the root crotch is set to always, no branch can take a new case. The undo below
		// restores the branching before the later edits.
		EditReturn always = ((CCrotch) et.getFirstConsequence()).setAlways(true);
		assertEquals(Editcodes.NOT_CHANGED, et.addCase(c1, new CCase(et, g), -1).code, "no branch takes the case");
		assertEquals(1, c1.getNCases());
		always.getUndo().undo();
		assertEquals(Editcodes.OP_NOT_POSS, et.getGenericDamage("Minor").setSeverity(-1).code);

		g.setConditionEvent(false);
		assertFalse(et.calcSteadyState(monitor), "G is no condition event");
		g.setConditionEvent(true);
		// C1 now carries F with 0.1 and G with 0.95, summing to 1.05.
		g.setQImm(0.95);
		assertTrue(et.addCase(c1, new CCase(et, g), -1).code == Editcodes.CHANGED);
		assertFalse(et.calcSteadyState(monitor), "probabilities of C1 sum up to more than 1");
		assertEquals(-1, et.getRisk());
	}

	@Test
	void editsAreUndone() {
		CEventTree et = tree(pack, f, g);
		CCondition c2 = et.getCondition("C2");
		EditReturn er = et.addCase(c2, new CCase(et, f), 0);
		assertEquals(2, c2.getNCases());
		er.getUndo().undo();
		er = et.removeCase(c2, c2.getCase(0));
		assertEquals(0, c2.getNCases());
		er.getUndo().undo();
		er = et.getGenericDamage("Minor").setSeverity(0.9);
		er.getUndo().undo();
		assertEquals(1, c2.getNCases());
		// After both undos, the first C2 crotch has its two consequences again.
		assertEquals(2, ((CCrotch) ((CCrotch) et.getFirstConsequence()).getConsequence(0)).getNConsequences());
		assertTrue(et.calcSteadyState(monitor));
		assertEquals(RISK, et.getRisk(), 1e-15);

		et.removeCase(c2, c2.getCase(0));
		assertEquals(Editcodes.CHANGED, et.removeCondition(c2).code);
		CCrotch root = (CCrotch) et.getFirstConsequence();
		// After C2 is removed, the children of the root point back to the root as their parent.
		assertSame(root, root.getConsequence(0).getParentCrotch());
	}
}
