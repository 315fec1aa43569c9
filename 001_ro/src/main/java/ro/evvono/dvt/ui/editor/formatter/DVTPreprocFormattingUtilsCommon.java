/*
 * Temporarily replaces preprocessor macro uses in a document with their expansions, wrapped in
 * formatter off/on markers, so a formatter can run over the expanded text and the uses can be put
 * back afterwards. formatRegion snapshots the document, loads the macro list for the current
 * parser path, keeps copies of it, does the replacement and returns the region moved to match the
 * new text. applyMacros then reloads the macros and restores the saved original texts, and
 * saveMacros writes the copies back. Subclasses supply the project and set the parser path, and
 * reset clears all per-run state.
 */
package ro.evvono.dvt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTPair;

public abstract class DVTPreprocFormattingUtilsCommon {
    private IDocument document;
    private ParserPath _parserPath;
    private List<PreprocMacro> originalMacros;
    private List<PreprocMacro> macroCopies;
    private List<PreprocMacro> cachedMacros;
    private int macroIndex;

    private List<String> replacedTexts;

    protected ParserPath getParserPath() {
        return _parserPath;
    }

    protected void setParserPath(ParserPath parserPath) {
        this._parserPath = parserPath;
    }

    protected abstract IProject getProject();
    protected abstract void loadFile(IFile file);

    /**
     * Returns true only when both a project and a parser path are set and isPFile accepts that
     * pair.
     */
    protected boolean isPreprocessed() {
        IProject project = getProject();
        if (project == null) {
            return false;
        }

        ParserPath parserPath = getParserPath();
        if (parserPath == null) {
            return false;
        }

        return PreprocUtils.getInstance().isPFile(project, parserPath);
    }

    protected List<PreprocMacro> loadMacros() {
        ParserPath parserPath = _parserPath;
        if (parserPath == null) {
            return null;
        }

        List<PreprocMacro> preprocMacros = PreprocDiffManager.INSTANCE.getPreprocMacros(parserPath.path);
        return preprocMacros;
    }

    protected IDocument getDocument() {
        return this.document;
    }

    protected List<PreprocMacro> getMacroCopies() {
        return this.macroCopies;
    }

    /**
     * Must run before applyMacros, because restoreMacros reads the replacedTexts list filled here.
     * The snapshot in this.document is taken before anything changes, while the replacement itself
     * is done in the caller's document.
     */
    protected IRegion formatRegion(IDocument document, IRegion region) {
        this.document = new Document(document.get());

        updateProjectMacros(this.document);

        this._parserPath = getParserPath();
        // loadMacros returns null when no parser path is set, and then no copies are taken.
        originalMacros = loadMacros();

        replacedTexts = new ArrayList<>();
        // The copies are taken before replaceMacrosInRegion shifts and resizes the loaded macros,
        // and saveMacros later stores these copies rather than the changed ones.
        macroCopies = new ArrayList<>();
        if (originalMacros != null) {
            for (PreprocMacro macro : originalMacros) {
                macroCopies.add(new PreprocMacro(macro));
            }
        }

        DVTPair<Integer, Integer> shift = replaceMacrosInRegion(document, region);

        return shiftRegion(region, shift);
    }

    /**
     * Moves the offset by the growth before the region and the length by the growth inside it. For
     * example, offset 100 and length 50 with shift (12, 30) become offset 112 and length 80. A
     * null shift, as when there are no macros, returns the region unchanged.
     */
    private IRegion shiftRegion(final IRegion source, final DVTPair<Integer, Integer> shift) {
        if (shift == null) {
            return source;
        }

        final int baseOffset = source.getOffset();
        final int baseLength = source.getLength();

        final Integer shiftBeforeOffset = shift.getKey();
        final Integer shiftInsideOffset = shift.getValue();

        return new IRegion() {
            @Override public int getOffset() {
                return baseOffset + shiftBeforeOffset;
            }

            @Override public int getLength() {
                return baseLength + shiftInsideOffset;
            }
        };
    }

    protected void applyMacros(IDocument document) {
        updateProjectMacros(document);

        restoreMacros(document);
    }

    private void updateProjectMacros(IDocument document) {
        IProject project = getProject();
        if (project == null || _parserPath == null || document == null) {
            return;
        }

        PreprocUtils.getInstance().notifyPChange(project , _parserPath, document.get());
    }

    /**
     * The off marker ends with the project's line separator and the on marker starts with it, so
     * wrapMacro puts the expansion on lines of its own between the two markers.
     */
    private String formatterOffMarker() {
        return "// @formatter:off" + DVTDocumentCommon.getLineSeparatorForProject(getProject());
    }

    private String formatterOnMarker() {
        return DVTDocumentCommon.getLineSeparatorForProject(getProject()) + "// @formatter:on";
    }

    private String wrapMacro(PreprocMacro macro) {
        return formatterOffMarker() + macro.getReplacement() + formatterOnMarker();
    }

    private void storePrevDocument(IDocument document) {
        if (_parserPath == null || document == null) {
            return;
        }

        PreprocDiffManager.INSTANCE.setPrevDocument(_parserPath.path, new Document(document.get()));
    }

    // Replaces each macro starting before the region end with its expansion wrapped in
    // formatter off/on markers; returns the shift before and inside the region.
    private DVTPair<Integer, Integer> replaceMacrosInRegion(IDocument document, IRegion region) {
        int shiftBeforeOffset = 0;
        int shiftInsideOffset = 0;

        try {

            if (originalMacros == null || originalMacros.isEmpty()) {
                return null;
            }

            int regionOffset = region.getOffset();
            int regionEnd = regionOffset + region.getLength();

            // Holds the total length change of the replacements so far. Each later macro is
            // shifted by it before its offsets are read, because the earlier replacements moved
            // its text.
            int offsetShift = 0;

            for (PreprocMacro macro : originalMacros) {

                if (macro == null) {
                    continue;
                }

                macro.shift(offsetShift);

                int startOffset = macro.getPStartOffset();
                // Macros starting at or after the current region end are skipped but still
                // shifted. The region end itself moves with each replacement.
                if (startOffset >= regionEnd) {
                    continue;
                }

                int endOffset = macro.getPEndOffset();
                int replacedTextOldLength = endOffset - startOffset;
                // The unexpanded text is saved in replacement order so that restoreMacros can put
                // it back.
                replacedTexts.add(document.get(startOffset, replacedTextOldLength));
                String replacedText = wrapMacro(macro);

                document.replace(startOffset, replacedTextOldLength, replacedText);

                int change = replacedText.length() - replacedTextOldLength;

                macro.setPEndOffset(endOffset + change);

                offsetShift += change;

                // A macro ending at or before the region start counts as growth before the region
                // and moves the region start. Any other macro, including one that straddles the
                // start, counts as growth inside. For example, with region 100..150 and a macro at
                // 20..30 replaced by 45 characters, the change is 35, shiftBeforeOffset becomes 35
                // and the region becomes 135..185.
                if (regionOffset >= endOffset) {
                    shiftBeforeOffset += change;
                    regionOffset += change;
                } else {
                    shiftInsideOffset += change;
                }

                regionEnd += change;
            }

            storePrevDocument(document);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return new DVTPair<>(shiftBeforeOffset, shiftInsideOffset);
    }

    // Puts the original macro texts back in place of the wrapped expansions.
    private void restoreMacros(IDocument document) {
        try {

            originalMacros = loadMacros();
            if (originalMacros == null || originalMacros.isEmpty()) {
                return;
            }

            int offsetShift = 0;

            for (int i = 0; i < originalMacros.size(); i ++) {

                PreprocMacro macro = originalMacros.get(i);

                if (macro == null) {
                    continue;
                }

                macro.shift(offsetShift);

                // The i-th loaded macro is paired with the i-th saved text, and indexes past the
                // saved texts are only shifted. If replacedTexts is null, this line throws and the
                // exception is logged.
                if (i >= replacedTexts.size()) {
                    continue;
                }

                int startOffset = macro.getPStartOffset();
                int endOffset = macro.getPEndOffset();
                int replaceOldLength = endOffset - startOffset;
                String replaceWith = replacedTexts.get(i);

                document.replace(startOffset, replaceOldLength, replaceWith);

                // The change is the original text's length minus the current span's length, and
                // offsetShift carries it to the following macros.
                int change = replaceWith.length() - replaceOldLength;

                macro.setPEndOffset(endOffset + change);

                offsetShift += change;
            }

            storePrevDocument(document);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Scans from the index left by the previous call, so for the same list the positions should
     * not decrease between calls; a different list, compared by reference, restarts at the first
     * macro. Returns the full macro length when the position lies in [start, end), and 0 as soon
     * as a macro starts after it or the list runs out. For example, with macros 10..20 and 40..55,
     * position 15 gives 10, then 30 gives 0, then 45 gives 15.
     */
    protected int getMacroLengthAt(int contentStartPos, List<PreprocMacro> macros) {
        if (macros != cachedMacros) {
            cachedMacros = macros;
            macroIndex = 0;
        }
        if (cachedMacros == null) {
            return 0;
        }

        for (int i = macroIndex; i < cachedMacros.size(); i++) {
            PreprocMacro preprocMacro = cachedMacros.get(i);

            int startOffset = preprocMacro.getPStartOffset();
            int endOffset = preprocMacro.getPEndOffset();

            macroIndex = i;
            if (contentStartPos < startOffset) {
                return 0;
            } else if (contentStartPos < endOffset) {
                return endOffset - startOffset;
            }
        }

        return 0;
    }

    /**
     * Stores the copies taken in formatRegion, not the loaded macros whose offsets were changed
     * during replacement.
     */
    protected void saveMacros() {
        ParserPath parserPath = _parserPath;
        if (parserPath == null) {
            return;
        }

        PreprocDiffManager.INSTANCE.setPreprocMacros(parserPath.path, macroCopies);
    }

    /**
     * Clears all per-run state. Because the subclass is a shared singleton, this keeps one run's
     * macros and texts out of the next run.
     */
    protected void reset() {
        _parserPath = null;
        originalMacros = null;
        document = null;
        macroCopies = null;
        replacedTexts = null;
        cachedMacros = null;
        macroIndex = 0;
    }
}
