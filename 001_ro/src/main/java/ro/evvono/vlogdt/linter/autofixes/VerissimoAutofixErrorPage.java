package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.InspectViewComponent;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * This is the error handling page in the autofix wizard. It's responsible for
 * handling all required actions for errors reported by the autofix.
 */
public class VerissimoAutofixErrorPage extends UserInputWizardPage {
	// Maximum number of characters to display for the additional info of the
	// autofix check.
	private static final int ADDITIONAL_HIT_INFO_MAX_LENGTH = 20;

	private VerissimoAutofix autofix;
	// Current error page (starts on zero).
	private int pageNumber;
	// User may choose to jump to the final error page
	private boolean jumpToFinalPage;
	// Backup of the hit->(file->edits) entries removed from the autofix, so they can be restored
	private Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> removedEdits;
	// Comments for each hit, computed once per every hit.
	private Map<OVMComplianceCheckHit, EditParameters> computedComments;
	// Waivers for each hit, computed once per every hit.
	private Map<OVMComplianceCheckHit, List<EditParameters>> computedWaivers;
	// If an option has been selected for an error, then it's corresponding
	// value is set to true.
	private Map<VerissimoAutofixError, Boolean> selectedOptionsMap;

	/**
	 * Mapping between severities and their icons:
	 * 4 = errors, 2 = warnings, 1 = info, 0 = ok
	 */
	private static Map<Integer, Image> imageDecorationsMap = new HashMap<>();

	// Setup the decoration map
	static {
		// Keys match the Eclipse IStatus severity values (ERROR 4, WARNING 2, INFO 1, OK 0), so
		// status.getSeverity() can index this map directly.
		imageDecorationsMap.put(4,
				FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_ERROR").getImage());
		imageDecorationsMap.put(2,
				FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_WARNING").getImage());
		imageDecorationsMap.put(1,
				FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_INFORMATION").getImage());
		// Severity OK maps to no icon, which is how a table row is shown as resolved.
		imageDecorationsMap.put(0, null); // No icon
	}

	/**
	 * Constructor - initialize all the required properties.
	 * 
	 * @param name
	 *          the page name
	 * @param autofix
	 *          the autofix that reported the errors displayed on this page
	 * @param pageNumber
	 *          the current page's number
	 */
	public VerissimoAutofixErrorPage(String name, VerissimoAutofix autofix, int pageNumber) {
		super(name);

		this.autofix = autofix;
		this.pageNumber = pageNumber;

		this.removedEdits = new HashMap<>();
		this.computedComments = new HashMap<>();
		this.computedWaivers = new HashMap<>();
		this.selectedOptionsMap = new HashMap<>();
	}

	/**
	 * Creates the page's UI.
	 */
	@Override
	public void createControl(Composite parent) {
		VerissimoAutofixResult autofixResult = autofix.getResult();
		/*
		 * For each TableItem in the left side of the SashForm, binds the Composite
		 * from the right side of the SashForm.
		 */
		Map<TableItem, Composite> map = new HashMap<>();
		Font boldFont = FontFactory.getInstance().getSWTFont(new FontData("", 10, SWT.BOLD));
		Font normalFont = FontFactory.getInstance().getSWTFont(new FontData("", 10, SWT.NORMAL));

		// This is the "main" Sash Form which has two parts:
		// - Left - Table which lists all failures reported by the autofix, and
		// - Right - Contains the resolution options for the selected failure.

		final SashForm sashForm_2 = new SashForm(parent, SWT.HORIZONTAL);

		// This will be the left part
		final Composite leftSide = new Composite(sashForm_2, SWT.RESIZE);
		leftSide.setLayout(new GridLayout(1, false));
		leftSide.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// This will contain the actual table
		final Table errorsTable = new Table(leftSide,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.RESIZE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 100;
		errorsTable.setLayoutData(data);

		// This will be the right part.
		final Composite rightSide = new Composite(sashForm_2, SWT.NONE);
		rightSide.setLayout(new GridLayout(1, false));
		rightSide.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final StackLayout rightSideStackLayout = new StackLayout();
		rightSide.setLayout(rightSideStackLayout);

		// Remember that TableItem of the table from the left side is "bind"
		// with a Composite from the right side's StackLayout.

		List<VerissimoAutofixError> errors = this.autofix.getErrors();
		// Errors are shown 100 per page, so page n covers indices n*100 up to n*100+99; for 250
		// errors page 2 covers 200 to 249.
		int start = this.pageNumber * 100;
		int end = (this.pageNumber + 1) * 100;

		// The last page may hold fewer errors.
		if (end > autofixResult.getNofErrors() - 1) {
			end = autofixResult.getNofErrors();
		}

		for (int i = start; i < end; i++) {

			// Take an existing error from the autofix errors
			VerissimoAutofixError error = errors.get(i);
			// Setup some data
			OVMComplianceCheckHit hit = error.getHit();
			ParserPath parserPath = hit.getPath();
			String filePath = parserPath.path;
			IFile file = VerissimoAutofixUtils.getInstance().toFile(autofix.getProject(), parserPath);
			IDocument document = VerissimoAutofixUtils.getInstance().getDocument(file);

			//By default, the error is not fixed.
			selectedOptionsMap.put(error, false);

			/* TableItem */

			// Add a new item in the error list
			// The item contains an Image associated with the autofix
			// error type.
			// The text of the item contains short description for the
			// autofix error

			final TableItem item = new TableItem(errorsTable, SWT.NONE);
			item.setFont(boldFont);
			// Every row starts with the error icon and bold font; only a chosen resolution (or a
			// valid rename) switches it to the plain, icon-less look.
			item.setImage(imageDecorationsMap.get(4)); // Initially, we have nothing
																									// selected

			if (error.getErrorType() == VerissimoAutofixErrorType.UNFIXABLE) {
				// General error for unfixable failure
				String errorText = new StringBuilder().append("Failure at line ").append(hit.getLine())
						.append(" in file '").append(LintUtils.getFileName(filePath)).append("' can't be fixed")
						.toString();

				// Prepare additional info
				String additionalInfo = autofix.getCheck().getFixFailureDetail(hit);
				// If there is additional info (formed by autofix), insert it into the
				// error message, as well.
				if ((additionalInfo != null) && !additionalInfo.isEmpty()) {
					// Make the additional info smaller, if needed
					if (additionalInfo.length() > ADDITIONAL_HIT_INFO_MAX_LENGTH) {
						additionalInfo = additionalInfo.substring(0, ADDITIONAL_HIT_INFO_MAX_LENGTH) + "...";
					}

					// Append it to the error text
					errorText += " - " + additionalInfo;
				}

				item.setText(errorText);

			} else if (error.getErrorType() == VerissimoAutofixErrorType.NAME_COLLISION) {
				// Same as above for the error type
				IRfNamedElement element = error.getRenameRefactorInfo().getElement();
				String elementTypeAndName = new StringBuilder()
						.append(LintUtils.describeElementKind((RfNamedElement) element)).append(" '")
						.append(error.getRenameRefactorInfo().getName()).append("'").toString();
				String errorText = new StringBuilder().append("Name collision at line ").append(hit.getLine())
						.append(" in file '").append(LintUtils.getFileName(filePath)).append("' - ")
						.append(elementTypeAndName).toString();

				item.setText(errorText);
			}

			// After the table item has been set, we'll set up the right side
			// Composite which described the way the error must be handled by the
			// user.

			Composite fixErrorComposite = new Composite(rightSide, SWT.NONE);
			fixErrorComposite.setLayout(new GridLayout(2, false));
			fixErrorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Description for the failure
			Label description = new Label(fixErrorComposite, SWT.NONE);
			GridData descriptionGD = new GridData(SWT.FILL, SWT.TOP, true, false);
			descriptionGD.horizontalSpan = 2; // Take two columns of the GridLayout
			description.setLayoutData(descriptionGD);
			String descriptionText = "This failure can't be fixed automatically";
			if ((error.getMessage() != null) && !error.getMessage().isEmpty()) {
				descriptionText += " because " + error.getMessage();
			}

			if ((error.getDetail() != null) && !error.getDetail().isEmpty()) {
				descriptionText += ".\n" + error.getDetail();
			}

			descriptionText += ".\n";
			description.setText(descriptionText);

			// Inspect View
			InspectViewComponent inspectComponent = new InspectViewComponent(fixErrorComposite);
			GridData inspectGD = new GridData(SWT.FILL, SWT.TOP, true, false);
			inspectGD.horizontalSpan = 2; // Also, take two columns of the
																		// GridLayout.
			inspectGD.heightHint = 200; // A good enough height
			inspectComponent.setLayoutData(inspectGD);

			// Setup the location to inspect
			GoToInfo gotoInfo = GoToInfo.of(filePath, -1, -1, hit.getLine(), "", LanguageKind.VLOG);
			InspectViewGoToInfo info = new InspectViewGoToInfo(gotoInfo);
			InspectViewUpdateEvent event = new InspectViewUpdateEvent(Arrays.asList(info), autofix.getProject(),
					LanguageKind.VLOG, InspectViewUpdateEventCommon.TYPE.AUTOFIX);
			event.setNofContextLine(5); // Show only 5 lines of context
			// The inspect view is updated after the current UI event finishes, once the new
			// component has been laid out.
			Display.getDefault().asyncExec(() -> {
				inspectComponent.handleEvent(event);
			});

			// Options to fix
			Label options = new Label(fixErrorComposite, SWT.NONE);
			GridData optionsGD = new GridData(SWT.FILL, SWT.TOP, true, false);
			optionsGD.horizontalSpan = 2;
			options.setLayoutData(optionsGD);
			options.setText("\nChoose between the following options:");

			// Rename the identifier (if it's a rename autofix and not dealing
			// with unfixable errors)
			if ((error.getErrorType() == VerissimoAutofixErrorType.NAME_COLLISION) && (autofix instanceof RenameAutofix)) {
				// Cast the autofix in a more specific autofix
				RenameAutofix renameAutofix = (RenameAutofix) autofix;

				// Create rename button
				final Button renameButton = new Button(fixErrorComposite, SWT.RADIO);
				renameButton.setText("Rename '" + error.getRenameDelegate().getRefactorInfo().getName() + "'");

				// Rename value
				final Text replaceText = new Text(fixErrorComposite, SWT.BORDER);
				replaceText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				replaceText.setEnabled(false);

				if (error.getRenameRefactorInfo().getSearchText() != null) {
					replaceText.setText(error.getRenameRefactorInfo().getSearchText());
				} else {
					replaceText.setText(error.getRenameRefactorInfo().getName());
				}

				// Spacer
				new Label(fixErrorComposite, SWT.NONE);

				// Label describing the status of the renaming
				final CLabel errorLabel = new CLabel(fixErrorComposite, SWT.NONE);
				errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

				// Check if it's possible to rename the element
				IStatus status = renameAutofix.validateRename(autofix, error.getRenameDelegate());
				errorLabel.setText(status.getMessage());
				errorLabel.setImage(imageDecorationsMap.get(status.getSeverity()));

				// Update the label in the table
				item.setFont(status.isOK() ? normalFont : boldFont);
				item.setImage(status.isOK() ? imageDecorationsMap.get(0) : imageDecorationsMap.get(4));

				// Listen for selection from the rename button
				renameButton.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						if (renameButton.getSelection()) {
							selectedOptionsMap.put(error, true);

							// Activate text field
							replaceText.setEnabled(true);

							// Check the name
							IStatus status = renameAutofix.validateRename(autofix, error.getRenameDelegate());
							errorLabel.setText(status.getMessage());
							errorLabel.setImage(imageDecorationsMap.get(status.getSeverity()));

							// Update the label in the table
							item.setFont(status.isOK() ? normalFont : boldFont);
							item.setImage(status.isOK() ? imageDecorationsMap.get(0) : imageDecorationsMap.get(4));
						} else {
							selectedOptionsMap.put(error, false);

							// Deactivate the text field
							replaceText.setEnabled(false);
						}
					}

					// Take the data from the radio button
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});

				// Listen for modifications from the text input
				replaceText.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						// Get the new name
						error.getRenameRefactorInfo().setSearchText(replaceText.getText());

						// Update the refactorInfo and label
						IStatus status = renameAutofix.validateRename(autofix, error.getRenameDelegate());
						errorLabel.setText(status.getMessage());
						errorLabel.setImage(imageDecorationsMap.get(status.getSeverity()));

						// The status label always follows the text, but the table row only changes
						// while rename is the selected option.
						if (renameButton.getSelection()) {
							// Update the label in the table
							item.setFont(status.isOK() ? normalFont : boldFont);
							item.setImage(status.isOK() ? imageDecorationsMap.get(0) : imageDecorationsMap.get(4));
						}
					}
				});
			}

			//Add comment for the error
			Button addCommentButton = new Button(fixErrorComposite, SWT.RADIO);
			addCommentButton.setText("Add comment in code");

			// Comment value
			final Text commentText = new Text(fixErrorComposite, SWT.BORDER);
			commentText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			commentText.setText("// FIXME: This failure must be fixed manually");
			commentText.setEnabled(false);

			// Listen for modifications from the text input
			commentText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					//Update the comment that is inserted in code
					InsertEditParameters commentBlock = (InsertEditParameters) computedComments.get(hit);
					commentBlock.setText(commentText.getText());
				}
			});

			// Listen for selection from the add comment button
			addCommentButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					IFile file = VerissimoAutofixUtils.getInstance().toFile(autofix.getProject(), parserPath);
					
					Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> allEditsOrganizedByHits = autofixResult.getEdits();
					//Button has been selected.
					if(addCommentButton.getSelection()) {
						selectedOptionsMap.put(error, true);

						//Make the comment editing available
						commentText.setEnabled(true);

						//Update the table item to signal that it has been selected
						//to be fixed
						item.setFont(normalFont);
						item.setImage(imageDecorationsMap.get(0));
						
						//Remove the current edits.
						removeAndSaveEditsForHit(hit);
						// The hit may have had no edit map, or removeAndSaveEditsForHit may have
						// just removed it, so an empty file->edits entry is recreated before
						// adding.
						allEditsOrganizedByHits.putIfAbsent(hit, new HashMap<IFile, List<EditParameters>>());
						allEditsOrganizedByHits.get(hit).putIfAbsent(file, new ArrayList<>());
						
						
						EditParameters commentEditParameters = computedComments.get(hit);
						
						//If we haven't already computed the edits, let's do it
						if(commentEditParameters == null) {
							commentEditParameters = VerissimoAutofixUtils.getInstance().createInsertEdit(autofix, hit, document, commentText.getText());
							
							//Add the new edits to the list
							if(commentEditParameters != null) {
								//Add the edits in the "configuration" list
								computedComments.put(hit, commentEditParameters);	
							}
						}
						
						

						//If the comment block is not null, then the edits are valid. In this case,
						//add the new comment edits in the autofix's edits list
						if(commentEditParameters != null) {

							allEditsOrganizedByHits.get(hit).get(file).add(commentEditParameters);
						}
					} else {//Selection removed

						selectedOptionsMap.put(error, false);

						commentText.setEnabled(false);
						//Remove the comment edits
						EditParameters commentEditParameters = computedComments.get(hit);
						// Removes the exact cached comment object added on selection before
						// restoring the backed-up edits for the hit.
						allEditsOrganizedByHits.get(hit).get(file).remove(commentEditParameters);
						
						//Restore the edits that were removed after first addressing this issue.
						restoreEditsForHit(hit);
					}
				}

				// Take the comment data from the radio button
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			//Add waiver to the code
			final Button addWaiverButton = new Button(fixErrorComposite, SWT.RADIO);
			GridData addWaiverGD = new GridData(SWT.FILL, SWT.TOP, true, false);
			addWaiverGD.horizontalSpan = 2;
			addWaiverButton.setLayoutData(addWaiverGD);
			addWaiverButton.setText("Add waiver for failure");

			//Listen for add waiver button actions
			addWaiverButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if(addWaiverButton.getSelection()) { //Waiver button has been selected
						selectedOptionsMap.put(error, true);

						//Set the item to look selected
						item.setFont(normalFont);
						item.setImage(imageDecorationsMap.get(0));
						
						//Remove any other edits
		                removeAndSaveEditsForHit(hit);

		                //Add the waiver edits
						if(computedWaivers.containsKey(hit)) {
							//Reuse the previously computed waivers

							VerissimoAutofixUtils.getInstance().registerEdits(autofix, hit, file, computedWaivers.get(hit));
						}  else {
							try {
							VerissimoAutofixUtils.getInstance().addWaiver(autofix, error, hit, file, document, computedWaivers);
							} catch(Exception ex) {
								DVTLogger.INSTANCE.logError(ex);
							}
						}


					} else {//Remove any edits from the autofix
						selectedOptionsMap.put(error, false);
						
						//Remove the waivers (according to the previously computed waiver edits)
						List<EditParameters> waiversForHit = computedWaivers.get(error.getHit());

						// Removes the very waiver objects recorded in computedWaivers from this
						// hit's edits for the file, then restores the earlier edits.
						for(EditParameters currentWaiver : waiversForHit) {
							autofixResult.getEdits().get(error.getHit()).get(file).remove(currentWaiver);
						}

						//Restore the previous state of the edits.
						restoreEditsForHit(hit);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			// Skip-failure button
			final Button skipButton = new Button(fixErrorComposite, SWT.RADIO);
			GridData skipGD = new GridData(SWT.FILL, SWT.TOP, true, false);
			skipGD.horizontalSpan = 2;
			skipButton.setLayoutData(skipGD);
			skipButton.setText("Skip");

			// Listen for selection from the skip button and add corresponding
			// action and markers.
			skipButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (skipButton.getSelection()) {
						//Remember that this failure is selected.
						selectedOptionsMap.put(error, true);

						//Set the decorations to signal that the current failure
						//has been selected.
						item.setFont(normalFont);
						item.setImage(imageDecorationsMap.get(0));
						
						//Remove the current edits
						removeAndSaveEditsForHit(hit);

					} else {
						selectedOptionsMap.put(error, false);
						
						//Restore the previous edits.
						restoreEditsForHit(hit);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			// Finally...
			map.put(item, fixErrorComposite);
		}

		// For more than 100 errors, we'll need extra buttons and labels
		if (autofixResult.getNofErrors() > 100) {

			Label pageNumberDescription = new Label(leftSide, SWT.NONE);
			GridData pageNumberdescriptionGD = new GridData(SWT.FILL, SWT.TOP, true, false);
			pageNumberdescriptionGD.horizontalSpan = 2;
			pageNumberDescription.setLayoutData(pageNumberdescriptionGD);
			pageNumberDescription
					.setText("Error Page " + (this.pageNumber + 1) + "/" + ((autofixResult.getNofErrors() - 1) / 100 + 1));
		}

		// Add the "jump to last page" button.
		if (!isLastErrorPage()) {
			final Button finalPageButton = new Button(leftSide, SWT.CHECK);
			GridData finalPageDG = new GridData(SWT.FILL, SWT.TOP, true, false);
			finalPageDG.horizontalSpan = 2;
			finalPageButton.setLayoutData(finalPageDG);
			finalPageButton.setText("Jump to last error page");
			finalPageButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Take the jump from the button
					if (finalPageButton.getSelection()) {
						jumpToFinalPage = true;
					} else {
						jumpToFinalPage = false;
					}

				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		// Show the options of the first failure, and select the first item in the
		// table
		errorsTable.setSelection(0);
		// The table always has at least one row here, since a page is created for at least one
		// error.
		TableItem firstItem = errorsTable.getItem(0);
		rightSideStackLayout.topControl = map.get(firstItem);

		// Listen to selections made in the table and show the options of the
		// selected failure.
		errorsTable.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				TableItem[] selection = errorsTable.getSelection();
				// Only a single selected row switches the right-hand options panel.
				if (selection.length > 1) {
					return;
				}

				rightSideStackLayout.topControl = map.get(selection[0]);
				// Changing StackLayout.topControl has no visible effect until the parent is laid
				// out again.
				rightSide.layout();
			}
		});

		// Pack the left Composite
		leftSide.pack();

		// Actually display on the screen.
		setControl(sashForm_2);
	}

	/**
	 * Removes the edits corresponding to the hit that the user has already
	 * addressed, but we haven't fixed. The edits corresponding to the input hit
	 * will be removed from the autofix's list of edits.
	 * 
	 * All the computed edits will be backuped.
	 * 
	 * @param hit
	 *          the hit for which the edits must be removed
	 */
	private void removeAndSaveEditsForHit(OVMComplianceCheckHit hit) {
		// A null hit is ignored, so callers need not check.
		if(hit == null) {
			return;
		}

		Map<IFile, List<EditParameters>> editsForHit = autofix.getEdits().get(hit);

		// Only a non-empty edit map is backed up and removed; with none, nothing is stored and a
		// later restore does nothing.
		if(editsForHit != null && !editsForHit.isEmpty()) {

			//Backup the current state of the hit-file-edits
			removedEdits.put(hit, editsForHit);
			//Remove the corresponding edits from the autofix
			autofix.getEdits().remove(hit);
		}
	}
	/**
	 * Restore the edits that user had previously addressed
	 * 
	 * @param hit
	 *          the hit for which we need to restore the edits.
	 */
	private void restoreEditsForHit(OVMComplianceCheckHit hit) {
		if(hit == null) {
			return;
		}

		// The backup entry is kept after restoring, so the same edits can be removed and restored
		// repeatedly as options toggle.
		if(removedEdits.containsKey(hit)) {
			//Get the hit's file-edits list
			Map<IFile, List<EditParameters>> hitEdits = removedEdits.get(hit);
			//Update the edits in the autofix
			autofix.getEdits().put(hit, hitEdits);

		}
	}

	@Override
	public IWizardPage getNextPage() {

		// In test mode the choices come from autofix.getTestData() instead of the UI, and no
		// warning dialog is shown.
		if (TestHelper.isTestMode()) {
			setErrorsFixesInTestMode();
			return super.getNextPage();
		}

		boolean errorsWithoutSelectedOptions = false;

		// Take all the errors and check if the user has fixed them
		for (Map.Entry<VerissimoAutofixError, Boolean> entry : selectedOptionsMap.entrySet()) {
			if (!entry.getValue()) {
				//Remove the current edits of the autofixer		
				removeAndSaveEditsForHit(entry.getKey().getHit());
				errorsWithoutSelectedOptions = true;
			}
		}

		// Display a MessageDialog specifying that the failures not selected
		// by the user will be skipped.
		if (errorsWithoutSelectedOptions && isLastErrorPage()) {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Fix " + autofix.getCheck().getName() + " Failures", null,
					"All failures without a manually selected resolution will be skipped.", MessageDialog.WARNING,
					new String[] { "OK" }, 0); // OK button is selected by default
			dialog.open();
		}

		// Handle "jumping" to the final page
		if (jumpToFinalPage && !isLastErrorPage()) {
			IWizardPage[] pages = super.getWizard().getPages();

			// Return the third page from the end
			return pages[pages.length - 3];
		}
		
		return super.getNextPage();
	}

	/**
	 * Set the errors fixes for test mode, according to the information that is
	 * filled in Map<line, selected option> errorFixes.
	 * Only used in test mode.
	 */
	private void setErrorsFixesInTestMode() {
		// Guards direct calls so test-mode choices are never applied in normal use.
		if (!TestHelper.isTestMode()) {
			return;
		}

		Map<Integer, Object[]> errorFixes = autofix.getTestData();

		// Unlike the UI, test mode walks all errors of the autofix, not just those of this page.
		for (VerissimoAutofixError error : autofix.getErrors()) {
			// Assume this error is selected by the user.
			selectedOptionsMap.put(error, true);
			//Get the line of the error in the file
			int errorLine = error.getHit().getLine();

			String fix = null;
			//Get the instruction provided to the autofixer
			if(errorFixes != null && errorFixes.containsKey(errorLine))
				fix = (String) errorFixes.get(errorLine)[0];

			//Get actual information for the hit (document and indentation info)
			OVMComplianceCheckHit hit = error.getHit();
			IFile file = VerissimoAutofixUtils.getInstance().toFile(autofix.getProject(), hit.getPath());
			IDocument document = VerissimoAutofixUtils.getInstance().getDocument(file);
			Map<OVMComplianceCheckHit, Map<IFile, List<EditParameters>>> allEditsOrganizedByHits =autofix.getEdits();
			
			// In test mode. skip option
			if (fix == null || "skip".equals(fix)) {
				//Remove the current edits existing in the autofixer
				removeAndSaveEditsForHit(hit);
			}

			// In test mode, waiver option
			else if ("waiver".equals(fix)) {
				//Remove the current edits existing in the autofixer
				removeAndSaveEditsForHit(hit);
				
				try {
					String waiverContext;
					String newLine;
					int lineOffset; 

					// Compute the offset corresponding to the end of the line
					lineOffset = document.getLineOffset(hit.getLine() - 1) + document.getLineLength(hit.getLine() - 1);

					//Check if document contains the following line
					if(hit.getLine() < document.getNumberOfLines()) {
						//Remove the newline char
						lineOffset--;
					}
					String indentation =  DVTDocumentUtils.getLineIndent(lineOffset, document);

					// Get the document's partition at the computed position
					ITypedRegion region = ((IDocumentExtension3) document).getPartition("__vlog_partitioning",
							lineOffset, false);
					String waiverSuffix = autofix.getCheck().getName() + "@" + LintUtils.getFileName(hit.getPath().path) + "-" + hit.getLine() + "\" DISABLE " + autofix.getCheck().getName();

					String regionType = region.getType();
					// Outside a comment the waiver is appended on the same line; a line ending in
					// a comment gets start/end waivers around it instead.
					if (!"__vlog_sl_comment".equals(regionType) && !"__vlog_ml_comment".equals(regionType)) {
						waiverContext = "// @DVT_LINTER_WAIVER \"" + waiverSuffix;

						InsertEditParameters waiver = new InsertEditParameters(autofix, lineOffset, waiverContext, " ", "");
						VerissimoAutofixUtils.getInstance().registerEdits(autofix, hit, file, Arrays.asList(waiver));
					} else {
						//The line ends in a comment: surround it with start/end waivers
						newLine = "\n";

						InsertEditParameters startWaiver = new InsertEditParameters(autofix, document.getLineOffset(hit.getLine() - 1), "// @DVT_LINTER_WAIVER_START \"" + waiverSuffix, indentation, newLine);
						// The end waiver goes after the comment partition, so the whole comment
						// region is enclosed between start and end.
						InsertEditParameters endWaiver = new InsertEditParameters(autofix, region.getOffset() + region.getLength(), "// @DVT_LINTER_WAIVER_END \"" + waiverSuffix, indentation, newLine);

						VerissimoAutofixUtils.getInstance().registerEdits(autofix, hit, file, Arrays.asList(startWaiver, endWaiver));
					}

				} catch (Exception e1) {
					DVTLogger.INSTANCE.logError(e1);
				}

			}

			// In test mode, comment option
			else if ("comment".equals(fix)) {
				//Check the error fixes
				if ((errorFixes != null) && (errorFixes.get(errorLine) != null) && (errorFixes.get(errorLine).length >= 2)) {
					//Get the comment to insert
					String comment = (String) errorFixes.get(errorLine)[1];

					if ((comment != null) && !comment.isEmpty()) {
						//Remove the edits that have already been computed for our current hit
						//and add the comment edits organized by hit/file
						removeAndSaveEditsForHit(hit);
						
						allEditsOrganizedByHits.putIfAbsent(hit, new HashMap<IFile, List<EditParameters>>());
						allEditsOrganizedByHits.get(hit).putIfAbsent(file, new ArrayList<>());
						
						EditParameters editInfo = null;
						try {
							// The comment is inserted at the start of the hit line with that
							// line's indentation and a trailing newline, so it lands on its own
							// line above.
							int offset = document.getLineOffset(hit.getLine() - 1);
							String indent = DVTDocumentUtils.getLineIndent(offset, document);
							editInfo = new InsertEditParameters(autofix, offset, comment, indent, "\n");
					
						} catch (BadLocationException e1) {
							DVTLogger.INSTANCE.logError(e1);
						}
						
						if(editInfo!= null) {
							allEditsOrganizedByHits.get(hit).get(file).add(editInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Check if this is the last errors' page.
	 * 
	 * @return true if this is the last page, otherwise false.
	 */
	private boolean isLastErrorPage() {
		// Zero-based index of the last page: 250 errors give (249)/100 = 2, so pages 0..2; exactly
		// 100 errors give 0, a single page.
		int totalNofPages = (autofix.getResult().getNofErrors() - 1) / 100;

		if (pageNumber == totalNofPages) {
			return true;
		} else {
			return false;
		}
	}
}
