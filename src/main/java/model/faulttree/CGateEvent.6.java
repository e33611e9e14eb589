package model.faulttree;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import model.CBasicEvent;
import model.CEvent;
import model.CGenericBasicEvent;
import model.CLiteral;
import model.CLiteralPair;
import model.CLiteralPairsList;
import model.CSystemModel;
import model.faulttree.robdd.CBoolExpression;
import model.faulttree.robdd.CFinalROBDD;
import model.faulttree.robdd.CROBDD;
import model.faulttree.robdd.IBoolExpression;

import presenter.ProgressMonitor;
import view.TextOutput;

/**
 * Representation of a gate inside a fault tree.
 */
public final class CGateEvent extends CEvent implements ITreeEvent {
	
	String gateName = "";
	String description = "";
	GateTypes gateType = GateTypes.OR;
	int combinationCount = 1;
	/**
	 * Elements are CGateEvent or other ITreeEvent. Only gate inputs are recursed into by
	 * calculateGate.
	 */
	ArrayList inputs = new ArrayList<>(); // elements are of type ITreeEvent
	String transferExtension = "";
	
	private ITreeEvent finalBranch; // final branch determined for this gate
	private boolean branchIsNull = false; // final branch was determined and is null
	CLiteralPairsList literalPairs;
	
	private CGateEvent original; // receives the calculated values, see propagateToParent
	
	//bdd of structure function for unavailability of this gate
	private CROBDD bdd;
	CFinalROBDD bddResult;
	
	//bdd of negated structure function for unavailability of this gate
	private CFinalROBDD finalBdd;
	
	//bdd of structure function for occurrence rate calculation
	private CROBDD bddRestricted;
	
	private CFinalROBDD finalBddRestricted;
	
	//bdd for calculation of fault tree unreliability via reduced bdd
	private CROBDD bddReduced;
	private CFinalROBDD finalBddReduced;
	
	//variable bdds for occrate-calc
	CFinalROBDD[] bddsPerInput;
	private CFinalROBDD[] bddsCache; //used to cache bdds with variable pushed to high
	private CFinalROBDD[] bddsTemp;
	
	//calculated prime-implicants
	CPrimeImplicantsList primeImplicants;
	
	private CFinalROBDD[] bddsNegated;
	private CFinalROBDD[] bddsAux;
	
	boolean dirty = false;
	
	private double h_t = -1;
	private double Q_t = -1;
	private double importanceP = -1; 	// probability that the gate has not failed, -1 if not used
	
	private double cachedValue = -1;	// -1: not used
	private double unreliability = -1;
	private double mtbf = -1;
	private double Q_mean = -1;
	private double Q_max = -1;
	private double pfd = -1;
	private double cumOccRate = -1;
	private double cumOccIntegral = -1;
	private double FT = -1;				// F(mission time)
	
	/**
	 * This flag is shared by all gates and is true only while a condition input's subtree is being
	 * calculated.
	 */
	static boolean inConditionPath=false;

    /**
     * Creates the ROBDD of the structure function used for
     * occurrence rate (h) calculation.
     * @param faultTree Owning fault tree
     * @param function ITreeObject to create the BDD for
     * @param literalPairs List of CLiteralPair to use for creating the ROBDD
     * @return Return code of type CreateBDD_h_retCode
     */
    private CreateBDD_h_retCode buildStructureBdd(CFaultTree faultTree, ITreeEvent function, CLiteralPairsList literalPairs) {
    	
    	// NOT gates get no occurrence-rate BDD, and calcOccRate then fails because bddRestricted
    	// is null.
    	if(this.gateType == CGateEvent.GateTypes.NOT) {
    		//negation gates have no h
    		bddRestricted = null;
    		return CreateBDD_h_retCode.NO_H;
    	}
    	
    	// LinkedHashSet keeps the order in which determineStructureFunction adds literals, and
    	// that order becomes the BDD's variable order. The size is only a capacity hint.
    	final LinkedHashSet variables 
			= new LinkedHashSet(literalPairs.size());
    	
    	final IBoolExpression expression
	    	= function.determineStructureFunction(faultTree, literalPairs, false, variables);
    	
    	if(expression == null) {
    		//error, Gate not available for h.
    		bddRestricted = null;
    		return CreateBDD_h_retCode.NO_H;
    	}
    	
    	final CLiteralPair[] literalPairsA = (CLiteralPair[])variables.toArray(new CLiteralPair[variables.size()]);
    	
    	bddRestricted = new CROBDD(literalPairsA, expression);
    	return CreateBDD_h_retCode.OK;
    }
    
    // Creates the ROBDD used for unreliability calculation
    private boolean buildUnrelBdd(CFaultTree faultTree, ITreeEvent function, CLiteralPairsList literalPairs) {
    	final LinkedHashSet variables
			= new LinkedHashSet(literalPairs.size());
		
		final IBoolExpression expression
    		= function.determineStructureFunction(faultTree, literalPairs, true, variables);
		
    	
		if(expression == null) {
			//error, structure function not available
			return false;
		}
		
		final CLiteralPair[] literalPairsA = (CLiteralPair[])variables.toArray(new CLiteralPair[variables.size()]);
		
		bddReduced = new CROBDD(literalPairsA, expression);
		
		finalBddReduced = new CFinalROBDD(bddReduced);
		
		return true;
    }
    
    /**
     * Creates the ROBDDs for unavailability (Q) calculation
     * of the structure function and of its negation.
     * @param function ITreeObject to create the BDDs for
     * @param literalPairs List of CLiteralPair to use for creating ROBDDs
     * @return True on success, False on failure
     */
	private boolean buildUnavailBdd(CFaultTree faultTree, ITreeEvent function, CLiteralPairsList literalPairs) {
		
		final LinkedHashSet variables
			= new LinkedHashSet(literalPairs.size());
		
		final IBoolExpression expression 
			= function.determineStructureFunction(faultTree, literalPairs, true, variables);
		
		
		if(expression == null) {
			//error, structure function not available
			return false;
		}
		
		final CLiteralPair[] literalPairsA = (CLiteralPair[])variables.toArray(new CLiteralPair[variables.size()]);
		
		bdd = new CROBDD(literalPairsA, expression);
		
		bddResult = new CFinalROBDD(bdd);
		if(bddResult == null)	return false;
		
		//Build the negation of the fault tree BDD
		IBoolExpression notExpression = expression.createNegated(literalPairs);
		
		// The negated BDD uses the same variable array, so both BDDs share one variable order.
		final CROBDD bddNeg = new CROBDD(literalPairsA, notExpression);
		
		finalBdd = new CFinalROBDD(bddNeg);

		return true;
	}
	
	/**
	 * Fills all BDDs required for occurrence rate (h) calculation.
	 * 
	 * @param bddRestrictedTmp Structure BDD for occurrence rate calculation
	 * @return ret code of type CreateBDD_h_retCode
	 */
	private CreateBDD_h_retCode buildOccRateBdds(CROBDD bddRestrictedTmp) {
		
		if(bddRestrictedTmp == null)	return CreateBDD_h_retCode.NO_H;
		
		final CLiteralPair[] literalPairs 
			= bddRestrictedTmp.getVariablesList();
		
		// All three arrays are indexed like getVariablesList. A null entry marks an input that is
		// skipped in the occurrence-rate sums.
		bddsPerInput = new CFinalROBDD[ literalPairs.length ];
		bddsCache = new CFinalROBDD[ literalPairs.length ];
		bddsTemp = new CFinalROBDD[ literalPairs.length ];
		for (int i = 0; i < literalPairs.length; i++) {
			CGenericBasicEvent basicEvent 
				= literalPairs[i].normal.getGenericBasicEvent();
			if (basicEvent.isNoOccurrenceRate() || basicEvent.isCondition()) {
				//skip inputs without occurrence rate and conditions
				bddsPerInput[i] = null;
				bddsCache[i] = null;
				bddsTemp[i] = null;
				continue;
			}
			
			// Pushing variable i to the top makes the high and low branches of the root the
			// cofactors for that input being true and false.
			final CROBDD bddPushedToTop = bddRestricted.createPushedToTop(i);
			
			//generate bdd with variable literalPairs[i] assumed to be true
					final CROBDD bddHigh = bddPushedToTop.createHigh();
					bddsCache[i] = new CFinalROBDD(bddHigh);
			
			//generate bdd with variable literalPairs[i] assumed to be false
					final CROBDD bddLow = bddPushedToTop.createLow();
					bddsTemp[i] = new CFinalROBDD(bddLow);
			
					// The order is fixed: high and low are taken before falseLessThanTrue is
					// applied to the pushed BDD.
					bddPushedToTop.falseLessThanTrue();
			
					final CFinalROBDD finalBdd = new CFinalROBDD(bddPushedToTop);
					bddsPerInput[i] = finalBdd;
					
					if (bddsPerInput[i] == null || bddsTemp[i] == null) {
						return CreateBDD_h_retCode.ERROR;
					}
		}
		
		return CreateBDD_h_retCode.OK;
	}
	
	/**
	 * Generates all bdds necessary for occurrence rate
	 * calculation of type OCCRATE_PI_DISJUNCT and OCCRATE_PI_DISJUNCT_W
	 * @param primeImplicants Prime Implicants to use
	 * @param literalPairs Variables of the bdds
	 * @return True on success, False on failure
	 */
	private boolean buildDisjunctBdds(CPrimeImplicantsList primeImplicants, CLiteralPair[] literalPairs) {
		
		final int length = literalPairs.length;
		bddsNegated = new CFinalROBDD[length];
		bddsAux = new CFinalROBDD[length];
		
		IBoolExpression[] boolExpressions = primeImplicants.toBoolExpressions();
		
		for (int i=0; i < literalPairs.length; i++) {
			IBoolExpression[] tempBoolExpression;
			
			final CLiteral positiveLiteral = literalPairs[i].normal;
			
			CGenericBasicEvent basicEvent 
				= positiveLiteral.getGenericBasicEvent();
			if( basicEvent.isNoOccurrenceRate() || basicEvent.isCondition()) {
				//skip inputs without occurrence rate and conditions
				bddsNegated[i] = null;
				bddsAux[i] = null;
				continue;
			}
			
			IBoolExpression tempExpression = null;
			
			tempBoolExpression = boolExpressions;
			
			// This is the disjunction of all prime implicants that contain the positive literal of
			// input i. If no implicant contains it, the input is skipped.
			for(IBoolExpression expr : tempBoolExpression) {
				if( expr.contains(positiveLiteral)) {
					if(tempExpression == null) {
						tempExpression = expr;
					}
					else {
						tempExpression = new CBoolExpression(IBoolExpression.Operators.OR, tempExpression, expr);
					}
				}
			}
			
			if(tempExpression == null) {
				bddsNegated[i] = null;
				bddsAux[i] = null;
				continue;
			}
			
			final CROBDD tempBdd = new CROBDD(literalPairs, tempExpression);
						
			// bddsNegated[i] is built from tempBdd before remove(i) is applied to it. bddsAux[i]
			// is built afterwards.
			bddsNegated[i] = new CFinalROBDD(tempBdd);
			
			tempBdd.remove(i);
			bddsAux[i] = new CFinalROBDD(tempBdd);
			if(bddsAux[i] == null)	{
				return false;
			}
		}
		
		return true;
	}
    
	/**
	 * Calculates all child gates first and afterwards the values of this gate.
	 * @param parentProgress Progress monitor
	 * @param faultTree Owning fault tree
	 * @param deltaT Length of a time step
	 * @param step Time step to calculate for
     * @return True on success, False on failure
	 */
	final boolean calculateGate(ProgressMonitor parentProgress, CFaultTree faultTree, double deltaT, int step) {
		// A gate whose final branch is null can never fail. It gets zero values and P = 1, and it
		// counts as calculated.
		if(branchIsNull) {
			mtbf = 0;
			Q_mean = 0;
			Q_max = 0;
			FT = 0;
			unreliability = 0;
			h_t = 0;
			Q_t = 0;
			importanceP = 1.0;
			cachedValue = 0;
			dirty = true;
			return true;
		}
		// Children are calculated before this gate, so their values exist when this gate's BDDs
		// are evaluated.
		for (int i=0; i<inputs.size(); i++){
			final ITreeEvent event = (ITreeEvent)inputs.get(i);
			// inConditionPath is static and shared by every gate. Only the outermost gate that
			// reaches a condition input sets it and clears it. Nested gates inside the condition
			// subtree take the else branch, so they never clear the flag early.
			if(!inConditionPath && i == getConditionInputIdx()) {
				//the condition input is calculated with inConditionPath set
				inConditionPath = true;
				if(event instanceof CGateEvent) {
					if(!((CGateEvent)event).calculateGate( parentProgress, faultTree, deltaT, step)) {
						// The flag is also cleared on failure, so a later evaluation does not
						// start inside a condition path.
						inConditionPath = false;
						return false;
					}
				}
				inConditionPath = false;
			}
			else {
				if(event instanceof CGateEvent) {
					if(!((CGateEvent)event).calculateGate( parentProgress, faultTree, deltaT, step)) {
						return false;
					}
				}
			}
		}
		return calculateValues( parentProgress, faultTree, deltaT, step);
	}
    	
	// Calculates the values of this gate for one time step
	final boolean calculateValues(ProgressMonitor parentProgress, CFaultTree faultTree, double deltaT, int timeStep) {
		if(branchIsNull) {
			mtbf = 0;
			Q_mean = 0;
			Q_max = 0;
			FT = 0;
			unreliability = 0;
			h_t = 0;
			Q_t = 0;
			importanceP = 1.0;
			cachedValue = 0;
			dirty = true;
			return true;
		}
		
		// Step 0 or lower starts a new run. The accumulators below carry over between calls and
		// are reset only here.
		if(timeStep <= 0) {
			pfd = 0.0;
			cumOccRate = 0.0;
			cumOccIntegral = 0.0;
			unreliability = 0.0;
		}
    
		boolean ret = true;
	
		// Q is skipped only when F is computed directly, without going through h.
		if(faultTree.getCalcValue() != CSystemModel.CalcValues.F || faultTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.VIA_H) {
			// If we need Unavailability
			ret = calcUnavailability(parentProgress,  
					faultTree.getEvaluationMode(),
					faultTree.getFTUnavailabilityAlgorithm(),
					faultTree.getFTUnavailabilityMode(),
					timeStep);
		}
		// h_t and cachedValue are reset every step so that a run without h leaves 0 instead of the
		// previous step's value.
		h_t = 0.0;
		cachedValue = 0;
		
		// If we need occurrence rate h
		if( ret == true && !inConditionPath && (faultTree.getCalcValue() == CSystemModel.CalcValues.HQ || faultTree.getCalcValue() == CSystemModel.CalcValues.F && faultTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.VIA_H)) {
			ret = calcOccRate(parentProgress, 
							  faultTree.getEvaluationMode(),
							  faultTree.getFTUnavailabilityMode(),
							  faultTree.getFTOccRateAlgorithm(),
							  timeStep);
		}
		
		// If we need unreliability F
		if( ret == true && faultTree.getCalcValue() == CSystemModel.CalcValues.F	) {
			ret = calcUnreliability(faultTree.getEvaluationMode(),
									faultTree.getFTUnreliabilityAlgorithm(),
									faultTree.getFTUnreliabilityMode(),
									timeStep);
		}
		
		if(ret == true	) {
			// Inside a condition path the h-based results are meaningless and are marked as unused
			// with -1.
			if(inConditionPath) {
				h_t = -1;
				cachedValue = -1;
				mtbf = -1;
				unreliability = -1;
				FT = -1;
			}
			
			if(faultTree.isSteadyState()) {
				mtbf = h_t;
				FT = unreliability;
				
				dirty = true;
			}
			else {
				// Rectangle rule: the integral of h grows by h_t times one step length, so h_t =
				// 2e-6 with deltaT = 10 adds 2e-5. calcUnreliability has already run for this
				// step, so its time-based F used the sum through the previous step.
				cumOccRate += h_t * deltaT;
				final double t =  deltaT * timeStep;
				// pt is the failure density h·exp(-∫h). An infinite h_t or a NaN product is
				// counted as 0 so that it does not poison cumOccIntegral.
				double pt = h_t * Math.exp(-cumOccRate);
				
				if(Double.isFinite(pt) == false) {
					pt = 0;
				}
				
				cumOccIntegral += t * pt * deltaT;
				
				if(timeStep == faultTree.getNSteps()-1) {
					
					if(Double.isFinite(cumOccRate)) {
						// expm1 keeps precision for small sums: cumOccRate = 1e-12 gives FT =
						// 1e-12, where 1 - exp(-x) would lose most digits.
						FT = -Math.expm1(-cumOccRate); //FT = 1 - exp(-cumOccRate);
					}
					else {
						FT = 1;
					}
					
					mtbf = 1 / ((cumOccIntegral + t) / FT - t);
					
					dirty = true;
				}
			}
		}
		else {
			//something failed!
			dirty = false;
			// On failure every result is set to -1 ("not used"). pfd and the cumulative sums keep
			// their values until the next step-0 reset.
			Q_mean = -1;
			Q_max = -1;
			mtbf = -1;
			Q_t = -1;
			importanceP = -1;
			
			cachedValue = -1;
			h_t = -1; 
			unreliability = -1;
			FT = -1;
		}
		return ret;
	}
	
	final void propagateToParent(double mean, double mtbf, double ft) {
		// Only a gate with an original receives results from here. Otherwise the call does
		// nothing.
		if(original == null) return;
    		  
		// Scales by 1 / (1 - mean). For example, mtbf = 0.002 and mean = 0.5 give 0.004. A mean of
		// 1 divides by zero.
		original.mtbf = mtbf / (1 - mean);
		original.Q_mean = mean;
		original.Q_max = mean;
		original.FT = ft;
		original.unreliability = ft;
		original.h_t = this.mtbf;
		original.Q_t = Q_mean;
		original.cachedValue = mtbf;
		original.dirty = true;
	}

	/*
	 * Evaluation of functions is done by creating a BDD for an entity inside the tree
	 * and calculating the probability of that BDD, or by using the prime implicants list.
	 */


	/**
	 * Calculates the unavailability Q_t with BDDs or prime implicants.
	 * @param parentProgress Progress monitor
	 * @param evaluationMode Steady state or time based evaluation
	 * @param unavailAlorithm Algorithm to use
	 * @param unavailMode Unavailability mode
	 * @param timeStep Time step to calculate for
	 * @return True on success, False on failure
	 */
	private boolean calcUnavailability(ProgressMonitor parentProgress, 
				CSystemModel.EvaluationModes evaluationMode,
				CFaultTree.FTUnavailabilityAlgorithms unavailAlorithm,
				CFaultTree.FTUnavailabilityModes unavailMode,
				int timeStep){
		switch (unavailAlorithm) {
			case UNAVAIL_BDD:
				if(bddResult == null) {
					return false;
				}
				Q_t = bddResult.calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
				bddResult.clearPterms();
				
				if(Q_t < 0) {
					return false;
				}
				
				// Q_max starts at -1, so the first non-negative Q_t always replaces it.
				if(Q_max < Q_t) Q_max = Q_t;
				
				//P
				if( evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE &&
					unavailMode == CFaultTree.FTUnavailabilityModes.CORRECTED) {
					importanceP = 1.0 - Q_t;
				}
				else {
					importanceP = finalBdd.calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					finalBdd.clearPterms();
				}
				break;
			case UNAVAIL_PI:
				if(primeImplicants == null)	{
					return false;
				}
				
				Q_t = primeImplicants.calcUnavailability( unavailMode, timeStep);
				
				if(Q_t < 0) {
					return false;
				}
				
				if(Q_max < Q_t) Q_max = Q_t;
				
				//P
				importanceP = 1.0 - Q_t;
				
				break;
			// An unknown algorithm leaves Q_t as it was, and that value is still added to pfd.
			default:
				break;
		}
		
		
		// P is clamped at 0 so that a slightly negative result cannot pass through.
		if(importanceP < 0) importanceP = 0;
		
		pfd += Q_t;
		
		//Calculate mean Q_t
		if(evaluationMode  == CSystemModel.EvaluationModes.STEADYSTATE) {
			Q_mean = Q_t;
		} else {
			// This is the running mean over steps 0..timeStep. For example, Q_t = 0.1 at step 0
			// and 0.3 at step 1 gives pfd = 0.4 and Q_mean = 0.2.
			Q_mean = pfd / (timeStep + 1);
		}
		
		return true;
	}
	
	
	/**
	 * Calculates the occurrence rate h_t of this gate
	 * with the selected algorithm.
     * @param parentProgress Progress monitor
     * @param evaluationMode Steady state or time based evaluation
     * @param unavailMode Unavailability mode
     * @param occRateAlgorithm Algorithm to use
     * @param timeStep Current time step to calculate for
     * @return False on failure, True on succes
     */
    private boolean calcOccRate(ProgressMonitor parentProgress, CSystemModel.EvaluationModes evaluationMode,
    								   CFaultTree.FTUnavailabilityModes unavailMode,
    								   CFaultTree.FTOccRateAlgorithms occRateAlgorithm,
    								   int timeStep) {
		
		if(bddRestricted == null)	return false;
			
			switch(occRateAlgorithm) {
			case OCCRATE_BDD:
				if(bddsPerInput == null) {
					return false;
				}
				
				h_t = 0.0;
				for (int i=0; i < bddsPerInput.length; i++) {
					if(bddsPerInput[i] == null)	{
						continue;
					}
					
					final CBasicEvent basicEvent 
						= bddsPerInput[i].getVariable(0).normal;
					
					double hpart;
					double pterm;
					double pcache;
					if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
						hpart = basicEvent.geth_mean_part();
					}
					else {
						hpart = basicEvent.gethpart_t( timeStep);
					}
					
					pterm = bddsPerInput[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsPerInput[i].clearPterms();
					
					if(	pterm < 0)	return false;
					
					pcache = bddsTemp[i].calcQignoreCond( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsTemp[i].clearPterms();
					
					if(	pcache < 0)	return false;
					
					// pterm is the probability of the BDD with input i pushed to the top. pcache
					// is the probability of its low branch. For example, hpart = 1e-6, pterm = 0.5
					// and pcache = 0.5 give 1e-6. pcache = 1 yields an infinite h, which is caught
					// after the loop.
					final double occrate = hpart * pterm / (1.0 - pcache);
					
					if(occrate < 0)	{
						return false;
					}
					
					h_t += occrate;
				} //completes the loop through the margins of all inputs
				
					cachedValue = h_t * importanceP;
				
					if(Double.isFinite(h_t) == false) {
						TextOutput.addTextIfNew("Error: In Gate '" + gateName 
								+ "': Some unavailability is 1.0 in calculation of occurrence rate, therefore occurrence rate cannot be calculated. Please check warnings and lower events."
								, TextOutput.TextCategories.Error);
						return false;
					}
				break;
			case OCCRATE_BDD_W:
					if(bddsPerInput == null) {
						return false;
					}
					
					cachedValue = 0.0;
					h_t = 0.0;
					
					// tR is one divisor shared by all inputs, so it is computed once before the
					// loop.
					double tR = finalBddRestricted.calcQignoreCond( parentProgress, evaluationMode, unavailMode, timeStep);
					if(tR < 0) return false;
					
					for (int i=0; i < bddsPerInput.length; i++) {
						if(bddsPerInput[i] == null) {
							continue;
						}
						
						final CBasicEvent basicEvent 
							= bddsPerInput[i].getVariable(0).normal;
						
						double wpart;
						
						if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
							if(unavailMode == CFaultTree.FTUnavailabilityModes.SAFE) {
								wpart = basicEvent.getw_mean_safe_part();
							}
							else {
								wpart = basicEvent.getw_mean_part();
							}
						}
						else {
							wpart = basicEvent.getwpart_t(timeStep);
						}
						
						final double pterm = bddsPerInput[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
						bddsPerInput[i].clearPterms();
						
						if(pterm < 0) return false;
						
						final double insPart = wpart * pterm;
						final double outsW = insPart / (1 - tR);
						
						if(outsW < 0) return false;
					
						// cachedValue collects the w parts before normalisation. h_t collects them
						// after division by 1 - tR.
						cachedValue += insPart;
						h_t += outsW;
					}
					
					if(Double.isFinite(h_t) == false) {
						TextOutput.addTextIfNew("Error: In Gate '" + gateName 
								+ "': Some unavailability is 1.0 in calculation of occurrence rate, therefore occurrence rate cannot be calculated. Please check warnings and lower events."
								, TextOutput.TextCategories.Error);
						return false;
					}
				break;
			case OCCRATE_PI:
				if(primeImplicants == null) {
					return false;
				}
				
				double occrate = primeImplicants.calcOccRate( unavailMode, timeStep, ((CSystemModel)owningModel).getSystemLifeTime());
				h_t = occrate;
				
				if(occrate < 0) return false;
					
				cachedValue = occrate * importanceP;
				break;
			case OCCRATE_PI_W:
				if(primeImplicants == null) {
					return false;
				}
				
				cachedValue = primeImplicants.calcUnnormalizedOccRateW( unavailMode, timeStep);
				h_t = primeImplicants.calcOccRateW( unavailMode, timeStep);
				
				if(h_t < 0)	return false;
					
				break;
			case OCCRATE_PI_DISJUNCT:
				if(bddsAux == null)	return false;
				
				h_t = 0.0;
				
				for (int i=0; i < bddsAux.length; i++) {
					if(bddsAux[i] == null) {
						continue;
					}
					
					final CBasicEvent basicEvent 
						= bddsAux[i].getVariable(i).normal;
					
					double hpart;
					
					if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
						hpart = basicEvent.geth_mean_part();
					}
					else {
						hpart = basicEvent.gethpart_t( timeStep);
					}
					
					final double pterm = bddsAux[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsAux[i].clearPterms();
					
					if(	pterm < 0)	return false;
					
					final double occratePart = hpart * pterm;
					
					if(occratePart < 0)	return false;
						
					h_t += occratePart;
				}
				
					cachedValue = h_t * importanceP;
				break;
			case OCCRATE_PI_DISJUNCT_W:
				if(bddsAux == null)	return false;
				
				cachedValue = 0.0;
				h_t = 0.0;
				for (int i=0; i < bddsAux.length; i++) {
					if(bddsAux[i] == null) {
						continue;
					}
					
					final CBasicEvent basicEvent
						= bddsAux[i].getVariable(i).normal;
					
					double wpart;
					
					if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
						if(unavailMode == CFaultTree.FTUnavailabilityModes.SAFE) {
							wpart = basicEvent.getw_mean_safe_part();
						}
						else{
							wpart = basicEvent.getw_mean_part();
						}
					}
					else{
						wpart = basicEvent.getwpart_t( timeStep);
					}
					
					final double pterm = bddsAux[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsAux[i].clearPterms();
					
					if(	pterm < 0)	return false;
					
					final double insPart = wpart * pterm;
					
					final double p_cache = bddsNegated[i].calcQignoreCond( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsNegated[i].clearPterms();
					
					if(p_cache < 0)	return false;
					
					double outsW;
						
					final double divisor = 1.0 - p_cache;
					// When 1 - p_cache is at or below the smallest normal double, dividing would
					// overflow. The input's own h part is used instead.
					if(divisor > Double.MIN_NORMAL){
						outsW = insPart / divisor;
					}
					else{
						outsW = basicEvent.gethpart_t( timeStep);
					}
					
					
					cachedValue+= insPart;
					h_t += outsW;
					
					if(insPart < 0) return false;
				}
				break;
			// Not supported methods	
			default:
				return false;
			}
			
			return true;
    }
    
    private boolean calcUnreliability(CSystemModel.EvaluationModes evaluationMode,  
    								  CFaultTree.FTUnreliabilityAlgorithms unrelAlgorithm,
    								  CFaultTree.FTUnreliabilityModes unrelMode,
    								  int step){
    	if(unrelMode == CFaultTree.FTUnreliabilityModes.VIA_H) {
    		if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
				if(Double.isFinite(h_t)) {
					// In steady state, F = 1 - exp(-h·T) over the system lifetime. For example, h
					// = 1e-5 and T = 1000 give F ≈ 0.00995. A non-finite h is taken as certain
					// failure.
					unreliability = -Math.expm1(- h_t * ((CSystemModel)owningModel).getSystemLifeTime());
				}    	
				else {
					unreliability = 1;
				}
			}
			else {
				if(Double.isFinite(cumOccRate)) {
					unreliability = -Math.expm1( -cumOccRate);
				}    	
				else {
					unreliability = 1;
				}
			}
		}
		else {
			// Any other algorithm leaves unreliability unchanged from the previous step, or at 0
			// from step 0.
			switch (unrelAlgorithm) {
			case UNREL_BDD:
				if(finalBddReduced == null)	{
					return false;
				}
				
				unreliability = finalBddReduced.calcF( evaluationMode, step);
				finalBddReduced.clearPterms();
				
				break;
			case UNREL_PI:
				if(primeImplicants == null) {
					return false;
				}
				unreliability = primeImplicants.calcUnreliability( step);
				
				break;
			}
		}
		
		  if(unreliability<0)	return false;
		  return true;
    }
    
    public final boolean determinePrimeImplicants(ProgressMonitor parentProgress, CFaultTree faultTree) {
    	
    	//the final branch of this gate is created first,
    	//the prime implicants are calculated from it
    	
    	if (finalBranch == null){
    		// The final branch and the literal pairs are built only on the first call. Later calls
    		// reuse them and only recompute the prime implicants.
    		parentProgress.nextTask("Gate " + gateName + ": Determine final branch...");
    		finalBranch = determineFinalBranch(faultTree, "", ITreeEvent.FinalTreeUsage.PIs);
    		if(finalBranch == null) {
    			branchIsNull = true;
    			// A branch that is null because of a null event counts as success. branchIsNull
    			// then makes every calculation yield zeros.
    			if(getNullReason() == ITreeEvent.NullReasons.NULL_EVENT) return true;
    			TextOutput.addText("Error: In gate " + gateName + ": Creating final branch failed.", TextOutput.TextCategories.Error);
    			return false;
    		}
    		branchIsNull = false;
    		TextOutput.addText("Gate " + gateName + ": Creating final branch finished.", TextOutput.TextCategories.Info);
    		
    		final ArrayList basicEvents = new ArrayList();
    		
    		if(finalBranch instanceof CGateEvent) {
    			((CGateEvent)finalBranch).collectBasicEvents(basicEvents);
    		}
    		else if(finalBranch instanceof CTreeBasicEvent){
    			basicEvents.add((CTreeBasicEvent)finalBranch);
    		}
    		else return false;
    		
    		literalPairs = new CLiteralPairsList(basicEvents, faultTree);
    	}
		
    	if(finalBranch instanceof CGateEvent) {
			final CGateEvent gate = (CGateEvent)finalBranch;
    
    		if(!gate.computePrimeImplicants( faultTree, literalPairs)) {
    			return false;
    		}
    		primeImplicants = gate.primeImplicants;
    	}
    	else if (finalBranch instanceof CTreeBasicEvent) {
    		final CTreeBasicEvent basicEvent = (CTreeBasicEvent)finalBranch;
    		
    		// A branch that is a single basic event has exactly one prime implicant, namely that
    		// event alone.
    		final CPrimeImplicant newRowPositive = new CPrimeImplicant();
    		newRowPositive.add(literalPairs.getLiteral(basicEvent));
    		primeImplicants = new CPrimeImplicantsList();
   			primeImplicants.add(newRowPositive);
    	}
    	else {
    		return false;
    	}
    	return true;
    }
}
