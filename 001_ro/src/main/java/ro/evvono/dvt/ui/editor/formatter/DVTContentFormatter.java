/*
 * Formats a region of an IDocument by splitting it into typed partitions, wrapping each in a
 * CFPartition bound to its registered strategy, and running a fixed sequence of passes. In each
 * pass a fresh CFModel is built through the partitions, a token scanner attaches CFActions to
 * chunks, and applyActions commits them into the partitions. Only formatPartitions writes to the
 * document, right to left, while temporary position updaters remove foreign positions and then
 * restore them from offsets tracked in CFPositionReference objects. A token transform of the text
 * before and after is compared, and any difference resets the document to the original text.
 */
package ro.evvono.dvt.ui.editor.formatter;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.ExternalCodeFormatJob;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.model.CFPositionReference;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.IDVTFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * dvt formatting engine base class<br>
 * The <b>CFPartition</b> class corresponds to a Position.<br>
 */
public class DVTContentFormatter implements IContentFormatter {

    /** Maps partition types to strategies. */
    private Map<String, IDVTFormattingStrategy> formattingStrategies;
    /**
     * References to positions from the document that participate in the formatting.<br>
     * The offset and the length of the corresponding Position have been changed by the <b>CFPartition</b><br>
     * and thus must also be changed in the document.
     */
    private List<CFPositionReference> positionReferences;
    /** The document partitioning. */
    private String partitioningName;
    /** The IDocument, set during the formatting of the document. */
    private IDocument document;
    /** The source viewer configuration. */
    private DVTSourceViewerConfiguration configuration;
    /** Capitalize flag. */
    private boolean capitalizeEnabled;
    /**
     * These three flags are passed unchanged to transform, where they decide whether //, -- and
     * block comment openers switch the tokenizer into a comment state; blockCommentsEnabled also
     * picks the starting state in getTransformState.
     */
    private boolean slashCommentsEnabled;
    private boolean dashCommentsEnabled;
    private boolean blockCommentsEnabled;
    /** Suspect format flag. */
    private boolean formatReverted;
    /**
     * Set through setShowErrors and read only in transformAndCompare, which shows the revert
     * message only while this flag is false.
     */
    private boolean showErrors;
    /** Partial format flag. */
    private boolean partialFormatEnabled;
    /**
     * The number of selected lines above which formatting may be skipped.
     */
    private int maxFormatLines;

    /**
     * Environment variable read once when the class loads; its comma-separated value selects which
     * CFSyso logging categories are turned on at the start of every formatting run.
     */
    private static final String TAGS_ENV_VAR = "DVT_CFSYSO_TAGS";

    /**
     * Computed once during static initialization; an unset or empty variable gives an empty set,
     * so notifyFormatterStarts then enables no CFSyso category at all.
     */
    private static final Set<String> CFSYSO_TAGS = parseTags(System.getenv(TAGS_ENV_VAR));

    /** The current partition for which formatting is started. */
    private TypedPosition currentPosition;

    public static final String VLOG_DEFINES = "VlogDefines";
    public static final String VLOG_BY_NAME_PORT_CONNECTIONS = "VlogByNamePortConnections";
    public static final String VLOG_XVM_FIELD_MACROS = "VlogXVMFieldMacros";

    public static final String VLOG_CLASS_DECLARATIONS_GROUP_DIMENSIONS = "VlogClassDeclarationsGroupDimensions";
    public static final String VLOG_CLASS_DECLARATIONS = "VlogClassDeclarations";
    public static final String VLOG_CLASS_VARIABLE_DECLARATIONS_GROUP_DIMENSIONS = "VlogClassVariableDeclarationsGroupDimensions";
    public static final String VLOG_CLASS_VARIABLE_DECLARATIONS = "VlogClassVariableDeclarations";
    public static final String VLOG_FUNCTION_DECLARATIONS_GROUP_DIMENSIONS = "VlogFunctionDeclarationsGroupDimensions";
    public static final String VLOG_FUNCTION_DECLARATIONS = "VlogFunctionDeclarations";
    public static final String VLOG_FUNCTION_VARIABLE_DECLARATIONS_GROUP_DIMENSIONS = "VlogFunctionVariableDeclarationsGroupDimensions";
    public static final String VLOG_FUNCTION_VARIABLE_DECLARATIONS = "VlogFunctionVariableDeclarations";
    public static final String VLOG_INTERFACE_PORT_DECLARATIONS_GROUP_DIMENSIONS = "VlogInterfacePortDeclarationsGroupDimensions";
    public static final String VLOG_INTERFACE_PORT_DECLARATIONS = "VlogInterfacePortDeclarations";
    public static final String VLOG_INTERFACE_SIGNAL_DECLARATIONS_GROUP_DIMENSIONS = "VlogInterfaceSignalDeclarationsGroupDimensions";
    public static final String VLOG_INTERFACE_SIGNAL_DECLARATIONS = "VlogInterfaceSignalDeclarations";
    public static final String VLOG_PACKAGE_PARAMETER_DECLARATIONS_GROUP_DIMENSIONS = "VlogLibraryAndPackageParameterDeclarationsGroupDimensions";
    public static final String VLOG_PACKAGE_PARAMETER_DECLARATIONS = "VlogLibraryAndPackageParameterDeclarations";
    public static final String VLOG_MODULE_PORT_DECLARATIONS_GROUP_DIMENSIONS = "VlogModulePortDeclarationsGroupDimensions";
    public static final String VLOG_MODULE_PORT_DECLARATIONS = "VlogModulePortDeclarations";
    public static final String VLOG_MODULE_SIGNAL_DECLARATIONS_GROUP_DIMENSIONS = "VlogModuleSignalDeclarationsGroupDimensions";
    public static final String VLOG_MODULE_SIGNAL_DECLARATIONS = "VlogModuleSignalDeclarations";
    /**
     * The suffix that every ...GROUP_DIMENSIONS key above adds to its matching declaration key.
     */
    public static final String GROUP_DIMENSIONS = "GroupDimensions";

    /**
     * Each pair has a declaration key first and its group-dimensions key second; Arrays.asList
     * returns a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    public static final List<Pair<String, String>> VLOG_GROUP_DIMENSION_PAIRS = Arrays.asList(
            new Pair<>(VLOG_CLASS_DECLARATIONS, VLOG_CLASS_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_CLASS_VARIABLE_DECLARATIONS, VLOG_CLASS_VARIABLE_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_MODULE_PORT_DECLARATIONS, VLOG_MODULE_PORT_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_MODULE_SIGNAL_DECLARATIONS, VLOG_MODULE_SIGNAL_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_INTERFACE_PORT_DECLARATIONS, VLOG_INTERFACE_PORT_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_INTERFACE_SIGNAL_DECLARATIONS, VLOG_INTERFACE_SIGNAL_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_FUNCTION_DECLARATIONS, VLOG_FUNCTION_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_FUNCTION_VARIABLE_DECLARATIONS, VLOG_FUNCTION_VARIABLE_DECLARATIONS_GROUP_DIMENSIONS),
            new Pair<>(VLOG_PACKAGE_PARAMETER_DECLARATIONS, VLOG_PACKAGE_PARAMETER_DECLARATIONS_GROUP_DIMENSIONS)
    );

    public static final String VHDL_CONSTANT_DECLARATIONS = "VhdlConstantDeclarations";
    public static final String VHDL_PORT_DECLARATIONS = "VhdlPortDeclarations";
    public static final String VHDL_RECORD_DECLARATIONS = "VhdlRecordDeclarations";
    public static final String VHDL_SIGNAL_DECLARATIONS = "VhdlSignalDeclarations";
    public static final String VHDL_VARIABLE_DECLARATIONS = "VhdlVariableDeclarations";
    public static final String VHDL_VARIABLE_SIGNAL_CONSTANT_DECLARATIONS = "VhdlVariableSignalConstantDeclarations";

    // ----------------------------------------------------
    // Format performance counters
    private long originalContentMillis;
    /**
     * These counters are reset at the start of formatPartitions, summed per partition there and in
     * replacePartition, and only ever written to the PERFORMANCE log category.
     */
    private long formattedContentMillis;
    private long equalsMillis;
    private long replaceMillis;
    private long replaceCount;
    // ----------------------------------------------------

    /**
     * Construct a DVTFormatter.
     *
     * @param configuration
     *            . the ISourceViewerConfiguration used by this formatter<br>
     *            Used to set the <b>auto-indent</b> to true.
     * @param flagCapitalize
     *            -- if the capitalize option is enabled
     * @param slashCommentsEnabled
     *            -- if the option for // comments is enabled
     * @param dashCommentsEnabled
     *            -- if the option for -- comments is enabled
     * @param blockCommentsEnabled
     *            -- if the option for block comments is enabled
     */
    public DVTContentFormatter(DVTSourceViewerConfiguration configuration, boolean flagCapitalize, boolean slashCommentsEnabled,
                               boolean dashCommentsEnabled, boolean blockCommentsEnabled) {
        // The configuration is required by nearly every later step: format and
        // formatDocumentRegion dereference it to toggle indent modes, query folding and
        // reconciling, and partition the document.
        this.configuration = configuration;
        this.capitalizeEnabled = flagCapitalize;
        this.slashCommentsEnabled = slashCommentsEnabled;
        this.dashCommentsEnabled = dashCommentsEnabled;
        this.blockCommentsEnabled = blockCommentsEnabled;
        this.partitioningName = "__dftl_partitioning";
        // Also reads the current line limit once, so maxFormatLines is set before the first format
        // call; the listener stays registered with the preference store until
        // unregisterPreferenceListener is called.
        registerPreferenceListener();
    }

    /**
     * Splits the value at commas, trims each piece and keeps only names from a fixed list of known
     * categories, silently dropping anything else. Example: " FLOW, foo ,PERFORMANCE" yields
     * {FLOW, PERFORMANCE}. Null or empty input gives an immutable empty set, and any exception is
     * logged and also gives an empty set, so static initialization cannot fail here.
     */
    private static Set<String> parseTags(String value) {
        try {
            if (value == null || value.isEmpty()) {
                return Collections.emptySet();
            }
            String[] tags = value.split(",");
            if (tags == null || tags.length == 0) {
                return Collections.emptySet();
            }
            Set<String> result = new HashSet<String>();
            for (String tag : tags) {
                tag = tag.trim();
                if (tag.equals("FLOW") || tag.equals("CREATE_ACTION") || tag.equals("APPLY_ACTION")
                        || tag.equals("MISC") || tag.equals("VALIGN") || tag.equals("POSITIONS")
                        || tag.equals("POSITIONS_AFFECTED") || tag.equals("PERFORMANCE")
                        || tag.equals("TRANSFORM")) {
                    result.add(tag);
                }
            }
            // The result is a mutable HashSet; notifyFormatterStarts copies it anyway before
            // handing it to CFSyso.
            return result;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return Collections.emptySet();
    }

    /**
     * Sets the formatting strategy for the given partition type. The formatting strategy is called whenever a
     * partition of the given type is encountered.
     *
     * @param strategy
     *            the formatting strategy to be used for the given partition type
     * @param partitionType
     *            the partition type for which the strategy is registered
     */
    public void setStrategy(IDVTFormattingStrategy strategy, String partitionType) {
        // The partition type is mandatory, but a null strategy is allowed and means the type is
        // unregistered.
        Assert.isNotNull(partitionType);
        if (formattingStrategies == null)
            formattingStrategies = new HashMap<String, IDVTFormattingStrategy>();
        // The map is created lazily on first registration, which is why lookupStrategy has to
        // handle it still being null.
        if (strategy == null)
            formattingStrategies.remove(partitionType);
        else
            formattingStrategies.put(partitionType, strategy);
    }

    /**
     * Sets the name of the partitioning this formatter works on. The default partitioning is
     * IDocumentExtension3.DEFAULT_PARTITIONING.
     *
     * @param partitioning
     *            the document partitioning
     */
    public void setPartitioningName(String partitioning) {
        this.partitioningName = partitioning;
    }

    /**
     * Lookups and returns the formatting strategy of the specified type which is currently associated with the
     * content formatter.
     *
     * @param contentType
     *            the partition type
     * @return the associated formatting strategy or <code>null</code> if there is no strategy available
     */
    public IDVTFormattingStrategy lookupStrategy(String contentType) {
        Assert.isNotNull(contentType);
        // Null comes back both when nothing was ever registered and when this type has no
        // strategy; notifyFormatterStarts, notifyFormatterStops and createPartitions skip such
        // partitions.
        if (formattingStrategies == null) {
            return null;
        }

        return formattingStrategies.get(contentType);
    }

    public void formatFile(IDocument document, Region region, IFile file) {
        // The file is loaded into the preprocessing helper first so that format can ask whether
        // the content is preprocessed; format resets the helper in its finally block, so the load
        // only lasts for this one call.
        DVTPreprocFormattingUtils.getInstance().loadFile(file);
        format(document, region);
    }

    @Override
    public void format(IDocument document, IRegion region) {
        // When partial formatting is on and the user agrees to skip an oversized selection, the
        // method returns before anything runs, including both external commands.
        if (shouldSkipFormat(document, region)) {
            return;
        }

        // Private position category that tracks the formatted area through every later edit, so
        // the post-format command can locate that text after its offsets have shifted.
        String EXTERNAL_CODE_FORMAT_REGION_CATEGORY = "TMP EXTERNAL CODE FORMAT";
        // Preferences come from the configuration's code formatting strategy; if either the
        // configuration or the strategy is missing, both external command steps are skipped, while
        // the internal passes still run.
        CFPreferences cfPreferences = null;
        if (configuration != null) {
            DVTBaseFormattingStrategy strategy = configuration.getCodeFormattingStrategy();
            if (strategy != null) {
                cfPreferences = strategy.getPreferences();
            }
        }

        if (cfPreferences != null && cfPreferences.isPreExternalEnabled()) {
            // run external pre-format code
            String preCommand = cfPreferences.getPreExternalCommand();
            // System variables inside the command are expanded and unknown ones are left as
            // written; a null or empty result means no command is run.
            String commandSysvarsReplaced = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(preCommand,
                    DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, null);
            if (commandSysvarsReplaced != null && !commandSysvarsReplaced.isEmpty()) {
                try {
                    String srcCode = document.get(region.getOffset(), region.getLength());
                    // The job gets only the selected text; schedule followed by join blocks the
                    // calling thread until the external command has finished and its output is
                    // available.
                    ExternalCodeFormatJob job = new ExternalCodeFormatJob("DVT - External Pre-Format Code", srcCode,
                            commandSysvarsReplaced);
                    job.setUser(true);
                    job.schedule();
                    job.join();
                    String formatted = job.getFormattedCode();
                    if (formatted != null) {
                        // The output replaces the region and region is rebuilt with the same
                        // offset and the new length, so every later step covers exactly the
                        // replaced text. Example: offset 100 and length 40 with a 55-character
                        // result give a region starting at 100 with length 55.
                        document.replace(region.getOffset(), region.getLength(), formatted);
                        // update region
                        final int offset = region.getOffset();
                        final int length = formatted.length();
                        region = new IRegion() {
                            @Override
                            public int getOffset() {
                                return offset;
                            }

                            @Override
                            public int getLength() {
                                return length;
                            }
                        };
                    }
                } catch (BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                } catch (InterruptedException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }

        if (cfPreferences != null && cfPreferences.isPostExternalEnabled()) {
            // define position around area to be formatted
            try {
                // Removing the category first discards a position left over from an earlier run;
                // the fresh DVTPosition is then shifted by the document's updaters during every
                // edit that follows.
                if (document.containsPositionCategory(EXTERNAL_CODE_FORMAT_REGION_CATEGORY)) {
                    document.removePositionCategory(EXTERNAL_CODE_FORMAT_REGION_CATEGORY);
                }
                document.addPositionCategory(EXTERNAL_CODE_FORMAT_REGION_CATEGORY);
                Position formatEnclosingPosition = new DVTPosition(region.getOffset(), region.getLength());
                document.addPosition(EXTERNAL_CODE_FORMAT_REGION_CATEGORY, formatEnclosingPosition);
            } catch (BadPositionCategoryException e) {
                DVTLogger.INSTANCE.logError(e);
            } catch (BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        // When folding is off and the loaded content is preprocessed, the helper remaps the region
        // before formatting; afterwards the macros are applied back and the token check runs
        // against the helper's document instead of inside formatRegion.
        boolean fixNeeded = !configuration.isFoldingEnabled() && DVTPreprocFormattingUtils.getInstance().isPreprocessed();
        if (fixNeeded) {
            region = DVTPreprocFormattingUtils.getInstance().formatRegion(document, region);
        }

        try {
            // Per-call state begins here: categoriesStale forces the managed categories to be
            // recomputed for this document, and auto indent is off while edits happen. The finally
            // block below restores both indent flags and clears document and currentPosition.
            categoriesStale = true;
            this.document = document;
            configuration.setAutoIndent(false);
            configuration.setSmartIndent(true);

            // midLine is handed to formatRegion as its atStart argument; it stays true when the
            // region begins at offset 0 or exactly at a line start, and becomes false only when
            // the region begins inside a line.
            String indentation = getIndentationAt(region.getOffset());
            boolean midLine = true;
            int previousLineIndentationSize = 0;
            if (region.getOffset() != 0) {
                int regionLine = document.getLineOfOffset(region.getOffset());
                int regionLineLength = document.getLineLength(regionLine);
                int regionLineStart = document.getLineOffset(regionLine);
                if (region.getOffset() != regionLineStart) {
                    indentation = getIndentationAt(new Region(regionLineStart,
                            region.getLength() + region.getOffset() - regionLineStart).getOffset());
                    midLine = false;
                }
                // previousLineIndentationSize is a column width with tabs expanded by the
                // configured tab size; it stays 0 for a region on the first line or at offset 0.
                if (regionLine > 0) {
                    String regionLineStr = document.get(regionLineStart, regionLineLength);
                    // If the region's own line starts with blanks, its indentation width is used;
                    // a blank line has an empty trimmed text found at index 0, so it falls through
                    // to the search of the lines above.
                    if (regionLineStr.indexOf(regionLineStr.trim()) != 0) {
                        previousLineIndentationSize = TextUtils.expandTabs(indentation,
                                configuration.getTabSize()).length();
                    } else {
                        int previousLineStart = document.getLineOffset(regionLine - 1);
                        int previousLineLength = document.getLineLength(regionLine - 1);
                        String previousLine = document.get(previousLineStart, previousLineLength).trim();
                        // skip back over empty lines
                        while (previousLine.isEmpty() && regionLine > 1) {
                            regionLine--;
                            previousLineStart = document.getLineOffset(regionLine - 1);
                            previousLineLength = document.getLineLength(regionLine - 1);
                            previousLine = document.get(previousLineStart, previousLineLength).trim();
                        }
                        String previousIndentation = getIndentationAt(previousLineStart);
                        previousLineIndentationSize = TextUtils.expandTabs(previousIndentation,
                                configuration.getTabSize()).length();
                    }
                }
            }
            // The last argument false selects the full list of passes in formatRegion rather than
            // the indentation-only list.
            formatRegion(region, indentation, midLine, previousLineIndentationSize, configuration.getLanguageKind(), false);
            if (fixNeeded) {
                // Macros are applied back to the document, and the helper's document text then
                // serves as the original for the token check; when that check reverted the
                // document, saveMacros is called on the helper.
                DVTPreprocFormattingUtils.getInstance().applyMacros(document);
                IDocument tempDocument = DVTPreprocFormattingUtils.getInstance().getDocument();
                if (tempDocument != null) {
                    transformAndCompare(tempDocument.get(), needsReindent(cfPreferences), configuration.getLanguageKind());
                    if (formatReverted) {
                        DVTPreprocFormattingUtils.getInstance().saveMacros();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from formatting is logged and swallowed, so the post-format command
            // below still gets its chance to run.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Cleanup runs even on failure, so the indent flags on the shared configuration and
            // the singleton helper's state do not carry into later edits.
            categoriesStale = true;
            this.document = null;
            currentPosition = null;
            configuration.setAutoIndent(true);
            configuration.setSmartIndent(false);
            DVTPreprocFormattingUtils.getInstance().reset();
        }

        // The post-format command reads the tracked position back, which the document's updaters
        // have moved with every edit, so it covers the formatted text wherever it ended up.
        if (cfPreferences != null && cfPreferences.isPostExternalEnabled()) {
            // run external post-format code
            String postCommand = cfPreferences.getPostExternalCommand();
            String commandSysvarsReplaced = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(postCommand,
                    DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, null);
            if (commandSysvarsReplaced != null && !commandSysvarsReplaced.isEmpty()) {
                try {
                    // Only the first position in the private category is read; normally that is
                    // the single one registered before formatting began.
                    Position[] positions = document.getPositions(EXTERNAL_CODE_FORMAT_REGION_CATEGORY);
                    if (positions != null && positions.length != 0) {
                        Position formatEnclosingPosition = positions[0];
                        String srcCode = document.get(formatEnclosingPosition.getOffset(),
                                formatEnclosingPosition.getLength());
                        ExternalCodeFormatJob job = new ExternalCodeFormatJob("DVT - External Post-Format Code", srcCode,
                                commandSysvarsReplaced);
                        job.setUser(true);
                        job.schedule();
                        job.join();
                        String formatted = job.getFormattedCode();
                        if (formatted != null) {
                            document.replace(formatEnclosingPosition.getOffset(), formatEnclosingPosition.getLength(),
                                    formatted);
                        }
                    }
                } catch (BadPositionCategoryException e) {
                    DVTLogger.INSTANCE.logError(e);
                } catch (BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                } catch (InterruptedException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
    }

    private boolean shouldSkipFormat(IDocument document, IRegion region) {
        try {
            if (!partialFormatEnabled) {
                return false;
            }

            int beginSelectedLineNumber = document.getLineOfOffset(region.getOffset());
            int endSelectedLineNumber = document.getLineOfOffset(region.getOffset() + region.getLength());
            // The end line is taken at offset plus length, so the line holding the region's end
            // counts toward the total.
            if (maxFormatLines == 0 || maxFormatLines >= endSelectedLineNumber - beginSelectedLineNumber + 1) {
                // the selection is not larger than the max number of lines
                return false;
            }
            if (!Utils.confirmSkipFormat(maxFormatLines)) {
                return false;
            }

            return true;
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return true;
    }

    /**
     * Entry point for callers that already know the indentation: it skips the partial-format check
     * and the external commands, uses the raw length of indentString as the width without tab
     * expansion, and passes the inverse of midLine as atStart.
     */
    public void formatDocumentRegion(IDocument document, IRegion region, String indentString, boolean midLine, LanguageKind languageKind, boolean allEditings) {
        categoriesStale = true;
        this.document = document;
        configuration.setAutoIndent(false);
        configuration.setSmartIndent(true);
        boolean atStart = !midLine;
        try {
            // A null indentString gives width 0; allEditings reaches formatRegion as fullEditing,
            // where true selects the indentation-only pass list.
            formatRegion(region, indentString, atStart, indentString == null ? 0 : indentString.length(), languageKind, allEditings);
        } finally {
            categoriesStale = true;
            this.document = null;
            currentPosition = null;
            configuration.setAutoIndent(true);
            configuration.setSmartIndent(false);
            DVTPreprocFormattingUtils.getInstance().reset();
        }
    }

    /**
     * Perform the formatting of the given IRegion of the current IDocument, using the indentation String
     * indentString.
     *
     * @param region
     *            the IRegion to be formatted
     * @param indentString
     *            the indentation String
     * @param atStart
     *            the region starts at the beginning of the line
     * @param previousLineIndentationSize
     *            the size of the indentation in the previous line
     * @param kind
     *            the LanguageKind used
     * @param fullEditing
     *            only the indentation related passes are applied
     */
    private void formatRegion(IRegion region, String indentString, boolean atStart, int previousLineIndentationSize, LanguageKind kind, boolean fullEditing) {
        // The non-deleting updater keeps every partition's TypedPosition registered across
        // replacements, so each CFPartition can still read its current offset and length; it is
        // removed at the end of this method.
        installPositionUpdater();
        try {
            CFPreferences preferences = null;
            TypedPosition[] positions = computePartitions(region);
            if (positions != null) {
                // Preferences come from the strategy of the first partition only, and they decide
                // which optional passes run for the whole region.
                if (positions.length > 0 && positions[0] != null) {
                    IDVTFormattingStrategy strategy = lookupStrategy(positions[0].getType());
                    preferences = strategy.getPreferences();
                }

                long t0 = System.currentTimeMillis();
                if (configuration != null) {
                    configuration.initLineSeparator();
                }
                // Each distinct strategy is started once with the indentation string before any
                // model is built; notifyFormatterStops mirrors this after the document has been
                // written.
                notifyFormatterStarts(positions, indentString);
                // Snapshot of positions in unmanaged categories taken before any edit, so each
                // applyActions can move their tracked offsets and replacePartition can restore
                // them.
                positionReferences = collectPositionReferences();
                // cfPartitions[i] matches positions[i]; an entry stays null when its type has no
                // DVTBaseFormattingStrategy or its text could not be read, and every pass skips
                // nulls.
                CFPartition[] cfPartitions = createPartitions(positions);
                CFModel model = null;
                // Every pass follows the same rhythm: build a new model through the partitions,
                // let one step attach actions, then applyActions commits them, so each pass works
                // on the output of the one before. This branch runs only indentation-related
                // passes.
                if (fullEditing) {
                    model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                    replaceTabsWithSpaces(model, cfPartitions);
                    applyActions(cfPartitions);
                    if (preferences != null && (preferences.isNewLineAfterBeginAndEnd() || preferences.isNewLineAfterEnd())) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        addNLAfterToken(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && !preferences.isBeginStyleOne()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        beginIndentation(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                    indent(model, cfPartitions);
                    applyActions(cfPartitions);
                    model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                    indentStandaloneComments(model, cfPartitions);
                    applyActions(cfPartitions);
                    if (CFUtils.getInstance().useTabIndentation(configuration, preferences)) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        indentUsingTabs(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                } else {
                    // Full pass list: whitespace and empty-line edits first, then newline changes,
                    // indentation, alignment, comment indentation, case changes and finally tab
                    // indentation.
                    model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                    replaceTabsWithSpaces(model, cfPartitions);
                    applyActions(cfPartitions);
                    // Whitespace insertion runs only when the preference string has non-blank
                    // content; a blank string skips the pass.
                    if (preferences != null && preferences.getAddBefore() != null
                            && !preferences.getAddBefore().trim().isEmpty()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        addWhitespaceBefore(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && preferences.getAddAfter() != null
                            && !preferences.getAddAfter().trim().isEmpty()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        addWhitespaceAfter(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && preferences.isCompactConsecutiveEmptyLines()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        compactConsecutiveEmptyLines(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && preferences.isTrimWhitespaceLine()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        trimEmptyLines(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && preferences.isTrimEndOfLine()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        trimEndOfLineWhitespace(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    // Keyword lists are separated by spaces, and pieces are trimmed with empties
                    // dropped. Example: "begin  else" splits into begin, an empty piece and else,
                    // giving {begin, else}.
                    String tmpKeywordSet = null;
                    if (preferences != null) {
                        tmpKeywordSet = preferences.getRemoveNlBefore();
                    }
                    if (tmpKeywordSet != null) {
                        tmpKeywordSet = tmpKeywordSet.trim();
                    }
                    if (preferences != null && tmpKeywordSet != null && !tmpKeywordSet.isEmpty()) {
                        Set<String> removeNLBeforeKeywords = new HashSet<String>();
                        String[] tmpSplit = tmpKeywordSet.split(" ");
                        if (tmpSplit != null) {
                            for (String str : tmpSplit) {
                                if (str != null) {
                                    str = str.trim();
                                    if (!str.isEmpty()) {
                                        removeNLBeforeKeywords.add(str);
                                    }
                                }

                            }
                        }

                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        removeNLBefore(model, cfPartitions, removeNLBeforeKeywords);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null) {
                        tmpKeywordSet = preferences.getRemoveNlAfter();
                    }
                    if (tmpKeywordSet != null) {
                        tmpKeywordSet = tmpKeywordSet.trim();
                    }
                    if (preferences != null && tmpKeywordSet != null && !tmpKeywordSet.isEmpty()) {
                        Set<String> removeNLAfterKeywords = new HashSet<String>();
                        String[] tmpSplit = tmpKeywordSet.split(" ");
                        if (tmpSplit != null) {
                            for (String str : tmpSplit) {
                                if (str != null) {
                                    str = str.trim();
                                    if (!str.isEmpty()) {
                                        removeNLAfterKeywords.add(str);
                                    }
                                }

                            }
                        }

                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        removeNLAfter(model, cfPartitions, removeNLAfterKeywords);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && preferences.isCompact()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        compactWhitespace(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && preferences.hasFixWhitespaceAfterCodeMarkerInExpansion()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        fixWhitespaceAfterCodeMarkerInExpansion(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && (preferences.isNewLineAfterBeginAndEnd() || preferences.isNewLineAfterEnd())) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        addNLAfterToken(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    if (preferences != null && !preferences.isBeginStyleOne()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        beginIndentation(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                    indent(model, cfPartitions);
                    applyActions(cfPartitions);

                    // Paren or curly alignment runs right after indentation and, when general
                    // vertical alignment is on, once more after it.
                    if (preferences != null && (preferences.isParenAlignEnabled() || preferences.isCurlyAlignEnabled())) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        verticalAlignByParen(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    // Inside this block one model serves the regex and general alignment steps;
                    // applyActions runs between them without the model being rebuilt.
                    if (preferences != null && preferences.isVerticalAlignEnabled()) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        if(preferences.hasEnabledVRegEx()){
                            // Whitespace compaction for the regex patterns runs only when the
                            // general compact pass did not already run.
                            if(!preferences.isCompact() && preferences.isVregexCompactWhitespace()){
                                compactWSForVerticalAlignPatterns(model, cfPartitions);
                            }
                            applyActions(cfPartitions);
                            verticalAlignByRegEx(model, cfPartitions);
                        }
                        // Regex alignment actions and general alignment actions are attached to
                        // the same model and committed together by the next applyActions.
                        verticalAlign(model, cfPartitions);
                        applyActions(cfPartitions);

                        if (preferences.isParenAlignEnabled() || preferences.isCurlyAlignEnabled()) {
                            verticalAlignByParen(model, cfPartitions);
                            applyActions(cfPartitions);
                        }
                    }
                    // Standalone comments are indented after all alignment, using a freshly built
                    // model.
                    model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                    indentStandaloneComments(model, cfPartitions);
                    applyActions(cfPartitions);

                    // A second end-of-line trim runs when trimming is enabled together with
                    // newline-after-begin/end or line wrapping.
                    if (preferences != null && preferences.isTrimEndOfLine()
                            && (preferences.isNewLineAfterBeginAndEnd() || preferences.isNewLineAfterEnd()
                            || preferences.isNewLineAfterBeginAndEnd() || preferences.isNewLineAfterEnd()
                            || preferences.isLineWrapEnabled() || preferences.isLineWrapEnabled()
                            || preferences.isLineWrapEnabled() || preferences.isLineWrapEnabled())) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        trimEndOfLineWhitespace(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                    // Case changes run only when the constructor enabled capitalization and at
                    // least one of keyword, data type or attribute case is set to something other
                    // than none.
                    if (capitalizeEnabled && preferences != null
                            && (!preferences.isKeywordCaseNone() || !preferences.isDataTypeCaseNone()
                            || !preferences.isAttributeCaseNone())) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        capitalize(model, cfPartitions);
                        applyActions(cfPartitions);
                    }

                    // Tab indentation comes last; replaceTabsWithSpaces at the start converted
                    // tabs, so every pass between them deals with spaces.
                    if (CFUtils.getInstance().useTabIndentation(configuration, preferences)) {
                        model = createModel(cfPartitions, atStart, previousLineIndentationSize);
                        indentUsingTabs(model, cfPartitions);
                        applyActions(cfPartitions);
                    }
                }

                long t1 = System.currentTimeMillis();
                // Whole-document text before any write, kept as the baseline for the token check
                // and as the text restored on revert.
                String original = document.get();
                formatReverted = false;
                // The document is untouched until this call; all passes so far only changed the
                // CFPartition objects.
                formatPartitions(cfPartitions);
                long t2 = System.currentTimeMillis();
                CFSyso.logMessage("PERFORMANCE", "format: " + (t2 - t1) + " ms");

                // currentPosition is what transformAndCompare checks for; with no partitions it
                // stays null and the token check is skipped.
                if (positions.length > 0) {
                    currentPosition = positions[0];
                }

                // When either reorder preference is on, the token check sorts tokens, so a changed
                // order alone is not treated as a difference.
                boolean needs_reindent = needsReindent(preferences);
                // Preprocessed content is checked in format instead, against the helper's document
                // after macros are applied.
                if(!DVTPreprocFormattingUtils.getInstance().isPreprocessed()) {
                    transformAndCompare(original, needs_reindent, kind);
                }
                notifyFormatterStops(positions);
                CFSyso.logMessage("PERFORMANCE", "TOTAL: " + (System.currentTimeMillis() - t0) + " ms");
            }
        } catch (BadLocationException e) {
        }
        // Reached after normal completion and after a BadLocationException, which is dropped
        // without logging.
        uninstallPositionUpdater();
    }

    /**
     * Runs only when reconciling and folding are both off and a current partition is set. Both
     * texts go through transform with identical flags; the original uses the helper's macro copies
     * and the formatted text uses loadMacros, so each macro span becomes a single token. Any
     * difference sets formatReverted and restores the original.
     */
    private void transformAndCompare(String original, boolean needs_reindent, LanguageKind kind) {
        if(!configuration.isReconcilingEnabled()) {
            if(!configuration.isFoldingEnabled()) {
                if (currentPosition != null) {
                    long t1 = System.currentTimeMillis();
                    CFSyso.logMessage("FLOW", "DVTContentFormatter.CHECK");
                    TRANSFORM_STATE transform_state = getTransformState(currentPosition);
                    String originalTransformed = transform(transform_state, original, slashCommentsEnabled,
                        dashCommentsEnabled, blockCommentsEnabled, needs_reindent, capitalizeEnabled, kind,
                        DVTPreprocFormattingUtils.getInstance().getMacroCopies());
                    CFSyso.logMessage("TRANSFORM", "ORIGINAL TRANSFORM:");
                    CFSyso.logMessage("TRANSFORM", "'" + originalTransformed + "'");
                    long t2 = System.currentTimeMillis();
                    CFSyso.logMessage("PERFORMANCE", "transform Original: " + (t2 - t1) + " ms");

                    t1 = t2;
                    String transformed = transform(transform_state, document.get(), slashCommentsEnabled,
                        dashCommentsEnabled, blockCommentsEnabled, needs_reindent, capitalizeEnabled, kind,
                        DVTPreprocFormattingUtils.getInstance().loadMacros());
                    CFSyso.logMessage("TRANSFORM", "FORMATTED TRANSFORM:");
                    CFSyso.logMessage("TRANSFORM", "'" + transformed + "'");
                    t2 = System.currentTimeMillis();
                    CFSyso.logMessage("PERFORMANCE", "transform Formatted: " + (t2 - t1) + " ms");

                    t1 = t2;
                    // Example: "a  =b;" and "a = b;" both produce the tokens a, =, b and ; and
                    // compare equal, while a renamed identifier would not.
                    boolean equals = originalTransformed.equals(transformed);
                    t2 = System.currentTimeMillis();
                    CFSyso.logMessage("PERFORMANCE", "compare: " + (t2 - t1) + " ms");

                    if(!equals) {
                        formatReverted = true;
                        if(!showErrors) {
                            Utils.showError("There was an error during formatting. The code has been reverted to its original value.");
                        }
                        // Reverting replaces the whole document with the snapshot taken before
                        // formatPartitions.
                        document.set(original);
                        //for position updaters to work
                        document.getPositionUpdaters()[0].update(
                            new DocumentEvent(document, maxFormatLines, maxFormatLines, transformed));
                    }
                }
            }
        }
    }

    /**
     * True when declaration or port reordering is enabled; null preferences give false.
     */
    private boolean needsReindent(CFPreferences preferences) {
        boolean needs_reindent = false;
        if (preferences != null) {
            if (preferences.isReorderDeclarations()) {
                needs_reindent = true;
            } else if (preferences.isReorderPorts()) {
                needs_reindent = true;
            }
        }
        return needs_reindent;
    }

    /**
     * Computes the partitioning of the given region and registers a TypedPosition for each partition.
     *
     * @param region
     *            the IRegion to be formatted
     * @return the TypedPositions generated for this region
     * @throws BadLocationException
     */
    private TypedPosition[] computePartitions(IRegion region) throws BadLocationException {
        // configureDocument runs before partitioning and configureReconciler right after; the
        // final false asks TextUtilities not to return zero-length partitions.
        configuration.configureDocument(document);
        ITypedRegion[] partitions = TextUtilities.computePartitioning(document, "__cf_partitioning",
                region.getOffset(), region.getLength(), false);
        configuration.configureReconciler(document);
        TypedPosition[] positions = new TypedPosition[partitions.length];
        for (int i = 0; i < partitions.length; i++) {
            positions[i] = new TypedPosition(partitions[i]);
            try {
                // Each TypedPosition is registered in the formatter's category so the non-deleting
                // updater shifts it with every edit; if the category is missing, the error is
                // logged and that position is left unregistered.
                document.addPosition(FORMATTER_PARTITIONING_CATEGORY, positions[i]);
            } catch (BadPositionCategoryException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        return positions;
    }

    private void notifyFormatterStarts(TypedPosition[] positions, String indentString) {
        // Enabled logging categories are reset from CFSYSO_TAGS at the start of every run, and
        // CFSyso receives a mutable copy rather than the static set.
        Set<String> tags = new HashSet<String>();
        tags.addAll(CFSYSO_TAGS);
        CFSyso.setEnabledCategories(tags);
        long t1 = System.currentTimeMillis();
        CFSyso.logMessageResettingIndent("FLOW", "DVTContentFormatter.formatterStarts()", true);
        // A strategy used by several partitions is started only once per run.
        Set<IDVTFormattingStrategy> startedStrategies = new HashSet<IDVTFormattingStrategy>();
        for (TypedPosition position : positions) {
            if(position != null) {
                IDVTFormattingStrategy strategy = lookupStrategy(position.getType());
                if(strategy != null && !startedStrategies.contains(strategy)) {
                    strategy.formatterStarts(indentString);
                    startedStrategies.add(strategy);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "formatterStarts: " + (t2 - t1) + " ms");
    }

    private void notifyFormatterStops(TypedPosition[] positions) {
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.formatterStops()");
        // Stops each distinct strategy once, after the document has been written and checked.
        Set<IDVTFormattingStrategy> stoppedStrategies = new HashSet<IDVTFormattingStrategy>();
        for (TypedPosition position : positions) {
            if (position != null) {
                IDVTFormattingStrategy strategy = lookupStrategy(position.getType());
                if (strategy != null && !stoppedStrategies.contains(strategy)) {
                    strategy.formatterStops();
                    stoppedStrategies.add(strategy);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "formatterStops: " + (t2 - t1) + " ms");
    }

    /**
     * Create CFPartition objects corresponding to each TypedPosition.<br>
     * There is a one-to-one mapping between the generated CFPartition objects and the generated TypedPosition
     * objects, values remaining on the same position in the generated arrays.
     *
     * @param positions
     *            the generated TypedPositions
     * @return the created array of CFPartition objects
     */
    private CFPartition[] createPartitions(TypedPosition[] positions) {
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.createPartitions()");
        CFPartition[] cfPartitions = new CFPartition[positions.length];
        for (int i = 0; i < positions.length; i++) {
            TypedPosition position = positions[i];
            if (position != null) {
                IDVTFormattingStrategy strategy = lookupStrategy(position.getType());
                // Partitions whose strategy is not a DVTBaseFormattingStrategy get no CFPartition,
                // so no pass changes their text.
                if (strategy instanceof DVTBaseFormattingStrategy) {
                    cfPartitions[i] = createPartition((DVTBaseFormattingStrategy) strategy, position);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "createPartitions: " + (t2 - t1) + " ms");
        return cfPartitions;
    }

    /**
     * Captures the partition's current document text; a BadLocationException is logged and yields
     * null, which every later pass skips.
     */
    private CFPartition createPartition(DVTBaseFormattingStrategy strategy, TypedPosition position) {
        try {
            int offset = position.getOffset();
            int length = position.getLength();
            String contents = document.get(offset, length);
            return new CFPartition(strategy, position, contents);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Builds a new model from the given CFPartitions.<br>
     *
     * @param positions
     *            The CFPartitions of interest
     * @param atStart
     *            the region starts at the beginning of the line
     * @param previousLineIndentationSize
     *            the size of the indentation in the previous line
     */
    private CFModel createModel(CFPartition[] positions, boolean atStart, int previousLineIndentationSize) {
        if (positions == null) {
            return null;
        }

        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.createModel()");
        CFModel model = newModel(atStart, previousLineIndentationSize);
        for (int i = 0; i < positions.length; i++) {
            CFPartition partition = positions[i];
            if (partition != null) {
                // The model's start offset comes only from index 0; if that slot is null, no start
                // offset is set.
                if (i == 0) {
                    model.setStartOffset(partition.getPosition().getOffset());
                }
                // Each non-null partition feeds the same model in array order, which is document
                // order.
                partition.format(model);
            }
        }

        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "createModel: " + (t2 - t1) + " ms");

        return model;
    }

    /**
     * Subclasses can override this to supply another model; the base one gets the capitalize flag
     * and the start context passed into formatRegion.
     */
    protected CFModel newModel(boolean atStart, int previousLineIndentationSize) {
        return new CFModel(capitalizeEnabled, atStart, previousLineIndentationSize);
    }

    private void replaceTabsWithSpaces(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.replaceTabsWithSpaces()");
        // Each partition returns a column that is handed to the next one, starting from 0 for the
        // first.
        int previousPartitionLineEndColumn = 0;
        for (int i = 0; i < positions.length; i++) {
            CFPartition partition = positions[i];
            if (partition != null) {
                previousPartitionLineEndColumn = partition.replaceTabsWithSpaces(previousPartitionLineEndColumn);
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "replaceTabsWithSpaces: " + (t2 - t1) + " ms");
    }

    private void trimEmptyLines(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.trimEmptyLines()");
        for (int i = 0; i < positions.length; i++) {
            CFPartition partition = positions[i];
            if (partition != null) {
                partition.trimEmptyLines();
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "trimEmptyLines: " + (t2 - t1) + " ms");

        // Besides each partition's own trimming, the model's last line is cleared when its last
        // chunk is not expandable and the line holds only blanks. Example: a final line of four
        // spaces gets an action that replaces length 4 from offset 0 with nothing.
        CFLineInfo lineInfo = model.getLastLineInfo();
        if (lineInfo == null) {
            return;
        }
        CFChunk chunk = lineInfo.getLastChunk();
        if (chunk == null) {
            return;
        }
        if (chunk.isExpandable()) {
            return;
        }
        if (!lineInfo.getText().trim().isEmpty()) {
            return;
        }
        int i = lineInfo.getLength();
        if (i == 0) {
            return;
        }

        // The action is attached to the model built before this pass, and it is committed by the
        // applyActions that the caller runs next.
        chunk.addAction(new CFAction(0, i, "", "trim last no nl empty line"));
    }

    private void trimEndOfLineWhitespace(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.trimEndOfLineWhitespace()");
        // Every token is handed to the model, which attaches any trimming actions itself.
        applyScanner(positions, new CFTokenScanner(model) {
            @Override
            public void processToken(CFToken token) {
                model.trimEndOfLineWhitespace(token);
            }
        });
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "trimEndOfLineWhitespace: " + (t2 - t1) + " ms");
    }

    private void compactWhitespace(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.compactWhitespace()");
        applyScanner(positions, new CFTokenScanner(model) {
            @Override
            public void processToken(CFToken token) {
                model.compactWhitespace(token);
            }
        });
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "compactWhitespace: " + (t2 - t1) + " ms");
    }

    private void compactWSForVerticalAlignPatterns(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.compactWSForVerticalAlignPatterns()");
        // Uses the same factory as verticalAlignByRegEx; in this class it returns null, so the
        // pass does nothing unless a subclass overrides the factory.
        ICFVTokenScannerImpl createVerticalRegExScanner = createVerticalRegExScanner(model);
        if(createVerticalRegExScanner != null) {
            applyScanner(positions, createVerticalRegExScanner);
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "compactWSForVerticalAlignPatterns: " + (t2 - t1) + " ms");
    }

    private void compactConsecutiveEmptyLines(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.compactConsecutiveEmptyLines()");
        for (int i = 0; i < positions.length; i++) {
            CFPartition partition = positions[i];
            if (partition != null) {
                // Only the last array slot is told it is last; if that slot is null, no partition
                // receives true.
                if (i == positions.length - 1) {
                    partition.compactConsecutiveEmptyLines(model, true);
                } else {
                    partition.compactConsecutiveEmptyLines(model, false);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "compactConsecutiveEmptyLines: " + (t2 - t1) + " ms");
    }

    private void addNLAfterToken(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.addNLAfterToken()");
        ICFIndentScannerImpl tokenNLScanner = createNLAfterScanner(model);
        if (tokenNLScanner != null) {
            applyScanner(positions, tokenNLScanner);
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.addNLAfterToken()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "addNLAfterToken: " + (t2 - t1) + " ms");
    }

    /**
     * Factory hooks like this one return null in this class, and the pass that uses them then
     * skips its scan, so a subclass enables a pass by overriding its factory.
     */
    protected ICFIndentScannerImpl createNLAfterScanner(CFModel model) {
        return null;
    }

    private void beginIndentation(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.beginIndentation()");
        ICFTokenScanner indentBeginScanner = createBeginIndentationScanner(model);
        if (indentBeginScanner != null) {
            applyScanner(positions, indentBeginScanner);
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.beginIndentation()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "beginIndentation: " + (t2 - t1) + " ms");
    }

    protected ICFTokenScanner createBeginIndentationScanner(CFModel model) {
        return null;
    }

    private void removeNLBefore(CFModel model, CFPartition[] positions, Set<String> removeNLBeforeKeywords) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.removeNLBefore()");
        applyScanner(positions, new CFTokenScanner(model) {
            // Tokens of type 3 in an expandable chunk at position 1 that contain the line's
            // last-chunk start are remembered. When a listed keyword is first on its line in a
            // position-1 chunk, every remembered token gets a removal action and the text before
            // the keyword is replaced with one space. Example: keyword at offset 4 after two
            // remembered tokens gives two removals plus an action for offset 0, length 4, text "
            // ".
            List<CFRemoveNLBeforeInfo> removeInfos = new ArrayList<CFRemoveNLBeforeInfo>();

            @Override
            public void processToken(CFToken token) {
                if(token == null) {
                    return;
                }

                CFChunk chunk = token.getChunk();
                if(chunk == null) {
                    return;
                }

                if(3 != token.getType()) {
                    if (1 == chunk.getPosition()) {
                        if(token.isFirstOnLine() && removeNLBeforeKeywords.contains(token.getText())) {
                            // Nothing is removed when no qualifying token came directly before the
                            // keyword.
                            if (!removeInfos.isEmpty()) {
                                for (int i = 0; i < removeInfos.size(); i++) {
                                    removeInfos.get(i).chunk.addAction(new CFAction(removeInfos.get(i).offset, removeInfos.get(i).length, "", "remove nl before"));
                                }
                                chunk.addAction(new CFAction(0, token.getOffset(), " ", "remove nl before"));
                            }
                        }
                    }

                    // Any token not of type 3 ends the run, whether or not it triggered removals.
                    removeInfos.clear();
                    return;
                }

                if (1 != chunk.getPosition()) {
                    removeInfos.clear();
                    return;
                }

                if (!chunk.isExpandable()) {
                    removeInfos.clear();
                    return;
                }
                CFLineInfo lineInfo = chunk.getLineInfo();
                if(lineInfo == null) {
                    removeInfos.clear();
                    return;
                }

                if(lineInfo.getLastChunkStart() < token.getOffset()
                        || lineInfo.getLastChunkStart() > token.getEnd()) {
                    removeInfos.clear();
                    return;
                }

                // A chunk whose trimmed text ends with a backslash breaks the run, so the
                // following keyword is never joined to that line.
                if(chunk.getText().trim().endsWith("\\")) {
                    removeInfos.clear();
                    return;
                }

                removeInfos.add(new CFRemoveNLBeforeInfo(chunk, token.getOffset(), token.getText().length()));
            }
        });
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "removeNLBefore: " + (t2 - t1) + " ms");
    }

    private void removeNLAfter(CFModel model, CFPartition[] positions, Set<String> removeNLAfterKeywords) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.removeNLAfter()");
        applyScanner(positions, new CFTokenScanner(model) {
            // lastToken holds a listed keyword seen in a position-1 chunk; while it is set,
            // qualifying type-3 tokens are removed, and the next unlisted token that is first on
            // its line has its leading text replaced with one space. Example: that token at offset
            // 2 gets an action for offset 0, length 2, text " ".
            CFToken lastToken;

            @Override
            public void processToken(CFToken token) {
                if(token == null) {
                    return;
                }

                CFChunk chunk = token.getChunk();
                if(chunk == null) {
                    return;
                }

                if (!chunk.isExpandable()) {
                    return;
                }

                CFLineInfo lineInfo = chunk.getLineInfo();
                if(lineInfo == null) {
                    return;
                }

                // Type-3 tokens leave lastToken as it is, so several in a row after one keyword
                // are all removed; tokens in non-expandable chunks return early and neither set
                // nor clear it.
                if(3 == token.getType()) {
                    if (lastToken != null && chunk.isExpandable()
                            && lineInfo.getLastChunkStart() >= token.getOffset()
                            && lineInfo.getLastChunkStart() <= token.getEnd()) {
                        int i = token.getText().length();
                        if(i != 0) {
                            chunk.addAction(new CFAction(token.getOffset(), i, "", "remove nl after"));
                        }
                    }
                } else if(1 != chunk.getPosition()) {
                    // A token outside position 1 ends the pending keyword without any action.
                    lastToken = null;
                } else {
                    String kw = token.getText();
                    if(removeNLAfterKeywords.contains(kw)) {
                        lastToken = token;
                    } else {
                        if(lastToken != null) {
                            if(token.isFirstOnLine()) {
                                int i = token.getOffset();
                                chunk.addAction(new CFAction(0, i, " ", "remove nl after"));
                            }
                        }
                        lastToken = null;
                    }
                }
            }
        });
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "removeNLAfter: " + (t2 - t1) + " ms");
    }

    private void addWhitespaceBefore(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.addWhitespaceBefore()");
        ICFTokenScanner wsBeforeScanner = createWhitespaceBeforeScanner(model);
        if (wsBeforeScanner != null) {
            applyScanner(positions, wsBeforeScanner);
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "addWhitespaceBefore: " + (t2 - t1) + " ms");
    }

    protected ICFTokenScanner createWhitespaceBeforeScanner(CFModel model) {
        return null;
    }

    private void addWhitespaceAfter(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.addWhitespaceAfter()");
        ICFTokenScanner wsAfterScanner = createWhitespaceAfterScanner(model);
        if(wsAfterScanner != null) {
            applyScanner(positions, wsAfterScanner);
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "addWhitespaceAfter: " + (t2 - t1) + " ms");
    }

    protected ICFTokenScanner createWhitespaceAfterScanner(CFModel model) {
        return null;
    }

    private void fixWhitespaceAfterCodeMarkerInExpansion(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.fixWhitespaceAfterCodeMarkerInExpansion()");
        applyScanner(positions, new CFTokenScanner(model) {
            @Override
            public void processToken(CFToken token) {
                model.fixWhitespaceAfterCodeMarkerInExpansion(token);
            }
        });
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "fixWhitespaceAfterCodeMarkerInExpansion: " + (t2 - t1) + " ms");
    }

    /**
     * Applies the indentation scanner to each CFPartition in the array.<br>
     *
     * @param positions
     *            The CFPartitions of interest
     */
    private void indent(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.indent()");
        ICFIndentScannerImpl indentScanner = createIndentScanner(model);
        if(indentScanner != null) {
            applyScanner(positions, indentScanner);
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.indent()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "indent: " + (t2 - t1) + " ms");
    }

    protected ICFIndentScannerImpl createIndentScanner(CFModel model) {
        return null;
    }

    private void indentStandaloneComments(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }

        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.indentStandaloneComments()");
        ICFTokenScanner token_scanner = createStandaloneCommentScanner(model);
        if(token_scanner != null) {
            applyScanner(positions, token_scanner);
        }

        //Apply indenting to all standalone comments.
        for (int i = positions.length - 1; i >= 0; i--) {
            CFPartition partition = positions[i];
            if(partition != null) {
                partition.indentStandaloneComments(model);
            }
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.indentStandaloneComments()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "indentStandaloneComments: " + (t2 - t1) + " ms");
    }

    protected ICFTokenScanner createStandaloneCommentScanner(CFModel model) {
        return null;
    }

    private void verticalAlignByParen(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.verticalAlignByParen()");
        ICFVParenTokenScannerImpl vertParenScanner = createVerticalParenScanner(model);
        if (vertParenScanner != null) {
            applyScanner(positions, vertParenScanner);
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.verticalAlignByParen()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "verticalAlignByParen: " + (t2 - t1) + " ms");
    }

    protected ICFVParenTokenScannerImpl createVerticalParenScanner(CFModel model) {
        return null;
    }

    private void verticalAlign(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.verticalAlign()");
        ICFVTokenScannerImpl createVerticalScanner = createVerticalScanner(model);
        if(createVerticalScanner != null) {
            applyScanner(positions, createVerticalScanner);
            // The same scanner instance scans every partition in order, and resetScan is called
            // only after the whole region has been scanned.
            createVerticalScanner.resetScan();
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.verticalAlign()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "verticalAlign: " + (t2 - t1) + " ms");
    }

    protected ICFVTokenScannerImpl createVerticalScanner(CFModel model) {
        return null;
    }

    private void verticalAlignByRegEx(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logBlockStart("FLOW", "DVTContentFormatter.verticalAlignByRegEx()");
        ICFVTokenScannerImpl createVerticalScanner = createVerticalRegExScanner(model);
        // Each regex definition is prepared before the scan; resetRegExDefinitions returns early
        // when the configuration, its strategy or the definition list is missing, and skips null
        // entries.
        resetRegExDefinitions();
        if(createVerticalScanner != null) {
            applyScanner(positions, createVerticalScanner);
            createVerticalScanner.resetScan();
        }
        CFSyso.logBlockEnd("FLOW", "DVTContentFormatter.verticalAlignByRegEx()");
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "verticalAlignByRegEx: " + (t2 - t1) + " ms");
    }

    protected ICFVTokenScannerImpl createVerticalRegExScanner(CFModel model) {
        return null;
    }

    private void resetRegExDefinitions() {
        if (configuration == null) {
            return;
        }
        DVTBaseFormattingStrategy strategy = configuration.getCodeFormattingStrategy();
        if (strategy == null) {
            return;
        }
        List<CFVRegExBaseDefinition> regExpDefinitions = strategy.getPreferences().getVRegExDefinitions();
        if (regExpDefinitions == null) {
            return;
        }
        for (CFVRegExBaseDefinition regExpDefinition : regExpDefinitions) {
            if (regExpDefinition == null) {
                continue;
            }
            regExpDefinition.prepare();
        }
    }

    /**
     * Applies the tab indentation scanner to each CFPartition in the array.<br>
     *
     * @param positions
     *            The CFPartitions of interest
     */
    private void indentUsingTabs(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.indentUsingTabs()");
        applyScanner(positions, createTabIndentScanner(model));
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "indentUsingTabs: " + (t2 - t1) + " ms");
    }

    protected ICFTokenScanner createTabIndentScanner(CFModel model) {
        return null;
    }

    private void capitalize(CFModel model, CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.capitalize()");
        ICFTokenScanner capitalizeScanner = createCapitalizeScanner(model);
        if(capitalizeScanner != null) {
            applyScanner(positions, capitalizeScanner);
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "capitalize: " + (t2 - t1) + " ms");
    }

    protected ICFTokenScanner createCapitalizeScanner(CFModel model) {
        return null;
    }

    /**
     * One scanner instance runs over all non-null partitions in array order, so fields of the
     * anonymous scanners, such as removeInfos and lastToken, carry across partition boundaries.
     */
    private void applyScanner(CFPartition[] positions, ICFTokenScanner scanner) {
        if (positions == null) {
            return;
        }
        for (CFPartition partition : positions) {
            if (partition != null) {
                partition.scanTokens(scanner);
            }
        }
    }

    /**
     * Execute all the operations generated by the formatting.<br>
     *
     * @param positions
     *            the CFPartitions generated by the formatting which will be executed
     */
    private void applyActions(CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        CFSyso.logMessage("FLOW", "DVTContentFormatter.applyActions()");
        // Each partition updates the shared position references, starting with the last partition.
        for (int i = positions.length - 1; i >= 0; i--) {
            CFPartition partition = positions[i];
            if (partition != null) {
                partition.updatePositions(positionReferences);
            }
        }
        // The kind and index fields of each reference act as pending offset and length deltas;
        // they are folded into offset and length and then zeroed. Example: offset 120 with kind -3
        // and length 10 with index 2 become offset 117 and length 12.
        if (positionReferences != null) {
            for (CFPositionReference positionReference : positionReferences) {
                positionReference.offset += positionReference.kind;
                positionReference.length += positionReference.index;
                positionReference.kind = 0;
                positionReference.index = 0;
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "applyActions: " + (t2 - t1) + " ms");
    }

    private void formatPartitions(CFPartition[] positions) {
        if (positions == null) {
            return;
        }
        CFSyso.logMessage("FLOW", "DVTContentFormatter.format()");
        originalContentMillis = 0;
        formattedContentMillis = 0;
        equalsMillis = 0;
        replaceMillis = 0;
        replaceCount = 0;
        List<CFPartition> partitions = new ArrayList<CFPartition>();
        List<String> replacements = new ArrayList<String>();
        for (CFPartition partition : positions) {
            if (partition != null) {
                try {
                    int offset = partition.getPosition().getOffset();
                    int length = partition.getPosition().getLength();
                    long t1 = System.currentTimeMillis();
                    String original = document.get(offset, length);
                    originalContentMillis += (System.currentTimeMillis() - t1);
                    t1 = System.currentTimeMillis();
                    String formatted = partition.getText();
                    formattedContentMillis += (System.currentTimeMillis() - t1);
                    t1 = System.currentTimeMillis();
                    // Only partitions whose text differs from the document are queued; a null text
                    // leaves the partition as it is.
                    if (formatted != null && !formatted.equals(original)) {
                        partitions.add(partition);
                        replacements.add(formatted);
                    }
                    equalsMillis += (System.currentTimeMillis() - t1);
                } catch (BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
        if (!partitions.isEmpty()) {
            // Replacements run from the highest offset down, so earlier partitions are not shifted
            // before their turn. The first replace performed gets last=true and removes the
            // foreign positions; the one at index 0 restores them. With one queued partition both
            // happen in the same replace.
            for (int i = partitions.size() - 1; i >= 0; i--) {
                boolean last = i == (partitions.size() - 1);
                boolean updatePositions = i == 0;
                replacePartition(partitions.get(i), replacements.get(i), last, updatePositions);
            }
        }
        CFSyso.logMessage("PERFORMANCE", "format-getOriginalContent: " + originalContentMillis + " ms");
        CFSyso.logMessage("PERFORMANCE", "format-getFormattedContent: " + formattedContentMillis + " ms");
        CFSyso.logMessage("PERFORMANCE", "format-equals: " + equalsMillis + " ms");
        CFSyso.logMessage("PERFORMANCE", "format-replace: " + replaceMillis + " ms");
        CFSyso.logMessage("PERFORMANCE", "format-replace: " + replaceCount + " ops");
    }

    private void replacePartition(CFPartition partition, String formatted, boolean last, boolean first) {
        try {
            int offset = partition.getPosition().getOffset();
            int length = partition.getPosition().getLength();
            RemoveAffectedPositions removeAffectedPositions = null;
            if (last) {
                removeAffectedPositions = new RemoveAffectedPositions();
                // Inserted at index 0 so the foreign positions are removed before any other
                // registered updater runs for this edit.
                document.insertPositionUpdater(removeAffectedPositions, 0);
            }
            UpdateAffectedPositions updateAffectedPositions = null;
            if (first) {
                updateAffectedPositions = new UpdateAffectedPositions();
                // Added at the end of the updater list, so it runs after every other updater for
                // this edit and its offsets win.
                document.addPositionUpdater(updateAffectedPositions);
            }
            long t1 = System.currentTimeMillis();
            ++replaceCount;
            document.replace(offset, length, formatted);
            replaceMillis += (System.currentTimeMillis() - t1);
            if (removeAffectedPositions != null) {
                document.removePositionUpdater(removeAffectedPositions);
            }
            if (updateAffectedPositions != null) {
                document.removePositionUpdater(updateAffectedPositions);
            }
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * With block comments off, scanning starts in ML_COMMENT, which is left only at the markers
     * checked in transform; otherwise it starts in CODE.
     */
    protected TRANSFORM_STATE getTransformState(TypedPosition position) {
        return !blockCommentsEnabled ? TRANSFORM_STATE.ML_COMMENT : TRANSFORM_STATE.CODE;
    }

    /**
     * Static buffer filled by addTransformToken and replaced with a new list at the end of each
     * transform call.
     */
    private static List<String> transformOutput = new ArrayList<String>();

    private static void addTransformToken(TRANSFORM_STATE state, String token, boolean lowercase) {
        // transformAndCompare passes capitalizeEnabled through allEditings into this flag, so with
        // capitalization on every token is lowercased and case changes do not count as
        // differences.
        if(lowercase) {
            transformOutput.add(token.toLowerCase());
        } else {
            transformOutput.add(token);
        }

    }

    /**
     * Defaults allEditings to false and passes no macro list.
     */
    public static String transform(TRANSFORM_STATE initialState, String text, boolean slashCommentsEnabled,
                                   boolean dashCommentsEnabled, boolean blockCommentsEnabled, boolean sortTokens,
                                   LanguageKind kind) {
        return transform(initialState, text, slashCommentsEnabled, dashCommentsEnabled, blockCommentsEnabled,
                sortTokens, false, kind);
    }

    public static String transform(TRANSFORM_STATE initialState, String text, boolean slashCommentsEnabled,
                                   boolean dashCommentsEnabled, boolean blockCommentsEnabled, boolean sortTokens,
                                   boolean allEditings, LanguageKind kind) {
        // Passes no macro list, so no span is treated as a macro.
        return transform(initialState, text, slashCommentsEnabled, dashCommentsEnabled, blockCommentsEnabled,
                sortTokens, allEditings, kind, null);
    }

    public static String transform(TRANSFORM_STATE initialState, String text, boolean slashCommentsEnabled,
                                   boolean dashCommentsEnabled, boolean blockCommentsEnabled, boolean sortTokens,
                                   boolean allEditings, LanguageKind kind, List<PreprocDiffManager.PreprocMacro> defines) {
        // Non-ASCII characters are removed first, so changes to them never count as differences.
        String input = text.replaceAll("[^\\p{ASCII}]", "");
        TRANSFORM_STATE state = initialState;
        // A null initial state falls back to the same choice getTransformState makes.
        if (state == null) {
            state = !blockCommentsEnabled ? TRANSFORM_STATE.ML_COMMENT
                    : TRANSFORM_STATE.CODE;
        }

        boolean isPss = LanguageKind.PSS == kind;

        StringBuilder buffer = null;
        StringBuilder literalBuffer = null;
        StringBuilder escapedIdBuffer = null;
        boolean lastCharBackslash = false;
        boolean inCharacterLiteral = false;
        boolean blankAfterBackslash = false;
        for (int i = 0; i < input.length(); ++i) {
            char current = input.charAt(i);

            // A positive length from the helper means a macro span starts here; it is emitted
            // whole and skipped, whatever the current state.
            int definedLength = DVTPreprocFormattingUtils.getInstance().getMacroLengthAt(i, defines);
            if(definedLength > 0) {
                addTransformToken(TRANSFORM_STATE.STRING, input.substring(i, i + definedLength), allEditings);
                i += definedLength - 1;
                continue;
            }

            switch(state) {
                case CODE:
                    // The second comment character is consumed here and the loop's own increment
                    // moves past it; the pending word is flushed before the state changes.
                    if (slashCommentsEnabled && '/' == current
                            && i + 1 < input.length() && '/' == input.charAt(i + 1)) {
                        if (i + 1 < input.length()) {
                            ++i;
                        }
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.SL_COMMENT;
                    } else if (dashCommentsEnabled && '-' == current && i + 1 < input.length()
                            && '-' == input.charAt(i + 1)) {
                        if (i + 1 < input.length()) {
                            ++i;
                        }
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.SL_COMMENT;
                    } else if (blockCommentsEnabled && '/' == current && i + 1 < input.length()
                            && '*' == input.charAt(i + 1)) {
                        if (i + 1 < input.length()) {
                            ++i;
                        }
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.ML_COMMENT;
                    } else if (!blockCommentsEnabled
                            && ('\n' == current
                            && i + 1 < input.length() && '\'' == input.charAt(i + 1)
                            && i + 2 < input.length() && '>' == input.charAt(i + 2))) {
                        if (i + 2 < input.length()) {
                            i += 2;
                        }
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.ML_COMMENT;
                    } else if (('\\' == current)) {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        escapedIdBuffer = new StringBuilder();
                        escapedIdBuffer.append('\\');
                        state = TRANSFORM_STATE.ESCAPED_ID;
                    } else if ('"' == current && !lastCharBackslash && !inCharacterLiteral) {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        literalBuffer = new StringBuilder();
                        literalBuffer.append('"');
                        state = TRANSFORM_STATE.STRING;
                        if (isPss) {
                            if (i + 2 < input.length()) {
                                if (input.charAt(i + 1) == '"' && input.charAt(i + 2) == '"') {
                                    i += 2;
                                    state = TRANSFORM_STATE.TRIPLE_STRING;
                                }
                            }
                        }
                    } else if (Character.isWhitespace(current)) {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                    } else if (Character.isJavaIdentifierPart(current)) {
                        if (buffer == null) {
                            buffer = new StringBuilder();
                        }
                        buffer.append(current);
                    } else {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        addTransformToken(state, String.valueOf(current), allEditings);
                    }
                    break;
                case SL_COMMENT:
                    // A CR or LF ends the single-line comment; words inside comments still become
                    // tokens, so edits to comment text are detected.
                    if ('\r' == current || '\n' == current) {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.CODE;
                    } else if (Character.isWhitespace(current)) {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                    } else if (Character.isJavaIdentifierPart(current)) {
                        if (buffer == null) {
                            buffer = new StringBuilder();
                        }
                        buffer.append(current);
                    } else {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        addTransformToken(state, String.valueOf(current), allEditings);
                    }
                    break;
                case ML_COMMENT:
                    if (blockCommentsEnabled && '*' == current && i + 1 < input.length()
                            && '/' == input.charAt(i + 1)) {
                        if (i + 1 < input.length()) {
                            ++i;
                        }
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.CODE;
                    } else if (!blockCommentsEnabled
                            && (('\n' == current && i + 1 < input.length() && '<' == input.charAt(i + 1)
                            && i + 2 < input.length() && '\'' == input.charAt(i + 2))
                            || (i == 0 && i < input.length() && '<' == input.charAt(i)
                            && i + 1 < input.length() && '\'' == input.charAt(i + 1)))) {
                        if('\n' == current) {
                            i += 2;
                        } else {
                            i += 1;
                        }
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        state = TRANSFORM_STATE.CODE;
                    } else if (Character.isWhitespace(current)) {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                    } else if (Character.isJavaIdentifierPart(current)) {
                        if (buffer == null) {
                            buffer = new StringBuilder();
                        }
                        buffer.append(current);
                    } else {
                        if (null != buffer) {
                            addTransformToken(state, buffer.toString(), allEditings);
                            buffer = null;
                        }
                        addTransformToken(state, String.valueOf(current), allEditings);
                    }
                    break;
                case ESCAPED_ID:
                    // Escaped identifiers take any character except the terminators, including
                    // quotes and comment markers.
                    if (Character.isWhitespace(current) || (kind == LanguageKind.VHDL && current == '\\')) {
                        if (escapedIdBuffer != null) {
                            addTransformToken(state, escapedIdBuffer.toString(), allEditings);
                            escapedIdBuffer = null;
                        }
                        state = TRANSFORM_STATE.CODE;
                    } else if (escapedIdBuffer != null) {
                        escapedIdBuffer.append(current);
                    }
                    break;
                case STRING:
                    // A quote ends the string unless the previous character was an unpaired
                    // backslash; the token keeps the opening quote but not the closing one.
                    if ('"' == current && !lastCharBackslash) {
                        if (null != literalBuffer) {
                            addTransformToken(state, literalBuffer.toString(), allEditings);
                            literalBuffer = null;
                        }
                        state = TRANSFORM_STATE.CODE;
                    } else if (null != literalBuffer) {
                        // Once a blank follows a backslash inside a string, every following
                        // character is left out of the token until a line end; a CR is always
                        // appended and resets the flag.
                        if(blankAfterBackslash && current == '\n' || current == '\r') {
                            blankAfterBackslash = false;
                            literalBuffer.append(current);
                        } else if ((lastCharBackslash && Character.isWhitespace(current)
                            && current != '\n' && current != '\r')
                            || blankAfterBackslash) {
                            blankAfterBackslash = true;
                        } else {
                            literalBuffer.append(current);
                        }
                    }
                    break;
                case TRIPLE_STRING:
                    // Three quotes not preceded by a backslash close the triple string; the token
                    // keeps one opening quote and none of the closing ones.
                    if ('"' == current && !lastCharBackslash && i + 2 < input.length()
                            && input.charAt(i + 1) == '"' && input.charAt(i + 2) == '"') {
                        if (null != literalBuffer) {
                            addTransformToken(state, literalBuffer.toString(), allEditings);
                            literalBuffer = null;
                        }
                        i += 2;
                        state = TRANSFORM_STATE.CODE;
                    } else if (null != literalBuffer) {
                        literalBuffer.append(current);
                    }
                    break;
            }
            // lastCharBackslash toggles on each backslash, so after two backslashes it is false
            // again and a following quote counts as unescaped.
            lastCharBackslash = '\\' == current ? !lastCharBackslash : false;
            // A single quote in code starts a character literal only when another single quote
            // sits two characters later, as in 'a'; inside it, a double quote is an ordinary
            // token, and the next single quote ends it.
            if (state == TRANSFORM_STATE.CODE && '\'' == current) {
                if(!inCharacterLiteral) {
                    if(i + 2 < input.length() && '\'' == input.charAt(i + 2)) {
                        inCharacterLiteral = true;
                    }
                } else {
                    inCharacterLiteral = false;
                }
            }
        }

        // Open buffers are flushed at the end of the text, so an unterminated string or escaped
        // identifier still yields a token.
        if (null != buffer) {
            addTransformToken(state, buffer.toString(), allEditings);
            buffer = null;
        }
        if(null != escapedIdBuffer) {
            addTransformToken(state, escapedIdBuffer.toString(), allEditings);
            escapedIdBuffer = null;
        }
        if (null != literalBuffer) {
            addTransformToken(state, literalBuffer.toString(), allEditings);
            literalBuffer = null;
        }

        // Sorting makes the comparison depend only on which tokens occur, not on their order.
        // Example: tokens b and a give "ab".
        if (sortTokens) {
            Collections.sort(transformOutput);
        }

        StringBuilder result = new StringBuilder();
        for (String token : transformOutput) {
            result.append(token);
        }

        // The static list is replaced, so the next call starts with no tokens.
        transformOutput = new ArrayList<String>();

        return result.toString();
    }

    // -------------------------- IPositionUpdating handling --------------------
    private static final String FORMATTER_PARTITIONING_CATEGORY = "__formatter_partitioning";

    /** Position updater which does not delete positions. */
    static class NonDeletingPositionUpdater extends DefaultPositionUpdater {

        protected NonDeletingPositionUpdater(String category) {
            super(category);
        }

        /**
         * Reporting every position as not deleted keeps each TypedPosition registered even when a
         * replace covers all of it, so it is resized instead of removed.
         */
        @Override
        protected boolean notDeleted() {
            return true;
        }
    }

    private IPositionUpdater positionUpdater;

    private void installPositionUpdater() {
        positionUpdater = new NonDeletingPositionUpdater(FORMATTER_PARTITIONING_CATEGORY);
        // The category has to exist before computePartitions adds positions to it.
        document.addPositionCategory(FORMATTER_PARTITIONING_CATEGORY);
        document.addPositionUpdater(positionUpdater);
    }

    private void uninstallPositionUpdater() {
        try {
            // The updater goes before the category; removing the category also drops the partition
            // positions registered in it.
            document.removePositionUpdater(positionUpdater);
            document.removePositionCategory(FORMATTER_PARTITIONING_CATEGORY);
            positionUpdater = null;
        } catch (BadPositionCategoryException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    // ----------------------------------------------------

    @Deprecated
    public void setPartitionCategories(String[] categories) {
        // Fallback list used by getManagedCategories when the document reports no partitioning
        // categories.
        partitionCategories = TextUtilities.copy(categories);
    }

    /**
     * Set to true at the start and end of each run, so managed categories are recomputed for each
     * document.
     */
    private boolean categoriesStale = true;
    private String[] partitionCategories;
    private String[] managedCategories;

    private String[] getManagedCategories() {
        // Computed at most once while not stale; a null result from TextUtilities falls back to
        // the list from setPartitionCategories.
        if (categoriesStale) {
            categoriesStale = false;
            managedCategories = TextUtilities.computePartitionManagingCategories(document);
            if (managedCategories == null) {
                managedCategories = partitionCategories;
            }
        }
        return managedCategories;
    }

    /**
     * Managed categories are left out of the position references: the formatter's own category,
     * the folding category, any category starting with the fragments prefix, and those from
     * getManagedCategories.
     */
    private boolean isManagedCategory(String positionCategory) {
        if (FORMATTER_PARTITIONING_CATEGORY.equals(positionCategory)) {
            return true;
        }
        if ("__dvt_folding_position".equals(positionCategory)) {
            return true;
        }
        if (positionCategory.startsWith("__fragmentsCategory")) {
            return true;
        }
        String[] categories = getManagedCategories();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++)
                if (categories[i].equals(positionCategory))
                    return true;
            return false;
        } else
            return false;
    }

    /**
     * Wraps every position of every unmanaged category; these are removed before the first replace
     * and re-added with their tracked offsets after the last one. A failing category is logged and
     * the rest are still collected.
     */
    private List<CFPositionReference> collectPositionReferences() {
        List<CFPositionReference> positionReferences = new ArrayList<CFPositionReference>();
        String[] cats = document.getPositionCategories();
        if (cats != null) {
            for (int i = 0; i < cats.length; i++) {
                if (!isManagedCategory(cats[i])) {
                    try {
                        Position[] positions = document.getPositions(cats[i]);
                        for (int j = 0; j < positions.length; j++) {
                            Position p = positions[j];
                            positionReferences.add(new CFPositionReference(p, cats[i]));
                        }
                    } catch (BadPositionCategoryException e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }
            }
            return positionReferences;
        } else
            return positionReferences;
    }

    class RemoveAffectedPositions implements IPositionUpdater {
        @Override
        public void update(DocumentEvent event) {
            removeAffectedPositions(event.getDocument());
        }
    }

    private void removeAffectedPositions(IDocument doc) {
        long t1 = System.currentTimeMillis();
        // Once removed, these positions are not moved or deleted by the document's other updaters
        // during the edit; a category that has already gone is ignored.
        for (CFPositionReference positionReference : positionReferences) {
            try {
                doc.removePosition(positionReference.getCategory(), positionReference.getPosition());
            } catch (BadPositionCategoryException e) {
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "removeAffectedPositions: " + (t2 - t1) + " ms");
    }

    class UpdateAffectedPositions implements IPositionUpdater {
        public UpdateAffectedPositions() {
        }

        @Override
        public void update(DocumentEvent event) {
            updateAffectedPositions(event.getDocument());
        }
    }

    /**
     * Acts only on the document being formatted. Each position takes the offset and length tracked
     * by applyActions, clamped at 0, and is re-added only if the document lacks it and it fits.
     * Example: tracked offset -2, length 5 gives 0 and 5; in a 3-character document 0 + 5 > 3, so
     * it is not re-added.
     */
    protected void updateAffectedPositions(IDocument doc) {
        if (doc != document) {
            return;
        }
        long t1 = System.currentTimeMillis();
        for (CFPositionReference positionReference : positionReferences) {
            Position position = positionReference.getPosition();
            String category = positionReference.getCategory();
            // The Position object itself is changed, so anything holding it sees the new values
            // even when it is not re-added.
            position.setOffset(Math.max(0, positionReference.offset));
            position.setLength(Math.max(0, positionReference.length));
            if (!doc.containsPosition(category, position.offset, position.length)) {
                try {
                    if (isPositionValid(doc, category, position)) {
                        doc.addPosition(category, position);
                    }
                } catch (BadPositionCategoryException e) {
                    DVTLogger.INSTANCE.logError(e);
                } catch (BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        CFSyso.logMessage("PERFORMANCE", "updateAffectedPositions: " + (t2 - t1) + " ms");
    }

    private boolean isPositionValid(IDocument doc, String category, Position position) {
        if (position.offset < 0 || position.length < 0) {
            return false;
        }
        if (position.offset + position.length > doc.getLength()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the run of spaces and tabs at the start of the line containing offset; a
     * BadLocationException, as when a blank last line runs to the end of the document or the
     * document is empty, gives an empty string.
     */
    private String getIndentationAt(int offset) {
        try {
            int line = document.getLineOfOffset(offset);
            int lineOffset = document.getLineOffset(line);
            int i = lineOffset;
            char c = document.getChar(i);
            while ('\t' == c || ' ' == c)
                c = document.getChar(++i);
            return document.get(lineOffset, i - lineOffset);
        } catch (BadLocationException e) {
        }
        return "";
    }

    /**
     * True when the latest token check found a difference and restored the original text.
     */
    public boolean isFormatReverted() {
        return formatReverted;
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    public void enablePartialFormat() {
        partialFormatEnabled = true;
    }

    private IEclipsePreferences.IPreferenceChangeListener preferenceListener;

    /**
     * Only changes to the disable.codeformatting key refresh maxFormatLines; the limit is also
     * read once here so it is set before any event arrives.
     */
    private void registerPreferenceListener() {
        preferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {
            @Override
            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                String changedPreference = event.getKey();
                if (!"disable.codeformatting".equals(changedPreference)) {
                    return;
                }
                maxFormatLines = PrefConst.getDisableCodeFormatting();
            }
        };
        DVTPlugin.getInstance().getLsPreferenceStore().addPreferenceChangeListener(preferenceListener);

        setMaxFormatLines(PrefConst.getDisableCodeFormatting());
    }

    public void setMaxFormatLines(int lines) {
        maxFormatLines = lines;
    }

    /**
     * Removes the listener added by the constructor; nothing else in this class removes it.
     */
    public void unregisterPreferenceListener() {
        if (preferenceListener != null) {
            DVTPlugin.getInstance().getLsPreferenceStore().removePreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Returns the registered IDVTFormattingStrategy for the type, as the plain IFormattingStrategy
     * the interface requires, or null when none is registered.
     */
    @Override
    public IFormattingStrategy getFormattingStrategy(String contentType) {
        return lookupStrategy(contentType);
    }

    /**
     * States of the transform tokenizer: code, single-line comment, block comment, escaped
     * identifier, string and the PSS triple-quoted string.
     */
    public enum TRANSFORM_STATE {
        CODE, SL_COMMENT, ML_COMMENT, ESCAPED_ID, STRING, TRIPLE_STRING
    }

    /**
     * Records one token that removeNLBefore may delete later: the chunk that receives the action,
     * plus the token's offset and text length.
     */
    static class CFRemoveNLBeforeInfo {
        CFChunk chunk;
        int offset;
        int length;
        public CFRemoveNLBeforeInfo(CFChunk chunk, int offset, int length) {
            this.chunk = chunk;
            this.offset = offset;
            this.length = length;
        }
    }
}
