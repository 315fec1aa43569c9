/*
 * Stores the child elements of a named scope in a map keyed by each element's key, and answers
 * lookups, listings and elaboration collection over them. Adding a member on an extend layer under
 * a key that is already present folds both entries into an RfExtendDuplicate, and the lookup and
 * listing methods delegate to it. Results are narrowed by a set of element classes, a package
 * Determinant and an IRfElementFilter. Imports and determinants come from the lexical scope alone
 * or from all of getLayers, depending on RfProject.IMPORT_MODE.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class RfMembersContainer extends RfNamedElement implements IRfScope {
	/**
	 * Stays null until the first addMember, and every reader treats null as having no members.
	 */
	protected DVTLinkedHashMap<String, RfNamedElement> members;

	public RfMembersContainer(String name) {
		super(name);
	}

	@Override
	public void deepClean() {
		if (members != null && !members.isEmpty()) {
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				RfNamedElement element = (RfNamedElement) iterator.next();
				// Skipping itself keeps a container that holds itself from recursing into itself.
				if (element == this) {
					continue;
				}
				element.deepClean();
			}
		}
		super.deepClean();
	}

	@Override
	public List<RfImportElement> getImportedElements(RfScopeDefElement lexicalScope) {
		// A file scope returns its own imports whatever the import mode is.
		if (lexicalScope instanceof RfFileDef) {
			return lexicalScope.getImportedElements();
		}
		if (RfProject.IMPORT_MODE == RfProject.ImportMode.LEXICAL_SCOPE) {
			return lexicalScope == null ? null : lexicalScope.getImportedElements();
		}
		// Otherwise the imports of each scope layer are gathered in getLayers order, up to and
		// including lexicalScope. If lexicalScope is not one of the layers, every layer is
		// gathered.
		List<RfImportElement> result = new ArrayList<RfImportElement>();
		for (RfDefElement tempLexicalScope : getLayers()) {
			if (tempLexicalScope instanceof RfScopeDefElement) {
				List<RfImportElement> importedElements = ((RfScopeDefElement) tempLexicalScope).getImportedElements();
				if (importedElements != null) {
					result.addAll(importedElements);
				}
			}
			if (tempLexicalScope == lexicalScope) {
				break;
			}
		}
		return result;
	}

	public Determinant getDeterminant(RfScopeDefElement lexicalScope) {
		Determinant determinant = RfPackage.MAIN_DETERMINANT;
		RfNamedElement namedElement = null;
		RfDefElement tempLexicalScope = lexicalScope;
		// Walks outward from lexicalScope, extending the determinant with each enclosing package
		// name, and stops at the first scope that has no named element.
		while (tempLexicalScope != null && (namedElement = tempLexicalScope.getNamedElement_2()) != null) {
			if (namedElement instanceof RfPackage) {
				determinant = Determinant.extend(determinant, namedElement.getName());
			}
			tempLexicalScope = tempLexicalScope.getParentLexicalScope();
		}
		if (RfProject.IMPORT_MODE == RfProject.ImportMode.LEXICAL_SCOPE) {
			return lexicalScope == null ? determinant : lexicalScope.extendDeterminant(determinant);
		}
		// In layer mode, each scope layer extends the determinant in turn, after the package walk
		// above.
		for (RfDefElement _tempLexicalScope : getLayers()) {
			if (_tempLexicalScope instanceof RfScopeDefElement) {
				determinant = ((RfScopeDefElement) _tempLexicalScope).extendDeterminant(determinant);
			}
		}
		return determinant;
	}

	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes, String name, boolean isAmbiguousCheck, IRfElementFilter elementFilter) {
		if (members == null) {
			return null;
		}

		RfNamedElement member = members.get(name);
		if (member == null) {
			return null;
		}

		// A duplicate resolves the name among its own entries with the same arguments, so the
		// checks below are not applied to the duplicate itself.
		if (member instanceof RfExtendDuplicate) {
			return member.getLocalMember(determinant, classes, name, isAmbiguousCheck, elementFilter);
		}
		if (classes != null && !classes.contains(member.getClass())) {
			return null;
		}
		// Because && binds tighter than ||, the member is rejected either by the package test,
		// which structs, enum types and packages skip, or by the filter test, which template
		// instances skip.
		if (determinant != null && !(this instanceof RfStruct) && !(this instanceof RfEnumType) && !(this instanceof RfPackage) && !determinant.contains(member.getPackageName()) || !(this instanceof RfTemplateInstance) && elementFilter != null && !elementFilter.validElement(member)) {
			return null;
		}
		return member;
	}

	@Override
	public void addMember(String packageName, boolean isExtendLayer, RfNamedElement namedElement) {
		// Creating the map skips the duplicate check. Outside an extend layer, put replaces any
		// member with the same key.
		if (members == null) {
			members = new DVTLinkedHashMap<String, RfNamedElement>();
		} else if (isExtendLayer) {
			RfNamedElement existingMember = members.get(namedElement.getKey());
			if (existingMember instanceof RfExtendDuplicate) {
				existingMember.addMember(packageName, isExtendLayer, namedElement);
				return;
			} else if (existingMember != null) {
				// For example, if key x exists from package A and x arrives from B, one
				// RfExtendDuplicate x holding both is stored in place of the old entry.
				RfNamedElement newMember = new RfExtendDuplicate(namedElement.getKey());
				newMember.addMember(existingMember.getPackageName(), isExtendLayer, existingMember);
				newMember.addMember(packageName, isExtendLayer, namedElement);
				members.remove(namedElement.getKey());
				namedElement = newMember;
			}
		}
		members.put(namedElement.getKey(), namedElement);
		// When entries are merged, the enclosing scope is set on the wrapper rather than on the
		// new element.
		namedElement.setEnclosingScope(this);
	}

	public void addExtendMembers(RfNamedElement otherContainer) {
		if (otherContainer == null || !(otherContainer instanceof RfMembersContainer)) {
			return;
		}
		DVTLinkedHashMap<String, RfNamedElement> otherMembers = ((RfMembersContainer) otherContainer).members;
		if (otherMembers == null || otherMembers.isEmpty()) {
			return;
		}
		for (Iterator iterator = otherMembers.iterator(); iterator.hasNext();) {
			RfNamedElement member = (RfNamedElement) iterator.next();
			// Set here because addMember may place the member inside a duplicate, and then it does
			// not set the member's scope.
			member.setEnclosingScope(this);
			addMember(member.getPackageName(), true, member);
		}
	}

	@Override
	public Collection<RfNamedElement> internalGetRawLocalMembers() {
		// Returns null rather than an empty collection when no member was ever added.
		return members == null ? null : members.values();
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers() {
		return members == null ? null : members.values();
	}

	@Override
	public boolean hasLocalMembers() {
		if (members == null || members.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public List<RfNamedElement> getLocalMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes) {
		if (members == null) {
			return Collections.emptyList();
		}

		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		for (RfNamedElement member : members.values()) {
			if (member == null) {
				continue;
			}
			// The duplicate's entries are added, and the duplicate itself still goes on to the
			// class check below.
			if (member instanceof RfExtendDuplicate) {
				result.addAll(member.getLocalMembers(determinant, classes));
			}
			if (classes != null && !classes.contains(member.getClass())) {
				continue;
			}
			result.add(member);
		}

		return result;
	}

	@Override
	public void collectMembersForElab(Map<String, RfNamedElement> result, Determinant determinant, Set<Class<? extends IRfNamedElement>> classes, boolean collectPredefinedAndActionQualifiedFields, IRfElementFilter elementFilter) {
		if (members == null) {
			return;
		}
		for (RfNamedElement member : members.values()) {
			if (member == null) {
				continue;
			}
			if ((member instanceof RfField) && ((RfField) member).isActionQualified()) {
				continue;
			}
			// Wrappers are unwrapped before filtering, so the class, package and filter tests see
			// the wrapped element.
			if (member instanceof RfFieldWrapper) {
				member = ((RfFieldWrapper) member).getWrappedElement();
			}
			if (classes != null && !classes.contains(member.getClass())) {
				continue;
			}
			if (determinant != null && !determinant.contains(member.getPackageName())) {
				continue;
			}
			if (elementFilter != null && !elementFilter.validElement(member)) {
				continue;
			}
			// Disambiguate duplicate names as name@1, name@2, ...
			int i = 0;
			String name = member.getName();
			// For example, if a and a@1 are already in result, the next a tries a@1 and then is
			// stored as a@2.
			while (result.containsKey(name)) {
				name = Utils.append(member.getName(), "@", ++i);
			}
			result.put(name, member);
		}
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Determinant determinant, Class<T> clazz, String prefix, int matchType, boolean isFirst, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		if (members == null) {
			return;
		}

		for (RfNamedElement member : members.values()) {
			if (member == null) {
				continue;
			}
			if (member instanceof RfExtendDuplicate) {
				member.getLocalMembers(result, determinant, clazz, prefix, matchType, isFirst, elementFilter);
				continue;
			}
			if (clazz != null && !clazz.isInstance(member)) {
				continue;
			}
			// Unlike the other lookups, this one dereferences elementFilter without a null check,
			// so the caller must pass one.
			if (!elementFilter.validElement(member)) {
				continue;
			}
			// A null or empty prefix accepts every name.
			if (prefix == null || prefix.isEmpty() || DVTStringUtil.matchesWithFlags(member.getName(), prefix, matchType)) {
				((Collection) result).add(member);
				// The size is that of the whole collection, including entries from earlier calls
				// or nested duplicates. Reaching the maximum ends the whole scan through the
				// exception.
				if (result.size() == elementFilter.resultMaxSize()) {
					throw new MaxSizeReachedException();
				}
			}
		}
	}

	protected void swapElement(RfNamedElement element) {
		// Does nothing while no member has been added.
		if (members != null) {
			members.swap(element.getKey());
		}
	}

	@Override
	public RfNamedElement getNamedElement_2() {
		return this;
	}

}
