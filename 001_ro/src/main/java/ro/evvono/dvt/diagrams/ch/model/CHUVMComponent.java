/*
 * Represents one component node in the hierarchy diagram tree, carrying its label, project,
 * language, source path, depth and two name lists used for source navigation. The name lists are
 * built once, on demand, by walking parent links to the root, and their getters return an empty
 * list until then. Navigation info is resolved lazily and cached: resolveGoToInfo looks up an
 * instance marker from the name lists and then the wrapped element's definition,
 * resolveFallbackGoToInfo looks up a type marker from the label, and getNavigationInfo prefers the
 * former. copyWithParent places a duplicate under another parent while sharing these cached
 * values.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public class CHUVMComponent extends CHContainer implements IRfVHBreadcrumbElement {

    private String label;
    private IProject project;
    private LanguageKind language;
    private String path;
    private GoToInfo goToInfo;
    private GoToInfo fallbackGoToInfo;
    /**
     * Depth supplied through setLevel and returned by getDepth; it is not derived from the parent
     * chain.
     */
    private int level;
    private List<String> qualifiedNames;
    private List<String> nameParts;

    public CHUVMComponent(String id, String name, String label, String parameter, CHContainer parent, LanguageKind language, String path,
            IProject project, IDVTElementWrapper wrapper) {
        super(id, name, label, parameter, parent, wrapper);
        this.project = project;
        this.language = language;
        this.path = path;
    }

    /**
     * The parent is the only value that differs from this node. The name lists (null while
     * unbuilt), navigation info and wrapper are handed to the copy as references, while the
     * parameters go through their own copy().
     */
    public CHUVMComponent copyWithParent (CHContainer parent) {
        CHUVMComponent compCopy = new CHUVMComponent(getId(), getName(), getDisplayName(), getQualifier(), parent, language,
                getPath(), project, wrapper);
        compCopy.setNameParts(nameParts);
        compCopy.setQualifiedNames(qualifiedNames);
        compCopy.setSelected(isSelected());
        compCopy.setVisible(isVisible());
        compCopy.setLabel(getLabel());
        // Because getDepth returns the stored level, the copy keeps the original depth even under
        // a new parent.
        compCopy.setLevel(getDepth());
        compCopy.setFallbackGoToInfo(fallbackGoToInfo);
        compCopy.setGoToInfo(goToInfo);
        compCopy.setExpanded(isExpanded());
        compCopy.setEnabled(isEnabled());
        compCopy.setParameters(getParameters().copy());

        // The copy is marked processed only when the original is; otherwise it keeps whatever
        // state its constructor set.
        if (isProcessed()) {
            compCopy.markProcessed();
        }

        return compCopy;
    }

    /**
     * Computed only when a project is set and nothing is cached; a null lookup result leaves the
     * field null, so the lookup runs again on the next call.
     */
    public GoToInfo resolveFallbackGoToInfo () {
        if (project != null && fallbackGoToInfo == null) {
            fallbackGoToInfo = VHViewUtils.typeMarker(getLabel(language, true), language, project);
            return fallbackGoToInfo;
        }

        return fallbackGoToInfo;
    }

    /**
     * With a project and no cached value, the instance marker is tried first from the name lists,
     * which stay empty unless buildNameParts and buildQualifiedNames ran. If that yields null, the
     * wrapped element's definition info is used when that element is an IXXVMComponent. Without a
     * project, whatever setGoToInfo stored is returned unchanged.
     */
    public GoToInfo resolveGoToInfo () {
        if (project != null && goToInfo == null) {
            goToInfo = VHViewUtils.instanceMarker(getNameParts(), getQualifiedNames(), language, project);
            if (goToInfo != null) {
                return goToInfo;
            }

            if (wrapper == null) {
                return null;
            }

            Object element = wrapper.getRfElement();
            if (element instanceof IXXVMComponent) {
                goToInfo = ((IXXVMComponent) element).getDefinitionInfo();
            }

            return goToInfo;
        }

        return goToInfo;
    }

    /**
     * When resolveGoToInfo succeeds it runs twice, the second call returning the cached value; the
     * fallback is consulted only when it yields null.
     */
    public GoToInfo getNavigationInfo () {
        return resolveGoToInfo() != null ? resolveGoToInfo() : resolveFallbackGoToInfo();
    }

    public void setLevel (int level) {
        this.level = level;
    }

    @Override
    public int getDepth () {
        return level;
    }

    public List<String> getNameParts () {
        return nameParts != null ? nameParts : Collections.emptyList();
    }

    public List<String> getQualifiedNames () {
        return qualifiedNames != null ? qualifiedNames : Collections.emptyList();
    }

    public void setNameParts (List<String> nameParts) {
        this.nameParts = nameParts;
    }

    public void setQualifiedNames (List<String> qualifiedNames) {
        this.qualifiedNames = qualifiedNames;
    }

    /**
     * Builds the list of names from the root of the hierarchy down to this element; for e-language only the name of
     * this element is kept.
     */
    public void buildNameParts () {
        // Built at most once; later calls keep the first result even if the parent chain changes.
        if (nameParts != null) {
            return;
        }

        nameParts = new ArrayList<>();

        CHObject parent = this;
        if (language == LanguageKind.E) {
            String name = parent.getName();
            // Cuts from the first '[' when the name holds an empty bracket pair, so agents[]
            // becomes agents.
            if (name.contains("[]")) {
                name = name.substring(0, name.indexOf('['));
            }
            nameParts.add(name);
            return;
        }

        // Navigate to root, collecting parts in reversed order
        do {
            // For a chain top, env, agent with this node last, the loop collects agent, env, top,
            // which the reverse turns into top, env, agent.
            nameParts.add(parent.getName());
            parent = parent.getParent();
        } while (parent != null && language != LanguageKind.E);

        Collections.reverse(nameParts);
    }

    public void buildQualifiedNames () {
        if (qualifiedNames != null) {
            return;
        }

        qualifiedNames = new ArrayList<>();

        CHObject parent = this;
        // E and SLN keep just two entries: the parent's label, or the path when there is no
        // parent, or an empty string when neither exists, followed by this node's own label.
        if (language == LanguageKind.E || language == LanguageKind.SLN) {
            String parentLabel = getParent() != null ? getParent().getLabel(language, true) : getPath() != null ? getPath() : "";
            qualifiedNames.add(parentLabel);
            qualifiedNames.add(getLabel(language, true));
            return;
        }

        // Navigate to root, collecting parts in reversed order
        do {
            // Every ancestor's label is collected up to the root and then reversed into root-first
            // order.
            qualifiedNames.add(parent.getLabel(language, true));
            parent = parent.getParent();
        } while (parent != null);

        Collections.reverse(qualifiedNames);
    }

    public String getLabel () {
        return label;
    }

    public void setLabel (String label) {
        this.label = label;
    }

    public LanguageKind getLanguage () {
        return language;
    }

    /**
     * Returns null when no named element backs this node.
     */
    @Override
    public IRfScopeElement getEnclosingScope () {
        IRfNamedElement named = getNamedElement();
        if (named == null) {
            return null;
        }

        return named.getEnclosingScope();
    }

    public String getPath () {
        return path;
    }

    public void setFallbackGoToInfo (GoToInfo fallbackGoToInfo) {
        this.fallbackGoToInfo = fallbackGoToInfo;
    }

    public void setGoToInfo (GoToInfo goToInfo) {
        this.goToInfo = goToInfo;
    }

}
