/*
 * Implements the openCustomDialog command-line command: it reads the file, project and nonblocking
 * options, finds the dialog descriptor file, shows a DVTCustomDialog on the UI thread and appends
 * the dialog's result to the result builder. handle blocks in syncExec until the dialog closes,
 * and gets back the result or any exception through one-element arrays. A cancelled dialog comes
 * back as OperationCanceledException, and any other failure becomes a CoreException.
 */
package ro.evvono.dvt.customdialog.core;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.cli.AbstractCliHandlerDelegate;
import ro.evvono.dvt.customdialog.DVTCustomDialog;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;

/**
 * Handler for the openCustomDialog CLI command.
 * The command can be used to open a DVT Custom Dialog.
 */
public class OpenCustomDialogHandler extends AbstractCliHandlerDelegate {

  @Override
  public String getCommandName() {
    return "openCustomDialog";
  }

  @Override
  public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result,
      String cwd, CommandLine cmdLine) throws CoreException, DVTCliException {

    String dialogDescriptorPath;
    // The command is rejected with a DVTCliException when file has no value, before the project or
    // the path is looked at.
    if ((dialogDescriptorPath = cmdLine.getOptionValue("file")) == null) {
      throw new DVTCliException("No dialog descriptor file specified.");
    }
    
    String projectName = null;
    if (cmdLine.hasOption("project")) {
      projectName = cmdLine.getOptionValue("project");
    }
    
    final boolean nonBlocking = cmdLine.hasOption("nonblocking");
    
    // One-element arrays give the anonymous Runnable below final references whose contents either
    // thread can still set or read.
    final IProject[] project = new IProject[1];
    if (projectName != null) {
      project[0] = ResourcesPlugin.getWorkspace().getRoot()
                                      .getProject(projectName);
      // A named project must exist in the workspace; without a project name, project[0] stays null
      // and the path is never retried under a project.
      if (project[0] == null || !project[0].exists()) {
        throw new DVTCliException("Project '" + projectName + 
            "' does not exist in the workspace.");
      }
    }

    final File[] dialogDescriptor = new File[1];
    dialogDescriptor[0] = new File(dialogDescriptorPath);
    
    // A relative path is first resolved by java.io.File against the process working directory, and
    // is retried under the project's location only if nothing exists there, e.g. dialogs/a.swtxml
    // with a project at /ws/p becomes /ws/p/dialogs/a.swtxml.
    if (!dialogDescriptor[0].exists() && project[0] != null) {
      dialogDescriptor[0] = new File(
          project[0].getLocation().toFile(), dialogDescriptorPath);
    }

    if (!dialogDescriptor[0].exists()) {
      throw new DVTCliException("Dialog descriptor file '" + 
          dialogDescriptor[0].getAbsolutePath() + "' does not exist.");
    }
    
    final String[] dialogResult = new String[1];

    if (!dialogDescriptor[0].exists()) {
      throw new CoreException(new Status(IStatus.ERROR, 
          "ro.evvono.dvt.customdialog", 
          "Could not locate DVT Custom Dialog descriptor file '" + 
            dialogDescriptor[0].getAbsolutePath() + "'." +
            "The file must be provided either as relative to project root or " +
            "as an absolute path.")); 
    }

    final Exception[] exc = new Exception[1];
    
    // syncExec waits for run to finish on the display thread, so dialogResult and exc are set
    // before the checks below read them.
    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
      
      @Override
      public void run() {
        try {
          DVTCustomDialog dialog = new DVTCustomDialog(
              PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
              dialogDescriptor[0], 
              project[0],
              true);
          dialog.setNonBlocking(nonBlocking);
          dialog.open();
          
          if (dialog.getReturnCode() == Dialog.CANCEL) {
            // Throwing here lets the catch below store the cancel in exc, so it reaches the
            // calling thread and is rethrown as is rather than wrapped.
            throw new OperationCanceledException();
          } else {
            dialogResult[0] = dialog.getResult();
          }
          
        } catch (Exception e) {
          exc[0] = e;
        }
      }
      
    });
    
    if (exc[0] instanceof OperationCanceledException) {
      throw (OperationCanceledException)exc[0];
    } else if (exc[0] != null) {
      throw new CoreException(new Status(IStatus.ERROR, 
          "ro.evvono.dvt.customdialog", "Unable to create Custom DVT Run Dialog:", 
          exc[0]));
    } else {
      result.append(dialogResult[0]);
    }

  }
  
  @Override
  public Options getOptions() {
    Options options = new Options();
    
    // file takes a value and is marked required, project takes a value, and nonblocking is a bare
    // flag that handle tests with hasOption.
    Option fileOpt = OptionBuilder.hasArg().isRequired(true).create("file");
    options.addOption(fileOpt);
    
    Option projectOpt = OptionBuilder.hasArg().create("project");
    options.addOption(projectOpt);
    
    Option nonBlockingOpt = OptionBuilder.create("nonblocking");
    options.addOption(nonBlockingOpt);
     
    return options;
  }
  @Override
  public boolean c()
  {
    return DVTPlugin.getInstance().collect().checkOut();
  }
  
  

}
