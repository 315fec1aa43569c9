/*
 * Reports consecutive extern method implementations in a file when the text between them lacks the
 * configured delimiter string. A visitor over the project first collects non-DPI extern functions.
 * Their implementations are then grouped by file, leaving out those with no implementation, a
 * waived path or reparse info. For each file, the top-level children are walked in order. For
 * every neighbouring pair of RfFunctionDef elements that both belong to that file's group, the
 * source lines strictly between them are read and searched for the delimiter. One forward-only
 * reader per file serves all its pairs, which relies on children coming in increasing line order.
 */
package ro.evvono.vlogdt.linter.rules;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

@CheckVersion("22.1.23")
@CheckID("R.1157")
@CheckName("R.1157")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.METHOD, RuleLabel.EXTERN, RuleLabel.VERIFICATION})
@CheckTitle("Delimiter for extern method implementations")
@CheckDescription("This rule enforces the usage of a specific delimiter between implementations of extern methods.\n" +
        "Consecutive extern implementations must be separated by a string that contains the <delimiterString>.\n\n" + "Check supports pre-waiving.")
public class Check_R_1157 extends OVMComplianceCheck {

    // With the default newline, two implementations pass only if at least one line lies between
    // them; an empty gap builds an empty string, which cannot contain it.
    @CheckParameter(defaultValue = "\n",
            description = "The delimiter between implementations.",
            name = "delimiterString",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.STRING)
    private String delimiterString;

    public Check_R_1157(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        List<RfFunction> externalFunctions = new ArrayList<>();
        // Returns true for every element; the visitor only fills the list, and all checking
        // happens after the traversal.
        IRfNamedElementVisitor visitor = element -> {
            if (!(element instanceof RfFunction))
                return true;

            checkTimeout();

            if (!((RfFunction) element).isDPI() && element.isExtern()) {
                externalFunctions.add((RfFunction) element);
            }
            return true;
        };

        project.getRfProject().accept(visitor);

        if (externalFunctions.isEmpty()) {
            return;
        }

        // Keyed by file so that each source file is opened and read once below; the lists serve
        // only for membership tests on neighbouring children.
        Map<RfFileDef, List<RfDefElement>> implementationsInFile = new HashMap<>();

        for (RfFunction function : externalFunctions) {
            RfDefElement implementation = function.getImplementation();
            if (implementation == null) {
                continue;
            }

            ParserPath path = implementation.getParserPath();
            if (project.getProjectWaivers().isPathWaived(path, this)) {
                continue;
            }

            checkTimeout();

            RfFileDef file = project.getRfProject().getFile(path);
            // Implementations with reparse info are dropped before grouping, so they never take
            // part in a pair.
            if (implementation.getReparseInfo() != null) {
                continue;
            }
            // The first implementation seen for a file creates its list; later ones are appended.
            List<RfDefElement> implementationsInCurrentFile = implementationsInFile.get(file);
            if (implementationsInCurrentFile == null) {
                implementationsInCurrentFile = new ArrayList<>();
                implementationsInCurrentFile.add(implementation);
                implementationsInFile.put(file, implementationsInCurrentFile);
            } else {
                implementationsInCurrentFile.add(implementation);
            }
        }

        for (Map.Entry<RfFileDef, List<RfDefElement>> entry : implementationsInFile.entrySet()) {
            RfFileDef file = entry.getKey();
            List<RfDefElement> implementations = entry.getValue();
            // lastChild starts at the first child, so the loop compares pairs (0,1), (1,2) and so
            // on.
            List<RfDefElement> children = new ArrayList<>(file.getChildren());
            RfDefElement lastChild = children.get(0);
            try (BufferedReader reader = new BufferedReader(new FileReader(file.getParserPath().getCanonicalPath()))) {
                // Counts lines already consumed from the reader; it only grows and is shared by
                // all pairs of this file.
                int line = 0;
                String input;
                for (int index = 1; index < children.size(); index++) {
                    RfDefElement previousChild = lastChild;
                    lastChild = children.get(index);
                    // lastChild has already advanced, so skipping a pair still leaves the next
                    // pair correctly formed.
                    if (previousChild.getReparseInfo() != null || lastChild.getReparseInfo() != null) {
                        continue;//skip elements with reparse info
                    } else if (!(previousChild instanceof RfFunctionDef) || !(lastChild instanceof RfFunctionDef)) {
                        continue;
                    }
                    checkTimeout();
                    // Both neighbours must be gathered implementations of this file; any other
                    // child between two extern implementations breaks the pair, so those two are
                    // not compared.
                    if (!implementations.contains(previousChild) || !implementations.contains(lastChild)) {
                        continue;
                    }
                    int startLine = previousChild.getEndLine();
                    int endLine = lastChild.getStartLine();
                    while (startLine > line) {
                        reader.readLine();
                        line++;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (int lineIndex = startLine + 1; lineIndex < endLine; lineIndex++) {
                        input = reader.readLine();
                        line++;
                        // Each gap line is followed by a line separator, so a delimiter that spans
                        // lines can still match.
                        sb.append(input).append(DVTStringUtil.lineSeparator);
                    }
                    // The hit is placed on the first line after the previous implementation.
                    if (!sb.toString().contains(this.delimiterString)) {
                        addHit(previousChild.getParserPath(), startLine + 1,
                                "External methods '" + previousChild.getName() + "' and '" + lastChild.getName() + "' are not separated by the default delimiter!",
                                null);
                    }
                }
            } catch (IOException e) {
                // A read failure is logged and passed to the project; the remaining pairs of that
                // file are abandoned, and the loop continues with the next file.
                DVTLogger.INSTANCE.logError(e);
                project.notifyCheckException(this, e);
            }
        }
    }
}
