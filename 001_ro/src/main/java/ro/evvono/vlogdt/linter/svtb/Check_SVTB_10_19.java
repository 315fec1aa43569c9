package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion(value = "18.1.43")
@CheckID(value = "SVTB.10.19")
@CheckName(value = "SVTB.10.19")
@CheckLabel(labels = {RuleLabel.OPERATOR,RuleLabel.METHOD,RuleLabel.FORMAT_SPECIFIER })
@CheckTitle(value = "Specify radix before any binary, decimal, octal or hex format specifiers")
@CheckDescription(value = "Specify radix before any binary, decimal, octal or hex format specifiers.\n"
		+ "$display(\"%0h\", hex_value); \t// NOT ALLOWED\n"
		+ "$display(\"'h%0h\", hex_value); \t// ALLOWED\n"
		+ "$display(\"'sh%0h\", hex_value); \t// ALLOWED\n\n"
		+ "Implementation Notes:\n" + "$sformatf is checked only if the variable holding its result is directly used in one of the other "
				+ "methods specified in the <checkMethods> parameter or in UVM report macros.\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_10_19 extends OVMComplianceCheck {

	@CheckParameter(defaultValue = "binary, decimal, octal, hex", name = "checkRadixes", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of radixes to check.", type = CheckParameterType.CSL_STRING)
	private HashSet<String> radixes;

	@CheckParameter(defaultValue = "$display, $displayb, $displayo, $displayh, $write, $writeb, $writeo, $writeh, $strobe, $strobeb, $strobeo, $strobeh, $monitor, "
			+ "$monitorb, $monitoro, $monitorh, $fdisplay, $fdisplayb, $fdisplayo, $fdisplayh, $fmonitor, $fmonitorb, $fmonitoro, $fmonitorh, $fwrite, $fwriteb, "
			+ "$fwriteo, $fwriteh, $fstrobe, $fstrobeb, $fstrobeo, $fstrobeh, $swrite, $swriteb, $swriteo, $swriteh, $sformatf, $sformat, $psprintf", name = "checkMethods", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of methods to check.", type = CheckParameterType.CSL_STRING)
	private HashSet<String> checkedMethods;

	@CheckParameter(defaultValue = "true", name = "noDecimalPrefix", required = CheckParameterRequired.OPTIONAL, description = "When true, the check will fail if any prefix appears for decimal format specifiers.", type = CheckParameterType.BOOLEAN)
	private boolean noDecimalPrefix;

	@CheckParameter(defaultValue = "false", name = "allowNoTickBeforeRadix", required = CheckParameterRequired.OPTIONAL, description = "When true, the check will allow any prefix without a tick.", type = CheckParameterType.BOOLEAN)
	private boolean allowNoTickBeforeRadix;

	public Check_SVTB_10_19(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if(radixes.isEmpty()) {
			return;
		}
		
		// create regex pattern to look for radix formating in strings used within methods
		StringBuilder sb = new StringBuilder();
		for (String radix : radixes) {
			if(radix.equals("binary")) {
				if(sb.length() != 0) {
					sb.append("|");
				}
				// Lookbehind rejects a '%' only when it follows a radix prefix such as 'b, 'sb or
				// 'b with one space, or a second '%' (so "%%b" is literal text); with
				// allowNoTickBeforeRadix the tick is dropped and a bare b or sb prefix is accepted
				// too. Inside the classes "[s|S]" the '|' is a literal character, not an
				// alternation.
				sb.append("((?<!").append(allowNoTickBeforeRadix ? "" : "\'").append("[s|S]?[bB]\\s?|%").append(")%[0-9]*(\\.)?[0-9]*[bB])");
			} else if (radix.equals("decimal") && !noDecimalPrefix) {
				if(sb.length() != 0) {
					sb.append("|");
				}
				sb.append("((?<!").append(allowNoTickBeforeRadix ? "" : "\'").append("[s|S]?[dD]\\s?|%").append(")%[0-9]*(\\.)?[0-9]*[dD])");
			} else if (radix.equals("octal")) {
				if(sb.length() != 0) {
					sb.append("|");
				}
				sb.append("((?<!").append(allowNoTickBeforeRadix ? "" : "\'").append("[s|S]?[oO]\\s?|%").append(")%[0-9]*(\\.)?[0-9]*[oO])");
			} else if (radix.equals("hex")) {
				if(sb.length() != 0) {
					sb.append("|");
				}
				sb.append("((?<!").append(allowNoTickBeforeRadix ? "" : "\'").append("[s|S]?[hHxX]\\s?|%").append(")%[0-9]*(\\.)?[0-9]*[hHxX])");
			}
		}
		// Alternatives are joined with '|' only after the first one, so the pattern never starts
		// or ends with an empty branch. If the set holds only unknown names, or only "decimal"
		// while noDecimalPrefix is true, the pattern is empty and checkFormatSpecifiers reports
		// nothing from it.
		final Pattern pattern = Pattern.compile(sb.toString());
		// decimal pattern
		// apostrophe or zero, an optional s/S and a d/D before a decimal format specifier
		final Pattern decimalPattern = Pattern.compile("[\'|0][s|S]?[dD]%[0-9]*(\\.)?[0-9]*[dD]");
		
		// first pass records the fields that $sformatf results are assigned to,
		// the second pass collects the fields used in the checked methods (see checkMethods parameter)
		// so that only those $sformatf calls are checked
		RfProject rfProject = project.getRfProject();
		// Keyed by identity, so two $sformatf calls with equal text stay separate entries; several
		// calls may map to the same field.
		IdentityHashMap<RfHid, RfField> sformatfResults = new IdentityHashMap<RfHid, RfField>();
		// This pass must finish before the second one, because CheckMethodsVisitor reads the map
		// both to skip these calls and to find their fields among method arguments.
		rfProject.visitHidObject(rfProject, new ArgumentOperatorVisitor(sformatfResults, this));

		// check the method calls and collect the fields holding $sformatf results that they use
		HashSet<RfField> matchedFields = new HashSet<RfField>();
		// The strings inside a recorded $sformatf are checked only after this pass, and only if
		// its field reached a checked method.
		rfProject.visitHidObject(rfProject, new CheckMethodsVisitor(pattern, sformatfResults, decimalPattern, matchedFields, this));

		for (Map.Entry<RfHid, RfField> entry : sformatfResults.entrySet()) {
			// only $sformatf results that have been matched (see CheckMethodsVisitor) need to be checked
			if (!matchedFields.contains(entry.getValue())) {
				continue;
			}
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((IHid) entry.getKey());
			if (methodCalls != null && !methodCalls.isEmpty()) {
				for (MethodCall methodCall : methodCalls) {
					if (methodCall.argumentValuesMapRaw == null) {
						continue;
					}
					// reviewing the implicit hids
					for (Map.Entry<IRfFieldElement, IHidObject> aEntry : methodCall.argumentValuesMapRaw.entrySet()) {
						if (aEntry.getValue() instanceof RfHidImplicit) {
							// Hits are reported in the file of the field holding the result, since
							// the $sformatf call itself is not tied to a visited path here.
							checkFormatSpecifiers(((RfHidImplicit) aEntry.getValue()).getName(), ((RfNamedElement) entry.getValue()).getFile().getParserPath(),
									methodCall, pattern, decimalPattern);
						}
					}
				}
			}
		}
	}
	
	/**
	 * This visitor records the $sformatf calls whose result is assigned to a field,
	 * together with that field.
	 */
	private final class ArgumentOperatorVisitor implements IHidVisitor {

		// maps each $sformatf call to the field holding its result
		private final IdentityHashMap<RfHid, RfField> sformatfResults;
		/**
		 * Set by the visitor framework before each file is visited; waivers are looked up per
		 * path.
		 */
		ParserPath path;
		private OVMComplianceCheck check;
		
		/**
		 * @param sformatfResults - where the $sformatf results will be stored
		 * @param complianceCheck - the check being run
		 */
		private ArgumentOperatorVisitor(IdentityHashMap<RfHid, RfField> sformatfResults, OVMComplianceCheck complianceCheck) {
			this.sformatfResults = sformatfResults;
			this.check = complianceCheck;
		}
		
		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

        /**
         * Always returns true so the walk continues. Records an entry only for "field =
         * $sformatf(...)", where the right side resolves to the predefined $sformatf function and
         * the left side to an RfField.
         */
        public boolean recordSformatfAssignment(RfHidOperator operatorHid){
			if(Check_SVTB_10_19.this.project.getProjectWaivers().isPathWaived(path,check)){
				return true;
			}
			
			// Such an operator is an argument of another call, not a standalone assignment, so it
			// is not recorded.
			if(operatorHid.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE)){
			    // skip operations used as method argument values
			    return true;
			}
			
			Check_SVTB_10_19.this.checkTimeout();
			
			ListContainer<? extends IHidObject> rhValues = operatorHid.getRHValues();
			if(rhValues == null || rhValues.isEmpty()) {
				return true;
			}
			IHidObject rightOperatorHidValue = rhValues.get(0);
			if (rightOperatorHidValue instanceof RfHidAccessArgs) {
				// With arguments the right side is an access-args node; its parent is the hid
				// naming the called function.
				rightOperatorHidValue = ((RfHidAccessArgs) rightOperatorHidValue).getParentHid();
			}
			if (!(rightOperatorHidValue instanceof RfHid)) {
				return true;
			}
			if (!(((RfHid) rightOperatorHidValue).getElement() instanceof RfPredefinedFunction)) {
				return true;
			}
			if (!((RfHid) rightOperatorHidValue).getName().equals("$sformatf")) {
				return true;
			}
			
			IHidObject lh = operatorHid.getLHValue();
			if (!(lh instanceof RfHid)) {
				return true;
			}
			IRfNamedElement element = ((RfHid) lh).getElement();
			if (!(element instanceof RfField)) {
				return true;
			}
			sformatfResults.put((RfHid) rightOperatorHidValue, (RfField) element);
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return recordSformatfAssignment((RfHidOperator)hidObject);
		}
		
	}

	/**
	 * This visitor looks for calls of the methods from the {@link Check_SVTB_10_19#checkedMethods} parameter
	 * and of the UVM report methods. Implicit string arguments are checked for proper radix formating
	 * and the fields holding $sformatf results that are passed as arguments are collected.
	 */
	private final class CheckMethodsVisitor extends RfHidVisitor {

		private final Pattern radixPattern;
		private final IdentityHashMap<RfHid, RfField> sformatfResults;
		private final Pattern decimalPattern;
		private final HashSet<RfField> matchedFields;
		private OVMComplianceCheck check;

		private CheckMethodsVisitor(Pattern radixPattern, IdentityHashMap<RfHid, RfField> sformatfResults, Pattern decimalPattern,
				HashSet<RfField> matchedFields, OVMComplianceCheck complianceCheck) {
			this.radixPattern = radixPattern;
			this.sformatfResults = sformatfResults;
			this.decimalPattern = decimalPattern;
			this.matchedFields = matchedFields;
			this.check = complianceCheck;
		}
		
		@Override
		public void setParserPath(ParserPath path) {
			this.parserPath = path;
		}

        public boolean checkMethodCall (RfHid methodCall){
			if(Check_SVTB_10_19.this.project.getProjectWaivers().isPathWaived(parserPath,check)){
				return true;
			}
			
			// Only real method calls are checked; false is passed to isMethodCall, whose meaning
			// is left to that method.
			if(!methodCall.isMethodCall(false)){
				return true;
			}
			
			Check_SVTB_10_19.this.checkTimeout();
			
			IRfNamedElement methodElement = methodCall.getElement();
			// avoid null NEs and $sformatf assigned to variables(already extracted)
			if (methodElement == null || (methodElement instanceof RfPredefinedFunction && sformatfResults.containsKey((methodCall)))) {
				return true;
			}
			// test that the method is on the list of checked methods from parameter or a UVM report method
			String objectName = methodElement.getName();
			if (!checkedMethods.contains(objectName) && !uvmReportMethods.contains(objectName)) {
				return true;
			}
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(methodCall);
			if (methodCalls == null || methodCalls.isEmpty()) {
				return true;
			}

			// check implicit string arguments and collect the fields holding $sformatf results
			for (MethodCall aMethodCall : methodCalls) {
				if (aMethodCall.argumentValuesMapRaw == null) {
					continue;
				}
				// reviewing the implicit hids
				for (Map.Entry<IRfFieldElement, IHidObject> aEntry : aMethodCall.argumentValuesMapRaw.entrySet()) {
					IHidObject aHid = aEntry.getValue();
					// Literal strings of UVM report methods are not checked; for those calls only
					// $sformatf result fields passed in are collected.
					if (aHid instanceof RfHidImplicit && !uvmReportMethods.contains(objectName)) {
						checkFormatSpecifiers(((RfHidImplicit) aHid).getName(), parserPath, aMethodCall, radixPattern, decimalPattern);
					} else if (aHid instanceof RfHid) {
						IRfNamedElement namedElement = ((RfHid) aHid).getElement();
						// containsValue scans the whole map, which is linear in the number of
						// recorded $sformatf calls.
						if (namedElement instanceof RfField && sformatfResults.containsValue(namedElement)) {
							matchedFields.add((RfField) namedElement);
						}
					}
				}
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return checkMethodCall((RfHid)hidObject);
		}
	}

	// These names are always checked in addition to checkMethods, but only through fields holding
	// $sformatf results.
	private static final HashSet<String> uvmReportMethods = new HashSet<String>(Arrays
			.asList(new String[] { "uvm_report_info", "uvm_report_warning", "uvm_report_error", "uvm_report_fatal" }));

	/**
	 * Method that performs the check for radix specified before formatting characters.
	 * 
	 * @param aStr
	 *            - the entry string being checked against format syntax
	 * @param aPath
	 *            - the path of the file being validated
	 * @param aMethodCall
	 *            - the method call being validated
	 * @param aPattern
	 *            - the pattern built from the checked radixes
	 * @param decimalPattern
	 *            - pattern for prefixed decimal values (if applicable)
	 */
	protected void checkFormatSpecifiers(String aStr, ParserPath aPath, MethodCall aMethodCall, Pattern aPattern, Pattern decimalPattern) {
		Matcher matcher = aPattern.matcher(aStr);
		StringBuilder sb = new StringBuilder();
		// One hit per match, so a string with three bad specifiers gives three hits. The
		// empty-pattern test guards against an empty regex, which matches at every position.
		while (matcher.find() && !aPattern.toString().isEmpty()) {
			// build the text of the call for the message
			sb.append(aMethodCall.method.getName()).append('(');
			for (Map.Entry<IRfFieldElement, IHidObject> aEntry : aMethodCall.argumentValuesMapRaw.entrySet()) {
				IHidObject aHid = aEntry.getValue();
				String name = "";
				if (aHid instanceof RfHidImplicit) {
					name = ((RfHidImplicit) aHid).getName();
				} else if (aHid instanceof RfHid) {
					name = ((RfHid) aHid).getName();
				} else if (aHid != null) {
					name = aHid.toString();
				}
				sb.append(name).append(", ");
			}
			// Drops the trailing ", "; with no arguments this would cut the '(' and the last
			// letters of the method name instead.
			sb.setLength(sb.length() - 2);
			sb.append(')');
			addHit(aPath, aMethodCall.occurrence.getLine(), "Format specifier \'" + matcher.group()
					+ "\' is not prefixed with the corresponding radix in \'" + sb.toString() + "\'!", null);
			sb.setLength(0);
		}
		// if check for decimal-prefixed format specifiers active
		if (noDecimalPrefix) {
			Matcher decimalMatcher = decimalPattern.matcher(aStr);
			while (decimalMatcher.find()) {
				sb.append(aMethodCall.method.getName()).append('(');
				for (Map.Entry<IRfFieldElement, IHidObject> aEntry : aMethodCall.argumentValuesMapRaw.entrySet()) {
					IHidObject aHid = aEntry.getValue();
					String name = "";
					if (aHid instanceof RfHidImplicit) {
						name = ((RfHidImplicit) aHid).getName();
					} else if (aHid instanceof RfHid) {
						name = ((RfHid) aHid).getName();
					} else if (aHid != null) {
						name = aHid.toString();
					}
					sb.append(name).append(", ");
				}
				sb.setLength(sb.length() - 2);
				sb.append(')');
				addHit(aPath, aMethodCall.occurrence.getLine(), "Decimal format specifier \'"
						+ decimalMatcher.group().substring(decimalMatcher.group().lastIndexOf('%'), decimalMatcher.group().length())
						+ "\' is prefixed in \'" + sb.toString() + "\'!", null);
				sb.setLength(0);
			}
		}
	}
}
