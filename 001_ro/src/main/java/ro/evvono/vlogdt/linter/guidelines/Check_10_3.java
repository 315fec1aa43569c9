/*
 * Reports every reference to one of four removed global default-printer variables and names the
 * get_default() accessor that replaces each. runCheck first loads the static replacements map,
 * which pairs each removed variable's full name with its accessor text. It then walks every hid
 * object in the project with an anonymous visitor. For each hid whose element is an RfField, the
 * visitor skips waived paths, checks the timeout, and reports a hit when the field's full name is
 * a key of that map. Any exception thrown during the walk is logged and passed to the project's
 * check-exception notifier.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * The following global variables for default printers are no longer available in the UVM IEEE 1800.2-2020 standard or the implementation library:<br>
 * <ul>
 * <li>uvm_default_printer</li>
 * <li>uvm_default_table_printer</li>
 * <li>uvm_default_line_printer</li>
 * <li>uvm_default_tree_printer</li>
 * </ul>
 * Use instead accessor methods (and corresponding get methods):<br>
 * <ul>
 * <li>uvm_printer::get_default().</li>
 * <li>uvm_table_printer::get_default().</li>
 * <li>uvm_line_printer::get_default().</li>
 * <li>uvm_tree_printer::get_default().</li>
 * </ul>
 *
 */
@CheckVersion("21.1.11")
@CheckID("XVM.10.3")
@CheckName("XVM.10.3")
@CheckLabel(labels = { RuleLabel.DEPRECATED_API, RuleLabel.UVM_IEEE, RuleLabel.MESSAGING, RuleLabel.VERIFICATION })
@CheckTitle("Do not use UVM IEEE 1800.2-2020 removed global variables for default printers")
@CheckDescription("The following global variables for default printers are no longer available in "
		+ "the UVM IEEE 1800.2-2020 standard or the implementation library:\n"
		+ " - uvm_default_printer\n" + " - uvm_default_table_printer\n" + " - uvm_default_line_printer\n"
		+ " - uvm_default_tree_printer\n Use instead accessor methods (and corresponding get methods):\n"
		+ " - " + "uvm_printer::get_default()" + "\n" + " - " + "uvm_table_printer::get_default()" + "\n"
		+ " - " + "uvm_line_printer::get_default()" + "\n" + " - " + "uvm_tree_printer::get_default()" + "\n\n"
		+ "Check supports pre-waiving.")
public class Check_10_3 extends OVMComplianceCheck {
	// Accessor texts, used only as map values and shown to the user in hit messages.
	private static final String treePrinterGetterText = "uvm_tree_printer::get_default()";
	private static final String linePrinterGetterText = "uvm_line_printer::get_default()";
	private static final String tablePrinterGetterText = "uvm_table_printer::get_default()";
	private static final String printerGetterText = "uvm_printer::get_default()";

	// Full names in uvm_pkg scope, compared for exact equality with RfField.getFullName(); a name
	// that differs only in scope does not match.
	private static final String defaultTreePrinterKey = "uvm_pkg::uvm_default_tree_printer";
	private static final String defaultLinePrinterKey = "uvm_pkg::uvm_default_line_printer";
	private static final String defaultTablePrinterKey = "uvm_pkg::uvm_default_table_printer";
	private static final String defaultPrinterKey = "uvm_pkg::uvm_default_printer";

	// Static, so every instance of this check shares it; runCheck fills it on each run, and
	// putting the same four pairs again leaves it unchanged.
	private static final Map<String, String> replacements = new HashMap<> ();

	public Check_10_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@SuppressWarnings("resource")
	@Override
	public void runCheck() {
		// With no reflection project there is nothing to visit, and the method returns before
		// filling the map.
		RfProject project = this.project.getRfProject();
		if (project == null) {
			return;
		}

		// The map must be filled before the visit starts, because isRemovedVariable and the hit
		// message both read it.
		replacements.put(defaultPrinterKey, printerGetterText);

		replacements.put(defaultTablePrinterKey, tablePrinterGetterText);

		replacements.put(defaultLinePrinterKey, linePrinterGetterText);

		replacements.put(defaultTreePrinterKey, treePrinterGetterText);

		try {
			project.visitHidObject(null, new RfHidVisitor() {

				@Override
				public boolean visit(IHidObject value) {
					// The visitor hands every value to checkHid cast to RfHid, so it assumes the
					// walk produces only RfHid objects.
					return checkHid((RfHid) value);
				}

				// Every branch returns true, so no hid ever makes this visitor return false.
				public boolean checkHid(RfHid hid) {
					if (hid == null) {
						return true;
					}
					// Only field references can name a global variable; hids for any other element
					// are passed over.
					if (!(hid.getElement() instanceof RfField)) {
						return true;
					}
					RfField instance = (RfField) hid.getElement();

					// The waiver test uses the parserPath in scope, not a path taken from the hid,
					// and a null path counts as waived, so nothing is reported then.
					if (isWaived(parserPath)) {
						return true;
					}

					checkTimeout();

					// For a hit on uvm_default_table_printer, variableName is
					// "uvm_pkg::uvm_default_table_printer" and the message suggests
					// "uvm_table_printer::get_default()".
					String variableName = instance.getFullName();
					if (isRemovedVariable(variableName)) {
						addHits(parserPath, hid, "The global variable '" + variableName
								+ "' is removed, use instead '" + replacements.get(variableName) + "'!");
					}

					return true;
				}
			});
		} catch (Exception e) {
			// The error is logged and the project is told this check failed; hits added before the
			// exception stay recorded.
			DVTLogger.INSTANCE.logError(e);
			this.project.notifyCheckException(this, e);
		}
	}

	// Returns true only when varName equals one of the map's keys exactly; a null name returns
	// false.
	private boolean isRemovedVariable(String varName) {
		if (varName == null)
			return false;

		for (String removedVar : replacements.keySet()) {
			if (varName.equals(removedVar))
				return true;
		}

		return false;
	}

	// Treats a null path as waived; any other path is passed to the project's waiver set for this
	// check.
	public boolean isWaived(ParserPath path) {
		return path == null ? true : project.getProjectWaivers().isPathWaived(path, this);
	}
}
