/*
 * Shows, inside a refactoring wizard, the files whose LLM responses could not be parsed, as one
 * checked table row per file with the total count of problem indexes across that file's errors.
 * createControl groups the errors by file path into errorsForFile, builds the rows and records
 * each row's path in itemToFileAssociation. The Retry button and the check listener later read
 * these two maps. Retry gathers the errors of all checked rows, hands them to the AI autofix
 * manager for another attempt and closes the wizard shell.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * The page that displays the list of files where errors occurred when parsing the LLM responses
 */
public class VerissimoAIAutofixErrorPage extends UserInputWizardPage {

    /**
     * Errors as given to the constructor, read in createControl to build the rows and again by
     * getProject, which takes the project from the first entry.
     */
    private List<VerissimoAIAutofixError> errors;

    /**
     * Filled in createControl with one row per file, then read by the Retry handler and the check
     * listener to find which files are selected.
     */
    private Map<TableItem, ParserPath> itemToFileAssociation;

    /**
     * Groups the errors by file path, so checking one row retries all errors of that file
     * together.
     */
    private Map<ParserPath, List<VerissimoAIAutofixError>> errorsForFile;

    public VerissimoAIAutofixErrorPage(String name, List<VerissimoAIAutofixError> errors) {
        super(name);

        this.errors = errors;

        this.itemToFileAssociation = new HashMap<>();
        this.errorsForFile = new HashMap<>();
    }

    @Override
    public void createControl(Composite parent) {
        Font boldFont = FontFactory.getInstance().getSWTFont(new FontData("", 10, SWT.BOLD));

        Composite main = new Composite(parent, 16);
        main.setLayout(new GridLayout(1, false));
        main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Table errorsTable = new Table(main, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | 16);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        errorsTable.setLayoutData(data);
        errorsTable.setHeaderVisible(true);
        errorsTable.setLinesVisible(true);

        // Sums error indexes per file: two errors for one path with 2 and 3 indexes give a single
        // row reading 5 problems.
        Map<ParserPath, Integer> problemsPerFile = new HashMap<>();

        for (VerissimoAIAutofixError error : errors) {
            ParserPath currentParserPath = error.getParserPath();
            // Seeding the count at 0 keeps the following get from returning null for a path seen
            // for the first time.
            problemsPerFile.putIfAbsent(currentParserPath, 0);
            problemsPerFile.put(currentParserPath, problemsPerFile.get(currentParserPath) + error.getIndexesWithErrors().size());

            errorsForFile.putIfAbsent(currentParserPath, new ArrayList<>());
            errorsForFile.get(currentParserPath).add(error);
        }

        // Rows come from a HashMap, so their order need not follow the error list; each row starts
        // checked, so Retry starts enabled.
        for (Map.Entry<ParserPath, Integer> problemsFileEntry : problemsPerFile.entrySet()) {
            TableItem item = new TableItem(errorsTable, SWT.NONE);
            item.setFont(boldFont);
            item.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
            item.setText("Error parsing LLM response for " + problemsPerFile.get(problemsFileEntry.getKey()) + " problems in file " + getFileName(problemsFileEntry.getKey().getCanonicalPath()) + "!");
            item.setChecked(true);

            itemToFileAssociation.put(item, problemsFileEntry.getKey());
        }

        Button retryButton = new Button(main, SWT.PUSH);
        data = new GridData(SWT.FILL, SWT.BOTTOM, false, false);
        retryButton.setLayoutData(data);
        retryButton.setText("Retry");
        retryButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<VerissimoAIAutofixError> errorsToFix = new ArrayList<>();

                // A checked row adds all of its file's errors, in the order they were grouped from
                // the error list.
                for (Map.Entry<TableItem, ParserPath> item : itemToFileAssociation.entrySet()) {
                    if (item.getKey().getChecked()) {
                        errorsToFix.addAll(errorsForFile.get(item.getValue()));
                    }
                }

                // trigger the Auto-Correct again
                VerissimoAIAutofixManager.getInstance().triggerAIAutocorrectRetry(errorsToFix);

                // The shell is closed directly once the retry has been handed to the manager.
                getWizard().getContainer().getShell().close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        // the Retry button is enabled only while at least one file is checked
        errorsTable.addListener(SWT.Selection, event -> {
            // Only check-box toggles matter here, not plain row selection; all rows are recounted,
            // so the result does not depend on which row changed.
            if (event.detail == SWT.CHECK) {
                int numberOfChecked = 0;

                for (TableItem item : itemToFileAssociation.keySet()) {
                    numberOfChecked += item.getChecked() ? 1 : 0;
                }

                retryButton.setEnabled(numberOfChecked != 0);
            }
        });

        setControl(main);
        getShell().setSize(50, 50);
    }

    private String getFileName(String canonicalPath) {
        // Without a project only the bare file name is shown; otherwise the path is shown relative
        // to that project.
        return getProject() == null ? LintUtils.getFileName(canonicalPath) : LintUtils.makePathRelativeToProject(canonicalPath, getProject());
    }

    private IProject getProject() {
        // A null or empty error list gives no project, which getFileName turns into bare file
        // names.
        if (errors == null || errors.isEmpty()) {
            return null;
        }

        // Every row uses the project of the first failed hit of the first error, which must be an
        // OVMComplianceCheckHit for this cast to succeed.
        return ((OVMComplianceCheckHit) errors.get(0).getFailedHits().get(0)).getCheck().getEclipseProject();
    }
}
