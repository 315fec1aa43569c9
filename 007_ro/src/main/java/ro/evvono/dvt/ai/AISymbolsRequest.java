/*
 * Describes a symbol search for the symbol collector: a query and a project, type and macro kinds
 * by default, a per-category cap of 100 unless a subclass passes another, and a cancellation check
 * through an optional supplier. During collection, shouldSkipSymbol drops guard and control
 * macros, macros from e blocks, and symbols whose file is covered by the protect rules, keeping
 * the protected ones in a set. handleProtectedSymbols reads that set, so it reports something only
 * after collection has run.
 */
package ro.evvono.dvt.ai;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorRequest;

public class AISymbolsRequest implements ISymbolCollectorRequest {

    //
    // Fields
    //
    
    private final String query;
    private final int maxSymbolsPerCategory;
    private final BooleanSupplier isCanceledSupplier;

    /**
     * A HashSet keyed on symbol equality, so the same symbol hidden twice counts once toward the
     * single-symbol check in handleProtectedSymbols.
     */
    private final Set<ISymbolCollectorPrerequisite> protectedSymbols;
    
    private final IProject project;
    
    //
    // Constants
    //

    private final static Integer DEFAULT_SYMBOL_LIMIT = 100;

    private final static DVTSymbolKind[] DEFAULT_SYMBOL_KINDS = { DVTSymbolKind.TYPE, DVTSymbolKind.MACRO };

    //
    // Constructors
    //

    public AISymbolsRequest(String query, IProject iProject, BooleanSupplier isCanceledSupplier) {
        this(query, DEFAULT_SYMBOL_LIMIT, iProject, isCanceledSupplier);
    }

    protected AISymbolsRequest(String query, int maxSymbolsPerCategory, IProject project,
            BooleanSupplier isCanceledSupplier) {
        this.project = project;
        this.query = query;
        this.maxSymbolsPerCategory = maxSymbolsPerCategory;
        this.isCanceledSupplier = isCanceledSupplier;
        
        this.protectedSymbols = new HashSet<>(1);
    }
    
    //
    // Interface implementation
    //
    
    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public IProject getProject() {
        return project;
    }
    
    @Override
    public DVTSymbolKind[] getDefaultSymbolKinds() {
        return DEFAULT_SYMBOL_KINDS;
    }

    @Override
    public int getMaxSymbolsPerCategory() {
        return maxSymbolsPerCategory;
    }

    @Override
    public boolean isCanceled() {
        // Without a supplier the request can never be canceled.
        if (isCanceledSupplier == null) {
            return false;
        }
        return isCanceledSupplier.getAsBoolean();
    }

    @Override
    public boolean ignoreContentFilters() {
        return true;
    }

    @Override
    public boolean shouldSkipSymbol(ISymbolCollectorPrerequisite symbol) {
        // Macro filtering runs first, so a macro dropped here never reaches the protect lookup or
        // the protected set.
        if (symbol instanceof IMacroInfo && shouldSkipMacro((IMacroInfo) symbol)) {
            return true;
        }
        
        String filePath = AIUtils.getInstance().getFilePathForSymbol(symbol);
        // Checked against the symbol's own project, not the request's; a null file path gets 0
        // from getProtectLineNumber and so is never protected.
        if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(filePath), symbol.getProject())
                .get(0)) {
            // hide protected symbol from AI, but remember it for a later notification
            protectedSymbols.add(symbol);
            return true;
        }

        return false;
    }
    
    //
    // Helper methods
    //

    private boolean shouldSkipMacro(IMacroInfo macro) {
        if (macro == null) {
            return true;
        }
        IRfNamedElement macroCategory = macro.getCategory();

        if (macroCategory == null) {
            return true;
        }

        // only plain macros should be allowed

        // filter out macros declared in e blocks
        if (LanguageKind.E.equals(macroCategory.getLanguageKind())) {
            return true;
        }

        // filter out guards and controls
        String categoryName = macroCategory.getSignature();

        // An exact, case-sensitive comparison of the category signature.
        if ("If(n)def Controls".equals(categoryName) || "Ifndef Guards".equals(categoryName)) {
            return true;
        }

        return false;

    }

    /**
     * If a single symbol has been hidden because it is protected, reports the access to its protected file
     * together with the protect file line that protects it.
     */
    protected void handleProtectedSymbols() {
        // Reports only when exactly one symbol was hidden; with none, or with two or more, nothing
        // is reported.
        if (protectedSymbols != null && protectedSymbols.size() == 1) {
            ISymbolCollectorPrerequisite symbol = protectedSymbols.iterator().next();
            if (symbol == null) {
                return;
            }
            
            String fullPath = AIUtils.getInstance().getFilePathForSymbol(symbol);
            // The line is looked up again because the protect rules may have been reparsed since
            // the symbol was hidden; 0 means the file is no longer protected.
            int protectFileLine =
                    AIProtectManager.INSTANCE.getProtectLineNumber(fullPath, symbol.getProject());
            if (protectFileLine > 0) {
                AIUtils.getInstance().onDidAccessProtectedFile(fullPath, protectFileLine);
            }
        }
    }

}
