package ro.evvono.vlogdt.interpreter.views.factory.overrides;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Shared state for collecting factory overrides; every collection is final and is emptied in place
 * by clear(), so references held elsewhere stay valid across a reset.
 */
public class XXVMFactoryOverridesDataHolder {

	public final Map<IRfNamedElement, List<IXXVMFactoryOverrideElement>> overridesByElement;
	public final Map<String, List<IXXVMFactoryOverrideElement>> overridesByName;

	public final List<IXXVMFactoryOverrideElement> overrides;

	public final Set<IRfNamedElement> elementsWithOverrides;
	public final Map<String, IRfNamedElement> elementsByName;

	public final List<IXXVMFactoryOverrideElement> pendingOverrides;
	public final Set<IXXVMFactoryOverrideElement> orderedOverrides;

	public final XVlogValueHolderFactory valueHolderFactory;
	public boolean collected;
	private String testName;

	public XXVMFactoryOverridesDataHolder(final XVlogValueHolderFactory valueHolderFactory) {
		this.valueHolderFactory = valueHolderFactory;

		// Identity map: elements are matched by reference, so an equal but distinct element
		// instance gets its own entry.
		overridesByElement = new IdentityHashMap<>();
		// Keyed by identity, not by string equality: two equal but distinct name strings occupy
		// separate entries, so lookups must pass the very instance stored.
		overridesByName = new IdentityHashMap<>();
		overrides = new ArrayList<>();

		elementsWithOverrides = new HashSet<>();
		elementsByName = new HashMap<>();

		pendingOverrides = new ArrayList<>();
		// Insertion-ordered set: keeps the order overrides were added in while dropping
		// duplicates.
		orderedOverrides = new LinkedHashSet<>();
	}

	public String getTestName() {
		// Null means not looked up yet; if the lookup itself yields null it is retried on every
		// call.
		if (testName == null) {
			// looked up lazily from the test name plusargs
			testName = IXUVMElaborationStarter.getPlusArgValue(valueHolderFactory.getContext().arguments,
					Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME"), false);
		}
		return testName;
	}

	/**
	 * Does not reset collected, and the value holder factory is kept; only the gathered data and
	 * the cached test name are dropped.
	 */
	public void clear() {
		overridesByElement.clear();
		overridesByName.clear();
		overrides.clear();

		elementsWithOverrides.clear();
		elementsByName.clear();

		pendingOverrides.clear();
		orderedOverrides.clear();

		testName = null;
	}

}
