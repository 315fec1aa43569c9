/*
 * Flags calls to SystemVerilog functions and tasks that are written without parentheses, and
 * attaches autofix data to each hit. runCheck walks every hid object in the project with an
 * anonymous visitor. The framework hands the visitor the current parser path and holder through
 * setParserPath and setHolder, and visit reads both. visit keeps only RfHid references to
 * RfFunction elements that no option or special case exempts. It then drops the occurrence that an
 * argument-list access already covers. Any occurrence left is reported, with its column on the
 * line computed through the whitespace parser.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_12_4;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("3.1")
@CheckID("SVTB.12.4")
@CheckName("SVTB.12.4")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.PARENTHESIS})
@CheckTitle("All method calls should have parentheses")
@CheckDescription("Although SystemVerilog permits the parentheses to be missing in method calls without " +
     "arguments, all method calls should have parentheses.\n" +
     "Even if empty, the argument list must be provided. This improves readability. A method call always " +
     "has the () paren, a member or any other variable has no parens.\n" +
     "\n" +
     "Examples:\n" +
     "myvar = myclass.mymethod(); // method call\n" +
     "myvar = myclass.m_mymember; // member copy\n" +
     "\n" +
     "Check supports auto-correcting.\n" +
     "Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_12_4.class)
public class Check_SVTB_12_4 extends OVMComplianceCheck implements IWhitespaceParserCheck{

	
	// When false, visit returns early for any function whose isConstructor() is true, so new calls
	// are never reported.
	@CheckParameter(
			name = "checkConstructorCalls",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "true",
			description = "Checks constructor calls - new() - if true.")
	private boolean checkConstructorCalls;

	// Matched exactly against the element's simple name. The default lets the three time system
	// functions appear without parentheses.
	@CheckParameter(
			name = "allowedCalls",
			type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = ALLOWED_METHODS_CALLS,
			description = "Comma separated list of allowed calls without parentheses.")
	private HashSet<String> allowedCalls;
	
	private static final String ALLOWED_METHODS_CALLS = "$time, $stime, $realtime";
	
	public Check_SVTB_12_4(OVMProject project,
    				   		  OVMComplianceCategory category) {
		super(project, category);
						
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {

			private ParserPath path;
			private IHidHolder holder;
			
			@Override
			public boolean visit(IHidObject object) {

				// Every branch of visit returns true; the filters below only decide whether hits
				// are added.
				if (!(object instanceof RfHid)){
					return true;
				}
				
				if(((RfHid)object).hasQualifier(HidQualifierCache.DISABLE_QUALIFIER)){
					return true;
				}
					
				// The timeout check runs once per hid that survives the type and qualifier tests,
				// before the waiver lookup.
				checkTimeout();
				if (isFileSkipped(path)) {
					return true;
				}
				
				if (!(holder instanceof RfHidHolder)){
					return true;
				}
			
				RfHid hid = (RfHid) object;
				IRfNamedElement elem = hid.getElement();
				if (!(elem instanceof RfFunction)){
					return true;
				}
				// Let constructs, dynamic-array functions and productions are RfFunction elements
				// that do not count as parenthesised calls here.
				if (((RfFunction) elem).isLet() || ((RfFunction) elem).isDynamicArray() || ((RfFunction) elem).isProduction()){
					return true;
				}
				
				if (!checkConstructorCalls && ((RfFunction) elem).isConstructor()){
					return true;
				}
				
				// The triggered method on an event field is exempt, provided the parent hid
				// resolves to an RfField whose isEvent() is true.
				if ("triggered".equals(elem.getName()) && hid.getParentHid() != null &&
                        hid.getParentHid().getElement() instanceof RfField &&
                        ((RfField) hid.getParentHid().getElement()).isEvent()){
					return true;
				}
				
				if (allowedCalls.contains(elem.getName())){
					return true;
				}
				
				// The set starts with only the hid's own occurrence. An argument access that has
				// empty parentheses or at least one argument removes its occurrence. Because
				// nothing is added, the loop below handles zero or one occurrence.
				Set<HidOccurrence> set = new LinkedHashSet<>(Collections.singletonList(hid.getOccurrence()));
				if (hid.hasAccesses()){
					for (HidAccess acc : hid.getAccesses()){
						if (acc instanceof RfHidAccessArgs){
							List<IHidObject> args = ((RfHidAccessArgs) acc).getArgumentValues();
							if (((RfHidAccessArgs) acc).hasEmptyParentheses() || !args.isEmpty()){
								set.remove(((RfHidAccessArgs) acc).getOccurrence());
							}
						}
					}
				}
				for (HidOccurrence occ: set) {
					int offset = getOccurrenceOffset(path, occ);

					// For an occurrence produced by macro reparsing, the hit is added only when
					// the function name equals a parameter of the first reparse stack element. One
					// hit is added per equal parameter. Occurrences without ReparseInfo are
					// reported directly.
					if (occ.getReparseInfo() instanceof ReparseInfo) {
						ReparseInfo.ReparseElement rpStacks[] = ((ReparseInfo)occ.getReparseInfo()).getReparseStack();
						if (rpStacks != null && rpStacks.length > 0 ) {
							ReparseInfo.ReparseElement repElement = rpStacks[0];
							if (repElement != null && repElement.getReparseMacroParams() != null) {
								for (String param : repElement.getReparseMacroParams()) {
									if (param.equals(elem.getName())) {
										addHit(path, occ.getLine(), "Call '" + LintUtils.getElementName((IHid)hid) + "' at line offset " + offset + " does not have parentheses!", null,
												new VerissimoAutofixAdditionalInfo(hid));
									}
								}
							}
						}
					} else {
						addHit(path, occ.getLine(), "Call '" + LintUtils.getElementName((IHid)hid) + "' at line offset " + offset + " does not have parentheses!", null,
								new VerissimoAutofixAdditionalInfo(hid));
					}
				}
				
				return true;
			}
			
			@Override
			public void setHolder(IHidHolder currentHolder) {
				this.holder = currentHolder;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.path = parserPath;
			}

			@Override
			public Class<IHidObject> getType() {
				// Declaring IHidObject as the type makes the traversal offer every hid object;
				// visit narrows to RfHid itself.
				return IHidObject.class;
			}
		});
		
	}

   
    // column of the occurrence within its line
    private int getOccurrenceOffset(ParserPath path, HidOccurrence occurrence){
    	// Example: a token starting at file offset 100 with line offset 4, and an occurrence at
    	// offset 107, gives 4 + 7 = 11. If there is no token at that offset, the result is 0.
    	int offset = 0;
    	LiteralToken token = getWhitespaceParser().getTokenAt(occurrence.getOffset(), path); 
    	if(token != null){
    		offset = token.getLineOffset() + occurrence.getOffset() - token.getStartOffset();
    	}
    	return offset;
    }
    
    // The waiver lookup is keyed on both the path and this check, so waivers for other checks do
    // not apply.
    private boolean isFileSkipped(ParserPath path){
    	return project.getProjectWaivers().isPathWaived(path, this);	
    }
	    
}
