/*
 * Models a failure mode whose reliability follows a Weibull law with rate lambda, shape k and
 * start time t0, and computes R(t), h(t) and the integrated hazard from those fields. Parameters
 * are read either from V7 namespace elements or from old-format "data" key/value children, and
 * toElement writes them back in V7 form after the base class adds name, descriptions and safe
 * flag. Each setter that changes a parameter first saves all four fields in a DataChangeUndo, then
 * marks the mode changed and calls resetP on the owning model. The setters keep two links: a mode
 * defined by tb10 keeps that tb10 when k changes, and t0 is held at 0 when k is below 1.
 */
package model.component;

import java.util.List;

import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CSystemModel;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Attribute;
import org.jdom2.Element;

/** Weibull failure mode class.
 * R(t) = exp(-(lambda*(t-t0))^k) for t >= t0, and 1 before t0.
 */
public final class CWeibullFailureMode extends CFailureMode {

	/** Create a Weibull failure mode.
	 * 
	 * 
	 * @param o the owning model
	 */
	public CWeibullFailureMode(CSystemModel o) {
	    super(o);
	}
	
	/** Construction from prototype.
	 * 
	 * @param prototype
	 */
	private CWeibullFailureMode(CWeibullFailureMode prototype) {
		super(prototype);
		lambda = prototype.lambda;
		shape = prototype.shape;
		startTime = prototype.startTime;
		definedByTb10 = prototype.definedByTb10;
		
		// Copies the prototype's construction state, so a duplicate of a failed load stays NOK.
		status = prototype.status;
		
	} // From prototype
	
	/** Construction from model file.
	 */
	CWeibullFailureMode(CComponent owner, Element mfFailureMode) {
		super(owner, mfFailureMode);
		// If the base constructor marked the load as failed, the Weibull fields keep their
		// defaults.
		if(status == CEvent.ConstructionStates.NOK)
			return;
		// Status stays NOK while parsing and turns OK at the end only if every required element
		// was found.
		status = CEvent.ConstructionStates.NOK;
		boolean read_ok = true;
		
		if(mfFailureMode.getNamespace().equals(CComponent.CNS_V7)) {
		    // Failure mode V7
		    Element mfSubTree;

		    // weibullFailure specific:
		    // definedByTb10  
		    Attribute tb10 = mfFailureMode.getAttribute("definedByTb10");
		    if(tb10 != null)
		        definedByTb10 = Conversions.s2b(tb10.getValue(), false);
		    
		    mfSubTree = mfFailureMode.getChild("lambda", CComponent.CNS_V7);
		    // lambda, weibull_k and t0 are required in this nested order; a missing one sets
		    // read_ok false and skips the later ones, which keep their defaults. The second
		    // argument to s2d is the fallback value.
		    if(mfSubTree == null)
		        read_ok = false;
		    else {
		        lambda = Conversions.s2d(mfSubTree.getText(), 0.001);
		        
		        mfSubTree = mfFailureMode.getChild("weibull_k", CComponent.CNS_V7);
		        if(mfSubTree == null)
		            read_ok = false;
		        else {
		            shape = Conversions.s2d(mfSubTree.getText(), 1.0);
		            
		            mfSubTree = mfFailureMode.getChild("t0", CComponent.CNS_V7);
		            if(mfSubTree == null)
		                read_ok = false;
		            else {
		                startTime = Conversions.s2d(mfSubTree.getText(), 0.0);
		            }
		        }
		    }
		}
		else {
			// Failure mode old format
			// Parameters
			List<Element> mfParams = mfFailureMode.getChildren("data", mfFailureMode.getNamespace());
			if(mfParams.isEmpty()) {
			    read_ok = false;
			    LoaderInfoString.addText("Error: In Component " + owningModel.getName() + ": Event "
			            + name + " has no data.");
			}
			else
				for(Element mfParam : mfParams) {
		
					String strParamKey;
					if((strParamKey = mfParam.getAttributeValue("key")) != null) {
						switch(strParamKey.toUpperCase()) {
						// Old-format values go through Double.parseDouble, so non-numeric text
						// throws NumberFormatException; keys not listed here, such as SAFE read by
						// the base class, are ignored.
						case "LAMBDA": lambda = Double.parseDouble(mfParam.getText());
							break;
						case "K": shape = Double.parseDouble(mfParam.getText());
							break;
						case "T0": startTime = Double.parseDouble(mfParam.getText());
							break;
						case "DEFINED_BY_TB10": definedByTb10 = Boolean.parseBoolean(mfParam.getText());
						}
					}
				} // parameter loop
		}
		
		// Construction status
		if(read_ok)
			status = CEvent.ConstructionStates.OK;

	} // From (component) model file

	@Override
	public final Element toElement() {
	    Element mfFailureMode = new Element("weibullFailure", CComponent.CNS_V7);
	    super.addToElement(mfFailureMode);
	    Element mfElement;
	    mfElement = new Element("lambda", CComponent.CNS_V7);
	    mfElement.setText(Double.toString(lambda));
	    mfFailureMode.addContent(mfElement);
	    mfElement = new Element("weibull_k", CComponent.CNS_V7);
	    mfElement.setText(Double.toString(shape));
	    mfFailureMode.addContent(mfElement);
	    mfElement = new Element("t0", CComponent.CNS_V7);
	    mfElement.setText(Double.toString(startTime));
	    mfFailureMode.addContent(mfElement);
	    mfFailureMode.setAttribute("definedByTb10", Boolean.toString(definedByTb10));
		// The written element reflects the current state, so the mode is marked unchanged.
		resetChanged();
	    return mfFailureMode;
	}
	
	/** Creates a prototype/copy of this failure mode.
	 */
	@Override
	public final CWeibullFailureMode duplicate() {		
		return new CWeibullFailureMode(this);
	}

	public final EditReturn setLambda(double lambda2) {
		if(lambda2 == lambda)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CWeibullFailureMode.DataChangeUndo u = new CWeibullFailureMode.DataChangeUndo(this);
		lambda = lambda2;
		// A lambda given directly breaks the tb10 link, so later changes of k no longer recompute
		// lambda.
		definedByTb10 = false;
		setChanged();
		owningModel.resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}
	
	/**
	 * @return the lambda
	 */
	public final double getLambda() {
		return lambda;
	}



	public final EditReturn setK(double k2) {
		if(k2 == shape)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CWeibullFailureMode.DataChangeUndo u = new CWeibullFailureMode.DataChangeUndo(this);
		// tb10 = (-ln 0.9)^(1/k)/lambda is the time where R = 0.9 with t0 = 0; recomputing lambda
		// from the old tb10 keeps that time fixed. Example: k = 1, lambda = 0.001 gives tb10 ≈
		// 105.36; switching to k = 2 gives lambda ≈ 0.3246/105.36 ≈ 0.00308.
		if(definedByTb10) {
			double tb10 = Math.pow(-Math.log(0.9), 1./shape)/lambda;
			lambda = Math.pow(-Math.log(0.9), 1./k2)/tb10;
		}
		shape = k2;
		setChanged();
		owningModel.resetP();
		EditReturn er;
		// With k below 1 a positive t0 is reset to 0 and a warning is returned; the undo made
		// before still restores the old t0.
		if(startTime > 0.0
				&& shape < 1.) {
			startTime = 0.0;
			er = new EditReturn(EditReturn.Editcodes.CHANGED, 
					"Warning: t0 set to 0.", u);
		}
		else
			er = new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
		return(er);
	}
	/**
	 * @return the k
	 */
	public final double getK() {
		return shape;
	}


	public final EditReturn setT0(double t02) {
		if(t02 == startTime)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		// t0 can only change when not defined by tb10 and k >= 1; these rejections return no undo
		// and leave every field as it was.
		if(definedByTb10)
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"Error: t0 must be 0 in order to define Weibull parameters "
							+ "by tb10.", null);
		if(shape < 1.0)
			return(new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"Error: For k < 1.0, t0 must be 0.", null));
		CWeibullFailureMode.DataChangeUndo u = new CWeibullFailureMode.DataChangeUndo(this);
		startTime = t02;
		setChanged();
		owningModel.resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	/**
	 * @return the t0
	 */
	public final double getT0() {
		return startTime;
	}

	
	public final EditReturn setTb10(double tb10) {
		CWeibullFailureMode.DataChangeUndo u = new CWeibullFailureMode.DataChangeUndo(this);
		// A shape of 1 or less is raised to 3 first, so a tb10 definition always uses k > 1.
		// Example: tb10 = 100 with k = 3 gives lambda ≈ 0.4723/100 ≈ 0.00472.
		if(shape <= 1.0)
			shape = 3.0;
		lambda = Math.pow(-Math.log(0.9),
				1./shape)/tb10;
		definedByTb10 = true;
		setChanged();
		owningModel.resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	public final double getTb10() {
		// Returns -1 when t0 is positive, since the tb10 formula assumes failures can start at
		// time 0.
		if(startTime > 0.0)
			return(-1.0);
		return Math.pow(-Math.log(0.9),
				1./shape)/lambda;
	}

	/**
	 * @return the definedByTb10
	 */
	public final boolean isDefinedByTb10() {
		return definedByTb10;
	}

	/**
	 * @return the R
	 */
	@Override
	public final double getR(double t) {
		// Before t0 the mode cannot fail. Example: lambda = 0.001, k = 1, t0 = 0, t = 1000 gives R
		// = exp(-1) ≈ 0.368.
		if(t < startTime)
			return(1.0);
		else
			return Math.exp(-Math.pow(lambda*(t-startTime),
					shape));
	}

	/**
	 * @return the h
	 */
	@Override
	public final double geth(double t) {
		// This is the derivative of getIntH; with k = 1 it is the constant lambda, and at t = t0
		// with k below 1 the power of zero yields infinity.
		if(t < startTime)
			return(0.0);
		else
			return lambda*shape*Math.pow(lambda*(t-startTime), shape-1);
	}

	/**
	 * @return the intH to t
	 */
	@Override
	public final double getIntH(double t) {
		// getR(t) equals exp(-getIntH(t)) for every t, including before t0 where both give the
		// no-failure values.
		if(t < startTime)
			return(0.0);
		else
			return Math.pow(lambda*(t-startTime), shape);
	}



	/**
	 * @return the start time t0
	 */
	@Override
	public final double getStartTime() {
		return startTime;
	}



	/**
	 * @return the end time, always infinity
	 */
	@Override
	public final double getEndTime() {
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Rate factor.
	 */
	double lambda = 1.e-3;
	/**
	 * Shape factor.
	 */
	double shape = 1.; // Default 1 corresponds to exponential failure law.
	/**
	 * Start time t0, before which no failure occurs.
	 */
	double startTime = 0.;
	/**
	 * Set true if lambda was set by giving tb10
	 */
	boolean definedByTb10 = false;

	/** Undo of a change of the Weibull parameters. All of them are saved, since setK and setTb10 change several. */
	static class DataChangeUndo implements IUndo {
		private CWeibullFailureMode failureMode;
		private double savedLambda;
		private double savedShape;
		private double savedStartTime;
		private boolean savedDefinedByTb10;

		DataChangeUndo(CWeibullFailureMode failureMode) {
			this.failureMode = failureMode;
			savedLambda = failureMode.lambda;
			savedShape = failureMode.shape;
			savedStartTime = failureMode.startTime;
			savedDefinedByTb10 = failureMode.definedByTb10;
		}

		/**
		 * Restores all four saved fields together and calls resetP as the setters do, so a k
		 * change that also moved lambda or t0 is undone in one step.
		 */
		@Override
		public void undo() {
			failureMode.lambda = savedLambda;
			failureMode.shape = savedShape;
			failureMode.startTime = savedStartTime;
			failureMode.definedByTb10 = savedDefinedByTb10;
			failureMode.setChanged();
			failureMode.owningModel.resetP();
		}
	}
}
