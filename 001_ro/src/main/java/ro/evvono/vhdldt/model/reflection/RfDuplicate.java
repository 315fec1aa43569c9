/*
 * Groups several elements that share one name, kept in insertion order in a list created on the
 * first addMember call. Lookups pick one member by class, scanning forward or backward. Asking for
 * RfComponent never returns an entity, and asking for RfVariable never returns a port or enum.
 * Matching generate blocks are gathered in declaration order and returned alone or, when there are
 * several, wrapped in a new RfGeneratesContainer under this name. Scope changes and deepClean are
 * passed on to every member.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDuplicateElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTArrayList;

public class RfDuplicate extends RfNamedElement implements IRfDuplicateElement {
	private static final long serialVersionUID = 1L;
	private DVTArrayList<RfNamedElement> _duplicates;

	public RfDuplicate(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public Collection<RfNamedElement> getMembers() {
		return getMembers(false, false);
	}

	@Override
	public Collection<RfNamedElement> getMembers(boolean includeUndefinedItems, boolean includeDefinitions) {
		// The list is created lazily, so null is returned if no member was ever added, as for
		// other named elements; both flags are ignored.
		if (_duplicates == null) {
			return null;
		}
		return _duplicates.values(); //TODO: keep track of includeUndefinedItems && includeDefinitions
	}

	@Override
	protected void addMember(RfNamedElement member) {
		if(_duplicates == null) {
			_duplicates = new DVTArrayList<RfNamedElement>();
		}
		_duplicates.add(member);
	}

	/**
	 * Same as getFirstMember with findOnlyNoDefs set, so only members whose hasNoDefs(false) is
	 * true are considered.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> T getFirstNoDefMember(Class<T> content) {
		return getFirstMember(content, true);
	}

	/**
	 * Scans from the first member. A plain class match returns at once, even if generate blocks
	 * were gathered before it; the gathered blocks are used only when no such match exists.
	 */
	public <T extends IRfNamedElement> T getFirstMember(Class<T> content, boolean findOnlyNoDefs) {
		if (_duplicates == null || _duplicates.isEmpty()) {
			return null;
		}
		List<RfBlock> allBlocks = null;
		for (int i = 0; i < _duplicates.size(); i++) {
			RfNamedElement member = _duplicates.get(i);
			if (findOnlyNoDefs && !member.hasNoDefs(false)) {
				continue;
			}
			if (content == RfComponent.class && member instanceof RfEntity) {
			} else if (content == RfVariable.class && member instanceof RfPort
					|| content == RfVariable.class && member instanceof RfEnum) {
			} else if (content == RfBlock.class && member instanceof RfBlock
					&& ((RfBlock) member).isGenerate()) {
				if (allBlocks == null) {
					allBlocks = new ArrayList<RfBlock>();
				}
				allBlocks.add((RfBlock) member);
			} else if (content.isInstance(member)) {
				return (T) member;
			}
		}
		if (allBlocks == null) {
			return null;
		}
		if (allBlocks.size() > 1) {
			return (T) new RfGeneratesContainer(getName(), allBlocks);
		}
		return (T) allBlocks.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> T getLastDefMember(Class<T> content, RfFileDef fileBarrier) {
		if (_duplicates == null || _duplicates.isEmpty()) {
			return null;
		}
		for (int i = _duplicates.size() - 1; i >= 0; i--) {
			RfNamedElement member = _duplicates.get(i);
			if (member.hasNoDefs(false)) {
				continue;
			}
			if (content == RfComponent.class && member instanceof RfEntity) {
			} else if (content == RfVariable.class && member instanceof RfPort
					|| content == RfVariable.class && member instanceof RfEnum) {
			} else {
				// Members with no definition file are never returned.
				RfFileDef memberFile = member.getDeclaration().getDefFile();
				if (memberFile != null && memberFile.getIndex() <= fileBarrier.getIndex() &&
						content.isInstance(member)) {
					return (T) member;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> T getLastMember(Class<T> content) {
		if (_duplicates == null || _duplicates.isEmpty()) {
			return null;
		}
		List<RfBlock> allBlocks = null;
		for (int i = _duplicates.size() - 1; i >= 0; i--) {
			RfNamedElement member = _duplicates.get(i);
			if (content == RfComponent.class && member instanceof RfEntity) {
			} else if (content == RfVariable.class && member instanceof RfPort
					|| content == RfVariable.class && member instanceof RfEnum) {
			} else if (content == RfBlock.class && member instanceof RfBlock
					&& ((RfBlock) member).isGenerate()) {
				if (allBlocks == null) {
					allBlocks = new ArrayList<RfBlock>();
				}
				// Inserting at the front keeps declaration order while scanning backward: for
				// members [g1, g2], g2 is added first, then g1 goes before it, giving [g1, g2].
				allBlocks.add(0, (RfBlock) member);
			} else if (content.isInstance(member)) {
				return (T) member;
			}
		}
		if (allBlocks == null) {
			return null;
		}
		if (allBlocks.size() > 1) {
			return (T) new RfGeneratesContainer(getName(), allBlocks);
		}
		return (T) allBlocks.get(0);
	}

	/**
	 * Matches on exact runtime class, so subclasses of a listed class are skipped, and a null set
	 * accepts any class. When expectedParentEnumTypeName is given, enums whose parent type name
	 * differs (compared case-sensitively) are passed over, so a later enum of another type cannot
	 * hide the wanted one.
	 */
	public RfNamedElement getLastMember(Set<Class<? extends IRfNamedElement>> content, String expectedParentEnumTypeName) {
		if (_duplicates == null || _duplicates.isEmpty()) {
			return null;
		}
		List<RfBlock> allBlocks = null;
		for (int i = _duplicates.size() - 1; i >= 0; i--) {
			RfNamedElement member = _duplicates.get(i);
			if(member == null || content != null && !content.contains(member.getClass())) {
				continue;
			}
			if (member instanceof RfBlock && ((RfBlock) member).isGenerate()) {
				if (allBlocks == null) {
					allBlocks = new ArrayList<RfBlock>();
				}
				allBlocks.add(0, (RfBlock) member);
			} else if (!(expectedParentEnumTypeName != null && member instanceof RfEnum && !((RfEnum) member).getParentEnumTypeName().equals(expectedParentEnumTypeName))){
				return member;
			}
		}
		if (allBlocks == null) {
			return null;
		}
		if (allBlocks.size() > 1) {
			return new RfGeneratesContainer(getName(), allBlocks);
		}
		return allBlocks.get(0);
	}

	/**
	 * Same backward search without the enum-type check; the last non-generate member of an
	 * accepted class is returned first.
	 */
	public RfNamedElement getLastMember(Set<Class<? extends IRfNamedElement>> content) {
		if (_duplicates == null || _duplicates.isEmpty()) {
			return null;
		}
		List<RfBlock> allBlocks = null;
		for (int i = _duplicates.size() - 1; i >= 0; i--) {
			RfNamedElement member = _duplicates.get(i);
			if(member == null || content != null && !content.contains(member.getClass())) {
				continue;
			}
			if (member instanceof RfBlock && ((RfBlock) member).isGenerate()) {
				if (allBlocks == null) {
					allBlocks = new ArrayList<RfBlock>();
				}
				allBlocks.add(0, (RfBlock) member);
			} else {
				return member;
			}
		}
		if (allBlocks == null) {
			return null;
		}
		if (allBlocks.size() > 1) {
			return new RfGeneratesContainer(getName(), allBlocks);
		}
		return allBlocks.get(0);
	}

	/**
	 * Ignores exceptLibraryName and bypasses the inherited lookup; the last member of the
	 * requested type is returned.
	 */
	@Override
	public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String exceptLibraryName) {
		return getLastMember(type);
	}

	@Override
	public String getKey() {
		String name = getName();
		// names starting with ' (such as 'STABLE, 'LAST_VALUE) are returned unchanged
		if (name != null && '\'' == name.charAt(0)) {
			return name;
		}
		return super.getKey();
	}

	/**
	 * Adds matching members in list order, or with lastDefsOnly only the last match. Nothing is
	 * added when the list was never created.
	 */
	protected <T extends IRfNamedElement> void getLocalMembers(boolean lastDefsOnly, List<T> resultReturn,
			Class<T> content) {
		if (_duplicates == null) {
			return;
		}
		RfNamedElement lastMember = null;;
		for (RfNamedElement member : _duplicates.values()) {
			if (content == RfComponent.class && member instanceof RfEntity) {
				continue;
			} else if (content == RfVariable.class && member instanceof RfPort
					|| content == RfVariable.class && member instanceof RfEnum) {
				continue;
			} else if (!content.isInstance(member)) {
				continue;
			}
			if (lastDefsOnly) {
				lastMember = member;
				continue;
			}
			resultReturn.add((T)member);
		}
		if (lastDefsOnly && lastMember != null) {
			resultReturn.add((T)lastMember);
		}
	}

	@Override
	public String getContextType() {
		return null;
	}

	/**
	 * Members share the group's scope, so each one is moved along with it.
	 */
	@Override
	public void setEnclosingScope(IRfNamedElement scope, boolean clearOldResolved) {
		super.setEnclosingScope(scope, clearOldResolved);
		if (_duplicates != null) {
			for (RfNamedElement dup : _duplicates) {
				dup.setEnclosingScope(scope, clearOldResolved);
			}
		}
	}

	@Override
	public void deepClean() {
		super.deepClean();
		if (_duplicates == null) {
			return;
		}
		// Iterates a copy so cleaning members cannot disturb the list; a failure in one member
		// does not stop the others.
		for (RfNamedElement namedElement : new ArrayList<RfNamedElement>(_duplicates.values())) {
			try {
				namedElement.deepClean();
			} catch (Exception ex) {
			}
		}
	}
}
