/*
 * Walks every hierarchical reference in the project model with a visitor and inspects constructor
 * calls on classes that derive from a TLM port base or a TLM FIFO base. For each such call it
 * reports the name argument if it is missing, null or an empty string literal, and the parent
 * argument if it is missing or null. The base class names are built from the project's library
 * kind when the check is created, and the inner visitor reads them through the outer instance.
 * Waived parser paths are skipped before any analysis, and the visitor caches classes it has
 * already matched.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * When calling the constructor of a TLM port the name must be non-null and
 * non-empty and the parent must be non-null.
 * 
 */
@CheckVersion("18.1.24")
@CheckID("XVM.5.4.5")
@CheckName("XVM.5.4.5")
@CheckLabel(labels = { RuleLabel.FACTORY_CREATE, RuleLabel.TLM_PORT, RuleLabel.NAME, RuleLabel.VERIFICATION })
@CheckTitle("Do not create TLM ports with null or empty name or parent")
@CheckDescription("When calling the constructor of a TLM port the name must be non-null and non-empty and the parent must be non-null."
		+ "\n\nCheck supports pre-waiving.")
public class Check_5_4_5 extends OVMComplianceCheck {

	public Check_5_4_5(OVMProject linter, OVMComplianceCategory category) {
		super(linter, category);
	}

	// These initializers read project, so they depend on it being available once super(linter,
	// category) has returned.
	private final String portBaseName = OVMUtils.versionedName(project.getLibraryKind(), "_port_base");
	// Library kind 1 selects the first literal, and every other kind selects the second.
	private final String fifoBaseName = project.getLibraryKind() == 1 ?
						"tlm_fifo_base" :
						"uvm_tlm_fifo_base";
	// The names are matched against simple class names (getName) while walking up the class
	// hierarchy, not against full names.
	private final Set<String> tlmBaseNames = new HashSet<String>(Arrays.asList(fifoBaseName, portBaseName));

	// This class checks if the constructor calls have parameters
	// consisting of the explicit value 'null' or empty strings ("").
	public class LocalHidVisitor extends RfHidVisitor {
		// Cache for classes extending either the port base or the tlm fifo base
		private Set<RfClass> knownTlmClasses = new HashSet<RfClass>();

		/**
		 * The constant includes the quote characters, so it matches an implicit value whose name
		 * is the empty string literal exactly as written in the source.
		 */
		private static final String EMPTY_STRING = "\"\"";
		private static final String NULL_STRING = "null";

		private static final String NAME_PARAM = "name";
		private static final String PARENT_PARAM = "parent";

		/**
		 * Every path returns true. Non-function references, non-constructors and constructors
		 * outside a class are filtered out with cheap tests before the ancestry walk and the
		 * argument analysis.
		 */
		public boolean checkHid(RfHid hhid) {

			if (isWaived(parserPath))
				return true;

			if (!(hhid.getElement() instanceof RfFunction))
				return true;
			final RfFunction functionFromConstructorCall = (RfFunction) hhid.getElement();

			if (!functionFromConstructorCall.isConstructor())
				return true;

			RfNamedElement enclosingScope = functionFromConstructorCall.getEnclosingScope();
			if (!(enclosingScope instanceof RfClass))
				return true;
			final RfClass classFromConstructorCall = (RfClass) enclosingScope;

			// The timeout check runs only for references that got through the cheap filters, just
			// before the hierarchy walk.
			checkTimeout();

			if (isTlmPortClass(classFromConstructorCall)) {
				// check for forbidden methodCalls
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hhid);
				if (methodCalls == null || methodCalls.isEmpty())
					return true;

				// A missing parent or name argument on any called function returns from the whole
				// reference, so any later calls in the list are not examined.
				for (MethodCall mc : methodCalls) {
					if (!(mc.method instanceof RfFunction)) {
						continue;
					}
					final RfFunction mcFunction = (RfFunction) mc.method;

					final RfField parentArg = mcFunction.getArgumentWithPrefix(PARENT_PARAM, 1);
					if (parentArg == null)
						return true;

					final RfField nameArg = mcFunction.getArgumentWithPrefix(NAME_PARAM, 1);
					if (nameArg == null)
						return true;

					// A call without an occurrence has no line to report, so it is skipped.
					if (mc.occurrence == null)
						continue;

					final int line = mc.occurrence.getLine();

					// Name of the directly dominant constructor
					String dominantConstructorName = LintUtils.describeElement(functionFromConstructorCall);

					// If there is no argument map, both the name hit and the parent hit are
					// reported on the call's line.
					if (mc.argumentValuesMapRaw == null) {
						// Without argument values both name and parent are reported
						addHit(parserPath, line, "'null' or empty string is used for name in constructor '" + dominantConstructorName + "'!", null);
						addHit(parserPath, line, "'null' is used for parent in constructor '" + dominantConstructorName + "'!", null);
						continue;
					}

					// Values are looked up by the argument field itself, and a missing entry is
					// treated the same as an explicit null.
					IHidObject parentValue = mc.argumentValuesMapRaw.get(parentArg);
					IHidObject nameValue = mc.argumentValuesMapRaw.get(nameArg);

					// For example, new("", this) yields an implicit name of two quote characters,
					// which equals EMPTY_STRING and gives a name hit. new("p", null) gives only a
					// parent hit.
					if (nameValue == null || (nameValue instanceof RfHidImplicit &&
							(NULL_STRING.equals(((RfHidImplicit) nameValue).getName())
							|| EMPTY_STRING.equals(((RfHidImplicit) nameValue).getName())))) {
						addHit(parserPath, line, "'null' or empty string is used for name in constructor '" + dominantConstructorName + "'!", null);
					}

					// The parent is tested only for null, not for the empty string.
					if (parentValue == null || (parentValue instanceof RfHidImplicit &&
							(NULL_STRING.equals(((RfHidImplicit) parentValue).getName())))) {
						addHit(parserPath, line, "'null' is used for parent in constructor '" + dominantConstructorName + "'!", null);
					}
				}
			}
			return true;
		}

		// Checks if the given class is a TLM port or tlm fifo.
		private boolean isTlmPortClass(RfClass classFromCall) {
			RfClass clazz = classFromCall;

			// method results are cached
			if (knownTlmClasses.contains(clazz))
				return true;

			while (clazz != null) {
				if (tlmBaseNames.contains(clazz.getName())) {
					// found! Add to cache.
					knownTlmClasses.add(classFromCall);
					return true;
				}
				clazz = clazz.getParent();
			}
			// Failed to locate extended class
			return false;
		}

		/**
		 * Every visited object is cast to RfHid, so this visitor expects only RfHid instances.
		 */
		@Override
		public boolean visit(IHidObject hid) {
			return checkHid((RfHid) hid);
		}
	}

	/**
	 * The main method for this check.
	 * 
	 * **/
	@Override
	public void runCheck() {
		// If there is no project model, nothing is visited and no hits are reported.
		final RfProject rfModel = project.getRfProject();
		if (rfModel == null)
			return;
		rfModel.visitHidObject(null, new LocalHidVisitor());
	}

	// Asks the project's waivers whether this check is waived for the given parser path.
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
