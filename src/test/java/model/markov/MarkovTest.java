/*
 * Checks Markov models built by hand or converted from fault trees against the two-state formula
 * for repairable units. oneUnit() adds a failed state S1 and an edge from the initial state driven
 * by the generic event U. gate() evaluates a fault tree first and then asks it for the gate to
 * convert. Tests cover steady and transient unavailability, AND-gate conversion, export of failure
 * sequences, state naming with undo, and the XML round trip.
 */
package model.markov;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import model.CGenericBasicEvent;
import model.CMarkovChains;
import model.CPackage;
import model.CProject;
import model.CSystemModel;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.Fixture;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import model.faulttree.ITreeEvent;
import presenter.ProgressMonitor;

/**
 * Markov models of repairable units with failure rate λ and repair rate μ = 1/T_rep, each alone
 * unavailable with q = λ/(λ+μ).
 */
class MarkovTest {

	/**
	 * A single unit then has q = 1e-3 / 0.101 ≈ 0.0099.
	 */
	static final double LAMBDA = 1e-3, MU = 0.1;

	final CPackage pack = Fixture.project("P", 1000);
	final ProgressMonitor monitor = Fixture.monitor();
	/**
	 * The repair time 1/MU is 10 h.
	 */
	final CGenericBasicEvent unit = Fixture.repairable(pack, "U", LAMBDA, 1 / MU);

	/** @return the model S --U--> S1 with S1 failed */
	CMarkovModel oneUnit() {
		CMarkovModel mm = new CMarkovModel(pack, "MM");
		pack.addModel(mm);
		// A new model already holds its initial state at index 0. The failed state follows it and
		// is marked as counting toward both Q and h.
		CState ok = (CState) mm.states.get(0), failed = new CState(mm);
		mm.states.add(failed);
		failed.setContribUnavailability(true);
		failed.setContribOccurrenceRate(true);
		mm.edges.add(new CEdge(mm, unit, ok, failed));
		return mm;
	}

	/** @return the gate for Markov conversion of a tree whose top gate has one event per gbe */
	CGateEvent gate(CGateEvent.GateTypes type, CGenericBasicEvent... gbes) {
		CFaultTree tree = new CFaultTree(pack, "T", null);
		pack.addModel(tree);
		CGateEvent top = tree.getTopEvent();
		top.setType(type);
		for (CGenericBasicEvent g : gbes)
			tree.addBranch(top, new CTreeBasicEvent(tree, top, g), -1);
		assertTrue(tree.evaluateSystemModel(monitor));
		ITreeEvent fin = tree.determineFinalTopEventForMarkov(top);
		return (CGateEvent) fin;
	}

	@Test
	void oneRepairableUnitSteadyAndTransient() {
		CMarkovModel mm = oneUnit();
		assertEquals("S1", ((CState) mm.states.get(1)).getName());
		assertTrue(mm.evaluateSystemModel(monitor));
		assertEquals(LAMBDA / (LAMBDA + MU), mm.getQ_mean(), 1e-12);
		// The mean rate expected from the model is λ itself, 1e-3.
		assertEquals(LAMBDA, mm.geth_mean(), 1e-12);

		mm.setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
		mm.setModelMissionTime(1000);
		mm.setIntervalTime(1);
		assertTrue(mm.evaluateSystemModel(monitor));
		for (double t : new double[] {0, 10, 1000})
			assertEquals(LAMBDA / (LAMBDA + MU) * (1 - Math.exp(-(LAMBDA + MU) * t)), mm.getQ_t(t), 1e-9, "t=" + t);
	}

	@Test
	void andGateConvertsToMarkovModel() {
		CGenericBasicEvent b = Fixture.repairable(pack, "B", 2e-3, 5);
		CGateEvent and = gate(CGateEvent.GateTypes.AND, unit, b);
		CFaultTree tree = (CFaultTree) pack.getModel("T");
		CMarkovModel mm = and.convertToMarkovModel(monitor, tree, CGateEvent.GateToMarkovConversionTypes.PERMANENT, false);
		assertEquals("TE_MM", mm.getName());
		// Two units, each either working or failed, give 2² = 4 states.
		assertEquals(4, mm.states.size(), "ok, A failed, B failed, both failed");
		assertTrue(mm.evaluateSystemModel(monitor));
		// qb = 0.002 / 0.202 ≈ 0.0099, so the product is ≈ 9.8e-5. The two units are independent,
		// so the tree's Q must match it.
		double qa = LAMBDA / (LAMBDA + MU), qb = 2e-3 / (2e-3 + 0.2);
		assertEquals(qa * qb, mm.getQ_mean(), 1e-12);
		assertEquals(tree.getQ_mean(), mm.getQ_mean(), 1e-12);
	}

	@Test
	void markovChainsExport() {
		CGenericBasicEvent b = Fixture.repairable(pack, "B", 2e-3, 5), c = Fixture.repairable(pack, "C", 3e-3, 5);
		CGateEvent top = gate(CGateEvent.GateTypes.OR, unit);
		CFaultTree tree = (CFaultTree) pack.getModel("T");
		CGateEvent and = new CGateEvent(tree, top);
		and.setName("G1");
		and.setType(CGateEvent.GateTypes.AND);
		tree.addBranch(top, and, -1);
		tree.addBranch(and, new CTreeBasicEvent(tree, and, b), -1);
		tree.addBranch(and, new CTreeBasicEvent(tree, and, c), -1);
		// The final top event is fetched again because two branches were added after gate()
		// returned.
		CGateEvent fin = (CGateEvent) tree.determineFinalTopEventForMarkov(top);
		Element e = fin.exportMarkovChains(monitor, tree, CMarkovChains.FinalChainTypes.FINAL, false,
			CProject.getV6ProjectNamespace());
		// The three literals are U, B and C.
		assertEquals(3, e.getChild("Literals", e.getNamespace()).getChildren().size());
		List<String> chains = new ArrayList<>();
		for (Element chain : e.getChild("MarkovChains", e.getNamespace()).getChildren()) {
			String s = "";
			for (Element lit : chain.getChildren())
				s += lit.getText();
			chains.add(s);
		}
		chains.sort(null);
		assertEquals(List.of("BC", "CB", "U"), chains, "failure sequences of OR(U, AND(B, C))");
	}

	@Test
	void stateRulesAndUndo() {
		CMarkovModel mm = oneUnit();
		CState failed = (CState) mm.states.get(1);
		// The initial state already holds the name S, so the rename is refused. With S and S1 in
		// use, the next unique name is S2.
		assertEquals(Editcodes.OP_NOT_POSS, failed.setName("S").code);
		assertEquals("S2", mm.createUniqueName("S"));
		EditReturn er = failed.setName("Failed");
		assertSame(failed, mm.getState("Failed"));
		er.getUndo().undo();
		assertEquals("S1", failed.getName());
		er = failed.setP0(1.0);
		assertTrue(mm.evaluateSystemModel(monitor));
		er.getUndo().undo();
		// Undoing the P0 edit restores the failed state's initial probability to 0.
		assertEquals(0.0, failed.getP0());
		// The edges are copied into an ArrayList so they can be compared as a list.
		assertEquals(List.of(mm.edges.get(0)), new ArrayList<>(mm.getEdgesTo(failed)));
		assertTrue(mm.getEdgesFrom(failed).isEmpty());

		CMarkovModel v = new CMarkovModel(pack, "V");
		pack.addModel(v);
		for (int q : new int[] {200, 684, 116}) { // 0.2 + 0.684 + 0.116 is 1 up to rounding
			CState t = new CState(v);
			v.states.add(t);
			// Each condition gets its own new state, so the initial state of V branches three
			// ways.
			v.edges.add(new CEdge(v, Fixture.condition(pack, "C" + q, q / 1000.0), (CState) v.states.get(0), t));
		}
		assertTrue(v.evaluateSystemModel(monitor));
	}

	@Test
	void xmlRoundTripKeepsStatesAndEdges() throws Exception {
		CMarkovModel mm = oneUnit();
		((CState) mm.states.get(0)).setP0(0.5);
		((CState) mm.states.get(1)).setP0(0.5);
		mm.setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
		mm.setIntervalTime(1);
		Element e = Fixture.roundTrip(mm.marshalToXml("MM"));
		CMarkovModel r = new CMarkovModel(pack, e, "R", x -> null);
		assertEquals(CProject.CreationStates.OK, r.getStatus());
		assertEquals(2, r.states.size());
		CEdge edge = (CEdge) r.edges.get(0);
		assertSame(unit, edge.getGenericBasicEvent());
		assertTrue(r.getState("S1").isContribUnavailability());
		assertTrue(r.evaluateSystemModel(monitor));
		double q = LAMBDA / (LAMBDA + MU);
		// With P0 split evenly, q(10) = q + (0.5 − q) · e^−1.01 ≈ 0.0099 + 0.4901 · 0.364 ≈ 0.188.
		assertEquals(q + (0.5 - q) * Math.exp(-(LAMBDA + MU) * 10), r.getQ_t(10.0), 1e-9);
	}
}
