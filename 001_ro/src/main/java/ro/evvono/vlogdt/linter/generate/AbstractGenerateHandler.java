/*
 * Supplies the shared command flow for report-generating handlers: execute resolves a project from
 * the current selection, shows a SavingDialog prefilled with a default output directory, and on
 * confirmation schedules a background Job that checks out a feature, calls the subclass's
 * generateAndOpenFile and releases the feature. The nested SavingDialog collects an output
 * location, optionally a custom XML ruleset path and an include-sources flag, and keeps each value
 * in a plain field that its getters return after the dialog closes. Subclasses pick the ruleset
 * kind, which toggles the ruleset fields, and do the generation itself; openDoc and maximizeEditor
 * let them show the resulting HTML in a maximized editor.
 */
package ro.evvono.vlogdt.linter.generate;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.linter.ui.LinterHTML5ReportBrowser;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.ResourceSelectionDialog;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Abstract Handler to be extended by the generate HTML and XML commands.
 */
public abstract class AbstractGenerateHandler extends AbstractHandler{
	
	/**
	 * Its widgets copy their text into string fields through modify listeners, so getLocation and
	 * getCustomRulesetLocation stay readable after close() disposes the widgets. open() ends with
	 * OK_ID, CANCEL_ID or one of the two export IDs below.
	 */
	public static class SavingDialog extends Dialog {
			Text locationText;
			Text customRulesetLocationText;
			private String customRulesetLocationString = "";
	        private String locationString = "";
	        private String dialogTitle;
	        private String locationLabelText;
	        String dirDialogTitle;
	        private String okButtonText;
	        private boolean isCustomRuleset;
	        private boolean isCompareReport;
	        /**
	         * Three states: null hides the include-sources checkbox and selects the smaller
	         * initial height; true or false is the checkbox's starting state and then follows each
	         * click.
	         */
	        Boolean includeSources;
	        
	        /**
	         * Custom return codes placed above CLIENT_ID so they cannot collide with the standard
	         * OK and Cancel IDs; buttonPressed routes them to methods that close the dialog with
	         * that code.
	         */
	        public static final int EXPORT_COMPARE_ID = IDialogConstants.CLIENT_ID + 1;
	        
	        public static final int EXPORT_CHANGES_ID = IDialogConstants.CLIENT_ID + 2;
	
	        /**
	         * ctor
	         * @param parent
	         * @param dialogTitle the dialog title
	         * @param locationLabelText the label next to the location text field
	         * @param dirDialogTitle the title of the dialog asking the generating directory
	         */
	        public SavingDialog(Shell parent, String dialogTitle, String locationLabelText, String dirDialogTitle,
	                String actionButtonText, boolean isCustomRuleset, boolean isCompareReport) {
	            super(parent);
	            this.dialogTitle = dialogTitle;
	            this.locationLabelText = locationLabelText;
	            this.dirDialogTitle = dirDialogTitle;
	            this.okButtonText = actionButtonText;
	            this.isCustomRuleset = isCustomRuleset;
	            this.isCompareReport = isCompareReport;
	        }
	        
	        /**
	         * Same as the seven-argument constructor, which leaves includeSources null, except
	         * that a non-null value here adds the checkbox.
	         */
	        public SavingDialog(Shell parent, String dialogTitle, String locationLabelText, String dirDialogTitle,
	                String actionButtonText, boolean isCustomRuleset, boolean isCompareReport, Boolean includeSources) {
	            this(parent, dialogTitle, locationLabelText, dirDialogTitle, actionButtonText, isCustomRuleset,
						isCompareReport);
				this.includeSources = includeSources;
	        }
	
	        /**
	         * create the dialog body
	         */
	        @Override
	        protected Control createDialogArea(Composite parent) {
	            Composite container = (Composite) super.createDialogArea(parent);
	            //The composite will have two columns
	            GridLayout layout = new GridLayout(2, false);
	            layout.marginRight = 5;
	            layout.marginLeft = 10;
	            container.setSize(1025, 1026);
	            
	            // The checkbox exists only when includeSources was given; its listener writes each
	            // toggle back into the field that getIncludeSources returns.
	            if (includeSources != null) {
					Button includeSourcesButton = new Button(container, SWT.CHECK);
					includeSourcesButton.setText("Include the source files in the HTML report");
					includeSourcesButton.setSelection(includeSources);
					includeSourcesButton.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							includeSources = includeSourcesButton.getSelection();
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}
					});

				}
	            
	            Label locationLabel = new Label(container, SWT.NULL);
	            locationLabel.setText(locationLabelText);
	            locationLabel.setLocation(50,100);
	            
	        	
	        	locationText = new Text(container, SWT.BORDER);
	            locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	            // Shows whatever setLocation stored, so setLocation has to be called before open()
	            // builds this area for the field to be prefilled.
	            locationText.setText(locationString);  
	            // Mirrors every edit into locationString, including the setText done by the browse
	            // button.
	            locationText.addModifyListener( e -> {
	            	Text textWidget = (Text) e.getSource();
            		String location = textWidget.getText();
            		locationString = location;
	            });
	            
	            Composite buttonComposite = new Composite(container, SWT.NONE);
	            layout = new GridLayout();
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				layout.numColumns = 1;
				buttonComposite.setLayout(layout);
				buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
				buttonComposite.setFont(parent.getFont());
	            
	        	Button browseFileSystemButton = new Button(buttonComposite, SWT.PUSH);
	        	browseFileSystemButton.setFont(buttonComposite.getFont());
	        	browseFileSystemButton.setText(ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7);
	        	GridData gd = new GridData();
	            browseFileSystemButton.setLayoutData(gd);
	            browseFileSystemButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// A null result means the directory dialog was cancelled, so the current
						// location text is kept.
						DirectoryDialog dirDialog = new DirectoryDialog(getShell(), SWT.NULL);
						dirDialog.setText(dirDialogTitle);
						String dialogResult = dirDialog.open();
						if(dialogResult != null) {
			                locationText.setText(dialogResult);
			             }
					}
				});
	            
	            
	            // Without a custom ruleset the method stops here, so customRulesetLocationText
	            // stays null and customRulesetLocationString keeps its empty default.
	            if(!isCustomRuleset){
	           	 return container;
	            }
	            
	            Label customRulesetLocationLabel = new Label(container, SWT.NULL);
	            customRulesetLocationLabel.setText("Custom XML Ruleset File:");
	            customRulesetLocationLabel.setLocation(50,100);
	            
	        	
	        	customRulesetLocationText = new Text(container, SWT.BORDER);
	            customRulesetLocationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	            customRulesetLocationText.setText(customRulesetLocationString);  
	            customRulesetLocationText.addModifyListener( e -> {
	            	Text textWidget = (Text) e.getSource();
            		String location = textWidget.getText();
            		customRulesetLocationString = location;
	            });
	            // Enable the OK button only when the typed path is an existing .xml file
	            customRulesetLocationText.addKeyListener(new KeyListener() {
					
					@Override
					public void keyReleased(KeyEvent e) {
						// Runs after every key release on the raw text: an empty field or
						// "rules.txt" disables OK at once, while "rules.xml" passes on to the disk
						// check. The suffix test is case-sensitive, so "rules.XML" is rejected.
						if(customRulesetLocationText.getText().isEmpty() || !customRulesetLocationText.getText().endsWith(".xml")) {
							getButton(OK).setEnabled(false);
							return;
						}
						try {
							
							File rulesetFile = new File(customRulesetLocationText.getText());
							// A missing path, or a directory whose name ends in .xml, throws here
							// and lands in the catch, which disables OK; any other exception from
							// the File checks is handled the same way.
							if(!rulesetFile.exists() || !rulesetFile.isFile()) throw new Exception();
						}catch(Exception ex) {
							getButton(OK).setEnabled(false);
							return;
						}
						// Reached only when the text ends in .xml and names an existing regular
						// file.
						getButton(OK).setEnabled(true);
						
					}
					
					@Override
					public void keyPressed(KeyEvent e) {
						
						
					}
				});
	            
	            Composite customRulesetButtonsComposite = new Composite(container, SWT.NONE);
	            layout = new GridLayout();
	            layout.marginHeight = 0;
	            layout.marginWidth = 0;
	            layout.numColumns = 2;
	            customRulesetButtonsComposite.setLayout(layout);
	            customRulesetButtonsComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
	            customRulesetButtonsComposite.setFont(parent.getFont());
	            
	            // Workspace browse button
	            Button customRulesetBrowseWorkspaceButton = new Button(customRulesetButtonsComposite, SWT.PUSH);
	            customRulesetBrowseWorkspaceButton.setFont(customRulesetButtonsComposite.getFont());
	            customRulesetBrowseWorkspaceButton.setText(ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6);
	            customRulesetBrowseWorkspaceButton.setLayoutData(new GridData());
	            customRulesetBrowseWorkspaceButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						
						// Lists workspace files only, filtered to .xml; the chosen IFile's
						// absolute filesystem location goes into the text field, so the value
						// returned later is an OS path, not a workspace path.
						ResourceSelectionDialog dialog = new ResourceSelectionDialog(getParentShell(),
						        ResourcesPlugin.getWorkspace().getRoot(), "Select XML Ruleset file:", IResource.FILE);
						dialog.setFileFilter(".xml", false);
						dialog.open();
						IStructuredSelection result = dialog.getResult();
						if (result != null) {
							Object resource = result.getFirstElement();
							customRulesetLocationText.setText(((IFile) resource).getLocation().toOSString());
							getButton(OK).setEnabled(true);
						}
					}
				});
	            
	            // FileSystem browse button
	            Button customRulesetBrowseFileSystemButton = new Button(customRulesetButtonsComposite, SWT.PUSH);
	            customRulesetBrowseFileSystemButton.setFont(customRulesetButtonsComposite.getFont());
	            customRulesetBrowseFileSystemButton.setText(ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7);
	            customRulesetBrowseFileSystemButton.setLayoutData(new GridData());
	            customRulesetBrowseFileSystemButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						FileDialog fileDialog = new FileDialog(getShell(), SWT.NULL);
						fileDialog.setText("Choose XML Ruleset file");
						fileDialog.setFilterExtensions(new String[] { "*.xml" });
						String dialogResult = fileDialog.open();
						if (dialogResult != null) {
							// setText fires the modify listener, so customRulesetLocationString is
							// updated as well.
							customRulesetLocationText.setText(dialogResult);
			             }
						getButton(OK).setEnabled(true);
					}
				});
	        
	            return container;
	        }
	
	        @Override
	        protected void configureShell(Shell shell) {
	            super.configureShell(shell);
	            shell.setText(dialogTitle);
	        }
	
	        /**
	         * add the OK, Cancel and, for compare reports, the export buttons
	         */
	        @Override
	        protected void createButtonsForButtonBar(Composite parent) {
	            // With a custom ruleset, OK starts disabled and is enabled only by the key check
	            // or by a browse button.
	            Button okButton = createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
	            if(isCustomRuleset)
	            okButton.setEnabled(false);
	            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	            if(isCompareReport) {
	            	createButton(parent, EXPORT_COMPARE_ID, "Export Compare", false);
	            	createButton(parent, EXPORT_CHANGES_ID, "Export Changes", false);
	            }
	        }
	
	        @Override
	        protected Point getInitialSize() {
	            // The custom-ruleset size takes precedence: a dialog with both a ruleset and the
	            // checkbox gets 600x330, the checkbox alone gets 600x250, and neither gets
	            // 600x220.
	            if (isCustomRuleset)
	                return new Point(600, 330);
	            
	            if (includeSources != null) {
					return new Point (600, 250);
				}
				
	            return new Point(600, 220);
	        }
	
	        @Override
	        protected void buttonPressed(int buttonId) {
	            // Any other button ID is ignored and the dialog stays open.
	            if (IDialogConstants.OK_ID == buttonId) {
	                okPressed();
	            }
	            else if (IDialogConstants.CANCEL_ID == buttonId) {
	                cancelPressed();
	            }
	            else if (EXPORT_COMPARE_ID == buttonId) {
	            	exportComparePressed();
	            }
	            else if (EXPORT_CHANGES_ID == buttonId) {
	            	exportChangesPressed();
	            }
	        }
	        
			/**
			 * close() makes open() return EXPORT_CHANGES_ID, which callers can tell apart from OK
			 * and Cancel.
			 */
			private void exportChangesPressed() {
				setReturnCode(EXPORT_CHANGES_ID);
		        close();
			}

			private void exportComparePressed() {
				setReturnCode(EXPORT_COMPARE_ID);
		        close();
			}

			@Override
	        protected void okPressed() {
	            super.okPressed();
	        }
	
	        /**
	         * we want the dialog to be resized by the user
	         */
	        @Override
	        protected boolean isResizable() {
	            return true;
	        }
	
	        /**
	         * Returns the last typed or browsed text, or the value given to setLocation if the
	         * field was never edited.
	         */
	        public String getLocation() {
	            return locationString;
	        }
	        
	        public Boolean getIncludeSources() {
				return includeSources;
			}
	
	        public void setLocation(String location) {
	            this.locationString = location;
	        }
	        
	        /**
	         * Stays the empty string unless the custom ruleset field was shown and edited.
	         */
	        public String getCustomRulesetLocation() {
	            return customRulesetLocationString;
	        }
	    }
	

	/**
	 * Set by the job just before generateAndOpenFile runs, so subclasses read the chosen output
	 * directory here during generation; it belongs to the handler instance and so is shared by all
	 * its runs.
	 */
	protected String location = "";
	private String jobName;
	private String actionName;
	private String locationDescription;
	
	/**
	 * Constructor
	 * @param jobName the name of the generating job
	 * @param actionName the title of the saving dialog
	 * @param locationDescription the label of the location field
	 */
	protected AbstractGenerateHandler(String jobName, String actionName, String locationDescription) {
		this.jobName = jobName;
		this.actionName = actionName;
		this.locationDescription = locationDescription;
	}

	/**
	 * Returns null on every path; a null project or a cancelled dialog ends the command without
	 * scheduling any work.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IResource selectedResource = getSelectedResource(event);
		IProject selectedProject = getProject(selectedResource);
		String htmlDocLocation;
		
		if(selectedProject == null)
			return null;
		
		// The settings project gets the user's home directory as its default output location
		// instead of its own folder.
		if(selectedProject.getName().equals("DVT-Settings")) {
			htmlDocLocation = System.getProperty("user.home");
		} else {
			htmlDocLocation = selectedProject.getLocation().toOSString();
		}
		Shell currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// isCompareReport is false, so no export buttons appear; open() then yields OK_ID or
		// CANCEL_ID, and closing the window also gives CANCEL_ID in JFace.
		SavingDialog dialog = new SavingDialog(currentShell, actionName, locationDescription, "Choose generating location", "Generate", isCustomRuleset(), false);
		dialog.setLocation(htmlDocLocation);
		if(dialog.open() == IDialogConstants.CANCEL_ID)
			return null;
		
		// The dialog getters are read inside the job after the dialog has closed; they return
		// fields, not widget text, so the job reads no widget off the UI thread.
		Job job = new Job(jobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					location = dialog.getLocation();
					monitor.beginTask(jobName, 100);
					// If the feature string cannot be checked out, the job ends as cancelled
					// without generating; the finally block still releases the same string.
					if (!DVTSplashMLT.INSTANCE.checkOutFeatures(false, new String[] { "F73765F6C696E74" })) {
						return Status.CANCEL_STATUS;
					}
					generateAndOpenFile(selectedProject, dialog.getCustomRulesetLocation());

					// if job cancelled return cancel status
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;

					return Status.OK_STATUS;
				} finally {
					// Runs on every path, including the early cancel and a runtime exception from
					// generateAndOpenFile, so the monitor is marked done and the release follows
					// each check-out attempt.
					monitor.done();
					DVTSplashMLT.INSTANCE.releaseFeature(false, "F73765F6C696E74");
				}
			}
		};

		// setUser shows the job's progress to the user, and LONG priority lets shorter jobs run
		// ahead of it.
		job.setUser(true);
		job.setPriority(Job.LONG);
		job.schedule();
		return null;
	}
	
	/**
	 * Get the project of the selected resource, or else the last selected project,
	 * falling back to the DVT-Settings project.
	 * @param selectedResource
	 */
	private IProject getProject(IResource selectedResource){
		// Example: with a file in project A selected, A is returned; with nothing selected and no
		// accessible last-selected project, the result is the workspace handle named DVT-Settings.
		IProject project = null;
		if ((selectedResource != null) && (selectedResource.getProject() != null))
			project = selectedResource.getProject();
		else {
			// Get the current select project
			project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			if (project == null || !project.isAccessible())
				project = ResourcesPlugin.getWorkspace().getRoot().getProject("DVT-Settings");
		}
		return project;
	}

	/**
	 * Attempt to get a selected resource from the current selection.
	 * 
	 * @param event
	 *            an event containing the currently active context
	 * @return a resource, or <code>null</code> if no resource could be
	 *         retrieved
	 */
	private IResource getSelectedResource(ExecutionEvent event) {
		// Only the first element of the structured selection counts; a non-resource element gives
		// null and sends getProject to its fallbacks.
		IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
		if (selection.getFirstElement() instanceof IResource)
			return (IResource) selection.getFirstElement();
		else
			return null;
	}
	
	/**
	 * Job execute body 
	 * @param selectedProject - the selected project
	 * @param location - The Custom Ruleset Location
	 */
	protected abstract void generateAndOpenFile(IProject selectedProject, String location);
	
	/**
	 * Chosen by each subclass; isCustomRuleset turns CUSTOM into the dialog's custom-ruleset mode.
	 */
	protected abstract RulesetKind getRulesetKind();
	
	protected boolean isCustomRuleset(){
		if(getRulesetKind() == RulesetKind.CUSTOM)
			return true;
		return false;
	}
	
	/**
	 * Open the resulted HTML file.
	 */
	public static void openDoc(final String path) {
		// Runs later on the UI thread, so it can be called from the generating job; it returns
		// quietly when no working browser is available.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
		    try {
		        if (!EclipseUtils.hasWorkingBrowser()) {
		            return;
		        }
		        
		        // Opens the file's URI with the report browser editor ID and activates it, then
		        // re-reads the active editor and maximizes it only if it is that report browser.
		        IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), new File(path).toURI(), "ro.evvono.dvt.linter.ui.LinterHTML5ReportBrowser", true);
		        
				IWorkbenchPart editorPart = DVTFileUtils.getInstance().getActiveEditor();
				if(editorPart instanceof LinterHTML5ReportBrowser) {
					maximizeEditor(editorPart);
				}

		    } catch (Exception e) {
		        DVTLogger.INSTANCE.logError(e);
		    }
		});
	}
	
	/**
	 * Each missing link in the chain of editor, site, page and active part reference ends the call
	 * quietly; it maximizes the page's active part, which in openDoc is the editor just activated.
	 */
	public static void maximizeEditor(IWorkbenchPart editorPart) {
		try {
			if(editorPart == null)
				return;
			
			IWorkbenchPartSite site = editorPart.getSite();
			if(site == null)
				return;
			
			IWorkbenchPage page = site.getPage();
			if(page == null)
				return;
			
			IWorkbenchPartReference partReference = page.getActivePartReference();
			if(partReference == null)
				return;
			
			
			page.setPartState(partReference, IWorkbenchPage.STATE_MAXIMIZED);
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	

}
