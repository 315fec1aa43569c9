package ro.evvono.vlogdt.linter.rules;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.svtb.AbstractHeaderCheck;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("23.1.4")
@CheckID("R.1196")
@CheckLabel(labels = {RuleLabel.COMMENT, RuleLabel.STYLING})
@CheckName("R.1196")
@CheckTitle("Element description must be in element comment or in file header comment")
@CheckDescription("All declarations of elements must have a description comment immediately after the file header comment or before the class.\n\n" +
        "Examples for elementKind=class:\n" +
        "// file header\n" +
        "// class description  // ALLOWED\n" +
        "\n" +
        "class myclass;\n" +
        "endclass\n" +
        "\n" +
        "// file header\n" +
        "\n" +
        "// class description  // ALLOWED\n" +
        "class myclass;\n" +
        "endclass\n" +
        "\n" +
        "// file header\n" +
        "class myclass;\n" +
        "// class description  // NOT ALLOWED\n" +
        "endclass\n" +
        "\n" +
        "// file header\n" +
        "class myclass; // NOT ALLOWED\n" +
        "endclass\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_R_1196 extends AbstractHeaderCheck {
        // Must be one of the four kind constants below; validateParameters rejects any other
        // non-empty value, and onElement uses it to pick the project collection.
        @CheckParameter(description = "Element kind that requires a description. One of the " +
                "following: class, module, interface, package.",
                name = "elementKind",
                required = CheckParameterRequired.MANDATORY,
                type = CheckParameterType.STRING,
                defaultValue = ""
        )
        protected String elementKind;

        private static final String CLASS_KIND = "class";
        private static final String MODULE_KIND = "module";
        private static final String INTERFACE_KIND = "interface";
        private static final String PACKAGE_KIND = "package";

        // Lookup set for validateParameters, filled once by the static block from the four kind
        // constants.
        private static final Set<String> validKinds = new HashSet<>();

        static {
                validKinds.add(CLASS_KIND);
                validKinds.add(MODULE_KIND);
                validKinds.add(INTERFACE_KIND);
                validKinds.add(PACKAGE_KIND);
        }

        public Check_R_1196(OVMProject project, OVMComplianceCategory category) {
                super(project, category);
        }

        @Override
        public void validateParameters() {
                super.validateParameters();
                // An empty kind is not flagged here; it then matches no case in onElement, which
                // returns null, so checkHeaders reports nothing.
                if (elementKind != null && !elementKind.isEmpty() && !validKinds.contains(elementKind)) {
                        addConfigError("Invalid element kind: " + elementKind + "!", true);
                }
        }

        @Override
        protected void checkHeaders(Map<String, String[]> expectedHeaderLinesMap, Map<String, Pattern[]> expectedHeaderPatterns) throws IOException {
                NullProtectedList onElements = onElement();
                // Having no elements of the kind, or a kind onElement does not recognise, means
                // there is nothing to report.
                if (onElements == null || onElements.isEmpty()) {
                        return;
                }

                Map<ParserPath, List<RfNamedElement>> onElementsByFile = new HashMap<>();

                // Elements without a declaration or parser path are dropped, and so are waived
                // paths; this is how pre-waiving avoids reading those files at all.
                for (Object element : onElements) {
                        if (element instanceof RfNamedElement) {
                                RfNamedElement rfNamedElement = (RfNamedElement) element;
                                RfDefElement declarationElement = rfNamedElement.getDeclaration();
                                if (declarationElement == null) {
                                        continue;
                                }
                                ParserPath parserPath = declarationElement.getParserPath();
                                if (parserPath != null && !project.getProjectWaivers().isPathWaived(parserPath, this)) {
                                        // A list enters the map only together with its first
                                        // element, so every list read later is non-empty and
                                        // get(0) below always finds a declaration.
                                        List<RfNamedElement> elements = onElementsByFile.get(parserPath);
                                        if (elements == null) {
                                                elements = new ArrayList<>();
                                                onElementsByFile.put(parserPath, elements);
                                        }
                                        elements.add(rfNamedElement);
                                }
                        }
                }

                // check if any declaration has no comment
                for (Map.Entry<ParserPath, List<RfNamedElement>> onElementByFile : onElementsByFile.entrySet()) {
                        checkTimeout();
                        ParserPath filePath = onElementByFile.getKey();
                        List<RfNamedElement> declarations = onElementByFile.getValue();
                        if (declarations.size() > 1) {
                                // Sorting by start offset puts the earliest declaration first;
                                // only that one may use the description line directly after the
                                // header.
                                declarations.sort(Comparator.comparing(RfNamedElement::getStartOffset));
                        }
                        RfNamedElement firstDeclaration = declarations.get(0);
                        File sourceFile = new File(filePath.path);
                        if (!sourceFile.canRead()) {
                                addHit(filePath, 1, "Failed reading file '" + filePath + "'!", null);
                        } else {
                                boolean isFileHeaderValid = true;
                                boolean hasDescriptionBefore = false;
                                int lineIndex = 0;

                                // Each expected header is tried with a fresh reader from the
                                // file's first line. The first header that matches ends the loop;
                                // if none match, the flags keep the result of the last try. With
                                // no header paths the body never runs, so the header counts as
                                // valid, lineIndex stays 0 and no description is found.
                                for (String expectedHeaderFilePath : headerFilePaths) {
                                        try (BufferedReader br = new BufferedReader(new FileReader(sourceFile))) {
                                                String currentLine;
                                                int i = 0;
                                                lineIndex = 0;
                                                isFileHeaderValid = true;
                                                // i indexes the expected header line, while
                                                // lineIndex counts the lines read from the file;
                                                // reaching end of file before all expected lines
                                                // match fails this header.
                                                while (i < expectedHeaderLinesMap.get(expectedHeaderFilePath).length) {
                                                        currentLine = br.readLine();
                                                        lineIndex++;
                                                        if (currentLine == null) {
                                                                isFileHeaderValid = false;
                                                                break;
                                                        }

                                                        // In pattern mode the line must fully match the
                                                        // compiled pattern, provided this header has
                                                        // patterns. Otherwise the line is lowercased, each
                                                        // whitespacePattern match is replaced by one space,
                                                        // and the result is trimmed before an exact
                                                        // comparison with the expected text.
                                                        if (
                                                                (patternMatch && expectedHeaderPatterns.get(expectedHeaderFilePath) != null && !expectedHeaderPatterns.get(expectedHeaderFilePath)[i].matcher(currentLine).matches())
                                                                        || (!patternMatch && !DVTStringUtil.replaceAll(whitespacePattern, (CharSequence) currentLine.toLowerCase(), " ").trim().equals(expectedHeaderLinesMap.get(expectedHeaderFilePath)[i]))
                                                        ) {
                                                                if (skipMismatchedLines) {
                                                                        // The decrement cancels the i++ below, so the same
                                                                        // expected line is compared with the next file line;
                                                                        // a stray line inside the header is passed over
                                                                        // instead of failing it.
                                                                        --i;
                                                                } else {
                                                                        isFileHeaderValid = false;
                                                                        break;
                                                                }
                                                        }
                                                        i++;
                                                }

                                                if (isFileHeaderValid) {
                                                        currentLine = br.readLine();
                                                        lineIndex++;
                                                        if (currentLine != null) {
                                                                if (currentLine.startsWith("//") || currentLine.startsWith("/*")) {
                                                                        hasDescriptionBefore = true;
                                                                }
                                                        }
                                                        break;
                                                }
                                        }
                                }

                                if (!isFileHeaderValid) {
                                        addHit(filePath, 1, "Invalid header for '" + filePath + "'!", null);
                                        continue;
                                }

                                if (!hasDescriptionBefore) {
                                        if (lineIndex == firstDeclaration.getLine()) {
                                                addHit(firstDeclaration, "Missing description for " + firstDeclaration.getKindName() + " '" + firstDeclaration.getName() + "'!", null);
                                        } else {
                                                checkDescription(firstDeclaration);
                                        }

                                }

                                if (declarations.size() == 1) {
                                        continue;
                                }

                                // Later declarations cannot use the post-header line, so each
                                // needs its own comment above it.
                                for (int i = 1; i < declarations.size(); i++) {
                                        RfNamedElement elementToCheck = declarations.get(i);
                                        checkDescription(elementToCheck);
                                }
                        }
                }
        }

        // Reports the element when it has no comment block, or when the block's above comment is
        // null or empty; only the above comment is consulted.
        public void checkDescription(RfNamedElement element) {
                CommentBlock commentBlock = element.getCommentBlock();
                if (commentBlock == null) {
                        addHit(element, "Missing description for " + element.getKindName() + " '" + element.getName() + "'!", null);
                } else {
                        String commentAbove = commentBlock.getAboveComment();

                        if (commentAbove == null || commentAbove.isEmpty()) {
                                addHit(element, "Missing description for " + element.getKindName() + " '" + element.getName() + "'!", null);
                        }
                }
        }

        // Maps elementKind to the project's elements of that kind. The package list is wrapped in
        // a NullProtectedList to match the other cases, and an unmatched kind gives null.
        private NullProtectedList<?> onElement() {
                switch (this.elementKind) {
                        case CLASS_KIND:
                                return project.getAllClasses();
                        case PACKAGE_KIND:
                                return new NullProtectedList(project.getAllPackages());
                        case INTERFACE_KIND:
                                return project.getAllInterfaces();
                        case MODULE_KIND:
                                return project.getAllModules();
                }
                return null;
        }

}
