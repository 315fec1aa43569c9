package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Abstract class which provides the common features required by an identifier holder
 *
 */
public abstract class HidHolder implements Serializable, IHidHolder {

	private static final long serialVersionUID = 80L;

	/**
	 * Map of the identifiers and operators found at specific parser path. It is
	 * null until identifiers exist.
	 */
	protected Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap;

	/**
	 * The scope in which all identifiers from this holder need to be searched
	 */
	protected IRfNamedElement scope;

	/**
	 * Constructor requiring the scope
	 * 
	 * @param scope
	 */
	protected HidHolder(IRfNamedElement scope) {
		this.scope = scope;
	}

	public IRfNamedElement getScope() {
		return scope;
	}

	/**
	 * Scopes of these kinds answer true; any other scope, including null, answers false.
	 */
	public boolean isPrecompiledDbRelevantScope() {
		if (scope instanceof IRfInstanceElement) {
			return true;
		} else if (scope instanceof IRfBlockElement) {
			return true;
		} else if (scope instanceof IRfConfiguration) {
			return true;
		} else if (scope instanceof IRfConfigurationRule) {
			return true;
		} else if (scope instanceof IRfPackageElement) {
			return true;
		} else if (scope instanceof IRfLibraryElement) {
			return true;
		} else if (scope instanceof IRfCompositeTypeElement) {
			return true;
		} else if (scope instanceof IRfClassElement) {
			return true;
		}
		return false;
	}

	/**
	 * A null path drops every entry at once without deep-cleaning them; a non-null path
	 * deep-cleans the Hids stored there before removing the entry.
	 */
	public void invalidate(ParserPath path) {
		if (path == null) {
			hidObjectsMap = null;
			return;
		}
		if (isHidObjectsEmpty()) {
			return;
		}
		ListContainer<IHidObject> lc = hidObjectsMap.get(path);
		if (lc != null) {
			// clean to have references to HidHolders cleaned if Hid
			for (IHidObject obj : lc) {
				if (obj instanceof Hid) {
					((Hid) obj).deepClean();
				}
			}
		}
		// A single object is stored directly rather than as a list, so only a real list has
		// anything to clear.
		if (lc instanceof List<?>) {
			((List<?>) lc).clear();
		}
		hidObjectsMap.remove(path);
	}

	@Override
	public boolean removeIdentifier(String identifierName) {
		if (identifierName == null) {
			return false;
		}
		if (isHidObjectsEmpty()) {
			return false;
		}
		// A one-element array lets the lambda record whether anything matched, since captured
		// locals must stay effectively final.
		final boolean[] ret = new boolean[1];
		cleanHidObjectsKind((l) -> {
			// Only Hids with this name and no accesses are removed, so an identifier still in use
			// stays registered.
			boolean remove = l instanceof Hid && identifierName.equals(((Hid) l).getName())
					&& !((Hid) l).hasAccesses();
			ret[0] |= remove;
			return remove;
		});
		return ret[0];
	}

	@Override
	public boolean isRegisterHid(boolean isDeclaration, int line, IDVTFileInstance fileInstance) {
		return true;
	}

	/**
	 * @return a map of all identifiers and operators detected in this holder and
	 *         their parser path
	 */
	public Map<ParserPath, ListContainer<IHidObject>> getHidObjectsMap() {
		return hidObjectsMap;
	}

	public void setHidObjectMap(Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap) {
		this.hidObjectsMap = hidObjectsMap;
	}

	@Override
	public boolean isHidObjectsEmpty() {
		return !(hidObjectsMap != null && !hidObjectsMap.isEmpty());
	}

	@Override
	public void updateHolder(IHidHolder hidHolder) {
		addIdentifiers(hidHolder);
		addOperators(hidHolder);
	}

	@Override
	public void addIdentifiers(IHidHolder hidHolder) {
		if (hidHolder instanceof HidHolder) {
			if (!((HidHolder) hidHolder).isHidObjectsEmpty()) {
				// The encrypted flag is copied from the source before its objects are added, so
				// this holder takes on the source's state.
				setEncrypted(((HidHolder) hidHolder).isInsideEncrypted());
				for (Map.Entry<ParserPath, ListContainer<IHidObject>> e : ((HidHolder) hidHolder).hidObjectsMap
						.entrySet()) {
					ParserPath path = e.getKey();
					for (IHidObject hidObject : e.getValue()) {
						// Operators are skipped here; addOperators copies them, and updateHolder
						// calls both.
						if (hidObject instanceof Hid) { // should have only Hids
							addHid((Hid) hidObject, path); // use utility method to avoid deference to external
															// instance
						}
					}
				}
			}
		}
	}

	/**
	 * Adds all identifiers to this instance, setting the provided scope as their
	 * secondary scope
	 * 
	 * @param hidHolder      the source for identifiers
	 * @param secondaryScope the secondary scope
	 */
	public void addIdentifiersWithScope(IHidHolder hidHolder, IRfNamedElement secondaryScope) {
		if (hidHolder instanceof HidHolder) {
			if (!((HidHolder) hidHolder).isHidObjectsEmpty()) {
				setEncrypted(((HidHolder) hidHolder).isInsideEncrypted());
				for (Map.Entry<ParserPath, ListContainer<IHidObject>> e : ((HidHolder) hidHolder).hidObjectsMap
						.entrySet()) {
					ParserPath path = e.getKey();
					for (IHidObject hidObject : e.getValue()) {
						if (hidObject instanceof Hid) { // should have only Hids
							// The secondary scope is set on the instance returned by addHid, which
							// is the same object taken from the source holder.
							Hid hid = addHid((Hid) hidObject, path);
							hid.setSecondaryScope(secondaryScope);
						}
					}
				}
			}
		}
	}

	@Override
	public void addOperators(IHidHolder hidHolder) {
		if (hidHolder instanceof HidHolder) {
			if (!((HidHolder) hidHolder).isHidObjectsEmpty()) {
				setEncrypted(((HidHolder) hidHolder).isInsideEncrypted());
				for (Map.Entry<ParserPath, ListContainer<IHidObject>> e : ((HidHolder) hidHolder).hidObjectsMap
						.entrySet()) {
					ParserPath path = e.getKey();
					for (IHidObject opi : e.getValue()) {
						if (opi instanceof HidOperator) { // should have only Opis
							addOpi((HidOperator) opi, path);
						}
					}
				}
			}
		}
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		if (request == null) {
			return null;
		}
		setEncrypted(request.isInsideEncrypted);
		return addOpi(request.operator, request.parserPath);
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess hidAccess) {
		if (request == null) {
			return null;
		}
		setEncrypted(request.isInsideEncrypted);

		HidOccurrence hidOccurrence = request.occurrence;
		// Integer.MIN_VALUE as an access kind is treated the same as having no access.
		if (hidAccess == null || hidAccess.getAccessKind() == Integer.MIN_VALUE) {
			// no real access: mark the occurrence with the last qualifier
			hidOccurrence.addQualifier(HidQualifierCache.LAST_QUALIFIER);
		}
		// Qualifiers are merged into the Hid before it is stored, so the stored Hid already
		// carries them.
		request.hid.addQualifier(hidOccurrence.getQualifiers());
		Hid hid = addHid(request.hid, request.parserPath);
		if (hidAccess == null) {
			return HidScopeResetWrapper.of(hid);
		}
		return hid.addAccess(hidAccess);
	}

	/**
	 * Removes the specified Hid from this holder
	 * 
	 * @param hid  the Hid to be removed
	 * @param path the path at which it was added
	 * @return true if the hid was removed, false otherwise
	 */
	public boolean removeHidAtParserPath(Hid hid, ParserPath path) {
		return removeHidObject(hid, path);
	}

	/**
	 * Removes the specified HidOperator from this holder
	 * 
	 * @param opi  the HidOperator to be removed
	 * @param path the path at which it was added
	 * @return true if operator was removed, false otherwise
	 */
	public boolean removeOpiAtParserPath(HidOperator opi, ParserPath path) {
		return removeHidObject(opi, path);
	}

	private final <T extends IHidObject> boolean removeHidObject(T hidObject, ParserPath path) {
		if (hidObjectsMap != null && !hidObjectsMap.isEmpty()) {
			ListContainer<IHidObject> lc = hidObjectsMap.get(path);
			ListContainer<IHidObject> lc2 = OptimizedUtils.listContainerRemove(lc, hidObject);
			// The container comes back as the same reference when the object was absent, so an
			// unchanged reference means nothing was removed.
			if (lc == lc2) {
				return false;
			}
			// A null container means the last object was removed, so the path key is dropped
			// rather than left mapped to null.
			if (lc2 == null) {
				hidObjectsMap.remove(path);
			} else {
				hidObjectsMap.put(path, lc2);
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds an identifier in this holder at the specified path
	 * 
	 * @param hid  the Hid to add
	 * @param path the path at which to add it
	 * @return the same instance as the one provided
	 */
	public Hid addHid(Hid hid, ParserPath path) {
		return addHidObject(hid, path);
	}

	/**
	 * Adds an operator to this holder at the specified path
	 * 
	 * @param opi  the HidOperator to add
	 * @param path the path at which to add it
	 * @return the same instance as the one provided
	 */
	public HidOperator addOpi(HidOperator opi, ParserPath path) {
		return addHidObject(opi, path);
	}

	/**
	 * The map is created lazily on the first add; it stays null while the holder is empty.
	 */
	private final <T extends IHidObject> T addHidObject(T hidObject, ParserPath path) {
		if (hidObjectsMap == null) {
			hidObjectsMap = new OptimizedLinkedHashMap<ParserPath, ListContainer<IHidObject>>();
		}
		final ListContainer<IHidObject> lc = hidObjectsMap.get(path);
		ListContainer<IHidObject> lc2 = OptimizedUtils.listHolderAdd(lc, hidObject);
		// The container may change shape, for example from a single object to a list, so the map
		// is updated only when a new reference comes back.
		if (lc != lc2) {
			hidObjectsMap.put(path, lc2);
		}
		return hidObject;
	}

	/**
	 * Cleans all collections and resources this instance holds
	 */
	@Override
	public void deepClean() {
		scope = null;
		// The double negation reduces to "not empty".
		if (!isHidObjectsEmpty() != false) {
			for (ListContainer<IHidObject> s : hidObjectsMap.values()) {
				if (s == null) {
					continue;
				}
				for (IHidObject hid : s) {
					hid.deepClean();
				}
			}
		}
		hidObjectsMap = null;
	}

	/**
	 * Removes all Hid objects from this instance
	 */
	public void clearOnlyHids() {
		cleanHidObjectsKind(l -> (l instanceof Hid));
	}

	/**
	 * Removes all HidOperator objects from this instance
	 */
	public void clearOnlyHidOperators() {
		cleanHidObjectsKind(l -> (l instanceof HidOperator));
	}

	/**
	 * Removes items matched by the removePredicate and triggers the necessary
	 * holder cleanup
	 * 
	 * @param removePredicate
	 */
	@SuppressWarnings("unchecked")
	public final void cleanHidObjectsKind(Predicate<ListContainer<IHidObject>> removePredicate) {
		// An empty map is nulled here and nothing is scanned.
		if (!resolveHidsCheck()) {
			return;
		}
		Iterator<Map.Entry<ParserPath, ListContainer<IHidObject>>> it = hidObjectsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ParserPath, ListContainer<IHidObject>> entry = it.next();
			ListContainer<IHidObject> lc = entry.getValue();
			// A list entry is filtered one element at a time; any other entry is a single object,
			// tested as a whole.
			if (lc instanceof List) {
				for (Iterator<IHidObject> lcit = lc.iterator(); lcit.hasNext();) {
					if (removePredicate.test(lcit.next())) {
						lcit.remove();
					}
				}
				// An emptied list drops its key, and a list left with one object is replaced by
				// that object, keeping the single-object form.
				if (lc.isEmpty()) {
					it.remove();
				} else if (lc.size() == 1) {
					entry.setValue(lc.get(0));
				}
			} else {
				if (removePredicate.test(lc)) {
					it.remove();
				}
			}
		}
		// Runs again so a map emptied by the removals becomes null.
		resolveHidsCheck();
	}

	/**
	 * @return true if the holder is not empty after simplification, false
	 *         otherwise
	 */
	protected boolean resolveHidsCheck() {
		if (isHidObjectsEmpty()) {
			hidObjectsMap = null;
			return false;
		}
		return true;
	}

	/**
	 * @return the language kind supported by this holder
	 */
	public abstract LanguageKind getLanguageKind();

	@Override
	public boolean visitHidObject(IRfSingleLangProject singleLangProject, IHidVisitor<?> visitor) {
		// An encrypted holder is reported as fully visited unless the visitor opts in.
		if (isInsideEncrypted() && !visitor.enterEncryptedHolder()) {
			return true; // skip encrypted holders
		}
		visitor.setHolder(this);
		if (isHidObjectsEmpty()) {
			return true;
		}
		// All operators are visited before any identifier, in two passes over the map; a false
		// result from any visit stops the whole walk.
		for (Map.Entry<ParserPath, ListContainer<IHidObject>> e : hidObjectsMap.entrySet()) {
			ParserPath parserPath = e.getKey();
			if (!visitor.visitParserPath(parserPath)) {
				continue;
			}
			for (IHidObject hidObject : e.getValue()) {
				if ((hidObject instanceof HidOperator)) {
					visitor.setParserPath(parserPath); // UGLY way to set the parser path
					if (!((HidOperator) hidObject).visitHidObject(singleLangProject, visitor)) {
						return false;
					}
				}
			}
		}
		for (Map.Entry<ParserPath, ListContainer<IHidObject>> e : hidObjectsMap.entrySet()) {
			ParserPath parserPath = e.getKey();
			if (!visitor.visitParserPath(parserPath)) {
				continue;
			}
			for (IHidObject hidObject : e.getValue()) {
				if ((hidObject instanceof Hid)) {
					visitor.setParserPath(parserPath); // UGLY way to set the parser path
					if (!hidObject.visitHidObject(singleLangProject, visitor)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * No-op here, and isInsideEncrypted always answers false, so only subclasses that override
	 * both track encryption.
	 */
	protected void setEncrypted(boolean isEncrypted) {
	}

	public boolean isInsideEncrypted() {
		return false;
	}

	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}

}
