/*
 * Builds the data behind a two-panel architecture editor from an OVMProject and writes edits back.
 * The left list holds one wrapper per category, with its classes as children. The right list holds
 * the classes that no category claims. updateOVMProject copies the left panel membership into the
 * project's category maps and can rebuild both lists and refresh the attached panel.
 */
package ro.evvono.vlogdt.linter.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class ArchitectureModel {
	private final IProject fProject;
	private final OVMProject fOVMProject;
	private final ArrayList<ArchitectureDoublePanelElement> fArchitectureLeftPanelData;
	private final ArrayList<ArchitectureDoublePanelElement> fArchitectureRightPanelData;
	/**
	 * Maps from getCategories, keyed by category name and then by class full name;
	 * unwrapArchitectureElements edits these maps in place.
	 */
	private LinkedHashMap<String, Map<String, RfClass>> fOVMArchitectureCategories;
	private ArchitectureDoublePanel fArchitectureDoublePanel;
	
	public ArchitectureModel(OVMProject ovmProject, IProject project) {
		this.fOVMProject = ovmProject;
		this.fProject = project;
		fArchitectureLeftPanelData = new ArrayList<ArchitectureDoublePanelElement>();
		fArchitectureRightPanelData = new ArrayList<ArchitectureDoublePanelElement>();
		// The lists are filled at construction, so both getters return populated data right away.
		wrapArchitectureElements();
	}
	
	// this method fills the left (categories) and right (unassigned classes) panel lists from the OVM project data
	private void wrapArchitectureElements() {
		LinkedHashMap<String, ArchitectureDoublePanelElement> categoryWrappers = new LinkedHashMap<>();
		LinkedHashMap<RfClass, ArchitectureDoublePanelElement> classWrappers = new LinkedHashMap<>();
		// Each class gets two distinct wrappers: one may move under categories and the other feeds
		// the right panel, so the two panels never share an object.
		LinkedHashMap<RfClass, ArchitectureDoublePanelElement> remainingClassWrappers = new LinkedHashMap<>();
		ArchitectureDoublePanelElement classWrapper;
		for (RfNamedElement clazz : fOVMProject.getAllNonXVMClasses()) {
			// Encrypted classes get no wrapper, so they appear in neither panel and are skipped
			// below when a category lists them.
			if (clazz.isInsideEncrypted()) {
				continue;
			}
			classWrappers.put((RfClass)clazz, new ArchitectureDoublePanelElement(clazz));
			remainingClassWrappers.put((RfClass)clazz, new ArchitectureDoublePanelElement(clazz));
		}
		

		fOVMArchitectureCategories = fOVMProject.getCategories();
		for (String categoryName : fOVMArchitectureCategories.keySet()) {
			categoryWrappers.put(categoryName, new ArchitectureDoublePanelElement(categoryName));
		}
		// The first pass records each class's default category; classes absent from classWrappers,
		// such as encrypted ones, are ignored.
		for (Map.Entry<String, Map<String, RfClass>> entry : fOVMArchitectureCategories.entrySet()) {
			String categoryName = entry.getKey();
			ArchitectureDoublePanelElement categoryWraper = categoryWrappers.get(categoryName);
			Map<String, RfClass> inheritedClasses = entry.getValue();
			for (RfClass clazz : inheritedClasses.values()) {
				classWrapper = classWrappers.get(clazz);
				if (classWrapper != null) {
					classWrapper.setAutoParent(categoryWraper);
				}
			}
		}
		// The second pass attaches classes under their category and drops them from the right
		// panel. A class listed in two categories is added as a child of both, and its parent and
		// default parent end as the last of them in map order.
		for (Map.Entry<String, Map<String, RfClass>> entry : fOVMArchitectureCategories.entrySet()) {
			String categoryName = entry.getKey();
			ArchitectureDoublePanelElement categoryWraper = categoryWrappers.get(categoryName);
			Map<String, RfClass> inheritedClasses = entry.getValue();
			for (RfClass clazz : inheritedClasses.values()) {
				classWrapper = classWrappers.get(clazz);
				if (classWrapper != null) {
					classWrapper.setParent(categoryWraper);
					categoryWraper.addChild(classWrapper);
					remainingClassWrappers.remove(clazz);
				}
			}
		}
		fArchitectureLeftPanelData.addAll(categoryWrappers.values());
		fArchitectureRightPanelData.addAll(remainingClassWrappers.values());
	}
	/**
	 * Rewrites each project category map in place from the left panel children. Non-encrypted
	 * entries are removed first, so a category that now has no children keeps only its encrypted
	 * classes. Panel categories whose
	 * name is not in the project map are ignored.
	 */
	private void unwrapArchitectureElements() {
		RfProject rfProject = RfManager.getInstance().getRfProject(fProject);
		if (rfProject == null) {	
			return;
		}
		
		Map<String, RfClass> OVMCategory;
		for (ArchitectureDoublePanelElement category : fArchitectureLeftPanelData) {
			OVMCategory = fOVMArchitectureCategories.get(category.getText());
			if (OVMCategory != null) {
				// removeIf on the values view deletes entries from the map itself, keeping the
				// encrypted classes that never had wrappers in the panel.
				OVMCategory.values().removeIf(c -> !c.isInsideEncrypted());
				for (ArchitectureDoublePanelElement element : category.getChildren()) {
					if (element != null && element.getElement() != null) {
						RfClass target = ((RfClass)element.getElement());
						// Entries are keyed by full name, so a class listed twice collapses to a
						// single entry.
						OVMCategory.put(target.getFullName(), target);
					}
				}
			}
		}
	}
	
	public ArrayList<ArchitectureDoublePanelElement> getRightPanelData() {
		return fArchitectureRightPanelData;
	}
	
	public ArrayList<ArchitectureDoublePanelElement> getLeftPanelData() {
		return fArchitectureLeftPanelData;
	}
	/**
	 * When architectureChanged is true, the edited membership is first written into the project
	 * categories, so panels rebuilt from the project when updateContent is true keep the user
	 * edits. setUpdateListener must have been called first, or refresh throws.
	 */
	public void updateOVMProject(boolean updateContent, boolean architectureChanged) {
		if (architectureChanged) {
			LinkedHashMap<String, String[]> architecture = new LinkedHashMap<>();
			// build the architecture definition from the left panel categories
			for (ArchitectureDoublePanelElement category : fArchitectureLeftPanelData) {
				ArchitectureDoublePanelElement[] categoryChildren = category.getChildren();
				String[] childrenFullNames = new String[category.childrenCount()];
				for (int i = 0; i < categoryChildren.length; i++) {
					childrenFullNames[i] = ((RfClass)categoryChildren[i].getElement()).getFullName();
				}
				architecture.put(category.getText(), childrenFullNames);
			}
			unwrapArchitectureElements();
		}
		// Rebuilds both lists from the project categories, which now hold the written-back edits,
		// and redraws the panel.
		if (updateContent) {
			fArchitectureLeftPanelData.clear();
			fArchitectureRightPanelData.clear();
			wrapArchitectureElements();
			fArchitectureDoublePanel.refresh();
		}
		// Runs on every call, whatever the flags, writing the current left panel membership back
		// into the category maps.
		unwrapArchitectureElements();
	}
	
	public void setUpdateListener(ArchitectureDoublePanel architectureDoublePanel) {
		fArchitectureDoublePanel = architectureDoublePanel;
	}
}
