package model;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.faulttree.CFaultTree;
import model.faulttree.CFaultTree.FTUnavailabilityModes;
import model.markov.CMarkovModel;

import org.jdom2.Element;

import presenter.Presenter;
import presenter.ProgressMonitor;

import view.MainWindow;
import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Abstract class for all systems (CFaultTree or CMarkovModel).
 */
public abstract class CSystemModel extends CModel implements ITopEvent
{
	/**
	 * Value that shall be calculated: failure frequency F, unavailability Q or occurence
	 * frequency h.
	 */
	public static enum CalcValues {
		/** Calculation of failure frequency F.*/
		F, 
		
		/** Calculation of unavailability Q.*/
		Q, 
		
		/** Calculation of occurrence frequency h.*/
		HQ };
		
	/**
	 * Modes how to evaluate model.
	 */
	public static enum EvaluationModes { 
		/** Steady state evaluation (single run).*/
		STEADYSTATE, 
		
		/** Transient evaluation (multiple runs).*/
		TRANSIENT };

	/**
	 * Types of importance, in the order of importanceTypeNames.
	 */
	public static enum ImportanceTypes {
		/** Partial derivatives of BEs (Birnbaum importance).*/
		PD_BE,
		/** Partial derivatives of GBEs.*/
		PD_GBE,
		/** Criticality importance of BEs.*/
		CRI_BE,
		/** Criticality importance of GBEs.*/
		CRI_GBE,
		/** Risk reduction of BEs.*/
		RR_BE,
		/** Risk reduction of GBEs.*/
		RR_GBE,
		/** Risk reduction worth of BEs.*/
		RRW_BE,
		/** Risk reduction worth of GBEs.*/
		RRW_GBE,
		/** Fussel-Veseley importance of BEs.*/
		FV_BE,
		/** Fussel-Veseley importance of GBEs.*/
		FV_GBE,
		/** Risk achievement of BEs.*/
		RA_BE,
		/** Risk achievement of GBEs.*/
		RA_GBE,
		/** Risk achievement worth of BEs.*/
		RAW_BE,
		/** Risk achievement worth of GBEs.*/
		RAW_GBE };


	/** List of names for importance types.*/
	private static String[] importanceTypeNames = {
		"Partial derivatives of BEs (Birnbaum importance) ",
		"Partial derivatives of GBEs ",
		"Criticality importance of BEs ",
		"Criticality importance of GBEs ",
		"Risk reduction of BEs ",
		"Risk reduction of GBEs ",
		"Risk reduction worth of BEs ",
		"Risk reduction worth of GBEs ",
		"Fussel-Veseley importance of BEs ",
		"Fussel-Veseley importance of GBEs ",
		"Risk achievement of BEs ",
		"Risk achievement of GBEs ",
		"Risk achievement worth of BEs ",
		"Risk achievement worth of GBEs "
		};

	/**
	 * @param type an importance type
	 * @return the name of the importance type, as used in the titles of the result lists
	 */
	public static String getImportanceTypeName(CSystemModel.ImportanceTypes type) {
		return importanceTypeNames[type.ordinal()].trim();
	}

	/** Smallest normal double value.*/
	protected static final double DOUBLEH = Double.MIN_NORMAL;
	
	/** Format symbols for number format with dot as decimal separator.*/
	private static final DecimalFormatSymbols formatSymbols;
	
	/** Number format for fixed point output numbers in system model.*/
	private static final DecimalFormat fixedFormat;
	
	/** Number format for exponential output numbers in system model.*/
	private static final DecimalFormat expFormat;

	/** Minimum interval.*/
	public static final int MINIMUM_INTERVAL = 10;
	
	/** Value that shall be calculated.*/
	public CSystemModel.CalcValues calcValue = CSystemModel.CalcValues.HQ;

	/** Evaluation mode.*/
	public CSystemModel.EvaluationModes evalMode = CSystemModel.EvaluationModes.STEADYSTATE;
	
	/** Interval size in h for transient evaluation.*/
	public double dt = -1.0;
	
	/** Mission time of model in h (<= 0 means get value from project).*/
	public double modelMissionTime = -1.0;
	
	/** Set of all GBEs that are evaluated.*/
	public HashSet evalGBEs;
	
	/** List of all important generic basic events.*/
	private ArrayList impGBEList;
	
	/** List of all important basic events.*/
	private ArrayList impBEList;
	
	/** List of all unique (i.e. not negated) important basic events.*/
	private ArrayList uniqueImpBEList;

	/** Reference value of system for importance calculation.*/
	private double importanceValue;

	/** Flag that importance calculation is running.*/
	private static boolean importanceCalcOngoing = false;

	/** Flag that minimize calculation is running.*/
	private static boolean minimizeCalc = false;
	
	/** Mean value of failure rate h in [/h].*/
	public double h_mean = -1.0;

	/**
	 * Mean value of system unavailability Q for time T.
	 */
	protected double q_mean = -1.0;

	/**
	 * Maximum value of system unavailability Q.
	 */
	protected double q_max = -1.0;

	/** Top-event probability F(T).*/
	private double fValue = -1.0;
	
	/** Number of steps in transient evaluation.*/
	public int nSteps = -1;

	/** Time vector for transient evaluation.*/
	private double[] timeVect;
	
	/** Failure rate w(t) in [/h].*/
	private double[] wTrans;
	
	/** Unavailability q(t).*/
	private double[] qTrans;
	
	/** Top-event density f(t).*/
	private double[] fDensity;
	
	/** Cumulated probability F(t).*/
	private double[] fCumulative;
	
	/** Failure frequency h(t) in [/h].*/
	private double[] hTrans;
	
	/** Accumulator for mean value in transient evaluation. */
	private double meanAccumulator;
	
	/** Results of risk reduction (RR) for basic events.*/
	private double[] rrBEValues;

	/** Results of risk reduction (RR) for generic basic events.*/
	private double[] rrGBEValues;

	/** Results of risk achievement (RA) for basic events.*/
	private double[] raBEValues;

	/** Results of risk achievement (RA) for generic basic events.*/
	private double[] raGBEValues;

	/** Results of partial derivatives for basic events.*/
	private double[] pdBEValues;

	/** Results of partial derivatives for generic basic events.*/	
	private double[] pdGBEValues;


	static {
		// The decimal point is a dot whatever the default locale is. Example: fixedFormat shows
		// 0.123456 as "0.1235", and expFormat shows 0.000123 as "1.23E-04".
		formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setDecimalSeparator('.');
		fixedFormat = new DecimalFormat();
		fixedFormat.applyPattern("0.0000");
		fixedFormat.setDecimalFormatSymbols(formatSymbols);
		expFormat = new DecimalFormat();
		expFormat.applyPattern("0.00E00");
		expFormat.setDecimalFormatSymbols(formatSymbols);
	}

	/**
	 * Creates new SystemModel for project cp
	 */
	public CSystemModel(CPackage cp, String modelName, boolean temporary) {
		super(cp, modelName, temporary);
	}


	/**
	 * Creates new SystemModel for package cp with model name modelName from JDom element element.
	 * The system model parameters are read from the child element systemModelParams or, if missing,
	 * from the legacy data elements.
	 */
	public CSystemModel(CPackage cp, Element element, String modelName)
	{
		super(cp, element, modelName);
		// If the base construction failed, its status is kept and no parameters are read.
		if (status != CProject.CreationStates.OK)
			return;
		boolean legacy = cp.project.legacy;
		if (this.loadModelParams(element))
			status = CProject.CreationStates.OK;
		else
			status = CProject.CreationStates.NOK;
	}


	@Override
	public boolean reload(Element element) 
	{
		if (!super.reload(element))
			return false;

		return this.loadModelParams(element);
	}


	/**
	 * Loads DT, EvaluationMode and calcVal from legacy data elements.
	 */
	private boolean loadLegacyData(Element element)
	{
		@SuppressWarnings("unchecked")
		List<Element> le = element.getChildren("data", element.getNamespace());
		for (Element elem : le) {
			if (elem == null) 
				continue;
			String key = elem.getAttributeValue("key");
			if (key == null)
				continue;
			switch (key.toUpperCase()) {
			// continue targets the for loop, so each data element sets at most one field.
			// Unrecognized text leaves the field unchanged.
			case "EVALUATIONMODE":
				if (elem.getText().toUpperCase().equals("STEADYSTATE")) {
					this.evalMode = CSystemModel.EvaluationModes.STEADYSTATE;
					continue;
				}
				if (elem.getText().toUpperCase().equals("TRANSIENT")) {
					this.evalMode = CSystemModel.EvaluationModes.TRANSIENT;
					continue;
				}
				continue;
			case "DT":
				// Unparsable text resets dt to -1, which evaluation treats as not set.
				try {
					this.dt = Double.parseDouble(elem.getText());
				} catch (NumberFormatException ex) {
					this.dt = -1.0;
				}
				continue;
			case "CALCVAL":
				switch (elem.getText().toUpperCase()) {
				case "F":
					this.calcValue = CSystemModel.CalcValues.F;
					continue;
				// "H" stands for HQ, matching what marshalToXml writes.
				case "H":
					this.calcValue = CSystemModel.CalcValues.HQ;
					continue;
				case "Q":
					this.calcValue = CSystemModel.CalcValues.Q;
					continue;
				}
				continue;
			}
		}
		return true;
	}


	/**
	 * Loads model parameters from XML element
	 */
	private boolean loadModelParams(Element element) 
	{
		// The systemModelParams element takes priority. Legacy data elements are read only when it
		// is absent.
		Element params = element.getChild("systemModelParams", CProject.COMMONNS);
		if (params == null) {
			return this.loadLegacyData(element);
		}
		Element elem = params.getChild("calcVal", CProject.COMMONNS);
		if (elem != null) {
			switch (elem.getText().toUpperCase()) {
			case "F":
				this.calcValue = CSystemModel.CalcValues.F;
				break;
			case "H":
				this.calcValue = CSystemModel.CalcValues.HQ;
				break;
			case "Q":
				this.calcValue = CSystemModel.CalcValues.Q;
				break;
			}
		}
		elem = params.getChild("evaluationMode", CProject.COMMONNS);
		if (elem != null) {
			if (elem.getText().toUpperCase().equals("STEADYSTATE")) {
				this.evalMode = CSystemModel.EvaluationModes.STEADYSTATE;
			} else if (elem.getText().toUpperCase().equals("TRANSIENT")) {
				this.evalMode = CSystemModel.EvaluationModes.TRANSIENT;
			} 
		}
		// transient_dt is preferred, and dt is read only as a fallback.
		elem = params.getChild("transient_dt", CProject.COMMONNS);
		if (elem == null) {
			elem = params.getChild("dt", CProject.COMMONNS);
		}
		if (elem != null) {
			// Unparsable text falls back to -1, which means not set.
			this.dt = Conversions.s2d(elem.getText(), -1.0);
		}
		elem = params.getChild("missiontime", CProject.COMMONNS);
		if (elem != null) {
			this.modelMissionTime = Conversions.s2d(elem.getText(), -1.0);
		}
		return true;
	}


	/**
	 * Wraps all model parameters in JDom element <systemModelParams> to xml.
	 * @param xml parent element of <systemModelParams>
	 * @param prefix prefix passed to the super class
	 */
	@Override
	public void marshalToXml(Element xml, String prefix) 
	{
		super.marshalToXml(xml, prefix);

		Element params = new Element("systemModelParams", CProject.COMMONNS);
		
		Element calcVal = new Element("calcVal", CProject.COMMONNS);
		switch (this.calcValue) {
		case F:
			calcVal.setText("F");
			break;
		case Q:
			calcVal.setText("Q");
			break;
		// HQ is written as "H" so that both loaders map it back to HQ.
		case HQ:
			calcVal.setText("H");
			break;
		}
		params.addContent(calcVal);
		
		Element evalModeElem = new Element("evaluationMode", CProject.COMMONNS);
		if (this.evalMode == CSystemModel.EvaluationModes.STEADYSTATE)
			evalModeElem.setText("STEADYSTATE");
		else
			evalModeElem.setText("TRANSIENT");
		params.addContent(evalModeElem);
			
		Element transientDt = new Element("transient_dt", CProject.COMMONNS);
		// dt is written even when it is -1, and is read back as not set.
		transientDt.setText(Double.toString(this.dt));
		params.addContent(transientDt);

		// The mission time is written only when positive. A model without it reads back as -1 and
		// uses the project time.
		if (this.modelMissionTime > 0.0) {
			Element systemLifeTime = new Element("missiontime", CProject.COMMONNS);
			systemLifeTime.setText(Double.toString(this.modelMissionTime));
			params.addContent(systemLifeTime);
		}

		xml.addContent(params);
	}

	
	/**
	 * Get calculation value.
	 * @return : calcValue
	 */
	public final CalcValues getCalcValue() {
		return calcValue;
	}


	/**
	 * Set calculation value and resets evaluation.
	 * @param cv : calcValue
	 * @return : true if calcValue changed
	 */
	public final boolean setCalcValue(CalcValues cv) {
		// Only a real change resets results. Dropping timeVect and calling resetP forces a new
		// evaluation with the new setting.
		if (calcValue == cv) 
			return false;
		calcValue = cv;
		timeVect = null;
		setChanged();
		resetP();
		return true;
	}


	/**
	 * @return : given evaluation mode STEADYSTATE or TRANSIENT
	 */
	public final CSystemModel.EvaluationModes getEvaluationMode() {
		return evalMode;
	}


	/**
	 * @return true if evaluation mode is STEADYSTATE
	 */
	public final boolean isSteadyState() {
		if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE)
			return true;
		else
			return false;
	}
	
	
	/**
	 * @return true if evaluation mode is TRANSIENT
	 */
	public final boolean isTransient() {
		if (evalMode == CSystemModel.EvaluationModes.TRANSIENT)
			return true;
		else
			return false;
	}


	/**
	 * Set evaluation mode.
	 * @param ev : one of the enums STEADYSTATE or TRANSIENT
	 * @return : true if evalMode changed.
	 */
	public final boolean setEvaluationMode(CSystemModel.EvaluationModes ev) {
		if (evalMode == ev) 
			return false;
		evalMode = ev;
		setChanged();
		resetP();
		return true;
	}

	
	/**
	 * Get short string for evaluation mode.
	 * @return short string for eval mode
	 */
	public final String getEvaluationModeString() {
		switch (evalMode) {
		case STEADYSTATE:
			return "steady-state";
		case TRANSIENT:
			return "transient, dt=" + Double.toString(dt) + "h";
		default:
			break;
		}
		return "unknown";
	}


	/**
	 * @return : interval time dt
	 */
	public final double getIntervalTime() {
		return dt;
	}


	/**
	 * Set interval time and resets evaluation.
	 * @param t : new interval time
	 * @return : true if interval time changed
	 */
	public final boolean setIntervalTime(double t) {
		// This is an exact double comparison. An equal value leaves results untouched.
		if (dt == t)
			return false;
		dt = t;
		timeVect = null;
		setChanged();
		resetP();
		return true;
	}



	/**
	 * Get mission time of this model.
	 * @return : model mission time (<=0 for no value set)
	 */
	public final double getModelMissionTime() {
		return modelMissionTime;
	}


	/**
	 * Set mission time of this model and resets evaluation.
	 * @param t : new model mission time
	 * @return : true if model mission time changed.
	 */
	public final boolean setModelMissionTime(double t) {
		if (this.modelMissionTime == t) {
			return false;
		}
		this.modelMissionTime = t;
		this.timeVect = null;
		this.setChanged();
		this.resetP();
		return true;
	}


	/**
	 * @return : model mission time if it is > 0, otherwise project system life time
	 */
	public final double getSystemLifeTime()
	{
		/* Model mission time has higher priority than project mission time */
		if (this.modelMissionTime > 0)
			return this.modelMissionTime;

		/* Model mission time is not set, use project system life time */
		return this.getProject().getProjectSystemLifeTime();
	}


	/**
	 * Check for circular reference in model tree. 
	 * @param trace HashSet of all passed models
	 * @return name of model that is refered in its submodels, null if no circular reference.
	 */
	public final String findCircularReference(HashSet trace) 
	{
		// The trace holds only the models on the current path. Copying it into locMod keeps
		// sibling branches apart, so a submodel reached by two paths is not reported. Only a model
		// that reaches itself is reported.
		if (trace == null) 
			trace = new HashSet();	//assert, that HashSet is not null
		else if (trace.contains(this)) 
			return name;
		
		//add this model to trace
		HashSet locMod = new HashSet();
		locMod.addAll(trace);
		locMod.add(this);

		//get locally linked models and check for circuluar reference
		HashSet lm = this.getLocallyLinkedSystemModels();
		// Missing linked models are reported here, but the method returns null, which means no
		// cycle. evaluateSystemModel checks this case itself before calling.
		if (lm == null) {
			TextOutput.addText("Error in model '" + name +
					"': Cannot find all linked models. Cannot evaluate.", 
					TextCategories.Error);
			return null;
		}

		/* fault tree also refers to other trees */
		if (this instanceof CFaultTree) {
			HashSet hs = ((CFaultTree) this).getLocallyReferredTrees();
			if (hs == null) 
				return null;
			lm.addAll(hs);
		}

		Iterator it = lm.iterator();
		while (it.hasNext()) {
			CSystemModel cm = (CSystemModel) it.next();
			String name = cm.findCircularReference(locMod);
			if (name != null) {
				return name;
			}
		}
		return null;
	}


	@Override
	public final CSystemModel getSystemModel() {
		return this;
	}


	@Override
	public EditReturn setName(String n) {
		EditReturn er;

		er = super.setName(n);
		if (er.code == EditReturn.Editcodes.CHANGED) {
			// Listeners are told only when the name actually changed.
			this.informPChangeListeners();
		}
		return er;
	}


	@Override
	public boolean resetP() 
	{
		if (super.resetP()) {

			// During an importance calculation the lists and base arrays that calcImportance
			// indexes into are kept, and only the results are zeroed. Clearing them here would
			// drop the lists the loop is still working through.
			if (CSystemModel.importanceCalcOngoing) {
				// during importance calculation only the result values are reset
				this.h_mean = 0.0;
				this.q_mean = 0.0;
				this.q_max = 0.0;
				fValue = 0.0;
			} else {
				this.impGBEList = null;
				this.impBEList = null;
				this.uniqueImpBEList = null;
				this.rrBEValues = null;
				this.raBEValues = null;
				this.pdBEValues = null;
				this.rrGBEValues= null;
				this.pdGBEValues = null;
				this.raGBEValues = null;
				this.evalGBEs = null;

				//-1 implies uncalculated value 
				this.h_mean = -1.0;
				this.q_mean = -1.0;
				this.q_max = -1.0;
				fValue = -1.0;

				// dt and nSteps are not reset
				this.timeVect = null;
				this.wTrans = null;
				this.fDensity = null;
				this.fCumulative = null;
				this.hTrans = null;
				this.qTrans = null;
			}
			return true;
		}
		return false;
	}
	
	
	/** @return true if importance calculation is running*/
	public static boolean isImportanceCalculationOngoing() {
		return importanceCalcOngoing;
	}


	/** @return true if minimize calculation is running*/
	public static boolean isMinimizeCalculation() {
		return minimizeCalc;
	}


	/** 
	 * Transform model into steady-state or transient result values (Q(t), h(t), F(t)).
	 * @param monitor Progress monitor for progress bar.
	 * @return true on succeed.
	 */
	public final boolean evaluateSystemModel(ProgressMonitor monitor) 
	{		
		if (evaluated) 
			return true;

		// get project system life time and check for mission time
		double missionTime = this.getSystemLifeTime();
		// The mission time comes from the model if it is positive, otherwise from the project. A
		// non-positive result stops evaluation before anything is allocated.
		if (missionTime <= 0.0) {
			MainWindow.setStatusText("Mission time <= 0. Cannot evaluate.");
			return false;
		}

		//skip calculation of circular reference and evalGBEs if already done
		if (importanceCalcOngoing) {
			monitor.createSublevel("Evaluate model '" + name + "'...", 2);
			
		} else {

			// Check for loops in linked models, because this would lead to an endless loop in evaluation process.
			// Check also that all linked models are found.
			HashSet lm = this.getLocallyLinkedSystemModels();
			if (lm == null) {
				TextOutput.addText("Error in model '" + name +
						"': Cannot find all linked models. Cannot evaluate.", 
						TextCategories.Error);
				return false;
			}
			String circularReference = this.findCircularReference(null);
			if (circularReference != null) {
				TextOutput.addText("Error in model '" + name +
						"': Model '" + circularReference + "' is refered in submodel(s). Cannot evaluate.", 
						TextCategories.Error);
				return false;			
			}

			monitor.createSublevel("Evaluate model '" + name + "'...", 3);

			if (evalMode == CSystemModel.EvaluationModes.TRANSIENT) {

				monitor.nextTask("Model '" + name + "': Initialize transient evaluation...");
				TextOutput.addText("Model '" + name + "': Initialize transient evaluation...", 
						TextCategories.Info);

				//initialize dt
				if (dt < 0.0) {
					dt = missionTime/1000.0;
				}

				// Steps run from t = 0 to (nSteps-1)*dt, so the last step can lie past the mission
				// time. Example: mission time 10 h and dt 3 h give ceil(3.33)+1 = 5 steps, at 0,
				// 3, 6, 9 and 12 h. With the default dt and an exact division there are 1001
				// steps.
				nSteps = (int) Math.ceil(missionTime/dt) + 1;
				TextOutput.addText("Model '" + name + "': Interval set to " + Double.toString(dt) + 
						" h, resulting in " + nSteps + " steps.", TextCategories.Info);
				timeVect = new double[nSteps];
				wTrans = new double[nSteps];
				hTrans = new double[nSteps];
				meanAccumulator = 0.0;
				qTrans = new double[nSteps];
				fDensity = new double[nSteps];
				fCumulative = new double[nSteps];		
				evalGBEs = this.initTransientEvaluation(monitor);

			} else if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {

				monitor.nextTask("Model '" + name + "': Initialize steadystate evaluation...");
				TextOutput.addText("Model '" + name + "': Initialize steady state evaluation...", 
						TextCategories.Info);
				evalGBEs = this.initSteadyStateEvaluation(monitor);

			} else {
				monitor.finishLevel();
				return false;
			}
			
			// A null set from initialization aborts the run. The monitor level must still be
			// closed.
			if (evalGBEs == null) {
				TextOutput.addText("Error in model '" + name + "': Error in initialization. Aborted.", 
						TextCategories.Error);
				monitor.finishLevel();
				return false;
			}
		}

		monitor.nextTask("Model '" + name + "': Evaluation of generic basic events...");

		if (!evaluateGBEs(evalGBEs, monitor, evalMode, dt, missionTime)) {	
			monitor.finishLevel();
			return false;
		}

		boolean status = false;
		if (evalMode == CSystemModel.EvaluationModes.TRANSIENT) {

			monitor.nextTask("Model " + name + ": Transient evaluation...");
			status = evaluateTransientSteps(monitor);

		} else if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {

			monitor.nextTask("Model " + name + ": Steadystate evaluation...");
			status = calcSteadyState(monitor);
		}
		if (status) {
			TextOutput.addText("Model '" + name + "': ...ready.",  TextCategories.Info);

		} else {
			TextOutput.addText("Error in model '" + name + "': Error in evaluation.", 
					TextCategories.Error);
		}
		monitor.finishLevel();
		return status;
	}


	/**
	 * Set calculated steady state results for h, Q and F
	 * @param h h_mean
	 * @param q Q mean
	 * @param qmax Q_max
	 * @param f top-event probability F(T)
	 */
	protected final void setSteadyStateResultHQF(double h, double q, double qmax, double f) {
		// A non-finite h is stored as the -1 marker. q, qmax and f are stored as given.
		h_mean = h;
		if (!Double.isFinite(h_mean)) {
			h_mean = -1.0;
		}
		q_mean = q;
		q_max = qmax;
		fValue = f;
	}


	/**
	 * Transient evaluation, step by step.
	 * We make steps: t[0] = 0, t[1] = 1*dt, t[2] = 2*dt, t[n] = n*dt.
	 * Results are returned via setTransientStepResultWHQFf(...).
	 * @param monitor Progress monitor for progress bar.
	 * @return true on succeed
	 */
	private boolean evaluateTransientSteps(ProgressMonitor monitor) {

		if (evaluated)
			return true;

		double t;
		// Results start from zero here. A cancel or a failed step leaves partial sums in them.
		h_mean = 0.0;
		q_mean = 0.0;
		q_max = 0.0;
		meanAccumulator = 0.0;

		for (int i = 0; i < nSteps; i++) {
			timeVect[i] = i*dt;

			if (!this.calcTransientStep(monitor, i)) {
				TextOutput.addText("Error in model '" + name + "': Error in evaluation in step " + i + ".", 
								TextCategories.Error);
				return false;
			}

			if (monitor.isCancelled())  {
				TextOutput.addText("In model '" + name + "': Evaluation aborted by user.", TextCategories.Info);
				return false;
			}
			t = dt * i;

			// Rectangle sum of t*f(t)*dt. At step i, t is i*dt.
			meanAccumulator += t*fDensity[i]*dt;

			// q_mean sums every sample, including t = 0. At the last step it is divided by nSteps,
			// giving an arithmetic mean.
			q_mean += qTrans[i];
			if (qTrans[i] > q_max)
				q_max = qTrans[i];

			if (i == nSteps-1) {
				fValue = fCumulative[i];
				q_mean = q_mean/nSteps;
				if (h_mean == 0.0) {
					// Estimates the mean rate from the last step. meanAccumulator approximates the
					// integral of t*f(t) over the steps, and t is the time of the last step.
					// Example: meanAccumulator 0, t 1000 h and fValue 0.5 give 1/(1000/0.5 - 1000)
					// = 1/1000 per h. This runs only if no step left a nonzero h_mean, because
					// h_mean was zeroed before the loop. With fValue 0 and t > 0 the quotient is
					// infinite and h_mean becomes 0.
					h_mean = 1/((meanAccumulator+t)/fValue -t);
				}
			}
			monitor.setTaskProgress((double)i/nSteps);
			monitor.extendTaskLabel(", step " + i + "/" + nSteps);
		}
		return true;
	}


	/**
	 * Set results for step i for transient evalution
	 * @param i Step
	 * @param w w(t)
	 * @param h Frequency of failure h(t)
	 * @param q Unavailability q(t)
	 * @param f Cumulative probability F(t)
	 * @param fd Failure density f(t)
	 */
	protected final void setTransientStepResultWHQFf(int i, double w, double h, double q, double f, double fd) {
		wTrans[i] = w;
		hTrans[i] = h;
		qTrans[i] = q;
		fCumulative[i] = f;
		fDensity[i] = fd;
	}


	/**
	 * @param file File to save.
	 * @return true if successfull saved.
	 */
	public boolean saveTransientValues(File file) {

		if (!evaluated || file == null) {
			return false;
		}
		
		try (FileWriter fw = new FileWriter(file)) {
					
			// Semicolon-separated text with a header line. Every row ends with a trailing
			// semicolon.
			fw.write("Transient data for model " + this.getName() + ":\n");				
			fw.write("t [h]; f(t) [/h]; w(t) [/h]; h(t) [/h]; F(t); q(t);\n");

			for (int i=0; i<timeVect.length; i++) {
				fw.write(Presenter.NoExpFormat_to9_to4.format(timeVect[i]) + ";");
				fw.write(Presenter.ExpFormat_1_2.format(fDensity[i]) + ";");
				fw.write(Presenter.ExpFormat_1_2.format(wTrans[i]) + ";");
				fw.write(Presenter.ExpFormat_1_2.format(hTrans[i])+ ";");
				fw.write(Presenter.ExpFormat_1_2.format(fCumulative[i]) + ";");
				fw.write(Presenter.ExpFormat_1_2.format(qTrans[i]) + ";");
				fw.write("\n");			
			}
			fw.flush();
			fw.close();
		} catch (IOException ioex) {
			TextOutput.addText(ioex.toString(), TextCategories.Error);
			return false;
		}
		
		return true;
	}


	/** @return Number of transient steps for transient evaluation*/
	public final int getNSteps() {
		return nSteps;
	}


	@Override
	public final double getQ_mean() {
		return q_mean;
	}


	@Override
	public final double getQ_max() { 
		return q_max;
	}


	@Override
	public final double getQ_t(double t) 
	{
		if (!evaluated) {
			return -1.0;
		}

		if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
			return q_mean;
		}

		// Linear interpolation between the two neighbouring steps. Example: dt 10 h and t 25 h
		// give index 2 and 3, and the result q[2] + 0.5*(q[3]-q[2]). Times beyond the last step
		// return the last value. Steady state returns q_mean for any t.
		double real_index = t/dt;
		int index1 = (int)Math.floor(real_index);
		int index2 = (int)Math.ceil(real_index);
		if (index1 >= qTrans.length) {
			return qTrans[qTrans.length-1];
		}
		if (index1 == index2) {
			return qTrans[index1];
		}
		/* linear interpolation between neighbouring steps */
		if (index2 >= qTrans.length) {
			return qTrans[index1];
		}
		return qTrans[index1] + (real_index-index1) * (qTrans[index2]-qTrans[index1]);
	}


	protected final double getQ_t(int index) {
		return qTrans[index];
	}


	@Override
	public final double geth_mean() {
		return h_mean;
	}


	/**
	 * Return h(t).
	 * @param t Time t.
	 * @return h(t) in /h
	 */
	@Override
	public final double geth_t(double t) {
		if (!evaluated) {
			return -1.0;
		}

		if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
			return h_mean;
		}

		double real_index = t/dt;
		int index1 = (int)Math.floor(real_index);
		int index2 = (int)Math.ceil(real_index);
		if (index1 >= hTrans.length) {
			return hTrans[hTrans.length-1];
		}
		if (index1 == index2) {
			return hTrans[index1];
		}

		/* linear interpolation between neighbouring steps */
		if (index2 >= hTrans.length) {
			return hTrans[index1];
		}
		// A non-finite neighbour returns the -1 marker instead of an interpolated value.
		if (!Double.isFinite(hTrans[index1])) {
			return -1.0;
		}
		if (!Double.isFinite(hTrans[index2])) {
			return -1.0;
		}
		return hTrans[index1] + (real_index-index1) * (hTrans[index2]-hTrans[index1]);
	}


	/**
	 * Return h(n).
	 * @param n Index of Time values. t = n*dt
	 * @return h(t) in /h
	 */
	public final double geth_t(int n) {
		return hTrans[n];
	}


	/**
	 * Return w(n).
	 * @param n Index of Time values. t = n*dt
	 * @return w(t) in /h
	 */
	protected final double getW_t(int n) {
		return wTrans[n];
	}


	@Override
	public final double getF_T() {
		if (!evaluated) {
			return -1.0;
		}

		if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
			return fValue;
		}

		if (fCumulative == null) {
			return -1;
		}
		
		return fCumulative[fCumulative.length-1];
	}


	/**
	 * Return F(t).
	 * @param t Time t.
	 * @return F(t)
	 */
	public final double getF_t(double t) {
		if (!evaluated) {
			return -1.0;
		}

		if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
			return fValue;
		}
		
		double real_index = t/dt;
		int index1 = (int)Math.floor(real_index);
		int index2 = (int)Math.ceil(real_index);
		if (index1 >= fCumulative.length) {
			return fCumulative[fCumulative.length-1];
		}
		if (index1 == index2) {
			return fCumulative[index2];
		}

		/* linear interpolation between neighbouring steps */
		if (index2 >= fCumulative.length) {
			return fCumulative[index1];
		}
		// A non-finite neighbour returns the -1 marker instead of an interpolated value.
		if (!Double.isFinite(fCumulative[index1])) {
			return -1.0;
		}
		if (!Double.isFinite(fCumulative[index2])) {
			return -1.0;
		}
		return fCumulative[index1] + (real_index-index1) * (fCumulative[index2]-fCumulative[index1]);
	}


	/**
	 * @param n Step
	 * @return : F(n*dt)
	 */
	public final double getF_t(int n) {
		return fCumulative[n];
	}


	/**
	 * @param n Step
	 * @return : f(n*dt)
	 */
	public final double getf_t(int n) {
		return fDensity[n];
	}


	/**
	 * @return : N(T)
	 */
	public final double getN_T() {
		// Expected number of events over the lifetime. Example: 1e-5 per h over 8760 h gives
		// 0.0876. A non-positive or non-finite h_mean gives -1.
		if ((h_mean <= 0.0) || !Double.isFinite(h_mean)) {
			return -1.0;
		}
		return h_mean*this.getSystemLifeTime();
	}


	/**
	 * @return : copy of timeVect
	 */
	public final double[] getTimeVect() {
		return timeVect.clone();
	}


	/**
	 * @return : fDensity, null if fDensity is empty
	 */
	public final double[] getfVect() {
		// Returns null when no entry is positive, for example when all entries are zero. Otherwise
		// it returns a copy, so callers cannot change the stored results.
		for (double value : fDensity) {
			if (value > 0.0) {
				return fDensity.clone();
			}
		}
		return null;
	}


	/**
	 * @return : wTrans, null if wTrans is empty
	 */
	public final double[] getwVect() {
		for (double value : wTrans) {
			if (value > 0.0) {
				return wTrans.clone();
			}
		}
		return null;
	}


	/**
	 * @return : hTrans, null if hTrans is empty
	 */
	public final double[] gethVect() {
		for (double value : hTrans) {
			if (value > 0.0) {
				return hTrans.clone();
			}
		}
		return null;
	}


	/**
	 * @return : fCumulative, null if fCumulative is empty
	 */
	public final double[] getFVect() {
		for (double value : fCumulative) {
			if (value > 0.0) {
				return fCumulative.clone();
			}
		}
		return null;
	}


	/**
	 * @return : qTrans, null if qTrans is empty
	 */
	public final double[] getQVect() {
		for (double value : qTrans) {
			if (value > 0.0) {
				return qTrans.clone();
			}
		}
		return null;
	}


	/**
	 * 
	 * Returns lists of important items and their importances according to the given types.
	 *
	 * @param monitor Progress monitor that shows calulaction status (null returns null)
	 * @param typeList Types as defined in CSystemModel.ImportanceTypes (null or empty returns null)
	 * 
	 * @return list of result lists sorted by decreasing importance, or null on error
	 */
	public final ArrayList calcImportanciesLists(ProgressMonitor monitor, List typeList)
	{
		if (!this.evaluated)  {
			return null;
		}
		
		
		if (this instanceof CFaultTree  &&
				((CFaultTree)this).isMonteCarloSim()) {
			TextOutput.addText("Error: In model " + name + 
					": Calculation of importancies with Monte-Carlo simulation not yet implemented.", TextCategories.Error);
			MainWindow.setStatusText("Cannot calculate importancies with Monte-Carlo simulation in version 7.0 yet.");
			return null;
		}

		if (monitor == null) {
			return null;
		}
		if (typeList == null) {
			return null;
		}
		if (typeList.isEmpty()) {
			return null;
		}

		// The lists are built once and kept until resetP runs outside an importance calculation.
		// An empty set leaves the list null, and calcImportanceList then returns null for the
		// matching types.
		if (this.impGBEList == null) {
			HashSet gbes = this.getImpGBEs();
			if (gbes.isEmpty())  {
				this.impGBEList = null;
			} else {
				this.impGBEList = new ArrayList(gbes);
			}
		}

		if (this.impBEList == null) {
			HashSet bes = this.getImpBEs();
			if (bes.isEmpty())  {
				this.impBEList = null;
				this.uniqueImpBEList = null;
			} else {
				// create list of important basic events ...
				this.impBEList = new ArrayList(bes);
				
				/* create list of unique (not negated) important basic events */
				this.uniqueImpBEList = new ArrayList(this.impBEList.size());
				Iterator it = this.impBEList.iterator();
				while (it.hasNext()) {
					CBasicEvent be = (CBasicEvent) it.next();
					if (be.isNegated())
						continue;
					
					 //check if be should be inserted
					boolean same = false;
					Iterator uit = this.uniqueImpBEList.iterator();
					while (uit.hasNext()) {
						CBasicEvent ube = (CBasicEvent) uit.next();
						if (be.getGenericBasicEvent() == ube.getGenericBasicEvent()) {
							if (be.suffix == null) {
								if (ube.suffix == null) {
									same = true;
								}
							} else if (be.suffix.equals(ube.suffix)) {
								same = true;
							}
							if (same) 
								break;
						}
					}
					if (!same) 
						this.uniqueImpBEList.add(be);
				}
			}
		}
				
		// Both flags are static, so they act for every model at once. While importanceCalcOngoing
		// is set, resetP keeps the lists and base arrays, and evaluateSystemModel skips the loop
		// check and initialization. Every return from here on has to clear the flags again.
		importanceCalcOngoing = true;
		minimizeCalc = true;
		
		/* Fault trees in CORRECTED mode are switched to SAFE mode and re-evaluated */
		FTUnavailabilityModes ftUnavMode = FTUnavailabilityModes.SAFE;
		// A steady-state fault tree in CORRECTED mode is switched to SAFE and its reference values
		// are recomputed first, so importanceValue below comes from the SAFE run. This adds one
		// task to the sublevel, hence size()+2. The original mode is restored after the loop.
		if ((this.evalMode == CSystemModel.EvaluationModes.STEADYSTATE)
				&& this instanceof CFaultTree) {
			ftUnavMode = ((CFaultTree) this).getFTUnavailabilityMode();
			if (ftUnavMode == FTUnavailabilityModes.CORRECTED) {
				if (((CFaultTree) this).setFTUnavailabilityMode(FTUnavailabilityModes.SAFE)) {
					monitor.createSublevel("Importancies calculation", typeList.size()+2);
					monitor.nextTask("Calculate reference values...");
					if (!evaluateGBEs(evalGBEs, monitor, evalMode, dt, this.getSystemLifeTime())) {
						monitor.finishLevel();
						importanceCalcOngoing = false;
						minimizeCalc = false;
						((CFaultTree) this).setFTUnavailabilityMode(ftUnavMode);
						return null;
					}
					if (!calcSteadyState(monitor)) {
							monitor.finishLevel();
							importanceCalcOngoing = false;
							minimizeCalc = false;
							((CFaultTree) this).setFTUnavailabilityMode(ftUnavMode);
							return null;
						}
				} else {
					monitor.createSublevel("Importancies calculation", typeList.size()+1);
				}
				
			} else {
				monitor.createSublevel("Importancies calculation", typeList.size()+1);
			}
			
		} else {
			monitor.createSublevel("Importancies calculation", typeList.size()+1);
		}
		
		// importanceValue is the reference that every importance is measured against. It is read
		// after any mode switch above.
		switch (this.calcValue) {
		case F:
			importanceValue = fValue;
			break;
		case Q:
			importanceValue = this.q_mean;
			break;
		case HQ:
			importanceValue = this.h_mean;
			break;
		}

		ArrayList impLists = new ArrayList();
		Iterator it = typeList.iterator();
		while (it.hasNext()) {
			CSystemModel.ImportanceTypes impType = (CSystemModel.ImportanceTypes) it.next();
			// importanceTypeNames is indexed by ordinal, so the order of its 14 names must follow
			// the declaration order of ImportanceTypes.
			monitor.nextTask("Calculate " + importanceTypeNames[impType.ordinal()]);
			CResultList list = calcImportanceList(impType, monitor);
			if (list != null) {
				impLists.add(list.getSortedList(CNameValueUnitListEntry.getListEntryValueDecreaseComparator()));
			}
		}

		monitor.nextTask("Restore original values...");

		// minimizeCalc is cleared before the restore runs. importanceCalcOngoing stays set until
		// the end, so the restore reuses evalGBEs and skips re-initialization.
		minimizeCalc = false;
		
		// Puts back the unavailability mode read before the switch to SAFE.
		if ((this.evalMode == CSystemModel.EvaluationModes.STEADYSTATE)
				&& this instanceof CFaultTree) {
			((CFaultTree) this).setFTUnavailabilityMode(ftUnavMode);
		}
		
		// Recomputes the results with the original event values, so the model is left with its
		// normal results.
		if (!evaluateGBEs(evalGBEs, monitor, this.evalMode, this.dt, this.getSystemLifeTime())) {
			monitor.finishLevel();
			importanceCalcOngoing = false;
			return null;
		}

		if (this.isSteadyState()) {
			this.calcSteadyState(monitor);

		} else {

			monitor.createSublevel("Transient evaluation...", 1);
			monitor.nextTask("Transient evaluation...");
			this.evaluateTransientSteps(monitor);

			monitor.finishLevel();
		}

		monitor.finishLevel(); //Importance calculation

		importanceCalcOngoing = false;
		return impLists;
	}


	/**
	 * Sets all important basic events with the same generic basic event and suffix as be impossible.
	 * @param be sibling to start
	 * @return false if one of the siblings could not be set
	 */
	private boolean allSiblingsAvailable(CBasicEvent be) 
	{
		// Siblings are all entries of impBEList, negated ones included, that have the same generic
		// basic event object and an equal suffix. The loop stops at the first event that cannot be
		// set, so earlier siblings stay changed. Callers undo this with resetSiblingEvents.
		Iterator it = this.impBEList.iterator();
		while (it.hasNext()) {
			CBasicEvent cbe = (CBasicEvent) it.next();
			if (cbe.getGenericBasicEvent() == be.getGenericBasicEvent()) {
				if (cbe.suffix == null) {
					if (be.suffix == null) {
						if (!cbe.setImpossible())
							return false;
					}
				}  else if (cbe.suffix.equals(be.suffix)) {
					if (!cbe.setImpossible() )
						return false;
				}
			}
		}
		return true;
	}


	/**
	 * Sets all important basic events with the same generic basic event and suffix as be certain.
	 * @param be sibling to start
	 * @return false if one of the siblings could not be set
	 */
	private boolean allSiblingsCertain(CBasicEvent be) 
	{
		Iterator it = this.impBEList.iterator();
		while (it.hasNext()) {
			CBasicEvent cbe = (CBasicEvent) it.next();
			if (cbe.getGenericBasicEvent() == be.getGenericBasicEvent()) {
				if (cbe.suffix == null) {
					if (be.suffix == null) {
						if (!cbe.setCertain())
							return false;
					} 
				} else if (cbe.suffix.equals(be.suffix)) {
					if (!cbe.setCertain())
						return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Sets all important basic events with the same generic basic event and suffix as be almost certain
	 * with the given limit.
	 * @param be sibling to start
	 * @param limit limit value
	 * @return false if one of the siblings could not be set
	 */
	private boolean allSiblingsBelowLimit(CBasicEvent be, double limit) 
	{
		Iterator it = this.impBEList.iterator();
		while (it.hasNext()) {
			CBasicEvent cbe = (CBasicEvent) it.next();
			if (cbe.getGenericBasicEvent() == be.getGenericBasicEvent()) {
				if (cbe.suffix == null) {
					if (be.suffix == null) {
						if (!cbe.setAlmostCertain(limit))
							return false;
					} 
				} else if (cbe.suffix.equals(be.suffix)) {
					if (!cbe.setAlmostCertain(limit))
						return false;
				}
			}
		}
		return true;
	}
	
	
	/** Resets state of all siblings of be.
	 * @param be sibling to start
	 */
	private void resetSiblingEvents(CBasicEvent be)
	{
		Iterator it = this.impBEList.iterator();
		while (it.hasNext()) {
			CBasicEvent cbe = (CBasicEvent) it.next();
			if (cbe.getGenericBasicEvent() == be.getGenericBasicEvent()) {
				if (cbe.suffix == null) {
					if (be.suffix == null) {
						cbe.resetState();
					} 
				} else if (cbe.suffix.equals(be.suffix)) {
					cbe.resetState();
				}
			}
		}
	}


	/**
	 * Calculates list of important items with their importance according to the given type. 
	 * The needed base values (partial derivatives, risk reduction or risk achievement) are calculated
	 * if not yet available.
	 * @param type importance type
	 * @param monitor Progress monitor for showing progress
	 * @return CResultList of importancies or null on error
	 */
	private CResultList calcImportanceList(CSystemModel.ImportanceTypes type, ProgressMonitor monitor) 
	{
		if (monitor == null)
			return null;

		/* the list of important events must exist */
		switch (type) {
		case PD_BE:
		case CRI_BE:
		case RR_BE:
		case RRW_BE:
		case FV_BE:
		case RA_BE:
		case RAW_BE:
			if (this.impBEList == null)
				return null;
			break;
		case PD_GBE:
		case CRI_GBE:
		case RR_GBE:
		case RRW_GBE:
		case FV_GBE:
		case RA_GBE:
		case RAW_GBE:
			if (this.impGBEList == null)
				return null;
			break;
		default:
			break;
		}

		/* risk achievement is not available for rates and Markov models */
		if (type == CSystemModel.ImportanceTypes.RA_BE || type == CSystemModel.ImportanceTypes.RAW_BE
				|| type == CSystemModel.ImportanceTypes.RA_GBE || type == CSystemModel.ImportanceTypes.RAW_GBE) {
			if (this.calcValue == CSystemModel.CalcValues.HQ) {
				TextOutput.addText("In model '" + name + "': Risk Achievement is not defined for occurrence rates.",
						TextCategories.Hint);
				return null;
			}
			if (this instanceof CMarkovModel) {
				TextOutput.addText("In model '" + name + "': Risk Achievement cannot be calculated for Markov models.",
						TextCategories.Hint);
				return null;
			}
		}

		//calculate base values if not yet done
		boolean forGBEs;
		// Types share base arrays: PD and CRI share pd, RR, RRW and FV share rr, and RA and RAW
		// share ra. Each array is computed on the first request and reused after that.
		switch (type) {
		case PD_BE:
		case CRI_BE:
			forGBEs = false;
			if (this.pdBEValues == null && !this.calcImportance(monitor, CSystemModel.ImportanceTypes.PD_BE))
				return null;
			break;
		case PD_GBE:
		case CRI_GBE:
			forGBEs = true;
			if (this.pdGBEValues == null && !this.calcImportance(monitor, CSystemModel.ImportanceTypes.PD_GBE))
				return null;
			break;
		case RR_BE:
		case RRW_BE:
		case FV_BE:
			forGBEs = false;
			if (this.rrBEValues == null && !this.calcImportance(monitor, CSystemModel.ImportanceTypes.RR_BE))
				return null;
			break;
		case RR_GBE:
		case RRW_GBE:
		case FV_GBE:
			forGBEs = true;
			if (this.rrGBEValues == null && !this.calcImportance(monitor, CSystemModel.ImportanceTypes.RR_GBE))
				return null;
			break;
		case RA_BE:
		case RAW_BE:
			forGBEs = false;
			if (this.raBEValues == null && !this.calcImportance(monitor, CSystemModel.ImportanceTypes.RA_BE))
				return null;
			break;
		case RA_GBE:
		case RAW_GBE:
			forGBEs = true;
			if (this.raGBEValues == null && !this.calcImportance(monitor, CSystemModel.ImportanceTypes.RA_GBE))
				return null;
			break;
		default:
			return null;
		}

		int length;
		CResultList itemList;
		if (forGBEs) {
			length = this.impGBEList.size();
			itemList = new CResultList(this, 
					importanceTypeNames[type.ordinal()],
					new String[]{"Generic Basic Event","Importance", "Unit"});
		} else {
			// BE types iterate uniqueImpBEList, the same list the base values were computed over.
			length = this.uniqueImpBEList.size();
			itemList = new CResultList(this, 
					importanceTypeNames[type.ordinal()],
					new String[]{"Basic Event","Importance", "Unit"});		
		}

		for (int i=0; i<length; i++) {
			CGenericBasicEvent gbe = null;
			CBasicEvent be = null;
			if (forGBEs) {
				gbe = (CGenericBasicEvent) this.impGBEList.get(i);
			} else {
				be = (CBasicEvent) this.uniqueImpBEList.get(i);
			}
			CNameValueUnitListEntry entry;
			switch (type) {
			case PD_BE:
				if (this instanceof CMarkovModel) {
					switch (this.calcValue) {
					case F:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202F_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202F_sys/\u2202h_x [h]", CSystemModel.expFormat);
						}
						break;
					case Q:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202Q_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202Q_sys/\u2202h_x [h]", CSystemModel.expFormat);
						}
						break;
					case HQ:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202h_sys/\u2202Q_x [1/h]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202h_sys/\u2202h_x [1]", CSystemModel.expFormat);
						}
						break;
					default:
						return null;
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202F_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202F_sys/\u2202F_x [1]", CSystemModel.expFormat);
						}
						break;
					case Q:
						entry = new CNameValueUnitListEntry(be.toString(),
								pdBEValues[i], "\u2202Q_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						break;
					case HQ:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202h_sys/\u2202Q_x [1/h]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(be.toString(),
									pdBEValues[i], "\u2202h_sys/\u2202h_x [1]", CSystemModel.expFormat);
						}
						break;
					default:
						return null;
					}
				}
				break;
			case PD_GBE:
				if (this instanceof CMarkovModel) {
					switch (this.calcValue) {
					case F:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202F_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202F_sys/\u2202h_x [h]", CSystemModel.expFormat);
						}
						break;
					case Q:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202Q_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202Q_sys/\u2202h_x [h]", CSystemModel.expFormat);
						}
						break;
					case HQ:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202h_sys/\u2202Q_x [1/h]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202h_sys/\u2202h_x [1]", CSystemModel.expFormat);
						}
						break;
					default:
						return null;
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202F_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202F_sys/\u2202F_x [1]", CSystemModel.expFormat);
						}
						break;
					case Q:
						entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
							"\u2202Q_sys/\u2202Q_x [1]", CSystemModel.expFormat);
						break;
					case HQ:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202h_sys/\u2202Q_x [1/h]", CSystemModel.expFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), pdGBEValues[i], 
								"\u2202h_sys/\u2202h_x [1]", CSystemModel.expFormat);
						}
						break;
					default:
						return null;
					}
				}
				break;
			// Criticality scales the partial derivative by the event's own value relative to the
			// system value. Example: derivative 0.05, event value 1e-3 and reference 1e-4 give
			// 0.5.
			case CRI_BE:
				//criticality importance from partial derivative
				if (this instanceof CMarkovModel) {
					if (be.isCondition()) {
						entry = new CNameValueUnitListEntry(be.toString(), 
								pdBEValues[i] * this.getBEValue(be)/importanceValue, "[1]", CSystemModel.fixedFormat);
					} else {
						entry = new CNameValueUnitListEntry(be.toString(), 
								pdBEValues[i] * be.geth_mean_part()/importanceValue, "[1]", CSystemModel.fixedFormat);
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(), 
									pdBEValues[i] * this.getBEValue(be)/importanceValue, "[1]", CSystemModel.fixedFormat);
						} else {
							entry = new CNameValueUnitListEntry(be.toString(), 
									pdBEValues[i] * be.getFT_part()/importanceValue, "[1]", CSystemModel.fixedFormat);
						}
						break;
					case Q:
						entry = new CNameValueUnitListEntry(be.toString(), 
								pdBEValues[i] * this.getBEValue(be)/importanceValue, "[1]", CSystemModel.fixedFormat);
						break;
					case HQ:
						if (be.isCondition()) {
							entry = new CNameValueUnitListEntry(be.toString(), 
									pdBEValues[i] * this.getBEValue(be)/importanceValue, "[1]", CSystemModel.fixedFormat); 
						} else {
							entry = new CNameValueUnitListEntry(be.toString(), 
									pdBEValues[i] * be.geth_mean_part()/importanceValue, "[1]", CSystemModel.fixedFormat);
						}
						break;
					default:
						return null;
					}
				}
				break;
			case CRI_GBE:
				//criticality importance from partial derivative
				if (this instanceof CMarkovModel) {
					if (gbe.isCondition()) {
						entry = new CNameValueUnitListEntry(gbe.getName(), 
								pdGBEValues[i] * this.getGBEValue(gbe)/importanceValue, "[1]", CSystemModel.fixedFormat);
					} else {
						entry = new CNameValueUnitListEntry(gbe.getName(), 
								pdGBEValues[i] * gbe.geth_all_mean()/importanceValue, "[1]", CSystemModel.fixedFormat);
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), 
									pdGBEValues[i] * this.getGBEValue(gbe)/importanceValue, "[1]", CSystemModel.fixedFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), 
									pdGBEValues[i] * gbe.fT/importanceValue, "[1]", CSystemModel.fixedFormat);
						}
						break;
					case Q:
						entry = new CNameValueUnitListEntry(gbe.getName(), 
								pdGBEValues[i] * this.getGBEValue(gbe)/importanceValue, "[1]", CSystemModel.fixedFormat);
						break;
					case HQ:
						if (gbe.isCondition()) {
							entry = new CNameValueUnitListEntry(gbe.getName(), 
									pdGBEValues[i] * this.getGBEValue(gbe)/importanceValue, "[1]", CSystemModel.fixedFormat);
						} else {
							entry = new CNameValueUnitListEntry(gbe.getName(), 
									pdGBEValues[i] * gbe.geth_all_mean()/importanceValue, "[1]", CSystemModel.fixedFormat);
						}
						break;
					default:
						return null;
					}
				}
				break;
			// RR, RRW and FV all come from rrValues, which hold the system value with the event
			// made impossible. Example: reference 1e-4 and rrValue 4e-5 give RR 6e-5, RRW
			// 1e-4/4e-5 - 1 = 1.5, and FV 1 - 0.4 = 0.6.
			case RR_BE:
				switch (this.calcValue) {
				case F: case Q:
					entry = new CNameValueUnitListEntry(be.toString(), 
						this.importanceValue - rrBEValues[i], "[1]", CSystemModel.expFormat);
					break;
				case HQ:
					entry = new CNameValueUnitListEntry(be.toString(), 
							this.importanceValue - rrBEValues[i], "[1/h]", CSystemModel.expFormat);
					break;
				default:
					return null;
				}
				break;
			case RR_GBE:
				switch (this.calcValue) {
				case F: case Q:
					entry = new CNameValueUnitListEntry(gbe.getName(), 
						this.importanceValue - rrGBEValues[i], "[1]", CSystemModel.expFormat);
					break;
				case HQ:
					entry = new CNameValueUnitListEntry(gbe.getName(), 
							this.importanceValue - rrGBEValues[i], "[1/h]", CSystemModel.expFormat);
					break;
				default:
					return null;
				}
				break;
			case RRW_BE:
				entry = new CNameValueUnitListEntry(be.toString(), 
						this.importanceValue / rrBEValues[i] - 1.0, "[1]", CSystemModel.fixedFormat);
				break;
			case RRW_GBE:
				entry = new CNameValueUnitListEntry(gbe.getName(), 
						this.importanceValue / rrGBEValues[i] - 1.0, "[1]", CSystemModel.fixedFormat);
				break;
			case FV_BE:
				entry = new CNameValueUnitListEntry(be.toString(), 
						1.0 - rrBEValues[i] / this.importanceValue, "[1]", CSystemModel.fixedFormat);
				break;
			case FV_GBE:
				entry = new CNameValueUnitListEntry(gbe.getName(), 
						1.0 - rrGBEValues[i] / this.importanceValue, "[1]", CSystemModel.fixedFormat);
				break;
			// RA and RAW come from raValues, which hold the system value with the event made
			// certain. Example: reference 1e-4 and raValue 1e-2 give RA 9.9e-3 and RAW 99.
			case RA_BE:
				entry = new CNameValueUnitListEntry(be.toString(), 
						this.raBEValues[i] - this.importanceValue, "[1]", CSystemModel.expFormat);
				break;
			case RA_GBE:
				entry = new CNameValueUnitListEntry(gbe.getName(), 
						this.raGBEValues[i] - this.importanceValue, "[1]", CSystemModel.expFormat);
				break;
			case RAW_BE:
				entry = new CNameValueUnitListEntry(be.toString(), 
						this.raBEValues[i] / this.importanceValue - 1.0, "[1]", CSystemModel.fixedFormat);
				break;
			case RAW_GBE:
				entry = new CNameValueUnitListEntry(gbe.getName(), 
						this.raGBEValues[i] / this.importanceValue - 1.0, "[1]", CSystemModel.fixedFormat);
				break;
			default:
				return null;
			}
			itemList.addLine(entry);
		}
		return itemList;
	}			


	/**
	 * Calculate importance values for system model.	
	 * @param monitor Progress monitor for progress bar
	 * @param impType Importance types to calculate
	 * @return true on success.
	 */
	private boolean calcImportance (ProgressMonitor monitor, ImportanceTypes impType) 
	{
		String typeName;
		boolean forGBEs;
		switch (impType) {
		case PD_BE:
			typeName = "partial derivative for basic event";
			forGBEs = false;
			break;
		case PD_GBE:
			typeName = "partial derivative for generic basic event";
			forGBEs = true;
			break;
		case RR_BE:
			typeName = "risk reduction for basic event";
			forGBEs = false;
			break;
		case RR_GBE:
			typeName = "risk reduction for generic basic event";
			forGBEs = true;
			break;
		case RA_BE:
			/* not useful for rates */
			if (this.calcValue == CSystemModel.CalcValues.HQ) {
				return false;
			}
			forGBEs = false;
			typeName = "risk achievement for basic event";
			break;
		case RA_GBE:
			/* not useful for rates */
			if (this.calcValue == CSystemModel.CalcValues.HQ) {
				return false;
			}
			forGBEs = true;
			typeName = "risk achievement for generic basic event";
			break;
		default:
			return false;
		}

		int length;
		if (forGBEs) {
			length = this.impGBEList.size();
		} else {
			length = this.uniqueImpBEList.size();
		}
		// One task per event plus one for the final re-evaluation.
		monitor.createSublevel("Calculate " + typeName + "s...", length + 1);
		double[] criticImp = new double[length];

		for (int i=0; i < length; i++)  {
			if (monitor.isCancelled()) {
				monitor.finishLevel();
				return false;
			}
			// NaN marks an entry whose event could not be set or whose system value failed the
			// sign check. It is stored and shown as is.
			criticImp[i] = Double.NaN;
			double a_mean = 0.0;
			CGenericBasicEvent gbe = null;
			CBasicEvent be = null;
			if (forGBEs) {
				gbe = (CGenericBasicEvent) this.impGBEList.get(i);
				monitor.nextTask("Calculate " + typeName + " '" + gbe.getName() + "'...");
			} else {
				be = (CBasicEvent) this.uniqueImpBEList.get(i);
				monitor.nextTask("Calculate " + typeName + " '" + be.toString() + "'...");
			}

			switch (impType) {
			case PD_BE:
				if (this instanceof CMarkovModel) {
					if (be.isCondition()) {
						a_mean = this.getBEValue(be);
					} else {
						a_mean = be.geth_mean_part();
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (be.isCondition()) {
							a_mean = this.getBEValue(be);
						} else {
							a_mean = be.getFT_part();
						}
						break;
					
					case Q:		
						a_mean = this.getBEValue(be);
						break;
					
					case HQ:
						if (be.isCondition()) {
							a_mean = this.getBEValue(be);
						} else {
							a_mean = be.geth_mean_part();
						}
						break;
					}
				}
				// Raises the event and all its siblings to the 0.99 limit. If one of them fails,
				// the siblings are restored and the entry stays NaN.
				if (!this.allSiblingsBelowLimit(be, 0.99)) {
					this.resetSiblingEvents(be);
					continue;
				}
				break;
			case PD_GBE:
				if (this instanceof CMarkovModel) {
					if (gbe.isCondition()) {
						a_mean = this.getGBEValue(gbe);
					} else {
						a_mean = gbe.geth_all_mean();
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (gbe.isCondition()) {
							a_mean = this.getGBEValue(gbe);
						} else {
							a_mean = gbe.fT;
						}
						break;
					
					case Q:		
						a_mean = this.getGBEValue(gbe);
						break;
					
					case HQ:
						if (gbe.isCondition()) {
							a_mean = this.getGBEValue(gbe);
						} else {
							a_mean = gbe.geth_all_mean();
						}
						break;
					}
				}
				// The generic event is moved to its conservative bounds at 0.99. On failure the
				// entry stays NaN.
				if (!gbe.useConservativeBounds(0.99)) {
					continue;
				}
				break;
			case RR_BE:
				if (!this.allSiblingsAvailable(be)) {
					this.resetSiblingEvents(be);
					continue;
				}
				break;
			case RR_GBE:
				if (!gbe.useLowerBounds()) {
					continue;
				}
				break;
			case RA_BE:
				if (!this.allSiblingsCertain(be)) {
					this.resetSiblingEvents(be);
					continue;
				}
				break;
			case RA_GBE:
				if (!gbe.useUpperBounds()) {
					continue;
				}
				break;
			}

			//recalculate model for component i

			//hint to CBasicEvents for calSteadystate()
			Iterator it = this.impBEList.iterator();
			// Every important basic event is flagged, not only the perturbed ones.
			while (it.hasNext()) {
				((CBasicEvent) it.next()).pChanged();
			}	
			//recalculate basic event values
			if (!this.evaluateGBEs(this.evalGBEs, monitor, this.evalMode, this.dt, this.getSystemLifeTime())) {
				if (forGBEs) {
					gbe.resetBounds();
				} else {
					this.resetSiblingEvents(be);
				}
				monitor.finishLevel();
				return false;
			}
			boolean status = false;
			if (this.isSteadyState()) {
				status = calcSteadyState(monitor);
				
			} else {
				status = evaluateTransientSteps(monitor);
			}
			if (!status) {
				if (forGBEs) {
					TextOutput.addText("Error in model '" + 
							name + "' in calculation of " + typeName + " '" + 
							gbe.getName() + "'.", TextCategories.Error);
					gbe.resetBounds();
				} else {
					TextOutput.addText("Error in model '" + 
							name + "' in calculation of " + typeName + " '" + 
							be.getName() + "'.", TextCategories.Error);
					this.resetSiblingEvents(be);
				}
				monitor.finishLevel();
				return false;
			}
			
			// The partial derivative is a difference quotient between the reference run
			// (importanceValue, a_mean) and the run with the event raised to 0.99. Example:
			// reference Q 1e-4 with event value 1e-3, and perturbed Q 0.05 with event value 0.99,
			// give (1e-4 - 0.05)/(1e-3 - 0.99), about 0.0504. The entry stays NaN when the
			// perturbed system value is not positive.
			switch (impType) {
			case PD_BE:
				if (this instanceof CMarkovModel) {
					switch (this.calcValue) {
					case F:
						if (fValue > 0.0) {
							if (be.getGenericBasicEvent().isCondition()) {
								criticImp[i] = (importanceValue - fValue)/(a_mean - this.getBEValue(be));
							} else {
								criticImp[i] = (importanceValue - fValue)/(a_mean - be.geth_mean_part());
							}
						}
						break;
					
					case Q:		
						if (q_mean > 0.0) {
							if (be.getGenericBasicEvent().isCondition()) {
								criticImp[i] = (importanceValue - q_mean)/(a_mean - this.getBEValue(be));
							} else {
								criticImp[i] = (importanceValue - q_mean)/(a_mean - be.geth_mean_part());
							}
						}
						break;
					
					case HQ:
						if (h_mean > 0.0) {
							if (be.getGenericBasicEvent().isCondition()) {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - this.getBEValue(be));
							} else {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - be.geth_mean_part());
							}
						}
						break;
					}
					break;
				} else {
					switch (this.calcValue) {
					case F:
						if (fValue > 0.0) {
							if (be.getGenericBasicEvent().isCondition()) {
								criticImp[i] = (importanceValue - fValue)/(a_mean - this.getBEValue(be));
							} else {
								criticImp[i] = (importanceValue - fValue)/(a_mean - be.getFT_part());
							}
						}
						break;
					
					case Q:		
						if (q_mean > 0.0) {
							criticImp[i] = (importanceValue - q_mean)/(a_mean - this.getBEValue(be));
						}
						break;
					
					case HQ:
						if (h_mean > 0.0) {
							if (be.getGenericBasicEvent().isCondition()) {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - this.getBEValue(be));
							} else {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - be.geth_mean_part());
							}
						}
						break;
					}
				}
				break;
			case PD_GBE:
				if (this instanceof CMarkovModel) {
					switch (this.calcValue) {
					case F:
						if (fValue > 0.0) {
							if (gbe.isCondition()) {
								criticImp[i] = (importanceValue - fValue)/(a_mean - this.getGBEValue(gbe));
							} else {
								criticImp[i] = (importanceValue - fValue)/(a_mean - gbe.geth_all_mean());
							}
						}
						break;
					
					case Q:		
						if (q_mean > 0.0) {
							if (gbe.isCondition()) {
								criticImp[i] = (importanceValue - q_mean)/(a_mean - this.getGBEValue(gbe));
							} else {
								criticImp[i] = (importanceValue - q_mean)/(a_mean - gbe.geth_all_mean());
							}
						}
						break;
					case HQ:
						if (h_mean > 0.0) {
							if (gbe.isCondition()) {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - this.getGBEValue(gbe));
							} else {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - gbe.geth_all_mean());
							}
						}
						break;
					}
				} else {
					switch (this.calcValue) {
					case F:
						if (fValue > 0.0) {
							if (gbe.isCondition()) {
								criticImp[i] = (importanceValue - fValue)/(a_mean - this.getGBEValue(gbe));
							} else {
								criticImp[i] = (importanceValue - fValue)/(a_mean - gbe.fT);
							}
						}
						break;
					
					case Q:		
						if (q_mean > 0.0) {
							criticImp[i] = (importanceValue - q_mean)/(a_mean - this.getGBEValue(gbe));
						}
						break;
					case HQ:
						if (h_mean > 0.0) {
							if (gbe.isCondition()) {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - this.getGBEValue(gbe));
							} else {
								criticImp[i] = (importanceValue - h_mean)/(a_mean - gbe.geth_all_mean());
							}
						}
						break;
					}
				}
				break;
			case RR_BE:
			case RA_BE:
				switch (this.calcValue) {
				case F:
					if (fValue >= 0.0) {
						criticImp[i] = fValue;
					}
					break;
				case Q:
					if (q_mean >= 0.0) {
						criticImp[i] = q_mean;
					}
					break;
				case HQ:
					if (h_mean >= 0.0) {
						criticImp[i] = h_mean;
					}
					break;
				}
				break;
			case RR_GBE:
			case RA_GBE:
				switch (this.calcValue) {
				case F:
					if (fValue >= 0.0) {
						criticImp[i] = fValue;
					}
					break;
				case Q:
					if (q_mean >= 0.0) {
						criticImp[i] = q_mean;
					}
					break;
				case HQ:
					if (h_mean >= 0.0) {
						criticImp[i] = h_mean;
					}
					break;
				}
				break;
			}
			// The perturbed events are restored after each successful entry, so the next entry
			// starts from the original values.
			if (forGBEs) 
				gbe.resetBounds();
			else
				this.resetSiblingEvents(be);
		}

		//reset to standard values
		if (!this.evaluateGBEs(this.evalGBEs, monitor, this.evalMode, this.dt, this.getSystemLifeTime())) {
			monitor.finishLevel();
			return false;
		}

		//save values
		switch (impType) {
		case PD_BE:
			this.pdBEValues = criticImp;
			break;
		case PD_GBE:
			this.pdGBEValues = criticImp;
			break;	
		case RR_BE:
			this.rrBEValues = criticImp;
			break;
		case RR_GBE:	
			this.rrGBEValues = criticImp;	
			break;
		case RA_BE:
			this.raBEValues = criticImp;
			break;
		case RA_GBE:
			this.raGBEValues = criticImp;
			break;
		}
		monitor.finishLevel();
		return true;
	}


	/**
	 * Returns the GBE value, which depends on the calculation mode.
	 * @param gbe generic basic event
	 * @return gbe value
	 */
	private double getGBEValue(CGenericBasicEvent gbe)
	{
		/* fault trees in OPTIMISTIC mode use Q_all_mean, otherwise Q_max is used */
		if (this instanceof CFaultTree) {
			// OPTIMISTIC fault trees use the mean, and every other case uses qMax. Taking a_mean
			// and the perturbed value from this same method keeps the difference quotient
			// consistent.
			if (((CFaultTree) this).getFTUnavailabilityMode() == CFaultTree.FTUnavailabilityModes.OPTIMISTIC) {
				return gbe.getQ_all_mean();
			} else {
				return gbe.qMax;
			}
		} else {
			return gbe.qMax;
		}
	}


	/**
	 * Returns the BE value, which depends on the calculation mode.
	 * @param be basic event
	 * @return be value
	 */
	private double getBEValue(CBasicEvent be)
	{
		/* fault trees in OPTIMISTIC mode use Q_mean_part, otherwise Q_max_part is used */
		if (this instanceof CFaultTree) {
			// The same mode rule applies as for generic events, using the per-event mean or max
			// part.
			if (((CFaultTree) this).getFTUnavailabilityMode() == CFaultTree.FTUnavailabilityModes.OPTIMISTIC) {
				return be.getQ_mean_part();
			} else {
				return be.getQ_max_part();
			}
		} else {
			return be.getQ_max_part();
		}
	}


	/**
	 * @return : Linked system models (only direct sub-models)
	 */
	public abstract HashSet getLocallyLinkedSystemModels();

	
	/**
	 * @return a set with all important generic basic events in this model or sub-model.
	 */
	public abstract HashSet getImpGBEs();


	/**
	 * @return a set with all important basic events in this model or sub-model.
	 */
	public abstract HashSet getImpBEs();


	/**
	 * Initiate evaluation of system model for steady state calculation.
	 * @param monitor Progress monitor for progress bar.
	 * @return set of GBEs used in model
	 */
	protected abstract HashSet initSteadyStateEvaluation(ProgressMonitor monitor);


	/**
	 * Calculate steady state model. Results are stored with setSteadyStateResultHQF(...).
	 * @param monitor Progress monitor for progress bar.
	 * @return true on success
	 */
	protected abstract boolean calcSteadyState(ProgressMonitor monitor);


	/**
	 * Initiate evaluation of system model for transient calculation.
	 * @param monitor Progress monitor for progress bar.
	 * @return set of GBEs used in model
	 */
	protected abstract HashSet initTransientEvaluation(ProgressMonitor monitor);


	/**
	 * Calculate transient step. Results are stored with setTransientStepResultWHQFf(...).
	 * @param monitor Progress monitor for progress bar.
	 * @param step Number of calculation step in range (0 <= step < nSteps).
	 * @return true on success
	 */ 
	protected abstract boolean calcTransientStep(ProgressMonitor monitor, int step);
}
