/*
 * Base for named elements that hold child elements keyed by plain name, with the map created
 * lazily on the first attach, so every reader treats a null map as empty. When a second child
 * arrives with a name already in use, both are moved into an RfExtendDuplicate wrapper stored
 * under that name, and later arrivals join the wrapper. Single-name lookups delegate to a wrapper,
 * and the collecting methods flatten wrappers into the elements they hold. The map is public, so
 * other classes may read or change it directly.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;

/** a declaration typically contains several declarations/elements */
public abstract class RfMembersContainer extends RfNamedElement implements IRfScope {

    /**
     * Null until onAttached first runs; each key maps either to one element or to an
     * RfExtendDuplicate grouping every element attached under that name.
     */
    public DVTLinkedHashMap<String, RfNamedElement> members;

    public RfMembersContainer(String name) {
        super(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfMembersContainer result = (RfMembersContainer) super.clone();
        return result;
    }

    @Override
    public void removeDeclaration(RfDefElement decl) {
        super.removeDeclaration(decl);
    }

    @Override
    public void deepClean() {
        if (members != null && !members.isEmpty()) {
            for (RfNamedElement child : members) {
                // Skipping the container itself keeps deepClean from recursing forever if it ever
                // appears among its own members.
                if (child == this) {
                    continue;
                }
                child.deepClean();
            }
        }
        // Children are cleaned before the container's own state.
        super.deepClean();
    }

    @Override
    public Determinant getDeterminant() {
        return null;
    }

    // =================== Scope ====================

    @Override
    public RfNamedElement getScopeOwner() {
        return this;
    }

    /**
     * Lookup for a local declaration
     */
    @Override
    public RfNamedElement getLocalMember(final Determinant determinant,
                                           final Set<Class<? extends IRfNamedElement>> classSet, final String name,
                                           final IRfElementFilter filter) {
        if (members == null) {
            return null;
        }
        // Only an exact key match on the name is found; no prefix or case-insensitive matching
        // happens here.
        final RfNamedElement udecl = members.get(name);
        if (udecl == null) {
            return null;
        }
        // A wrapper applies the class, determinant and filter checks to the elements it groups.
        if (udecl instanceof RfExtendDuplicate) {
            return udecl.getLocalMember(determinant, classSet, name, filter);
        }

        // The class check compares the runtime class exactly, so an instance of a subclass of a
        // listed class is rejected.
        if (!classSet.contains(udecl.getClass())) {
            return null;
        }

        // A null determinant or filter accepts every element.
        if (!(determinant == null || determinant.includes(udecl.getDeterminant()))) {
            return null;
        }
        if (!(filter == null || filter.validElement(udecl))) {
            return null;
        }
        return udecl;
    }

    // =================== Members ===========

    protected void swapMember(RfNamedElement elem) {
        if (members != null) {
            members.swap(elem.getPlainName());
        }
    }

    @Override
    protected void onAttached(Determinant childDeterminant, RfNamedElement child) {
        // The first attached child only creates the map, since there can be no name clash yet.
        if (members == null) {
            members = new DVTLinkedHashMap<>();
        } else {
            // Example: if "f" already maps to element A, attaching another "f" builds a wrapper
            // holding A with A's own determinant and then the new child, and the wrapper replaces
            // A under "f".
            RfNamedElement dupElem = members.get(child.getPlainName());
            if (dupElem instanceof RfExtendDuplicate) {
                // A third same-named child joins the existing wrapper and returns early, so the
                // put below is not repeated.
                dupElem.onAttached(childDeterminant, child);
                return;
            }

            if (dupElem != null) {
                RfExtendDuplicate extendDup = new RfExtendDuplicate(child.getPlainName());
                extendDup.onAttached(dupElem.getDeterminant(), dupElem);
                extendDup.onAttached(childDeterminant, child);
                members.remove(child.getPlainName());
                // From here child is the wrapper, so the put, determinant and enclosing scope
                // below apply to it, with the newest child's determinant.
                child = extendDup;
            }
        }
        members.put(child.getPlainName(), child);
        child.setDeterminant(childDeterminant);
        child.setEnclosingScope2(this);
    }

    @Override
    public boolean hasLocalMembers() {
        if (members != null && !members.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public Collection<RfNamedElement> getNestedMembers() {
        // Returns null rather than an empty list when nothing was ever attached, unlike
        // getChildMembers.
        if (members == null) {
            return null;
        }
        List<RfNamedElement> result = new ArrayList<>();
        for (RfNamedElement child : members.values()) {
            // Wrappers are replaced by the elements they hold, so callers see each same-named
            // declaration separately.
            if (child instanceof RfExtendDuplicate) {
                Collection<RfNamedElement> list = child.getNestedMembers();
                if (list != null) {
                    result.addAll(list);
                }
            } else {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Collect the members of this container whose class is in the given set
     * (all members if the set is {@code null}). Members of duplicates are
     * collected as well.
     *
     * @param determinant
     * @param clssSet
     * @return the matching members, or an empty list if the container
     * has no members
     */
    @Override
    public Collection<RfNamedElement> getChildMembers(Determinant determinant,
                                                     Set<Class<? extends IRfNamedElement>> clssSet) {
        if (members == null) {
            return Collections.emptyList();
        }
        List<RfNamedElement> result = new ArrayList<>();
        for (RfNamedElement member : members.values()) {
            if (member == null) {
                continue;
            }
            // After a wrapper's members are added, the wrapper itself still goes through the class
            // check below, so with a null set it is added too.
            if (member instanceof RfExtendDuplicate) {
                Collection<RfNamedElement> list = member.getChildMembers(determinant, clssSet);
                result.addAll(list);
            }
            if (clssSet != null) {
                if (!clssSet.contains(member.getClass())) {
                    continue;
                }
            }

            result.add(member);
        }
        return result;
    }

    /**
     * Find in this container members accepted by the filter that match the
     * specified name.
     *
     * @param result   container for results.
     * @param clss     if specified return only instances of this class
     * @param name  if specified return only elements whose names match the
     *                 specified name
     * @param nameMatchOptions options used for the name match
     * @param filter   the filter to be applied over the results
     * @throws MaxSizeReachedException when the result reaches the filter's maximum size
     */
    @Override
    public <T extends IRfNamedElement> void collectMembersOfType(Collection<T> result, Determinant determinant,
                                                                 Class<T> clss, String name, int nameMatchOptions, boolean absoluteName, IRfElementFilter filter)
            throws MaxSizeReachedException {

        if (members == null) {
            return;
        }

        for (RfNamedElement member : members.values()) {
            if (member == null) {
                continue;
            }
            if (member instanceof RfExtendDuplicate) {
                // The wrapper applies the same criteria to its own elements and may throw
                // MaxSizeReachedException itself.
                member.collectMembersOfType(result, determinant, clss, name, nameMatchOptions, absoluteName, filter);
                continue;
            }
            // Uses isInstance, so subclass instances are accepted here, unlike getLocalMember's
            // exact class check.
            if (clss != null && !clss.isInstance(member)) {
                continue;
            }
            // The filter is called without a null check, so callers must supply one.
            if (!filter.validElement(member)) {
                continue;
            }
            // A null or empty name matches every member.
            if (name != null && !name.isEmpty()) {
                if (!DVTStringUtil.matchesWithFlags(member.getName(), name, nameMatchOptions)) {
                    continue;
                }
            }
            result.add((T) member);
            // The size counts everything in result, including earlier entries; with a maximum of
            // 50 the exception is thrown right after the 50th element is added, leaving the
            // partial result in place.
            if (result.size() == filter.resultMaxSize()) {
                throw new MaxSizeReachedException();
            }
        }
    }

    @Override
    public Collection<RfNamedElement> getChildMembers() {
        if (members == null) {
            return Collections.emptyList();
        }
        // Returns the map's values as stored, wrappers included, with no flattening or filtering.
        return members.values();
    }
}
