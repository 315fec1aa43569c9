/*
 * Reports uses of typedefs whose full names are listed in bannedTypedefs. A visitor walks every
 * named element of the project. Classes are checked only through their extended and implemented
 * types: each banned name's last segment is resolved in the class's enclosing scope, and the type
 * string is compared against those aliases. Any other element is unwrapped through associated and
 * list types to its underlying element, which is flagged when it is a type alias whose full name
 * is banned.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("24.1.1")
@CheckID("R.1311")
@CheckName("R.1311")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.TYPEDEF })
@CheckTitle("Banned typedefs")
@CheckDescription("Usages of bannedTypedefs are forbidden.\n\n" + "Example for bannedTypedefs = uvm_pkg::uvm_tlm_gp\n"
		+ "  uvm_tlm_gp generic_payload;   // not allowed\n\n" + "Check supports pre-waiving.")
public class Check_R_1311 extends OVMComplianceCheck {

	// Entries must equal an alias's getFullName() exactly; only their segment after the last
	// double colon is used for scope lookups.
	@CheckParameter(name = "bannedTypedefs", description = "Comma separated list of banned typedefs full names.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<String> bannedTypedefs;

	public Check_R_1311(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// An empty list skips the whole project traversal.
		if (bannedTypedefs.isEmpty())
			return;
		LocalNamedElementVisitor visitor = new LocalNamedElementVisitor();
		project.getRfProject().accept(null, visitor);
	}

	class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		public LocalNamedElementVisitor() {
		}

		@Override
		public boolean visit(RfNamedElement element) {
			// Waived elements are skipped, but visit still returns true like every other path, so
			// traversal goes on. Elements without a declaration are checked, because
			// isExcludedElement returns false for null.
			if (isExcludedElement(element.getDeclaration()))
				return true;
			checkTimeout();
			// The class itself is never passed to checkBannedTypedef; hits for its extends and
			// implements clauses land on the class.
			if (element instanceof RfClass) {
				RfClass clazz = (RfClass) element;
				DataType extendedType = clazz.getExtendedType();
				RfNamedElement scope = element.getEnclosingScope();
				checkAliasMatch(extendedType, scope, clazz);
				List<DataType> implementedTypes = clazz.getImplementedTypes();
				if (implementedTypes == null || implementedTypes.isEmpty())
					return true;
				for (DataType dt : implementedTypes)
					checkAliasMatch(dt, scope, clazz);
				return true;
			}
			checkBannedTypedef(element, element);
			return true;
		}

		private void checkAliasMatch(DataType dt, RfNamedElement scope, RfClass clazz) {
			// A class with no extends clause, or one without an enclosing scope, has nothing to
			// compare.
			if (dt == null || scope == null)
				return;
			Set<RfTypeAlias> typedefs = findBannedAliases(scope);
			for (RfTypeAlias alias : typedefs) {
				// Compares the alias's short name with the data type's text. With
				// uvm_pkg::uvm_tlm_gp banned and class c extends uvm_tlm_gp, the names match, and
				// the wrapped type then goes through the full-name test.
				if (alias.getName().equals(dt.getType())) {
					RfNamedElement elementType = new RfAssociatedTypeWrapper(dt, scope);
					checkBannedTypedef(elementType, clazz);
				}
			}
		}

		// Resolves the banned typedefs by their short name from the given scope
		private Set<RfTypeAlias> findBannedAliases(RfNamedElement scope) {
			Set<RfTypeAlias> aliases = new HashSet<>();
			for (String fullName : bannedTypedefs) {
				// For uvm_pkg::uvm_tlm_gp the last part is uvm_tlm_gp, the name looked up below.
				String[] parts = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, fullName);
				if (parts == null || parts.length == 0)
					continue;
				// Lookups that find nothing, or find something that is not a type alias, add
				// nothing.
				IRfNamedElement el = scope.getTypeWithPrefix(parts[parts.length - 1], 1);
				if (el instanceof RfTypeAlias)
					aliases.add((RfTypeAlias) el);
			}
			return aliases;
		}

		/**
		 * Non-associated elements come back unchanged. List types are peeled repeatedly, so an
		 * array of a typedef reaches the typedef. If the innermost result is not an
		 * RfNamedElement, the original element is returned.
		 */
		private RfNamedElement unwrapAssociatedType(RfNamedElement elementType) {
			if (!(elementType instanceof RfAssociatedType))
				return elementType;
			IRfNamedElement wrapped = ((RfAssociatedType) elementType).getAssociatedType();
			while(wrapped instanceof RfListType) {
				wrapped = ((RfListType)wrapped).getAssociatedType();
			}
			if (!(wrapped instanceof RfNamedElement))
				return elementType;
			return (RfNamedElement) wrapped;
		}

		private void checkBannedTypedef(RfNamedElement elementType, RfNamedElement hitElement) {
			RfNamedElement el = unwrapAssociatedType(elementType);
			if (!(el instanceof RfTypeAlias))
				return;
			RfTypeAlias alias = (RfTypeAlias) el;
			String fullName = alias.getFullName();
			// An alias with the same short name but a different full name is not flagged.
			if (!bannedTypedefs.contains(fullName))
				return;
			addHit(hitElement, "Banned typedef '" + fullName + "'!");
		}
	}

	// A missing declaration counts as not waived.
	private boolean isExcludedElement(RfDefElement element) {
		if(element == null)
			return false;
		return project.getProjectWaivers().isPathWaived(element.getParserPath(), this);
	}
}
