/*
 * Base class for checks on cross-module references, meaning dotted references whose leftmost name
 * resolves to a module instance or an instance holder. runCheck turns the moduleReferenceTypes
 * parameter into three flags and gathers the "full" module set when needed, then onElement maps
 * each include path to its elaborated instance. Subclasses classify references with
 * isCrossModuleReference and map them to elaborated paths with buildElementPath; both read the
 * flags and sets that runCheck fills, so runCheck must run first. The lookup caches are held in
 * maps that unregisterCache clears.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public abstract class AbstractCrossModuleReferenceCheck extends OVMComplianceCheck {

    /**
     * Only the entries "full", "upward" and "downward" are tested in runCheck; any other entry has
     * no effect.
     */
    @CheckParameter(
            name = "moduleReferenceTypes",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "full, upward",
            description = "Comma separated list of module reference types that are going to be checked: full, upward, downward."
    )
    protected HashSet<String> moduleReferenceTypes;

    /**
     * Each entry is a dot-separated instance path in the elaboration, used both as a root in
     * onElement and as a source of prefixes in buildElementPath.
     */
    @CheckParameter(name = "include",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "",
            description = "Comma separated list of design element paths to hierarchies that are going to be checked. If empty, any XMR is a candidate."
    )
    protected HashSet<String> includePaths;

    /**
     * Set from moduleReferenceTypes in runCheck; false until then.
     */
    protected boolean checkFull;
    protected boolean checkUpward;
    protected boolean checkDownward;
    /**
     * Filled from LintUtils.findModulesByProperty only when checkFull is true; otherwise it is
     * empty, so membership tests fail.
     */
    protected Set<RfNamedElement> fullModuleElements;
    /**
     * Include roots that elaborate to real instances (RfInstance or RfInstanceHolder), mapped to
     * their elaborated path.
     */
    protected Map<IRfInstanceElement, ElementPath> instancePaths = new HashMap<>();
    /**
     * Include roots that elaborate to a DummyInstance, keyed by that placeholder's design.
     */
    protected Map<IRfDesignElement, ElementPath> designPaths = new HashMap<>();
    /**
     * Lazily filled cache from an elaborated path to the elements of its direct child instances.
     */
    private Map<ElementPath, Set<IRfInstanceElement>> childInstancesByPath = new HashMap<>();
    /**
     * Lazily filled cache from an enclosing design scope to the instances that findInstancesOf
     * returned for it.
     */
    private Map<RfNamedElement, List<ELInstance>> instancesByElement = new HashMap<>();

    protected AbstractCrossModuleReferenceCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        checkFull = moduleReferenceTypes.contains("full");
        checkUpward = moduleReferenceTypes.contains("upward");
        checkDownward = moduleReferenceTypes.contains("downward");
        if (checkFull == true) {
            fullModuleElements = LintUtils.findModulesByProperty(project);
        }  else {
            fullModuleElements = new HashSet<>();
        }

        onElement();
    }

    // perform the instance search and save the found paths
    protected void onElement() {
        IELMemory currentMemory = RfMixedLangManager.getInstance().getELMemory(project.getProject());
        // Without elaboration memory for the project, no include path is mapped.
        if (currentMemory == null) {
            return;
        }

        for (String includePath : includePaths) {
            // Include paths are split on '.', and entries that do not exist in the elaboration are
            // ignored.
            ELInstance rootEle = currentMemory.getInstance(ElementPath.from(includePath, "."));
            if (rootEle == null) {
                continue;
            }
            IRfInstanceElement element = rootEle.getElement();
            if (element instanceof DummyInstance) {
                designPaths.put(((DummyInstance) element).design, rootEle.getPath());
            } else {
                // this is a RfInstance or RfInstanceHolder
                instancePaths.put(rootEle.getElement(), rootEle.getPath());
            }
        }
    }

 /**
     * Gets the full path of the module reference
     * @param hid the module reference
     * @param currentMemory the elaboration memory
     * @return non-null value if the XMR can be replaced with a target
     */
    protected ElementPath buildElementPath(Hid hid, IELMemory currentMemory) {
        // Rebuilds the dotted text by walking to parent hids: for the hid c in a.b.c the text
        // grows "c", then "b.c", then "a.b.c", and xmrHid ends on the leftmost hid.
        DVTStringBuilder refPath = new DVTStringBuilder();
        Hid xmrHid = hid;
        refPath.append(xmrHid.getName());
        while (xmrHid.getParentHid() != null) {
            xmrHid = xmrHid.getParentHid();
            refPath.prepend(xmrHid.getName() + ".");
        }

        IRfNamedElement xmrElement = xmrHid.getElement();
        // Only references whose leftmost name resolves to an instance or an instance holder can be
        // mapped.
        if ((xmrElement instanceof RfInstanceHolder) == false && 
              (xmrElement instanceof RfInstance) == false) {
            return null;
        }

        // A root that is a full module element is returned as the reference text itself, with no
        // prefix.
        if (fullModuleElements.contains(xmrElement)) {
            return ElementPath.from(refPath.toString(), ".");
        }

        // Otherwise each include path's prefixes are tried in order, and the first one that exists
        // in memory wins; with include "top.env" and reference "u.x" the tries are "top.u.x" and
        // then "top.env.u.x".
        for (String include : includePaths) {
            StringBuilder currentPrefix = new StringBuilder("");
            String parts[] = DVTStringUtil.splitLiteral(".", include);
            for (String step : parts) {
                currentPrefix.append(step + ".");
                ElementPath path = ElementPath.from(currentPrefix.toString() + refPath, ".");
                if (path != null && currentMemory.getInstance(path) != null) {
                    return path;
                }
            }
        }
        return null;
    }

    protected boolean isCrossModuleReference(RfHid hid, RfNamedElement resolvedTo) {
        if (hid == null) {
            return false;
        }

        // A qualifying hid must be reached through parent access with a parent hid, so the root is
        // always looked for above hid itself.
        if (hid.getParentAccess() == null) {
            return false;
        }

        if (hid.getParentHid() == null) {
            return false;
        }


        Hid xmrHid = hid.getParentHid();
        while (xmrHid.getParentHid() != null) {
            // find the module reference
            xmrHid = xmrHid.getParentHid();
        }

        // if the target of the XMR isn't a instance or instance holder, skip checking
        IRfNamedElement xmrElement = xmrHid.getElement();
        if ((xmrElement instanceof RfInstanceHolder) == false
              && (xmrElement instanceof RfInstance) == false) {
            return false;
        }

        // A full module root qualifies whenever "full" is enabled, before the direction test is
        // considered.
        if (checkFull && fullModuleElements.contains(xmrElement)) {
            return true;
        }

        // resolvedTo must lie inside a module, instance, program or interface; otherwise the
        // reference does not count.
        if ((resolvedTo.getEnclosingScope(new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(
                 RfModule.class, RfInstance.class, RfProgram.class, RfInterface.class)))) instanceof RfNamedElement == false) {
            return false;
        }

        RfNamedElement resolvedParent = resolvedTo.getEnclosingScope
            (new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(RfModule.class, RfInstance.class, RfProgram.class, RfInterface.class)));
        // An instance holder that is not a full module returns false here; only RfInstance roots
        // are classified by direction.
        if (xmrElement instanceof RfInstance) {
            boolean isDown = false;

            IELMemory currentMemory = RfMixedLangManager.getInstance().getELMemory(project.getProject());
            if (currentMemory == null) {
                return false;
            }

            
            // Only the first elaborated instance of the enclosing scope decides the direction.
            List<ELInstance> instances = instancesByElement.get(resolvedParent);
            if (instances == null) {
                instances = currentMemory.findInstancesOf(resolvedParent, false, 1);
                instancesByElement.put(resolvedParent, instances);
            }
                
            if (instances.isEmpty()) {
                return false;
            }
                
            ElementPath p = instances.get(0).getPath();
            Set<IRfInstanceElement> directChildren = childInstancesByPath.get(p);
            if (directChildren == null) {
                // collect the direct child instances of the path
                Map<ElementPath, ELInstance> childInstances = currentMemory.getInstancesUnder(p, false);
                directChildren = new HashSet<>();
                for (Map.Entry<ElementPath, ELInstance> childEntry : 
                              childInstances.entrySet()) {
                    // Keeps only direct children: under top.a, top.a.b is kept and top.a.b.c is
                    // dropped.
                    if (p.isDirectParentOf(childEntry.getKey()) == false) {
                        continue;
                    }

                    directChildren.add(childEntry.getValue().getElement());
                }
                childInstancesByPath.put(p, directChildren);
            }

            // The reference is downward when its root instance is a direct child of that first
            // instance; any other case counts as upward.
            if (directChildren != null && directChildren.isEmpty() == false
                 && directChildren.contains(xmrElement)) {
                isDown = true;
            }

            if (checkDownward && isDown) {
                return true;
            }

            if (checkUpward && !isDown) {
                return true;
            }

        }

        return false;
    }

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        instancePaths.clear();
        designPaths.clear();
        childInstancesByPath.clear();
        instancesByElement.clear();
    }
}
