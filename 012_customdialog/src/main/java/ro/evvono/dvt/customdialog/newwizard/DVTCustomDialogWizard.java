/*
 * New-file wizard that writes a fixed swtxml template into the workspace file chosen on its one
 * page and then opens that file in an editor. The template is read once, when the class
 * initializes, from a classpath resource next to this class. addPages must run before canFinish or
 * performFinish, since both use the page, and finishing is allowed whenever the page shows no
 * error message.
 */
package ro.evvono.dvt.customdialog.newwizard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Wizard for creating a new DVT Custom Dialog file.
 * 
 */
public class DVTCustomDialogWizard extends Wizard implements INewWizard {

  private DVTCustomDialogWizardPage fPage;

  private static final String DEFAULT_CONTENT = getStreamContent(
      DVTCustomDialogWizard.class.getResourceAsStream("template.swtxml"));

  @SuppressWarnings("javadoc")
  public DVTCustomDialogWizard() {

  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {

  }

  @Override
  public boolean performFinish() {
    final IFile file = fPage.getSelectedFile();
    
    File outFile = file.getLocation().toFile();
    
    // The template is written through the file system, so the workspace resource is refreshed
    // afterwards to pick up the new file; a failed refresh is ignored.
    DVTFileUtils.getInstance().writeToFile(outFile, DEFAULT_CONTENT , false);
    
    try {
      file.refreshLocal(IResource.DEPTH_ZERO, null);
    } catch (CoreException e) {
      //cannot refresh
    }
    
    // The editor opens later on the UI thread via asyncExec, and its failures are only logged, so
    // performFinish has already returned true.
    getShell().getDisplay().asyncExec(new Runnable() {
      
      @Override
      public void run() {
        IWorkbenchPage page = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getActivePage();
        try {
          IDE.openEditor(page, file, true);
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    });
    
    return true;
  }

  @Override
  public void addPages() {
    fPage = new DVTCustomDialogWizardPage("New DVT Custom Dialog",
        "New DVT Custom Dialog");
    addPage(fPage);
  }

  @Override
  public boolean canFinish() {
    if (fPage.getErrorMessage() == null) {
      return true;
    }
    return false;
  }

  /**
   * Reads the content of an input stream into a string.
   * 
   * @param inputStream a {@link InputStream}
   * @return the content of the {@link InputStream} as a string
   */
  public static String getStreamContent(final InputStream inputStream) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      // Reads 1 KB chunks until read returns -1 at end of stream. The bytes are decoded with the
      // platform default charset, and after an IOException the bytes read so far are returned.
      byte[] buf = new byte[1024];
      int len = inputStream.read(buf);
      while (len > 0) {
        bos.write(buf, 0, len);
        len = inputStream.read(buf);
      }
      inputStream.close();
    } catch (IOException ex) {
      //ignore
    }
    return new String(bos.toByteArray());

  }

}
