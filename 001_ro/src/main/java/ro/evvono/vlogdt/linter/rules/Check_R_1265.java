/*
 * Reports two uses of the renamed UVM path enum across the project model: declarations whose type
 * resolves to the uvm_pkg::uvm_path_e typedef, and references to its UVM_DEFAULT_PATH item.
 * runCheck makes two separate walks, first over model elements through accept and then over
 * hierarchical identifiers through an RfHidVisitor. Both walks consult the project waivers through
 * isWaived before doing any further work on a match candidate. Each match is recorded with addHit
 * or addHits, and every branch of both walks returns true, hits included.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.24")
@CheckID("R.1265")
@CheckName("R.1265")
@CheckTitle("Do not use typedef uvm_path_e")
@CheckDescription("Typedef uvm_path_e has been renamed to uvm_door_e in the UVM IEEE 1800.2-2020 standard and library implementation.\n"
		+ "The rule will fail for usages of UVM_DEFAULT_PATH enum items as well, since it was replaced with UVM_DEFAULT_DOOR.\n\n"
		+ "Check supports pre-waiving.")

@CheckLabel(labels = { RuleLabel.UVM_IEEE, RuleLabel.TYPEDEF, RuleLabel.VERIFICATION })
public class Check_R_1265 extends OVMComplianceCheck {

	// Compared against qualified names in both walks; the enum walk builds its side by prefixing
	// uvm_pkg:: to the enum's alias name.
	private static final String BANNED_TYPEDEF_NAME = "uvm_pkg::uvm_path_e";

	// Matched against the plain field name, with no scope prefix.
	private static final String BANNED_ENUM_ITEM = "UVM_DEFAULT_PATH";

	public Check_R_1265(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// typedef uvm_path_e
		project.getRfProject().accept(t -> {
			if (!(t instanceof RfAssociatedType)) {
				return true;
			}

			// Elements without a declaration skip the waiver test and are still checked.
			if (t.getDeclaration() != null && isWaived(t.getDeclaration().getParserPath())) {
				return true;
			}

			checkTimeout();

			IRfNamedElement baseType = ((RfAssociatedType) t).getAssociatedTypeNoLastLevelParams();
			// A list type is unwrapped only one level, so a list of uvm_path_e reaches the alias
			// and is reported, while a list whose base type is itself a list stays an RfListType
			// and fails the alias test below.
			if (baseType instanceof RfListType) {
				baseType = ((RfListType) baseType).getAssociatedBaseType();
			}
			// Only a typedef alias can match; a type resolving to a class or any other non-alias
			// element ends here.
			if (!(baseType instanceof RfTypeAlias)) {
				return true;
			}

			if (!BANNED_TYPEDEF_NAME.equals(baseType.getQualifiedName())) {
				return true;
			}

			addHit(t, "Banned typedef '" + baseType.getName() + "'!");
			return true;
		});

		// UVM_DEFAULT_PATH enum item
		project.getRfProject().visitHidObject(null, new RfHidVisitor() {
			@Override
			public boolean visit(IHidObject i) {
				return checkHidEnumItem((RfHid) i);
			}

			public boolean checkHidEnumItem(RfHid h) {
				// The waiver is tested before any look at h, so a waived location skips all the
				// checks that follow.
				if (isWaived(parserPath)) {
					return true;
				}

				checkTimeout();

				// check that the base element is a field
				if (!(h.getElement() instanceof RfField)) {
					return true;
				}

				RfField f = (RfField) h.getElement();

				// check if it is enum element
				if (!f.isEnumElement()) {
					return true;
				}

				// check if it is member of uvm_pkg::uvm_path_e
				RfNamedElement enumDef = f.getEnclosingScope();
				if (!(enumDef instanceof RfStruct && ((RfStruct) enumDef).isEnum())) {
					return true;
				}

				// The package prefix is added here rather than read from the enum, so the
				// comparison rests on the alias name alone: an enum aliased as uvm_path_e gives
				// uvm_pkg::uvm_path_e and passes.
				if (!BANNED_TYPEDEF_NAME.equals("uvm_pkg::" + ((RfStruct) enumDef).getAliasName())) {
					return true;
				}

				// check enum item name
				if (!BANNED_ENUM_ITEM.equals(f.getName())) {
					return true;
				}

				// The hit is recorded at parserPath, the same path used for the waiver test above.
				addHits(parserPath, h, "Banned enum item '" + f.getName() + "'!");

				return true;
			}
		});
	}

	// Shared by both walks, so a waiver on a path suppresses typedef and enum item hits alike.
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
