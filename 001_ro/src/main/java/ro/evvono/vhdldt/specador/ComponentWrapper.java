/*
 * Wraps a VHDL component for the documentation templates, exposing a label for its enclosing
 * scope, its generics and ports as wrapper lists, its output folder path and an SVG block diagram.
 * Generics and ports are read from the component, passed through the VHDL language contributor's
 * filter, and then wrapped with the shared model. generateBlockDiagram rebuilds those same two
 * lists to decide whether a diagram is written at all.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IComponentWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class ComponentWrapper extends Wrapper implements IComponentWrapper {

    /**
     * Same object the constructor passes to the base class, kept here with its concrete type so
     * component queries need no cast.
     */
    RfComponent component = null;

    public ComponentWrapper(SpecadorModel model, RfComponent component) {
        super(model, component);
        this.component = component;
    }

    @Override
    public String getEnclosingScope() {
        // Components declared in an architecture get the entity name as a prefix, so architecture
        // "rtl" of entity "fifo" gives "fifo/rtl". Any other scope gives its name alone, and a
        // null scope gives an empty string.
        RfNamedElement scope = component.getEnclosingScope();
        return scope != null
                ? (scope instanceof RfArchitecture ? ((RfArchitecture)scope).getEntityName() + "/" : "") + scope.getName()
                : "";
    }

    @Override
    public List<IFreeMarkerWrapper> getGenerics() {
        List<? extends RfNamedElement> constants = component.getLocalParameters();
        if (constants == null || constants.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Only RfVariable entries are kept, because GenericWrapper takes that type; entries
            // the VHDL contributor filters are dropped. A null or empty source gives an immutable
            // empty list.
            return constants.stream()
                    .filter(p -> p instanceof RfVariable && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p))
                    .map(p -> new GenericWrapper(getModel(), (RfVariable)p))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public List<IFreeMarkerWrapper> getPorts() {
        // The empty prefix and the value 2 are passed unchanged to the model query.
        List<? extends IRfPortElement> ports = component.getPortsWithPrefix("", 2);
        if (ports == null || ports.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Entries that are not RfPort are dropped before wrapping, as are entries the VHDL
            // contributor filters.
            return ports.stream()
                    .filter(p -> p instanceof RfPort && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p))
                    .map(p -> new PortWrapper(getModel(), (RfPort)p))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public String getFullPath() {
        // Components in an architecture are placed under entity and architecture folders, for
        // example base + "fifo/rtl/". All others go under their enclosing package name, and every
        // path ends with the platform separator.
        if (element.getEnclosingScope() instanceof RfArchitecture) {
            RfArchitecture a = (RfArchitecture)element.getEnclosingScope();
            return super.getFullPath() + a.getEntityName() + File.separator + a.getName() + File.separator;
        }
        return super.getFullPath() + element.getEnclosingPackageName() + File.separator;
    }

    @Override
    public boolean generateBlockDiagram(File contentFolder, IProgressMonitor monitor) {
        // With neither ports nor generics, nothing is written and false is returned. Both lists
        // are rebuilt here, so their filtering decides this case.
        if (getPorts().isEmpty() && getGenerics().isEmpty()) {
            return false;
        }

        // The file name comes from the diagramFileName message, filled with "block" and the
        // component name.
        File file = new File(contentFolder, SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "block", getName()));
        monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, SpecadorProgressMonitor.SpecadorLanguageKind.VHDL.getName(), file.getName()));

        // render diagram to SVG
        String svg = SpecadorSVGDiagramFactory.renderBlockDiagram2(component, "", LanguageKind.VHDL);

        // write file
        contentFolder.mkdirs();
        // The folder is created just before this write so that the target exists. The writer's
        // result is returned as the success flag.
        return FreeMarkerFileGenerator.writeFileContent(getModel(), file, svg, monitor, 0);
    }

}
