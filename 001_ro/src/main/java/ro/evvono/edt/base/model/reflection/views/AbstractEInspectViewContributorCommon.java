/*
 * Supplies Inspect view content for an e-language editor. getInput filters update events by
 * language, project nature, feature availability and model readiness, then turns the event payload
 * into a view input: a declaration for named or definition elements, or a dedicated layout for
 * macros. Cursor lookups take two steps. createHistoryItemForElementAtCursor only packs the file,
 * project model and document into a PRELIMINARY_EDITOR event, and createEventFromPreliminary later
 * resolves the cursor into an EDITOR, NUMBER or FILE event. Macro inputs are assembled as one text
 * with a parallel line-number gutter, plus text, inspect and selection positions that point into
 * that text.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.BaseInspectViewContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.FileCompileInfo;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.inspect.InspectViewPosition;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.ascomputed.base.AsComputedBase;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.ecode.RfPredefinedCodeLoader;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtilsCommon;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.macroexpansion.MacroExpander;

/**
 * Subclasses supply the plugin configuration, which provides the nature id, the configuration name
 * and the model manager used by every entry point below.
 */
public abstract class AbstractEInspectViewContributorCommon extends BaseInspectViewContributor {
    
    /**
     * Matches an optional size-and-base prefix (digits, an optional quote or 0, and a base
     * letter), then a body of hex digits, x, z, underscore, dot, question mark or minus, then an
     * optional k/m suffix. For example "8'hFF" matches as prefix "8'h" and body "FF".
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("([\\d]*['0]?[bBdDoOhH] *)?[0-9A-Fa-fxXzZ_.?-]+[kKmM]?");
    /**
     * Whitespace is stripped from the scanned text before it is matched, so "8' hFF" is tested as
     * "8'hFF".
     */
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");

    /**
     * Characters that extend the scan around the cursor in extractNumberLiteralAt; the repeated
     * 'd' and 'D' entries collapse in the set, and the scan stops at the first character not
     * listed here.
     */
    private static final HashSet<Character> NUMBER_CHARS = new HashSet<Character>(Arrays.asList('1','2','3','4','5','6','7','8','9','0','a','b','c','d','e','f',
            '\'', 'h', 'o', 'd', 'x', 'k', 'm', '_', 'A', 'B', 'C', 'D', 'E', 'F', 'H', 'S', 'O', 'D', 'X', 'K', 'M'));
    
    public abstract IEPluginConfig getPluginConfig();
    
    /**
     * Each filter that fails returns null, so the view shows nothing for that event; any exception
     * is logged and also yields null.
     */
    @Override
    public InspectViewInput getInput(InspectViewUpdateEvent event) {
        
        InspectViewInput input = null;
        try {
            
            // Events of language other than the currently processed will not be displayed:
            if (!event.getLanguage().equals(getLanguageKind())) {
                return null;
            }
            
            // Filter all projects that are not accessible, or don't have the nature required:
            IProject project = event.getProject();
            // isAccessible is checked before hasNature because IProject.hasNature throws a
            // CoreException for a project that does not exist or is closed.
            if (project == null || !project.isAccessible() || !project.hasNature(getPluginConfig().getNatureId())) {
                return null;
            }
            
            // Filter all if the analyzer is not able to build the AST yet:
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, getPluginConfig().getConfigName())) {
                return null;
            }
            
            // Filter all if the models for this project are not built yet:
            AbstractRfManager rfManager = getPluginConfig().getRfManager();
            if (rfManager.getRfProject(project) == null) {
                return null;
            }
            
            input = buildInputForEvent(event);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        
        return input;
    }
    
    /**
     * Events that carry go-to information are handled by the inherited createInputFromEvent;
     * otherwise the payload is unwrapped and dispatched by its type, and any other payload yields
     * null.
     */
    private InspectViewInput buildInputForEvent(InspectViewUpdateEvent event) {
        
        if (event.hasGoToInfos()) {
            return createInputFromEvent(event);
        }
        
        IProject project = event.getProject();
        
        Object payload = event.getPayload();
        // If the payload is a wrapper, extract the element from it:
        if (event.getType() == InspectViewUpdateEventCommon.TYPE.WRAPPER && payload instanceof IDVTElementWrapper) {
            payload = ((IDVTElementWrapper) payload).getRfElement();
        }
        
        if (payload instanceof IRfNamedElement) {
            IRfNamedElement namedElement = (IRfNamedElement) payload;
            // A subtype is replaced by its underlying element first, so a subtype that wraps a
            // struct qualifier still ends up shown as the enum.
            if (namedElement instanceof RfSubtypeElement) {
                namedElement = ((RfSubtypeElement) namedElement).getNamedElement();
            }
            if (namedElement instanceof RfStructQualifier) {
                //Show the struct qualifier as the enum:
                namedElement = ((RfStructQualifier) namedElement).getEnum();
            }
            // The event index serves as the cursor offset; for macros a negative value limits the
            // view to the definition.
            return processNamedElement(getPluginConfig().getRfManager(), project, namedElement, event.getIndex());
            
        } else if (payload instanceof IRfDefElement) {
            // Definition elements go straight to a declaration view, with "//" as the comment
            // prefix for the header.
            return DVTInspectViewUtils.getInstance().declarationInput(project, (IRfDefElement) payload, "//", null, 0, null);
        }
        
        return null;
    }
    
    /**
     * @param cursorOffset The position of the cursor in the current file, in number of characters.
     *                     For a macro, a negative cursorOffset shows only the macro definition.
     */
    public static InspectViewInput processNamedElement(AbstractRfManager rfManager, IProject project, IRfNamedElement namedElement, int cursorOffset) {
        // Macros take their own path, since they may show a call and its expansion rather than
        // just a declaration.
        if (namedElement instanceof RfMacro) {
            return processMacro(rfManager, project, (RfMacro) namedElement, cursorOffset);
        }
        
        InspectViewInput input;
        
        IRfDefElement decl = namedElement.getDeclaration();
        if (namedElement instanceof RfEnum) {
            // For enums the element's own line is passed as both the start and the end of the
            // range, instead of the whole declaration.
            input = DVTInspectViewUtils.getInstance().declarationRangeInput(project, decl, "//", null, 0, null, namedElement.getLine(), namedElement.getLine());
        } else {
            input = DVTInspectViewUtils.getInstance().declarationInput(project, decl, "//", null, 0, null);
        }
        
        return input;
    }
    
    /**
     * @param macro The macro needing a definition or call to be displayed.
     * @param cursorOffset The position of the cursor in the current editor, expressed in number of characters.
     */
    public static InspectViewInput processMacro(AbstractRfManager analyzer, IProject project, RfMacro macro, int cursorOffset) {
        
        // Without a cursor position, or for a preprocessing macro, only the macro definition is displayed:
        if (cursorOffset < 0 || macro.isPreprocessing()) {
            return buildMacroDefinitionInput(project, macro);
        }
        
        
        try {
            // Gutter text built alongside finalContent; every section adds rows or padding here so
            // line numbers stay aligned with the content rows.
            final StringBuilder lines = new StringBuilder();
            final InspectViewInput finalInput = new InspectViewInput("");
            // The signature section starts at offset 0 of the view text, so its positions are
            // computed from zero.
            final int signatureLength = 0;
            final String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
            
            // The text displayed in the view; each section is appended to it
            final StringBuilder finalContent = new StringBuilder();
            
            // The editor
            if (!(DVTInspectViewUtils.getInstance().getActiveEditor() instanceof AbstractEEditor editor)) {
                return null;
            }
            final IFile file = (IFile) editor.getAdapter(IResource.class);
            if (file == null) {
                return null;
            }
            final IDocument document = editor.getDocument();
            if (document == null) {
                return null;
            }
            
            final RfProject rfProject = analyzer.getRfProject(project);
            if (rfProject == null) {
                return null;
            }
            
            final int cursorLine = DVTFileUtils.getInstance().getLineNumber(file, cursorOffset);
            
            final StringBuilder macroSignatureContent = new StringBuilder();
            
            final int signatureLine = macro.getLine();
            if (macro.getFileAdapter() == null) {
                return null;
            }
            final String offsetWaveFileName = macro.getFileAdapter().getName();
            // The table-expansion macro is recognised by its exact name; for it the signature
            // header, the signature and the on-signature shortcut are all skipped.
            final boolean isIfcExpansionTable = "__etools__table'__etools__expansion".equals(macro.getName());
            if (!isIfcExpansionTable) {
                // When the cursor is on the macro's own definition line in a file of the same
                // name, there is no call to expand, so only the definition is shown.
                if (offsetWaveFileName.equals(file.getName()) && cursorLine == signatureLine) {
                    return buildMacroDefinitionInput(project, macro);
                }
            }
            
            // The header and the preceding comment lines are read from the file the declaration's
            // parser path resolves to, not from the editor file.
            final IFile offsetFile = DVTFileUtils.getInstance().getFile(project, macro.getDeclaration().getParserPath().path);
            if (offsetFile == null) {
                return null;
            }
            
            final String headerText = DVTInspectViewUtils.getInstance().fileHeader(project, "Macro signature", offsetFile, "//", -1);
            
            if (!isIfcExpansionTable) {
                macroSignatureContent.append(headerText);
                // One gutter row for the header line, added only when the header itself is added.
                lines.append("\n"); // the header
            }
            
            // The macro signature
            final Position[] scanWavePositions = DVTInspectViewUtils.getInstance().filePositions(signatureLength, headerText, offsetFile, signatureLine);
            if (scanWavePositions != null) {
                finalInput.addTextPosition(scanWavePositions[0]);
                finalInput.addInspectPosition((InspectViewPosition) scanWavePositions[1]);
            }
            
            // Append the header
            finalContent.append(macroSignatureContent);
            
            // The selection of the signature section starts right after the header.
            final int lineNumberOffset = finalContent.length();
            
            final StringBuilder bigResult = new StringBuilder();
            
            int commentDefaultLine = -1;
            
            // A comment above the macro is used only when it starts at or before the cursor line.
            if (macro.getCommentBlock() != null) {
                
                // The line where the comment above the macro starts:
                final int commentWaveLine = macro.getCommentBlock().getAboveCommentStartLine();
                if (commentWaveLine >= 0 && commentWaveLine <= cursorLine) {
                    commentDefaultLine = commentWaveLine;
                }
            }
            
            final int startLine = commentDefaultLine > 0 ? commentDefaultLine : signatureLine;
            
            String wavePrevious = DVTFileUtils.getInstance().getLinesText(offsetFile, startLine, signatureLine - 1, null);
            
            // The signature is not displayed in the IFC expansion step
            if (!isIfcExpansionTable) {
                
                // The signature is rebuilt from the model by describeMacro rather than copied from
                // the source text.
                final String macroSignature = describeMacro(macro);
                
                // Line numbering
                final String macroSign = DVTInspectViewUtils.getInstance().lineNumbers(startLine, signatureLine, false, headerText);
                lines.append(macroSign);
                lines.append("\n");
                
                // Preceding comment and macro signature
                bigResult.append(DVTInspectViewUtils.getInstance().alignTabs(wavePrevious, project, false));
                
                final String macroSig = macroSignature;
                bigResult.append(DVTInspectViewUtils.getInstance().alignTabs(macroSig, project, false));
                
                // The selection covers the comment and the signature, and its length is taken
                // before the two separators are appended so the blank lines are not highlighted.
                finalInput.addSelectionPosition(new DVTPosition(lineNumberOffset, bigResult.length()));
                bigResult.append(lineSeparator);
                bigResult.append(lineSeparator);
                finalContent.append(bigResult);
                
            }
            
            // The index where the macro call section begins:
            final int macroContentOffset = finalContent.length();
            
            // Finds the macro call region at the cursor in the editor file; when there is none,
            // the method falls back to the definition view at the end.
            final RfUtilsCommon.MacroRegion macroRegion = RfUtils.getMacro(rfProject, file, document, cursorOffset);
            if (macroRegion != null && macroRegion.getRegion() != null) {
                IRegion cursorLineRegion = document.getLineInformationOfOffset(cursorOffset);
                String cursorLineText = document.get(cursorLineRegion.getOffset(), cursorLineRegion.getLength());
                // Indentation of the line holding the macro call
                int indent = 0;
                // Counts leading whitespace characters of the cursor line, each tab counting as
                // one; "\t  x" gives 3. The count is passed to the expander as its first argument.
                for (int pos = 0; pos < cursorLineText.length() && Character.isWhitespace(cursorLineText.charAt(pos)); pos++) {
                    indent++;
                }
                // The selection over the call region supplies the call text and the offset used
                // for the content-type lookup.
                TextSelection selection = new TextSelection(document, macroRegion.getRegion().getOffset(),
                        macroRegion.getRegion().getLength());
                String callText = selection.getText();
                
                // The macro call
                StringBuilder callHeaderContent = new StringBuilder();
                String callHeaderText = DVTInspectViewUtils.getInstance().fileHeader(project, "Macro call", file, "//", -1);
                callHeaderContent.append(callHeaderText);
                // Call positions are offset by the text already built, so they point to the call
                // header inside the combined view text.
                Position[] callPositions = DVTInspectViewUtils.getInstance().filePositions(macroContentOffset, callHeaderText, file, cursorLine);
                if (callPositions != null) {
                    finalInput.addTextPosition(callPositions[0]);
                    finalInput.addInspectPosition((InspectViewPosition) callPositions[1]);
                }
                finalContent.append(callHeaderContent);
                int callContentOffset = finalContent.length();
                String alignedCallText = DVTInspectViewUtils.getInstance().alignTabs(callText, project, false);
                // String.split drops trailing empty strings, so trailing separators do not add to
                // these counts.
                int callLineCount = alignedCallText.split(lineSeparator).length;
                int contentLineCount = finalContent.toString().split(lineSeparator).length;
                DVTInspectViewUtils.getInstance().padLines(lines, contentLineCount - 1);
                lines.append(DVTInspectViewUtils.getInstance().lineNumbers(cursorLine, cursorLine + callLineCount - 1, false, callHeaderText));
                StringBuilder callContent = new StringBuilder();
                callContent.append(alignedCallText);
                finalInput.addSelectionPosition(new DVTPosition(callContentOffset, callContent.length()));
                callContent.append(lineSeparator);
                callContent.append(lineSeparator);
                finalContent.append(callContent);
                
                // The macro expansion
                int expansionHeaderOffset = finalContent.length();
                // The content type at the start of the call is taken from the "__e_partitioning"
                // partitioner. A document without that extension or partitioner fails here, and
                // the outer catch turns that into a null result.
                String contentType = ((IDocumentExtension3) document).getDocumentPartitioner("__e_partitioning")
                        .getContentType(selection.getOffset());
                // TextSelection.getText returns null when the text cannot be read, so the macro's
                // own signature is expanded instead.
                if (callText == null) {
                    callText = macro.getSignature();
                }
                String expansion = null;
                // An expansion failure is only logged; expansion stays null and the expansion
                // section is still appended.
                try {
                    expansion = new MacroExpander().expandMacro(indent, callText, rfProject, contentType, 1, macroRegion.getUserDefineReplace());
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
                StringBuilder expansionHeader = new StringBuilder();
                expansionHeader.append("// Macro expansion ");
                // The text position covers only the header words, not the separator after them.
                finalInput.addTextPosition(new DVTPosition(expansionHeaderOffset, expansionHeader.length()));
                expansionHeader.append(lineSeparator);
                finalContent.append(expansionHeader);
                int expansionOffset = finalContent.length();
                StringBuilder expansionContent = new StringBuilder();
                expansionContent.append(DVTInspectViewUtils.getInstance().alignTabs(expansion, project, false));
                finalInput.addSelectionPosition(new DVTPosition(expansionOffset, expansionContent.length()));
                expansionContent.append(lineSeparator);
                finalContent.append(expansionContent);
                
                // The gutter width is the digit count of the largest number in the gutter.
                finalInput.setLineCount(DVTInspectViewUtils.getInstance().maxLineNumberDigits(lines.toString()));        
                finalInput.setLines(lines.toString());
                finalInput.setText(finalContent.toString());
                return finalInput;
            }
            // No call was found at the cursor, so only the definition is shown.
            return buildMacroDefinitionInput(project, macro);
            
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }
    
    /**
     * Shows the declaration lines of the macro, with the comment above it and context lines for
     * single-line macros. It returns null when there is no declaration, the line range is negative
     * or reversed, the file cannot be resolved, or the text is empty.
     */
    private static InspectViewInput buildMacroDefinitionInput(IProject project, RfMacro macro) {
        
        if (macro.getDeclaration() == null) {
            return null;
        }
        int macroBegin = macro.getDeclaration().getStartLine();
        int macroEnd = macro.getDeclaration().getEndLine();
        if (macroBegin < 0 || macroEnd < 0 || macroBegin > macroEnd) {
            return null;
        }
        
        // Limit the number of displayed lines
        if ((macroEnd - macroBegin + 1) > 1000) {
            // Caps the view. For example, begin 5 and end 2000 become end 1005, which is 1001
            // lines.
            macroEnd = macroBegin + 1000;
        }
        
        final DVTInspectViewUtils inspectUtils = DVTInspectViewUtils.getInstance();
        
        // Computed before the comment adjustment, so a one-line macro with a comment above it
        // still gets context lines.
        final boolean isDefinedOnSingleLine = macroBegin == macroEnd;
        // A macro defined on one single line is displayed with context lines above and below
        int contextLineCount = isDefinedOnSingleLine ? inspectUtils.getContextLineCount() : 0;
        
        // The macro may be preceded by a comment about it
        if (macro.getCommentBlock() != null) {
            
            int commentBegin = macro.getCommentBlock().getAboveCommentStartLine();
            // A comment start not after the macro's end moves the beginning up, so the comment is
            // shown and also selected.
            if (commentBegin >= 0 && commentBegin <= macroEnd) {
                macroBegin = commentBegin;
            }

        }
        
        final boolean hasContext = macroBegin >= contextLineCount + 1 && contextLineCount > 0;
        final int firstLine = hasContext ? macroBegin - contextLineCount : macroBegin;
        final int lastLine = macroEnd + contextLineCount;
        final IFile rootFile = DVTFileUtils.getInstance().getFile(project, macro.getDeclaration().getParserPath().path);
        if (rootFile == null) {
            return null;
        }
        final String lines = DVTFileUtils.getInstance().getLinesText(rootFile, firstLine, lastLine, null);
        if (lines == null || lines.equals("")) {
            return null;
        }
        
        final String headText = DVTInspectViewUtils.getInstance().fileHeader(project, "Macro Definition", rootFile, "//", -1);
        
        final String macroSignature = headText + lines;
        
        final InspectViewInput finalInput = new InspectViewInput(macroSignature);
        // File illustration
        final Position[] scanWavePositions = DVTInspectViewUtils.getInstance().filePositions(0, headText, rootFile, macro.getLine());
        if (scanWavePositions != null) {
            finalInput.addTextPosition(scanWavePositions[0]);
            finalInput.addInspectPosition((InspectViewPosition) scanWavePositions[1]);
        }
        
        // Select the macro lines, without the context lines
        final int selectB = hasContext ? macroBegin - firstLine + 1 : 1;
        final int selectE = hasContext ? macroEnd - firstLine + 1 : macroEnd - macroBegin + 1;

        final Document skeletonDoc = new Document(macroSignature);
        finalInput.addSelectionPositions(inspectUtils.linePositions(skeletonDoc, selectB, selectE));
        
        // The last shown line has the most digits, so it sets the gutter width.
        int digitCount = DVTInspectViewUtils.getInstance().digitCount(lastLine);
        finalInput.setLineCount(digitCount);
        final String lineNo = DVTInspectViewUtils.getInstance().lineNumbers(firstLine, lastLine, true, headText);
        finalInput.setLines(lineNo);
        return finalInput;
    }
    
    /**
     * Builds one display line from the name, the string literal and the as/as computed form,
     * replacing the body with "{...}". A macro named m with literal x gives `define <m> "x " as
     * {...}`.
     */
    private static String describeMacro(RfMacro reflMacro) {
        return new StringBuilder("define <").append(reflMacro.getName())
                .append("> \"").append(reflMacro.getStringLiteral()).append(" \"")
                .append(reflMacro.isAsComputed() ? " as computed " : " as ").append(" {...}").toString();
    }

    /**
     * Returns null for a null file, a project without a model, a file that does not map to a
     * parser path, a project with no compiled-file set, or a file with no module. Otherwise it
     * returns the module index and a single fixed language syntax.
     */
    @Override
    public FileCompileInfo getCompileInfo(IFile file) {
        if (file == null) {
            return null;
        }

        AbstractRfManager analyzer = getPluginConfig().getRfManager();
        RfProject rfProject = analyzer.getRfProject(file.getProject());
        if (rfProject == null) {
            return null;
        }

        ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
        if (path == null) {
            return null;
        }

        // The set is not used further; a null set means no compile data exists yet.
        if (rfProject.getCompiledFilesSet() == null) {
            return null;
        }

        RfModule module = rfProject.getModule(path);
        if (module == null) {
            return null;
        }
        int id = module.getModuleIndex();
        // Module indices count the predefined files first, so they are subtracted. For example,
        // index 12 with 5 predefined files gives 7.
        int index = id - RfPredefinedCodeLoader.PREDEF_FILES_LIST.length;
        return new FileCompileInfo(Collections.singletonList(index), Collections.singletonList(IBuildConfigParserConstants.LanguageSyntax.E_1647_2011));
    }
    
    @Override
    public HistoryItem createHistoryItemForElementAtCursor(final IDVTEditor editor, final int cursorOffset) {
        try {
            if (!(editor instanceof AbstractEEditor)) {
                return null;
            }
            final IEditorInput editorInp = ((AbstractEEditor) editor).getEditorInput();
            if (editorInp == null) {
                return null;
            }
            final IFile file = editorInp.getAdapter(IFile.class);
            if (file == null) {
                return null;
            }
            final IProject project = file.getProject();
            if (project == null) {
                return null;
            }
            AbstractRfManager analyzer = getPluginConfig().getRfManager();
            final RfProject waveProject = analyzer.getRfProject(project);
            if (waveProject == null) {
                return null;
            }
            final IDocument document = ((AbstractEEditor) editor).getDocument();
            if (document == null) {
                return null;
            }
            
            // A cursor after the end of the document is moved onto the last character
            final int offset = cursorOffset >= document.getLength() ? document.getLength() - 1 : cursorOffset;
            
            // The order file, model, document must match the index reads in
            // createEventFromPreliminary.
            final Object payLoad = Arrays.asList(file, waveProject, document); 
            // Do not execute now the browse of the information, since there is a risk of slowing the whole activity. 
            // Create now an update request, with a special type, needing parsing, and this way the thread pool will execute the request.
            return new InspectViewUpdateEvent(payLoad, getLanguageKind(), offset, null, project, InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR);
            
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        
        return null;
    }
    
    @Override
    public InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent preliminary) {
        // The payload from the preliminary event is a list: file, project model and document
        Object payload = preliminary.getPayload();
        
        if (!(payload instanceof List)) {
            return null;
        }
        
        final int cursorOffset = preliminary.getIndex();
        final IProject project = preliminary.getProject();
        
        // The casts rely on the list order set in createHistoryItemForElementAtCursor.
        List<Object> payList = (List<Object>) payload;
        IFile file = (IFile) payList.get(0);
        RfProject rfProject = (RfProject) payList.get(1);
        IDocument document = (IDocument) payList.get(2);
        
        if (file == null || rfProject == null || document == null) {
            return null;
        }
        
        IRfNamedElement namedElement = null;
        InspectViewUpdateEvent detInf = null;
        
        final RfWNamedElementAndScope nameElemScope = RfUtils.getRfElement(rfProject, file, document, cursorOffset, false);
        final IRfFileDef waveFileRoot = rfProject.getFile(file);
        // Every event built below carries this file's parser path, so a file without a model entry
        // stops the lookup.
        if (waveFileRoot == null || waveFileRoot.getParserPath() == null) {
            return null;
        }
        
        if (nameElemScope != null && nameElemScope.getIRfNamedElement() != null) {
            namedElement = nameElemScope.getIRfNamedElement();
        } else {
            // No element, it's possible to be a macro or a number.
            final RfUtilsCommon.MacroRegion macro = RfUtils.getMacro(rfProject, file, document, cursorOffset);
            if (macro == null || macro.getMacro() == null) {
                // maybe it is a number
                String numberLiteral = extractNumberLiteralAt(cursorOffset, document);
                // The literal must pass both the text scan and parseNumber; the parsed value is
                // discarded and the event carries the text.
                if (numberLiteral != null && parseNumber(numberLiteral) != null) {
                    return new InspectViewUpdateEvent(numberLiteral, getLanguageKind(), cursorOffset, waveFileRoot.getParserPath().path, project, InspectViewUpdateEventCommon.TYPE.NUMBER);
                }
            } else {
                RfMacro reflMacro = macro.getMacro();
                // The table-expansion macro goes through getTableMacro, which returns it
                // unchanged.
                if ("__etools__table'__etools__expansion".equals(reflMacro.getName())) {
                    reflMacro = getTableMacro(rfProject, reflMacro, file, cursorOffset);
                }
                detInf = new InspectViewUpdateEvent(reflMacro, getLanguageKind(), cursorOffset, waveFileRoot.getParserPath().path, project, InspectViewUpdateEventCommon.TYPE.EDITOR);
            }
        }
        
        if (detInf == null) {
            if (namedElement == null) {
                // A FILE event carries only the file, without the cursor offset or the project.
                return new InspectViewUpdateEvent(file, InspectViewUpdateEventCommon.TYPE.FILE);
            } else {
                // Uses the element's own language kind rather than the contributor's.
                detInf = new InspectViewUpdateEvent(namedElement, namedElement.getLanguageKind(), cursorOffset, waveFileRoot.getParserPath().path, project, InspectViewUpdateEventCommon.TYPE.EDITOR);
            }
            
        }
            
        return detInf;
    }
    
    /**
     * The e model keeps each table as a table define, not as a macro of its own, so the expansion
     * macro is the macro shown for a table at any position.
     */
    private static RfMacro getTableMacro(RfProject rfProject, RfMacro expansionMacro, IFile file, int offset) {
        return expansionMacro;
    }

    @Override
    public Number parseNumber(String number) {
        try {
            return AsComputedBase.as_a(new __etools_string(number), _Int.class);
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Scans from the cursor in both directions over NUMBER_CHARS, takes the text strictly between
     * the two stop positions, strips whitespace and checks it against NUMBER_PATTERN. In "x =
     * 8'hFF;" with the cursor on h, the left scan stops at the space before 8 and the right scan
     * at the semicolon, giving "8'hFF".
     */
    private String extractNumberLiteralAt(int cursorOffset, IDocument document) {
        try {
            if (document == null || cursorOffset < 0) {
                return null;
            }
            
            int left = cursorOffset;
            int right = cursorOffset;
            
            int docSize = document.getLength();
            // Spaces count as part of the number only when a quote appears in the run to the left
            // of the cursor.
            boolean hasQuote = hasQuoteInNumberRun(left, document);
            boolean expectSpace = false;
            
            while (left >= 0) {
                char ch = document.getChar(left);
                if (ch == '\'') {
                    expectSpace = true;
                }
                // Going left, spaces are accepted only until the quote is reached, so "8' hFF"
                // keeps the space after the quote but stops at a space before the size.
                if (NUMBER_CHARS.contains(ch) || (' ' == ch && !expectSpace && hasQuote)) {
                    left--;
                } else {
                    break;
                }
            }
           
            expectSpace = false;
            while (right < docSize) {
                char ch = document.getChar(right);
                if (ch == '\'') {
                    expectSpace = true;
                }
                // Going right, spaces are accepted after a quote seen in this scan or whenever the
                // run holds a quote.
                if (NUMBER_CHARS.contains(ch) || (' ' == ch && (expectSpace || hasQuote))) {
                    right++;
                } else {
                    break;
                }
            }
            
            // Both scans stop at the cursor when its character is not a number character. A cursor
            // at or past the end makes getChar throw, and the catch returns null.
            if (left == right) {
                // there is no number at cursor position
                return null;
            }
            
            
            String formattedNumber = document.get(left + 1, right - left - 1);
            // Removes spaces that the scans let in, so that the pattern sees a compact literal.
            formattedNumber = DVTStringUtil.replaceAll2(WHITESPACE_PATTERN, formattedNumber, "");
            
            return isNumberLiteral(formattedNumber) ? formattedNumber : null;
            
        } catch (BadLocationException ex) {
            return null;
        }
    }
    
    private boolean isNumberLiteral(String text) {
        
        // A null text or a failed NUMBER_PATTERN match rejects the candidate.
        if (text == null || !DVTStringUtil.matches2(NUMBER_PATTERN, text)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Walks left from the cursor through number characters and spaces, noting any quote, and stops
     * at the first other character or at the document start. Characters to the right of the cursor
     * are not examined; "8'h" with the cursor on h gives true.
     */
    private boolean hasQuoteInNumberRun(int cursorOffset, IDocument document) throws BadLocationException {
        boolean hasQuote = false;
        int pos = cursorOffset;
        int docSize = document.getLength();
        
        while (pos >= 0 && pos < docSize) {
            char ch = document.getChar(pos);
            if (NUMBER_CHARS.contains(ch) || ' ' == ch) {
                hasQuote = hasQuote | (ch == '\'');
                pos--;
            } else {
                return hasQuote;
            }
        }
        
        return hasQuote;
    }
    
}
