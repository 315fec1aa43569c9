package ro.evvono.dvt.model.problems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;

/**
 * A node in the tree of problem categories. Categories register themselves with their parent and
 * in a registry by id when created, and kinds register themselves with their category, so a
 * category id and a kind id are enough to find a kind again (as deserialization does).
 */
public class DVTProblemCategory {

	/**
	 * A later category with an id already used replaces the earlier one here, though both stay
	 * among their parents' children.
	 */
	private static final Map<String, DVTProblemCategory> registry = new ConcurrentHashMap<String, DVTProblemCategory>();

	private final String fId;
	private final String fName;
	private final DVTProblemCategory fParent;
	private final String[] fMarkerIds;
	private final LanguageKind fLanguageKind;
	private final List<DVTProblemCategory> fChildren = new ArrayList<DVTProblemCategory>();
	private final Map<String, DVTProblemKind> fKinds = new LinkedHashMap<String, DVTProblemKind>();

	public DVTProblemCategory(String id, String name, DVTProblemCategory parent, String markerId, LanguageKind languageKind) {
		this(id, name, parent, new String[] { markerId }, languageKind);
	}

	/**
	 * The obsolete marker id is kept next to the current one, so sweeps over marker types also
	 * reach markers created by older versions.
	 */
	public DVTProblemCategory(String id, String name, DVTProblemCategory parent, String markerId, String obsoleteMarkerId,
			LanguageKind languageKind) {
		this(id, name, parent, new String[] { markerId, obsoleteMarkerId }, languageKind);
	}

	private DVTProblemCategory(String id, String name, DVTProblemCategory parent, String[] markerIds, LanguageKind languageKind) {
		fId = id;
		fName = name;
		fParent = parent;
		fMarkerIds = markerIds;
		fLanguageKind = languageKind;
		if (parent != null) {
			// Children lists are locked on the list itself; getChildren copies under the same
			// lock.
			synchronized (parent.fChildren) {
				parent.fChildren.add(this);
			}
		}
		// Registered last, after every field is set, so a lookup by id never finds a half-built
		// category. A null id is refused here by the concurrent map, so fId is never null.
		registry.put(id, this);
	}

	/**
	 * @return the category registered under the id, or null
	 */
	static DVTProblemCategory find(String id) {
		return id == null ? null : registry.get(id);
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	public DVTProblemCategory getParent() {
		return fParent;
	}

	public List<DVTProblemCategory> getChildren() {
		synchronized (fChildren) {
			return Collections.unmodifiableList(new ArrayList<DVTProblemCategory>(fChildren));
		}
	}

	/**
	 * @return the current marker id, null for categories that hold no problems themselves
	 */
	public String getMarkerId() {
		// Index 0 always holds the current id; an obsolete id, if given, follows it.
		return fMarkerIds[0];
	}

	public String[] getMarkerIds() {
		// A copy, so callers cannot change the category's ids.
		return fMarkerIds.clone();
	}

	public LanguageKind getLanguageKind() {
		return fLanguageKind;
	}

	/**
	 * @return the kinds of this category by id
	 */
	public Map<String, DVTProblemKind> getKinds() {
		synchronized (fKinds) {
			// Copied under the lock; the copy keeps the order in which kind ids were first added.
			return Collections.unmodifiableMap(new LinkedHashMap<String, DVTProblemKind>(fKinds));
		}
	}

	void addKind(DVTProblemKind kind) {
		synchronized (fKinds) {
			// A kind whose id is already present replaces the old one and keeps its place in the
			// order.
			fKinds.put(kind.getId(), kind);
		}
	}

	/**
	 * @return true if this is the given category or lies below it
	 */
	public boolean isIn(DVTProblemCategory category) {
		// Walks up to the root; the root's null parent ends the walk.
		for (DVTProblemCategory c = this; c != null; c = c.fParent) {
			if (c == category)
				return true;
		}
		return false;
	}

	/**
	 * @return true if this category or one of its ancestors has the given id
	 */
	public boolean isIn(String categoryId) {
		for (DVTProblemCategory c = this; c != null; c = c.fParent) {
			// fId is never null, so a null categoryId matches nothing.
			if (c.fId.equals(categoryId))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return fId;
	}
}
