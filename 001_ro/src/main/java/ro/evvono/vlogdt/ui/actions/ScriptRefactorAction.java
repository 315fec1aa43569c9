package ro.evvono.vlogdt.ui.actions;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScriptValidationException;
import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScriptXMLParser;
import ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactorInfo;
import ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactorWizard;
import ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring;

/**
 * Action class to apply the script refactoring wizard. If the last selected file is a refactor script XML file then
 * it is used as the script. See also: {@link RefactorScriptXMLParser}. If not then a file dialog asks for a
 * script file path
 * 
 */
public class ScriptRefactorAction implements IObjectActionDelegate 
{
	/**
	 * The project for which to apply the refactoring
	 */
	private IProject fProject;

	/**
	 * Shell for testing
	 */
	private Shell fTestShell;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{
	
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) 
	{
		// With no project there is no build configuration or console to use, so nothing can run.
		// Test mode returns quietly instead of opening a modal dialog.
		if(fProject == null)
		{
			// error - no project selected!
			if(TestHelper.isTestMode())
				return;
			
			MessageDialog dlg = new MessageDialog(
						getShell(), 
						"No resource selected",
						MessageDialog.getImage("dialog_message_error_image"),
						"Please select a resource prior to performing a script refactor.",
						MessageDialog.ERROR,
						new String[] {IDialogConstants.CANCEL_LABEL}, 
						0
					);
			dlg.open();
			return;
		}
		
		// check if the selected file is already a script; if not,
		// show a file dialog to choose the script to execute
		String path = getPathFromCurrentFileSelection();		

		// if in test mode then path will be set before entering run()
		if(ro.evvono.vlogdt.test.TestHelper.isTestMode())
			path = ro.evvono.vlogdt.test.TestHelper.fRefactorXmlPath;
		else
		{	
			// A file dialog opens only when the selected file is not already recognised as a
			// refactor script.
			if(path == null)
			{
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterExtensions(new String [] {"*.xml"});
				fileDialog.setText("Select a refactor script to apply");
				fileDialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
				path = fileDialog.open();
			}
		}
		
		// A cancelled file dialog returns null; an empty path is rejected the same way.
		if(path == null || path.length() == 0)
			return;
		
		// The chosen path is remembered so the next file dialog opens in the same directory.
		DVTFileUtils.getInstance().setLastDirectory(path);
		debug("*** Loading refactoring script from:"+path);
		
		ScriptRefactorInfo refInfo = null;
		
		try
		{
			// The file path is turned into a URL because the parser is created from a URL.
			RefactorScriptXMLParser parser = RefactorScriptXMLParser.newParser(new File(path).toURI().toURL(), false);

			refInfo = new ScriptRefactorInfo(fProject, parser.load());
		}
		catch(SAXParseException saxe)
		{
			// XML syntax errors carry a line number, which is added to the debug output.
			debug("*** Error: "+saxe.getMessage()+"\n    at line "+saxe.getLineNumber()+" in "+path);

			if(TestHelper.isTestMode())
				return;
			
			MessageDialog.openError(
					getShell(), 
					"Error loading script",
					"An error has occured while loading script file '"+path+"':\n"+saxe.getMessage());			
			return;
		}
		catch(RefactorScriptValidationException rsvex)
		{
			debug("*** Error: "+rsvex.getMessage());

			if(TestHelper.isTestMode())
				return;
			
			MessageDialog.openError(
					getShell(), 
					"Error loading script",
					"An error has occured while loading script file '"+path+"':\n"+rsvex.getMessage());
			return;
		}
		catch(Exception ex)
		{
			// general exception, log the error
			DVTLogger.INSTANCE.logError(ex);
			return;
		}
						
		// start the refactor script wizard only in normal mode and if no errors occured while parsing the script
		if (!ro.evvono.vlogdt.test.TestHelper.isTestMode()) {
			// In test mode no user is present to drive the wizard, so the test path opens it and
			// presses Finish automatically.
			openWizard(refInfo);
		} else {
			// otherwise if in test mode 
			testApplyChanges(refInfo);	
		}

	}
	
	/**
	 * Print a string on the project's build console, if refactor scripts debugging is enabled
	 * 
	 * @param msg The string to print
	 */
	private void debug(String msg)
	{
		// Output appears only when refactor script debugging is enabled for the project.
		if(!BuildConfigManager.isRefScriptsDebug(fProject))
			return;
		
		DVTBuildConsoleRegistry.getConsole(fProject).print(msg);		
	}
	
	/**
	 * Try to get a script file path from the file/resource currently selected
	 * 
	 * @return The OS path of the selected script file, or null if the selection is not a refactor script
	 */
	private String getPathFromCurrentFileSelection()
	{
		try
		{
			IResource selRes = DVTPlugin.getSelectionManager().getLastSelectedResource();
			if(!(selRes instanceof IFile))
				return null;
			
			// A resource with no local file system location has no OS path to return.
			if(selRes.getLocation() == null)
				return null;
			
			IFile file = (IFile)selRes;
			
			// Only the first 1024 characters are read, enough to check the XML declaration and the
			// root element without loading the whole file.
			String start = DVTFileUtils.getInstance().getPrefix(file, 1024);
			if(start == null)
				return null;
			
			// The declaration must match exactly, so a script whose header differs in quoting,
			// spacing or encoding is not detected and the file dialog is shown instead.
			if(!start.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
				return null;
			
			if(!start.contains("<refactor-script"))
				return null;
			
			return file.getLocation().toOSString();
		}
		catch(Exception ex)
		{
			// general exception, log the error
			DVTLogger.INSTANCE.logError(ex);
		}
			
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		fProject = null;
		
		if(selection.isEmpty())
			return;

		if(selection instanceof IStructuredSelection)
		{
			IStructuredSelection sel = (IStructuredSelection)selection;

			for(Object o : sel.toArray())
			{
				if(o instanceof IResource)
				{
					// Each resource overwrites fProject, so with a multi-project selection the
					// last resource's project wins.
					fProject = ((IResource)o).getProject();
				}
			}
		}
	}

	/**
	 * Opens the refactoring wizard
	 */
	private void openWizard(ScriptRefactorInfo refInfo)
	{
		ScriptRefactoring ref = new ScriptRefactoring(refInfo);
		ScriptRefactorWizard wizard = new ScriptRefactorWizard(ref);
		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		try 
		{
			String titleForFailedChecks = ""; //$NON-NLS-1$
			op.run(getShell(), titleForFailedChecks);
		}
		catch(InterruptedException irex) 
		{
			
		}
	}
	
	/**
	 * Get the current shell.
	 * 
	 * @return The current {@link Shell}
	 */
	private Shell getShell() 
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}		
	
	/**
	 * To be used in test mode (ro.evvono.vlogdt.test.TestHelper.isTestMode() == true) to mock the fProject
	 * @param project The project to use
	 */
	public void testSetProject(IProject project) {
		fProject = project;
	}	
	

    /**
     * for scripts testing purposes
     * 
     * @param refInfo
     */
	private void testApplyChanges(ScriptRefactorInfo refInfo) {
		
		ScriptRefactoring ref = new ScriptRefactoring(refInfo);
		ScriptRefactorWizard wizard = new ScriptRefactorWizard(ref);
		final RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		
		// The wizard is opened through syncExec on the UI thread; that call blocks until the
		// wizard closes.
		Runnable r = new Runnable(){
			public void run() {
				try 
				{
					String titleForFailedChecks = ""; //$NON-NLS-1$
					op.run(getShell(), titleForFailedChecks);
				}
				catch(InterruptedException irex) 
				{
					DVTLogger.INSTANCE.logError(irex);
				}				
			}
		};
		
		// periodically looks for the "Finish" button of the open refactoring wizard and presses it
		ScheduledThreadPoolExecutor schedExec = new ScheduledThreadPoolExecutor(1); 
		
		// The first scan begins after 6 seconds so the wizard has time to open. Scans then repeat
		// every 4 seconds until the shell has at least one child.
		schedExec.schedule(new Runnable() {
			private volatile boolean finished = false;
			public void run(){
				while(!finished)
				{
					// SWT widgets can only be read on the UI thread, so each scan runs through
					// syncExec.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							fTestShell = wizard.getShell();
							if (fTestShell != null) {
								Control[] children = fTestShell.getChildren();
								Queue<Object> childrenList = new LinkedList<Object>();
								childrenList.addAll(Arrays.asList(children));
								
								if (children.length > 0) {
									// A breadth-first walk over nested composites is used, because
									// the Finish button sits deep inside the wizard's layout.
									while(!childrenList.isEmpty()) {
										Object top = childrenList.poll();
										if (top instanceof Composite) {
											childrenList.addAll(Arrays.asList(((Composite) top).getChildren()));
										}
										else if (top instanceof Button) {
											Button b = (Button)top; 
											// The match is on the label text including its
											// mnemonic ampersand, so a changed or translated label
											// would never be found.
											if (b.getText().equals("&Finish")) {
												b.notifyListeners(SWT.Selection, new Event());
												break;
											}
										}
									}
									// The loop stops after the first scan that finds any children,
									// whether or not Finish was found.
									finished = true;
								}
							}
						}
					});
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
					}					
				}
			}
		} , 6, TimeUnit.SECONDS);
		
		Display.getDefault().syncExec(r);
		
	}
	
}
