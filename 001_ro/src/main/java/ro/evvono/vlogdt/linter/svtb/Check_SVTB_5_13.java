/*
 * Reports calls to an enum's predefined name() method used as an operand of a comparison or of a
 * case statement. runCheck makes two passes over the reflection project. In the first,
 * operatorVisitor walks every hid operator and keeps only those whose operator type is in
 * comparisonOperatorTypes. In the second, a lambda walks action blocks to reach case and case-item
 * conditions. Both passes hand each operand to checkEnumNameCalls, which recurses into
 * concatenations and adds the hit. Waivers are consulted through isSkipped, and skipMacroPatterns
 * is read only by the operator pass.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("19.1.35")
@CheckID("SVTB.5.13")
@CheckName("SVTB.5.13")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.ENUM, RuleLabel.STRING, RuleLabel.COMPARISON })
@CheckTitle("Do not use enum.name() in comparisons")
@CheckDescription("Do not use enum.name() in comparisons.\n" + 
		"A common bug is to compare the enum name (string) with the enum value (numeric).\n" + 
		"Also, comparing the names instead of the actual values is ineficient.\n" + 
		"\n" + 
		"Example:\n" + 
		"typedef enum { E1, E2, E3 } enum_t;\n" + 
		"enum_t x;\n" + 
		"if (x.name() == E1) // Not allowed and also a bug\n" + 
		"if (x.name() == \"E1\") // Not allowed\n" + 
		"if (x == E1) // Allowed\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_5_13 extends OVMComplianceCheck {
	// Compiled patterns; an operator whose reparse stack holds a macro name that fully matches any
	// pattern is ignored. Only the operator pass reads this set, so case conditions expanded from
	// such macros are still checked.
	@CheckParameter(
			defaultValue = "", 
			description="Comma separated list of macro name patterns. Comparisons done inside macros that match any of the specified patterns will be skipped.", 
			name="skipMacroPatterns", 
			required=CheckParameterRequired.OPTIONAL, 
			type=CheckParameterType.CSL_REGEX
			)
	private HashSet<Pattern> skipMacroPatterns;

	public Check_SVTB_5_13(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Operator types whose operands are checked
	private static final Set<Integer> comparisonOperatorTypes = new HashSet<Integer>(Arrays.asList(
			482,
			483,
			484,
			485,
			502,
			504,
			486,
			487,
			488,
			489,
			128
			));
	
	// Visits every hid operator of the project. Each filter below returns true rather than false,
	// so the walk still goes into nested expressions after an operator is passed over.
	private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {
		
		@Override
		public boolean visit(HidOperator operator) {
			int operatorType = operator.getOperatorType();
			// Only operators whose type code from getOperatorType appears in
			// comparisonOperatorTypes are inspected.
			if (!comparisonOperatorTypes.contains(operatorType)) {
				return true;
			}
		
			// The scope must be a named element so that isInConstraintOrWith can walk its
			// enclosing scopes.
			if (scope == null || !(scope instanceof RfNamedElement)) {
				return true;
			}
		
			if (Check_SVTB_5_13.this.isSkipped(parserPath)) {
				return true;
			}
			
			RfNamedElement namedElement = (RfNamedElement) scope;
			
			// Comparisons inside constraints or with-blocks are left alone, at any nesting depth.
			if (isInConstraintOrWith(namedElement)) {
				return true;
			}
			
			Check_SVTB_5_13.this.checkTimeout();
			
			// Macro names are gathered only when patterns are configured, so with an empty set no
			// reparse info is read. One matching macro anywhere on the stack skips the whole
			// operator, both operands included.
			if (!Check_SVTB_5_13.this.skipMacroPatterns.isEmpty()) {
				Collection<String> macroNames = getReparseMacroNames(operator);
				if (macroNames != null) {
					for (String macroName : macroNames) {
						if (macroName == null)
							continue;

						for (Pattern pattern : Check_SVTB_5_13.this.skipMacroPatterns) {
							if (pattern.matcher(macroName).matches()) {
								return true;
							}
						}
					}
				}
			}
		
			// Both sides are checked separately, so 'x.name() == "E1"' and '"E1" == x.name()' each
			// give one hit. A missing right-hand value ends the check after the left side.
			IHidObject lhValue = operator.getLHValue();
			Check_SVTB_5_13.this.checkEnumNameCalls(parserPath, lhValue);
		
			IHidObject rhValue = operator.getFirstRHValue();
			if (rhValue == null) {
				return true;
			}
			
			Check_SVTB_5_13.this.checkEnumNameCalls(parserPath, rhValue);
		
		
			return true;
		}

		private boolean isInConstraintOrWith(RfNamedElement scope) {
			// Walks outward through getEnclosingScope until it runs out of scopes. The first
			// constraint, or the first action block qualified WITH, ends the walk with true.
			while (scope != null) {
				if (scope instanceof RfConstraint) {
					return true;
				}
				if (scope instanceof RfActionBlock && ((RfActionBlock) scope).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.WITH)) {
					return true;
				}
				scope = scope.getEnclosingScope();
			}
			return false;
		}

		// Returns null, not an empty list, when the operator has no reparse info or that info is
		// not a ReparseInfo. Otherwise it returns one name per stack element; a name may be null,
		// and the caller filters those out.
		private Collection<String> getReparseMacroNames(HidOperator operator) {
			Collection<String> result = new ArrayList<String>();
			
			// Collect the macro names from the reparse info stack
			IReparseInfo reparseInfo = operator.getReparseInfo();
			if (reparseInfo == null) {
				return null;
			}
			
			if (!(reparseInfo instanceof ReparseInfo)) {
				return null;
			}
			
			ReparseInfo.ReparseElement[] reparseStack = ((ReparseInfo) reparseInfo).getReparseStack();
			for (ReparseInfo.ReparseElement reparseElement : reparseStack) {
				result.add(reparseElement.getReparseMacroName());
			}
			return result;
		}
		
	};

	private void checkEnumNameCalls(ParserPath parserPath, IHidObject hidObject) {
		// A concatenation is split into its left value and every right value, each checked on its
		// own. The recursion flattens nested concatenations, so each name() call inside gets its
		// own hit.
		if (hidObject instanceof RfHidOperator && ((RfHidOperator) hidObject).isVLOGConcatenation(false)) {
			// Don't check the whole concatenation expr, only each individual operand
			Collection<IHidObject> operands = new ArrayList<IHidObject>();
			operands.add(((RfHidOperator) hidObject).getLHValue());
			for (IHidObject rhValue : ((RfHidOperator) hidObject).getRHValues()) {
				operands.add(rhValue);
			}
			for (IHidObject operand : operands) {
				checkEnumNameCalls(parserPath, operand);
			}
			return;
		}

		// For an access, the parent hid must meet four conditions: it is a method call, it is
		// named exactly 'name', it resolves to a predefined function, and that function's
		// enclosing scope is an enum struct. Any other object, or a parent that is not an RfHid,
		// produces nothing.
		if (hidObject instanceof RfHidAccess) {
			Hid parentSurroundingHid = ((RfHidAccess) hidObject).getParentHid();
			if (parentSurroundingHid instanceof RfHid) {
				if (!(((RfHid) parentSurroundingHid).isMethodCall(false))) {
					return;
				}
				if (!((RfHid) parentSurroundingHid).getName()
					.equals("name")) {
					return;
				}
				
				IRfNamedElement element = ((RfHid) parentSurroundingHid).getElement();
				if (!(element instanceof RfPredefinedFunction)) {
					return;
				}
				
				IRfScopeElement enclosingScope = element.getEnclosingScope();
				if (enclosingScope instanceof RfStruct == false
						|| !((RfStruct) enclosingScope).isEnum())
					return;
				
				// The hit is placed at the method hid's occurrence within the operator's parser
				// path.
				addHit(parserPath,
					((RfHid) parentSurroundingHid).getOccurrence(),
					"Comparison of " + "enum variable method " + "'" + HidUtils.toNiceString(parentSurroundingHid) + "'!");
				return;
			}
		}
	}

	@Override
	public void runCheck() {
		RfProject diProject = project.getRfProject();

		// First pass: comparison operators anywhere in the project.
		diProject.visitHidObject(null, operatorVisitor);

		// Second pass: case and case-item action blocks, whose conditions are checked for name()
		// calls. Blocks in a waived file are skipped.
		diProject.accept(element -> {
			if (!(element instanceof RfActionBlock)) {
				return true;
			}
			if (element.getFile() != null && isSkipped(element.getFile().getParserPath()))
				return true;

			if (((RfActionBlock) element).isCase()
					|| ((RfActionBlock) element).isCaseItem()) {
				RfHidHolder hidHolder = element.getHidHolder();
				if (hidHolder == null) {
					return true;
				}
				// parserPath holds whatever setParserPath last stored, and every hit from this
				// visitor is reported against it.
				hidHolder.visitHidObject(diProject, new IHidVisitor<IHidObject>() {
					ParserPath parserPath;
					@Override
					public boolean visit(IHidObject hidObject) {
						if (hidObject instanceof RfHidOperator
							&& ((RfHidOperator) hidObject).isCaseCondition()) {
							// For a case condition the checked expression is its left value. For a
							// case-item condition it is the first right value, which may be
							// absent.
							IHidObject caseExpr = ((RfHidOperator) hidObject).getLHValue();
							checkEnumNameCalls(parserPath, caseExpr);
						}
						else if (hidObject instanceof RfHidOperator 
								&& ((RfHidOperator) hidObject).isCaseItemCondition()) {
							IHidObject caseExpr = ((RfHidOperator) hidObject).getFirstRHValue();
							if (caseExpr == null) {
								return true;
							}
							checkEnumNameCalls(parserPath, caseExpr);
						}
						return true;
					}

					@Override
					public Class<IHidObject> getType() {
						return IHidObject.class;
					}

					@Override
					public void setParserPath(ParserPath parserPath) {
						this.parserPath = parserPath;
					}
				});
			}
			return true; 
		});
	}

	// Waiver lookup shared by both passes, always made against this check.
	private boolean isSkipped(ParserPath parserPath)
	{
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
