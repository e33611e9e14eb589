/*
 * Exercises the Markov model screen on a two-state model written to a project file and then
 * opened: drawing, the evaluation settings dialog, steady-state and transient evaluation,
 * importances, exports, and mouse selection. Setup builds the model in code, with one edge
 * carrying the repairable event U from the initial state to a failed state that counts toward both
 * unavailability and occurrence rate. It then writes and opens that model, so p and mm belong to
 * the program's opened project. calc evaluates on the event dispatch thread and requires valid
 * values afterwards. transientCalc first switches to transient evaluation with 10 h steps.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CPackage;
import model.CSystemModel;
import model.Fixture;
import model.markov.CEdge;
import model.markov.CMarkovModel;
import model.markov.CState;
import view.HTMLFrame;

/**
 * The Markov model screen, from its file in a project opened in the program: one repairable
 * unit U (λ, μ = 1/T_rep), S --U--> S1 with S1 failed, so Q = λ/(λ+μ) and h = λ.
 */
@Timeout(60)
class MarkovPresenterTest {

	/**
	 * Q = 1e-3/0.101 ≈ 0.0099.
	 */
	static final double LAMBDA = 1e-3, MU = 0.1;

	@TempDir
	File dir;
	MarkovPresenter p;
	CMarkovModel mm;

	@BeforeEach
	void open() throws Exception {
		CPackage pack = Fixture.project("P", 1000);
		CMarkovModel m = new CMarkovModel(pack, "MM");
		pack.addModel(m);
		// The new model already holds one state at index 0, which serves as the working state.
		CState ok = (CState) m.getStates().get(0), failed = new CState(m);
		m.getStates().add(failed);
		failed.setContribUnavailability(true);
		failed.setContribOccurrenceRate(true);
		// The repair time is 1/MU = 10 h.
		m.getEdges().add(new CEdge(m, Fixture.repairable(pack, "U", LAMBDA, 1 / MU), ok, failed));
		Ui.open(Ui.write(pack, dir, m));
		p = Ui.activate("MM");
		mm = (CMarkovModel) p.getMember();
	}

	@AfterEach
	void close() throws Exception {
		Ui.close();
	}

	/** Evaluates as Calc > Evaluate does; the progress dialog closes when the task is done */
	void calc() throws Exception {
		Ui.edt(p::calc);
		assertTrue(mm.isValuesValid());
	}

	void transientCalc() throws Exception {
		Ui.edt(() -> {
			p.setTransientEvaluation();
			p.setIntervalTime(10);
		});
		calc();
	}

	@Test
	void opensAndDraws() throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Ui.edt(() -> {
			Graphics2D g = img.createGraphics();
			g.fillRect(0, 0, 400, 300);
			p.paintGraphic(g);
		});
		int inked = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				inked += img.getRGB(x, y) != 0xFFFFFFFF ? 1 : 0;
		// The image is filled white first, so more than 500 non-white pixels means the model was
		// drawn.
		assertTrue(inked > 500, "drawn pixels: " + inked);
		assertEquals(2, mm.getStates().size());
		assertTrue(p.getWidth100() > 0 && p.getHeight100() > 0);
	}

	@Test
	void evaluationSettingsAreKept() throws Exception {
		Ui.edt(p::editProperties);
		MMEvaluationPropertiesDialog d = Ui.window(MMEvaluationPropertiesDialog.class);
		Ui.edt(() -> {
			d.devideByPOkButton.doClick();
			d.calcFRadioButton.doClick();
			d.transientButton.doClick();
			d.timeIntervalField.setText("5");
			d.timeIntervalField.postActionEvent();
			d.markovCreateCompleteButton.doClick();
			// The settings are saved while the dialog is still open, and then checked after
			// reopening.
			Presenter.saveActive();
			d.dispose();
		});
		Ui.reopen();
		p = Ui.activate("MM");
		assertFalse(p.isMarkovFreqDevideByA());
		assertEquals(CSystemModel.CalcValues.F, p.getCalcValue());
		assertTrue(p.isTransient());
		assertEquals(5.0, p.getIntervalTime());
		assertEquals(CMarkovModel.MarkovModelEvaluationModes.COMPLETE, p.getMarkovModelEvaluationMode());
		Ui.edt(p::editProperties);
		MMEvaluationPropertiesDialog shown = Ui.window(MMEvaluationPropertiesDialog.class);
		// Reopening gives a new dialog instance, and it shows the saved choices.
		assertNotSame(d, shown);
		assertTrue(shown.devideByPOkButton.isSelected() && shown.calcFRadioButton.isSelected());
		Ui.edt(shown::dispose);
	}

	@Test
	void calcGivesQAndH() throws Exception {
		calc();
		assertEquals(LAMBDA / (LAMBDA + MU), mm.getQ_mean(), 1e-12);
		assertEquals(LAMBDA, mm.geth_mean(), 1e-12);
		assertEquals(LAMBDA / (LAMBDA + MU), ((CState) mm.getStates().get(1)).getPsteady(), 1e-12);
	}

	@Test
	void importancesOpenInHtmlFrameAndAreSaved() throws Exception {
		calc();
		// Ui.ALL answers every question asked along the way.
		Ui.answering(Ui.ALL, p::calcImportancies);
		HTMLFrame frame = Ui.window(HTMLFrame.class);
		assertNotNull(frame, "importance frame");
		assertTrue(Ui.find(frame, JEditorPane.class).getText().contains("U"));
		Ui.answeringDialogs(Ui.APPROVE, () -> Ui.findAll(frame, JButton.class).stream()
				.filter(b -> "Save...".equals(b.getText())).findFirst().get().doClick());
		List<String> lines = Files.readAllLines(new File(dir, "MM.imp").toPath());
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("U;")), lines.toString());
		Ui.edt(frame::dispose);
	}

	@Test
	void transientChartOpens() throws Exception {
		transientCalc();
		view.SafetyValuesChartFrame frame = Ui.get(p::createChart);
		assertNotNull(frame);
		Ui.edt(frame::dispose);
	}

	@Test
	void transientDataAreExported() throws Exception {
		transientCalc();
		Ui.edt(p::exportTransientData);
		List<String> lines = Files.readAllLines(new File(dir, "MM_transdata.tdf").toPath());
		// 1000 h in 10 h steps is 100 steps, so more than 100 lines are expected.
		assertTrue(lines.size() > 100, "one line per time step of 10 h in 1000 h: " + lines.size());
	}

	@Test
	void clickSelectsEdgeWhoseEventIsEdited() throws Exception {
		Ui.edt(() -> Presenter.setHeaderVisible(false));
		try {
			BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
			Ui.edt(() -> p.paintGraphic(img.createGraphics()));
			java.awt.Point s = ((MarkovPresenter.StateVisParams) ((CState) mm.getStates().get(0)).getVisParams()).position,
					t = ((MarkovPresenter.StateVisParams) ((CState) mm.getStates().get(1)).getVisParams()).position;
			// the drawing starts 10 below the hidden header
			click((s.x + t.x) / 2, (s.y + t.y) / 2 + 10);
			// The click lands on the edge between the two states, which selects its event U.
			assertEquals("U", p.getSelectedEvent().getName());
			// The value is changed through the presenter's editor callback, so it is undoable on
			// this screen.
			Ui.edt(() -> p.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.LAMBDAO, "0.002"));
			assertEquals(0.002, p.getSelectedEvent().getLambdaOp());
			Ui.edt(p::undo);
			assertEquals(LAMBDA, p.getSelectedEvent().getLambdaOp());
			// This point is 200 to the right of the failed state, away from anything drawn.
			click(t.x + 200, t.y);
			assertNull(p.getSelectedEvent(), "a click beside the drawing deselects");
		} finally {
			// The header is restored even when an assertion fails.
			Ui.edt(() -> Presenter.setHeaderVisible(true));
		}
	}

	void click(int x, int y) throws Exception {
		Ui.edt(() -> p.mouseClicked(new java.awt.event.MouseEvent(p.getGraphicComponent(), java.awt.event.MouseEvent.MOUSE_CLICKED,
				0, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1)));
	}

	@Test
	void importancesNeedValuesAndOneTaskRunsAtATime() throws Exception {
		boolean[] asked = {false};
		Ui.answering(pane -> {
			asked[0] = true;
			pane.setValue(javax.swing.JOptionPane.CANCEL_OPTION);
		}, p::calcImportancies);
		// Without a prior evaluation, calcImportancies shows no question.
		assertFalse(asked[0], "no importances before an evaluation");

		// While a progress monitor is set, another task counts as running, so calc does nothing
		// and the values stay invalid. The monitor is cleared in finally.
		Presenter.progressMonitor = Fixture.monitor();
		try {
			Ui.edt(p::calc);
			assertFalse(mm.isValuesValid(), "another task runs");
		} finally {
			Presenter.progressMonitor = null;
		}

		// With HQ, the evaluation includes occurrence rates.
		Ui.edt(() -> p.setCalcValue(CSystemModel.CalcValues.HQ));
		calc();
		List<?> selectable = p.getSelectableImportancies();
		assertTrue(selectable.contains(CSystemModel.ImportanceTypes.FV_GBE));
		// For occurrence rates, risk achievement worth is not offered, while Fussell-Vesely is.
		assertFalse(selectable.contains(CSystemModel.ImportanceTypes.RAW_GBE), "no risk achievement for occurrence rates");
	}
}
