/*
 * Base class for checks that run over every subclass of the project's driver class. runCheck
 * resolves the port base and event classes from the library prefix and calls checkClass for each
 * subclass that isn't waived. The inner AbstractVisitor groups get_next_item and item_done calls
 * by the function that makes them, counting only calls declared on the port base class or its
 * descendants. isSingleScopeDriver reads that grouping afterwards, while onHid and onField let
 * subclasses see every function call and field along the way.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <p>
 * A pipeline driver always calls {@code get_next_item} first, and after
 * processing it, {@code item_done} .
 * </p>
 * 
 *
 */
public abstract class AbstractPipelineDriverCheck extends OVMComplianceCheck {

	protected static final String GET_NEXT_ITEM_NAME = "get_next_item";
	protected static final String ITEM_DONE_NAME = "item_done";

	// ------------------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract {@link RfHidVisitor} for pipeline analysis.
	 * </p>
	 * 
	 *
	 */
	protected class AbstractVisitor extends RfHidVisitor {
		/**
		 * Keyed by the enclosing function; each set can hold only get_next_item and item_done, so
		 * a size of 2 means both were called there.
		 */
		private Map<RfFunction, Set<String>> itemCallsByScope = new HashMap<>();

		public boolean checkHid(final RfHid hid) {

			final IRfNamedElement currentElement = hid.getElement();

			if (currentElement instanceof RfFunction) {
				final RfFunction call = (RfFunction) currentElement;
				// Hids without a scope, or whose scope lies outside any function, are ignored.
				final IRfNamedElement scopeElement = ((HidHolder) holder).getScope();

				if (scopeElement == null)
					return true;

				final RfFunction scope = scopeElement.getEnclosingScope(RfFunction.class);
				if (scope == null)
					return true;

				onHid(hid, call, scope);

				// onHid runs before the name filter, so subclasses see every call made inside a
				// function, not just the item calls.
				if ((!GET_NEXT_ITEM_NAME.equals(call.getName()))
						&& (!ITEM_DONE_NAME.equals(call.getName())))
					return true;

				// Finds the class that declares the called method; calls whose nearest enclosing
				// class scope isn't an RfClass are not recorded.
				final Object leaf = call.getEnclosingScope(new HashSet(Arrays.asList(
						new Class[] { RfClass.class, RfSpecializedClass.class })));
				if (!(leaf instanceof RfClass))
					return true;

				final RfClass callScope = (RfClass) leaf;

				// Keeps only calls on the port base class itself or on a class that has it as an
				// ancestor.
				if ((!portBaseClass.equals(callScope))
						&& (!LintUtils.hasAncestor(callScope, portBaseClass)))
					return true;

				recordCall(call, scope);
			} else if (currentElement instanceof RfField) {
				onField((RfField) currentElement);
			}

			return true;
		}

		protected void recordCall(final RfFunction call, final RfFunction scope) {
			Set<String> calls = itemCallsByScope.get(scope);
			if (calls == null) {
				calls = new HashSet<>();
				itemCallsByScope.put(scope, calls);
			}
			calls.add(call.getName());
		}

		/**
		 * <p>
		 * Hook invoked for each function call found inside a function.
		 * </p>
		 * 
		 * @param hid
		 *                      the hid visited
		 * @param call
		 *                      the method call
		 * @param scope
		 *                      the scope
		 */
		protected void onHid(RfHid hid, final RfFunction call, final RfFunction scope) {
		}

		protected void onField(final RfField field) {
		}

		/**
		 * <p>
		 * Check if the driver has only one scope.
		 * </p>
		 * 
		 * @return {@code true} for single-scope drivers.
		 */
		public boolean isSingleScopeDriver() {
			// Returns true only when a single function other than run_phase calls both methods.
			// For example, {drive: {get_next_item, item_done}} gives true, while adding a call
			// from run_phase makes two keys and gives false.
			if (itemCallsByScope.isEmpty())
				return false;

			if (itemCallsByScope.keySet().size() != 1)
				return false;

			RfFunction singleScope = itemCallsByScope.keySet().iterator().next();
			if ("run_phase".equals(singleScope.getName()))
				return false;

			Set<String> calls = itemCallsByScope.get(singleScope);
			if ((calls == null) || (calls.size() != 2))
				return false;

			return true;
		}

		/**
		 * <p>
		 * {@link RfHidVisitor} API
		 * </p>
		 */
		@Override
		public boolean visit(IHidObject object) {
			final RfHid hid = (RfHid) object;

			return checkHid(hid);
		}
	}

	// ------------------------------------------------------------------------------------------
	/**
	 * port base class
	 */
	protected RfClass portBaseClass;

	/**
	 * event class
	 */
	protected RfClass eventClass;

	/**
	 * <p>
	 * The class constructor
	 * </p>
	 * 
	 * @param proj  the UVM project
	 * @param categ the specific category
	 */
	protected AbstractPipelineDriverCheck(final OVMProject proj, final OVMComplianceCategory categ) {
		super(proj, categ);
	}

	@Override
	public void runCheck() {

		// Both class names are built from the same library prefix, as
		// <prefix>_pkg::<prefix>_port_base and <prefix>_pkg::<prefix>_event.
		final String prefix = OVMUtils.formatForVersion(project.getLibraryKind(), "");
		portBaseClass = project.getRfProject().getClass(prefix + "_pkg::" + prefix + "_port_base", true);
		eventClass = project.getRfProject().getClass(prefix + "_pkg::" + prefix + "_event", true);

		// Without the driver class and both library classes there is nothing to check against, so
		// the whole check is skipped.
		if ((project.driverClass == null) || (portBaseClass == null) || (eventClass == null))
			return;

		final Set<RfClass> specializations = project.getAllXVMSubClasses(project.driverClass);
		if (specializations.isEmpty())
			return;

		for (final RfClass specializedCompParam : specializations) {

			// A subclass with no declaration can't be matched against waivers, so it is always
			// checked.
			if (specializedCompParam.getDeclaration() != null)
				if (isExcluded(
						specializedCompParam.getDeclaration().getParserPath()))
					continue;

			checkTimeout();

			checkClass(specializedCompParam);
		}
	}

	protected abstract void checkClass(RfClass c);

	private boolean isExcluded(final ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
