/*
 * A component-hierarchy diagram centred on one port. It carries source and destination port lists
 * and a set of containers, and it is rendered through three phases: buildGraph to a KNode graph,
 * layoutGraph, then toScene to a CHDScene. The full constructor places the focus port into the
 * destination or source list, depending on the config's action flag. The copy constructor takes
 * only depth, model, project and wrapper from another diagram. setWrapper reads the model, so
 * model must be assigned before it runs.
 */
package ro.evvono.dvt.diagrams.ch;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CHActionDiagram implements ICHDiagram {

    /**
     * One static builder is shared by all instances. getGenerator builds a fresh generator bound
     * to the given diagram on each call.
     */
    private static final DGenerator.Builder<CHActionDiagram, CHDScene> generatorBuilder = DGenerator.Builder
            .create(CHActionDiagram.class).addPhase((DPhase<CHActionDiagram, KNode>) CHPhases::buildGraph)
            .addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase((DPhase<KNode, CHDScene>) CHPhases::toScene);

    private CHConfig config;
    private final ICHModel model;
    private final IProject project;
    private IDVTElementWrapper wrapper;
    private String title;
    private String componentName;
    private int depth;

    private CHPort port;
    private ArrayList<CHPort> destinationPorts;
    private ArrayList<CHPort> sourcePorts;
    private Set<CHContainer> containers;
    private CHUVMComponent uvmComponent;

    
    /**
     * Non-null port lists are stored as given, not copied, so adding the focus port below also
     * changes the caller's list. Null lists become new empty lists.
     */
    public CHActionDiagram(IDVTElementWrapper wrapper, IProject project, ICHModel model, CHConfig config, int depth,
            CHPort port, ArrayList<CHPort> sourcePorts, ArrayList<CHPort> destinationPorts) {
        
        super();
    
        this.project = project;
        this.model = model;
        this.config = config;
        this.depth = depth;

        this.port = port;
        this.sourcePorts = sourcePorts != null? sourcePorts : new ArrayList<>();
        this.destinationPorts = destinationPorts != null? destinationPorts : new ArrayList<>();
        
        // Any other action flag leaves both lists exactly as passed in.
        switch (config.getActionFlag()) {
        case SHOW_DESTINATIONS:
            // avoid double adding port
            if( !containsEquivalentPort( port, this.destinationPorts) )
            {
                this.destinationPorts.add(port);
            }
            break;

        case SHOW_SOURCES:
            if( !containsEquivalentPort( port, this.sourcePorts) )
            {
                this.sourcePorts.add(port);
            }
            break;

        default:
            break;
        }
        
        // Called last because setWrapper derives title and componentName from model, which is
        // assigned above.
        setWrapper(wrapper);
    }

    /**
     * Leaves port, both port lists, containers and uvmComponent null. The config comes from the
     * argument, not from the source diagram.
     */
    public CHActionDiagram(ICHDiagram diagram, CHConfig config) {
        this.config = config;
        depth = diagram.getDepth();
        model = diagram.getModel();
        project = diagram.getProject2();
        setWrapper(diagram.getWrapper());
    }
    
    /**
     * Ports match when their names are equal and either id contains the other. For example, ids
     * "top.env.agent" and "env.agent" with the same name match. An empty list gives false.
     */
    public Boolean containsEquivalentPort( CHPort refPort, ArrayList<CHPort> ports)
    {
        for (CHPort port : ports) {
            if( port.getName().equals(refPort.getName()) ) {
                if( port.getId().contains(refPort.getId())
                        || refPort.getId().contains(port.getId()) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
        return generatorBuilder.build(this);
    }

    @Override
    public IProject getProject2() {
        return project;
    }

    @Override
    public String getDisplayName() {
        String displayName = "";
        // Without a wrapper the display name is the empty string.
        if(wrapper != null) {
            displayName = model.toLabel(wrapper.getRfElement());
        }

        return displayName;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getLabel() {
        String displayName = "";
        // The label stays empty until setWrapper has set a component name.
        if(this.componentName != null) {
            displayName = "UVM Components of " + this.componentName;
        }

        return displayName;
    }

    @Override
    public ICHModel getModel() {
        return model;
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
    public int getDepth() {
        return depth;
    }

    @Override
    public CHConfig getConfig() {
        return config;
    }

    @Override
    public LanguageKind getLanguage() {
        return model.getLanguageKind();
    }

    @Override
    public IDVTElementWrapper getWrapper() {
        return this.wrapper;
    }

    /**
     * wrapper must not be null, because its element is read to build componentName.
     */
    public void setWrapper(IDVTElementWrapper wrapper) {
        this.wrapper = wrapper;
        title = model.getElementLabel(wrapper, "");
        componentName = model.toLabel(wrapper.getRfElement());
    }

    /**
     * The copy is a CHDiagram2, so the focus port, the port lists and the containers are not
     * carried over. A null config keeps the current one.
     */
    @Override
    public ICHDiagram createCopy(CHConfig config, int depth, boolean activeView) {
        return new CHDiagram2(getWrapper(), getProject2(), getModel(), config != null ? config : getConfig(),
                depth, activeView);
    }

    public CHPort getPort() {
        return port;
    }

    public Set<CHContainer> getContainers() {
        return containers;
    }

    public void setContainers(Set<CHContainer> containers) {
        this.containers = containers;
    }
    /**
     * containers is compared in equals but left out of the hash. Equal objects still agree on
     * every hashed field, so their hashes match.
     */
    @Override
    public int hashCode() {
        return Objects.hash(config, depth, componentName, model, port, project, 
                uvmComponent, sourcePorts,  destinationPorts, wrapper, title);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CHActionDiagram other = (CHActionDiagram) obj;
        // The port lists are compared with ArrayList.equals, so the same ports in a different
        // order make two diagrams unequal.
        if ( !Objects.equals(config, other.config)
                || depth != other.depth
                || !Objects.equals(componentName, other.componentName)
                || !Objects.equals(model, other.model)
                || !Objects.equals(port, other.port)
                || !Objects.equals(project, other.project)
                || !Objects.equals(uvmComponent,  other.uvmComponent)
                || !Objects.equals(sourcePorts,  other.sourcePorts)
                || !Objects.equals(destinationPorts,  other.destinationPorts)
                || !Objects.equals(wrapper, other.wrapper)
                || !Objects.equals(title, other.title)
                || !Objects.equals(containers, other.containers) ) {
            return false;
        }
        return true;
    }

    public ArrayList<CHPort> getSourcePorts() {
        return sourcePorts;
    }

    public void setSourcePorts(ArrayList<CHPort> sourcePorts) {
        this.sourcePorts = sourcePorts;
    }

    public ArrayList<CHPort> getDestinationPorts() {
        return destinationPorts;
    }

    public void setDestinationPorts(ArrayList<CHPort> destinationPorts) {
        this.destinationPorts = destinationPorts;
    }

    
    
}
