package ro.evvono.dvt.ai;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.VerissimoCheckInfo;
import ro.evvono.dvt.ai.model.VerissimoFailureAdditionalInformation;
import ro.evvono.dvt.ai.model.VerissimoParameterInfo;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIUnexpectedBinaryFileException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * This class contains hold the AI util methods for general purpose.
 */
@SuppressWarnings(
    {
        "PMD.GodClass",
        "PMD.ModifiedCyclomaticComplexity",
        "PMD.ExcessiveImports",
        "PMD.CouplingBetweenObjects",
        "PMD.TooManyMethods",
        "PMD.CollapsibleIfStatements",
        "PMD.StdCyclomaticComplexity",
        "PMD.SystemPrintln"
    })
public abstract class AIUtilsCommon {

    private static final String RAND_PREFIX = "rand ";
    private static final String RANDC_PREFIX = "randc ";
    private static final String FIELD_PREFIX = "field ";

    private static final String ENUM_KEYWORD = "enum";
    private static final String STRUCT_KEYWORD = "struct";
    private static final String UNION_KEYWORD = "union";
    private static final String PACKED_KEYWORD = "packed";

    private static final String TYPE_KEYWORD = "type";

    private static final int MAX_SAMPLE_SIZE = 10000;

    // Threshold to treat a file as binary based on non-printable chars ratio
    private static final double SPECIAL_CHAR_PERCENT_LIMIT = 1;

    private static final Pattern ARRAY_DIMENSION_PATTERN = Pattern.compile("\\[\\D+\\]");

    private static final Pattern LINE_RANGE_PATTERN = Pattern.compile(":\\d+-\\d+$");
    protected static final int DEFAULT_INDENT = 4;
    protected static final String CURSOR_MARKER = "[[CURSOR IS HERE]]";

    public static final String PROTECT_DIR = Paths.get(".dvt", "ai", "protect").toString();

    public static final String EDIT_LABEL = "Edit";

    /**
     * Resolves a definition element from a named element and scope.
     * If the element is a type alias, it delegates to the
     * translated type's declaration.
     *
     * @param scope The element and scope to resolve.
     * @param acceptedClasses The set of accepted element classes.
     * @return The resolved definition element or {@code null} if it cannot be resolved.
     */
    public IRfDefElement resolveDeclaration(IRfNamedElementAndScope scope, Set<Class<?>> acceptedClasses) {
        IRfDefElement startingPoint = findMatchingElement(scope, acceptedClasses, false);
        if (startingPoint == null) {
            return null;
        }

        // For type aliases access directly the underlying type
        IRfNamedElement namedEl = startingPoint.getNamedElement();
        if (!(namedEl instanceof IRfTypeAliasElement)) {
            return startingPoint;
        }
        IRfTypeAliasElement subtype = (IRfTypeAliasElement) namedEl;
        IRfNamedElement translatedType = subtype.getTranslatedType();

        // An alias whose translated type has no declaration falls back to the alias's own
        // definition rather than null.
        if (translatedType == null || translatedType.getDeclaration() == null) {
            return startingPoint;
        }
        return translatedType.getDeclaration();
    }

    /**
     * Resolves a definition element from a named element and scope.
     *
     * @param scope The element and scope to resolve.
     * @param acceptedClasses The set of accepted element classes.
     * @param getImplementationIfPossible true or false if the implementation must be obtained if possible otherwise returns the declaration
     * @return The resolved definition element or {@code null} if it cannot be resolved.
     */
    public IRfDefElement findMatchingElement(IRfNamedElementAndScope scope, Set<Class<?>> acceptedClasses, boolean getImplementationIfPossible) {
        if (scope == null || acceptedClasses == null || acceptedClasses.isEmpty()) {
            return null;
        }

        IRfDefElement result = null;
        IRfNamedElement namedElement = scope.getIRfNamedElement();
        // Aliases are replaced before any kind check, so an alias is matched by the kind of the
        // type it translates to.
        if (namedElement instanceof IRfTypeAliasElement) {
            IRfTypeAliasElement subtype = (IRfTypeAliasElement) namedElement;
            namedElement = subtype.getTranslatedType();
        }
        if (getImplementationIfPossible) {
            result = getDefinitionElement(namedElement);
            // The implementation is only returned early when the element itself is accepted;
            // instances count as accepted here and nowhere else.
            if (matchesAnyKind(namedElement, acceptedClasses, true)) {
                return result;
            }
        }

        // Special case when only enums are accepted
        if (matchesAnyKind(namedElement, acceptedClasses, false) && acceptedClasses.contains(IRfEnumElement.class)
                && acceptedClasses.size() == 1) {
            return getDefinitionElement(namedElement);
        }

        IRfScopeElement currentScope = scope.getScope();
        // Walk outward from the innermost scope so the closest enclosing accepted element wins.
        while (currentScope != null) {
            // Check if the named element declared in the current scope matches any of the accepted types
            if (currentScope instanceof IRfNamedElement && matchesAnyKind(currentScope, acceptedClasses, false)) {
                return getDefinitionElement((IRfNamedElement) currentScope);
            }

            if (currentScope instanceof IRfDefElement) {
                if (matchesAnyKind(currentScope, acceptedClasses, false)) {
                    return (IRfDefElement) currentScope;
                }

                if (matchesAnyKind(((IRfDefElement) currentScope).getNamedElement(), acceptedClasses, false)) {
                    return getDefinitionElement(((IRfDefElement) currentScope).getNamedElement());
                }
            }
            currentScope = currentScope.getEnclosingScope();
        }
        // When nothing in the scope chain matches, this holds the implementation found above if it
        // was requested, else null.
        return result;
    }

    /**
     * Retrieves the kind name associated with a given definition element.
     *
     * @param element The definition element to get the kind name for.
     * @return The kind name, or {@code null} if it cannot be determined.
     */
    public String getKindName(IRfDefElement element) {
        if (element == null) {
            return null;
        }

        LanguageKind langKind = element.getLanguageKind();
        IAILangContributor langContributor = AILangContributorManager.INSTANCE.getContributor(langKind);
        if (langContributor == null) {
            return null;
        }

        IRfKind kind = langContributor.getKind(element);
        if (kind == null) {
            return null;
        }

        return kind.getName();
    }

    /**
     * Returns the implementation element of a given named element if available, otherwise returns the declaration.
     * This provides the preferred definition element for the named element.
     *
     * @param namedElement The named element to process. If {@code null}, returns {@code null}.
     * @return The implementation element if available, otherwise the declaration. Returns {@code null} if {@code namedElement} is {@code null}.
     */
    public IRfDefElement getDefinitionElement(IRfNamedElement namedElement) {
        if (namedElement == null) {
            return null;
        }

        Object result = namedElement.getImplementation();
        if (result instanceof IRfDefElement) {
            return (IRfDefElement) result;
        }

        return namedElement.getDeclaration();
    }

    @SuppressWarnings("PMD.BooleanGetMethodName")
    private boolean matchesAnyKind(Object element, Set<Class<?>> acceptedKinds, boolean acceptIRfInstance) {
        for (Class<?> kind : acceptedKinds) {
            if (kind.isInstance(element)) {

                // Instances are only accepted when explicitly allowed
                if (element instanceof IRfInstanceElement && !acceptIRfInstance) {
                    continue;
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves the file path of a given named element, optionally as a relative path.
     * This method determines the best available path by checking the macro path (if applicable),
     * falling back to the declaration path otherwise.
     *
     * @param namedElement The named element whose file path is to be retrieved. Can be {@code null}.
     * @param getRelativePath If {@code true}, returns a path relative to the project.
     * @return The file path represented by the named element, or {@code null} if unavailable.
     */
    public String getElementFilePath(IRfNamedElement namedElement, boolean getRelativePath) {
        if (namedElement == null) {
            return null;
        }

        // Macros carry their own parser path
        if (namedElement instanceof VlogMacroInfo) {
            VlogMacroInfo macro = (VlogMacroInfo) namedElement;
            ParserPath macroPath = macro.getMacroParserPath();
            if (macroPath == null) {
                return null;
            }
            return macroPath.path;
        }

        IRfDefElement symbolDeclaration = namedElement.getDeclaration();

        return getDefinitionFilePath(symbolDeclaration, getRelativePath);
    }

    /**
     * Retrieves the file path of a given definition element, optionally as a relative path.
     *
     * @param defElement The definition element whose file path is to be retrieved. Can be {@code null}.
     * @param getRelativePath If {@code true}, returns a path relative to the project.
     * @return The file path represented by the definition element, or {@code null} if unavailable.
     */
    public String getDefinitionFilePath(IRfDefElement defElement, boolean getRelativePath) {
        if (defElement == null) {
            return null;
        }

        ParserPath path = defElement.getParserPath();
        if (path == null) {
            return null;
        }

        IRfSingleLangProject rfProject = defElement.getRfProject();
        if (rfProject == null) {
            return null;
        }

        return getRelativePath ? AIPathUtils.INSTANCE.makePathRelativeToProject(path.path, rfProject.getProject()) : path.path;
    }

    /**
     * Returns the signature of the symbol definition.
     *
     * @param defElement The definition element whose signature is to be retrieved. Can be {@code null}.
     * @return The signature associated with the definition element.
     */
    public String getDefinitionSignature(IRfDefElement defElement) {
        if (defElement == null) {
            return null;
        }

        return getSignatureText(defElement.getNamedElement());
    }

    /**
     * Returns the signature of the symbol definition.
     *
     * @param namedElement The named element whose signature is to be retrieved. Can be {@code null}.
     * @return The signature associated with the named element.
     */
    public String getSignatureText(IRfNamedElement namedElement) {
        if (namedElement == null || namedElement instanceof IRfActionBlockElement) {
            return null;
        }

        if (namedElement instanceof IRfTypeAliasElement) {
            IRfTypeAliasElement subtype = (IRfTypeAliasElement) namedElement;
            namedElement = subtype.getTranslatedType();
        }

        if (namedElement instanceof IRfCompositeTypeElement) {
            return getCompositeTypeDescription(namedElement);
        }

        if (namedElement != null) {
            String elementSignature = namedElement.getSignature();

            // insert the rand|randc prefix after the field prefix
            if (namedElement instanceof IRfFieldElement && elementSignature != null && elementSignature.startsWith(FIELD_PREFIX)
                    && (namedElement.isRand() || namedElement.isRandc())) {
                String randLabel = namedElement.isRand() ? RAND_PREFIX : RANDC_PREFIX;
                elementSignature = FIELD_PREFIX + randLabel + elementSignature.substring(FIELD_PREFIX.length());
            }

            if (elementSignature != null) {
                String[] lines = elementSignature.split("\n");
                StringBuilder strippedSignature = new StringBuilder();
                for (String line : lines) {
                    // check if current line contains just array dimension
                    Matcher m = ARRAY_DIMENSION_PATTERN.matcher(line);
                    // Lines consisting only of a non-numeric bracketed dimension such as "[SIZE]"
                    // are dropped; numeric ones like "[3]" are kept. Remaining lines are joined
                    // without any separator.
                    if (!m.matches()) {
                        strippedSignature.append(line);
                    }
                }

                return strippedSignature.toString();
            }
        }

        // fallback to something
        return getElementName(namedElement);
    }

    private String getCompositeTypeDescription(Object selectedElement) {
        if (selectedElement == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        IRfCompositeTypeElement compositeElement = (IRfCompositeTypeElement) selectedElement;
        // VHDL records also report isStruct, but get no "struct" keyword; they fall through to the
        // "type" branch if they are type elements.
        if (compositeElement.isStruct() && !(compositeElement instanceof IRfVhdlTypeElement)) {
            sb.append(STRUCT_KEYWORD).append(' ');
        } else if (compositeElement.isUnion()) {
            sb.append(UNION_KEYWORD).append(' ');
        } else if (compositeElement.isEnum()) {
            sb.append(ENUM_KEYWORD).append(' ');
        } else if (selectedElement instanceof IRfTypeElement) {
            sb.append(TYPE_KEYWORD).append(' ');
        }

        if (compositeElement.isPacked()) {
            sb.append(PACKED_KEYWORD).append(' ');
        }

        String name = ((IRfNamedElement) selectedElement).getName();

        // An alias name, when present, replaces the element's own name in the description.
        String alias = (((IRfCompositeTypeElement) selectedElement).getAliasName());
        if (alias != null) {
            name = alias;
        }

        sb.append(name);

        return sb.toString();
    }

    /**
     * Extracts the segments of an {@link ElementPath} as a list.
     *
     * @param elementPath The element path to extract segments from. Can be {@code null}.
     * @return A list of path segments, or {@code null} if the path is {@code null} or empty.
     */
    public List<String> getPathSegments(ElementPath elementPath) {
        if (elementPath == null) {
            return null;
        }
        String[] pathSegments = elementPath.getSegments();
        if (pathSegments == null || pathSegments.length == 0) {
            return null;
        }
        // The returned list is backed by the segments array, so it cannot grow or shrink.
        return Arrays.asList(pathSegments);
    }

    /**
     * Builds a human-readable message for unresolved environment variables.
     * <p>
     * The resulting message lists the given variable names in single quotes and
     * optionally appends a context describing when the resolution failed.
     * </p>
     *
     * @param variableNames the list of variable names that could not be resolved; must not be {@code null}
     * @param whenContext optional context describing when the resolution failed; may be {@code null}
     * @return the formatted message describing the unresolved environment variables
     */
    public String buildUnresolvedVariableMessage(List<String> variableNames, String whenContext) {
        StringBuilder builder = new StringBuilder();
        // The list must not be null; an empty list yields "variables " followed by no names.
        List<String> quotedVariables = variableNames.stream()
                .map(variableName -> "'" + variableName + "'")
                .collect(Collectors.toList());

        builder.append("Can not resolve environment ");
        builder.append(variableNames.size() == 1 ? "variable " : "variables ");
        StringJoiner joiner = new StringJoiner(", ");
        quotedVariables.forEach(joiner::add);
        builder.append(joiner.toString());

        if (whenContext != null) {
            builder.append(' ').append(whenContext);
        }

        builder.append("!");

        return builder.toString();
    }

    /**
     * Line range parsed from a {@code :start-end} path suffix
     */
    protected static class LineRange {

        /**
         * Shared sentinel covering every line: start 0 and end Integer.MAX_VALUE mean no
         * restriction.
         */
        public static final LineRange EMPTY = new LineRange(0, Integer.MAX_VALUE);

        private final int start;
        private final int end;

        private LineRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        protected int getStart() {
            return start;
        }

        protected int getEnd() {
            return end;
        }

        private static LineRange empty() {
            return EMPTY;
        }
    }

    /**
     * Extracts the line range information from a {@link StringBuilder} and removes it.
     * <p>
     * The method searches for a line range pattern of the form {@code :start-end} (e.g., {@code :3-6}),
     * parses it, and removes it from the input {@link StringBuilder}. For example:
     *
     * <blockquote><pre>
     * StringBuilder content = new StringBuilder("my_file.java:3-6");
     * LineRange range = extractLineRange(content);
     * System.out.println(range.getStart());  // prints 3
     * System.out.println(range.getEnd());    // prints 6
     * System.out.println(content.toString()); // prints "my_file.java"
     * </pre></blockquote>
     * </p>
     *
     *
     * @param fileContent the {@link StringBuilder} containing the file content, possibly including a line range
     * @return a {@link LineRange} object with the parsed start and end lines, or {@link LineRange#EMPTY} if no valid range was found
     */
    protected LineRange extractLineRange(StringBuilder fileContent) {
        try {
            Matcher matcher = LINE_RANGE_PATTERN.matcher(fileContent);
            if (!matcher.find()) {
                return LineRange.empty();
            }
            // The matched group is anchored at the end, e.g. ":3-6", so dropping the leading colon
            // and splitting on "-" yields exactly the start and end numbers.
            String[] lineNumbers = matcher.group().substring(1).split("-");
            if (lineNumbers == null || lineNumbers.length != 2) {
                return LineRange.empty();
            }
            // Numbers too large for an int throw here and are caught below, returning the empty
            // range with the content left unchanged.
            int startIndex = Integer.parseInt(lineNumbers[0]);
            // Line numbers are 1-based: a start of 0 is rejected, while the empty range itself
            // uses 0 to mean "from the beginning".
            if (startIndex <= 0) {
                return LineRange.empty();
            }
            int endIndex = Integer.parseInt(lineNumbers[1]);
            if (endIndex < startIndex) {
                return LineRange.empty();
            }

            // remove symbol range from file content
            fileContent.replace(fileContent.lastIndexOf(":"), fileContent.length(), "");

            return new LineRange(startIndex, endIndex);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return LineRange.empty();
        }
    }

    public void throwProtectedFileAccess(String protectedFile, int offset) {

        String fileName = Paths.get(protectedFile).getFileName().toString();
        String message = String.format(AIExceptionKind.PROTECTED_FILE_ACCESS.MESSAGE, fileName);
        throw new AIProtectException(
                new AIProtectExceptionData(
                        AIExceptionKind.PROTECTED_FILE_ACCESS.KIND,
                        message,
                        0,
                        offset,
                        fileName));
    }

    public void throwUnexpectedBinaryFile(String protectedFile) {
        String fileName = Paths.get(protectedFile).getFileName().toString();
        String message = String.format(AIExceptionKind.UNEXPECTED_BINARY_FILE.MESSAGE, fileName);
        throw new AIUnexpectedBinaryFileException(
                new AIExceptionData(
                        AIExceptionKind.UNEXPECTED_BINARY_FILE.KIND,
                        message,
                        0));
    }

    /**
     * Computes the absolute distance between the cursor position and the
     * definition offset of a named element.
     * <p>
     * The distance is only calculated if both elements are located in the
     * same file (matching file paths). If the element has no declaration,
     * no path, or refers to a different file than the cursor, the method
     * returns {@link Integer#MAX_VALUE}.
     * </p>
     *
     * @param element  the named element whose distance should be computed
     * @param position the editor position representing the cursor location
     * @return the character distance from the cursor to the element's start offset,
     *         or {@code Integer.MAX_VALUE} if the elements are not comparable
     */
    public int distanceToPosition(IRfNamedElement element, EditorPosition position) {
        if (element == null || position == null) {
            return Integer.MAX_VALUE;
        }

        IRfDefElement def = element.getDeclaration();
        if (def == null) {
            return Integer.MAX_VALUE;
        }

        ParserPath defPath = def.getParserPath();
        if (defPath == null || defPath.path == null) {
            return Integer.MAX_VALUE;
        }
        String posPath = position.getFilePath();
        // Paths are compared as plain strings, so the same file under a different path form counts
        // as another file.
        if (!defPath.path.equals(posPath)) {
            return Integer.MAX_VALUE;
        }

        // Distance between character offsets
        return Math.abs(position.getOffset() - def.getStartOffset());
    }

    /**
     * Follows the associated type of an IRfAssociatedTypeElement and records, for the
     * definition element obtained via getDeclaration(), the smallest distance at which it occurs.
     * <br>
     * <b>Notes:</b>
     * <ul>
     *   <li>Alias types are replaced by their translated type.</li>
     *   <li>For list types, the method recurses without incrementing the distance.</li>
     *   <li>Predefined types and the element itself are skipped.</li>
     * </ul>
     *
     * @param element         the IRfAssociatedTypeElement to process
     * @param elementWhatsNew the element whose own type is skipped
     * @param distances       a map recording the smallest distance of each definition element
     * @param distance        current distance
     */
    public void collectAssociatedTypeDistances(IRfAssociatedTypeElement element, IRfNamedElement elementWhatsNew, Map<IRfDefElement, Integer> distances,
            int distance) {
        // Get the associated type of this element.
        IRfNamedElement assoc = element.getAssociatedType();
        // If the associated type is an alias, use the translated type.
        if (assoc instanceof IRfTypeAliasElement) {
            assoc = ((IRfTypeAliasElement) assoc).getTranslatedType();
        }
        // If no valid associated type exists or we reached a predefined type, exit.
        if (assoc == null || assoc.checkEquals(elementWhatsNew) || assoc.isPredefined()) {
            return;
        }
        // If this is a list type, recurse without adding an extra level.
        if (assoc instanceof IRfListType) {
            // List types are unwrapped at the same distance, so a list of T records T as directly
            // as T itself.
            collectAssociatedTypeDistances((IRfListType) assoc, elementWhatsNew, distances, distance);
        } else {
            // Use the declaration as the key.
            IRfDefElement key = assoc.getDeclaration();
            if (key == null) {
                return;
            }
            // Record the minimum distance seen for this definition.
            distances.put(key, Integer.min(distance, distances.getOrDefault(key, Integer.MAX_VALUE)));
        }
    }

    /**
     * Recursively measures the total length of a TreeElement, including its children.
     *
     * The measurement considers:
     * - The length of each label.
     * - The depth of nesting of each element.
     *
     * @param element The root TreeElement to be measured.
     * @return The estimated length of the tree.
     */
    public int measureTreeElement(TreeElement element) {
        // The root is measured at depth 0, so its label adds its length plus 1; subtracting 1
        // drops the separator space for the root, which has no connector. A single root labelled
        // "abc" measures 3, and a child "de" under it adds 2 + 1 + 1 = 4.
        return Math.max(0, measureTreeElementRecursive(element, 0) - 1);
    }

    private int measureTreeElementRecursive(TreeElement element, int depth) {
        if (element == null) {
            return 0;
        }

        int length = 0;
        List<TreeElement> children = element.getChildren();

        if (children != null) {
            for (TreeElement child : children) {
                length += measureTreeElementRecursive(child, depth + 1);
            }
        }

        String label = element.getLabel();
        if (label != null) {
            // 1 is for the space that separates the connector and the label.
            length += label.length() + depth + 1;
        }

        return length;
    }

    /**
     * Determines if a file is likely binary by analyzing a sample of its content.
     *
     * <p>This method uses a heuristic approach that checks if more than 1% of the
     * characters in a sample (the first 10,000 bytes) of the file's content are
     * non-printable or special characters, which typically belong to binary formats.
     *
     * @param file The {@link File} to check.
     * @return {@code true} if the ratio of special characters exceeds the limit, {@code false} otherwise or on error
     */
    public boolean exceedsSpecialCharRatio(File file) {
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {

            byte[] buffer = new byte[MAX_SAMPLE_SIZE];
            // A single read may return fewer bytes than are available, so the sample can be
            // shorter than MAX_SAMPLE_SIZE even for larger files.
            int bytesRead = inputStream.read(buffer);

            if (bytesRead > 0) {
                if (bytesRead < buffer.length) {
                    // Trimming to the bytes actually read keeps the unused zero bytes of the
                    // buffer from counting as special characters.
                    buffer = Arrays.copyOf(buffer, bytesRead);
                }

                String content = new String(buffer);
                final int contentSize = content.length();
                int specialCharsCount = 0;
                for (char c : content.toCharArray()) {
                    if (DVTStringUtil.isInvisible(c)) {
                        specialCharsCount++;
                    }
                }
                // Counted over decoded chars, not bytes, so multi-byte characters in the platform
                // charset shrink the denominator. With 10000 chars, 101 special chars give 1.01%
                // and mark the file as binary, while 100 give exactly 1% and do not.
                double percentBinary = (double) specialCharsCount / (double) contentSize * 100;
                return percentBinary > SPECIAL_CHAR_PERCENT_LIMIT;
            }
        } catch (Exception e) {
            // Any read or open failure is reported as "not binary", the same as an empty file.
            return false;
        }
        return false;
    }

    /**
     * Return the name of the object (IRfElement or DefElement)
     *
     * @param selectedElement either IRfElement or DefElement
     * @return the name of the object
     */
    public String getElementName(Object selectedElement) {
        if (!(selectedElement instanceof IRfNamedElement) && !(selectedElement instanceof IRfDefElement)) {
            return null;
        }
        IRfNamedElement namedElement = null;
        if (selectedElement instanceof IRfNamedElement) {
            namedElement = (IRfNamedElement) selectedElement;
        }
        if (selectedElement instanceof IRfDefElement) {
            namedElement = ((IRfDefElement) selectedElement).getNamedElement();
        }
        if (namedElement == null) {
            return null;
        }
        String name = namedElement.getName();

        if (namedElement instanceof IRfCompositeTypeElement) {
            IRfCompositeTypeElement compositeElement = (IRfCompositeTypeElement) namedElement;
            String alias = compositeElement.getAliasName();
            if (alias != null) {
                name = alias;
            }
        }

        return name;
    }

    /**
     * Returns the definition elements of the given file, sorted by start offset.
     *
     * @param declarationFile   the path to the file
     * @param project           the project containing the file
     * @param shouldScanRefFile passed on to the language contributor
     * @return the list of {@link IRfDefElement} children, sorted by start offset,
     *         or {@code null} if nothing is found
     */
    public List<IRfDefElement> findSortedDefinitions(String declarationFile, IProject project, boolean shouldScanRefFile) {
        // get element file
        String detectedLangId = detectLanguage(declarationFile, project);
        IAILangContributor langContributor = AILangContributorManager.INSTANCE
                .getContributor(LanguageKind.from(detectedLangId));
        if (langContributor == null) {
            return null;
        }

        List<IRfDefElement> children = langContributor.getFileChildren(declarationFile, project, shouldScanRefFile);
        if (children == null) {
            return null;
        }

        return children.stream().sorted((o1, o2) -> {
            // Subtracting offsets is fine for the non-negative file offsets the parser produces.
            return o1.getStartOffset() - o2.getStartOffset();
        }).collect(Collectors.toList());

    }

    /**
     * Returns the cursor position for a given IR element.
     *
     * <p>
     * The returned {@link EditorPosition} will contain the EclipseFile and offset.
     * </p>
     *
     * @param element the IR element for which to compute the position
     * @return an {@link EditorPosition} with the resolved file and offset, or {@code null} if unavailable
     */
    public EditorPosition getEditorPosition(IRfDefElement element) {
        if (element == null) {
            return null;
        }

        ParserPath path = element.getParserPath();
        if (path == null || path.path == null) {
            return null;
        }

        IRfSingleLangProject rfProject = element.getRfProject();
        if (rfProject == null) {
            return null;
        }

        IFile file = DVTFileUtils.getInstance().resolveRelativeFile(rfProject.getProject(), path.path);
        if (file == null) {
            return null;
        }
        return new EditorPosition(file, element.getStartOffset());
    }

    /**
     * Returns the source range for a given IR element.
     *
     * <p>
     * The returned {@link EditorRange} will contain the file and the start/end offsets.
     * </p>
     *
     * @param element the IR element for which to compute the source range
     * @return an {@link EditorRange} with the resolved file and range, or {@code null} if unavailable
     */
    public EditorRange getEditorRange(IRfDefElement element) {
        if (element == null) {
            return null;
        }

        ParserPath path = element.getParserPath();
        if (path == null || path.path == null) {
            return null;
        }

        IRfSingleLangProject rfProject = element.getRfProject();
        if (rfProject == null) {
            return null;
        }

        IFile file = DVTFileUtils.getInstance().resolveRelativeFile(rfProject.getProject(), path.path);
        if (file == null) {
            return null;
        }

        return new EditorRange(file, element.getStartOffset(), element.getEndOffset());
    }

    /**
     * Returns a human-readable representation of the file path associated with a collector prerequisite.
     * <p>
     * The method inspects the provided prerequisite and attempts to determine the underlying
     * {@link ParserPath}. Depending on its type, the path may be extracted from a file instance,
     * a file definition, a named element, or a macro.
     * <p>
     * If the path cannot be determined, {@code null} is returned.
     * <p>
     * <b>Supported types (handled explicitly):</b>
     * <ul>
     *     <li>{@link IDVTFileInstance}</li>
     *     <li>{@link IRfFileDef}</li>
     *     <li>{@link IRfNamedElement} (declaration-based path)</li>
     *     <li>{@link IRfNamedElement} with {@link IMacroInfo} (macro path)</li>
     * </ul>
     *
     * @param prerequisite the collector prerequisite for which the path should be computed
     * @return the file path as a string, or {@code null} if no path can be determined
     */
    @SuppressWarnings("PMD.ConfusingTernary")
    protected String getPrerequisitePath(ISymbolCollectorPrerequisite prerequisite) {
        if (prerequisite == null) {
            return null;
        }

        // Macros carry their own parser path and are checked before the wrapper test, because they
        // need not be wrappers.
        if (prerequisite instanceof IRfNamedElement && prerequisite instanceof IMacroInfo) {
            IRfNamedElement element = (IRfNamedElement) prerequisite;
            ParserPath path = element.getMacroParserPath();
            if (path == null) {
                return null;
            }
            return path.toString();
        }

        if (!(prerequisite instanceof IDVTElementWrapper)) {
            return null;
        }

        IDVTElementWrapper wrapper = (IDVTElementWrapper) prerequisite;

        Object element = wrapper.getRfElement();
        if (!(element instanceof IDVTFileInstance) && !(element instanceof IRfFileDef)) {
            if (element instanceof IRfNamedElement) {
                return getElementFilePath((IRfNamedElement) element, false);
            }
            return null;
        }

        ParserPath parserPath = (element instanceof IDVTFileInstance) ? ((IDVTFileInstance) element)
                .getParserPath()
                : ((IRfFileDef) element).getParserPath();
        if (parserPath == null) {
            return null;
        }

        return parserPath.toString();
    }

    public String getCommentPrefix(LanguageKind lang) {
        if (lang == null) {
            return "//";
        }
        switch (lang) {
            case E:
            case PSS:
            case VLOG:
            case CPP:
            case CPP_EXT:
            case BC:
                return "//";
            case VHDL:
                return "--";
            case TCL:
            case PF:
                return "#";
            default:
                return "//";
        }
    }

    public void insertCursorMarker(CodeSnippet snippet, DVTEditor editor, EditorPosition position) {
        // Add a comment at the cursor location
        // find the line where the cursor is
        if (snippet == null || editor == null || position == null) {
            return;
        }

        String code = snippet.getCode();
        if (code == null || code.isEmpty() || snippet.getFilePath() == null || snippet.getStartLine() < 0) {
            return;
        }

        IDocument doc = editor.getDocument();
        if (doc == null) {
            return;
        }

        int currentLine = -1;
        try {
            // get line from offset (0-based), so add 1 for a consistent processing
            currentLine = doc.getLineOfOffset(position.getOffset()) + 1;
        } catch (BadLocationException e) {
            return;
        }

        if (currentLine < snippet.getStartLine() || currentLine > snippet.getEndLine()) {
            return;
        }

        // convert line to 0-based for processing
        int index = currentLine - snippet.getStartLine();
        // Trailing empty lines are dropped by split, so the rebuilt code always ends with exactly
        // one newline after the last non-empty line.
        String[] lines = code.split("\n");
        if (index >= lines.length) {
            return;
        }

        // The marker is written as a line comment in the editor's language so the snippet stays
        // syntactically plausible.
        String comment = (getCommentPrefix(editor.getLanguageKind())) + " " + CURSOR_MARKER;
        StringBuilder codeSB = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String lineText = lines[i];
            if (i == index) {
                // Add some space around
                lineText += " " + comment;
            }
            codeSB.append(lineText).append('\n');
        }
        snippet.setCode(codeSB.toString());
    }

    /**
     * Returns the element of interest at the cursor location.
     *
     * @param position the editor position where the element should be searched
     * @return the declaration element indicating the found object, or {@code null} if none found
     */
    public IRfDefElement findContainerElement(EditorPosition position) {
        if (position == null) {
            return null;
        }
        IRfNamedElementAndScope symbol = null;
        try {
            symbol = AIUtils.getInstance().resolveScopeAt(position);
        } catch (Exception e) {
            return null;
        }
        if (symbol == null) {
            return null;
        }
        LanguageKind kind = symbol.getLanguageKind();
        IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(kind);
        if (contributor == null) {
            return null;
        }
        IRfDefElement s = AIUtils.getInstance().resolveDeclaration(symbol, contributor.getClassesForSelection(SnippetSelectionType.CONTAINER));
        if (s == null) {
            return null;
        }

        // sanity check
        String path = AIUtils.getInstance().getDefinitionFilePath(s, false);
        IRfSingleLangProject rfProject = s.getRfProject();
        if (rfProject == null) {
            return null;
        }
        IFile originFile = position.getFile();
        if (originFile == null) {
            return null;
        }
        // The resolved element must live in the file the position points to; a null path skips
        // this check.
        if (path != null && !AIPathUtils.INSTANCE.pathsAreEqual(path, rfProject.getProject(), position.getFilePath(), originFile.getProject())) {
            return null;
        }

        return s;

    }

    /**
     * Removes duplicate elements from the input list, based on equality of their underlying {@link IRfNamedElement}.
     * Optionally, applies special language rules.
     *
     * <p>For E language elements, the language contributor decides which elements are the same;
     * only the first of them is kept.
     * <p>Afterwards, elements nested inside an already kept element are skipped.
     *
     * @param elements      the list of definition elements (possibly containing duplicates)
     * @param smartFiltering if {@code true}, applies the duplicate filtering (with special handling for E)
     * @return a filtered list of definition elements without duplicates
     */
    public List<IRfDefElement> removeDuplicateElements(List<IRfDefElement> elements, boolean smartFiltering) {
        // Preliminary checks
        if (elements == null || elements.isEmpty()) {
            return elements;
        }

        // Use LinkedHashMap to maintain insertion order while ensuring uniqueness.
        Map<IRfDefElement, IRfNamedElement> uniqueElementsMap = new LinkedHashMap<>();
        List<IRfDefElement> eElements = new ArrayList<>();

        for (IRfDefElement defElement : elements) {
            IRfNamedElement element = defElement.getNamedElement();
            // Without smart filtering only identical definition elements collapse, as keys of the
            // map; the nesting pass below still runs.
            if (!smartFiltering) {
                uniqueElementsMap.put(defElement, element);
                continue;
            }
            if (defElement.getLanguageKind() == LanguageKind.E) {
                // Keep only the first of the elements the E contributor considers the same
                boolean add = true;

                IAILangContributor contributor = AILangContributorManager.INSTANCE
                        .getContributor(LanguageKind.E);
                for (IRfDefElement rfExisting : eElements) {
                    // The contributor is only compared against earlier E elements, so an E element
                    // is never treated as a duplicate of a non-E element with the same named
                    // element.
                    if (contributor.isSameNamedElement(defElement, rfExisting)) {
                        add = false;
                        break;
                    }
                }

                if (add) {
                    uniqueElementsMap.put(defElement, element);
                    eElements.add(defElement);
                }
            } else {

                // Check for conflicts based on NamedElement
                boolean conflictFound = element != null && uniqueElementsMap.containsValue(element);

                if (!conflictFound) {
                    uniqueElementsMap.put(defElement, element);
                }
            }
        }

        // Skip nested elements: If two definition elements are nested within each other (e.g., a
        // field is defined inside a struct), keep only the first one.
        // This avoids showing both the container and its child in the results, which adds noise.

        List<IRfDefElement> deduplicated = new ArrayList<>(uniqueElementsMap.keySet());
        Set<Integer> skipIndices = new HashSet<>();
        List<IRfDefElement> filteredList = new ArrayList<>();

        for (int i = 0; i < deduplicated.size(); i++) {
            if (skipIndices.contains(i)) {
                continue;
            }
            IRfDefElement current = deduplicated.get(i);
            for (int j = i + 1; j < deduplicated.size(); j++) {
                if (skipIndices.contains(j)) {
                    continue;
                }
                IRfDefElement other = deduplicated.get(j);
                if (isNestedInEachOther(current, other)) {
                    // A skipped index is never revisited as "current", so an element nested in a
                    // dropped element is still kept unless it is also nested in a kept one.
                    skipIndices.add(j);
                }
            }
            filteredList.add(current);
        }

        return filteredList;
    }

    /**
     * Determines whether one definition element is nested inside the other.
     * <p>
     * This traverses the scope hierarchy of each {@link IRfDefElement}'s underlying named element,
     * and checks if the other element appears as an enclosing scope, which would mean they are
     * nested within each other.
     *
     * <p>
     * For example, if a field is declared inside a struct, the field is nested inside the struct.
     *
     * @param first the first definition element
     * @param second the second definition element
     * @return {@code true} if either element is nested inside the other; {@code false} otherwise
     */
    private boolean isNestedInEachOther(IRfDefElement first, IRfDefElement second) {
        IRfNamedElement nameA = first.getNamedElement();
        IRfNamedElement nameB = second.getNamedElement();
        if (nameA == null || nameB == null) {
            return false;
        }

        // check if nameB is in first's parent chain
        IRfScopeElement scope = nameA.getEnclosingScope();
        while (scope != null) {
            if (nameB.equals(scope)) {
                return true;
            }
            scope = scope.getEnclosingScope();
        }

        // check if nameA is in second's parent chain
        scope = nameB.getEnclosingScope();
        while (scope != null) {
            if (nameA.equals(scope)) {
                return true;
            }
            scope = scope.getEnclosingScope();
        }

        return false;
    }

    /**
     * Converts an {@link OVMComplianceCheckHit} to a {@link VerissimoCheckInfo}.
     *
     * <p>This method extracts the title, description, and parameter information from an
     * {@link OVMComplianceCheckHit} and stores it in a new {@link VerissimoCheckInfo}.
     *
     * @param checkHit The {@link OVMComplianceCheckHit} to convert.
     * @return A {@link VerissimoCheckInfo} instance.
     */
    public VerissimoCheckInfo toVerissimoCheckInfo(OVMComplianceCheckHit checkHit) {
        OVMComplianceCheck check = checkHit.getCheck();

        VerissimoCheckInfo verissimoCheckInfo = new VerissimoCheckInfo();

        verissimoCheckInfo.setTitle(check.getTitle());
        verissimoCheckInfo.setDescription(check.getDescription());

        List<VerissimoParameterInfo> parameterInfo = new ArrayList<>();

        // Parameters
        List<Map<String, String>> parametersInfo = check.getParameterDescriptions();
        for (Map<String, String> map : parametersInfo) {
            parameterInfo.add(new VerissimoParameterInfo(
                    map.get("name"),
                    map.get("description"),
                    map.get("userValue") != null ?
                            map.get("userValue") : map.get("defaultValue")));
        }

        verissimoCheckInfo.setParametersInfo(parameterInfo.toArray(new VerissimoParameterInfo[0]));

        // Examples
        verissimoCheckInfo.setAllowedExamples(null);
        verissimoCheckInfo.setNotAllowedExamples(null);

        return verissimoCheckInfo;
    }

    /**
     * Converts a given {@link OVMComplianceCheckHit} to a {@link VerissimoFailureAdditionalInformation} object.
     *
     * @param checkHit The {@link OVMComplianceCheckHit} to be converted.
     * @return A new {@link VerissimoFailureAdditionalInformation} object populated with details from the {@code checkHit}.
     */
    public VerissimoFailureAdditionalInformation toVerissimoFailureInfo(OVMComplianceCheckHit checkHit) {
        VerissimoFailureAdditionalInformation failureInfo = new VerissimoFailureAdditionalInformation();

        // The result object is created first, but null is returned on any missing input.
        if (checkHit == null) {
            return null;
        }

        OVMComplianceCheck check = checkHit.getCheck();

        if (check == null) {
            return null;
        }

        IProject project = check.getEclipseProject();

        if (project == null) {
            return null;
        }

        IFile ovmFile = DVTFileUtils.getInstance().resolveRelativeFile(project, checkHit.getPath().getCanonicalPath());
        failureInfo.setFileContent(DVTFileUtils.getInstance().getFileContent(ovmFile));

        return failureInfo;
    }

    /**
     * Collects the compliance check hits reported in the given files.
     *
     * @param filePaths the paths of the files
     * @param project   the project containing the files
     * @return the hits located in the given files, or {@code null} if the project or a file cannot be resolved
     */
    public List<OVMComplianceCheckHit> findCheckHits(Collection<String> filePaths, IProject project) {
        OVMProject ovmProject = getOvmProject(project);
        if (ovmProject == null) {
            return null;
        }

        Set<ParserPath> parserPaths = new HashSet<>();
        for (String filePath : filePaths) {
            IFile file = DVTFileUtils.getInstance().resolveRelativeFile(project, filePath);
            if (file == null) {
                // One unresolvable path aborts the whole lookup with null rather than skipping
                // that file.
                return null;
            }
            ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
            if (parserPath == null) {
                return null;
            }
            parserPaths.add(parserPath);
        }

        List<OVMComplianceCheckHit> hits = new ArrayList<>();
        for (OVMComplianceCheck check : ovmProject.getChecks()) {
            for (OVMComplianceCheckHit hit : check.getHits().values()) {
                // Matching relies on ParserPath equality and hashing for the hit paths.
                if (parserPaths.contains(hit.getPath())) {
                    hits.add(hit);
                }
            }
        }
        return hits;
    }

    /**
     * Formats each compliance check hit as a human-readable text block.
     *
     * @param checkHits the hits to format
     * @return one text block per hit
     */
    public List<String> formatCheckHits(List<OVMComplianceCheckHit> checkHits) {
        List<String> descriptions = new ArrayList<>();
        for (OVMComplianceCheckHit hit : checkHits) {
            StringBuilder builder = new StringBuilder("");
            builder.append(" Check Name: " + hit.getCheck().getName() + "\n");
            builder.append(" Check Description: " + hit.getCheck().getDescription() + "\n");
            builder.append(" Failure Message: " + hit.getDetails() + "\n");
            builder.append(" Failure File: " + hit.getPath().getCanonicalPath() + "\n");
            builder.append(" Failure Line: " + hit.getLine() + "\n");
            builder.append(" Failure Severity: " + hit.getStatus() + "\n");
            builder.append("\n");
            descriptions.add(builder.toString());
        }
        return descriptions;
    }

    /**
     * Returns the {@link IProject} that is currently active in the Eclipse
     * Workspace, or {@code null} if none is found.
     *
     * @return the active Eclipse project, or {@code null}
     */
    public abstract IProject getActiveProject();

    /**
     * Returns the {@link IProject} with the given name, or {@code null}
     * if no project with that name exists.
     *
     * @param projectName the name of the project
     * @return the matching {@link IProject}, or {@code null} if not found
     */
    public abstract IProject getProjectByName(String projectName);

    /**
     * Returns the {@link IDocument} associated with the given file path, or
     * {@code null} if no document can be obtained.
     *
     * @param project the project containing the file
     * @param filePath the path of the file
     * @return the document representing the file contents, or {@code null}
     */
    public abstract IDocument getDocumentForPath(IProject project, String filePath);

    /**
     * Returns the {@link IDocument} associated with the given file, or
     * {@code null} if no document can be obtained.
     *
     * @param file the Eclipse file
     * @return the document representing the file contents, or {@code null}
     */
    public abstract IDocument getDocumentForFile(IFile file);

    /**
     * Resolves the IR scope and element at the given editor position.
     *
     * @param position the editor position
     * @return the resolved scope and element, or {@code null} if nothing can be resolved
     */
    public abstract IRfNamedElementAndScope resolveScopeAt(EditorPosition position);

    public abstract void logToTarget(LogTarget target, String projectName, LogSeverity severity, String msg);

    /**
     * Detects the language of a file within a given project.
     *
     * @param filePath path of the file as string
     * @param project Eclipse project containing the file
     * @return detected language identifier or null
     */
    protected abstract String detectLanguage(String filePath, IProject project);

    /**
     * Report a problem on a specific line of file
     *
     * @param declarationFile
     * @param line
     */
    public abstract void reportProblemAt(String declarationFile, int line);

    /**
     * Run the job if the condition is true
     *
     * @param jobCondition
     * @param actionName
     */
    public abstract void runWhen(BooleanSupplier jobCondition, String actionName);

    /**
     * Waits until a condition becomes true.
     *
     * @param jobCondition the condition to wait for
     * @param reason a short description of what the method is waiting for
     */
    public abstract void waitUntil(BooleanSupplier jobCondition, String reason);

    public abstract List<Problem> getProblems(String scopeName, IProject project, boolean includeWarnings,
            boolean useCommonProjectProblemsCache);

    public abstract OVMProject getOvmProject(IProject project);

    public abstract void logInfo(String msg);

    public abstract void logError(String msg, Throwable e);

    public abstract void logWarning(String msg);

    public abstract IStatus checkStatus(Set<String> languageIds);

    public abstract void refreshProject(IProject currentProject);
}
