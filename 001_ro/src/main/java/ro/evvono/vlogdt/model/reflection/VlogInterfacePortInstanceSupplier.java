/*
 * Supplies elaborated interface-port instances for one hierarchical reference and caches each
 * successful result by requested path. A plain reference with no segment indices, whose hid is an
 * RfHid without parent access, is mapped directly from its reflection element. A port is taken
 * from the parent instance; an instance element is wrapped in a new ELInterfacePortInstance. In
 * every other case, the hid is resolved in the context of the path's upper path, and a port,
 * instance or modport result is mapped in the same way. Null results are never cached, so they are
 * computed again on the next call.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.OptimizedHashMap;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public class VlogInterfacePortInstanceSupplier implements ELInterfacePortInstance.InterfacePortInstanceSupplier {

	/**
	 * The reference being resolved; the same hid is used for every requested path.
	 */
	private final IHidObject hid;
	
	private final IRfNamedElement scope;
	
	private final ELManager elManager;
	
	/**
	 * Created lazily on the first successful result and keyed by the path passed to create.
	 */
	private Map<ElementPath, ELInterfacePortInstance> instanceCache;
	
	public VlogInterfacePortInstanceSupplier(IHidObject hidObject, IRfNamedElement scope, ELManager engine) {
		hid = hidObject;
		this.scope = scope;
		this.elManager = engine;
	}
	
	/**
	 * Returns the instance it stores so callers can cache and return in one expression.
	 */
	private final ELInterfacePortInstance cacheInstance(ElementPath path, ELInterfacePortInstance instance) {
		if (instanceCache == null) {
			instanceCache = new OptimizedHashMap<>();
		}
		instanceCache.put(path, instance);
		return instance;
	}
	
	@Override
	public ELInterfacePortInstance create(ElementPath path) {
		ELInterfacePortInstance instance;

		// first check if instance info is available in cache
		instance = instanceCache == null ? null : instanceCache.get(path);
		if (instance != null) {
			return instance;
		}
		
		if (path.getSegmentIndices() == null) {
			// this is not a lookup, it can be resolved at the level of the RF model
			if (hid instanceof RfHid) {
				RfHid rh = (RfHid) hid;
				// Only a hid without parent access, a simple name rather than an access such as
				// a.b, takes this shortcut.
				if (rh.getParentAccess() == null) {
					IRfNamedElement ret = rh.getElement();
					
					if (ret instanceof RfPort) {
						// find the parent element 
						ElementPath parentPath = ELUtils.upperPathNotInMemory(path, elManager.getMemory());
						ELInstance inst = elManager.getInstanceOrLookup(parentPath);
						if (inst == null) {
							return null;
						}
						instance = inst.getPortInstance(ret.getName());
						return instance == null ? null : cacheInstance(path, instance);
					} else if (ret instanceof IRfInstanceElement) {
						// The instance named by the hid is resolved relative to the path above the
						// requested one.
						ELInstance env = ELUtils.resolveInstance(ElementPath.upperPathOf(path),
								ElementPath.create(null, rh.getName()), elManager, true);
						if (env == null) {
							return null;
						}
						// The modport name is null here because the element is an instance, not a
						// modport.
						return cacheInstance(path, new ELInterfacePortInstance(env, null));
					} else if (ret != null) {
						// unexpected situation
						return null;
					}
				}
			}
		}
		
		ElementPath envPath = ElementPath.upperPathOf(path);
		// General case: the hid is resolved with a types resolver for the requested path's upper
		// path, which holds the reference.
		RfTypesResolver rtr = RfTypesResolver.forPath(scope, envPath, elManager, 0);
		// obtain element to which it is bound
		IRfNamedElement portAndRet = null;
		IHidEvaluationGuardian evaluator;
		evaluator = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope, envPath, false, elManager);
		
		// Resolution and the read of the bound element happen under one lock on the ancestor hid,
		// so other threads locking on that hid cannot interleave between them.
		synchronized (HidUtils.getAncestorHidFrom(hid)) {
			rtr.resolveHidInContext(hid, evaluator, scope.getParserPath(), false);
			// For an access such as a.b the bound element is read from the parent hid; for a plain
			// hid it is read from the hid itself.
			Hid parentHid = (hid instanceof HidAccess) ? ((HidAccess) hid).getParentHid() : (Hid) hid;
			portAndRet = parentHid.getElement();
		}
		
		// The hierarchy path reached during resolution locates the instance that owns the result.
		ElementPath resolvedPath = rtr.getHierarchyPath();

		if (portAndRet instanceof IRfPortElement) {
			// find the parent element 
			ELInstance inst = elManager.getInstanceOrLookup(resolvedPath);
			if (inst == null) {
				return null;
			}
			instance = inst.getPortInstance(portAndRet.getName());
			return instance == null ? null : cacheInstance(path, instance);
		} else if (portAndRet instanceof IRfInstanceElement ||
				portAndRet instanceof IRfModportElement) {
			// Only a plain hid bound to an instance gets the instance name appended to the
			// resolved path; an access or a modport uses the resolved path as is.
			if (! (hid instanceof HidAccess) && ! (portAndRet instanceof IRfModportElement)) {
				resolvedPath = ElementPath.join(resolvedPath, portAndRet.getName());
			}
			ELInstance ei = elManager.getInstanceOrLookup(resolvedPath);
			if (ei == null) {
				return null;
			}
			
			// The modport name is recorded only when the reference is bound to a modport;
			// otherwise it is null.
			return cacheInstance(path,
					new ELInterfacePortInstance(ei, portAndRet instanceof IRfModportElement ? portAndRet.getName() : null));
		} else {
			// element is neither a port, an instance nor a modport
			return null;
		}
	}

}
