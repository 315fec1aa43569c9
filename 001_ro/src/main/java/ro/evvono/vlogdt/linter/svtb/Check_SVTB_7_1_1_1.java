package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractDeclarationOrderCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Check declaration order of field macros match new member order.<br>
 * 
 */
@CheckVersion("20.1.15")
@CheckID(value = "SVTB.7.1.1.1")
@CheckName(value = "SVTB.7.1.1.1")
@CheckLabel(labels =
{ RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.REGISTRATION_MACRO, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle(value = "Field declaration order must match the order of field registration macros.")
@CheckDescription(value = "Field declaration order must match the order of field registration macros.\n"
		+ "When field utils macros are used - the member order must match the macro call order.\n" + "Example - correct:\n"
		+ "class my_item extends uvm_sequence_item;\n" + "  int foo;\n" + "  int goo;\n\n"
		+ "  `uvm_object_utils_begin\n" + "    `uvm_field_int(foo, UVM_ALL_ON)\n"
		+ "    `uvm_field_int(goo, UVM_ALL_ON)\n" + "  `uvm_object_utils_end\n" + "endclass: my_item\n\n"
		+ "incorrect:\n" + "class my_item extends uvm_sequence_item;\n" + "  int boo;\n" + "  int noo;\n\n"
		+ "  `uvm_object_utils_begin\n" + "    `uvm_field_int(noo, UVM_ALL_ON)\n"
		+ "    `uvm_field_int(boo, UVM_ALL_ON) // Error - boo should come first\n" + "  `uvm_object_utils_end\n"
		+ "endclass: my_item\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_7_1_1_1 extends AbstractDeclarationOrderCheck
{

	/**
	 * If this OVM project is of OVM flavor.
	 */
	final boolean ovmFlavor;
	/**
	 * The set of all field registration macros
	 */
	final Set<String> fieldMacros;
	/**
	 * The set of the macros which register enum fields
	 */
	final Set<String> enumMacros;

	/**
	 * The constructor.
	 * 
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_1_1_1(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
		// A methodology version of 1 selects the OVM macro names; any other value selects the UVM
		// ones.
		ovmFlavor = (project.getLibraryKind() == 1);
		fieldMacros = ovmFlavor ? new HashSet<String>(Arrays.asList(XVMMacros.OVM_FIELD_MACRO_NAMES))
				: new HashSet<String>(Arrays.asList(XVMMacros.UVM_FIELD_MACRO_NAMES));
		// These macros take the enum type as the first argument and the field name as the second;
		// collectRegistrations relies on this set to pick the right argument.
		enumMacros = ovmFlavor
				? new HashSet<String>(Arrays.asList(new String[]
				{ "`ovm_field_enum", "`ovm_field_queue_enum", "`ovm_field_array_enum", "`ovm_field_sarray_enum",
						"`ovm_field_aa_int_enumkey" }))
				: new HashSet<String>(Arrays.asList(new String[]
				{ "`uvm_field_enum", "`uvm_field_queue_enum", "`uvm_field_array_enum", "`uvm_field_sarray_enum",
						"`uvm_field_aa_int_enumkey" }));
	}

	/**
	 * Main flow
	 */
	@Override
	public void runCheck()
	{
		// Builds the methodology's base object class name, "<prefix>_pkg::<prefix>_object"; only
		// subclasses of it are checked.
		RfClass uvm_object = project.getRfProject().getClass(
				OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg::")
						+ OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_object"), true);
		if (uvm_object == null)
			return; // no methodology base object, nothing to check

		for (RfNamedElement item : project.getAllNonXVMClasses())
		{
			// The cast assumes every included class entry is an RfClass.
			if (!LintUtils.hasAncestor((RfClass) item, uvm_object))
				continue;
			RfFileDef file = item.getFile();
			if (file == null)
				continue;
			ParserPath path = file.getParserPath();

			// see if waived
			if (project.getProjectWaivers().isPathWaived(path, this))
				continue;
			checkTimeout();
			List<FieldRegistrationInfo> macros = collectRegistrations((RfClass) item);
			if (macros == null || macros.isEmpty())
				continue; // nothing to be done here

			// Offsets must be assigned before sorting. Registrations whose field is not found as a
			// local field keep the offset -1 and so sort to the front.
			assignOffsets((RfClass) item, macros);
			// Sorts registrations into field-declaration order; each adjacent pair is then
			// compared by macro position. For example, fields at offsets 10 and 20 whose macros
			// sit at offsets 300 and 250 give one hit.
			macros.sort((FieldRegistrationInfo a1, FieldRegistrationInfo a2) -> a1.getOffset() - a2.getOffset());
			String simpleName = LintUtils.getFileName(path.path);

			StringBuilder sb;
			FieldRegistrationInfo current = null;
			FieldRegistrationInfo last = macros.get(0);
			// Only adjacent pairs are compared, so a field that is out of place produces one hit
			// at the macro that breaks the order, not one for every field it passes.
			for (int i = 1; i < macros.size(); ++i) // do not go backwards!
			{
				current = last;
				last = macros.get(i);
				RfMacroRefInfo currentMacro = current.getMacroRef();
				RfMacroRefInfo lastMacro = last.getMacroRef();
				if (currentMacro == null || lastMacro == null)
					continue; // something is missing here...

				if (currentMacro.getStartOffset() > lastMacro.getStartOffset())
				{
					sb = new StringBuilder().append("Field '").append(last.getName())
							.append("' should be registered after field registration macro '")
							.append(current.getName()).append("'").append(" at line ").append(createLink(
									getElementLine(current.getMacroRef()) + " in file '" + simpleName + "'", path.path,
									getElementLine(current.getMacroRef())));
					sb.append("!");
					// The hit is placed on the line of the later-declared field's macro, with a
					// link to the macro that should come after it.
					addHit(path, getElementLine(last.getMacroRef()), sb.toString(),
							getElementReparseInfo(last.getMacroRef()));
				}
			}
		}
	}

	/**
	 * Finds out the where the fields are declared and assigns the offset to the
	 * registration representative.
	 * 
	 * @param clazz
	 * @param macros
	 */
	private void assignOffsets(RfClass clazz, List<FieldRegistrationInfo> macros)
	{
		List<RfField> fields = clazz.getLocalMembers(RfField.class);
		if (fields == null || fields.isEmpty() || macros == null)
			return;

		for (RfField f : fields)
		{
			if (f == null || !f.isField())
				continue;
			RfDefElement declaration = f.getDeclaration();
			if (declaration == null)
				continue;

			// skip embedded covergroups
			if (f.isFromEmbeddedCovergroupDef())
				continue;

			FieldRegistrationInfo info = findRegistration(macros, f);
			if (info == null)
				continue;
			// The offset of the field declaration replaces the initial -1; it is the key used for
			// sorting.
			info.setOffset(declaration.getStartOffset());
		}
	}

	/**
	 * Finds out if the given field is being registered.
	 * 
	 * @param macros
	 *            the registered fields
	 * @param f
	 *            the field which is searched in the list
	 * @return the registered field or null if the given field is not registered
	 */
	private FieldRegistrationInfo findRegistration(List<FieldRegistrationInfo> macros, RfField f)
	{
		// Matches on name alone; if a field is registered twice, any one of its registrations may
		// get the offset.
		return macros.stream().filter((FieldRegistrationInfo fri) -> f.getName().equals(fri.getName())).findAny()
				.orElse(null);
	}

	/**
	 * Collect the macros who are used for registering fields. This includes the
	 * macros who register enums (enum registration macro has as the first
	 * argument the enum type and an additional parameter as the second one,
	 * denoting the field name)
	 * 
	 * @param clazz
	 *            the class whose registration macros are collected
	 * @return the registrations found inside the class, or null if the class
	 *         file has no macro references
	 */
	private List<FieldRegistrationInfo> collectRegistrations(RfClass clazz)
	{
		Map<ParserPath, List<RfMacroRefInfo>> map = project.getRfProject().getPreprocessingTable()
				.getMacroRefsMapByFile();

		// The macro references come from the file that declares the class, so macros are then
		// filtered by the class's offset range.
		List<RfMacroRefInfo> macroRefs = map.get(clazz.getDeclaration().getParserPath());
		if (macroRefs == null)
			return null;

		List<RfMacroRefInfo> candidates = new ArrayList<RfMacroRefInfo>();
		for (RfMacroRefInfo info : macroRefs)
		{
			if (!fieldMacros.contains(info.getFullMacroName()))
				// not a registration macro
				continue;

			// the macro is inside class's boundaries
			if (info.getStartOffset() > clazz.getStartOffset() && info.getStartOffset() < clazz.getEndOffset())
				candidates.add(info);
		}

		// create the FieldRegistrationInfo objects
		List<FieldRegistrationInfo> macros = new ArrayList<FieldRegistrationInfo>();
		for (RfMacroRefInfo info : candidates)
		{
			String[] params = info.getParams();
			// Macros with no arguments are skipped. An enum macro with a single argument is
			// skipped as well, since it has no field name argument.
			if (params.length == 0 || (params.length < 2 && enumMacros.contains(info.getFullMacroName())))
				// nothing to be done here
				continue;

			// the only macros which will have the type as the first param and
			// the field name as the second param
			if (enumMacros.contains(info.getFullMacroName()))
				macros.add(new FieldRegistrationInfo(params[1], info));
			else
				// simple type declaration
				macros.add(new FieldRegistrationInfo(params[0], info));
		}

		return macros;
	}

	/**
	 * A helper class for storing what field a macro is registering.
	 * 
	 *
	 */
	private static class FieldRegistrationInfo
	{
		/**
		 * The registration macro usage.
		 */
		private RfMacroRefInfo macroRef;
		/**
		 * The name of the registered object.
		 */
		private String name;
		private int offset;

		/**
		 * Creates the registration info of the given field name and macro usage.
		 * 
		 * @param name
		 * @param macroUsage
		 */
		public FieldRegistrationInfo(String name, RfMacroRefInfo macroUsage)
		{
			this.name = name;
			macroRef = macroUsage;
			// -1 marks a registration whose field declaration has not been found yet.
			setOffset(-1);
		}

		public String getName()
		{
			return name;
		}

		public int getOffset()
		{
			return offset;
		}

		public void setOffset(int offset)
		{
			this.offset = offset;
		}

		public RfMacroRefInfo getMacroRef()
		{
			return macroRef;
		}

	}

}
