/*
 * Supplies VHDL model data to the AI features: outline trees for containers, the top-level
 * elements of a file, ranked dependency declarations for an element, and the entity tree or
 * snippet behind an architecture. Data comes from the VHDL reflection model, with RfUtils, AIUtils
 * and the AI snippet helpers. Dependencies are gathered into one map keyed by declaration, where
 * the paired design units keep the smaller of their new and stored distance, and are then turned
 * into sources and sorted. Several methods return null rather than an empty list when the input is
 * not the expected VHDL type or a lookup fails.
 */
package ro.evvono.vhdldt.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlOutlineUtil;

public class VhdlAIContributor implements IAIContributor {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VHDL;
    }

    @Override
    public IDVTElementWrapper wrapContainer(IRfDefContainer elem) {
        // The wrapper is created for any container; only def elements get children added, and any
        // other container comes back as a bare wrapper.
        RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elem, true);

        if (!(elem instanceof IRfDefElement)) {
            return wrapper;
        }

        populateOutline(wrapper, (IRfDefElement) elem);
        return wrapper;
    }

    private void populateOutline(IDVTElementWrapper wrapper, IRfDefElement defElement) {
    	// Only concrete RfDefElement instances expose getChildren, so any other def element ends
    	// the walk with no children added.
    	if (!(defElement instanceof RfDefElement)) {
    		return;
    	}

    	Collection<RfDefElement> children = ((RfDefElement) defElement).getChildren();
        if (children == null) {
            return;
        }

		for (RfDefElement child : children) {
            // The comparison is by identity: a child whose children collection is the very object
            // being walked would make the recursion revisit this list without end.
            if (child.getChildren() == children) {
                // avoid recursion
                continue;
            }

            // Children that VhdlOutlineUtil does not count as outline elements are dropped
            // together with their whole subtrees.
            if (!VhdlOutlineUtil.INSTANCE.isOutlineElement(child)) {
                continue;
            }

            RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(child, true);
            wrapper.addChild(childWrapper);

            // The walk descends only into children that can hold outline children; other children
            // are added as leaves.
            if (VhdlOutlineUtil.INSTANCE.isPossibleOutlineParent(child)) {
                populateOutline(childWrapper, child);
            }
        }
	}

    @Override
    public List<IRfDefElement> findElementsByName(String elementName) {
		// elementName serves as a file name or path; the document is looked up in the active
		// project first, and a missing document gives null.
		IDocument document = AIUtils.getInstance().getDocumentForPath(AIUtils.getInstance().getActiveProject(), elementName);
		if (document == null) {
			return null;
		}

		// The active project is fetched again here for the file lookup; a null project gives null.
		IProject project = AIUtils.getInstance().getActiveProject();
		if (project == null) {
            return null;
        }

        IFile file = DVTFileUtils.getInstance().getFile(project, AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(elementName, false, project, () -> false));
        if (file == null) {
            return null;
        }

		// Offset 0 asks for the element at the very start of the file, whose scope should be the
		// file definition itself.
		RfWNamedElementAndScope wrapper = RfUtils.getRfElement(file, document, 0);
        if (wrapper == null) {
            return null;
        }

		IRfScope scope = wrapper.getScope();
		// Any scope other than the file definition gives null rather than a partial list.
		if (!(scope instanceof RfFileDef)) {
			return null;
		}

        RfFileDef fileScope = (RfFileDef) scope;
        Collection<RfDefElement> fileElements = fileScope.getChildren();

        // The file's top-level children go into a new list, so callers can change the result
        // without touching the scope's collection.
        List<IRfDefElement> resultList = new ArrayList<IRfDefElement>();
        resultList.addAll(fileElements);
        return resultList;
    }

    @Override
    public List<DependencySource> getDependencySources(IRfDefElement targetDefElement, EditorPosition editorPosition, BooleanSupplier interrupted) {
        // Only VHDL named elements are handled; any other named element gives null.
        IRfNamedElement targetNamedElement = targetDefElement.getNamedElement();
        if (!(targetNamedElement instanceof RfNamedElement)) {
            return null;
        }
        RfNamedElement namedElement = (RfNamedElement) targetNamedElement;

        // Maps each dependency declaration to its distance from the editor position, so a
        // declaration reached several ways stays a single entry.
        Map<IRfDefElement, Integer> dependencies = new HashMap<>();
        List<IRfNamedElement> elements = namedElement.getLocalMembers(true, IRfNamedElement.class);

        // add referenced types
        if (elements != null) {
            for (IRfNamedElement element : elements) {
                // waitUntil receives the interruption supplier before each member is examined.
                AIUtils.getInstance().waitUntil(interrupted, "dependencies of");

                if (!(element instanceof IRfAssociatedType)) {
                    continue;
                }

                // Each member with an associated type is passed to collectAssociatedTypeDistances
                // together with the shared map and the member's own distance to the editor
                // position.
                AIUtils.getInstance().collectAssociatedTypeDistances((IRfAssociatedType) element, targetNamedElement, dependencies, AIUtils.getInstance().distanceToPosition(element, editorPosition));

                // Functions also add the types of their arguments and of their own local members,
                // each measured from its own position.
                if (element instanceof RfFunction) {
                    for (IRfFieldElement argument : ((RfFunction) element).getArguments()) {
                        AIUtils.getInstance().collectAssociatedTypeDistances(argument, targetNamedElement, dependencies, AIUtils.getInstance().distanceToPosition(argument, editorPosition));
                    }

                    List<IRfNamedElement> functionElements = ((RfFunction) element).getLocalMembers(false, IRfNamedElement.class);
                    if (functionElements != null) {
                        AIUtils.getInstance().waitUntil(interrupted, "dependencies of");
                        for (IRfNamedElement functionElement : functionElements) {
                            if (functionElement instanceof IRfAssociatedType) {
                                AIUtils.getInstance().collectAssociatedTypeDistances((IRfAssociatedType) functionElement, targetNamedElement, dependencies, AIUtils.getInstance().distanceToPosition(functionElement, editorPosition));
                            }
                        }
                    }
                }
            }
        }

        // add belonging scopes if necessary
        List<RfNamedElement> auxiliaryDependencies = new ArrayList<>();
        // Besides type references, closely paired design units are added: an architecture brings
        // its entity, an entity all of its architectures, a package its body, and a body its
        // package.
        if (targetNamedElement instanceof RfArchitecture) {
            RfEntity entity = ((RfArchitecture) targetNamedElement).getEntity();
            if (entity != null) {
                auxiliaryDependencies.add(entity);
            }
        }
        if (targetNamedElement instanceof RfEntity) {
            List<RfArchitecture> architectures = ((RfEntity) targetNamedElement).getArchitectures();
            if (architectures != null) {
                auxiliaryDependencies.addAll(architectures);
            }
        }
        if (targetNamedElement instanceof RfPackage) {
            RfPackageBody packageBody = ((RfPackage) targetNamedElement).getPackageBody();
            if (packageBody != null) {
                auxiliaryDependencies.add(packageBody);
            }
        }
        if (targetNamedElement instanceof RfPackageBody) {
            RfPackage pkg = ((RfPackageBody) targetNamedElement).getPackage();
            if (pkg != null) {
                auxiliaryDependencies.add(pkg);
            }
        }

        for (IRfNamedElement rfElement : auxiliaryDependencies) {
            AIUtils.getInstance().waitUntil(interrupted, "dependencies of");

            // An element without a declaration cannot be keyed in the map and is skipped.
            IRfDefElement defElement = rfElement.getDeclaration();
            if (defElement == null) {
                continue;
            }

            int distance = AIUtils.getInstance().distanceToPosition(rfElement, editorPosition);
            // A declaration not yet in the map defaults to Integer.MAX_VALUE, so its first
            // distance is always stored. For an existing entry the smaller value wins: stored 12
            // and new 5 leaves 5, while stored 3 and new 8 leaves 3.
            int prevDistance = dependencies.getOrDefault(defElement, Integer.MAX_VALUE);
            dependencies.put(defElement, Integer.min(distance, prevDistance));
        }

        // reformat results
        List<DependencySource> results = new ArrayList<>();
        // HashMap iteration order is arbitrary, so this list has no meaningful order until the
        // sort below.
        for (Map.Entry<IRfDefElement, Integer> entry : dependencies.entrySet()) {
            AIUtils.getInstance().waitUntil(interrupted, "dependencies of");
            IRfDefElement defElement = entry.getKey();
            // Each entry becomes a DependencySource holding its declaration and the distance
            // stored in the map; the other three arguments are always false, false and null.
            results.add(new DependencySource(false, false, null, defElement, entry.getValue()));
        }

        // sort results
        sortDependencySources(results);
        return results;
    }

    @Override
    public List<TreeElement> getTreeElements(IRfDefElement targetDefElement) {
        // Only architectures get a tree here, and the tree built is the one for the architecture's
        // entity, not for the architecture itself.
        IRfNamedElement targetNamedElement = targetDefElement.getNamedElement();
        if (!(targetNamedElement instanceof RfArchitecture)) {
            return null;
        }

        RfArchitecture architecture = (RfArchitecture) targetNamedElement;
        RfEntity entity = architecture.getEntity();
        if (entity == null) {
            return null;
        }

        // Each failing step, whether no entity, no wrapper or no tree element, returns null rather
        // than an empty list.
        IDVTElementWrapper wrapper = AISnippetSolver.getInstance().getElementWrapper(entity.getDefElement());
        if (wrapper == null) {
            return null;
        }

        TreeElement treeElement = AISnippetSolver.getInstance().buildTreeElement(wrapper);
        if (treeElement == null) {
            return null;
        }

        // Copying into a new ArrayList makes the single-element result modifiable, unlike the
        // fixed-size list from Arrays.asList.
        return new ArrayList<>(Arrays.asList(treeElement));
    }

	@Override
	public List<CodeSnippet> getSnippetsForElement(IRfDefElement targetDefElement, DVTEditor editor, boolean expand) {
		// As with the tree, a snippet is produced only for an architecture, and it is the
		// expansion of its entity's declaration.
		IRfNamedElement targetNamedElement = targetDefElement.getNamedElement();
        if (!(targetNamedElement instanceof RfArchitecture)) {
            return null;
        }

        RfArchitecture architecture = (RfArchitecture) targetNamedElement;
        RfEntity entity = architecture.getEntity();
        if (entity == null) {
			return null;
        }

		CodeSnippet snippet = AIExpansionUtils.INSTANCE.expandDefElement(entity.getDefElement(), editor, false);
        if (snippet == null) {
            return null;
        }

        // A null expansion has already returned null, so the list always holds exactly one
        // snippet.
        return new ArrayList<>(Arrays.asList(snippet));
	}

    @Override
    public IRfKind getKind(IRfDefElement element) {
        // A kind that cannot be determined, either null or UNKNOWN, is reported as null, so
        // callers never receive UNKNOWN from this method.
        RfKind rfKind = RfKind.of(element.getNamedElement());
        if (rfKind == null || rfKind.equals(RfKind.UNKNOWN)) {
            return null;
        }

        return rfKind;
	}
}
