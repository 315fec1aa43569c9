/*
 * Searches the project's assertions, properties and sequences for user-given SVA expression
 * patterns and reports each element whose expression contains a match. checkPatterns expands each
 * _ANY_OP_ pattern into one variant per SVA operator and parses each variant with the keyword
 * settings of the last build invocation. It then runs matchesExpression on each candidate, which
 * tries a structural match on the whole subtree and otherwise descends into operator operands and
 * access arguments. Pattern names written as _X_ bind to sub-expression text, and two maps keep
 * each binding one-to-one within a comparison. The class also provides a clocking-event hook,
 * string-to-type-code conversion and a disable iff finder.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Detector class for various SVA pattern rules.
 */
public abstract class AbstractSVAPatternDetector extends OVMComplianceCheck {

	/**
	 * Fallback when the right-hand object yields no name in matchesName.
	 */
	private final static String S_EMPTY = "";
	/**
	 * A pattern name equal to this matches any sub-expression and records no binding.
	 */
	private final static String S_ANY_TOKEN = "_ANY_";
	/**
	 * Replaced in pattern text by each entry of SVA_OPERATORS before parsing.
	 */
	private final static String S_ANY_OP_TOKEN = "_ANY_OP_";
	/**
	 * 17 entries, so each pattern containing _ANY_OP_ becomes 17 patterns; the ##_ANY_ entry
	 * carries the _ANY_ token into the expanded text.
	 */
	private static final List<String> SVA_OPERATORS = Arrays.asList("or", "and", "intersect", "within", "throughout",
			"#-#", "#=#", "##_ANY_", "|->", "|=>", "->", "until", "s_until", "until_with", "s_until_with",
			"implies", "iff");

	protected AbstractSVAPatternDetector(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	/**
	 * receives a string as input and solve it to a RfHid. Make use of the DVT parser and visitors.
	 */
	private IHidObject resolveHidObject(String exprAsString ) {

		RfProject rfProject = project.getRfProject();
		List<Invocation> invocations = BuildConfigManager.getInvocations(rfProject.getProject());
		if (invocations == null || invocations.isEmpty()) {
			return null;
		}
		// Only the last invocation's keyword set, extension keyword sets and tool compatibility
		// are used.
		Invocation invocation = invocations.get(invocations.size() - 1);
		String defaultKeywordSet = BuildConfigManager.getDefaultKeywordSet(invocation);
		Map<String, String> extensionKeywordSetMap = BuildConfigManager.getExtensionKeywordSetMap(invocation);
		IBuildConfigParserConstants.ToolCompat toolCompat = invocation.getToolCompat();
		
		// A null result makes checkPatterns skip the pattern.
		return Utils.getInstance().lintExpression(exprAsString, defaultKeywordSet, extensionKeywordSetMap, toolCompat, true, rfProject);
	}

	private Set<String> expandOperatorWildcards(Set<String> expressions) {
		
		if (expressions == null || expressions.isEmpty()) {
			return Collections.emptySet();
		}
		
		Set<String> result = new HashSet<>();
		for (String expr : expressions) {
			
			// Patterns without the token are kept unchanged.
			if (!expr.contains(S_ANY_OP_TOKEN)) {
				result.add(expr);
				continue;
			}
			
			for (String op : SVA_OPERATORS) {
				// String.replace changes every occurrence to the same operator, so "a _ANY_OP_ b
				// _ANY_OP_ c" yields 17 variants, not 17 times 17.
				result.add(expr.replace(S_ANY_OP_TOKEN, op));
			}
		}
		
		return result;
	}
	
	/**
	 * peTypes holds 1 for properties and 2 for sequences, as toPropertyTypes produces;
	 * typesToCheck holds assert-type codes from toAssertTypes. Sequences and properties come from
	 * the project argument, while assertions come from this.project.
	 */
	public void checkClockedAssertions(OVMProject project, Set<Integer> typesToCheck, Set<Integer> peTypes) {


		NullProtectedList<RfNamedElement> props = new NullProtectedList<>();
		if (peTypes.contains(2)) {
			props.addAll(project.getAllSequences());
		}
		if (peTypes.contains(1)) {
			props.addAll(project.getAllProperties());
		}
		
		for(RfNamedElement nameElem : this.project.getAllAssertsExpects() ) {
			if (nameElem instanceof RfAssertExpect) {
				
				RfAssertExpect ae = (RfAssertExpect) nameElem;
				if (!typesToCheck.contains(ae.getAssertType())) {
					continue;
				}
				
				checkTimeout();
			
				// Each event list goes to reportClockingEvents, which does nothing unless a
				// subclass overrides it.
				List<IHidOperator> evs = ae.getClockingEvents(false);
				reportClockingEvents(evs, nameElem);
		     }
		}

		for(RfNamedElement nameElem : props ) {

			if (!( nameElem instanceof RfPropertySequence)) {
				continue;
			}

			checkTimeout();

			List<IHidOperator> lst = ((RfPropertySequence) nameElem).getClockingEvents();
			reportClockingEvents(lst, nameElem);
		}
		
	}

	public void checkPatterns(OVMProject project, 
			Set<String> patternsToCheck, String messageFmt, Set<Integer> typesToCheck, Set<Integer> peTypes) {

		checkPatterns(project, patternsToCheck, messageFmt, typesToCheck, peTypes, false); 
	}
	
	/**
	 * Each expanded pattern is parsed once, then every assertion and every selected property or
	 * sequence is matched against it. An element is reported once for each pattern that matches
	 * it.
	 */
	public void checkPatterns(OVMProject project, 
			Set<String> patternsToCheck, String messageFmt, Set<Integer> typesToCheck, Set<Integer> peTypes, boolean reportWarning) {

		NullProtectedList<RfNamedElement> props = new NullProtectedList<>();

		RfProject rfProject = this.project.getRfProject();
		// Without a reflection project nothing is checked or reported.
		if (rfProject == null) {
			return;
		}
		
		RfAssertExpect[] assertsA = rfProject.getAllAssertExpects();

		if (peTypes.contains(2)) {
			props.addAll(project.getAllSequences());
		}
		if (peTypes.contains(1)) {
			props.addAll(project.getAllProperties());
		}

		Set<String> patternsToCheckExtended = expandOperatorWildcards(patternsToCheck);
		
		for (String pattern : patternsToCheckExtended) {
			
			IHidObject hidObjectLhs = resolveHidObject(pattern);
			if (hidObjectLhs == null) {
				continue;
			}

			// Convert simple operator to normal expression
			if (hidObjectLhs instanceof RfHidOperator) {
				RfHidOperator op = (RfHidOperator) hidObjectLhs;
				if (op.isSimpleOperator()) {
					hidObjectLhs = (op.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) ? op.getLHValue() : op.getFirstRHValue();
				}
			}

			for (RfAssertExpect nameElem : assertsA) {

				if (nameElem == null) {
					continue;
				}

				checkTimeout();

				// Only assertions are filtered by enclosing OVM package; properties and sequences
				// in the loop below are not.
				RfPackage enclosing = nameElem.getEnclosingScope(RfPackage.class);
				if ((enclosing != null) && this.project.isOVMElement(enclosing))
					continue;

				if (!typesToCheck.contains(nameElem.getAssertType())) {
					continue;
				}

				IHidObject expression = nameElem.getExpression();
				if (expression == null) {
					continue;
				}

				// Receives the text of the matched sub-expression; the message format gets the
				// pattern as {0} and this text as {1}.
				StringBuilder outExpression = new StringBuilder();
				if (!matchesExpression(hidObjectLhs, expression, outExpression, nameElem)) {
					continue;
				}

				createElementHit(nameElem, MessageFormat.format(messageFmt, pattern, outExpression), reportWarning);
			}

			for (RfNamedElement nameElem : props) {

				if (!(nameElem instanceof RfPropertySequence)) {
					continue;
				}

				IHidObject expression = ((RfPropertySequence) nameElem).getExpression();

				if (expression == null) {
					continue;
				}

				StringBuilder outExpression = new StringBuilder();
				if (!matchesExpression(hidObjectLhs, expression, outExpression, nameElem)) {
					continue;
				}

				createElementHit(nameElem, MessageFormat.format(messageFmt, pattern, outExpression), reportWarning);
			}
		}
	}

	public void reportClockingEvents(List<IHidOperator> lst, RfNamedElement nameElem) {

		// to be overridden, by default does nothing.
	}

	/**
	 * Checks if an expression match another expression
	 * 
	 * @param hidObjectLhs
	 *            expression to search
	 * @param hidObjectRhs
	 *            expression where to search
	 * @param outExpresssion
	 * @param forcedScope
	 * @return
	 */
	protected boolean matchesExpression(IHidObject hidObjectLhs, IHidObject hidObjectRhs, StringBuilder outExpresssion,
			RfNamedElement forcedScope) {

		// The binding maps are created fresh on each call, so a failed attempt on one subtree
		// leaves no bindings for the next subtree tried.
		Map<String, String> name2Hit = new HashMap<>();
		Map<String, String> hit2Name = new HashMap<>();

		// The whole subtree is tried first, then its children depth-first; the first match wins
		// and only its text is appended.
		if (matchesStructure(hidObjectLhs, hidObjectRhs, name2Hit, hit2Name)) {
			outExpresssion.append(HidUtils.toNiceString(hidObjectRhs));
			return true;
		}

		if (hidObjectRhs instanceof IHidOperator) {
			return matchesOperator(hidObjectLhs, (IHidOperator) hidObjectRhs, outExpresssion);
		}

		if (hidObjectRhs instanceof IHidAccessArgs) {
			return matchesArguments(hidObjectLhs, (IHidAccessArgs) hidObjectRhs, outExpresssion);
		}

		return false;
	}

	/**
	 * Checks if an expression match the operands of an operator
	 * 
	 * @param hidObjectLhs
	 * @param operator
	 * @param outExpresssion
	 * @return
	 */
	public boolean matchesOperator(IHidObject hidObjectLhs, IHidOperator operator, StringBuilder outExpresssion) {

		IHidObject lhsValue = operator.getLHValue();
		ListContainer<IHidObject> rhsValues = operator.getRHValues();

		// The operand of a disable iff operator is not searched; its RH values still are.
		if (!operator.isAssertDisableIff()) { // we do not check the disableiff part
			if (matchesExpression(hidObjectLhs, lhsValue, outExpresssion, null)) {
				return true;
			}
		}

		if (rhsValues == null || rhsValues.isEmpty()) {
			return false;
		}

		for (IHidObject hidObjectRhs : rhsValues) {
			if (matchesExpression(hidObjectLhs, hidObjectRhs, outExpresssion, null)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if an expression match the arguments of an access
	 * 
	 * @param hidObjectLhs
	 * @param argsRhs
	 * @param ovExpresssion
	 * @return
	 */
	public boolean matchesArguments(IHidObject hidObjectLhs, IHidAccessArgs argsRhs, StringBuilder ovExpresssion) {

		List<? extends IHidObject> argValues = argsRhs.getArgumentValues();

		if (argValues == null || argValues.isEmpty()) {
			return false;
		}

		// Each argument is searched recursively, and the first matching argument ends the search.
		for (IHidObject arg : argValues) {
			if (matchesExpression(hidObjectLhs, arg, ovExpresssion, null)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if an expression contains another expression
	 * 
	 * @param hidObjectLhs	expression to search
	 * @param hidObjectRhs	expression where to search
	 * @param name2Hit
	 * @param hit2Name
	 * @return
	 */
	static boolean matchesStructure(IHidObject hidObjectLhs, IHidObject hidObjectRhs, Map<String, String> name2Hit,
			Map<String, String> hit2Name) {
		
		// A null on either side never matches, even null against null.
		if (hidObjectLhs == null || hidObjectRhs == null) {
			return false;
		}

		switch (hidObjectLhs.getHidKind()) {
		// Accesses match when their parent Hid names are equal and, if both carry argument lists,
		// the lists have equal size and match position by position. If either side has no argument
		// list, equal parent names are enough.
		case ACCESS: {
			if (!(hidObjectRhs instanceof RfHidAccess)) {
				return false;
			}
			RfHidAccess hA1 = (RfHidAccess) hidObjectLhs;
			RfHidAccess hA2 = (RfHidAccess) hidObjectRhs;
			boolean val = true;
			Hid parent1 = hA1.getParentHid();
			Hid parent2 = hA2.getParentHid();
			if (parent1 == null || parent2 == null) {
				return false;
			}

			if (!(parent1.getName().equals(parent2.getName()))) { // different
																	// methods
																	// names ->
																	// next
				return false;
			}
			if (!(hA2 instanceof IHidAccessArgs)) { // same parent and no
													// arguments to compare
				return true;
			}

			if (!(hA1 instanceof IHidAccessArgs)) { // same parent and no
													// arguments to compare
				return true;
			}

			List<? extends IHidObject> l1 = ((IHidAccessArgs) hA1).getArgumentValues();
			List<? extends IHidObject> l2 = ((IHidAccessArgs) hA2).getArgumentValues();

			if (l1 == null) { // if callA(...a..) != callA() -> next
				return false;
			}

			if (l2 == null) { // if callA() != callA(...a..) -> next
				return false;
			}

			if (l1.size() != l2.size()) { // argument size no the same ->
											// different methods invocation
				return false;
			}

			for (int i = 0; i < l1.size(); i++) {
				// The non-short-circuit & compares every argument, so later arguments can still
				// add bindings after an earlier one has failed.
				val = val & matchesStructure(l1.get(i), l2.get(i), name2Hit, hit2Name);
			}

			return val;

		}
		// Operators need equal type and text and equal-length RH lists that match pairwise, and
		// their LH values must also match.
		case OPERATOR: {
			if (!(hidObjectRhs instanceof RfHidOperator)) {
				return false;
			}
			RfHidOperator op = (RfHidOperator) hidObjectLhs;
			RfHidOperator op1 = (RfHidOperator) hidObjectRhs;

			if (op1.getOperatorType() != op.getOperatorType()) {
				return false;
			}

			if (!op1.getOperatorText().equals(op.getOperatorText())) {
				return false;
			}

			ListContainer<IHidObject> a1 = op.getRHValues();
			ListContainer<IHidObject> a2 = op1.getRHValues();

			// Two null RH lists are accepted; exactly one null rejects the match.
			if (a1 == null || a2 == null) {
				if (a1 == null && a2 != null || a1 != null && a2 == null) {
					return false;
				}
			} else {
				int s1 = a1.size();
				if (s1 != a2.size()) {
					return false;
				}

				// RH values are compared last to first, before the LH value, which decides which
				// placeholder occurrence binds first.
				for (int i = s1 - 1; i >= 0; i--) {
					if (!matchesStructure(a1.get(i), a2.get(i), name2Hit, hit2Name)) {
						return false;
					}
				}
			}
			// Because null on either side yields false, two operators that both lack an LH value
			// do not match here.
			return matchesStructure(op.getLHValue(), op1.getLHValue(), name2Hit, hit2Name);
		}
		case HID: {
			
			// A plain name in the pattern never matches a logical negation; for example, pattern
			// "a" does not match "!a".
			if (hidObjectRhs instanceof RfHidOperator && ((RfHidOperator)hidObjectRhs).isLogicalNot()) {
				// avoid matching for negation
				return false;
			}
			
			return matchesName(hidObjectRhs, ((RfHid) hidObjectLhs).getName(), name2Hit, hit2Name);
		}
		case IMPLICIT: {
			return matchesName(hidObjectRhs, ((RfHidImplicit) hidObjectLhs).getName(), name2Hit, hit2Name);
		}
		// Pattern kinds not listed match any right-hand object.
		default: {
			return true;
		}
		}
	}

	/**
	 * Checks if the string could be matched with in expression
	 * 
	 * @param hidObjectRhs
	 * @param patternName
	 * @param name2Hit
	 * @param hit2Name
	 * @return
	 */
	static boolean matchesName(IHidObject hidObjectRhs, String patternName, Map<String, String> name2Hit, Map<String, String> hit2Name) {

		if (S_ANY_TOKEN.equals(patternName)) {
			return true;
		}

		// Placeholder names bind to the text of the object they meet. For "_A_ |-> _A_", the RH
		// operand "req" binds _A_ and the LH "req" then matches. In "_A_ |-> _B_" against "req |->
		// req", _B_ binds "req" first, and _A_ then finds "req" already claimed by _B_ in
		// hit2Name, so the match fails.
		if (patternName.startsWith("_") && patternName.endsWith("_")) {

			String currentHit = HidUtils.toNiceString(hidObjectRhs);

			// An object with empty text never binds.
			if (currentHit.isEmpty()) {
				return false;
			}

			if (name2Hit.containsKey(patternName)) {
				if (name2Hit.get(patternName).equals(currentHit)) {
					return true;
				}
				return false;
			}

			// name2Hit is written before the hit2Name check, so a rejected pair still leaves this
			// entry in place.
			name2Hit.put(patternName, currentHit);

			if (hit2Name.containsKey(currentHit)) {
				if (hit2Name.get(currentHit).equals(patternName)) {
					return true;
				}
				return false;
			}

			hit2Name.put(currentHit, patternName);
			return true;
		}

		// e.g., if current hid is a hid name, it will match even if it is
		// access: ala.a.d
		String hidNameRhs = (hidObjectRhs instanceof RfHid) ? ((RfHid) hidObjectRhs).getName() : S_EMPTY;
		if (hidNameRhs == null || hidNameRhs.isEmpty()) {
			/* Protect against null values */
			hidNameRhs = (hidObjectRhs instanceof RfHidImplicit) ? ((RfHidImplicit) hidObjectRhs).getName() : S_EMPTY;
		}
		if (hidNameRhs == null || hidNameRhs.isEmpty()) {
			/* Protect against null values */
			hidNameRhs = (hidObjectRhs instanceof RfHidOperator) ? HidUtils.toNiceString(hidObjectRhs) : S_EMPTY;
		}

		// The comparison is exact and case-sensitive.
		if (patternName.equals(hidNameRhs)) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param arrayOfString
	 * @return
	 */
	public Set<Integer> toAssertTypes(Set<String> arrayOfString) {

		// Strings not listed are ignored; the codes are compared with getAssertType in the checks.
		Set<Integer> retSet = new HashSet<Integer>();

		for (String sA : arrayOfString) {

			if (sA.equals("immediate_assert")) {
				retSet.add(0);
			}
			if (sA.equals("concurrent_assert")) {
				retSet.add(2);
			}
			if (sA.equals("expect")) {
				retSet.add(1);
			}
			if (sA.equals("immediate_assume")) {
				retSet.add(3);
			}
			if (sA.equals("concurrent_assume")) {
				retSet.add(4);
			}
			if (sA.equals("immediate_cover")) {
				retSet.add(5);
			}
			if (sA.equals("concurrent_cover_sequence")) {
				retSet.add(7);
			}
			if (sA.equals("concurrent_cover_property")) {
				retSet.add(6);
			}
			if (sA.equals("restrict")) {
				retSet.add(8);
			}
		}

		return retSet;
	}

	/**
	 * 
	 * @param arrayOfString
	 * @return
	 */
	public Set<Integer> toPropertyTypes(Set<String> arrayOfString) {

		// Codes match those tested on peTypes: 1 selects properties, 2 selects sequences.
		Set<Integer> retSet = new HashSet<Integer>();

		for (String sA : arrayOfString) {

			if (sA.equals("property")) {
				retSet.add(1);
			}
			if (sA.equals("sequence")) {
				retSet.add(2);
			}
		}

		return retSet;
	}

	/**
	 * Report a hit
	 * 
	 * @param nameElem	hit element
	 * @param message	message to report
	 * @param reportWarning	
	 */
	public void createElementHit(RfNamedElement nameElem, String message, boolean reportWarning) {
		reportHit(nameElem, message);
	}

	/**
	 * @param assertExpect
	 * @return
	 */
	public IHidObject findDisableIff(RfAssertExpect assertExpect) {
		// Assertions without a disable iff return null without being visited.
		if (!assertExpect.hasDisabledIff()) {
			return null;
		}

		DisableIffVisitor dv = new DisableIffVisitor();
		// The visitor receives only objects of the type given by getType.
		assertExpect.visitHidObject(project.getRfProject(), dv);

		return dv.getDisableIff();
	}

	class DisableIffVisitor implements IHidVisitor {

		private IHidObject disableIffValue;

		@Override
		public boolean visit(IHidObject obj) {
			// The cast relies on getType limiting visits to RfHidOperator.
			return visitOperator((RfHidOperator) obj);
		}

		public boolean visitOperator(RfHidOperator op) {

			checkTimeout(); // executed for every visited operator

			// Only a disable iff operator whose LH value is an iff expression is captured; every
			// path returns true.
			if (!op.isAssertDisableIff()) {
				return true;
			}

			IHidObject valueAssertIFF = op.getLHValue();

			if (!(valueAssertIFF instanceof RfHidOperator)) {
				return true;
			}

			if (!((RfHidOperator) valueAssertIFF).isIffExpression()) {
				return true;
			}

			// Overwritten on each capture, so if several are found, the last one visited is kept.
			disableIffValue = ((RfHidOperator) valueAssertIFF).getLHValue();

			if (disableIffValue == null) {
				return true;
			}

			return true;
		}

		/**
		 * @return the disableIffValue
		 */
		private IHidObject getDisableIff() {
			return disableIffValue;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}
	}
}
