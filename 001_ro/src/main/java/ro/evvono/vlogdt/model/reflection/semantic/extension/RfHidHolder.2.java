package ro.evvono.vlogdt.model.reflection.semantic.extension;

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

/**
 * This represents a holder of Hids contained into a module, interface or other
 * class.
 */
public class RfHidHolder extends HidHolder {

  // SERIAL VERSION UID for de-serialization
  private static final long serialVersionUID = 80;

  protected boolean isEncrypted;

  /**
   * Context info for a HID. 
   */
  public static class HidContextInfo {

    /** HID for which info is kept */
    public RfHid hid;
    
    /** Element for which info is kept */
    public IRfNamedElement element;

    /** The parent element in which this element is included */
    public IRfNamedElement parentElement;
    
    public boolean checked;
    
    public boolean required;

    /**
     * Constructor storing the HID.
     *
     * @param hid the HID which this object caches info for
     */
    public HidContextInfo(RfHid hid) {
      this.hid = hid;
    }

    /**
     * Constructor storing the element holding the HIDs.
     *
     * @param element the Element which is used to store HIDs (module, class, function etc.)
     */
    public HidContextInfo(IRfNamedElement element) {
      this.element = element;
    }
  }

  /**
   * @param element
   */
  public RfHidHolder(IRfNamedElement element) {
    super(element);
    // A null element counts as not encrypted; setEncrypted can later only turn this on, never off.
    this.isEncrypted = element != null && element.isInsideEncrypted();
  }

  /**
   * Iterate the hids and resolve them.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public boolean resolveHids(ConfigInfo configInfo, IRfNamedElement resolveScope, byte checkLevel, boolean checkEncryptedAccess, boolean castToHid) throws BuildCancelException {
    RfProject vlogProject = (RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");
    vlogProject.checkBuildCanceled();
    RfProject.debugDelay();

    // When the pre-check fails nothing is resolved, and the result still reports success.
    if (!resolveHidsCheck()) {
      return true;
    }

    // One loop-verify cache is shared by every hid in this pass, so all resolutions see the same
    // entries.
    Object2ObjectOpenHashMap loopVerifyCache = new Object2ObjectOpenHashMap();

    Iterator iterator = hidObjectsMap.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      ParserPath key = (ParserPath) entry.getKey();
      ListContainer<IHidObject> value = (ListContainer<IHidObject>) entry.getValue();

      // A map value is either a list of several objects or a single object acting as its own
      // container.
      if (value instanceof List) {
        for (IHidObject hidObject : value) {
          if (hidObject instanceof RfHid) {
            RfHid hid = (RfHid) hidObject;
            boolean hidResolved;
            if (castToHid) {
              // Locking on the hid keeps concurrent resolves of the same shared hid from
              // overlapping when castToHid is set.
              synchronized (hid) {
                hidResolved = hid.resolve(configInfo, loopVerifyCache, resolveScope, resolveScope, key, RfTypesResolver.resolveType(resolveScope, configInfo, 28), null, checkLevel, false, (checkEncryptedAccess && !this.isInsideEncrypted())
                );
              }
              // A failed hierarchy-path hit outside any design scope aborts the whole pass only at
              // check level 3; other levels keep going.
              if (!hidResolved && hid.hasHierarchyPathReferences()) {
                if (configInfo.namedElement != null && configInfo.namedElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) == null) {
                  if (checkLevel == 3) {
                    return false;
                  }
                }
              }
            } else {
              hidResolved = hid.resolve(configInfo, loopVerifyCache, resolveScope, resolveScope, key, RfTypesResolver.resolveType(resolveScope, configInfo, 28), null, checkLevel, false, (checkEncryptedAccess && !this.isInsideEncrypted())
              );
              if (!hidResolved && hid.hasHierarchyPathReferences()) {
                if (configInfo.namedElement != null && configInfo.namedElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) == null) {
                  if (checkLevel == 3) {
                    return false;
                  }
                }
              }
            }
          }
        }

        // A one-element list is collapsed to its single object so the entry uses the lighter
        // single-value form.
        if (value.size() == 1) {
          entry.setValue((ListContainer) value.get(0));
        }
      } else if (!value.isEmpty()) {
        Object obj = value.get(0);
        if (obj instanceof RfHid) {
          RfHid hid = (RfHid) obj;

          boolean hidResolved;
          if (castToHid) {
            synchronized (hid) {
              hidResolved = hid.resolve(configInfo, loopVerifyCache, resolveScope, resolveScope, key, RfTypesResolver.resolveType(resolveScope, configInfo, 28), null, checkLevel, false, (checkEncryptedAccess && !this.isInsideEncrypted()));
            }
            if (!hidResolved && hid.hasHierarchyPathReferences()) {
              if (configInfo.namedElement != null && configInfo.namedElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) == null) {
                if (checkLevel == 3) {
                  return false;
                }
              }
            }
          } else {
            hidResolved = hid.resolve(configInfo, loopVerifyCache, resolveScope, resolveScope, key, RfTypesResolver.resolveType(resolveScope, configInfo, 28), null, checkLevel, false, (checkEncryptedAccess && !this.isInsideEncrypted()));
            if (!hidResolved && hid.hasHierarchyPathReferences()) {
              if (configInfo.namedElement != null && configInfo.namedElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) == null) {
                if (checkLevel == 3) {
                  return false;
                }
              }
            }
          }
        }
      }

      // Empty entries are dropped through the iterator so the map is not modified behind the loop.
      if (value.isEmpty()) {
        iterator.remove();
      }
    }

    // Runs the check again after resolving; its result is ignored.
    resolveHidsCheck();
    return true;
  }

  @Override
  public IHidBuilders getHidBuilders() {
    return STransformer.BUILDERS;
  }

  @Override
  protected void setEncrypted(boolean encrypted) {
    // Or-assignment makes encryption sticky: a false argument never clears an earlier true.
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
   * Handle serialization
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Only the persistence stream is supported; any other stream writes no fields at all.
    if (!(out instanceof PersistenceOutputStream)) {
      return;
    }

    // A cancelled persistence base stops the write by throwing instead of writing a partial
    // holder.
    if (((PersistenceOutputStream) out).getBase().isCanceled()) {
      throw new PersistenceCancelException();
    }

    out.defaultWriteObject();
    writeElaboratedHids((PersistenceOutputStream) out);
  }

  public boolean isPrecompiledDbRelevant() {
    if (isPrecompiledDbRelevantScope()) {
      return true;
    }
    final boolean[] found = new boolean[1];
    visitHidObject(null, new IHidVisitor<IHidObject>() {

      @Override
      public Class<IHidObject> getType() {
        return IHidObject.class;
      }

      @Override
      public boolean visit(IHidObject hid) {
        // Once a match is found, returning false stops further visiting.
        if (found[0]) return false;
        if (hid instanceof HidOperator && ((HidOperator) hid).hasQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER) || 
            hid instanceof Hid && ((Hid) hid).hasQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER) || 
            RfXvmFactory.isCreateCall(hid) || 
            RfXvmFactory.isConnectCall(hid)) {
          found[0] = true;
        }
        return true;
      }
    });
    return found[0];
  }

  /**
   * Write elaborated hids.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void writeElaboratedHids(PersistenceOutputStream out) throws IOException {
    // A null map or REGULAR mode writes the whole map unchanged, with no filtering.
    if ((this.hidObjectsMap == null) || (out.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.REGULAR)) {
      out.writeObject(this.hidObjectsMap);
      return;
    }
    
    if (isPrecompiledDbRelevantScope()) {
      if (out.getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
        // On a precompiled save of a relevant scope every operator is marked elaborated before the
        // full map is written.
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

      private void addElaboratedHid(IHidObject hidObject) {
        // Keys use the parser path set by the visitor before each object, so hids group under
        // their own path.
        ListContainer<IHidObject> values = elaboratedHids.get(this.parserPath);
        if (values == null) {
          values = OptimizedUtils.addToContainer(values, hidObject);
          elaboratedHids.put(this.parserPath, values);
        } else {
          boolean alreadyMultipleValues = (values instanceof List);
          values = OptimizedUtils.addToContainer(values, hidObject);
          // When a single value grows into a list the container is a new object and must be put
          // back; an existing list grows in place.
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

    // An empty result is written as null, so readers get a null map rather than an empty one.
    out.writeObject(elaboratedHids.isEmpty() ? null : elaboratedHids);
  }

  /**
   * Handle serialization
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Mirrors writeObject: other streams leave the holder unread.
    if (!(in instanceof PersistenceInputStream)) {
      return;
    }

    PersistenceBase base = ((PersistenceInputStream) in).getBase();
    if (base != null) {
      // beforeRead and afterRead bracket the field reads; a null base skips both hooks.
      base.getHandler(((PersistenceInputStream) in).getModeWrapper()).beforeRead(this);
    }

    in.defaultReadObject();
    // Must be read after defaultReadObject, matching the order in which writeObject wrote it.
    this.hidObjectsMap = (Map) in.readObject();
    if (base != null) {
      base.getHandler(((PersistenceInputStream) in).getModeWrapper()).afterRead(this);
    }
  }

}
