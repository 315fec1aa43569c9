package ro.evvono.dvt.ui.guifilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Checks that the predefined UVM Browser View members filter is rebuilt from the UVM components
 * preferences. With methods and UVM members switched off and everything else on, the filter's
 * element types should be exactly the method types for e and SLN. The six preferences are global,
 * so they are saved before each test and written back after it, and the setters run before
 * getPredefinedFilters is asked for the filters.
 */
class DVTPredefinedGUIFiltersTest {

	/**
	 * Saved preference values, one per UVM components switch that the test changes.
	 */
	private boolean members, fields, events, methods, functions, tasks;

	/**
	 * Saves every switch before the test changes it, so restorePreferences can put all six back.
	 */
	@BeforeEach
	void keepPreferences() {
		members = PrefConst.isUvmComponentsShowUvmMembers();
		fields = PrefConst.isUvmComponentsShowFields();
		events = PrefConst.isUvmComponentsShowEvent();
		methods = PrefConst.isUvmComponentsShowMethods();
		functions = PrefConst.isUvmComponentsShowFunctions();
		tasks = PrefConst.isUvmComponentsShowTasks();
	}

	/**
	 * Writes back all six, so later tests see the preferences as they were before this one.
	 */
	@AfterEach
	void restorePreferences() {
		PrefConst.setUvmComponentsShowUvmMembers(members);
		PrefConst.setUvmComponentsShowFields(fields);
		PrefConst.setUvmComponentsShowEvent(events);
		PrefConst.setUvmComponentsShowMethods(methods);
		PrefConst.setUvmComponentsShowFunctions(functions);
		PrefConst.setUvmComponentsShowTasks(tasks);
	}

	@Test
	void turningOffOnlyMethodsHidesTheUvmBrowserMethods() {
		// UVM members is off as well, so only the methods switch differs from the fields, events,
		// functions and tasks that are shown.
		PrefConst.setUvmComponentsShowUvmMembers(false);
		PrefConst.setUvmComponentsShowFields(true);
		PrefConst.setUvmComponentsShowEvent(true);
		PrefConst.setUvmComponentsShowMethods(false);
		PrefConst.setUvmComponentsShowFunctions(true);
		PrefConst.setUvmComponentsShowTasks(true);

		// The filter is looked up by its display name; orElse(null) lets assertNotNull report a
		// missing filter instead of throwing.
		GUIFilter uvmFilter = DVTPredefinedGUIFilters.getPredefinedFilters().stream()
				.filter(f -> "Predefined UVM Browser View Members Filter".equals(f.getName())).findFirst().orElse(null);

		assertNotNull(uvmFilter);
		// Exactly two types: METHOD for e and METHOD for SLN.
		assertEquals(2, uvmFilter.getElementTypeSet().getElementTypes().size());
		assertTrue(uvmFilter.getElementTypeSet().getElementTypes().contains(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.E)));
		assertTrue(uvmFilter.getElementTypeSet().getElementTypes().contains(new ElementType(ElementTypeName.METHOD, ElementTypeLanguage.SLN)));
	}
}
