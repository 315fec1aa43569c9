package ro.evvono.vlogdt.linter.autofixes;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

/**
 * The wizard for linter autofixes
 * 
 * 
 */
public class VerissimoAutofixWizard extends DVTRefactoringWizard {

    public final static int MAX_NUMBER_OF_ERRORS_ON_PAGE = 100;

    private VerissimoAutofix autofix;
    private int hiddenFixesCount;

    /**
     * @param hiddenFixesCount number of similar issues to fix that could not be shown in the markers view, because of the maxHitsPerFile parameter
     */
    public VerissimoAutofixWizard(Refactoring refactoring, VerissimoAutofix autofix, int hiddenFixesCount) {
        // The wizard flags value is passed unchanged to the base class.
        super(refactoring, 36);
        this.autofix = autofix;
        this.hiddenFixesCount = hiddenFixesCount;

        setWindowTitle("Fix " + autofix.getCheck().getName() + " Failures");
    }

    @Override
    protected void addUserInputPages() {

        VerissimoAutofixResult autofixResult = autofix.getResult();

        // add a page to warn about readonly files
        Set<IFile> readOnlyFilesEncountered = autofixResult.getReadonlyFiles();
        if (readOnlyFilesEncountered != null && !readOnlyFilesEncountered.isEmpty()) {
            addPage(VerissimoAutofixWizardPage.getReadOnlyFilesPage(readOnlyFilesEncountered));
        }

        // if the vlog autofix declares a user input screen, display it
        if ((autofix instanceof UserInputAutofix) && !(autofix instanceof UserInputAutofixBeforeEdits)) {
            addPage(((UserInputAutofix) autofix).getWizardPage(autofix));
        }

        // there were errors during the autofix
        List<VerissimoAutofixError> errors = autofixResult.getErrors();
        if (errors != null && !errors.isEmpty()) {
            addPage(VerissimoAutofixWizardPage.getErrorDefaultWizardPage());

            // split the errors on more pages, one for each 100 errors
            int nOfErrors = autofixResult.getNofErrors();
            // One error page per 100 errors, rounded up: 100 errors give pages 0 only, 101 give
            // pages 0 and 1.
            for (int i = 0; i <= (nOfErrors - 1) / (MAX_NUMBER_OF_ERRORS_ON_PAGE); i++) {
                addPage(new VerissimoAutofixErrorPage("Error page " + i, autofix, i));
            }
        }
        // there are no errors
        else {
            // The note about hidden fixes is shown only on the success page.
            addPage(VerissimoAutofixWizardPage.getSuccessDefaultWizardPage(computeExtraInfo()));
        }

    }

    private String computeExtraInfo() {
        if (hiddenFixesCount > 0) {
            // The count is formatted with pattern # so it has no grouping separators, e.g. 1500
            // rather than 1,500.
            return "\n" + MessageFormat.format(
                    "Note: There are {0,number,#} similar issues not presented due to the maxHitsPerFile parameter that will be fixed.",
                    hiddenFixesCount);
        }
        return "";
    }

}
