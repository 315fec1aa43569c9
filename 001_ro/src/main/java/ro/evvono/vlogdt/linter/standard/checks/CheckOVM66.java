/*
 * Finds user classes derived from the methodology's _object class that lack a do_compare doing
 * real work. Depending on skipNonComparedClasses, it reports them all at once or only where
 * do_compare is called on them. runCheck first classifies each class by walking its parents and
 * records results in missingDoCompare and withDoCompare, which later walks reuse to stop early. A
 * do_compare counts only when FunctionVisitor finds it uses something other than super, the
 * implicit result, do_compare itself, or fields named comparer or rhs. In the filtered mode,
 * LocalHidVisitor then scans every call site against missingDoCompare. Both sets persist until
 * unregisterCache clears them.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("17.1.26")
@CheckID("XVM66")
@CheckName("XVM66")
@CheckLabel(labels = { RuleLabel.OBJECT, RuleLabel.METHOD,
		RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.VERIFICATION})
@CheckTitle("All classes that inherit from xvm_object must implement do_compare()")
@CheckDescription("The do_compare() method must be implemented in all classes that inherit from xvm_object because the default implementation always returns 1.\n"
		+ "\n" + "Check supports pre-waiving.")
public class CheckOVM66 extends OVMComplianceCheck {

	// When false, the default, every class found missing is reported at its declaration. When
	// true, reports come only from do_compare call sites.
	@CheckParameter(type = CheckParameterType.BOOLEAN, name = "skipNonComparedClasses", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, only classes on which do_compare() is called will be checked.")
	protected boolean skipNonComparedClasses;
	
	private static final String doCompareName = "do_compare";
	
	// This is an inner class so that it can read missingDoCompare and project. It is useful only
	// after runCheck has filled missingDoCompare.
	private class LocalHidVisitor extends RfHidVisitor {
		
		@Override
		public boolean visit(IHidObject hid) {
			return visitHid((RfHid) hid);
		}

		public boolean visitHid(RfHid h) {

			if (h == null) {
				return true;
			}
			// holder is the visitor's current holder. A hid is considered only when that holder's
			// scope is a named element that is neither waived nor an OVM element.
			if (!(holder instanceof HidHolder)) {
				return true;
			}
			IRfScopeElement scope = ((HidHolder) holder).getScope();
			if (!(scope instanceof RfNamedElement)) {
				return true;
			}

			if (isExcluded((scope instanceof RfNamedElement) ? ((RfNamedElement) scope)
					.getFile() : null)) {
				return true;
			}

			if (project.isOVMElement((RfNamedElement) scope)) {
				return true;
			}

			if (!h.isMethodCall(false))
				return true;
			
			IRfNamedElement element = h.getElement();
			if (element != null) {
				if (element instanceof RfFunction) {
					if(!element.getName().equals(doCompareName)){
						return true;
					}		
					// The default target is the class that declares the called do_compare. For
					// example, for a call a.do_compare(...) where a's element is an
					// RfAssociatedType whose associated type is class C, the target becomes C.
					RfClass enclosingClass = element.getEnclosingScope(RfClass.class);
					Hid parentHid = h.getParentHid();
					if (parentHid != null) {
						IRfNamedElement parentElement = parentHid.getElement();
						if (parentElement != null) {           

							// A super.do_compare call made from inside a do_compare function is
							// skipped, so the usual chaining to the parent is not reported.
							if (parentElement instanceof RfSuperImplicitVariable && scope instanceof RfFunction && scope.getName().equals(doCompareName)){
								return true;
							}

				     	    if(parentElement instanceof RfAssociatedType){
								if (((RfAssociatedType) parentElement).getAssociatedType() instanceof RfClass) {
									enclosingClass = ((RfClass) ((RfAssociatedType) parentElement).getAssociatedType());
								}
						    }
						}
					}
					
					if(enclosingClass == null){
						return true;
					}
					
					// There is one addHit per qualifying call, so a missing class compared at
					// several sites is reported from each of them.
					if(missingDoCompare.contains(enclosingClass)){
						addHit(enclosingClass,"Class " + ((RfNamedElement)enclosingClass).getName() + " does not implement do_compare()!");
					}
					return true;
				}
			}
			return true;
		}
	}

	// Records whether a do_compare body refers to anything beyond the allowed elements.
	// foundForeignUse is never reset, so each function gets a fresh instance.
	private static class FunctionVisitor extends RfHidVisitor {
		private boolean foundForeignUse = false;

		@Override
		public boolean visit(IHidObject hid) {
			return visitHid((RfHid) hid);
		}

		public boolean visitHid(RfHid h) {
			if (h == null) {
				return true;
			}
			// Unresolved hids never count as a foreign use.
			if (h.getElement() == null) {
				return true;
			}

			IRfNamedElement element = h.getElement();
			if (element instanceof RfSuperImplicitVariable ||
				element instanceof RfResultImplicitVariable) {
				return true;
			}
			
			if (element instanceof RfFunction && element.getName().equals(doCompareName)) {
				return true;
			}
			
			// Any resolved element that is not one of the allowed kinds sets foundForeignUse, and
			// it stays set for the rest of the walk.
			if (element instanceof RfField && 
					(element.getName().equals("comparer") || element.getName().equals("rhs"))) {
				return true;
			}

			foundForeignUse = true;
			return true;
		}

		public boolean isForeignUsed() {
			return foundForeignUse;
		}

	}

	
	public CheckOVM66(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Classes for which no do_compare() implementation was found up to the xvm_object base
	private Set<RfClass> missingDoCompare = new HashSet<RfClass>();
	
	// Holds classes whose walk stopped at a class with a real do_compare or at a class whose
	// parent is already in this set. Only the class where the walk stopped is added, not the
	// original element.
	private Set<RfClass> withDoCompare= new HashSet<RfClass>();
	
	@Override
	public void runCheck() {
		// Unlike the parent walk below, this loop skips null entries, non-class elements and
		// waived files.
		for (RfNamedElement element : project.getAllNonXVMClasses()) {
			if (element == null)
				continue;
			if (!(element instanceof RfClass)) {
				continue;
			}
			RfClass rc = (RfClass) element;
			if (isExcluded(rc.getFile()))
				continue;

			// Only do_compare functions that survive filterComparingFunctions count. A body that
			// only calls super or touches comparer and rhs is treated as not implemented.
			List<RfFunction> functionsWithPrefix = rc.getFunctionsWithPrefix(
					doCompareName, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			filterComparingFunctions(functionsWithPrefix);
			if (functionsWithPrefix != null && !functionsWithPrefix.isEmpty()) {
				withDoCompare.add(rc);
				continue;
			}

			checkTimeout();
			// The walk stops at the first ancestor decided already or holding a real do_compare;
			// reaching the methodology's _object class or an ancestor already recorded as missing
			// marks the original class as missing.
			boolean reachedBaseClass = false;
			// Example: C extends B, which extends the _object class, and neither C nor B has a
			// real do_compare or is recorded yet. The walk climbs C, then B, stops at the _object
			// class, and C is added to missingDoCompare. If B had a real do_compare instead, B
			// would join withDoCompare and C would be recorded in neither set. If getParent
			// returns null before the _object class is met, the class is also recorded nowhere.
			while (rc != null) {
				// Matching is by short name against the prefixed _object name, so any class with
				// that name ends the walk.
				if (rc.getName().equals(OVMUtils.getPrefixedName(project.getLibraryKind(),"_object"))) {
					reachedBaseClass = true;
					break;
				} else {
					functionsWithPrefix = rc.getFunctionsWithPrefix(
							doCompareName, 1, 1,
							IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					filterComparingFunctions(functionsWithPrefix);
					if (functionsWithPrefix != null
							&& !functionsWithPrefix.isEmpty()) {
						withDoCompare.add(rc);
						break;
					} else if (rc.getParent() != null
							&& withDoCompare.contains(rc.getParent())) {
						withDoCompare.add(rc);
						break;
					} else if (rc.getParent() != null
							&& missingDoCompare.contains(rc.getParent())) {
						// The ancestor reached in the walk is recorded here, and the original
						// element is recorded after the walk.
						missingDoCompare.add(rc);
						reachedBaseClass = true;
						break;
					} else {
						rc = rc.getParent();
					}
				}
			}
			if (reachedBaseClass) {
				missingDoCompare.add((RfClass) element);
			}
		}
		
		if(!skipNonComparedClasses){
			// missingDoCompare is a HashSet, so the order of these hits is unspecified.
			for(RfClass rc :missingDoCompare){
				addHit(rc,"Class " + ((RfNamedElement)rc).getName() + " does not implement do_compare()!");
			}
		}
		else{
			RfHidVisitor hidVisitor = new LocalHidVisitor();

			RfProject rfProject = project.getRfProject();

			rfProject.visitHidObject(rfProject, hidVisitor);
		}
	}

	// Removes, through the iterator, every function whose body FunctionVisitor finds free of
	// foreign uses. The caller's list is changed in place and keeps only do_compare functions that
	// do real work.
	private void filterComparingFunctions(List<RfFunction> functionsWithPrefix) {
		for (Iterator<RfFunction> it = functionsWithPrefix.iterator(); it
				.hasNext();) {
			RfFunction rf = it.next();
			FunctionVisitor fVisitor = new FunctionVisitor();
			rf.visitHidObject(project.getRfProject(), fVisitor);
			if (!fVisitor.isForeignUsed()) {
				it.remove();
			}

		}

	}

	// A class without a file is never treated as waived.
	private boolean isExcluded(RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

	@Override
	public void unregisterCache() {
		// Both sets must be cleared because runCheck uses earlier entries to end walks early.
		// Entries left from a previous run would decide classes without any walk.
		super.unregisterCache();
		missingDoCompare.clear();
		withDoCompare.clear();
	}
}
