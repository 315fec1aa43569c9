/*
 * Extracts the selected SystemVerilog text into a new module file and replaces the selection with
 * an instance of that module, all as one composite refactoring change. prepare binds the editor
 * and document. computeStatus then runs checkExtraction, whose source visitors record how each
 * signal is read or written inside and outside the selection. classifyFields and mergeFieldInfo
 * turn those records into input, output, warned-output and unchanged-declaration maps.
 * createModuleFile builds the module text, hands file creation to
 * QuickAssistMoveSelectionToNewFileProposal, and builds the instance text. mergeChanges joins both
 * changes into compositeChange, which buildChange performs. Subclasses decide how errors and
 * confirmation questions reach the user.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DVTDummyCreateFileChange;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.newfile.FormatNewFileContentPatternType;
import ro.evvono.dvt.wizards.newfile.QuickFixOrAssistType;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.quickassist.util.QuickAssistModuleHidsVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.search.new_engine.SignalReadWriteVisitor;

/**
 * Abstract base for the extract-to-module proposal. Subclasses implement showError and
 * askConfirmation. In TestHelper test mode, checkExtraction returns CANCEL before either hook is
 * reached.
 */
public abstract class QuickAssistExtractToModuleProposalCommon extends DVTAbstractQuickAssistProposal
{

    /**
     * Position of a signal occurrence relative to the selection, as computed by getLocation: IN
     * when the offset lies in the inclusive range from selectionStart to selectionEnd, OUT
     * otherwise.
     */
    private enum Location
    {
        IN, OUT
    }

    /**
     * Kind of access recorded for a signal at one location. mergeAccess and mergeFieldInfo combine
     * these values, and RW absorbs any later R or W.
     */
    private enum Access
    {
        R, RW, W, NONE
    }

    private String displayLabel;
    /**
     * Start offset of the selection in the trigger document; occurrences, declarations and
     * parameters are compared against it.
     */
    private int selectionStart;
    /**
     * End offset of the selection, treated as inclusive by every range check in this class, so an
     * occurrence exactly at this offset counts as inside.
     */
    private int selectionEnd;
    /**
     * The selected source text. It becomes the module body, and its length, not selectionEnd minus
     * selectionStart, sets the span that the instance text replaces.
     */
    private String selectedText;
    /**
     * Definition element that encloses the selection. Its parser path restricts declarations to
     * the same file, and its named element supplies parameters, fields and the visitors' root.
     */
    private RfDefElement targetElement;

    /**
     * File in which the assist was triggered; textChange edits this file.
     */
    protected IFile file3;
    /**
     * Set in prepare. It supplies the line separator (editor.getText()), the tab size, indentation
     * preferences and the parser path used by the text builders.
     */
    private DVTEditor editor;
    private IDocument document;
    /**
     * Created in createModuleFile. Its change is merged in computeStatus, and getResultText
     * supplies the final module name for the instance.
     */
    private QuickAssistMoveSelectionToNewFileProposal newFileProposal;
    /**
     * Path handed to the new-file proposal and to the recreated DVTDummyCreateFileChange; this
     * class only reads it, so it must be set before computeStatus runs.
     */
    protected String extractedFilePath;
    protected String extractedFileName;

    /**
     * If more than this many blocks are found, the confirmation message ends with a count of the
     * extra ones. For example, 12 blocks give "(... and 2 others)".
     */
    private static final int MAX_LISTED_BLOCKS = 10;
    /**
     * Common prefix of every marker comment this proposal writes into the source.
     */
    private static final String FIXME_PREFIX = "// FIXME (extract to module):";
    /**
     * Inserted above the declaration of each signal that is copied into the new module while its
     * old declaration stays behind.
     */
    private static final String FIXME_DANGLING_SIGNAL = FIXME_PREFIX + " Remove dangling signal";
    /**
     * Attached to a signal written both inside and outside the selection when no bit-slice sources
     * were recorded for it.
     */
    private static final String FIXME_UNKNOWN_DIRECTION = FIXME_PREFIX
                    + " Unable to reliably determine port direction (extracted signal had multiple drivers)";
    /**
     * Header line of the bit-slice warning built by buildBitSliceWarning.
     */
    private static final String FIXME_BUS_SLICES = FIXME_PREFIX
                    + " You should consider propagating only the required bit slices of this bus";
    /**
     * File-name pattern wrapped in escaped macro delimiters. It stands for the module name in both
     * the module text and the instance text until StrSubstitutor replaces it with the name from
     * the new-file proposal.
     */
    private static final String MODULE_NAME_PLACEHOLDER = new StringBuilder(DVTQuickAssistUtil.ESCAPED_OPEN_MACRO_DELIM)
                    .append(FormatNewFileContentPatternType.FILE_NAME.getPattern())
                    .append(DVTQuickAssistUtil.ESCAPED_CLOSE_MACRO_DELIM).toString();
    /**
     * Instance name: "u_" followed by the module name once the placeholder has been substituted.
     */
    private static final String INSTANCE_NAME = new StringBuilder("u_").append(MODULE_NAME_PLACEHOLDER).toString();
    private static final String INPUT_KEYWORD = "input";
    private static final String OUTPUT_KEYWORD = "output";
    /**
     * Pseudo direction for signals driven both inside and outside the selection. Declarations
     * print it as "output", and getPortType maps it to "reg".
     */
    private static final String WARNING_KEY = "WARNING";

    /**
     * Only stores the arguments; nothing is computed until prepare and computeStatus run.
     */
    protected QuickAssistExtractToModuleProposalCommon(String displayLabel, int selectionStart, int selectionEnd, String selectedText, RfDefElement targetElement,
                    IFile triggerFile)
    {
        super();
        this.displayLabel = displayLabel;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.selectedText = selectedText;
        this.targetElement = targetElement;
        this.file3 = triggerFile;
    }

    @Override
    protected void prepare(IDocument document) throws Exception
    {
        // triggerDocument is inherited state. The later builders read it for indents and line
        // offsets, so it must be set before computeStatus.
        triggerDocument = document;
        this.document = document;
        // Without an editor there is no line separator or tab size, so an error dialog is shown
        // and later steps cannot build text.
        editor = DVTUiUtils.getEditorForDocument(document);
        if (editor == null)
        {
            DVTQuickAssistUtil.showErrorDialog(this.displayLabel);
            return;
        }
    }

    @Override
    protected CreateChangeStatus computeStatus() throws Exception
    {
        // A non-OK status has already been reported or confirmed by the checks, so it is passed
        // through unchanged.
        CreateChangeStatus st = computeChangeStatus();
        if (st != CreateChangeStatus.OK)
        {
            // each problem related to extract to module has been reported when computing the changes
            return st;
        }
        // Change that creates the new module file and makes any edit at the insertion point.
        CompositeChange changeNewFileContent = newFileProposal.getChange2();
        // textChange is always a VlogTextFileChange here, because computeChangeStatus creates it
        // as one before any early return.
        compositeChange = mergeChanges((VlogTextFileChange) textChange, changeNewFileContent);
        // The replacement edit now lives inside compositeChange, which is what buildChange and
        // computeFiles read.
        textChange = null;
        return st;
    }

    /**
     * Merge the change to move selected content in a new file with the change of this proposal (the one that replaces
     * the selected content in a composite change)
     */
    private CompositeChange mergeChanges(VlogTextFileChange textChange, CompositeChange changeNewFileContent)
    {
        // Ordering matters: this proposal's replacement comes first, then any new-file edits on
        // the same file, then edits on other files. Each child is rebuilt as a fresh change object
        // carrying the original edit.
        CompositeChange change = new CompositeChange("Quick fix extract module");
        change.add(textChange);
        IFile theFile;
        DVTTextFileChange fileChange = null;
        for (Change fc : changeNewFileContent.getChildren())
        {
            theFile = ((DVTTextFileChange) fc).getFile();
            // Files are matched by absolute OS location, so a new-file edit on the trigger file is
            // grouped right after the selection replacement.
            if (theFile.getLocation().toOSString().equals(textChange.getFile().getLocation().toOSString()))
            {
                // First pass: the child is read as a VlogTextFileChange because it edits the same
                // source file.
                fileChange = new VlogTextFileChange(theFile.getLocation().toOSString(), theFile);
                fileChange.setEdit(((VlogTextFileChange) fc).getEdit());
                change.add(fileChange);
            }
        }
        for (Change fc : changeNewFileContent.getChildren())
        {
            fileChange = null;
            theFile = ((DVTTextFileChange) fc).getFile();
            // Second pass: every child that targets another file, in its original order.
            if (!theFile.getLocation().toOSString().equals(textChange.getFile().getLocation().toOSString()))
            {
                if (fc instanceof VlogTextFileChange)
                {
                    fileChange = new VlogTextFileChange(theFile.getLocation().toOSString(), theFile);
                    fileChange.setEdit(((VlogTextFileChange) fc).getEdit());
                }
                else
                {
                    if (fc instanceof DVTDummyCreateFileChange)
                    {
                        // The file-creation change is recreated with extractedFilePath as the path
                        // of the file to create.
                        fileChange = new DVTDummyCreateFileChange(theFile.getLocation().toOSString(), theFile, new Path(
                                        extractedFilePath));
                    }
                }
                change.add(fileChange);
            }
        }
        return change;
    }

    /**
     * Compute the change that is performed by this proposal
     */
    public final CreateChangeStatus computeChangeStatus() throws Exception
    {
        // The named element is the root that all source visitors in checkExtraction walk.
        RfNamedElement targetNamedElement = targetElement.getNamedElement();
        document = triggerDocument;
        // A fresh text change is created on every call, so a repeated computation does not reuse
        // edits from an earlier run.
        textChange = new VlogTextFileChange(file3.getProjectRelativePath().toOSString(), file3);
        if (targetNamedElement == null)
        {
            return CreateChangeStatus.ERROR;
        }
        // Signals whose occurrences carry no selects go in localSignalAccess; signals accessed
        // through bit or part selects go in inSignalAccess.
        Map<RfNamedElement, ModuleFieldInfo> localSignalAccess = new HashMap<>();
        Map<RfNamedElement, ModuleFieldInfo> inSignalAccess = new HashMap<>();
        // Result maps from signal to the comment text (possibly empty) placed before its port or
        // declaration.
        Map<RfNamedElement, String> unchangedSignalDecls = new HashMap<>();
        Map<RfNamedElement, String> inputSignals = new HashMap<>();
        Map<RfNamedElement, String> outputSignals = new HashMap<>();
        Map<RfNamedElement, String> warnSignals = new HashMap<>();
        // May show an error or ask for confirmation through the subclass hooks; any non-OK answer
        // stops the computation.
        CreateChangeStatus errorStatus = checkExtraction(targetNamedElement, localSignalAccess, inSignalAccess);
        if (errorStatus != CreateChangeStatus.OK)
        {
            return errorStatus;
        }
        // Fills the four result maps from the two access maps.
        classifyFields(localSignalAccess, inSignalAccess, unchangedSignalDecls, inputSignals, outputSignals, warnSignals);
        return createModuleFile(unchangedSignalDecls, inputSignals, outputSignals, warnSignals);
    }

    /**
     * Builds the new module file and replaces the selection with an instance of the new module
     */
    private CreateChangeStatus createModuleFile(Map<RfNamedElement, String> unchangedSignalDecls, Map<RfNamedElement, String> inputSignals,
                    Map<RfNamedElement, String> outputSignals, Map<RfNamedElement, String> warnSignals) throws Exception
    {
        // Indent of the selection's first line. It is stripped from body lines and reused when
        // formatting the instance text.
        String lineIndent = DVTDocumentUtils.getLineIndent(selectionStart, triggerDocument);
        // Declaration form of the parameter list, such as "parameter W = 8", joined by a comma and
        // line separator.
        String paramDecls = buildParameterList(false);
        // Declaration form of the port list, with direction, type, name and unpacked dimensions.
        String portDecls = buildPortList(false, inputSignals, outputSignals, warnSignals);
        String localDeclsVlog = "";
        if (unchangedSignalDecls != null && !unchangedSignalDecls.isEmpty())
        {
            // Signals declared before the selection and only used inside it are redeclared as
            // locals. Passing no direction makes each entry end with ";", and passing false for
            // insertTypes makes it use the field's DataType name.
            localDeclsVlog = buildPortEntries(unchangedSignalDecls, "", false, false);
        }
        String newFileContent = buildModuleBody(portDecls, paramDecls, localDeclsVlog, lineIndent);

        // format new file contents
        newFileContent = Utils.formatText(() -> new VlogSourceViewerConfiguration((VlogEditor) editor, false),
                        newFileContent,
                        null, "", false);

        // compute creation and refactoring of the content to be moved to the new file
        IFile fileToProcess = null;
        // Offset in the file being edited where the new-file proposal performs its insertion.
        int insertOffset = 0;
        // If the selection sits in an included file, the insertion goes into the including file at
        // the include line. Each missing link in the include chain cancels the assist.
        if (targetElement instanceof RfFileDef)
        {
            VlogMacroZone zone = ((RfFileDef) targetElement).getNamedElement().getMacroZone();
            if (zone == null)
            {
                return CreateChangeStatus.CANCEL;
            }

            VlogFileInstance instance = zone.getIncludedFile();
            if (instance == null)
            {
                return CreateChangeStatus.CANCEL;
            }

            VlogIncludingScope includingScope = instance.getIncludingScope();
            if (includingScope == null)
            {
                return CreateChangeStatus.CANCEL;
            }

            VlogFileInstance includingInstance = includingScope.getIncludingInstance();
            if (includingInstance == null)
            {
                return CreateChangeStatus.CANCEL;
            }

            fileToProcess = RfUtils.getFile(includingInstance, file3.getProject());
            int includeLineOffset = includingScope.getIncludingLine() - 1;
            insertOffset = DVTFileUtils.getInstance().getLineOffset(fileToProcess, includeLineOffset);
        }
        else
        {
            // Otherwise the insertion point is the start of the line where targetElement begins in
            // the trigger document, and fileToProcess stays null.
            IRegion li = triggerDocument.getLineInformationOfOffset(targetElement.getStartOffset());
            insertOffset = li.getOffset();
        }

        String insertionIndent = "";
        QuickFixOrAssistType type = QuickFixOrAssistType.EXTRACT_TO_MODULE_TYPE;
        newFileProposal = new QuickAssistMoveSelectionToNewFileProposal(insertOffset, insertionIndent, newFileContent,
                        this.file3, fileToProcess,
                        FormatNewFileContentPatternType.FILE_NAME, type, type.getPattern(), extractedFilePath, this.extractedFileName);
        // this change is added to compositeChange by the caller of
        // this method
        newFileProposal.prepare(document);
        // The new-file proposal computes its own change. Any non-OK status is returned before the
        // selection is touched.
        CreateChangeStatus st = newFileProposal.computeStatus();
        if (CreateChangeStatus.OK != st)
        {
            return st;
        }

        // Instance form of the ports: each port becomes ".name(name)", connecting a signal with
        // the same name in the enclosing scope.
        portDecls = buildPortList(true, inputSignals, outputSignals, warnSignals);
        // The instance header is "<name> #(params) u_<name> (ports);". Parameters are listed by
        // name only, so they are passed in order from the enclosing scope.
        String moduleDecl = buildModuleHeader(portDecls, buildParameterList(true), true).toString();
        // Maps the file-name pattern to the module name actually chosen by the new-file proposal.
        Map<String, String> map = DVTQuickAssistUtil.toMap(
                        Arrays.asList(FormatNewFileContentPatternType.FILE_NAME.getPattern()),
                        Arrays.asList(newFileProposal.getResultText()));
        // Replaces placeholder occurrences delimited by the escaped macro delimiters with the
        // chosen module name.
        String moduleDeclStr = StrSubstitutor.replace(moduleDecl, map, DVTQuickAssistUtil.ESCAPED_OPEN_MACRO_DELIM,
                        DVTQuickAssistUtil.ESCAPED_CLOSE_MACRO_DELIM);
        int instancePos = moduleDeclStr.indexOf(MODULE_NAME_PLACEHOLDER);
        moduleDeclStr = Utils.formatText(() -> new VlogSourceViewerConfiguration((VlogEditor) editor, false),
                        moduleDeclStr,
                        null, lineIndent, false);

        // Replaces exactly the selected text with the formatted instance declaration.
        ReplaceEdit replaceContent = new ReplaceEdit(selectionStart, selectedText.length(), moduleDeclStr);
        // A new MultiTextEdit root discards any edit set on textChange earlier.
        textChange.setEdit(new MultiTextEdit());
        // Registers the placeholder span as an edit region of the replacement.
        textChange.addEditRegion(replaceContent, new Region(instancePos, MODULE_NAME_PLACEHOLDER.length()));

        // also insert FIXME comment in the place of declaration
        if (unchangedSignalDecls == null)
        {
            return CreateChangeStatus.OK;
        }
        // sort by name for a stable order
        Set<RfNamedElement> sortedVars = new LinkedHashSet<>();
        // Sorting by name gives a stable order; the LinkedHashSet keeps that order for the inserts
        // below.
        unchangedSignalDecls.keySet().stream().sorted((RfNamedElement a, RfNamedElement b) -> a.getName().compareTo(b.getName()))
                        .forEach(einfo -> sortedVars.add(einfo));
        for (RfNamedElement vlogVar : sortedVars)
        {
            // Only fields declared in the same file as targetElement get the dangling-signal
            // marker, because the inserts use offsets in the trigger document.
            if (!(vlogVar instanceof RfField))
            {
                continue;
            }
            // place the FIXME comment in the block where the dangling signal is declared
            RfField vlogField = (RfField) vlogVar;
            RfDefElement fieldDecl = vlogField.getDeclaration();
            if (!targetElement.getParserPath().equals(fieldDecl.getParserPath()))
            {
                continue;
            }
            String declIndent = DVTDocumentUtils.getLineIndent(fieldDecl.getStartOffset(), triggerDocument);
            int fieldDeclLineNo = fieldDecl.getStartLine() - 1;
            // The text ends with the line separator, so the marker sits on its own line, indented
            // like the declaration.
            String text = declIndent + FIXME_DANGLING_SIGNAL + " '" + vlogField.getName() + "'" + editor.getText();
            InsertEdit replaceWarning = new InsertEdit(triggerDocument.getLineOffset(fieldDeclLineNo), text);
            textChange.addEdit(replaceWarning);
        }
        return CreateChangeStatus.OK;
    }

    /**
     * Builds the header text. With forInstance false it is "module <name> #(...) (...);"; with
     * true it is "<name> #(...) u_<name> (...);". The parameter block is left out when paramDecl
     * is empty. Port lines sit between the parentheses only when portDecls is not empty.
     */
    private StringBuilder buildModuleHeader(String portDecls, String paramDecl, boolean forInstance)
    {
        StringBuilder moduleDecl = new StringBuilder();
        String lineSep = editor.getText();
        moduleDecl.append(lineSep).append(forInstance ? "" : "module ")
                        .append(MODULE_NAME_PLACEHOLDER).append(" ");
        if (!paramDecl.isEmpty())
        {
            moduleDecl.append("#(").append(lineSep).append(paramDecl).append(lineSep).append(") ");
        }
        moduleDecl.append(forInstance ? new StringBuilder(INSTANCE_NAME).append(" ").toString() : "").append("(");
        if (!portDecls.isEmpty())
        {
            moduleDecl.append(lineSep).append(portDecls).append(lineSep);
        }
        moduleDecl.append(");").append(lineSep);
        return moduleDecl;
    }

    private String buildModuleBody(String portDecls, String paramDecl, String localDeclsVlog, String lineIndent)
    {
        String lineSep = editor.getText();
        int tabSize = editor.getTabSize();
        // Tabs are expanded to columns so that the indent and each body line are measured in the
        // same unit before stripping. For example, "\t" with tab size 4 becomes four spaces.
        String normalizedLineIndent = TextUtils.expandTabsToColumns(lineIndent, tabSize);
        // One indentation unit from the editor's preferences, with four spaces as the fallback
        // when none is returned.
        String indentUnit = TextUtils.makeIndent(
                editor.applyPreferences(VlogPlugin.getInstance().getLspPreferences()), tabSize);
        if (indentUnit == null)
        {
            indentUnit = "    ";
        }
        StringBuilder content = buildModuleHeader(portDecls, paramDecl, false);
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(localDeclsVlog);
        // The body is a leading separator, the local declarations, a separator, then the selected
        // text, split on the line separator. The leading separator yields an empty first line, and
        // each line gets one indent unit after the selection's own indent is stripped.
        for (String line : new StringBuilder(lineSep).append(contentBuilder.toString()).append(lineSep).append(selectedText)
                        .toString().split(lineSep))
        {
            String normalizedLine = TextUtils.expandTabsToColumns(line, tabSize);
            String reindentedLine = TextUtils.stripLeadingWhitespace(normalizedLine, normalizedLineIndent.length());
            content.append(indentUnit).append(reindentedLine).append(lineSep);
        }
        // The end label repeats the module name placeholder, so both ends are substituted
        // together.
        content.append("endmodule : ").append(MODULE_NAME_PLACEHOLDER).append(lineSep);
        return content.toString();
    }

    /**
     * Lists the parameters visible from the target's named element that the new module needs. It
     * returns an empty string if there is no target, no named element or no parameters.
     */
    private String buildParameterList(boolean forInstance)
    {
        StringBuilder portDecls = new StringBuilder();
        List<String> paramLst = new ArrayList<>();
        String lineSep = editor.getText();
        if (targetElement == null || targetElement.getNamedElement() == null)
        {
            return portDecls.toString();
        }
        List<RfField> parameters = targetElement.getNamedElement().getParametersWithPrefix("", 128, 2, 1);
        if (parameters == null || parameters.isEmpty())
        {
            return portDecls.toString();
        }
        for (RfField param : parameters)
        {
            // Parameters declared after the selection end are left out.
            if (param.getDeclaration() == null || param.getDeclaration().getStartOffset() > selectionEnd)
            {
                continue;
            }

            StringBuilder paramStr = new StringBuilder();
            RfDefElement paramDecl = param.getDeclaration();
            if (paramDecl == null)
            {
                continue;
            }

            int paramDeclOffset = paramDecl.getStartOffset();
            // Parameters declared inside the selection move with the selected text, so they are
            // not declared again. For example, with a selection from 100 to 200, a parameter at 50
            // is kept, while one at 150 or 250 is skipped.
            if (paramDeclOffset >= selectionStart && paramDeclOffset <= selectionEnd)
            {
                continue;
            }

            if (!forInstance)
            {
                // The declaration form adds the keyword and, below, any dimensions and the default
                // value; the instance form lists only the name.
                paramStr.append("parameter").append(" ");
            }
            paramStr.append(param.getName());
            if (!forInstance)
            {
                String packedDims = param.getUnpackedDimensionWithMacros();
                if (!packedDims.isEmpty())
                {
                    packedDims = paramStr.append(packedDims).toString();
                }
            }

            String initialValue = param.getInitialValue(false);
            if (initialValue == null || initialValue.isEmpty())
            {
                // A parameter without an initial value is given "0" as its default in the new
                // module.
                initialValue = "0";
            }

            if (!forInstance)
            {
                paramStr.append(new StringBuilder(" = ").append(initialValue).toString());
            }
            paramLst.add(paramStr.toString());
        }

        // A single parameter is returned as is; several are joined by a comma and the line
        // separator.
        String paramList = paramLst.size() == 1 ? paramLst.get(0)
                        : DVTStringUtil.joinArray(paramLst.toArray(), new StringBuilder(", ").append(lineSep).toString());

        return paramList.isEmpty() ? "" : paramList;
    }

    /**
     * Concatenates the three port groups. Inputs come under "// Inputs"; outputs and warned
     * outputs share one "// Outputs" header. A comma and line separator go between groups only
     * when text is already present.
     */
    private String buildPortList(boolean forInstance, Map<RfNamedElement, String> inLst, Map<RfNamedElement, String> outLst,
                    Map<RfNamedElement, String> outRegLst)
    {
        StringBuilder ports = new StringBuilder();
        String lineSep = editor.getText();
        // Indent of the selection line, used for the group header comments.
        String indent = DVTDocumentUtils.getLineIndent(selectionStart, triggerDocument);
        // build input ports
        String vlogPorts = buildPortEntries(inLst, INPUT_KEYWORD, forInstance, true);
        if (inLst != null && !inLst.isEmpty() && !vlogPorts.isEmpty())
        {
            ports.append(new StringBuilder(indent).append("// Inputs").append(lineSep).toString());
            ports.append(vlogPorts);
        }

        // build output ports
        if (outLst != null && !outLst.isEmpty())
        {
            vlogPorts = buildPortEntries(outLst, OUTPUT_KEYWORD, forInstance, true);
            if (!ports.toString().isEmpty() && !vlogPorts.isEmpty())
            {
                ports.append(new StringBuilder(", ").append(lineSep).toString());
            }

            if (!vlogPorts.isEmpty())
            {
                ports.append(new StringBuilder(indent).append("// Outputs").append(lineSep).toString());
            }
            ports.append(vlogPorts);
        }

        // build output ports for signals that are driven both inside and outside the selection
        if (outRegLst != null && !outRegLst.isEmpty())
        {
            vlogPorts = buildPortEntries(outRegLst, WARNING_KEY, forInstance, true);
            if (!ports.toString().isEmpty() && !vlogPorts.isEmpty())
            {
                ports.append(new StringBuilder(", ").append(lineSep).toString());
            }
            // Warned outputs get their own "// Outputs" header only when there were no plain
            // outputs to carry it.
            if ((outLst == null || outLst.isEmpty()) && !vlogPorts.isEmpty())
            {
                ports.append(new StringBuilder(indent).append("// Outputs").append(lineSep).toString());
            }
            ports.append(vlogPorts);
        }

        return ports.toString();
    }

    /**
     * Formats the entries of one group in name order. Entries whose key is not an RfField, or has
     * no declaration, are skipped. The map value, when not empty, is emitted as comment lines
     * before the entry.
     */
    private String buildPortEntries(Map<RfNamedElement, String> lst, String direction, boolean forInstance, boolean insertTypes)
    {
        List<String> portLst = new ArrayList<>();
        String lineSep = editor.getText();
        if (lst == null)
        {
            return "";
        }

        // sort by name for a stable order
        Set<RfNamedElement> sortedVars = new LinkedHashSet<>();
        lst.keySet().stream().sorted((RfNamedElement a, RfNamedElement b) -> a.getName().compareTo(b.getName()))
                        .forEach(einfo -> sortedVars.add(einfo));

        for (RfNamedElement vlogVar : sortedVars)
        {
            StringBuilder port = new StringBuilder();
            if (!(vlogVar instanceof RfField))
            {
                continue;
            }
            RfField field = (RfField) vlogVar;
            RfDefElement fieldDecl = field.getDeclaration();
            if (fieldDecl == null)
            {
                continue;
            }

            if (!lst.get(vlogVar).isEmpty())
            {
                port.append(lst.get(vlogVar)).append(lineSep);
            }
            // Only the declaration form has a direction keyword; WARNING_KEY is printed as
            // "output".
            if (!forInstance)
            {
                if (direction.equals(WARNING_KEY))
                {
                    port.append(OUTPUT_KEYWORD).append(" ");
                }
                else
                {
                    port.append(direction).append(" ");
                }
            }

            // Finds the nearest enclosing module, interface, program, checker or generate block of
            // the field's declaration; a field with none is skipped.
            RfChecker checker = null;
            Set<Class<?>> constraints = new HashSet<>();
            constraints.add(RfModule.class);
            constraints.add(RfInterface.class);
            constraints.add(RfProgram.class);
            constraints.add(RfProgram.class);
            constraints.add(RfChecker.class);
            constraints.add(RfGenerateBlock.class);
            RfDefElement enclosingDecl = VlogQuickFixUtil.getInstance().findEnclosingDeclaration(fieldDecl, constraints);
            if (enclosingDecl == null)
            {
                continue;
            }

            // A field declared under a different enclosing element is kept only when the target's
            // argument list is null or contains it.
            List<RfField> args = targetElement.getArgumentsWithPrefix("", 2);
            if (!enclosingDecl.equals(targetElement) && args != null && !args.contains(field))
            {
                continue;
            }

            if (!forInstance)
            {
                if (insertTypes)
                {
                    // Port types come from getPortType. The whitespace cleanup tightens ranges: "[
                    // 7 : 0 ]" becomes "[7:0]" after the four replacements.
                    String type = getPortType(field, direction);
                    port.append(StringUtils.normalizeSpace(type)
                                    .replace("[ ", "[")
                                    .replace(": ", ":")
                                    .replace(" :", ":")
                                    .replace(" ]", "]"))
                                    .append(" ");
                }
                else
                {
                    DataType type = field.getDataType();
                    String typeStr = "logic";
                    // In Verilog syntax no default type name is passed to the DataType; otherwise
                    // "logic" is used as the default.
                    String defaultType = VlogQuickFixUtil.getInstance().isVerilogSyntax(getSyntax()) ? null : "logic";
                    if (type != null)
                    {
                        typeStr = type.getTypeNameWithParamAssignments(defaultType, field.getDeclaration().getParserPath(), true, false);
                    }
                    typeStr = StringUtils.normalizeSpace(typeStr)
                                    .replace("[ ", "[")
                                    .replace(": ", ":")
                                    .replace(" :", ":")
                                    .replace(" ]", "]");
                    port.append(typeStr).append(" ");
                }
            }

            String portName = field.getName();
            if (forInstance)
            {
                // The instance connects each port to the signal of the same name, for example
                // ".clk(clk)".
                port.append("." + portName).append("(").append(portName).append(")");
            }
            else
            {
                port.append(portName);
            }
            if (!forInstance)
            {
                // Unpacked dimensions follow the name and get the same whitespace cleanup as
                // types.
                String unpackedDims = field.getUnpackedDimensionWithMacros();
                String normalizedDims = StringUtils.normalizeSpace(unpackedDims)
                                .replace("[ ", "[")
                                .replace(": ", ":")
                                .replace(" :", ":")
                                .replace(" ]", "]");
                if (!unpackedDims.isEmpty())
                {
                    port.append(" ").append(normalizedDims);
                }
            }
            // An empty direction marks local declarations, which must be standalone statements.
            if (direction.isEmpty())
            {
                // local declarations (no direction) end with a semicolon
                port.append(new StringBuilder(";").append(lineSep).toString());
            }
            portLst.add(port.toString());
        }

        // Local declarations already end in a separator and are concatenated; ports are joined by
        // a comma and line separator. One entry is returned alone, and no entries give an empty
        // string.
        String portList = portLst.size() == 1 ? portLst.get(0)
                        : direction.isEmpty() ? DVTStringUtil.joinArray(portLst.toArray(), "")
                                        : DVTStringUtil.joinArray(portLst.toArray(), new StringBuilder(", ").append(lineSep).toString());
        return portList;
    }

    /**
     * Picks the declared type text for a port. For a list type, the packed dimensions are kept and
     * its element type is examined. A predefined element type becomes "wire" for input, "reg" for
     * output or warned output, and "logic" otherwise, for example "wire [7:0]". Other types use
     * the DataType name, and "logic" is the last fallback.
     */
    private String getPortType(RfField field, String direction)
    {
        IRfNamedElement accessType = field.getAssociatedType();
        String packedDims = "";

        if (accessType instanceof RfListType)
        {
            packedDims = ((RfListType) accessType).getPackedDimensionWithMacros();
            accessType = ((RfListType) accessType).getAssociatedType();
        }

        if (accessType != null && accessType.isPredefined())
        {
            String portType = INPUT_KEYWORD.equals(direction) ? "wire"
                            : WARNING_KEY.equals(direction) || OUTPUT_KEYWORD.equals(direction)
                                            ? "reg" : "logic";
            portType = new StringBuilder(portType).append(" ").append(packedDims).toString();
            return portType;
        }

        DataType type = field.getDataType();
        if (type != null)
        {
            return type.getTypeNameWithParamAssignments(field.getDeclaration().getParserPath(), true, false);
        }

        return "logic";
    }

    /**
     * Collects the accesses of the signals used in the selection and checks that the selection can be extracted:
     * elements declared inside the selection must not be referenced elsewhere in the module, and the user confirms the
     * extraction when other blocks involve only signals connected to the new module.
     * 
     * @return {@link CreateChangeStatus#CANCEL} if the selection cannot or should not be extracted
     */
    private CreateChangeStatus checkExtraction(RfNamedElement targetNamedElement, Map<RfNamedElement, ModuleFieldInfo> localVarHids,
                    Map<RfNamedElement, ModuleFieldInfo> accessedOutsideFileHids)
    {

        // detect elements (signals) declared inside the selection and accessed outside the selected region
        QuickAssistModuleHidsVisitor idsVisitor = new QuickAssistModuleHidsVisitor(selectionStart, selectionEnd,
                        targetElement.getParserPath());
        // The first visitor collects, relative to the selection, the instance elements, the
        // in-range elements, all identifier matches and the elements used by each action block.
        targetNamedElement.visitHidObject(null, idsVisitor);

        // also consider instances
        Set<RfNamedElement> instanceElements = idsVisitor.getInstanceElements();
        // Any element in the visitor's instance set whose declaration lies in the selection blocks
        // the extraction.
        for (RfNamedElement instance : instanceElements)
        {
            if (isDeclaredInSelection(instance))
            {
                // In test mode no dialog is shown and the extraction is cancelled.
                if (TestHelper.isTestMode())
                {
                    return CreateChangeStatus.CANCEL;
                }

                // The error names the element's kind, or "Element" when the kind has no name.
                String kindName = RfKind.of(instance).getName();
                if (kindName == null || kindName.isEmpty())
                {
                    kindName = "Element";
                }
                String kindStr = DVTStringUtil.capitalize(kindName);

                String msg = new StringBuilder(kindStr).append(" '").append(instance.getFullNameLabel())
                                .append("' is defined inside the selected region and referenced elsewhere in the module.").toString();
                showError("Unable to extract selection", msg);
                return CreateChangeStatus.CANCEL;
            }
        }

        Set<RfNamedElement> inRangeElements = idsVisitor.getInRangeElements();
        Set<? extends HidMatch> hids = idsVisitor.getMatches();

        // Detect which of these elements are read or written in the selection
        IdentityHashMap<Hid, HidMatch> matches = new IdentityHashMap<>();
        // Only matches of in-range elements are kept. Keys compare by object identity, so separate
        // Hid objects stay distinct even when they are equal.
        hids.stream().filter(hidMatch -> inRangeElements.contains(hidMatch.getHid().getElement()))
                        .forEach(hidMatch -> matches.put(hidMatch.getHid(), hidMatch));
        // Marks each kept match as read, written or both.
        SignalReadWriteVisitor hidsRWVisitor = new SignalReadWriteVisitor(matches);
        targetNamedElement.visitHidObject(null, hidsRWVisitor);
        // occurrences with no read/write kind that are not on a declaration line are treated as reads
        for (HidMatch matchObj : matches.values())
        {
            // A match with no read or write kind, on an element that can be read or written and
            // not on its declaration line, is recorded as a read.
            if (RfReferencesUtils.canBeReadOrWritten(matchObj.getHid().getElement())
                            && matchObj.getRWKind() == RWKind.NONE
                            && isNotDeclarationSite(matchObj))
            {
                matchObj.setReadOccurrence(matchObj.getHid().getOccurrence());
            }
        }

        // Finds fields assigned at their declaration and operator assignments that reference
        // elements outside the selection.
        QuickAssistModuleAssignVisitor assignmentsVisitor = new QuickAssistModuleAssignVisitor(selectionStart, selectionEnd,
                        targetElement.getParserPath());
        targetNamedElement.visitHidObject(null, assignmentsVisitor);
        List<IHid> assignedHids = assignmentsVisitor.getFieldsAssignedAtDeclaration();
        Set<RfNamedElement> assignedFields = new LinkedHashSet<>();
        for (IHid assignedHid : assignedHids)
        {
            // Assigned identifiers are resolved to fields by name in the target's scope; names
            // with no field are ignored.
            List<RfField> fields = targetElement.getNamedElement().getFieldsWithPrefix(assignedHid.getName(), 1, 1,
                            IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (fields == null || fields.isEmpty())
            {
                continue;
            }
            for (RfField field : fields)
            {
                assignedFields.add(field);
            }
        }
        // visit to collect hids for port connections
        QuickAssistModulePortConnectionVisitor portConnectionVisitor = new QuickAssistModulePortConnectionVisitor(matches);
        // Visits port connections using the same match map, so its results land on the same
        // HidMatch objects.
        targetNamedElement.visitHidObject(null, portConnectionVisitor);

        // Finds assign statements and always blocks outside the selection that involve only
        // selected signals, keyed by 1-based line.
        Map<Integer, String> coAssignmentLines = collectBlockingLines(inRangeElements, assignmentsVisitor.getElementsReferencedOutsideSelectionByAssign(),
                        idsVisitor.getBlockElements());
        if (!coAssignmentLines.isEmpty())
        {
            if (TestHelper.isTestMode())
            {
                return CreateChangeStatus.CANCEL;
            }

            String moreBlocks = coAssignmentLines.size() > MAX_LISTED_BLOCKS
                            ? new StringBuilder("\n\t(... and ").append(coAssignmentLines.size() - MAX_LISTED_BLOCKS).append(" others)").toString()
                            : "";
            // The message lists the found blocks as "kind @ line N", ordered by line, and the user
            // decides whether to go on.
            CreateChangeStatus answer = askConfirmation(new StringBuilder("The following blocks involve only signals directly connected to the newly extracted module:\n\n\t")
                            .append(coAssignmentLines.entrySet().stream().limit(5)
                                            .sorted((Map.Entry<Integer, String> e1, Map.Entry<Integer, String> e2) -> e1.getKey().compareTo(e2.getKey()))
                                            .map(entry -> new StringBuilder(entry.getValue()).append(" @ line ").append(entry.getKey()).toString())
                                            .collect(Collectors.joining("\n\t")))
                            .append(moreBlocks)
                            .append("\n\nExtract anyway?").toString());
            if (answer == CreateChangeStatus.CANCEL)
            {
                return CreateChangeStatus.CANCEL;
            }
        }
        // Converts the collected matches into per-signal access records in the two caller maps.
        updateFieldInfo(matches, assignedFields, localVarHids, accessedOutsideFileHids);

        return CreateChangeStatus.OK;
    }

    /**
     * Shows an error to the user; used when an element declared in the selection blocks
     * extraction.
     */
    protected abstract void showError(String title, String msg);

    /**
     * Asks the user a yes/no question; a CANCEL result stops the extraction.
     */
    protected abstract CreateChangeStatus askConfirmation(String msg);

    /**
     * Returns a map from 1-based line number to a label ("assign" or "always block"). Constructs
     * are included only if every element they use is among the selected elements and their offset
     * is outside the selection. An empty element set counts as using only selected elements.
     */
    private Map<Integer, String> collectBlockingLines(Set<RfNamedElement> selectedElements, Map<RfHidOperator, Set<IRfNamedElement>> operatorAssignments,
                    Map<RfActionBlock, Set<RfNamedElement>> blockElements)
    {
        Map<Integer, String> coAssignmentLines = new HashMap<>();
        try
        {
            Set<RfHidOperator> visited = new LinkedHashSet<>(operatorAssignments.keySet());
            for (RfHidOperator hid : visited)
            {
                Set<IRfNamedElement> elements = operatorAssignments.get(hid);
                boolean onlySelectedElements = true;
                for (IRfNamedElement element : elements)
                {
                    if (selectedElements.contains(element))
                    {
                        continue;
                    }
                    onlySelectedElements = false;
                }
                if (!onlySelectedElements)
                {
                    continue;
                }
                int hidOffset = hid.getOccurrence().getOffset();
                if (hidOffset >= selectionStart && hidOffset <= selectionEnd)
                {
                    continue;
                }
                coAssignmentLines.put(triggerDocument.getLineOfOffset(hidOffset) + 1, "assign");
            }

            // also report blocks that involve only selected elements
            Set<RfActionBlock> visitedBlocks = new LinkedHashSet<>(blockElements.keySet());
            for (RfNamedElement block : visitedBlocks)
            {
                Set<RfNamedElement> elements = blockElements.get(block);
                boolean onlySelectedElements = true;
                for (IRfNamedElement element : elements)
                {
                    if (selectedElements.contains(element))
                    {
                        continue;
                    }
                    onlySelectedElements = false;
                }
                if (!onlySelectedElements)
                {
                    continue;
                }
                int offset = block.getOffset();
                if (block instanceof RfActionBlock && ((RfActionBlock) block).isAlways())
                {
                    // For always blocks, the reported offset is moved to the "always" token found
                    // by indexOfTokenSimple.
                    offset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(triggerDocument, "always", 0, offset, false);
                }
                if (offset >= selectionStart && offset <= selectionEnd)
                {
                    continue;
                }
                coAssignmentLines.put(triggerDocument.getLineOfOffset(offset) + 1, "always block");
            }

            return coAssignmentLines;
        }
        catch (BadLocationException e)
        {
            // A bad offset is logged, and the lines collected so far are still returned.
            DVTLogger.INSTANCE.logError(e);
        }

        return coAssignmentLines;
    }

    /**
     * Records, for each matched HID, whether it occurs inside or outside the selection and how the referenced element
     * is accessed there. Elements accessed through selects go to accessedOutsideFileHids together with the used bit
     * slices, the others go to localVarHids.
     */
    public void updateFieldInfo(IdentityHashMap<Hid, HidMatch> matches, Set<RfNamedElement> assignedFields, Map<RfNamedElement, ModuleFieldInfo> localVarHids,
                    Map<RfNamedElement, ModuleFieldInfo> accessedOutsideFileHids)
    {
        // Fields assigned outside the selection are marked as written OUT, and an entry is
        // created in localVarHids when none exists yet.
        for (RfNamedElement theField : assignedFields)
        {
            // Fields assigned at declaration get a write outside the selection. This replaces any
            // earlier OUT access, and a record is created if none existed.
            ModuleFieldInfo info = localVarHids.get(theField);
            if (info == null)
            {
                info = new ModuleFieldInfo();
            }
            info.putAccess(Location.OUT, Access.W);
            localVarHids.put(theField, info);
        }
        for (Hid hid : matches.keySet())
        {
            IRfNamedElement hidElement = hid.getElement();
            if (hidElement == null)
            {
                continue;
            }
            // NONE is the fallback that mergeAccess uses when the match has no read or write kind.
            Access access = Access.NONE;
            Location fieldLocation = getLocation(hid.getOccurrence().getOffset());
            HidAccess firstAccess = hid.getFirstAccess();
            // An occurrence with an access (selects) is recorded in the select map together with
            // its slice text; one without goes in the local map.
            if (firstAccess != null)
            {
                ModuleFieldInfo info = accessedOutsideFileHids.get(hidElement);
                if (info == null)
                {
                    info = new ModuleFieldInfo();
                }
                List<IHidObject> sources = firstAccess.getSelects();
                // An access with no select list is not recorded at all.
                if (sources == null)
                {
                    continue;
                }
                // gather information about the bit slices of the signal used within the module
                StringJoiner joiner = new StringJoiner("");
                for (IHidObject source : sources)
                {
                    String sliceStr = source.toString();
                    // Sources not already in brackets are wrapped. For example, "3" becomes "[3]",
                    // "[7:4]" stays as it is, and together they join to "[3][7:4]".
                    if (sliceStr.length() > 0 && sliceStr.charAt(0) != '[')
                    {
                        sliceStr = new StringBuilder("[").append(sliceStr).append("]").toString();
                    }
                    joiner.add(sliceStr);
                }
                info.addSource(fieldLocation, joiner.toString());
                accessedOutsideFileHids.put((RfNamedElement) hidElement, info);
                // info is already in the map, so updating it afterwards is still visible through
                // the map.
                info.putAccess(fieldLocation, mergeAccess(fieldLocation, access, info.getAccessByLocation(), hid, matches));
            }
            else
            {
                ModuleFieldInfo info = localVarHids.get(hidElement);
                if (info == null)
                {
                    info = new ModuleFieldInfo();
                }
                Map<Location, Access> accessByLocation = info.getAccessByLocation();
                if (accessByLocation == null)
                {
                    accessByLocation = new EnumMap<>(Location.class);
                }
                accessByLocation.put(fieldLocation, mergeAccess(fieldLocation, access, accessByLocation, hid, matches));
                localVarHids.put((RfNamedElement) hidElement, info);
            }
        }
    }

    /**
     * Inclusive on both ends. For example, with a selection from 100 to 200, offset 200 is IN and
     * 201 is OUT.
     */
    private Location getLocation(int varOffset)
    {
        Location occuranceLocationToReturn;
        if (varOffset >= selectionStart && varOffset <= selectionEnd)
        {
            occuranceLocationToReturn = Location.IN;
        }
        else
        {
            occuranceLocationToReturn = Location.OUT;
        }
        return occuranceLocationToReturn;
    }

    /**
     * Combines the access of one match with the access already recorded at its location. No
     * previous value gives the current one; a current NONE or a previous RW keeps the previous
     * one; R combined with W gives RW. The match is looked up in the map the Hid came from, so it
     * is present.
     */
    private Access mergeAccess(Location location, Access access, Map<Location, Access> accessByLocation, Hid hid,
                    IdentityHashMap<Hid, HidMatch> matches)
    {
        Access currentAccess;
        HidMatch hidMatch = matches.get(hid);
        if (hidMatch.getRWKind().equals(RWKind.READ))
        {
            currentAccess = Access.R;
        }
        else if (hidMatch.getRWKind().equals(RWKind.WRITE))
        {
            currentAccess = Access.W;
        }
        else if (hidMatch.getRWKind().equals(RWKind.READ_WRITE))
        {
            currentAccess = Access.RW;
        }
        else
        {
            currentAccess = access;
        }
        Access previousAccess = accessByLocation.get(location);
        if (previousAccess == null)
        {
            return currentAccess;
        }
        if (currentAccess.equals(Access.NONE))
        {
            return previousAccess;
        }
        if (previousAccess.equals(Access.RW))
        {
            return previousAccess;
        }
        if (previousAccess.equals(currentAccess))
        {
            return currentAccess;
        }
        if (previousAccess.equals(Access.R) && currentAccess.equals(Access.W)
                        || previousAccess.equals(Access.W) && currentAccess.equals(Access.R))
        {
            currentAccess = Access.RW;
        }
        return currentAccess;
    }

    /**
     * Classify variables declared before, inside or after the selection<br/>
     * <b>variables declared in the selection, but used and/or accessed outside the selection are not handled here</b>
     * 
     * @param localVarHids
     * @param accessedOutsideFileHids
     * @param unchangedSignalDecls
     *            signals declared before the selection and not accessed outside it
     * @param inputSignals
     *            signals that become input ports
     * @param outputSignals
     *            signals written inside the selection that become output ports
     * @param outRegLst
     *            signals written both inside and outside the selection
     */
    public void classifyFields(Map<RfNamedElement, ModuleFieldInfo> localVarHids, Map<RfNamedElement, ModuleFieldInfo> accessedOutsideFileHids,
                    Map<RfNamedElement, String> unchangedSignalDecls, Map<RfNamedElement, String> inputSignals, Map<RfNamedElement, String> outputSignals,
                    Map<RfNamedElement, String> outRegLst)
    {
        // mergeFieldInfo runs first. It folds select-based records into the local ones and
        // directly classifies signals that only appear with selects.
        Set<RfNamedElement> sortedVars = new LinkedHashSet<>();
        mergeFieldInfo(localVarHids, accessedOutsideFileHids, unchangedSignalDecls, inputSignals, outputSignals, outRegLst);
        sortedVars.addAll(localVarHids.keySet());
        ModuleFieldInfo info;
        Map<Location, Access> accessByLocation;
        Access modSignalAccessInFile;
        Access modSignalAccessOutsideFile;
        for (RfNamedElement element : sortedVars)
        {
            // skip instances and design elements
            if (element instanceof IRfInstanceElement || element instanceof IRfDesignElement)
            {
                continue;
            }
            // skip variables of functions declared before the selection
            if (element.getEnclosingScope() instanceof RfFunction)
            {
                RfDefElement declaration2 = ((RfFunction) element.getEnclosingScope()).getDeclaration();
                if (declaration2 instanceof RfFunctionDef)
                {
                    if (((RfFunctionDef) declaration2).getStartOffset() < selectionStart)
                    {
                        continue;
                    }
                }
            }

            // Parameters are handled by buildParameterList instead.
            if (element instanceof IRfFieldElement && ((IRfFieldElement) element).isParameter())
            {
                continue;
            }

            info = localVarHids.get(element);
            if (info == null)
            {
                continue;
            }
            accessByLocation = info.getAccessByLocation();
            RfDefElement declaration = element.getDeclaration();
            if (declaration == null)
            {
                continue;
            }
            // input ports accessed in the selection stay input ports, without a warning comment
            if (declaration instanceof RfPortDef && accessByLocation.containsKey(Location.IN) && ((RfPort) element).getDirectionString().equals(INPUT_KEYWORD))
            {
                inputSignals.put(element, "");
                continue;
            }
            // not accessed outside the selection and declared before it
            if (!accessByLocation.containsKey(Location.OUT) && declaration.getStartInfo().getOffset() < selectionStart
                            && !(declaration instanceof RfPortDef))
            {
                unchangedSignalDecls.put(element, "");
                continue;
            }
            // move port declarations to new file and also add warnings where applies
            if (!accessByLocation.containsKey(Location.OUT) && !(declaration instanceof RfPortDef))
            {
                continue;
            }

            if (element instanceof RfField)
            {
                RfField vlogVariable = (RfField) element;
                // determine port connections
                String portConnVlogWarning = buildBitSliceWarning(vlogVariable, info);
                modSignalAccessInFile = accessByLocation.get(Location.IN);
                if (modSignalAccessInFile == null)
                {
                    // A signal not accessed inside the selection needs no port.
                    continue;
                }
                // Only read inside becomes an input port.
                if (modSignalAccessInFile.equals(Access.R))
                {
                    inputSignals.put(vlogVariable, "");
                }
                else if (modSignalAccessInFile.equals(Access.W) || modSignalAccessInFile.equals(Access.RW))
                {
                    modSignalAccessOutsideFile = accessByLocation.get(Location.OUT);
                    // Written inside and read outside becomes a plain output.
                    if (Access.R.equals(modSignalAccessOutsideFile))
                    {
                        outputSignals.put(vlogVariable, portConnVlogWarning);
                    }
                    else if (Access.W.equals(modSignalAccessOutsideFile) || Access.RW.equals(modSignalAccessOutsideFile))
                    {
                        String vlogComment = "";
                        if (info.getSourcesByLocation() == null || info.getSourcesByLocation().isEmpty())
                        {
                            vlogComment = new StringBuilder(DVTDocumentUtils.getLineIndent(selectionStart, triggerDocument))
                                            .append(FIXME_UNKNOWN_DIRECTION)
                                            .toString();
                        }
                        else
                        {
                            vlogComment = buildBitSliceWarning(vlogVariable, info);
                        }
                        outRegLst.put(vlogVariable, vlogComment);
                    }
                    else
                    {
                        // A port of the enclosing module written inside and not accessed outside
                        // still becomes an output.
                        if (declaration instanceof RfPortDef)
                        {
                            if (modSignalAccessOutsideFile == null || Access.NONE.equals(modSignalAccessOutsideFile))
                            {
                                outputSignals.put(vlogVariable, portConnVlogWarning);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merge local variables info with variables info for signals accessed outside module<br/>
     * <b>If necessary, old states of module signals are updated</b>
     * 
     * @param localSignalAccess
     * @param inSignalAccess
     */
    private void mergeFieldInfo(Map<RfNamedElement, ModuleFieldInfo> localSignalAccess, Map<RfNamedElement, ModuleFieldInfo> inSignalAccess,
                    Map<RfNamedElement, String> unchangedSignalDecls, Map<RfNamedElement, String> inputSignals,
                    Map<RfNamedElement, String> outputSignals, Map<RfNamedElement, String> outRegLst)
    {

        // Iterates over a copy of the keys. Signals present in both maps have their access merged
        // into the local record and are classified later by classifyFields; the others are
        // classified here.
        for (RfNamedElement var : new LinkedHashSet<>(inSignalAccess.keySet()))
        {
            if (localSignalAccess.containsKey(var))
            {
                ModuleFieldInfo inVlogVar = inSignalAccess.get(var);
                if (inVlogVar == null)
                {
                    continue;
                }
                ModuleFieldInfo info = localSignalAccess.get(var);
                if (info == null)
                {
                    continue;
                }
                Map<Location, Access> accessByLocation = info.getAccessByLocation();
                // Per location, a missing value is copied over; either side being RW, or R meeting
                // W, gives RW. The local record takes the select map's slice sources.
                for (Map.Entry<Location, Access> element : inVlogVar.getAccessByLocation().entrySet())
                {
                    Location loc = element.getKey();
                    Access prevSignalAccess = accessByLocation.get(loc);
                    info.setSourcesByLocation(inVlogVar.getSourcesByLocation());
                    if (prevSignalAccess == null)
                    {
                        accessByLocation.put(loc, element.getValue());
                        info.setSourcesByLocation(inVlogVar.getSourcesByLocation());
                        continue;
                    }

                    Access signalAccess = element.getValue();
                    if (signalAccess.equals(Access.RW) || prevSignalAccess.equals(Access.RW))
                    {
                        accessByLocation.put(loc, Access.RW);
                        info.setSourcesByLocation(inVlogVar.getSourcesByLocation());
                    }

                    if (signalAccess.equals(prevSignalAccess))
                    {
                        continue;
                    }
                    if (signalAccess.equals(Access.R) && prevSignalAccess.equals(Access.W)
                                    || signalAccess.equals(Access.W) && prevSignalAccess.equals(Access.R))
                    {
                        accessByLocation.put(loc, Access.RW);
                        info.setSourcesByLocation(inVlogVar.getSourcesByLocation());
                    }
                }
            }
            else
            {
                ModuleFieldInfo inVlogVar = inSignalAccess.get(var);
                Map<Location, Access> accessByLocation = inVlogVar.getAccessByLocation();
                // A signal with no access inside the selection gets no port.
                Access modSignalAccess = accessByLocation.get(Location.IN);
                if (modSignalAccess == null)
                {
                    continue;
                }
                RfDefElement declaration = var.getDeclaration();
                // determine port connections
                if (declaration instanceof RfPortDef && ((RfPort) var).getDirectionString().equals(INPUT_KEYWORD))
                {
                    inputSignals.put(var, "");
                    continue;
                }

                Access modSignalAccessOutsideMap = accessByLocation.get(Location.OUT);
                // Accessed outside, or a port of the enclosing module: classified like
                // classifyFields, except that warned outputs always get the slice warning.
                if (modSignalAccessOutsideMap != null && !modSignalAccessOutsideMap.equals(Access.NONE) || declaration instanceof RfPortDef)
                {
                    // determine port connections
                    if (!(var instanceof RfField))
                    {
                        continue;
                    }
                    RfField vlogVariable = (RfField) var;
                    String portConnVlogWarning = buildBitSliceWarning(vlogVariable, inVlogVar);
                    if (Access.R.equals(modSignalAccess))
                    {
                        inputSignals.put(vlogVariable, "");
                    }
                    else if (Access.W.equals(modSignalAccess) || Access.RW.equals(modSignalAccess))
                    {

                        if (Access.R.equals(modSignalAccessOutsideMap))
                        {
                            outputSignals.put(vlogVariable, portConnVlogWarning);
                        }
                        else if (Access.W.equals(modSignalAccessOutsideMap) || Access.RW.equals(modSignalAccessOutsideMap))
                        {
                            outRegLst.put(vlogVariable, portConnVlogWarning);
                        }
                        else
                        {
                            if (declaration instanceof RfPortDef)
                            {
                                if (modSignalAccessOutsideMap == null || Access.NONE.equals(modSignalAccessOutsideMap))
                                {
                                    outputSignals.put(vlogVariable, portConnVlogWarning);
                                }
                            }
                        }
                    }
                }
                else
                {
                    ModuleFieldInfo info = localSignalAccess.get(var);
                    if (info == null)
                    {
                        info = new ModuleFieldInfo();
                    }
                    info.setAccessByLocation(accessByLocation);
                    // Neither accessed outside nor a port: its declaration is copied into the
                    // module as a local.
                    unchangedSignalDecls.put(var, "");
                }

            }
        }

        return;
    }

    private String buildBitSliceWarning(RfField vlogVariable, ModuleFieldInfo inVlogVar)
    {
        Map<Location, Set<String>> hidsUsed = inVlogVar.getSourcesByLocation();
        String vlogWarning = "";
        if (hidsUsed == null)
        {
            return vlogWarning;
        }
        Set<String> sourcesUsedInside = hidsUsed.get(Location.IN);
        if (sourcesUsedInside == null)
        {
            return vlogWarning;
        }
        String indent = DVTDocumentUtils.getLineIndent(selectionStart, triggerDocument);
        String sliceSources = sourcesUsedInside.stream()
                        .sorted()
                        .map(etext -> new StringBuilder(indent).append("//   ").append(vlogVariable.getName()).append(etext).toString())
                        .collect(Collectors.joining(editor.getText()));
        vlogWarning = new StringBuilder(indent)
                        .append(FIXME_BUS_SLICES)
                        .append(editor.getText())
                        .append(indent)
                        .append("// Referenced in the extracted selection are:\n")
                        .append(sliceSources)
                        .toString();

        return vlogWarning;
    }

    /**
     * Returns null when the editor, target, project or parser path is missing; buildPortEntries
     * passes the result to isVerilogSyntax.
     */
    private IBuildConfigParserConstants.LanguageSyntax getSyntax()
    {
        if (editor == null || targetElement == null)
        {
            return null;
        }

        RfProject rfProject = targetElement.getRfProject();
        if (rfProject == null)
        {
            return null;
        }
        ParserPath parserPath = editor.getParserPath();
        if (parserPath == null)
        {
            return null;
        }

        return VlogQuickFixUtil.getInstance().getLanguageSyntax(rfProject, parserPath);
    }

    /**
     * Checks that the HID match does not occur on a declaration line of its element
     */
    private boolean isNotDeclarationSite(HidMatch match)
    {
        // A match on the start line of any declaration of its element is a declaration site. An
        // element with no declarations counts as not being one.
        boolean readWriteSite = true;
        Collection<? extends IRfDefElement> declarations = match.getHid().getElement().getDeclarations();
        if (declarations != null)
        {
            for (IRfDefElement declaration : declarations)
            {
                // declaration line is skipped
                if (match.getHid().getOccurrence().getLine() == declaration.getStartLine())
                {
                    readWriteSite = false;
                    break;
                }
            }
        }
        return readWriteSite;
    }

    /**
     * Is the declaration of the given element inside the selection
     */
    private boolean isDeclaredInSelection(RfNamedElement element)
    {
        RfDefElement declaration = element.getDeclaration();
        if (declaration == null)
        {
            return false;
        }
        // A declaration in another file, for example an included one, is never treated as inside
        // the selection.
        ParserPath declFile = declaration.getParserPath();
        if (declFile == null)
        {
            return false;
        }

        // targetElement is the indexed element of the selected block
        if (!declFile.equals(targetElement.getParserPath()))
        {
            return false;
        }

        // The result is true when the selection range covers the whole declaration's span.
        return new DVTFoldingPosition(declaration.getStartOffset(), declaration.getEndOffset() - declaration.getStartOffset(),
                        ' ').contains(selectionStart, selectionEnd - selectionStart);
    }

    @Override
    public void buildChange(IDocument document) throws Exception
    {
        // Performs the merged change, so computeStatus must have succeeded first and set
        // compositeChange.
        DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), compositeChange);

    }

    @Override
    protected IFile[] computeFiles() throws Exception
    {
        // The result has one slot per affected object; objects that are not IFile leave their slot
        // null.
        Object[] changedObjects = compositeChange.getAffectedObjects();
        // transform changed objects to IFiles
        IFile[] res = new IFile[changedObjects.length];
        for (int i = 0; i < changedObjects.length; i++)
        {
            Object obj = changedObjects[i];
            if (obj instanceof IFile)
            {
                res[i] = (IFile) obj;
            }
        }
        return res;
    }

    @Override
    protected String computeDisplayString() throws Exception
    {
        return displayLabel;
    }

    @Override
    protected String getProposalName()
    {
        return displayLabel;
    }

    @Override
    public Image getImage()
    {
        // The proposal uses the outline's module icon.
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE);
    }

    /**
     * Holds the accesses and the referenced bit slices of a signal, by location relative to the selection
     */
    private static class ModuleFieldInfo
    {
        /**
         * Signal accesses inside and outside the selection
         */
        private Map<Location, Access> accessByLocation = new EnumMap<>(Location.class);
        /**
         * Slice texts per location, filled by addSource; the sets keep insertion order and drop
         * duplicates.
         */
        private Map<Location, Set<String>> sourcesByLocation = new EnumMap<>(Location.class);

        public ModuleFieldInfo()
        {
        }

        /**
         * @param sourcesByLocation
         *            the sourcesByLocation to set
         */
        public void setSourcesByLocation(Map<Location, Set<String>> sourcesByLocation)
        {
            // Stores the given map itself, so two records given the same map share later changes
            // to it.
            this.sourcesByLocation = sourcesByLocation;
        }

        /**
         * @return the accessByLocation
         */
        public Map<Location, Access> getAccessByLocation()
        {
            return accessByLocation;
        }

        /**
         * @param accessByLocation
         *            the accessByLocation to set
         */
        public void setAccessByLocation(Map<Location, Access> accessByLocation)
        {
            // Stores the given map itself rather than a copy.
            this.accessByLocation = accessByLocation;
        }

        /**
         * Update access of this field in the given location
         * 
         * @param loc
         * @param access
         */
        public void putAccess(Location loc, Access access)
        {
            // Overwrites any access already stored for the location; callers merge beforehand when
            // needed.
            accessByLocation.put(loc, access);
        }

        /**
         * @return the sourcesByLocation
         */
        public Map<Location, Set<String>> getSourcesByLocation()
        {
            return sourcesByLocation;
        }

        /**
         * Add new source for the current field inside the given location
         * 
         * @param loc
         * @param string
         */
        public void addSource(Location loc, String string)
        {
            // Creates the set for a location on first use; adding the same slice text twice keeps
            // one entry.
            Set<String> locSources = sourcesByLocation.get(loc);
            if (locSources == null)
            {
                locSources = new LinkedHashSet<>();
            }
            locSources.add(string);
            sourcesByLocation.put(loc, locSources);
        }
    }

    /**
     * @return the newFileProposal
     */
    public QuickAssistMoveSelectionToNewFileProposal getNewFileProposal()
    {
        // Null until createModuleFile has created the new-file proposal.
        return newFileProposal;
    }

    /**
     * Runs the extraction checks for the current selection without building a change
     */
    protected void checkSelection() {
    	// Runs the same checks as computeChangeStatus, which may show errors or ask for
    	// confirmation, and discards both the status and the collected access records.
    	RfNamedElement targetNamedElement = targetElement.getNamedElement();
        if (targetNamedElement == null)
        {
            return;
        }
        Map<RfNamedElement, ModuleFieldInfo> localSignalAccess = new HashMap<>();
        Map<RfNamedElement, ModuleFieldInfo> inSignalAccess = new HashMap<>();
        checkExtraction(targetNamedElement, localSignalAccess, inSignalAccess);
    }
}
