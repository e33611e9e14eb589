/*
 * Exercises ComponentPresenter on a project holding one new component C. Setup writes and opens
 * the project, activates C's presenter and keeps its CComponent. add() appends a Weibull failure
 * mode through the presenter, as the menu item does. The tests call the presenter's change
 * handlers with text as a user would type it into the panels. They then read the model to check
 * the values, the undo steps, the chart's series, saving and reopening, and cut and paste of a
 * mode.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CPackage;
import model.Fixture;
import model.component.CComponent;
import model.component.CWeibullFailureMode;
import presenter.ComponentPresenter.ComponentCheckboxes;
import presenter.ComponentPresenter.ComponentDoubleValues;
import presenter.ComponentPresenter.FailureModeDoubleValues;
import presenter.ComponentPresenter.FailureModeStringValues;
import view.ComponentChartFrame;

/**
 * The component editor on a new component C (one default Weibull mode) opened in the program;
 * failure modes are added as Edit > Add Weibull failure mode does and edited as the properties
 * panels do.
 */
@Timeout(60)
class ComponentPresenterTest {

	@TempDir
	File dir;
	ComponentPresenter p;
	CComponent c;

	@BeforeEach
	void open() throws Exception {
		CPackage pack = Fixture.project("P", 1000);
		CComponent comp = new CComponent(pack, "C");
		pack.addModel(comp);
		Ui.open(Ui.write(pack, dir, comp));
		// The presenter and its model are looked up by name, so savedModeIsReopened looks them up
		// again the same way after Ui.reopen().
		p = Ui.activate("C");
		c = (CComponent) p.getMember();
	}

	@AfterEach
	void close() throws Exception {
		Ui.close();
	}

	/** @return the Weibull mode added and selected, as the menu item does */
	CWeibullFailureMode add() throws Exception {
		Ui.edt(p::addWeibullEvent);
		// The new mode is read at the last index, so with the default mode present the first add()
		// returns index 1.
		return (CWeibullFailureMode) c.getFailureMode(c.getNFailureModes() - 1);
	}

	void set(FailureModeDoubleValues v, String text) throws Exception {
		Ui.edt(() -> p.failureModeDoubleValueChanged(v, text));
	}

	@Test
	void addWeibullModeIsUndone() throws Exception {
		add();
		assertEquals(2, c.getNFailureModes());
		Ui.edt(p::undo);
		assertEquals(1, c.getNFailureModes());
	}

	@Test
	void modeParametersAreEditedAndUndone() throws Exception {
		CWeibullFailureMode m = add();
		set(FailureModeDoubleValues.WEIBULL_LAMBDA, "2e-4");
		set(FailureModeDoubleValues.WEIBULL_K, "1.5");
		Ui.edt(() -> p.failureModeStringValueChanged(FailureModeStringValues.EVENTNAME, "Wear"));
		assertEquals(2e-4, m.getLambda());
		assertEquals(1.5, m.getK());
		assertEquals("Wear", m.getName());
		// The two undos take back the name and then the k change, so k returns to 1.0. λ keeps
		// 2e-4 because its own step is not undone.
		Ui.edt(p::undo);
		Ui.edt(p::undo);
		assertEquals(1.0, m.getK());
		assertEquals(2e-4, m.getLambda());
	}

	@Test
	void componentDataAreEditedAndUndone() throws Exception {
		Ui.edt(() -> {
			p.componentCheckboxStateChanged(ComponentCheckboxes.REPAIRABLE, true);
			p.componentDoubleValueChanged(ComponentDoubleValues.LIFETIME, "20000");
			p.componentDoubleValueChanged(ComponentDoubleValues.TCHECK, "500");
			p.componentDoubleValueChanged(ComponentDoubleValues.TREPAIR, "8");
		});
		assertTrue(p.isRepairable());
		assertEquals(20000, p.getComponentLifetime());
		assertEquals(500, p.getTCheck());
		assertEquals(8, p.getTRepair());
		// Undo and the read run in one block, so the value read is the one right after the undo.
		// Only the TREPAIR step is taken back, to some value other than 8.
		double tRepair = Ui.get(() -> {
			p.undo();
			return p.getTRepair();
		});
		assertNotEquals(8, tRepair);
	}

	@Test
	void chartFrameHasTheNaturalSeries() throws Exception {
		Ui.edt(p::calc);
		ComponentChartFrame frame = Ui.get(p::createComponentChart);
		// After calc() the frame is expected to carry eleven series check boxes. It is disposed so
		// that no window outlives the test.
		assertEquals(11, Ui.findAll(frame.getContentPane(), JCheckBox.class).size(), "a check box per series over T");
		Ui.edt(frame::dispose);
	}

	@Test
	void savedModeIsReopened() throws Exception {
		add();
		set(FailureModeDoubleValues.WEIBULL_LAMBDA, "2e-4");
		Ui.edt(Presenter::saveActive);
		Ui.reopen();
		p = Ui.activate("C");
		c = (CComponent) p.getMember();
		assertEquals(2, c.getNFailureModes());
		assertEquals(2e-4, ((CWeibullFailureMode) c.getFailureMode(1)).getLambda());
	}

	@Test
	void mttfCutPasteAndRefusedT0() throws Exception {
		CWeibullFailureMode m = add();
		set(FailureModeDoubleValues.WEIBULL_MU, "2000");
		// Entering 2000 for WEIBULL_MU leaves λ at 1/2000 = 5e-4.
		assertEquals(1 / 2000.0, m.getLambda(), 1e-15, "λ = 1/MTTF");
		set(FailureModeDoubleValues.WEIBULL_K, "0.5");
		set(FailureModeDoubleValues.WEIBULL_T0, "100");
		// With k = 0.5 the t0 of 100 is refused and t0 stays 0. So the following undo takes back
		// the k change, returning k to 1.0, rather than a t0 step.
		assertEquals(0.0, m.getT0(), "t0 > 0 needs k >= 1");
		Ui.edt(p::undo);
		assertEquals(1.0, m.getK(), "the refused t0 left no undo step");
		// cut() returns non-null for the selected mode and removes it. paste() puts back a mode
		// whose λ is still 1/2000.
		assertNotNull(Ui.get(p::cut));
		assertEquals(1, c.getNFailureModes());
		Ui.edt(p::paste);
		assertEquals(2, c.getNFailureModes());
		assertEquals(1 / 2000.0, ((CWeibullFailureMode) c.getFailureMode(1)).getLambda(), 1e-15);
	}
}
