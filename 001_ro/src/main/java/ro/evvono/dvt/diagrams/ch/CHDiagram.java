/*
 * A component-hierarchy diagram backed by a file, rendered through the buildGraph, layoutGraph and
 * toScene phases. It takes its name from the file, has no element wrapper, and always reports
 * Verilog as its language. Config and depth are its diagram parameters: createCopy can replace
 * both, and they join uvmComponent in equality on top of the file-diagram identity from the
 * superclass.
 */
package ro.evvono.dvt.diagrams.ch;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DFileDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CHDiagram extends DFileDiagram implements ICHDiagram {

    /**
     * Shared static builder; getGenerator binds a new generator to this diagram on each call.
     */
    private static final DGenerator.Builder<CHDiagram, CHDScene> generatorBuilder = DGenerator.Builder
            .create(CHDiagram.class).addPhase((DPhase<CHDiagram, KNode>) CHPhases::buildGraph)
            .addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase((DPhase<KNode, CHDScene>) CHPhases::toScene);

    private CHConfig config;
    private int depth;
    private CHUVMComponent uvmComponent;
    private boolean activeView = true;


    private final static String EXTENSION = ".chd";
    private final static String PREFIX = "component_hierarchy_of_";

    /**
     * The file's name is passed as both of the name arguments of the file diagram.
     */
    public CHDiagram(IProject project, File io, CHConfig config, int depth) {

        super(project, io.getName(), io.getName(), io);
        this.config = config;
        this.depth = depth;
    }

    @Override
    public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
        return generatorBuilder.build(this);
    }

    /**
     * Strips the extension first, then the prefix. For example, "component_hierarchy_of_top.chd"
     * becomes "component_hierarchy_of_top" and then "top". A name without either part is returned
     * unchanged.
     */
    private static String toDisplayName(String path) {
        String displayName = path;

        if (displayName.endsWith(EXTENSION)) {
            displayName = displayName.substring(0, displayName.length() - EXTENSION.length());
        }
        if (displayName.startsWith(PREFIX)) {
            displayName = displayName.substring(PREFIX.length());
        }
      
        return displayName;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public CHConfig getConfig() {
        return config;
    }

    @Override
    public void setUvmComponent(CHUVMComponent uvmComponent) {
        this.uvmComponent = uvmComponent;
    }

    @Override
    public CHUVMComponent getUvmComponent() {
        return this.uvmComponent;
    }

    @Override
    public LanguageKind getLanguage() {
        return LanguageKind.VLOG;
    }

    public boolean isActiveView() {
        return activeView;
    }

    public void setActiveView(boolean activeView) {
        this.activeView = activeView;
    }

    @Override
    public IDVTElementWrapper getWrapper() {
        // File-based diagrams never have an element wrapper, so this always returns null.
        return null;
    }

    /**
     * The copy reuses this diagram's project and file. A null newConfig keeps the current config.
     */
    @Override
    public ICHDiagram createCopy(CHConfig newConfig, int newDepth, boolean activeView) {
        return new CHDiagram(getProject(), getFile(), newConfig != null ? newConfig : getConfig(),
                newDepth);
    }

    /**
     * Builds on the superclass hash with the factor 31, over the same three fields that equals
     * compares. activeView plays no part in either.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((config == null) ? 0 : config.hashCode());
        result = prime * result + depth;
        result = prime * result + ((uvmComponent == null) ? 0 : uvmComponent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass comparison runs before the class check and the cast below.
        if ( !super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CHDiagram other = (CHDiagram) obj;
        if (config == null) {
            if (other.config != null)
                return false;
        } else if ( !config.equals(other.config))
            return false;
        if (depth != other.depth)
            return false;
        if (uvmComponent == null) {
            if (other.uvmComponent != null)
                return false;
        } else if ( !uvmComponent.equals(other.uvmComponent))
            return false;
        return true;
    }

}
