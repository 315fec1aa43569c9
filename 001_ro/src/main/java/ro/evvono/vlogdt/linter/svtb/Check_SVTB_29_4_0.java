/*
 * Reports uses of SystemVerilog macros whose names are listed in bannedMacros or fully match a
 * regex in bannedMacrosNamePatterns. runCheck makes up to three passes: a MacroVisitor walk over
 * hid occurrences, a MacroDefVisitor walk over the reflection model, and a loop over every macro
 * definition, which runs only when checkMacroDefinition or checkNestedMacros is set. Each pass
 * drops waived paths and macros inside a class whose full name starts with a
 * skipClassesWithPrefixes entry. It then hands a path, name and line to reportMacro, which tries
 * the exact list before the patterns and adds at most one hit per call.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;

@CheckVersion("3.2")
@CheckID("SVTB.29.4.0")
@CheckName("SVTB.29.4.0")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.MACRO})
@CheckTitle("Banned macros")
@CheckDescription("Do not use 'bannedMacros' or macros that match any of the patterns specified by 'bannedMacrosNamePatterns'.\n\n" +
        "Examples for bannedMacros = 'macro1':\n" +
        "`define macro1 125\n" +
        "`define macro2 175\n\n" +
        "class A;\n" +
        "\tfunction int foo();\n" +
        "\t\tint x = `macro1; // not allowed\n" +
        "\t\tint y = `macro2; // allowed\n" +
        "\t\treturn x + y;\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_29_4_0 extends OVMComplianceCheck {

    public Check_SVTB_29_4_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Matched by exact string equality in reportMacro; names taken from expanded text start after
    // the backtick, so entries carry no backtick.
    @CheckParameter(name = "bannedMacros", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of banned macros, for example bannedMacro1, bannedMacro2.")
    protected HashSet<String> bannedMacros;

    // Passed to LintUtils.startsWithAny together with the full name of the nearest enclosing
    // class.
    @CheckParameter(name = "skipClassesWithPrefixes", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of class prefixes to skip, for example " +
            "uvm_pkg::uvm_.", type = CheckParameterType.CSL_STRING)
    protected HashSet<String> skipClassesWithPrefixes;

    // Each regex must match the whole macro name, because checkMacroNamePatterns uses matches()
    // rather than find(); only names not already in bannedMacros reach these patterns.
    @CheckParameter(name = "bannedMacrosNamePatterns", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX,
            defaultValue = "", description = "Comma separated list of regex that match the names of macros that should not be used.")
    private HashSet<Pattern> bannedMacrosNamePatterns;

    // When set without checkNestedMacros, the definition loop reports only each definition's own
    // name, at its definition line.
    @CheckParameter(name = "checkMacroDefinition", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
            defaultValue = "false", description = "When true, the macro definition names will also be checked.")
    private boolean checkMacroDefinition;

    // When set, each definition is expanded with placeholder arguments, and the macros referenced
    // in the expansion are reported from the definition's line onward.
    @CheckParameter(name = "checkNestedMacros", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
            defaultValue = "false", description = "When true, macros used inside macro definitions will also be checked.")
    private boolean checkNestedMacros;

    @Override
    public void runCheck() {
        // With no name list and no pattern nothing could match, so every pass is skipped.
        if (bannedMacros.isEmpty() && bannedMacrosNamePatterns.isEmpty()) {
            return;
        }
        RfProject rfProject = project.getRfProject();

        // First pass: macro calls found through hid occurrences, each reported at the occurrence's
        // line.
        rfProject.visitHidObject(rfProject, new MacroVisitor());

        MacroDefVisitor visitor = new MacroDefVisitor();
        rfProject = project.getRfProject();
        // Second pass: the model walk. An exception is passed to the project and logged, and the
        // run goes on to the definition loop instead of ending the check.
        try {
            rfProject.accept(visitor);
        } catch (Exception e) {
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
        }

        // Both walks above run whatever the flags are; only the definition loop depends on them.
        if (checkMacroDefinition == false && checkNestedMacros == false) {
            return;
        }
        for (VlogMacroInfo macroInfo : project.getAllMacros()) {
            VlogFileInstance fileInstance = macroInfo.getFileInstance();
            // A definition with no file instance has no path to put a hit on.
            if (fileInstance == null) {
                continue;
            }
            if (isSkippedPath(fileInstance.getParserPath())) {
                continue;
            }

            checkTimeout();

            // Class skipping here uses the class that encloses the definition, not the place where
            // the macro is used.
            RfClass clazz = macroInfo.getEnclosingScope(RfClass.class);
            if (clazz != null && isSkippedClass(clazz)) {
                continue;
            }

            // Definition-name-only mode needs no expansion.
            if (checkNestedMacros == false) {
                if (checkMacroDefinition) {
                    reportMacro(fileInstance.getParserPath(), macroInfo.getName(), macroInfo.getLine());
                }
                continue;
            }

            VlogMacroText macroText = macroInfo.getMacroText();
            if (macroText == null) {
                continue;
            }
            // Each formal parameter gets the dummy argument "_" so getReplacement can expand the
            // body; a macro with two parameters is expanded with {"_", "_"}, and one with no
            // parameter list gets an empty array.
            List macroParams = macroText.getMacroParameters();
            String[] params = new String[0];
            if (macroParams != null) {
                params = new String[macroParams.size()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = "_"; // placeholder argument
                }
            }

            String textText = "";
            // A definition that cannot be expanded is logged and skipped, so its own name is not
            // reported either, even with checkMacroDefinition set.
            try {
                textText = macroText.getReplacement(fileInstance, params);
            } catch (VlogException e) {
                DVTLogger.INSTANCE.logError(e);
                continue;
            }
            // The line passed is the definition's line; scanMacroUses adds one for each newline in
            // the expansion.
            scanMacroUses(fileInstance.getParserPath(), textText, macroInfo.getLine());

            if (checkMacroDefinition) {
                reportMacro(fileInstance.getParserPath(), macroInfo.getName(), macroInfo.getLine());
            }
        }
    }

    // Reports every macro referenced inside the expanded text of a macro definition.
    private void scanMacroUses(ParserPath parserPath, String macroText, int line) {
        // After a name is read, i rests on the character that ended it; that character is only
        // tested for a newline and then stepped over by the loop.
        for (int i = 0; i < macroText.length(); i++) {
            if ('`' == macroText.charAt(i)) {
                boolean escapedIdent = false;
                // A backtick next to another backtick is skipped, so both characters of a `` token
                // pass without a report.
                if ((i > 0 && '`' == macroText.charAt(i - 1))
                        || (i < macroText.length() - 1 && '`' == macroText.charAt(i + 1))) {
                    continue; // double backtick, not a macro reference
                }
                i++;
                // A backtick as the last character names nothing, and the scan ends.
                if (i >= macroText.length()) {
                    return;
                }
                // `\name is an escaped identifier: the backslash is skipped and the name runs up
                // to whitespace, so punctuation is part of it.
                if ('\\' == macroText.charAt(i)) {
                    escapedIdent = true;
                    i++;
                }
                int nameStartIndex = i;
                while (i < macroText.length() && false == isMacroNameEnd(macroText.charAt(i), escapedIdent)) {
                    i++;
                }
                reportMacro(parserPath, macroText.substring(nameStartIndex, i), line);
            }
            // The bound test is needed because the name scan can leave i at the end of the text.
            if (i < macroText.length() && '\n' == macroText.charAt(i)) {
                line++;
            }
        }
    }

    // Escaped names stop only at whitespace; plain names also stop at any character in
    // punctuationChars.
    private boolean isMacroNameEnd(Character ch, boolean isEscapedIdent) {
        if (isEscapedIdent) {
            return Character.isWhitespace(ch);
        } else {
            if (Character.isWhitespace(ch) || punctuationChars.contains(ch)) {
                return true;
            } else {
                return false;
            }
        }
    }

    // Characters besides whitespace that end a plain macro name, such as '(' in `foo(1) or ';' in
    // `bar;.
    private Set<Character> punctuationChars = new HashSet<Character>(Arrays.asList(new Character[]{
            '!', '@', '#', '%', '^', '&', '*', '(', ')', '-', '+', '=', '{', '[', ']', '}', '\\', '|', ';', ':', '"',
            '<', '>', ',', '.', '/', '?', '`', '~'
    }));

    // Gets macro calls from the model walk started by rfProject.accept and reports each at the
    // start line of the element that holds it.
    private class MacroDefVisitor extends LintUtils.MacroCallDefVisitor {
        @Override
        protected void visitMacroCall(RfDefElement element, ReparseInfo reparseInfo, RfNamedElement macroName) {
            if (macroName == null) {
                return;
            }
            // With no reparse element there is no macro name to report.
            ReparseInfo.ReparseElement lastElement = findReparseElement(reparseInfo);
            if (lastElement == null) {
                return;
            }
            // Unlike MacroVisitor, the class test is made on the macro-name element rather than on
            // the element being visited.
            if (isInSkippedClass(macroName)) {
                return;
            }
            Check_SVTB_29_4_0.this.reportMacro(element.getParserPath(), lastElement.getReparseMacroName(),
                    element.getStartLine());
        }

        @Override
        protected boolean isSkippedPath(ParserPath parserPath) {
            return Check_SVTB_29_4_0.this.isSkippedPath(parserPath);
        }

        /**
         * Each step of the walk gives the check a chance to stop on timeout.
         */
        @Override
        protected void onStep() {
            checkTimeout();
        }
    }

    // currentElement and currentPath are inherited visitor state that describe the element being
    // visited now.
    private class MacroVisitor extends LintUtils.MacroCallHidVisitor {
        @Override
        protected boolean visitMacroCall(ReparseInfo reparseInfo, HidOccurrence hid) {
            ReparseInfo.ReparseElement reparseElement = findReparseElement(reparseInfo);
            if (reparseElement == null) {
                // The method returns true on every branch, the skip cases included.
                return true;
            }
            if (isInSkippedClass(currentElement)) {
                return true;
            }
            // The hit line comes from the hid, so a call with no hid is not reported.
            if (hid != null) {
                reportMacro(currentPath, reparseElement.getReparseMacroName(), hid.getLine());
            }
            return true;
        }

        @Override
        protected boolean isSkippedPath(ParserPath parserPath) {
            return Check_SVTB_29_4_0.this.isSkippedPath(parserPath);
        }

        @Override
        protected void onStep() {
            Check_SVTB_29_4_0.this.checkTimeout();
        }
    }

    // A path waived for this check in the project waivers is skipped by every pass.
    private boolean isSkippedPath(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }

    protected boolean isSkippedClass(RfClass classs) {
        String className = classs.getFullName();
        return LintUtils.startsWithAny(className, skipClassesWithPrefixes);
    }

    // Picks the macro whose name is reported: element 0 of the reparse stack, or the last reparse
    // element when the stack is empty. Any other IReparseInfo gives null, which both visitors
    // treat as nothing to report.
    public ReparseInfo.ReparseElement findReparseElement(IReparseInfo reparseInfo) {
        if ((reparseInfo instanceof ReparseInfo) == false) {
            return null;
        }
        ReparseInfo.ReparseElement[] reparseStack = ((ReparseInfo) reparseInfo).getReparseStack();
        if (reparseStack.length == 0) { // fall back to the last reparse element when the stack is empty
            return ((ReparseInfo) reparseInfo).getLastReparseElement();
        } else {
            return reparseStack[0];
        }
    }

    // An element outside any class, or a null element, is never skipped.
    public boolean isInSkippedClass(RfNamedElement macroDecl) {
        if (macroDecl == null) {
            return false;
        }

        IRfScopeElement enclosingScope = macroDecl.getEnclosingScope(RfClass.class);
        if (enclosingScope != null) {
            return isSkippedClass((RfClass) enclosingScope);
        }

        return false;
    }

    // The exact list comes first and the patterns second, so a name that is both listed and
    // matched gets one hit. With bannedMacros = macro1 and a pattern macro.*, macro1 yields
    // "Banned macro 'macro1'!" and macro2 yields the pattern message.
    public void reportMacro(ParserPath parserPath, String macroName, int line) {
        checkTimeout();

        if (bannedMacros.contains(macroName)) {
            addHit(parserPath, line, "Banned macro '" + macroName + "'!", null);
            return;
        }

        checkMacroNamePatterns(parserPath, line, macroName);
    }

    private void checkMacroNamePatterns(ParserPath parserPath, int line, String macroName) {
        // The loop stops at the first match, so there is at most one hit; since the patterns sit
        // in a HashSet, which of several matching patterns is named is not fixed.
        for (Pattern pattern : bannedMacrosNamePatterns) {
            if (pattern.matcher(macroName).matches()) {
                String message = "Macro name '" + macroName + "' matches the banned pattern:'" + pattern.pattern() + "'!";
                addHit(parserPath, line, message, null);
                return;
            }
        }
    }
}
