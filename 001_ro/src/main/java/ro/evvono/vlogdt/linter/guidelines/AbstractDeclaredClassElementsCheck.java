package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Base abstract class for checking referenced classes elements in derived classes declaration
 */
public abstract class AbstractDeclaredClassElementsCheck extends OVMComplianceCheck {
	
	/**
	 * Base for checks that walk class hierarchies and report members declared through selected
	 * macros.
	 */
	protected AbstractDeclaredClassElementsCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	/**
	 * Used to find all given classes and their subclasses and check those classes elements
	 * @param declaredClasses			The classes to start from
	 * @param checkLastGlazzy			Full names of classes which are skipped together with their subclasses
	 * @param acceptedFieldMacrosName 	Names of the macros whose elements are reported
	 */
	public void checkDeclaredElements(Set<RfClass> declaredClasses, HashSet<String> checkLastGlazzy, HashSet<String> acceptedFieldMacrosName) {
		if (declaredClasses == null || declaredClasses.isEmpty()) {
			return;
		}
		
		// A fresh visited set per call keeps each class checked once even when hierarchies are
		// shared or reached twice.
		checkClassHierarchy(new HashSet<>(), declaredClasses, checkLastGlazzy, acceptedFieldMacrosName);
	}
	
	private void checkClassHierarchy(Set<RfClass> checkedClasses, Collection<RfClass> declaredClasses, HashSet<String> checkLastGlazzy, HashSet<String> fieldAcceptedMacrosName) {
		if (declaredClasses == null || declaredClasses.isEmpty()) {
			return;
		}
		
		for (RfClass rfClass: declaredClasses) {
			//already checked this class
			if (checkedClasses.contains(rfClass)) {
				continue;
			}
			
			checkTimeout();
			
			// Marked before the skip test so a skipped class is not re-entered from another root.
			checkedClasses.add(rfClass);
							
			//skipped classes are not descended into
			if (checkLastGlazzy != null && checkLastGlazzy.contains(rfClass.getFullName())) {
				continue;
			}
			
			//check the subclasses first
			Collection<RfClass> children = rfClass.getChildren();
			// Children are checked before the parent, so hits and checkClass calls run bottom-up.
			checkClassHierarchy(checkedClasses, children, checkLastGlazzy, fieldAcceptedMacrosName);
			
			//check the current class only if its file is not excluded
			boolean isExcluded = project.getProjectWaivers().isPathWaived(rfClass.getFile().getParserPath(), this);
			if (!isExcluded) {
				checkClassElements(rfClass, fieldAcceptedMacrosName);
			}
		}
	}
	
	private void checkClassElements(RfClass rfClass, HashSet<String> acceptedFieldMacrosName) {
		if (rfClass == null) {
			return;
		}
		
		IRfNamedElementVisitor fieldsVisitor = new IRfNamedElementVisitor() {
			
			// Per-class memory of struct names so a typedef of an already reported struct is not
			// reported twice; this relies on the struct being visited before its typedef.
			Set<String> seenStructNames = new HashSet<>();
			
			@Override
			public boolean visit(RfNamedElement namedElement) {
				// Every branch returns true so the visitor always continues to the next element.
				if (namedElement.isPredefined()) {
					return true;
				}
				
				String elemNameInMacro = LintUtils.getMacroName(namedElement);
				
				// Elements not produced by one of the accepted macros are ignored.
				if (elemNameInMacro == null || !acceptedFieldMacrosName.contains(elemNameInMacro)) {
					return true;
				}
				
				//check that the element is a member of the class (or of one of its enclosing scopes)
				if (!isWithinScope(rfClass, namedElement.getEnclosingScope())) {
					return true;
				}
								
				if (namedElement instanceof RfTypeAlias) {
					// The cast assumes every RfTypeAlias is also an RfAssociatedType.
					IRfNamedElement type = ((RfAssociatedType) namedElement).getAssociatedType();
					if (type instanceof RfStruct && seenStructNames.contains(type.getName())) {
						return true;
					}
				} else if (namedElement instanceof RfStruct) {
					seenStructNames.add(namedElement.getName());
				}
															
				if (namedElement instanceof RfField && ((RfField) namedElement).isFromEmbeddedCovergroupDef()) {
					//fields of embedded covergroups are skipped
					return true;
				}
				
				addHit(namedElement, describeElement(namedElement, rfClass));
				
				return true;
			}
		};
		
		rfClass.accept(project.getRfProject(), fieldsVisitor);
		
		checkClass(rfClass);
	}
	
	/**
	 * Checks if element is the given scope or one of its enclosing scopes.
	 * Returns false as soon as {@link #shouldSkipElement(RfNamedElement, RfNamedElement)} matches a scope.
	 * @param element
	 * @param scope
	 * @return
	 */
	private boolean isWithinScope(RfNamedElement element, RfNamedElement scope) {
		// A null or library scope ends the climb without a match.
		if (scope == null || scope instanceof RfLibrary) {
			return false;
		}
		
		// Evaluated before the equality test, so a skipped scope hides the element even when it is
		// the class itself.
		if (shouldSkipElement(element, scope)) {
			return false;
		}
		
		if (element.equals(scope)) {
			return true;
		}
		
		return isWithinScope(element, scope.getEnclosingScope());
	}
	
	/**
	 * skip elements for which check should be passed
	 * @param namedElement  the element that if found in macro will create a hit
	 * @param scope under this scope the element is looked up if found to be included in field_macro
	 */
	public abstract boolean shouldSkipElement(RfNamedElement namedElement, RfNamedElement scope);
	
	/**
	 * check users class rules after its elements have been visited
	 * @param rfClass class to check
	 */
	public abstract void checkClass(RfClass rfClass);
		
	/**
	 * Builds the hit message for an element found in one of the accepted macros.
	 * @param namedElement the reported element
	 * @param rfClass the class being checked
	 * @return the hit message
	 */
	public abstract String describeElement(RfNamedElement namedElement, RfNamedElement rfClass);
	
}
