/*
 * Tests EventTreePresenter on a tree ET built in code. It has two conditions, C1 and C2, with one
 * case each, so the root crotch on C1 branches into crotches on C2 and then into four damages.
 * Setup writes and opens the project and activates ET. root() and damage() navigate the
 * consequence structure, and select() sets the selection through the presenter. Each test edits
 * through presenter actions or the model properties panel, then checks the model, the undo history
 * and, in calcGivesRisk, the computed risk against a hand formula.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CPackage;
import model.Fixture;
import model.eventtree.CCase;
import model.eventtree.CCondition;
import model.eventtree.CCrotch;
import model.eventtree.CDamage;
import model.eventtree.CEventTree;

/**
 * The event tree editor on a tree opened in the program: condition C1 with case F (q 0.1), then
 * C2 with case G (q 0.3); the four damages are "Default" (severity 1). Selections are made as a
 * click on the drawing makes them (selectObject), edits through the presenter's actions.
 */
@Timeout(60)
class EventTreePresenterTest {

	static final double QF = 0.1, QG = 0.3;

	@TempDir
	File dir;
	EventTreePresenter p;
	CEventTree et;

	@BeforeEach
	void open() throws Exception {
		CPackage pack = Fixture.project("P", 1000);
		CEventTree t = new CEventTree(pack, "ET");
		pack.addModel(t);
		CCondition c1 = new CCondition(t, "C1"), c2 = new CCondition(t, "C2");
		t.insertCondition(null, c1);
		t.insertCondition(c1, c2);
		// With one case per condition, each crotch has two branches: the case and the final not
		// branch.
		t.addCase(c1, new CCase(t, Fixture.condition(pack, "F", QF)), -1);
		t.addCase(c2, new CCase(t, Fixture.condition(pack, "G", QG)), -1);
		// N is a non-repairable basic event and not a condition. refusedEditsChangeNothing uses it
		// to check that a case cannot be set to it.
		Fixture.nonrep(pack, "N", 1e-4);
		Ui.open(Ui.write(pack, dir, t));
		p = Ui.activate("ET");
		et = (CEventTree) p.getMember();
	}

	@AfterEach
	void close() throws Exception {
		Ui.close();
	}

	CCrotch root() {
		return (CCrotch) et.getFirstConsequence();
	}

	/** @return the damage after the i-th branch of C1 and the j-th of C2 (the last is "not") */
	CDamage damage(int i, int j) {
		// Follows consequence i of the root to the C2 crotch there, then takes its consequence j.
		// With one case per condition, both indices run from 0 to 1.
		return (CDamage) ((CCrotch) root().getConsequence(i)).getConsequence(j);
	}

	void select(Object o) throws Exception {
		Ui.edt(() -> p.selectObject(o));
	}

	@Test
	void addCaseIsUndone() throws Exception {
		select(root());
		Ui.edt(p::addCase);
		assertEquals(2, et.getCondition("C1").getNCases());
		// The new C1 case adds a branch to the root crotch, giving 3 consequences: two cases and
		// the not branch.
		assertEquals(3, root().getNConsequences());
		Ui.edt(p::undo);
		assertEquals(1, et.getCondition("C1").getNCases());
	}

	@Test
	void addCondition() throws Exception {
		select(root());
		// The name prompt that addCondition raises is answered with C3.
		Ui.answering(Ui.input("C3"), p::addCondition);
		assertEquals(3, et.getNConditions());
		assertNotNull(et.getCondition("C3"));
	}

	@Test
	void moveConditionRightAndUndo() throws Exception {
		select(root());
		// Moving C1 right puts C2 first, both in the condition list and at the root crotch. One
		// undo restores the order.
		Ui.edt(() -> p.move(ProjectModelPresenter.Directions.RIGHT));
		assertEquals("C2", et.getCondition(0).getName());
		assertEquals("C2", root().getCondition().getName());
		Ui.edt(p::undo);
		assertEquals("C1", et.getCondition(0).getName());
	}

	@Test
	void copyAndPasteDamage() throws Exception {
		select(damage(0, 0));
		// The new generic damage Big replaces Default on damage (0, 0) only. Copy and paste carry
		// it to (1, 1), and undo gives (1, 1) back Default.
		Ui.answering(Ui.input("Big"), p::newGenDamage);
		assertEquals("Big", damage(0, 0).getGenericDamage().getName());
		Ui.edt(p::copy);
		select(damage(1, 1));
		Ui.edt(p::paste);
		assertEquals("Big", damage(1, 1).getGenericDamage().getName());
		Ui.edt(p::undo);
		assertEquals("Default", damage(1, 1).getGenericDamage().getName());
	}

	@Test
	void severityChangeIsUndone() throws Exception {
		select(damage(0, 1));
		// Severity belongs to the generic damage Default, which all four damages share. So the
		// change is read through et.getGenericDamage and not from the selected damage.
		Ui.edt(() -> p.genDamageDoubleValueChanged(EventTreePresenter.GenericDamageDoubleValues.DAMAGE_EQUIV, "5"));
		assertEquals(5.0, et.getGenericDamage("Default").getSeverity());
		Ui.edt(p::undo);
		assertEquals(1.0, et.getGenericDamage("Default").getSeverity());
	}

	/** THR or risk mode and their values through the model's properties panel (nothing selected) */
	void riskMode(double frequency) throws Exception {
		// With nothing selected, the model properties panel is shown. Its risk button and
		// frequency field are driven here as a user would drive them.
		select(null);
		Ui.edt(() -> {
			Ui.find(p.modelPropertiesPanel, JRadioButton.class, "calcRiskButton").doClick();
			JTextField f = Ui.find(p.modelPropertiesPanel, JTextField.class, "actFreqValue");
			f.setText(Double.toString(frequency));
			f.postActionEvent();
		});
	}

	@Test
	void thrAndRiskMode() throws Exception {
		assertTrue(p.isCalcTHR());
		Ui.edt(() -> {
			JTextField f = Ui.find(p.modelPropertiesPanel, JTextField.class, "maxRiskValue");
			f.setText("1e-5");
			f.postActionEvent();
		});
		assertEquals(1e-5, p.getMaxRisk());
		riskMode(0.01);
		assertTrue(p.isCalcRisk());
		assertEquals(0.01, p.getActFrequency());
		// After switching to risk mode, the tolerable risk of 1e-5 set earlier reads as -1.
		assertEquals(-1, p.getMaxRisk(), "no tolerable risk in risk mode");
	}

	@Test
	void calcGivesRisk() throws Exception {
		select(damage(1, 1));
		// Damage (1, 1) lies on the path through both not branches, with probability (1 − 0.1)(1 −
		// 0.3) = 0.63. Naming it No Damage leaves the other paths with 0.37, so the risk is 0.01 ×
		// 0.37 = 0.0037.
		Ui.edt(() -> p.damageNameComboBoxStateChanged("No Damage"));
		riskMode(0.01);
		Ui.edt(p::calc);
		assertEquals(0.01 * (1 - (1 - QF) * (1 - QG)), et.getRisk(), 1e-12);
	}

	@Test
	void savedEditsAreReopened() throws Exception {
		select(root());
		Ui.edt(p::addCase);
		select(damage(0, 0));
		Ui.answering(Ui.input("Big"), p::newGenDamage);
		Ui.edt(Presenter::saveActive);
		Ui.reopen();
		p = Ui.activate("ET");
		et = (CEventTree) p.getMember();
		assertEquals(2, et.getCondition("C1").getNCases());
		assertEquals("Big", damage(0, 0).getGenericDamage().getName());
	}

	@Test
	void refusedEditsChangeNothing() throws Exception {
		select(root());
		// Every refused step in this test must leave the model unchanged and add no undo step,
		// which canUndo() confirms at the end.
		Ui.edt(p::delete);
		assertEquals(2, et.getNConditions(), "a condition with cases is not deleted");
		select(root().getCondition().getCase(0));
		Ui.edt(() -> p.gbeNameComboBoxStateChanged("N"));
		assertEquals("F", et.getCondition("C1").getCase(0).getGenericBasicEvent().getName(), "N is no condition");
		CDamage d = damage(0, 0);
		select(d);
		assertNull(Ui.get(p::cut), "a damage is not cut");
		Ui.edt(p::delete);
		assertSame(d, damage(0, 0), "nor deleted");
		select(null);
		Ui.edt(p::addCase);
		assertEquals(1, et.getCondition("C1").getNCases(), "no crotch selected");
		Ui.edt(() -> p.visIntegerValueChanged(EventTreePresenter.VisIntegerValues.ConditionWidth, "20"));
		// 20 lies outside the 50 to 200 that is accepted, so the width stays at 150.
		assertEquals(150, p.getConditionWidth(), "the loader takes 50 to 200 only");
		assertFalse(p.canUndo());
	}
}
