package ro.evvono.vlogdt.linter.standard.checks;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Reports compare_field_int() calls whose size is a constant over 64, either written directly or
 * assigned to the size variable before the call.
 */
@CheckVersion("17.1.21")
@CheckID("XVM63")
@CheckName("XVM63")
@CheckLabel(labels = 
{ 
	RuleLabel.FUNCTIONAL, 
	RuleLabel.METHOD, 
	RuleLabel.VERIFICATION 
})
@CheckTitle("Do not use compare_field_int() to compare more than 64 bits")
@CheckDescription("xvm_comparer.compare_field_int() can't compare more than 64 bits and does not report an error or warning when comparing more than 64 bits.\n\n"
		+ "Check supports pre-waiving.")

public class CheckOVM63 extends OVMComplianceCheck {
	
	private static final String COMPARE_FIELD_INT_NAME = "compare_field_int";
	
	public CheckOVM63(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}
	// Per scope, the variables passed as size together with their calls; filled by the hid
	// visitor, read by the assignment visitor.
	private Map<RfNamedElement, Set<RfHidMethodCallPair>> callPairsByScope = new HashMap<>();
	private RfClass comparerClass = null;
	// Per call, a two-element list holding the offset of the chosen assignment and its constant;
	// e.g. offset 120 and value 80 gives a hit for 80 bits.
	private Map<MethodCall, List<Integer>> offsetValuesByCall = new HashMap<MethodCall, List<Integer>>();
	private static final String SIZE_EXCEEDS_MESSAGE = "''compare_field_int()'' is used to compare {0} bits which is more than 64 bits!";

	@Override
	public void runCheck() 
	{
		// Must run first, since both visitors compare against comparerClass.
		onElement();
		
		// in case we were not able to find the comparer class, we have nothing to check
		if (comparerClass == null) {
			return;
		}
		
		LocalHidVisitor hidVisitor = new LocalHidVisitor();
		RfProject rfProject = project.getRfProject();
		rfProject.visitHidObject(rfProject, hidVisitor);
		
		// This pass must follow the hid pass, because it only looks at scopes and variables
		// already collected in callPairsByScope.
		project.getRfProject().visitHidObject(null, assignmentVisitor);
		
		for (Map.Entry<RfNamedElement, Set<RfHidMethodCallPair>> entry : callPairsByScope.entrySet()) 
		{
			RfNamedElement scope = entry.getKey();
			for (RfHidMethodCallPair rfHidMethodCallPair : entry.getValue()) 
			{
				List<Integer> offsetValues = offsetValuesByCall.get(rfHidMethodCallPair.call);
				// Calls with no recorded assignment, or an assigned value of 64 or less, give no
				// hit; exactly 64 is allowed.
				if (offsetValues == null || offsetValues.size() != 2 || offsetValues.get(1) <= 64) 
				{
					// not exceeded
					continue;
				}
				
				addHit(scope.getFile().getParserPath(), rfHidMethodCallPair.call.occurrence, MessageFormat.format(SIZE_EXCEEDS_MESSAGE, offsetValues.get(1)));
			}
		}
		
	}
	
	@Override
	public void unregisterCache() 
	{
		super.unregisterCache();
		// Both maps are instance state and would otherwise keep results from one run into the
		// next.
		callPairsByScope.clear();
		offsetValuesByCall.clear();
	}
	
	/**
	 * Reports compare_field_int() calls whose size argument is a constant greater than 64 and
	 * collects the variables used as size argument, per scope, for the assignment visitor.
	 */
	private class LocalHidVisitor extends RfHidVisitor {
		public boolean checkHid(RfHid Hid) 
		{
			if (Hid == null) {
				return true;
			}
			
			if (isExcludedPath(parserPath)) {
				// excluded via the pre-waiver file
				return true;
			}
			
			if (!Hid.isMethodCall(false)) {
				return true;
			}
			
			IRfNamedElement element = Hid.getElement();
			if (! (element instanceof RfFunction)) 
			{
				return true;
			}
			
			// Predefined functions are skipped, so only compare_field_int found in parsed sources
			// is examined.
			if (element.isPredefined()) {
				return true;
			}
			
			// only a hid holder provides the scope of the call
			if (!(holder instanceof HidHolder)) 
			{
				return true;
			}
			
			IRfNamedElement ownerObject = ((HidHolder) holder).getScope();
			if (ownerObject == null) {
				return true;
			}
			
			if (!(ownerObject instanceof RfNamedElement)) 
			{
				return true;
			}
			
			// Scopes excluded from the project are skipped before the call is inspected.
			if (project.isOVMElement((RfNamedElement) ownerObject)) 
			{
				return true;
			}
			
			checkTimeout();
			if (isCompareFieldIntCall((RfFunction) element)) 
			{
				for(MethodCall methodCall : MethodCallUtils.getMethodCalls(Hid)) 
				{
					// Calls without resolved arguments are skipped, although the raw map is what
					// is read below.
					if (methodCall.argumentValuesMap == null) {
						continue;
					}
					
					for(Map.Entry<IRfFieldElement, IHidObject> arg : methodCall.argumentValuesMapRaw.entrySet()) 
					{
						IRfNamedElement key = arg.getKey();
						if (key == null || !key.getName().equals("size")) {
							continue;
						}
						
						IHidObject value = arg.getValue();
						// A size written as a subtraction or a negation is not evaluated at all,
						// so an expression like 100-2 is never reported.
						if (value instanceof HidOperator && ((HidOperator) value).isMinus()) {
							// subtraction case or unary - operation
							break;
						}
						
						// Flattening yields the terminal constants and names of the size
						// expression, dropping selects, method calls, concatenations and
						// assignment patterns.
						Set<IHid> flattenHids = HidUtils.flattenToHids(value, FLATTENING_OPTIONS);
						for(IHid flattenedHid : flattenHids)
						{
							if (flattenedHid instanceof IHidImplicit) 
							{
								Number parseNumberValue = ((IHidImplicit) flattenedHid).parseNumberValue();
								// A constant over 64 is reported at once; e.g. a size of 128 gives
								// the message for 128 bits.
								if (parseNumberValue != null && parseNumberValue.intValue() > 64) 
								{
									String msg = MessageFormat.format(SIZE_EXCEEDS_MESSAGE, parseNumberValue.intValue());
									addHit(parserPath, methodCall.occurrence, msg);
								}
							} 

							// Names in the size expression are kept for the assignment pass, which
							// may later resolve their value.
							if (flattenedHid instanceof RfHid) 
							{
								Set<RfHidMethodCallPair> methodCallSet = callPairsByScope.get(ownerObject);
								if (methodCallSet == null) 
								{
									methodCallSet = new HashSet<RfHidMethodCallPair>();
								}
								
								methodCallSet.add(new RfHidMethodCallPair((RfHid) flattenedHid, methodCall));
								
								// Keyed by the call's scope, so the assignment pass only matches
								// assignments in the same scope.
								callPairsByScope.put((RfNamedElement) ownerObject, methodCallSet);
							}
						}
						
					}
				}
				
				return true;
			}
			

			return true;
		}

		@Override
		public boolean visit(IHidObject hidObject) 
		{
			RfHid Hid = (RfHid) hidObject;
			return checkHid(Hid);
		}
	}

	/**
	 * Look up the comparer class of the methodology and store it into {@link #comparerClass}.
	 */
	private void onElement() 
	{
		String comparerClassName = OVMUtils.buildClassName(project.getLibraryKind(), "_comparer");
		// Builds the package-qualified comparer name from the methodology version.
		String className = OVMUtils.buildClassName(project.getLibraryKind(), "_pkg::") + comparerClassName;
		comparerClass = project.getRfProject().getClass(className, true);
	}

	/**
	 * Check if the function is the comparer's compare_field_int() or one in a subclass of the comparer
	 * @param rf the function to check
	 * @return true if <code>rf</code> is compare_field_int()
	 */
	private boolean isCompareFieldIntCall(RfFunction rf) 
	{
		if (rf == null) {
			return false;
		}
		
		if (!rf.getName().equals(COMPARE_FIELD_INT_NAME)) {
			return false;
		}
		
		// The comparer's own method is matched by full name; overrides are matched below through
		// inheritance.
		if (rf.getFullName().equals(comparerClass.getFullName() + "." + COMPARE_FIELD_INT_NAME)) {
			return true;
		}
		
		// check it's in inheritance chain
		RfClass holdingClass = rf.getEnclosingScope(RfClass.class);
		if (holdingClass == null) {
			return false;
		}
		
		if (holdingClass.isSubClass(comparerClass)) {
			return true;
		}
			
		return false;
	}
	
	/**
	 * The assignment visitor: records the last constant assigned to a size variable before its compare_field_int() call
	 */
	private final HidOperatorVisitor assignmentVisitor = new HidOperatorVisitor(null, false) {
		@Override
		public boolean visit(HidOperator operator) {
			// if this is not an assignment, then nothing to check
			if (!operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)) {
				return true;
			}
			
			if (isExcludedPath(parserPath)) {
				// excluded via the pre-waiver file
				return true;
			}
			
			// if the scope has no collected calls, then return
			if (scope == null || !callPairsByScope.containsKey(scope)) {
				return true;
			}
			
			HidOperator assignment = operator;
			// The LH left value is the modified variable
			IHidObject var = assignment.getLHValue();
			if (!(var instanceof RfHid)) {
				return true;
			}

			// the RH value is the value
			ListContainer<IHidObject> rhValues = assignment.getRHValues();
			// Only assignments with a single right-hand value are used.
			if (rhValues == null || rhValues.size() != 1) {
				return true;
			}
		
			IHidObject modValueHid = rhValues.get(0);
			// Only constants are tracked; assigning any expression leaves the recorded value
			// unchanged.
			if (!(modValueHid instanceof IHidImplicit)) {
				// variable assigned not to a constant value, rather to an expression, skip
				return true;
			}
			
			Set<RfHidMethodCallPair> callHids = callPairsByScope.get(scope);
			for (RfHidMethodCallPair hidArgumentPair : callHids) 
			{
				// Matching relies on RfHid equality between the assigned name and the name used as
				// the size argument.
				if (!hidArgumentPair.hid.equals(var)) {
					continue;
				}
				
				// An assignment at or after the call's offset cannot feed that call.
				if (hidArgumentPair.call.occurrence.getOffset() <= assignment.getOccurrence().getOffset()) {
					// assignment occurs after the compare_field_int call
					continue;
				}
				
				MethodCall methodCall = hidArgumentPair.call;			
				Number value = ((IHidImplicit) modValueHid).parseNumberValue();
				if (value != null) {
					List<Integer> offsetPairValue = offsetValuesByCall.get(methodCall);
					// Among assignments before the call, the one with the largest offset wins,
					// regardless of visiting order.
					if (offsetPairValue == null) {
						// no assignment, fresh variable
						offsetValuesByCall.put(methodCall, Arrays.asList(assignment.getOccurrence().getOffset(), value.intValue()));
					} else if (offsetPairValue.get(0) < assignment.getOccurrence().getOffset()) {
						// a later assignment replaces the recorded value
						offsetValuesByCall.put(methodCall, Arrays.asList(assignment.getOccurrence().getOffset(), value.intValue()));
					}
				}
			}
			
			return true;
		}
		
	};
	
	// Options for flattening the size argument, limited to the terminal constants and names of the
	// expression itself.
	private static final EnumSet<HidFlatteningOption> FLATTENING_OPTIONS = 
		    // skip the implicit objects belonging to sub-select path, only terminal implicit objects 
		    EnumSet.of(HidFlatteningOption.IGNORE_SELECTS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, 
		    // ignore method call arguments 
		    HidFlatteningOption.IGNORE_METHOD_CALLS, 
		    // skip the implicit objects belonging to concat, assignment pattern, e.g. '{10} 
		    HidFlatteningOption.IGNORE_CONCAT_AND_ASSIGN_PATTERNS);

	// Links a name used as size with the compare_field_int() call that used it.
	private static class RfHidMethodCallPair {
		public RfHid hid;
		public MethodCall call;
		
		public RfHidMethodCallPair(RfHid hid, MethodCall call) {
			this.hid = hid;
			this.call = call;
		}
		
	}

	private boolean isExcludedPath(ParserPath parserPath) 
	{
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
