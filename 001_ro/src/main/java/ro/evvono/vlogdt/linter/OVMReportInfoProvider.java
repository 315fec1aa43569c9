/*
 * Exposes one project's compliance data for reporting by forwarding each query to the shared
 * OVMComplianceBuilder instance together with the stored project. With a null project, the name
 * and output path come back as empty strings, and the object adapts to IResource only when a
 * project is set.
 */
package ro.evvono.vlogdt.linter;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public class OVMReportInfoProvider implements IAdaptable {


		private OVMComplianceBuilder fOVMBuilder = OVMComplianceBuilder.getInstance();
		private IProject fProject;

		public OVMReportInfoProvider(IProject project) {
			this.fProject = project;
		}

		public String getOutputPath() {
			if (fProject == null) {
				return "";
			}
			return fProject.getLocation().toOSString();
		}

		public ArrayList<OVMComplianceCategory> getCategories() {
			ArrayList<OVMComplianceCategory> cats = new ArrayList<OVMComplianceCategory>();
			// The categories are copied into a new list, so callers can add or remove entries
			// without changing the collection the builder returned.
			for (OVMComplianceCategory cat : fOVMBuilder.getCategories(fProject)) {
				cats.add(cat);
			}
			return cats;
		}

		public String getProjectName() {
			if (fProject == null) {
				return "";
			}
			return fProject.getName();
		}

		public ArrayList<OVMComplianceCheck> getComplianceChecks(String categoryID) {
			OVMComplianceCategory category = fOVMBuilder.getCategory(categoryID, fProject);
			// An unknown category ID yields null rather than an empty list, so callers must check
			// for null.
			if (category == null) {
				return null;
			}

			return category.getChecks();
		}

		public OVMProject getOVMProject() {
			return fOVMBuilder.getOVMProject(fProject);
		}

		@Override
		public Object getAdapter(Class adapter) {
			if (IResource.class.equals(adapter) && fProject != null) {
				return fProject;
			}
			return null;
		}

}
