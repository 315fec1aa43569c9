package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Flags assignments to sequence item arguments of a scoreboard or subscriber write method,
 * following the argument into called methods that receive it.
 */
@CheckVersion("20.1.20")
@CheckID("XVM.2.9.2.8")
@CheckName("XVM.2.9.2.8")
@CheckLabel(labels = {
		RuleLabel.ARCHITECTURE,
		RuleLabel.SEQUENCE_ITEM,
		RuleLabel.SCOREBOARD,
		RuleLabel.SUBSCRIBER,
		RuleLabel.VERIFICATION
})
@CheckTitle("Do not modify received sequence items in scoreboards and subscribers")
@CheckDescription(
	"In scoreboards and subscribers, sequence items received via the write port should not be modified. " +
	"For all scoreboards that have a 'write' method and all subscribers, this check flags the arguments of type " +
	"sequence item that have their values modified."
)
@CheckReapplyDisable
public class Check_2_9_2_8 extends OVMComplianceCheck{

	public Check_2_9_2_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// get basic classes
		String basePkg = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "");
		String scoreboardName = basePkg +"_pkg::" + basePkg + "_scoreboard";
		String subscriberName = basePkg +"_pkg::" + basePkg + "_subscriber";
		String sequenceItemName = basePkg +"_pkg::" + basePkg + "_sequence_item";
		RfClass scoreboardClass = project.getRfProject().getClass(scoreboardName, true);
		RfClass subscriberClass = project.getRfProject().getClass(subscriberName, true);
		RfClass sequenceItemClass = project.getRfProject().getClass(sequenceItemName, true);

		// All three base classes must resolve; if any one is missing, neither scoreboards nor
		// subscribers are checked.
		if (scoreboardClass == null) {
			return; // scoreboard class not found
		}
		if (subscriberClass == null) {
			return; // subscriber class not found
		}
		if (sequenceItemClass == null) {
			return; // sequence item class not found
		}

		// Check if scoreboards modify elements returned from write function
		Collection<RfClass> scoreboardlChildren = scoreboardClass.getChildren();
		if (scoreboardlChildren!=null) {
			for (RfClass scoreboard : scoreboardlChildren) {
				checkWriteMethod(scoreboard, sequenceItemClass);
			}
		}

		// Check if subscribers modify elements returned from write function
		Collection<RfClass> subscriberChildren = subscriberClass.getChildren();
		if (subscriberChildren!=null) {
			for (RfClass subscriber : subscriberChildren) {
				checkWriteMethod(subscriber, sequenceItemClass);
			}
		}
	}

	/**
	 * Check if the write method is modifiing the sequence items
	 * @param element - RfNamedElement - scoreboard or subscriber class
	 * @param sequenceItem - RfClass - sequence item class used to compare data types
	 */
	public void checkWriteMethod(RfNamedElement element, RfClass sequenceItem) {
		if (!(element instanceof RfClass)) {
			return; // not a class
		}
		checkTimeout();
		// Only a write function declared locally in the class is inspected, not one inherited from
		// a parent.
		RfFunction writeFunction = ((RfClass) element).getLocalFunction("write");
		if (writeFunction == null) {
			return; // method not found
		}

		for (IRfNamedElement arg : writeFunction.getArguments()) {
			// Sequence item field!
			if (isSequenceItemField(arg, sequenceItem)) {
				RfNamedElement namedElt = (RfNamedElement) arg;
				FunctionCallVisitor visitor = new FunctionCallVisitor(writeFunction, namedElt, new HashSet<>());
				writeFunction.visitHidObject(project.getRfProject(), visitor);
			}
		}

	}

	/**
	 * Checks if the IRfNamedElement is a RfField and if its data type is a child of the sequence item class
	 */
	public boolean isSequenceItemField (IRfNamedElement element, RfClass sequenceItem){
		// Only fields whose class type derives from the sequence item class count; arguments of
		// non-class types return false.
		if (!(element instanceof RfField)) {
			return false; // not a field
		}

		RfClass rfClass = LintUtils.getClassOfField((RfField) element);
		if (rfClass == null) {
			return false; // not a class
		}

		return (LintUtils.hasAncestor(rfClass, sequenceItem));
    }

	/**
	 * Visitor which itterates through all function calls
	 */
	private final class FunctionCallVisitor implements IHidVisitor {

		private RfNamedElement trackedElement;
		private RfFunction function;
		private Set<RfFunction> visited;
		// embedded assignment visitor
		private AssignmentVisitor assignmentVisitor;

		/**
		 * Constructor method. This visitor iterates through function calls for a given element.
		 * @param func - RfFunction on which the visitor is applied
		 * @param element - RfNamedElement to be tracked through the method calls
		 * @param refs - Set of RfFunction with already analyzed references
		 */
		public FunctionCallVisitor(RfFunction func, RfNamedElement element, Set<RfFunction> refs) {
			this.function = func;
			this.trackedElement = element;
			this.visited = refs;
			// init the embedded visitor
			this.assignmentVisitor = new AssignmentVisitor(element);
			func.visitHidObject(project.getRfProject(), assignmentVisitor);
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return visitHid((RfHid) obj);
		}

		public boolean visitHid(RfHid hid) {
			// if element is already modified no need to check further
			if (assignmentVisitor.modified) {
				return false;
			}

			// if method
			if (hid.isMethodCall(false)) {
				IRfNamedElement element = hid.getElement();
				if (!(element instanceof RfFunction)) {
					return true; //not a method
				}

				// Marking the current function as visited lets recursive or mutually recursive
				// calls end instead of looping.
				visited.add(function);
				Collection<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);

				//for each method call
				for (MethodCall mcl : methodCalls){
					if (mcl.method.equals(element)) {

						//no need to visit already visited methods
						if (visited.contains(mcl.method)) {
							return true;
						}

						// if no arguments - go forward
						Map argumentValuesMapRaw = mcl.argumentValuesMapRaw;
						if (argumentValuesMapRaw == null) {
							continue;
						}

						//for each argument
						for (Map.Entry entry : (Set<Map.Entry>) argumentValuesMapRaw.entrySet()) {
							IHidObject argumentObject = (IHidObject) entry.getValue();
							if (argumentObject instanceof RfHid) {
								if (((RfHid) argumentObject).getElement() != null) {
									if (((RfHid) argumentObject).getElement().equals(trackedElement)) {
										// Continue tracking the element
										element.visitHidObject(project.getRfProject(), new FunctionCallVisitor((RfFunction) element, (RfNamedElement) entry.getKey(), visited));
									}
								}
							}
						}
					}
				}
				return true;
			}
			return true;
		}

	}

	/**
	 * Checks if the element in which the visitor is placed is modified by any means.
	 */
	private final class AssignmentVisitor implements IHidVisitor {

		private RfNamedElement element;
		private boolean modified;
		private ParserPath parserPath;

		public AssignmentVisitor(RfNamedElement element) {
			this.element = element;
			this.modified = false;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return visitAssignment((RfHidOperator) obj);
		}

		public boolean visitAssignment(RfHidOperator hidOperator) {
			if (hidOperator.isAssignment()) {
				IHidObject assignObject = hidOperator.getLHValue();

				//if left value is access hid
				if ( assignObject instanceof RfHidAccess ) {
					// For a member or index access, the parent hid is used, so writes such as
					// item.field = x are attributed to item.
					assignObject = ((RfHidAccess) assignObject).getParentHid();
				}

				// if it is reference to element
				if (refersTo(assignObject, element)){
					// The parser path comes from setParserPath, called during the visit; the hit
					// location depends on it being set before assignments are seen.
					addHit(this.parserPath, hidOperator.getOccurrence(), "Sequence item " + element.getFullName() + " received via write port should not be modified!");
					modified = true;
					return true;
				}

			}
			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath){
			this.parserPath = parserPath;
		}

		/**
		 * Checks if an object is referred to an element
		 * @param obj - IHidObject checked for reference
		 * @param namedElt - RfNamedElement to which we check for reference to
		 * @return true/false
		 */
		public boolean refersTo(IHidObject obj, RfNamedElement namedElt){
			if (obj==null){
				return false;
			}

			// Access hid
			if (obj instanceof RfHid && ((RfHid) obj).getAncestorHid() != null) {
				if (((RfHid) obj).getAncestorHid().getElement() != null) {
					if (((RfHid) obj).getAncestorHid().getElement().equals(namedElt)) {
						return true;
					}
				}
			}
			if (obj instanceof Hid){
				if (((Hid) obj).getElement()==null) {
					return false;
				} else if (((Hid) obj).getElement().equals(namedElt)){
					return true;
				} else {
					// Walks up the parent chain until an element matches or an element is null.
					return refersTo(((Hid) obj).getParentHid(), namedElt);
				}
			}
			return false;
		}

	}

}
