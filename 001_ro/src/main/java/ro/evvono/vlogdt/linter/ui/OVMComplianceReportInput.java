package ro.evvono.vlogdt.linter.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;

/**
 * Input of the lint report editor: the lint configuration it reports on. Two inputs of equal
 * configurations are equal, so the report of a configuration is found again among open editors.
 */
public class OVMComplianceReportInput implements IEditorInput {

	private final LintConfigurationContainer fConfiguration;

	/**
	 * volatile, so a change made on one thread is seen by reads on others without locking.
	 */
	private volatile boolean fLintingCanceled;

	public OVMComplianceReportInput(LintConfigurationContainer configuration) {
		fConfiguration = configuration;
	}

	public LintConfigurationContainer getConfiguration() {
		return fConfiguration;
	}

	public IProject getProject() {
		return fConfiguration != null ? fConfiguration.getProject() : null;
	}

	public boolean isLintingCanceled() {
		return fLintingCanceled;
	}

	public void setLintingCanceled(boolean lintingCanceled) {
		fLintingCanceled = lintingCanceled;
	}

	@Override
	public boolean exists() {
		// With exists false and no persistable, Eclipse leaves the editor out of the recent files
		// list and does not restore it after a restart.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.IMG_LINTER;
	}

	@Override
	public String getName() {
		return fConfiguration != null ? fConfiguration.getName() : "";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		IProject project = getProject();
		return project != null ? getName() + " on " + project.getName() : getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Follows equals: only the configuration counts, and the canceled flag is left out.
	 */
	@Override
	public int hashCode() {
		return fConfiguration != null ? fConfiguration.hashCode() : 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OVMComplianceReportInput)) {
			return false;
		}
		LintConfigurationContainer other = ((OVMComplianceReportInput) obj).fConfiguration;
		// A null configuration equals only another input whose configuration is also null.
		return fConfiguration == null ? other == null : fConfiguration.equals(other);
	}
}
