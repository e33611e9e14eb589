package model.eventtree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.CEvent;
import model.CModel;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * A branching node of the event tree. Unless 'always' is set, it holds one consequence per case of
 * its condition, plus a last one that takes the remaining probability. With 'always' set, it holds
 * exactly one consequence. Loading enforces these counts, and the edit methods below rely on the
 * last consequence staying at the end.
 */
public final class CCrotch extends CEvent implements IConsequence {
    /** Condition of a crotch. */
    private CCondition condition;
    /** List of consequences. */
    ArrayList consequences;
    /** If this is true, then only the first consequence is used, the others are ignored.
	 */
	boolean always = false;
    /** Pointer to parent crotch object */
    private CCrotch parentCrotch = null;
    /** Set by calcPathRisk from the outcomes of this crotch.
     * -1: Not calculated for this crotch.
     * any other value: The maximum damage risk of the outcomes.
     */
    private double maxDamageRisk = -1;
    /** Construct a new crotch.
	 * @param m Owning model
	 * @param cond Condition of this crotch.
	 */
	public CCrotch(CEventTree m, CCrotch parentCrotch, CCondition cond) {
		super(m);
		this.condition = cond;
		this.parentCrotch = parentCrotch;
		this.consequences = new ArrayList();
	}
	/** Copy constructor.
	 * <B>IMPORTANT:</B> This doesn't copy the branches! It only copies the crotch itself (condition and 'always' flag)!
	 * @param src Source object
	 */
	private CCrotch (CCrotch src) {
		// The condition object is shared with the source, and the source's parent is kept. The
		// consequence list starts empty.
		super(src);
		this.condition = src.condition;
		this.consequences = new ArrayList(src.consequences.size());
		this.always = src.always;
		this.parentCrotch = src.parentCrotch;
	}
	/** Construct an event tree level from a JDOM element (in V7 or V4 format).
	 * If an error occurs, a message is sent to LoaderInfoString.
	 * @param model Owning model
	 * @param br Parent crotch
	 * @param el Element
	 */
	public CCrotch(CEventTree model, CCrotch br, Element el) {
		super(model);
		// If the base construction failed, the status is left as it is.
		if (this.status != ConstructionStates.OK) {
			return;
		}
		// Stays NOK on every early return below. Only a fully read crotch reaches OK at the end.
		this.status = ConstructionStates.NOK;
		this.parentCrotch = br;
		if (el.getNamespace().equals(CEventTree.ETNS_V7)) {
			// Branch V7 XML format
			CCrotch crotch = this;
			Element eltw = el;
			Attribute condatt = eltw.getAttribute("condition");
			if (condatt == null) {
				LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", crotch has no condition attribute.");
				return;
			}
			String str = condatt.getValue();
			crotch.condition = ((CEventTree)crotch.owningModel).getCondition(str);
			if (crotch.condition == null) {
				LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", a condition named '" + str +
						"' is not existing.");
				return;
			}
			crotch.always = Conversions.s2b(eltw.getAttributeValue("always"), false);
			// read the consequences
			List list = eltw.getChildren();
			int l = list.size();
			if (crotch.always) {
				if (l != 1) {
					LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", there is not exactly one consequence.");
					return;
				}
			} else {
				if (l != crotch.condition.getNCases() + 1) {
					LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", number of consequences doesn't match " +
							"number of cases of condition " + crotch.condition.getName() + ".");
					return;
				}
			}
			crotch.consequences = new ArrayList(l + 2);
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Element el3 = (Element)i.next();
				// read a consequence (either a crotch or a damage).
				if (el3.getName().equals("crotch")) {
					CCrotch br2 = new CCrotch((CEventTree)crotch.owningModel, crotch, el3);
					// A failed sub-crotch aborts the whole load, leaving this crotch NOK.
					if (br2.getStatus() != ConstructionStates.OK) {
						return;
					}
					crotch.consequences.add(br2);
				} else if (el3.getName().equals("damage")) {
					CDamage damage = new CDamage((CEventTree)crotch.owningModel, crotch, el3);
					crotch.consequences.add(damage);
				} else {
					LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", unknown consequence " +
							"type in condition " + crotch.condition.getName() + ".");
					return;
				}
			}
		} else {
			// Branch, V4 graph format
			CCrotch crotch = this;
			Element eltw = el;
			Namespace ns = eltw.getNamespace();
			// In the graph format, node 0 carries this crotch's own data, and each later node is
			// one consequence. That is why the count below is size - 1.
			List list = eltw.getChildren("node", ns);
			if (list.isEmpty()) {
				LoaderInfoString.addText("Error: graph " + eltw.getAttributeValue("id") + " has no nodes.");
				return;
			}
			Element el2 = (Element)list.get(0);
			if (el2 == null) {
				LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", crotch has no data.");
				return;
			}
			List list3 = el2.getChildren("data", ns);
			if (list3.isEmpty()) {
				LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", crotch has no data.");
				return;
			}
			String condStr = null;
			Iterator i = list3.iterator();
			while (i.hasNext()) {
				Element eldat = (Element)i.next();
				String key = eldat.getAttributeValue("key");
				if (key == null) continue;
				// Keys are matched without regard to case, and a later key overwrites an earlier
				// one. parseBoolean reads anything other than "true" (in any letter case) as
				// false.
				switch (key.toUpperCase()) {
				case "CONDITION":
					condStr = eldat.getText();
					break;
				case "ALWAYS":
					crotch.always = Boolean.parseBoolean(eldat.getText());
					break;
				}
			}
			// Get condition
			if (condStr == null) {
				LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", in some crotch the condition name is missing.");
				return;
			}
			crotch.condition = ((CEventTree)crotch.owningModel).getCondition(condStr);
			if (crotch.condition == null) {
				LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", a condition named '" + condStr +
						"' is not existing.");
				return;
			}
			// read the consequences
			int l = list.size() - 1;
			if (crotch.always) {
				if (l != 1) {
					LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", there is not exactly one consequence.");
					return;
				}
			} else {
				if (l != crotch.condition.getNCases() + 1) {
					LoaderInfoString.addText("Error: In event tree " + crotch.owningModel.getName() + ", number of consequences doesn't match " +
							"number of cases of condition " + crotch.condition.getName() + ".");
					return;
				}
			}
			crotch.consequences = new ArrayList(l + 2);
			for (int i2 = 0; i2 < l; i2++) {
				el2 = (Element)list.get(i2+1);
				// read a consequence (either a crotch or a damage).
				list3 = el2.getChildren("graph", ns);
				if (list3.size() > 1) {
					LoaderInfoString.addText("Error: node " + el2.getAttributeValue("id") + " has too many graphs.");
					return;
				}
				// A node holding a nested graph is a sub-crotch. Otherwise the node itself
				// describes a damage.
				if (list3.size() == 1) {
					Element el3 = (Element)list3.get(0);
					CCrotch br2 = new CCrotch((CEventTree)crotch.owningModel, crotch, el3);
					if (br2.getStatus() != ConstructionStates.OK) return;
					crotch.consequences.add(br2);
				} else {
					CDamage damage = new CDamage((CEventTree)crotch.owningModel, crotch, el2);
					crotch.consequences.add(damage);
				}
			}
		}
		this.status = ConstructionStates.OK;
	}
	/** Save a level to a DOM element (V7 branch version).
	 * @return The element in JDOM format.
	 */
	@Override
	public final Element toElement() {
		CCrotch crotch = this;
		Element el = new Element("crotch", CEventTree.ETNS_V7);
		el.setAttribute("condition", crotch.condition.getName());
		el.setAttribute("always", Boolean.toString(crotch.always));
		Iterator i = crotch.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = (IConsequence)i.next();
			el.addContent(cq.toElement());
		}
		// Saving clears the changed flag of this crotch.
		crotch.resetChanged();
		return el;
	}
	/** Call this function to duplicate a branch.
	 * @return The (deep) copy of the branch.
	 */
	@Override
	public final CCrotch duplicateBranch() {
		CCrotch crotch = this;
		CCrotch newCr = new CCrotch(crotch);
		Iterator i = crotch.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = ((IConsequence)i.next());
			IConsequence newCq = cq.duplicateBranch();
			// Each copied child is re-parented to the copy. The top copy keeps the original's
			// parent.
			newCq.setParentCrotch(newCr);
			newCr.consequences.add(newCq);
		}
		return newCr;
	}


	/** If there is a change to consequences this may be necessary.
	 * @param m The new model.
	 */
	@Override
	public final boolean setOwningModel(CModel m) {
		// If the model is already the same, nothing changes and the children are not visited.
		if (m == this.owningModel) return false;
		this.owningModel = m;
		Iterator i = consequences.iterator();
		while(i.hasNext()) {
			((IConsequence)i.next()).setOwningModel(m);
		}
		return true;
	}
	/** Get the name of this crotch. <B>For crotches, this is the name of the related condition.</B>
	 * @return name of this crotch.
	 */
	@Override
	public final String getName() {
		return this.condition.getName();
	}
	/** Get the description of this crotch. <B>For crotches, this is the description of the related condition.</B>
	 */
	@Override
	public final String getDescription(String locale) {
		return this.condition.getDescription(locale);
	}
	/** Change parent crotch/branch visibility.
	 * @param parent New parent.
	 */
	@Override
	public final void setParentCrotch(CCrotch parent) {
		this.parentCrotch = parent;
	}
	/** Return parent crotch/branch visibility.
	 * @return Parent crotch/branch or null if none.
	 */
	@Override
	public final CCrotch getParentCrotch() {
		return this.parentCrotch;
	}
	/** Return condition in crotch.
	 * @return The condition of this crotch.
	 */
	public final CCondition getCondition() {
		return this.condition;
	}
	/** Return consequence as IConsequence object.
	 * @param nr Number of consequence.
	 * @return Consequence.
	 */
	public final IConsequence getConsequence(int nr) {
		// Returns null only for nr at or past the end.
		if (this.consequences.size() > nr) {
			return (IConsequence)this.consequences.get(nr);
		} else {
			return null;
		}
	}
	/** Get number of consequences.
	 * @return number of consequences.
	 */
	public final int getNConsequences() {
		return this.consequences.size();
	}
	/** Search for the index of the given consequence within this crotch.
	 * @param cq Reference to consequence (usually damage) to be found.
	 * @return Index of the consequence or -1 if not found.
	 */
	public final int getConsequenceIdx(IConsequence cq) {
		for (int i = 0; i < this.consequences.size(); i++) {
			// Compares identity, not equals, so only the same object is found.
			if (this.consequences.get(i) == cq) {
				return i;
			}
		}
		return -1;
	}
	/** Set always flag and delete superfluous branches. If off it splits up the branch
	 * by copying the first consequence for each case, and if on it keeps only the last consequence.
	 * @param always if true, crotch is always, otherwise not
	 * @return success code
	 */
	public final EditReturn setAlways(boolean always) {
		if (this.always == always) return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		// Built before any change, while the crotch still holds its old consequences and flag.
		CCrotch.AlwaysChangeUndo u = new AlwaysChangeUndo(this);
		if (always) {
			this.always = true;
			int l = this.consequences.size();
			// Removes from the back toward index 0 so the indices still to visit do not shift.
			// Example: with 3 consequences it removes index 1, then index 0, and the former index
			// 2 (the last one) remains.
			for (int i = l - 2; i >= 0; i--) {
				this.consequences.remove(i);
			}
		} else {
			// Each call inserts a copy of the single consequence just before the last one. That
			// yields nc+1 consequences, which matches a condition with nc cases.
			int nc = this.condition.getNCases();
			for (int i = 0; i < nc; i++) {
				this.addConsequence((IConsequence)this.consequences.get(0), -1);
			}
			this.always = false;
		}
		setChanged();
		resetProbabilities();
		return new EditReturn(Editcodes.CHANGED, "", u);
	}
	/** Just returns whether the crotch is declared to be 'always' or not.
	 * @return True if 'always' flag is set. 
	 */
	public final boolean isAlways() {
		return this.always;
	}

	/** Insert a new consequence into every crotch of the given condition below (and including) this crotch.
	 * The new consequence is a copy of a neighbouring consequence.
	 * Crotches set to 'always' are left unchanged.
	 * @param cond Condition whose crotches get the new consequence
	 * @param pos Position of the new consequence
	 * @return undo object or NOT_CHANGED if nothing has changed
	 */
	final EditReturn insertConsequence(CCondition cond, int pos) {
		EditReturn ret;
		if (this.condition == cond) {
			// Insert link at this point
			if (always) return new EditReturn(Editcodes.NOT_CHANGED, "", null);
			IConsequence cq;
			// Picks the neighbour to copy: the first one for pos 0, the one before pos inside the
			// list, and otherwise the last one. Example: with 3 consequences and pos 2, index 1 is
			// copied and addConsequence puts the copy at index 2, just before the last.
			if (pos == 0) {
				cq = (IConsequence)consequences.get(0);
			} else if ((pos > 0) && (pos < this.consequences.size())) {
				cq = (IConsequence)consequences.get(pos - 1);
			} else {
				cq = (IConsequence)consequences.get(this.consequences.size() - 1);
			}
			ChangeConsequencesUndo u = new ChangeConsequencesUndo(this);
			addConsequence(cq, pos);
			return new EditReturn(Editcodes.CHANGED, "", u);
		}
		// Do not insert at this point, but go deeper
		ChangeCrotchsUndo ur = new ChangeCrotchsUndo(this);
		Iterator i = this.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = ((IConsequence)i.next());
			if (cq instanceof CCrotch) {
				ret = ((CCrotch)cq).insertConsequence(cond, pos);
				if (ret.code == Editcodes.CHANGED) {
					ur.undos.add(ret.getUndo());
				}
			}
		}
		// Undo entries are collected only from subtrees that changed. If there are none, the
		// result is NOT_CHANGED rather than an empty undo.
		if (ur.undos.isEmpty()) {
			// Didn't find subcrotches which contain the condition
			return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		}
		return new EditReturn(Editcodes.CHANGED, "", ur);
	}
	/** Remove the consequence corresponding to a case from every crotch of the given condition.<br>
	 * Works analog to insertConsequence.
	 * @param cond Condition
	 * @param cs Case whose consequence is removed
	 * @return undo object or NOT_CHANGED if nothing has changed
	 */
	final EditReturn removeConsequenceForCase(CCondition cond, CCase cs) {
		if (this.condition == cond) {
			if (this.always) return new EditReturn(Editcodes.NOT_CHANGED, "", null);
			// The case index is also the index of its consequence. A case the condition does not
			// know leaves the crotch unchanged.
			int pos = cond.indexOfCase(cs);
			if (pos >= 0) {
				ChangeConsequencesUndo u = new ChangeConsequencesUndo(this);
				this.consequences.remove(pos);
				return new EditReturn(Editcodes.CHANGED, "", u);
			} else {
				// This case doesn't exist
				return new EditReturn(Editcodes.NOT_CHANGED, "", null);
			}
		}
		// Do not remove here, but go deeper
		ChangeCrotchsUndo ur = new ChangeCrotchsUndo(this);
		Iterator i = this.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = ((IConsequence)i.next());
			if (cq instanceof CCrotch) {
				EditReturn ret = ((CCrotch)cq).removeConsequenceForCase(cond, cs);
				if (ret.code == Editcodes.CHANGED) {
					ur.undos.add(ret.getUndo());
				}
			}
		}
		if (ur.undos.isEmpty()) {
			// Didn't find subcrotches which contain the condition
			return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		}
		return new EditReturn(Editcodes.CHANGED, "", ur);
	}
	/** Set the given consequence.
	 * @param nr Number of consequence to be replaced.
	 * @param cq Consequence
	 * @return Success code
	 */
	public final EditReturn setConsequence(int nr, IConsequence cq) {
		if (nr < 0) return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		ChangeConsequencesUndo u = new ChangeConsequencesUndo(this);
		// nr equal to the size appends. A larger nr changes nothing. The given object is stored as
		// is, without copying or re-parenting.
		if (nr == this.consequences.size()) {
			this.consequences.add(cq);
		} else if (this.consequences.size() > nr) {
			this.consequences.set(nr, cq);
		} else {
			return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		}
		setChanged();
		resetProbabilities();
		return new EditReturn(Editcodes.CHANGED, "", u);
	}
	/** Below every crotch of the old condition, put a new crotch of the new condition
	 * in front of each of its consequences.
	 * @param oldCond Old condition
	 * @param newCond New condition
	 * @return undo or NOT_CHANGED if nothing has changed
	 */
	final EditReturn replaceCondition(CCondition oldCond, CCondition newCond) {
		if (oldCond == this.condition) {
			ChangeConsequencesUndo u = new ChangeConsequencesUndo(this);
			int l = consequences.size();
				// Each consequence is replaced by a new crotch of newCond that holds a copy of it
				// as its only consequence, whatever newCond's case count.
				for (int i = 0; i < l; i++) {
					CCrotch newSubCr = new CCrotch((CEventTree)owningModel, this, newCond);
					IConsequence cq = ((IConsequence)consequences.get(i)).duplicateBranch();
					cq.setParentCrotch(newSubCr);
					newSubCr.consequences.add(cq);
					consequences.set(i, newSubCr);
				}
			return new EditReturn(Editcodes.CHANGED, "", u);
		}
		// Do not make the replacement at this point, but go deeper
		ChangeCrotchsUndo ur = new ChangeCrotchsUndo(this);
		Iterator i = this.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = ((IConsequence)i.next());
			if (cq instanceof CCrotch) {
				EditReturn ret = ((CCrotch)cq).replaceCondition(oldCond, newCond);
				if (ret.code == Editcodes.CHANGED) {
					ur.undos.add(ret.getUndo());
				}
			}
		}
		if (ur.undos.isEmpty()) {
			// Didn't find subcrotches which contain the old condition
			return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		}
		return new EditReturn(Editcodes.CHANGED, "", ur);
	}
	/** Remove all occurences of the given condition under the crotch.<br>
	 * (To be exact: All crotches in consecutive order are collapsed
	 * if they refer to the given condition.)
	 * <br>
	 * Does only work if there is <b>exactly one link</b> coming out of each crotch
	 * and if it goes to the same condition.
	 * @param cond Condition to be removed.
	 * @return success code
	 */
	final EditReturn collapseCondition(CCondition cond) {
		// Only conditions without cases qualify, because their crotches hold exactly one
		// consequence, which can replace the crotch itself.
		if (cond.getNCases() != 0) return new EditReturn(Editcodes.OP_NOT_POSS, "", null);
		// return if there isn't any occurrence
		if (! (this.consequences.get(0) instanceof CCrotch)) return new EditReturn(Editcodes.OP_NOT_POSS, "", null);
		if (((CCrotch)this.consequences.get(0)).condition == cond) {
			ChangeConsequencesUndo u = new ChangeConsequencesUndo(this);
			int l = consequences.size();
			for (int i = 0; i < l; i++) {
				CCrotch cr = (CCrotch)consequences.get(i);
				// collapse here
				IConsequence newCq = ((IConsequence)cr.consequences.get(0)).duplicateBranch();
				newCq.setParentCrotch(this);
				this.consequences.set(i, newCq);
			}
			return new EditReturn(Editcodes.CHANGED, "", u);
		}
		// Do not collapse here, but go deeper
		ChangeCrotchsUndo ur = new ChangeCrotchsUndo(this);
		Iterator i = this.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = ((IConsequence)i.next());
			if (cq instanceof CCrotch) {
				EditReturn ret = ((CCrotch)cq).collapseCondition(cond);
				if (ret.code == Editcodes.CHANGED) {
					ur.undos.add(ret.getUndo());
				}
			}
		}
		if (ur.undos.isEmpty()) {
			// Didn't find subcrotches which contain the condition
			return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		}
		return new EditReturn(Editcodes.CHANGED, "", ur);
	}
	/** Goes down the tree and, where the consequences of a crotch are crotches of the old condition,
	 * transposes each of them with the crotches below, so the condition below is lifted above the old condition.
	 * <br>
	 * Works also for breaks of <b>multiple links</b>.
	 * @param oldCond Already existing condition.
	 * @param cond New condition
	 * @return undo or NOT_CHANGED/OP_NOT_POSS if nothing has changed
	 */
	final EditReturn liftCondition(CCondition oldCond, CCondition cond) {
		EditReturn ret;
		// return if there isn't any occurrence
		if (! (this.consequences.get(0) instanceof CCrotch)) return new EditReturn(Editcodes.OP_NOT_POSS, "", null);
		if (((CCrotch)this.consequences.get(0)).condition == oldCond) {
			// Do the replacement, merge at this point
			ChangeConsequencesUndo u = new ChangeConsequencesUndo(this);
			int l = this.consequences.size();
			for (int i = 0; i < l; i++) {
				CCrotch cr = (CCrotch)consequences.get(i);
				CCrotch newCr = cr.transpose();
				this.consequences.set(i, newCr);
			}
			return new EditReturn(Editcodes.CHANGED, "", u);
		}
		// Do not lift here, but go deeper
		ChangeCrotchsUndo ur = new ChangeCrotchsUndo(this);
		Iterator i = this.consequences.iterator();
		while(i.hasNext()) {
			IConsequence cq = ((IConsequence)i.next());
			if (cq instanceof CCrotch) {
				ret = ((CCrotch)cq).liftCondition(oldCond, cond);
				if (ret.code == Editcodes.CHANGED) {
					ur.undos.add(ret.getUndo());
				}
			}
		}
		if (ur.undos.isEmpty()) {
			// Didn't find subcrotches which contain the condition
			return new EditReturn(Editcodes.NOT_CHANGED, "", null);
		}
		return new EditReturn(Editcodes.CHANGED, "", ur);
	}
	/** Does the transposition described above: swaps this crotch's condition with the condition of the crotches below.
	 * @return new crotch if everything went ok, otherwise <b>null</b>.
	 */
	final CCrotch transpose() {
		// Requires a non-empty list of consequences.
		if (! (this.consequences.get(0) instanceof CCrotch)) return null;
		CCondition newCond = ((CCrotch)this.consequences.get(0)).condition;
		// New top crotch with the condition from below
		CCrotch newCr = new CCrotch((CEventTree)this.owningModel, this.parentCrotch, newCond);
		// An 'always' crotch has one child crotch. Each of that child's outcomes is wrapped in a
		// new 'always' crotch of this condition, and the new top crotch takes over the child's
		// 'always' flag.
		if (this.always) {
			CCrotch oldCrt = (CCrotch)this.consequences.get(0);
			// Handle always values
			newCr.always = oldCrt.always;
			for (int i = 0; i < oldCrt.getNConsequences(); i++) {
				CCrotch ncCr = new CCrotch((CEventTree)this.owningModel, newCr, this.condition);
				newCr.consequences.add(ncCr);
				ncCr.always = true;
				IConsequence cq = (IConsequence)oldCrt.consequences.get(i);
				cq = cq.duplicateBranch();
				cq.setParentCrotch(ncCr);
				ncCr.consequences.add(cq);
			}
		} else {
			// Build the subtree of newCr: for each case of the new condition
			// a crotch with this crotch's condition.
			for (int i = 0; i < newCond.getNCases() + 1; i++) {
				CCrotch ncCr = new CCrotch((CEventTree)this.owningModel, newCr, this.condition);
				newCr.consequences.add(ncCr);
			}
			Iterator iter = this.consequences.iterator();
			while(iter.hasNext()) {
				IConsequence cq = (IConsequence)iter.next();
				// Distribute the consequences of each old sub crotch to the new sub crotches
				CCrotch oldCrt = (CCrotch)cq.duplicateBranch();
				if (oldCrt.always) {
					oldCrt.setAlways(false);		// expands to one consequence per case
				}
				for (int i = 0; i < oldCrt.getNConsequences(); i++) {
					CCrotch lookCr = (CCrotch)newCr.consequences.get(i);	// crotch which currently collects the consequences
					cq = (IConsequence)oldCrt.consequences.get(i);
					cq.setParentCrotch(lookCr);
					lookCr.consequences.add(cq);
				}
			}
		}
		return newCr;
	}
	/**
	 * @param cq Consequence to be added (a copy is inserted)
	 * @param pos Position (0 is at top; negative or not before the last one means just before the last consequence)
	 */
	private void addConsequence(IConsequence cq, int pos) {
		cq = cq.duplicateBranch();
		cq.setParentCrotch(this);
		cq.setOwningModel(this.owningModel);
		// A position at or past the last index, or a negative one, inserts just before the last
		// consequence, so the last one always stays last. The list must not be empty. The inserted
		// object is a copy re-parented to this crotch and moved into this model.
		if ((pos >= 0) && (pos < (this.consequences.size()-1))) {
			this.consequences.add(pos, cq);
		} else {
			this.consequences.add(this.consequences.size() - 1, cq);
		}
	}
	/** Resets the probabilities of the owning model.
	 */
	private void resetProbabilities() {
		this.owningModel.resetP();
	}
	/** Determine overall risk for the whole event.
	 * @return risk, or -1 if the probabilities of the cases sum up to more than 1.
	 */
	@Override
	public final double calcRisk() {
		double calcR = 0.0;
		double p = 0.0;
		if (always) {
			// If always, then the risk is from the first (the only) outcome
			calcR = ((IConsequence)consequences.get(0)).calcRisk();
		} else {
			// Probability calculation routine
			for (int i = 0; i < consequences.size() - 1; i++) {
				double pc = this.condition.getCaseQ(i);
				p += pc;
				calcR += pc * ((IConsequence)consequences.get(i)).calcRisk();
			}
			// The probability of the last consequence is just 1 - sum of all the others.
			if (p > 1.0) {
				TextOutput.addText("Error: In condition '" + this.condition.condition_name + "': Sum of probabilities > 1.0.",
						TextCategories.Error);
                return -1;
			}
			double pc = 1.0 - p;
			calcR += pc * ((IConsequence)consequences.get(consequences.size() - 1)).calcRisk();
		}
		return calcR;
	}
	/** Determine path risks for all damage.
	 * @param pres The path risk for this crotch. If this is Double.POSITIVE_INFINITY, outcomes with probability 0
	 * get 0, the others get Double.POSITIVE_INFINITY.
	 */
	@Override
	public final void calcPathRisk(double pres) {
		double p = 0.0;
		// Reset first, so a value from an earlier run never survives. If every outcome reports -1,
		// this stays -1.
		maxDamageRisk = -1;
		if (always) {
			// If always, then the risk is from the first (the only) outcome
			((IConsequence)consequences.get(0)).calcPathRisk(pres);
		} else {
			// Probability calculation routine
			for (int i = 0; i < consequences.size() - 1; i++) {
				double pc = this.condition.getCaseQ(i);
				p += pc;
				// A separate branch is needed because pc * infinity would give NaN when pc is 0,
				// and the rule here is that such outcomes get 0.
				if (pres == Double.POSITIVE_INFINITY) {
					// 0 if this outcome has probability 0, infinity otherwise.
					if (pc == 0) {
						((IConsequence)consequences.get(i)).calcPathRisk(0.0);
					} else {
						((IConsequence)consequences.get(i)).calcPathRisk(Double.POSITIVE_INFINITY);
					}
				} else {
					((IConsequence)consequences.get(i)).calcPathRisk(pc * pres);
				}
			}
			// The probability of the last consequence is just 1 - sum of all the others.
			IConsequence cr = (IConsequence)consequences.get(consequences.size() - 1);
			// pc is boxed, but pc == 0 unboxes it and compares by value. Like the loop above, it
			// sends 0 only to an outcome whose probability is exactly zero.
			Double pc = Double.valueOf(1.0 - p);
			if (pres == Double.POSITIVE_INFINITY) {
				// 0 if this outcome has probability 0, infinity otherwise.
				if (pc == 0) {
					cr.calcPathRisk(0.0);
				} else {
					cr.calcPathRisk(Double.POSITIVE_INFINITY);
				}
			} else {
				cr.calcPathRisk(pc.doubleValue() * pres);
			}
		}
		// Calculate maxDamageRisk from the outcomes
		Iterator iter = consequences.iterator();
		while (iter.hasNext()) {
			IConsequence dt = (IConsequence)iter.next();
			double maxDRisk = dt.getMaxDamageRisk();
			if (maxDRisk > maxDamageRisk) {
				maxDamageRisk = dt.getMaxDamageRisk();
			}
		}
	}
	/** Information stored by calcPathRisk can be retrieved using this function.
	 * @return Maximum damage risk of the outcomes or -1 if not calculated.
	 */
	@Override
	public final double getMaxDamageRisk() {
		return maxDamageRisk;
	}
	/** Undo of a change of the 'always' flag, which also changes the consequences. */
	static class AlwaysChangeUndo implements IUndo {
		private CCrotch crotch;
		private boolean savedAlways;
		private ArrayList savedConsequences;

		AlwaysChangeUndo(CCrotch crotch) {
			this.crotch = crotch;
			savedAlways = crotch.always;
			// A copy, so that later changes of the list do not alter the snapshot.
			savedConsequences = new ArrayList(crotch.consequences);
		}

		@Override
		public void undo() {
			crotch.always = savedAlways;
			crotch.consequences = savedConsequences;
			crotch.setChanged();
			crotch.resetProbabilities();
		}
	}
	/** Undo of a change of the consequence list of a crotch. */
	static class ChangeConsequencesUndo implements IUndo {
		private CCrotch crotch;
		private ArrayList savedConsequences;

		ChangeConsequencesUndo(CCrotch crotch) {
			this.crotch = crotch;
			savedConsequences = new ArrayList(crotch.consequences);
		}

		@Override
		public void undo() {
			crotch.consequences = savedConsequences;
			crotch.setChanged();
			crotch.resetProbabilities();
		}
	}
	/** Undo of changes in the crotches below a crotch: holds their undos. */
	static class ChangeCrotchsUndo implements IUndo {
		private CCrotch crotch;
		/** The undos of the changed crotches below, in the order of the changes. */
		ArrayList<IUndo> undos = new ArrayList<IUndo>();

		ChangeCrotchsUndo(CCrotch crotch) {
			this.crotch = crotch;
		}

		@Override
		public void undo() {
			// Undone in reverse order of the changes.
			for (int i = undos.size() - 1; i >= 0; i--) {
				undos.get(i).undo();
			}
		}
	}
}
