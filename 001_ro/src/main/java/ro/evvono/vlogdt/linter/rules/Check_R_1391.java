/*
 * Flags function calls that appear in the conditions of for, while, do-while and repeat loops.
 * initParameters validates the loopTypes parameter against LOOP_TYPES. runCheck then gathers every
 * action block of the project and, for each configured loop type, filters the blocks of that kind
 * and hands them to checkLoops. checkLoops skips loops whose declaration is missing or waived,
 * then walks each loop's operators and passes those that are the condition of the matching loop
 * kind to checkLoopForMethodCall. That method reports each called RfFunction whose full name is
 * not listed in skipMethods.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckDate("2025-04-11") 
@CheckID("R.1391")
@CheckName("R.1391")
@CheckLabel(
    labels = {
        RuleLabel.PROCEDURAL_STATEMENT, 
        RuleLabel.METHOD, 
        RuleLabel.LOOP})
@CheckTitle("Do not call functions inside loop statements")
@CheckDescription(
    "This check flags function calls used in conditions of loop statements.\n"+
    "Recalculating a function's result each time the condition of a loop is evaluated can add a significant performance overhead.\n"+
    "In such cases, the function's return value should be precomputed.\n"+
    "\n"+
    "Examples:\n"+
    "\n"+
    "for (i = 0; i < foo(); i++)\t\t// not allowed\n"+
    "\n"+
    "limit = foo();\n"+
    "for (i = 0; i < limit; i++)\t\t// allowed\n"+
    "\n"+
    "while (x > bar())\t\t\t\t\t// not allowed\n"+
    "\n"+
    "limit = bar();\n"+
    "while (x > limit)\t\t\t\t\t// allowed\n"+
    "\n"+
    "Check supports pre-waiving.")
public class Check_R_1391 extends OVMComplianceCheck {
    // {0} receives the call as printed by HidUtils.toNiceString and {1} the statement type, such
    // as "for condition"; the doubled quotes are MessageFormat's escape for a literal quote, so
    // the name appears between single quotes.
    private static final String ERROR_MESSAGE = "Function call ''{0}'' found in {1}!";
    // Passed to addConfigError without MessageFormat, so its single quotes appear as written.
    private static final String ERROR_EMPTY_PARAM =
            "'loopTypes' parameter cannot be empty!";
    // Goes through MessageFormat, so the doubled quotes yield single quotes around the rejected
    // value.
    private static final String ERROR_INVALID_PARAM =
            "''{0}'' is not a valid value for 'loopTypes' paramter!";

    // The only accepted loopTypes values; HashSet.contains matches exactly and is case-sensitive,
    // so "For" is rejected in initParameters.
    private static final Set<String> LOOP_TYPES = new HashSet<>(Arrays.asList(
            "for",
            "while",
            "do-while",
            "repeat"));

    // runCheck iterates this set; being a Set, each loop kind can appear at most once, so each
    // kind is filtered and checked at most once per run.
    @CheckParameter(
            defaultValue = "for, while, do-while, repeat",
            description = "Comma separated list of loop types to be checked. Possible values: for, while, do-while, repeat.",
            name = "loopTypes",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.CSL_STRING)
    private Set<String> pLoopTypes;
    
    // Entries are compared by exact equality with RfFunction.getFullName, so an entry must equal
    // the whole full name, not a suffix of it.
    @CheckParameter(
        defaultValue = "",
        description = "Comma separated list of method full names to be skipped. "
                + "Predefined method names should be prefixed with one of the following values: [fixed_size_array], [dynamic_array], [associative_array], [queue], [enum], [scalar]. "
                + "Examples: [dynamic_array].size, [scalar].string.len.",
        name = "skipMethods",
        required = CheckParameterRequired.OPTIONAL,
        type = CheckParameterType.CSL_STRING)
    private Set<String> pSkipMethods;

    public Check_R_1391(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void initParameters() {
        super.initParameters();

        // An empty list is a configuration error because runCheck would then inspect no loop at
        // all.
        if (pLoopTypes == null || pLoopTypes.isEmpty()) {
            addConfigError(ERROR_EMPTY_PARAM, true);
        }

        for (String loopType : pLoopTypes) {
            // Each unknown entry gets its own error; for example, a loopTypes value of "for,until"
            // yields one error naming until.
            if (!LOOP_TYPES.contains(loopType)) {
                addConfigError(MessageFormat.format(ERROR_INVALID_PARAM, loopType), true);
            }
        }
    }

    @Override
    public void runCheck() {
        
        // Without a reflection project or any action blocks there is nothing to inspect, so the
        // check ends with no hits.
        RfProject rfProject = project.getRfProject();
        if (rfProject == null) {
            return;
        }
        
        List<RfActionBlock> actionBlocks = rfProject.getAllActionBlocks();
        if ((actionBlocks == null) || actionBlocks.isEmpty()) {
            return;
        }
        
        List<RfActionBlock> forLoops = null;
        List<RfActionBlock> whileLoops = null;
        List<RfActionBlock> doWhileLoops = null;
        List<RfActionBlock> repeatLoops = null;
        
        // Each configured type reruns a stream over the full actionBlocks list; with the default
        // of four types the list is filtered four times, once per kind.
        for (String loopType : pLoopTypes) {
            switch (loopType) {
                case "for": {
                    forLoops = actionBlocks
                        .stream()
                        .filter(RfAbstractBlock::isFor)
                        .collect(Collectors.toList());
                    checkLoops(forLoops, loopType);
                    break;
                }
                case "while": {
                    whileLoops = actionBlocks
                        .stream()
                        .filter(RfActionBlock::isWhile)
                        .collect(Collectors.toList());
                    checkLoops(whileLoops, loopType);
                    break;
                }
                case "do-while": {
                    doWhileLoops = actionBlocks
                        .stream()
                        .filter(RfActionBlock::isDoWhile)
                        .collect(Collectors.toList());
                    checkLoops(doWhileLoops, loopType);
                    break;
                }
                case "repeat": {
                    repeatLoops = actionBlocks
                        .stream()
                        .filter(RfActionBlock::isRepeat)
                        .collect(Collectors.toList());
                    checkLoops(repeatLoops, loopType);
                    break;
                }
            }
        }
    }

    // Called once per loop type with that type's blocks; loopType is captured by the anonymous
    // visitor and decides which operators count as conditions.
    public void checkLoops(List<RfActionBlock> loops, String loopType) {
        
        if ((loops == null) || loops.isEmpty()) {
            return;
        }
        
        for (RfActionBlock loop : loops) {
            RfDefElement loopDeclaration = loop.getDeclaration();
            // A null declaration leaves no path to check waivers against, and a waived path means
            // the loop is pre-waived, so either case skips the whole loop before any operator is
            // visited.
            if ((loopDeclaration == null) || checkPreWaivers(loopDeclaration.getParserPath())) {
                continue;
            }
            // The timeout is polled once per loop, not once per operator.
            checkTimeout();
            // visit returns true in every branch, including after a condition has been searched,
            // so it never signals a stop to the traversal.
            loop.visitHidObject(null, new HidOperatorVisitor(null, false) {
                
                @Override
                public boolean visit(HidOperator operator) {
                    
                    switch (loopType) {
                        case "for": {
                            // Operators that are not the condition of this loop kind are passed
                            // over; only a condition operator falls through to the call search
                            // below.
                            if (!operator.isForCondition()) {
                                return true;
                            }
                            break;
                        }
                        case "while": {
                            if (!operator.isWhileCondition()) {
                                return true;
                            }
                            break;
                        }
                        case "do-while": {
                            // A do-while condition is recognised with the same isWhileCondition
                            // test as while; the blocks were already narrowed by isDoWhile in
                            // runCheck.
                            if (!operator.isWhileCondition()) {
                                return true;
                            }
                            break;
                        }
                        case "repeat": {
                            if (!operator.isRepeatCondition()) {
                                return true;
                            }
                            break;
                        }
                        // A loop type not in the switch inspects nothing. initParameters only lets
                        // values from LOOP_TYPES through.
                        default:
                            return true;
                    }
                    
                    // statementType becomes, for example, "repeat condition", which fills {1} of
                    // ERROR_MESSAGE.
                    checkLoopForMethodCall(operator, parserPath, loopType + " condition");
                    
                    return true;
                }
                
            });
            
        }
        
    }
    
    // Flattens the condition operator into its HID parts with implicit ones excluded, keeps only
    // method calls whose element is an RfFunction not named in skipMethods, and adds one hit per
    // remaining call.
    public void checkLoopForMethodCall(HidOperator operator, ParserPath parserPath, String statementType) {
        Set<IHid> flattenedHids = HidUtils.flattenToHids(operator, HidFlatteningOption.IMPLICITS_EXCLUDED);
        
        for (IHid hid : flattenedHids) {
            
            if (!hid.isMethodCall(false)) {
                continue;
            }
            
            IRfNamedElement elem = hid.getElement();
            // Method calls whose element is not an RfFunction, including a null element, produce
            // no hit.
            if (!(elem instanceof RfFunction)) {
                continue;
            }
            
            RfFunction func = (RfFunction)elem;
            
            if (pSkipMethods.contains(func.getFullName())) {
                continue;
            }
            
            // All hits for one condition share the operator's occurrence, so several calls in the
            // same condition are reported at the same location with different messages.
            addHit(parserPath,
                    operator.getOccurrence(),
                    MessageFormat.format(ERROR_MESSAGE, HidUtils.toNiceString(hid), statementType));
        }
    }
    
    // Returns true to mean skip: both a missing path and a path the project's waivers mark as
    // waived for this check make checkLoops pass over the loop.
    public boolean checkPreWaivers(ParserPath parserPath) {
        
        // A null path is treated like a waived one, so the loop is skipped rather than reported
        // without a location.
        if (parserPath == null ) {
            return true;
        }

        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
    
}
