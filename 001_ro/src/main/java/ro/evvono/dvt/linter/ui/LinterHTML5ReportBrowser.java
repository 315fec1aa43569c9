package ro.evvono.dvt.linter.ui;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor showing an HTML lint report in a browser. This program draws no browser: the editor keeps
 * the location of the report it was opened on.
 */
public class LinterHTML5ReportBrowser extends EditorPart {

	public static final String EDITOR_ID = "ro.evvono.dvt.linter.ui.LinterHTML5ReportBrowser";

	private URI reportURI;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only inputs that give a location are accepted, since the report is kept by its URI.
		if (!(input instanceof IURIEditorInput)) {
			throw new PartInitException("Invalid input: the report must be given by its location!");
		}
		// An editor must set its site and input during init before it can be used.
		setSite(site);
		setInput(input);
		reportURI = ((IURIEditorInput) input).getURI();
		// The tab shows the input's name, not the URI.
		setPartName(input.getName());
	}

	/**
	 * @return the location of the report shown
	 */
	public URI getReportURI() {
		return reportURI;
	}

	@Override
	public void createPartControl(Composite parent) {
		// nothing is drawn
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		// Nothing can be edited, so the editor is never dirty and offers no save as.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
