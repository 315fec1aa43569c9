/*
 * Presents a VHDL entity to the documentation templates: its architectures, configurations,
 * generics, ports, types, functions and procedures as wrapper lists, links to its API, and an SVG
 * block diagram. Each list is built the same way: query the entity, drop members the VHDL language
 * contributor filters, and wrap each remaining member with the shared model. Architectures are
 * also kept only when their wrapper shows some content, and instance data counts toward that only
 * when libraries are selected.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IArchitectureWrapper;
import ro.evvono.dvt.specador.templates.IEntityWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class EntityWrapper extends Wrapper implements IEntityWrapper {

    /**
     * Same object the base class holds, kept with its concrete type.
     */
    RfEntity entity = null;

    /**
     * The cast requires an RfEntity; any other element throws ClassCastException here.
     */
    EntityWrapper(SpecadorModel model, RfNamedElement element) {
        super(model, element);
        this.entity = (RfEntity)element;
    }


    /**
     * An architecture counts as having contents when at least one of its lists or maps is
     * non-empty.
     */
    private boolean hasContents(ArchitectureWrapper a, List<IRfDesignElement> selectedLibraries) {
        List<?> types = a.getTypes();
        List<?> functions = a.getFunctions();
        List<?> procedures = a.getProcedures();
        List<?> processes = a.getProcesses();
        List<?> components = a.getComponents();
        // Instance and sub-instance maps are queried only when some libraries are selected;
        // otherwise they count as empty. An architecture holding only instances is therefore
        // dropped when the selection is empty.
        Map<?, ?> instances = (selectedLibraries.isEmpty()
                ? Collections.emptyMap()
                : a.getInstances(selectedLibraries));
        Map<?, ?> subInstances = (selectedLibraries.isEmpty()
                ? Collections.emptyMap()
                : a.getSubInstances());
        return !(types.isEmpty()
                && functions.isEmpty()
                && procedures.isEmpty()
                && processes.isEmpty()
                && components.isEmpty()
                && instances.isEmpty()
                && subInstances.isEmpty());
    }

    @Override
    public List<IArchitectureWrapper> getArchitectures(List<IRfDesignElement> selectedLibraries) {
        List<? extends RfArchitecture> architectures = entity.getLocalMembers(RfArchitecture.class);
        if (architectures == null || architectures.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Filtering runs on the raw architectures, and the content check runs on their
            // wrappers. Order follows the entity's local member list.
            List<IArchitectureWrapper> result = architectures.stream()
                    .filter(p -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p))
                    .map(a -> new ArchitectureWrapper(getModel(), (RfArchitecture)a))
                    .filter(a -> hasContents(a, selectedLibraries))
                    .collect(Collectors.toList());
            return result;
        }
    }

    @Override
    public List<IFreeMarkerWrapper> getConfigurations() {
        // The empty prefix and the value 2 are passed unchanged to the model query.
        List<? extends RfConfiguration> configurations = entity.getConfigurationsWithPrefix("", 2);
        if (configurations == null || configurations.isEmpty()) {
            return Collections.emptyList();
        } else {
            return configurations.stream()
                    .filter(p -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p))
                    .map(c -> new MemberWrapper(getModel(), c))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public List<IFreeMarkerWrapper> getGenerics() {
        List<? extends RfNamedElement> constants = entity.getLocalParameters();
        if (constants == null || constants.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Only RfVariable parameters become generics; other kinds are skipped.
            return constants.stream()
                    .filter(p -> p instanceof RfVariable && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p))
                    .map(p -> new GenericWrapper(getModel(), (RfVariable)p))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public List<IFreeMarkerWrapper> getPorts() {
        List<? extends IRfPortElement> ports = entity.getPortsWithPrefix("", 2);
        if (ports == null || ports.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Only RfPort entries are wrapped; other port elements are skipped.
            return ports.stream()
                    .filter(p -> p instanceof RfPort && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p))
                    .map(p -> new PortWrapper(getModel(), (RfPort)p))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public List<IFreeMarkerWrapper> getTypes() {
        // Only types declared directly on the entity are queried.
        List<? extends RfType> types = entity.getLocalMembers(RfType.class);
        return (types == null || types.isEmpty()
                ? Collections.emptyList()
                : types.stream()
                        .filter(t -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(t))
                        .map(t -> new MemberWrapper(getModel(), t))
                        .collect(Collectors.toList()));
    }

    @Override
    public String getKind() {
        return RfKind.of(entity).getName();
    }

    @Override
    public List<IFreeMarkerWrapper> getFunctions() {
        // Functions and procedures come from the same query, with an empty prefix, 2 and true. The
        // results are split on isFunction here and on isTask in getProcedures.
        List<RfFunction> functions = entity.getFunctionsWithPrefix("", 2, true)
                .stream()
                .filter(f -> f.isFunction())
                .collect(Collectors.toList());
        return (functions == null || functions.isEmpty()
                ? Collections.emptyList()
                : functions.stream()
                        .filter(f -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(f))
                        .map(f -> new FunctionWrapper(getModel(), f))
                        .collect(Collectors.toList()));
    }

    @Override
    public List<IFreeMarkerWrapper> getProcedures() {
        // Same query as getFunctions, keeping the entries whose isTask is true.
        List<RfFunction> functions = entity.getFunctionsWithPrefix("", 2, true)
                .stream()
                .filter(f -> f.isTask())
                .collect(Collectors.toList());
        return (functions == null || functions.isEmpty()
                ? Collections.emptyList()
                : functions.stream()
                        .filter(f -> !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(f))
                        .map(f -> new FunctionWrapper(getModel(), f))
                        .collect(Collectors.toList()));
    }

    @Override
    public void addLinks(List<String> links, List<String> linkTitles, File dest) {
        // Appends to the caller's lists, functions first and then procedures, so each link stays
        // paired with its title.
        addLinksToAPI(links, linkTitles, getFunctions(), dest);
        addLinksToAPI(links, linkTitles, getProcedures(), dest);
    }

    @Override
    public boolean generateBlockDiagram(File contentFolder, IProgressMonitor monitor) {
        // With neither ports nor generics, nothing is written and false is returned. Both lists
        // are rebuilt here with their filtering.
        if (getPorts().isEmpty() && getGenerics().isEmpty()) {
            return false;
        }

        // The file name comes from the diagramFileName message, filled with "block" and the entity
        // name.
        File file = new File(contentFolder, SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "block", getName()));
        monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, SpecadorProgressMonitor.SpecadorLanguageKind.VHDL.getName(), file.getName()));

        // render diagram to SVG
        String svg = SpecadorSVGDiagramFactory.renderBlockDiagram2(entity, "", LanguageKind.VHDL);

        // write file
        contentFolder.mkdirs();
        // The folder is created just before this write so that the target exists. The writer's
        // result is returned as the success flag.
        return FreeMarkerFileGenerator.writeFileContent(getModel(), file, svg, monitor, 0);
    }

}
