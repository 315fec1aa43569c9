/*
 * Holds the settings for inserting generated signature text into a class in an editor: where to
 * insert, the prefix and line separator to use, the indent level, and the argument and prefix
 * lines built up front. Subclasses supply the formatting through isEligible, formatArgument and
 * formatLine. Both constructors call these hooks through buildArgumentLines and buildLines while
 * the object is being built. One constructor inserts at an offset the caller gives, in append
 * mode. The other sets the offset to the end of the class declaration and sets insertAtEnd. The
 * two createProvider methods mirror these two constructors.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public abstract class VlogSignaturesInsertConfigurationProvider {
    /**
     * Stays null unless arguments are enabled at construction, because only then do the
     * constructors call setPrefixLines.
     */
    private List<String> prefixLines;
    private boolean argumentsEnabled;
    /**
     * Built in both constructors from all elements, whether or not arguments are enabled; it is an
     * immutable empty list when no elements were given.
     */
    private List<String> argumentLines;

    protected DVTEditor editor;
    protected IDocument document;
    private int offset;
    /**
     * appendMode starts false here, but each constructor sets all three flags: the offset
     * constructor gives appendMode true, computedOffset false and insertAtEnd false, and the
     * end-of-class constructor gives false, true and true.
     */
    private boolean appendMode = false, computedOffset, insertAtEnd;
    private String prefix;
    private String lineSeparator;
    private int indentLevel;
    private RfClass rfClass;

    // constructor inserting at the given offset
    protected VlogSignaturesInsertConfigurationProvider (
            RfClass rfClass,
            List<? extends RfNamedElement> elements,
            DVTEditor editor,
            int offset,
            int indentLevel,
            boolean argumentsEnabled) {
        this.rfClass = rfClass;
        this.editor = editor;
        this.document = editor.getDocument();
        this.offset = offset;
        // Prefix is the class indentation followed by the configured preference text.
        this.prefix = VlogFileUtils.getClassIndent(rfClass, editor) + DVTFileUtils.getInstance().getPreferenceText(
                VlogPlugin.getInstance().getLspStore(), editor);

        this.lineSeparator = System.lineSeparator();
        this.indentLevel = indentLevel;
        this.computedOffset = false;
        this.insertAtEnd = false;
        this.appendMode = true;
        // Must run before the isArgumentsEnabled check below, which decides whether prefix lines
        // are built at all.
        setArgumentsEnabled(argumentsEnabled);
        this.argumentLines = buildArgumentLines(
                RfTypesResolver.forProject(rfClass, rfClass.getRfProject(), 14),
                rfClass,
                elements,
                this.indentLevel
        );
        if (isArgumentsEnabled()) {
            setPrefixLines(buildLines(elements, this.indentLevel));
        }
    }

    // constructor inserting at the end of the class declaration
    protected VlogSignaturesInsertConfigurationProvider (
            RfClass rfClass,
            List<? extends RfNamedElement> elements,
            DVTEditor editor,
            int indentLevel,
            boolean argumentsEnabled) {
        setRfClass(rfClass);
        this.editor = editor;
        this.document = editor.getDocument();
        // At the end of the class, the offset is the class declaration's end offset, and
        // computedOffset records that it was derived rather than given.
        this.offset = this.getRfClass().getDeclaration().getEndOffset();
        // The prefix is the editor's configured line delimiter followed by the indentation of the
        // line holding the class end, so inserted text starts on a new line aligned with that
        // line, while lineSeparator below still uses the platform separator.
        this.prefix = textAtOffset(offset);
        this.lineSeparator = System.lineSeparator();
        this.indentLevel = indentLevel;
        this.computedOffset = true;
        this.insertAtEnd = true;
        this.appendMode = false;

        RfTypesResolver typesResolver =
                RfTypesResolver.forProject(rfClass, rfClass.getRfProject(), 14);

        setArgumentsEnabled(argumentsEnabled);
        this.argumentLines = buildArgumentLines(
                typesResolver,
                rfClass,
                elements,
                indentLevel
        );
        if (isArgumentsEnabled()) {
            setPrefixLines(buildLines(elements, indentLevel));
        }
    }

    /**
     * Formats each eligible argument through formatArgument and drops null results; null or empty
     * input returns an immutable empty list. Only index 0 receives the indent, so if the first
     * element is not eligible no entry is indented: for a (ineligible), b, c, both b and c get
     * indent 0.
     */
    public List<String> buildArgumentLines(
            RfTypesResolver typesResolver,
            RfNamedElement contextClass,
            List<? extends RfNamedElement> arguments,
            int indent) {
        if (arguments == null || arguments.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        int size = arguments.size();
        for (int i = 0; i < size; i++) {
            if (isEligible(arguments.get(i))) {
                String entry = formatArgument(
                        typesResolver,
                        contextClass,
                        arguments.get(i),
                        i == 0 ? indent : 0
                );
                if (entry != null) {
                    result.add(entry);
                }
            }
        }

        return result;
    }

    /**
     * A first pass finds the index of the last eligible method so that formatLine knows whether
     * another entry follows. For a, b (ineligible), c, lastEligible is 2, so a gets hasFollowing
     * true and c false. With no eligible methods lastEligible stays -1 and the list is empty; the
     * indent follows the same index-0 rule as buildArgumentLines.
     */
    protected List<String> buildLines(List<? extends RfNamedElement> methods, int indent) {
        List<String> result = new ArrayList<>();
        int size = methods.size();
        int lastEligible = -1;
        for (int j = 0; j < size; j++) {
            if (isEligible(methods.get(j))) {
                lastEligible = j;
            }
        }
        for (int i = 0; i < size; i++) {
            if (isEligible(methods.get(i))) {
                String entry = formatLine(
                        methods.get(i),
                        i == 0 ? indent : 0,
                        i < lastEligible
                );
                if (entry != null) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * Reads the indentation through the editor's document and the delimiter from the editor's
     * preferences, so it does not depend on the document field.
     */
    private String textAtOffset (int offset) {
        String indentLine = DVTFileUtils.getLineIndent(editor.getDocument(), offset);
        String lineSeparator = DVTDocumentUtils.getLineDelimiter(editor, VlogPlugin.getInstance().getLspPreferences());

        return lineSeparator + indentLine;
    }

    public DVTEditor getEditor () {
        return editor;
    }

    public void setEditor (DVTEditor editor) {
        this.editor = editor;
    }

    public List<String> getArgumentLines () {
        return argumentLines;
    }

    public void setArgumentLines (List<String> argumentLines) {
        this.argumentLines = argumentLines;
    }

    public int getOffset () {
        return offset;
    }

    public void setOffset (int offset) {
        this.offset = offset;
    }

    public boolean isAppendMode () {
        return appendMode;
    }

    public void setAppendMode (boolean appendMode) {
        this.appendMode = appendMode;
    }

    public boolean isComputedOffset () {
        return computedOffset;
    }

    public void setComputedOffset (boolean computedOffset) {
        this.computedOffset = computedOffset;
    }

    public String getLineSeparator () {
        return lineSeparator;
    }

    public void setLineSeparator (String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public String getPrefix () {
        return prefix;
    }

    public void setPrefix (String prefix) {
        this.prefix = prefix;
    }

    public boolean isInsertAtEnd () {
        return insertAtEnd;
    }

    public void setInsertAtEnd (boolean insertAtEnd) {
        this.insertAtEnd = insertAtEnd;
    }

    public int getIndentLevel () {
        return indentLevel;
    }

    public void setIndentLevel (int indentLevel) {
        this.indentLevel = indentLevel;
    }

    public IDocument getDocument () {
        return document;
    }

    public void setDocument (IDocument document) {
        this.document = document;
    }

    public List<String> getPrefixLines () {
        return prefixLines;
    }

    public void setPrefixLines (List<String> prefixExtendLines) {
        this.prefixLines = prefixExtendLines;
    }

    public boolean isArgumentsEnabled () {
        return argumentsEnabled;
    }

    public void setArgumentsEnabled (boolean argumentsEnabled) {
        this.argumentsEnabled = argumentsEnabled;
    }

    public RfClass getRfClass () {
        return rfClass;
    }

    public void setRfClass (RfClass rfClass) {
        this.rfClass = rfClass;
    }

    /**
     * Counterpart of the offset-based constructor, for building a provider of the same concrete
     * kind.
     */
    public abstract VlogSignaturesInsertConfigurationProvider createProvider (
            RfClass rfClass,
            List<? extends RfNamedElement> elements,
            DVTEditor editor,
            int offset,
            int indentLevel,
            boolean initializeArguments
    );

    /**
     * Counterpart of the end-of-class constructor, where the offset is taken from the class
     * declaration.
     */
    public abstract VlogSignaturesInsertConfigurationProvider createProvider (
            RfClass rfClass,
            List<? extends RfNamedElement> elements,
            DVTEditor editor,
            int indentLevel,
            boolean initializeArguments
    );

    /**
     * Returns the text for one argument, or null to leave it out; indent is non-zero only for the
     * element at index 0.
     */
    protected abstract String formatArgument (
            RfTypesResolver typesResolver,
            RfNamedElement contextClass,
            RfNamedElement entry,
            int indent);
    /**
     * Filters elements for both buildArgumentLines and buildLines.
     */
    protected abstract boolean isEligible (RfNamedElement element);
    /**
     * hasFollowing is true when a later eligible element exists in the same list.
     */
    protected abstract String formatLine (RfNamedElement element, int indent, boolean hasFollowing );

}
