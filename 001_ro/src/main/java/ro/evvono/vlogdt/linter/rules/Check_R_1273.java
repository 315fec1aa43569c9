/*
 * Checks register block names against environment class names in two passes that share
 * prefixByBlockClass. The first pass walks each environment subclass whose name ends in envSuffix
 * and takes the part before the suffix as a prefix. It flags fields whose register block type name
 * lacks that prefix and records the prefix for each type that has it. The second pass walks each
 * register block subclass and flags register block fields whose name lacks the prefix recorded for
 * their type. For the fields that pass, it visits the block's operators to check the name given to
 * create or new. The environment pass must run first, and unregisterCache empties the shared map.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.25")
@CheckID("R.1273")
@CheckName("R.1273")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.ENVIRONMENT, RuleLabel.REGISTER_BLOCK, RuleLabel.RAL, RuleLabel.VERIFICATION })
@CheckTitle("The class name and the UVM instance name of each child register block should correspond to the name of the associated environment")
@CheckDescription("This rule checks that:\n" + "1. register blocks inside environments have the name of the register block "
		+ "class begin with the prefix of the environment.\n" + "2. sub register blocks inside top register block classes have the variable name "
		+ "and the UVM instance name begin with the prefix of the corresponding environment.\n\n\n" + "Examples with envSuffix = \'_env\':\n\n"
		+ "class test_env extends uvm_env;\n" + "    reg_block_class regmodel1;      \t// not allowed\n"
		+ "    test_reg_block_class regmodel2;   // allowed\n" + "endclass\n\n" + "class reg_block_class extends uvm_reg_block;\n"
		+ "\t  test_reg_block_class regblock;\t\t// not allowed\n"
		+ "\t  test_reg_block_class test_regblock;\t// allowed\n\n" + "        function void build();\n"
		+ "            test_regblock = new(\"reg\");\t\t\t\t// not allowed\n"
		+ "            test_regblock = new(\"test_regblock\");\t// allowed\n" + "        endfunction\n" + "endclass\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1273 extends OVMComplianceCheck {

	// Suffix stripped from environment class names to get the prefix; with the default _env, the
	// class test_env gives the prefix test.
	@CheckParameter(name = "envSuffix", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING, defaultValue = "_env", description = "Suffix of environment class names.")
	protected String envSuffix;

	// Full names looked up at the start of runCheck; if any one is missing, a single hit with no
	// macro info is added and the check stops.
	private static final String REG_BLOCK_CLASS_NAME = "uvm_pkg::uvm_reg_block";
	private static final String ENV_CLASS_NAME = "uvm_pkg::uvm_env";
	private static final String REGISTRY_CLASS_NAME = "uvm_pkg::uvm_object_registry";

	private RfClass envClass;
	private RfClass regBlockClass;
	private RfClass registryClass;
	// The registry's public create function; an instance name is checked only when the right-hand
	// call resolves to this or to the field type's own new.
	private RfFunction createFunction;
	
	// Maps a register block type to the prefix of the environment holding a field of it, filled
	// only for types whose name already starts with that prefix. If two environments hold the same
	// type, the one processed last wins.
	private Map<RfClass, String> prefixByBlockClass = new HashMap<>();

	public Check_R_1273(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		this.envClass = project.getRfProject().getClass(ENV_CLASS_NAME, true);
		if (envClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + ENV_CLASS_NAME + "' not found!");
			return;
		}

		this.regBlockClass = project.getRfProject().getClass(REG_BLOCK_CLASS_NAME, true);
		if (regBlockClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + REG_BLOCK_CLASS_NAME + "' not found!");
			return;
		}
		this.registryClass = project.getRfProject().getClass(REGISTRY_CLASS_NAME, true);
		if (registryClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + REGISTRY_CLASS_NAME + "' not found!");
			return;
		}
		this.createFunction = registryClass.getFunctionWithPrefix("create", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC);

		Set<RfClass> envSubclasses = project.getAllXVMSubClasses(envClass);
		if (envSubclasses.isEmpty()) {
			return;
		}

		// process env subclasses
		for (RfClass envClass : envSubclasses) {
			// The loop variable shadows the envClass field, which still holds the uvm_env base.
			if (envClass == null) {
				continue;
			}

			// check waiver
			if (project.getProjectWaivers().isPathWaived(envClass.getDeclaration().getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			String envClassName = envClass.getName();
			// Skips names without the suffix and a name equal to the suffix itself, such as a
			// class named exactly _env, which would give an empty prefix that every name starts
			// with.
			if (!envClassName.endsWith(envSuffix) || envClassName.length() <= envSuffix.length()) {
				continue;
			}
			// For test_env with suffix _env: 8 characters minus 4 gives substring(0, 4), which is
			// test.
			String envPrefix = envClassName.substring(0, envClassName.length() - envSuffix.length());

			// process fields
			List<RfField> fields = envClass.getFields();
			if (fields == null || fields.isEmpty()) {
				continue;
			}

			for (RfField field : fields) {
				if (field == null) {
					continue;
				}

				// The local regBlockClass is the field's declared class; this.regBlockClass is the
				// uvm_reg_block base it must descend from.
				RfClass regBlockClass = LintUtils.getClassOfField(field);
				if (regBlockClass == null) {
					continue;
				}
				if (!LintUtils.hasAncestor(regBlockClass, this.regBlockClass)) {
					continue;
				}

				if (envPrefix != null
						&& !regBlockClass.getName().startsWith(envPrefix)) {
					addHit(field, "Register block type name '" + ((RfNamedElement) regBlockClass).getName() + "' does not start with '" + envPrefix + "' prefix!");
				}
				else{
					// Only types whose name matches are recorded, so a type flagged here is never
					// checked in the second pass.
					prefixByBlockClass.put(regBlockClass, envPrefix);
				}
			}
		}

		// Second pass; it depends on prefixByBlockClass being filled by the environment pass
		// above.
		Set<RfClass> regBlockClasses = project.getAllXVMSubClasses(this.regBlockClass);
		if (regBlockClasses.isEmpty()) {
			return;
		}

		for (RfClass regBlock : regBlockClasses) {
			if (regBlock == null) {
				continue;
			}

			// check waiver
			if (project.getProjectWaivers().isPathWaived(regBlock.getDeclaration().getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			// process fields
			List<RfField> fields = regBlock.getFields();
			if (fields == null || fields.isEmpty()) {
				continue;
			}
			// Fields of this block that passed the name check, with their types; the visitor below
			// checks only assignments to these.
			final Map<RfField, RfClass> fieldBlockTypes = new HashMap<>();

			for (RfField field : fields) {
				if (field == null) {
					continue;
				}

				RfClass fieldBlockClass = LintUtils.getClassOfField(field);
				if (fieldBlockClass == null) {
					continue;
				}
				if (!LintUtils.hasAncestor(fieldBlockClass, this.regBlockClass)) {
					continue;
				}

				// Register block types never seen with a matching prefix in an environment are not
				// checked here.
				if (!prefixByBlockClass.containsKey(fieldBlockClass)) {
					continue;
				}

				String prefix = prefixByBlockClass.get(fieldBlockClass);
				if (!field.getName().startsWith(prefix)) {
					addHit(field, "Register block field name '" + ((RfNamedElement) field).getName() + "' does not start with '" + prefix + "' prefix!");
					// Skipping here keeps a misnamed field out of fieldBlockTypes, so its create
					// or new call is not reported a second time.
					continue;
				}
				
				fieldBlockTypes.put(field, fieldBlockClass);
			}

			// check the instance names given when the register blocks are created
			regBlock.visitHidObject(null, new IHidVisitor() {
				private ro.evvono.dvt.model.reflection.ParserPath path;

				@Override
				public Class<IHidOperator> getType() {
					return IHidOperator.class;
				}

				@Override
				public void setParserPath(ParserPath parserPath) {
					this.path = parserPath;
				}

				// Goes on only for an assignment to a tracked field whose first right-hand value
				// is a call resolving to the registry create or to the field type's new; every
				// path returns true.
				private boolean checkOperator(IHidOperator op) {
					if (!(op instanceof RfHidOperator)) {
						return true;
					}

					RfHidOperator assignment = (RfHidOperator) op;
					if (!assignment.isAssignment()) {
						return true;
					}

					IHidObject lhv = assignment.getLHValue();
					if (lhv == null || !(lhv instanceof RfHid)) {
						return true;
					}

					IRfNamedElement element = ((RfHid) lhv).getElement();
					if (!(element instanceof RfField)) {
						return true;
					}
					if (!fieldBlockTypes.containsKey(element)) {
						return true;
					}

					IHidObject firstRHValue = assignment.getFirstRHValue();
					if (firstRHValue == null || !(firstRHValue instanceof RfHidAccessArgs)) {
						return true;
					}

					Hid parentHid = ((RfHidAccessArgs) firstRHValue).getParentHid();
					if (parentHid == null || !(parentHid instanceof RfHid)) {
						return true;
					}

					IRfNamedElement parentElement = ((RfHid) parentHid).getElement();
					if (parentElement == null || !(parentElement instanceof RfFunction)) {
						return true;
					}

					RfClass blockClass = fieldBlockTypes.get(element);
					if (blockClass == null)
						return true;
					// Constructor of the field's type, the only call accepted besides the registry
					// create.
					RfFunction constructor = blockClass.getLocalFunction("new");

					if (!parentElement.equals(createFunction) && !parentElement.equals(constructor)) {
						return true;
					}

					List<IHidObject> argumentValues = ((RfHidAccessArgs) firstRHValue).getArgumentValues();
					if (argumentValues == null || argumentValues.isEmpty()) {
						return true;
					}

					// Only arguments bound to a parameter named name are checked, with the
					// parameter found through the operator's resolved type.
					for (IHidObject arg : argumentValues) {
						if (!(arg instanceof RfHidOperator)) {
							continue;
						}

						ISDataAbstract sDataResolved = ((RfHidOperator) arg).getOperatorResolvedType();
						if (!(sDataResolved instanceof SDataVariable)) {
							continue;
						}

						IRfNamedElement parameter = ((SDataVariable) sDataResolved).getVariable();
						if (!(parameter instanceof RfField)) {
							continue;
						}
						if (!parameter.getName().equals("name")) {
							continue;
						}

						IHidObject argRhv = ((RfHidOperator) arg).getFirstRHValue();
						if (argRhv == null || !(argRhv instanceof RfHidImplicit)) {
							continue;
						}

						String prefix = prefixByBlockClass.get(blockClass);
						String blockName = ((RfHidImplicit) argRhv).getName();
						// Drops the first and last character, which are the quotes of a string
						// literal: the literal "test_reg" with its quotes gives test_reg.
						String blockNameValue = blockName.substring(1, blockName.length() - 1);

						// When the name argument is left unconnected, the parameter's initial
						// value is checked instead of the literal.
						if (((RfHidImplicit) argRhv).isUnconnectedAssociation()) {
							blockNameValue = ((RfField) parameter).getInitialValue(false);
						}
						if (!blockNameValue.startsWith(prefix)) {
							// An empty name is shown as "" so the message still shows something to
							// compare.
							addHit(path, ((RfHidOperator) op).getOccurrence(),
									"Register block instance name '" + (blockNameValue.isEmpty() ? "\"\"" : blockNameValue) + "' does not start with '" + prefix
											+ "' prefix!");
						}
					}

					return true;
				}

				@Override
				public boolean visit(IHidObject hid) {
					// getType requests IHidOperator objects, and this cast relies on that.
					return checkOperator((IHidOperator) hid);
				}
			});
		}
	}

	@Override
    public void unregisterCache() {
        super.unregisterCache();

        // runCheck fills the map and never clears it, so clearing here keeps one run's prefixes
        // out of the next.
        prefixByBlockClass.clear();
    }

}
