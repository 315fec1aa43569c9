/*
 * Groups several named elements into one ordered list and answers lookups over it by element
 * class. Members are added through addMember, which creates the list on first use. The getFirst
 * and getLast lookups scan that list forward or backward and filter by class. When generate blocks
 * are requested, every matching block is gathered instead of returning the first hit, and two or
 * more are wrapped in one RfGeneratesContainer. Scope changes, visiting and deep cleaning are
 * passed on to every member.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDuplicateElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTArrayList;
import ro.evvono.dvt.utils.DVTLinkedHashMap;

public class RfDuplicate extends RfMembersHolder implements IRfDuplicateElement  {
	/** The serial version UID of this class */
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily, so it stays null until the first member is added or the copy constructor
	 * runs. Several methods treat null as having no members.
	 */
	private DVTArrayList<RfNamedElement> fListMembers;
	
	
	public RfDuplicate(String name, boolean escaped) {
		super(name, escaped);
	}
	
	public RfDuplicate(RfDuplicate dup) {
		super(dup.getName(), dup.isEscaped());
		// Includes definitions but not inherited members of the source.
		Collection<RfNamedElement> members = dup.getMembers(true, false);
		if (members == null) return;
		
		// The list is created here even when the source has no members, so a copy of an empty
		// duplicate returns an empty collection from getMembers rather than null.
		fListMembers = new DVTArrayList<RfNamedElement>();
		// Only RfDuplicate and RfStruct members are carried over. Nested duplicates are copied
		// recursively, and struct copies receive this duplicate as their second constructor
		// argument.
		for (RfNamedElement rfNamedElement : members) {
			if (rfNamedElement instanceof RfDuplicate) {
				addMember(new RfDuplicate((RfDuplicate) rfNamedElement));
			}
			else 
				if (rfNamedElement instanceof RfStruct) {
					addMember(new RfStruct((RfStruct) rfNamedElement, this));
				}
		}
	}
	
	

	/** 
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getSignature()
	 */
	@Override
	public String getSignature(RfTypesResolver typesResolver) {
		return null;
	}	
	
	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfMembersHolder#getMembers()
	 */
	@Override
	public Collection<RfNamedElement> getMembers() {
		return getMembers(false, false);
	}

	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfMembersHolder#getMembers(boolean, boolean)
	 */
	@Override
	public Collection<RfNamedElement> getMembers(boolean includeDefs, boolean addInherited) {
		// Both flags are ignored, so definitions and inherited members never change the result.
		// Null is returned when there are no members yet, as for other named elements.
		if (fListMembers == null) return null;
		return fListMembers.values();
	}

	@Override
	public Iterator<RfNamedElement> getLocalMembersIterator(boolean includePreLoaded) {
		// The includePreLoaded flag is ignored; with no list yet an empty iterator is returned, so
		// callers need no null check.
		if (fListMembers == null) return Collections.<RfNamedElement>emptyIterator();
		
		return fListMembers.iterator();
	}

	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfMembersHolder#getLocalMembers(boolean)
	 */
	@Override
	public DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean includeDefs) {
		// Callers must use getMembers or getLocalMembersIterator instead; this call always throws.
		throw new RuntimeException("This API should not be used");
	}

	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfMembersHolder#removeMember(ro.evvono.vlogdt.model.reflection.RfNamedElement)
	 */
	@Override
	public void removeMember(RfNamedElement namedMember) {
		// Relies on at least one earlier addMember, because the list is only created there.
		fListMembers.remove(namedMember);
	}
	
	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfMembersHolder#addMember(ro.evvono.vlogdt.model.reflection.RfNamedElement)
	 */
	@Override
	protected void addMember(RfNamedElement namedMember) {
		if (fListMembers == null) {
			fListMembers = new DVTArrayList<RfNamedElement>();
		}
		
		fListMembers.add(namedMember);
	}	
	
	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfMembersHolder#getMembers(java.lang.String, boolean)
	 */
	@Override
	protected Collection<RfNamedElement> getMembers(String name, boolean ifInScope) {
		// Both the name and the scope flag are ignored, so every member is returned whatever name
		// is asked for.
		return getMembers();
	}
	
	/**
	 * Scans forward and considers only members whose hasNoDefs(false) is true. A request for
	 * RfField skips coverpoints and instances, and a request for RfTypeAlias skips forward
	 * typedefs. For RfGenerateBlock no early return happens: the blocks are gathered in list
	 * order. For example, members [genA, field, genB] give a container holding [genA, genB].
	 */
	public <T extends IRfNamedElement> T getFirstNoDefMember(Class<T> classType) {
		if (fListMembers == null || fListMembers.isEmpty()) {
			return null;
		}
		List<RfGenerateBlock> listGenerates = null;
		
		for(int itemIndex = 0; itemIndex < fListMembers.size(); itemIndex++) {
			RfNamedElement item = fListMembers.get(itemIndex);
			if (item.hasNoDefs(false)) {
				boolean itemFound = false;

				if ((classType != RfField.class || !(item instanceof RfCoverpoint)) && 
					(!(item instanceof RfInstance) || classType != RfField.class)) {
					if (classType == RfTypeAlias.class && item instanceof RfForwardTypedef) {
						continue;
					}
					
					if (classType == RfGenerateBlock.class && item instanceof RfGenerateBlock) {
						if (listGenerates == null) {
							listGenerates = new ArrayList<RfGenerateBlock>();
						}
						listGenerates.add((RfGenerateBlock) item);
					}
					else 
						if (classType.isInstance(item)) {
							itemFound = true;
						}
				}
				if (itemFound) {
					// found
					return (T) item;
				}
			}
		}
		// One collected block is returned as is; two or more are wrapped under this duplicate's
		// name and escaped flag.
		if (listGenerates != null) {
			if (listGenerates.size() > 1) {
				return (T) new RfGeneratesContainer(getName(), isEscaped(), listGenerates);
			}
			else {
				return (T) listGenerates.get(0);
			}
		}
		
		
		return null;
	}	
	
	/**
	 * Same filtering as getFirstNoDefMember, without the hasNoDefs check, scanning from the end.
	 * The first match found from the back wins.
	 */
	public <T extends IRfNamedElement> T getLastMember(Class<T> classType) {
		if (fListMembers == null || fListMembers.isEmpty()) {
			return null;
		}
		List<RfGenerateBlock> listGenerates = null;
		
		for(int itemIndex = fListMembers.size() - 1; itemIndex >= 0; itemIndex--) {
			RfNamedElement item = fListMembers.get(itemIndex);
			

			boolean itemFound = false;
			
			if ((classType != RfField.class || !(item instanceof RfCoverpoint)) && 
				(!(item instanceof RfInstance) || classType != RfField.class)) {
				if (classType == RfTypeAlias.class && item instanceof RfForwardTypedef) {
					continue;
				}
				
				if (classType == RfGenerateBlock.class && item instanceof RfGenerateBlock) {
					if (listGenerates == null) {
						listGenerates = new ArrayList<RfGenerateBlock>();
					}
					// Inserting at index 0 while walking backward keeps the blocks in list order.
					// For example, members [genA, genB] are visited as genB then genA and end up
					// as [genA, genB].
					listGenerates.add(0, (RfGenerateBlock) item);
				}
				else
					if (classType.isInstance(item)) {
						itemFound = true;
					}
			}
			if (itemFound) {
				// found
				return (T) item;
			}
		}
		if (listGenerates != null) {
			if (listGenerates.size() > 1) {
				return (T) new RfGeneratesContainer(getName(), isEscaped(), listGenerates);
			}
			else {
				return (T) listGenerates.get(0);
			}
		}
		return null;
	}	
	
	/**
	 * Unlike the other lookups, this has no exclusions for fields, forward typedefs or generate
	 * blocks; it returns the first member that is an instance of classType.
	 */
	public <T extends IRfNamedElement> T getFirstMember(Class<T> classType) {
		if (fListMembers == null || fListMembers.isEmpty()) {
			return null;
		}
		
		for(int itemIndex = 0; itemIndex < fListMembers.size(); itemIndex++) {
			RfNamedElement item = fListMembers.get(itemIndex);
			
			boolean itemFound = false;
			
			if (classType.isInstance(item)) {
				itemFound = true;
			}
			if (itemFound) {
				// found
				return (T) item;
			}
		}
		return null;
	}
	
	public IRfNamedElement getFirstMember() {
		if (fListMembers == null || fListMembers.isEmpty()) {
			return null;
		}
		return fListMembers.get(0);
	}
	
	
	/**
	 * Matches by exact runtime class, not subclass; a null set accepts any class. The excluded
	 * member is skipped by identity, not equality.
	 */
	public RfNamedElement getLastMember(Set<Class<? extends IRfNamedElement>> classes, 
										IRfNamedElement excludedMember) {
		if (fListMembers == null || fListMembers.isEmpty()) {
			return null;
		}
		List<RfGenerateBlock> listGenerates = null;
		for(int itemIndex = fListMembers.size() - 1; itemIndex >= 0; itemIndex--) {
			RfNamedElement item = fListMembers.get(itemIndex);
			
			if (item == excludedMember) continue;
			
			if (classes == null || classes.contains(item.getClass())) {
				// class ok
				if (classes != null && classes.contains(RfForwardTypedef.class) || !(item instanceof RfForwardTypedef)) {
					// The first non-generate match from the back is returned at once. Generate
					// blocks are only gathered, so they are returned only when no other match
					// exists.
					if (!(item instanceof RfGenerateBlock)) {
						return item;
					}
					if (listGenerates == null) {
						listGenerates = new ArrayList<>();
					}
					listGenerates.add(0, (RfGenerateBlock) item);
				}
			}
		}
		if (listGenerates != null) {
			if (listGenerates.size() > 1) {
				return new RfGeneratesContainer(getName(), isEscaped(), listGenerates);
			}
			else {
				return listGenerates.get(0);
			}
		}
		return null;
	}
	
	public RfNamedElement getLastMember(Set<Class<? extends IRfNamedElement>> classes) {
		return getLastMember(classes, null);
	}
	
	@Override
	public <T extends IRfNamedElement> T getLocalMember(Class<T> classType, 
					String name, boolean onlyActualStructs) {
		// The name and onlyActualStructs are ignored; the result is the last member of the
		// requested type.
		return getLastMember(classType);
		
	}

	/**
	 * Appends every match to results in list order, or only the final match when justLast is set.
	 * As in the lookups above, a request for RfField skips coverpoints and instances.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends IRfNamedElement> void getLocalMembers(boolean justLast, List<T> results, 
			Class<T> classType) {
		if (fListMembers == null) return;
		RfNamedElement lastMember = null;

		Iterator<RfNamedElement> listIter = fListMembers.values().iterator();
		while(listIter.hasNext()) {
			RfNamedElement next = listIter.next();
			
			if (classType == RfField.class && 
					(next instanceof RfCoverpoint ||
					 next instanceof RfInstance)) continue;
			
			if (classType.isInstance(next)) {
				if (justLast) {
					lastMember = next;
				}
				else {
					results.add((T) next);				
				}
			}
		}
		
		if (justLast && lastMember != null) {
			results.add((T) lastMember);
		}
	}
	

	@Override
	public boolean hasLocalMembers() {
		
		if (fListMembers == null || fListMembers.isEmpty()) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void visitNamedElements(RfProject project, IRfNamedElementVisitor visitor) throws Exception {
		
		if (visitor instanceof IRfNamedElementVisitor2) {
			((IRfNamedElementVisitor2) visitor).endElement(this);
		}
		
        // Members are visited only when visit returns true for this duplicate.
        if (visitor.visit(this)) {
           	visitNamedElement(project, visitor, fListMembers);
		}
        if (visitor instanceof IRfNamedElementVisitor2) {
			((IRfNamedElementVisitor2) visitor).startElement(this);
		}
	}

	
	/** 
	 * @see ro.evvono.dvt.model.reflection.IRfDUTUnit#xGetLocalMembers()
	 */
	@Override
	public Collection<? extends IRfNamedElement> xGetLocalMembers() {
		// Returns null for an empty list as well as a missing one. By contrast, getMembers returns
		// an empty collection once the list exists.
		if (fListMembers == null || fListMembers.isEmpty()) {
			return null;
		}

		return fListMembers.values();
	}
	

	/** 
	 * @see ro.evvono.vlogdt.model.reflection.RfNamedElement#setEnclosingScope(ro.evvono.vlogdt.model.reflection.RfNamedElement)
	 */
	@Override
	public void setEnclosingScope(RfNamedElement enclosingScope) {
		super.setEnclosingScope(enclosingScope);
		
		if (fListMembers == null) return;
		
		// Each member receives the same enclosing scope as this duplicate, not the duplicate
		// itself.
		for (RfNamedElement memberElement : fListMembers) {
			memberElement.setEnclosingScope(enclosingScope);
		}
	}
	
	@Override
	public void deepClean() {
		super.deepClean();
		if (fListMembers == null) return;
		
		// Iterates over a snapshot so that changes a member's cleanup makes to fListMembers cannot
		// disturb the loop. Exceptions are swallowed so one failing member does not stop the rest
		// from being cleaned.
		List<RfNamedElement> copy = new ArrayList<>(fListMembers.values());
		for (RfNamedElement member : copy) {
			try {
				member.deepClean();
			}
			catch (Exception e) {
				;
			}
		}
	}
}
