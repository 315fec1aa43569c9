/*
 * Keeps a holder's hid objects, grouped by parser path in the inherited hidObjectsMap, resolves
 * them against a build configuration and controls how they are saved. resolveHids walks each map
 * entry and calls resolve on every RfHid it finds. It then collapses one-element lists and drops
 * empty entries. Custom serialization writes the whole map in REGULAR mode or for a scope relevant
 * to the precompiled database. Otherwise it first marks elaborated operators, hids and
 * create/connect calls, then writes only a filtered copy keyed by parser path. The encrypted flag
 * is taken from the parent at construction and can only be raised afterwards.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class RfHidHolder extends HidHolder {
	/**
	 * Pairs either a hid or a named element with resolution flags; each constructor sets only one
	 * of hid and element, leaving the other null.
	 */
	public static class HidContextInfo {
		public RfHid hid;
		public IRfNamedElement element;
		public IRfNamedElement enclosingElement;
		public boolean resolved;
		public boolean hierarchical;

		public HidContextInfo(RfHid hid) {
			this.hid = hid;
		}

		public HidContextInfo(IRfNamedElement element) {
			this.element = element;
		}
	


    /** The parent element in which this element is included */
    public IRfNamedElement parentElement;
    
    public boolean checked;
    
    public boolean required;
}

	/**
	 * Changing this value makes streams written before the change unreadable through Java
	 * serialization.
	 */
	private static final long serialVersionUID = 80L;

	/**
	 * Flag that is raised when the object or its parent (or higher up in hierarchy) was once
	 * encrypted. This flag is set to true once and never toggled back.
	 */
	protected boolean isEncrypted;

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            The parent model object
	 */
	public RfHidHolder(IRfNamedElement parent) {
		super(parent);

		// A null parent gives false here; the flag can still be raised later through setEncrypted.
		isEncrypted = parent != null && parent.isInsideEncrypted();
	}

	/**
	 * Resolves the hids of this holder and removes the entries whose lists became empty.
	 */
	public boolean resolveHids(final ConfigInfo config, final IRfNamedElement mainModelObject,
			final byte resolutionMode, final boolean deleteBuildHIDs, final boolean syncAccess)
					throws BuildCancelException {
		RfProject project = (RfProject) config.getRfProject("ro.evvono.vlogdt.VlogNature");

		project.checkBuildCanceled();

		RfProject.debugDelay();

		// When the check reports nothing to do, the map is left untouched and the call still
		// counts as success.
		boolean operation = resolveHidsCheck();
		if (!operation) {
			return true;
		}

		// One visited map is shared by every resolve call in this pass, so all hids of the holder
		// see the same visit state.
		Object2ObjectMap visitedHidMap = new Object2ObjectOpenHashMap();

		int numberOfUnresolvedElements = 1;

		// An explicit iterator is kept so that entries left empty can be dropped with
		// iterator.remove at the end of each step.
		for (Iterator<Map.Entry<ParserPath, ListContainer<IHidObject>>> iterator = hidObjectsMap.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry<ParserPath, ListContainer<IHidObject>> entry = iterator.next();
			ParserPath listPath = entry.getKey();
			ListContainer<IHidObject> oHidList = entry.getValue();

			// A container takes one of two shapes: a List holding several objects, or a
			// single-object form that the other branch reads with get(0).
			if (oHidList instanceof List<?>) {
				final Iterator<IHidObject> it = oHidList.iterator();
				while (it.hasNext()) {
					IHidObject oHid = it.next();

					/*
					 * Look for Hids inside the list
					 */
					if (oHid instanceof RfHid) {
						RfHid hid = (RfHid) oHid;
						boolean success;
						// With syncAccess each hid is locked for the whole resolve, so callers
						// that also lock on the hid never resolve it at the same time.
						if (syncAccess) {
							synchronized (hid) {
								// Build hids are deleted only when the caller asks for it and the
								// holder is not inside encrypted content; encrypted holders keep
								// them.
								success = hid.resolve(config, visitedHidMap, mainModelObject, mainModelObject, listPath,
										RfTypesResolver.forConfig(mainModelObject, config, 28), null,
										resolutionMode, false, deleteBuildHIDs && !isInsideEncrypted());
							}
						} else {
							success = hid.resolve(config, visitedHidMap, mainModelObject, mainModelObject, listPath,
									RfTypesResolver.forConfig(mainModelObject, config, 28), null,
									resolutionMode, false, deleteBuildHIDs && !isInsideEncrypted());
						}

						// Gives up only when all of these hold: resolve failed, the hid has
						// hierarchy path references, the config has a scope element outside any
						// design scope, and the mode is 3. With mode 2 and the same failure, the
						// loop goes on with the next hid, and entries after a give-up are not
						// visited.
						if (!success && hid.hasHierarchyPathReferences() && config.scopeElement != null
								&& config.scopeElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) == null
								&& resolutionMode == 3) {
							// stop on the first failure outside a design scope
							return false;
						}
					}
				}

				// A list left with one element is replaced in the map by that element, its
				// single-object form.
				if (oHidList.size() == 1) {
					entry.setValue((ListContainer<IHidObject>) oHidList.get(0));
				}
			} else {

				// An empty single container is skipped here and removed by the emptiness check
				// below.
				if (!oHidList.isEmpty()) {
					IHidObject o = oHidList.get(0);
					/*
					 * Look for Hids
					 */
					if (o instanceof RfHid) {
						RfHid hid = (RfHid) o;
						boolean success;
						if (syncAccess) {
							synchronized (hid) {
								success = hid.resolve(config, visitedHidMap, mainModelObject, mainModelObject, listPath,
										RfTypesResolver.forConfig(mainModelObject, config, 28), null,
										resolutionMode, false, deleteBuildHIDs && !isInsideEncrypted());
							}
						} else {
							success = hid.resolve(config, visitedHidMap, mainModelObject, mainModelObject, listPath,
									RfTypesResolver.forConfig(mainModelObject, config, 28), null,
									resolutionMode, false, deleteBuildHIDs && !isInsideEncrypted());
						}

						if (!success && hid.hasHierarchyPathReferences() && config.scopeElement != null
								&& config.scopeElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) == null
								&& resolutionMode == 3) {
							// stop on the first failure outside a design scope
							return false;
						}
					}
				}
			}

			// No entry whose container is empty is left in the map after this pass.
			if (oHidList.isEmpty()) {
				iterator.remove();
			}
		}

		resolveHidsCheck();
		return true;
	}

	/**
	 *
	 * @return the HIDBuilders specific to the current holder
	 */
	@Override
	public IHidBuilders getHidBuilders() {
		// The builders are one shared static instance, not created per holder.
		return STransformer.BUILDERS;
	}

	@Override
	protected void setEncrypted(boolean encrypted) {
		// OR-assignment makes the flag sticky: passing false never clears it.
		isEncrypted |= encrypted;
	}

	@Override
	public boolean isInsideEncrypted() {
		return isEncrypted;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	/**
	 * For a stream that is not a PersistenceOutputStream nothing at all is written; readObject
	 * likewise reads nothing from such streams, so the two stay in step.
	 */
	private void writeObject(final ObjectOutputStream oos) throws IOException {
		if (oos instanceof PersistenceOutputStream == false) {
			return;
		}

		// A cancelled save is turned into PersistenceCancelException before any bytes of this
		// object are written.
		if (((PersistenceOutputStream) oos).getPersistence().isSaveCancelled()) {
			throw new PersistenceCancelException();
		}

		// Default fields such as isEncrypted go first and the hid map second; readObject reads
		// them back in this same order.
		oos.defaultWriteObject();

		writeHidObjects((PersistenceOutputStream) oos);

	}

	/**
	 * True when the scope itself is relevant, or when at least one hid object is an elaborated
	 * operator, an elaborated hid, or a create or connect call. The one-element array lets the
	 * anonymous visitor record the answer, since it can only capture effectively final locals.
	 */
	public boolean isPrecompiledDbRelevant() {
		if (isPrecompiledDbRelevantScope()) {
			return true;
		}

		final boolean[] retainHids = new boolean[] {
				false
		};

		visitHidObject(null, new IHidVisitor<IHidObject>() {

			@Override
			public boolean visit(IHidObject o) {
				// Once a match has been recorded, later objects are no longer examined.
				if (retainHids[0]) {
					return false;
				}

				if (o instanceof HidOperator
						&& ((HidOperator) o).hasQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER)
						|| o instanceof Hid && ((Hid) o).hasQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER)
						|| RfXvmFactory.isCreateCall(o) || RfXvmFactory.isConnectCall(o)) {
					retainHids[0] = true;
				}
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});

		return retainHids[0];

	}

	/**
	 * Writes the hid objects. Outside the regular persistence mode, and unless the scope is relevant for the
	 * precompiled database, only the elaborated operators and hids are written.
	 *
	 * @param oos
	 * @throws IOException
	 */
	private void writeHidObjects(final PersistenceOutputStream oos) throws IOException {
		// A null map, or REGULAR mode, is written as it stands without filtering or marking.
		if (hidObjectsMap == null || oos.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.REGULAR) {
			oos.writeObject(hidObjectsMap);
			return; // the operators are not cleared, there is no need to change the contents
		}

		// For a relevant scope the whole map is written; in PRECOMPILED_DB_SAVE mode each operator
		// is first marked elaborated.
		if (isPrecompiledDbRelevantScope()) {
			if (oos.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
				visitHidObject(null, new IHidVisitor() {
					public boolean markOperatorElaborated(IHidOperator o) {
						o.markElaborated();
						return true;
					}

					@Override
					public boolean visit(IHidObject object) {
						// The cast relies on getType below limiting this visitor to IHidOperator
						// objects.
						return markOperatorElaborated((IHidOperator) object);
					}

					@Override
					public Class<IHidOperator> getType() {
						return IHidOperator.class;
					}
				});

			}
			oos.writeObject(hidObjectsMap);

			return;
		}

		// A linked map keeps the parser paths in the order the visitor reaches them.
		final Map<ParserPath, ListContainer<IHidObject>> hidContainers = new OptimizedLinkedHashMap<ParserPath, ListContainer<IHidObject>>();

		// First pass marks as elaborated any occurrence holder that has either qualifier (the two
		// are combined into one mask with bitwise OR), as well as any create or connect call.
		visitHidObject(null, new IHidVisitor<IHidObject>() {

			@Override
			public boolean visit(IHidObject o) {
				if (o instanceof IHidOccurrenceHolder && ((IHidOccurrenceHolder) o).hasOccurrence(
						HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER | HidQualifierCache.ELABORATED_HID_QUALIFIER)) {
					o.markElaborated();
				} else if (RfXvmFactory.isCreateCall(o) || RfXvmFactory.isConnectCall(o)) {
					o.markElaborated();
				}
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});

		// Second pass collects operators with the elaborated-operator qualifier and hids with the
		// elaborated-hid qualifier and no parent access. They are keyed by the parser path that
		// setParserPath stores before the objects under it are visited.
		visitHidObject(null, new IHidVisitor<IHidObject>() {

			ParserPath parserPath;

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public boolean visit(IHidObject o) {
				if (o instanceof HidOperator
						&& ((HidOperator) o).hasQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER)) {
					addToContainer(o);
				} else if (o instanceof Hid && ((Hid) o).hasQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER)
						&& ((Hid) o).getParentAccess() == null) {
					addToContainer(o);
				}
				return true;
			}

			// listHolderAdd may return a new container, so the map entry is replaced whenever the
			// previous one was not a List. For example, the first object under a path is put as a
			// single container, the second forces a put of the new List, and a third is added to
			// that List with no put.
			private void addToContainer(IHidObject o) {
				ListContainer<IHidObject> container = hidContainers.get(parserPath);
				if (container == null) {
					boolean wasList = container instanceof List;
					container = OptimizedUtils.listHolderAdd(container, o);
					if (!wasList) {
						hidContainers.put(parserPath, container);
					}
				} else {
					boolean wasList = container instanceof List;
					container = OptimizedUtils.listHolderAdd(container, o);
					if (!wasList) {
						hidContainers.put(parserPath, container);
					}
				}
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});

		// When nothing was collected, null is written; readObject then stores null as the map.
		oos.writeObject(hidContainers.isEmpty() ? null : hidContainers); // null when nothing is kept
		return;
	}

	/**
	 * Mirrors writeObject: reads nothing from a plain ObjectInputStream, and otherwise reads
	 * default fields, then the map.
	 */
	private void readObject(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
		if (ois instanceof PersistenceInputStream == false) {
			return;
		}

		final PersistenceBase persistence = ((PersistenceInputStream) ois).getPersistence();
		if (persistence != null) {
			// Benchmark start and stop bracket the read and are skipped when the stream carries no
			// persistence.
			persistence.getBenchmark(((PersistenceInputStream) ois).getModeWrapper()).start(this);
		}

		ois.defaultReadObject();

		// The value may be null, either as written for a null map or for a filtered map with no
		// elaborated entries.
		hidObjectsMap = (Map<ParserPath, ListContainer<IHidObject>>) ois.readObject();

		if (persistence != null) {
			persistence.getBenchmark(((PersistenceInputStream) ois).getModeWrapper()).stop(this);
		}
	}


  /**
   * Write elaborated hids.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void writeElaboratedHids(PersistenceOutputStream out) throws IOException {
    // Same three-way choice as writeHidObjects: the unchanged map for null or REGULAR mode, the
    // full map for a relevant scope, otherwise a filtered map.
    if ((this.hidObjectsMap == null) || (out.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.REGULAR)) {
      out.writeObject(this.hidObjectsMap);
      return;
    }
    
    if (isPrecompiledDbRelevantScope()) {
      if (out.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
        visitHidObject(null, new IHidVisitor() {
          
          public boolean markElaboratedOperator(IHidOperator hid) {
            hid.markElaborated();
            return true;
            
          }
          @Override
          public Class<IHidOperator> getType() {
            return IHidOperator.class;
          }

          @Override
          public boolean visit(IHidObject hid) {
            return markElaboratedOperator((IHidOperator) hid);
          }
        });
      }
      out.writeObject(this.hidObjectsMap);
      return;
    }

    final Map<ParserPath, ListContainer<IHidObject>> elaboratedHids = new OptimizedLinkedHashMap<>();

    // first visitor: mark the elaborated hids/operators and the create/connect calls as elaborated
    visitHidObject(null, new IHidVisitor<IHidObject>() {
      @Override
      public Class<IHidObject> getType() {
        return IHidObject.class;
      }

      @Override
      public boolean visit(IHidObject hidObject) {
        // An occurrence holder without either qualifier still gets the create/connect check, so
        // the marking matches the first pass of writeHidObjects.
        if (hidObject instanceof IHidOccurrenceHolder) {
          if (((IHidOccurrenceHolder) hidObject).hasOccurrence(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER | HidQualifierCache.ELABORATED_HID_QUALIFIER)) {
            hidObject.markElaborated();
          } else if (RfXvmFactory.isCreateCall(hidObject) || RfXvmFactory.isConnectCall(hidObject)) {
            hidObject.markElaborated();
          }

        } else if (RfXvmFactory.isCreateCall(hidObject) || RfXvmFactory.isConnectCall(hidObject)) {
          hidObject.markElaborated();
        }
        return true;
      }

    });

    // second phase: collect the elaborated operators and hids by parser path
    visitHidObject(null, new IHidVisitor<IHidObject>() {

      // A path's first object is put as a new container; the second forces a put of the List that
      // listHolderAdd returns; later ones are added to that List in place.
      private void addElaboratedHid(IHidObject hidObject) {
        ListContainer<IHidObject> values = elaboratedHids.get(this.parserPath);
        if (values == null) {
          values = OptimizedUtils.listHolderAdd(values, hidObject);
          elaboratedHids.put(this.parserPath, values);
        } else {
          boolean alreadyMultipleValues = (values instanceof List);
          values = OptimizedUtils.listHolderAdd(values, hidObject);
          if (!alreadyMultipleValues) {
            elaboratedHids.put(this.parserPath, values);
          }
        }
      }

      ParserPath parserPath;

      @Override
      public Class<IHidObject> getType() {
        return IHidObject.class;
      }

      @Override
      public void setParserPath(ParserPath parserPath) {
        this.parserPath = parserPath;
      }

      @Override
      public boolean visit(IHidObject hidObject) {
        if (hidObject instanceof HidOperator && ((HidOperator) hidObject).hasQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER)) {
          addElaboratedHid(hidObject);
        } else if (hidObject instanceof Hid && ((Hid) hidObject).hasQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER) && ((Hid) hidObject).getParentAccess() == null) {
          // an elaborated hid without a parent access
          addElaboratedHid(hidObject);
        }
        return true;
      }

    });

    // Writes null rather than an empty map when no elaborated operator or hid was collected.
    out.writeObject(elaboratedHids.isEmpty() ? null : elaboratedHids);
  }
}
