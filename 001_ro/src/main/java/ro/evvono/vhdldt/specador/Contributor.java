/*
 * Supplies the VHDL-specific answers the documentation generator needs. It decides which elements
 * get pages and links, builds library names, relative and absolute paths and URLs, and maps
 * reflection elements to the matching wrapper classes. The SpecadorModel given to setModel is
 * shared state: many methods read it, and it is also handed to the link resolver singleton, so
 * setModel must run before link, path or filter queries. getElementsAndComments builds a markdown
 * outline from each element kind's wrapper lists.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.specador.templates.SpecadorMarkdownWrapper;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProject;

public class Contributor implements ISpecadorContributor {

    /**
     * Null until setModel is called; every other method reads it, directly or through getModel.
     */
    private SpecadorModel model = null;

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VHDL;
    }

    @Override
    public String getHyperlink(IRfNamedElement e) {
        // Elements from outside the VHDL model get no link. Neither do blocks other than
        // architectures, nor filtered elements; an empty string means no link.
        if (!(e instanceof RfNamedElement)) {
            return "";
        }
        if ((e instanceof RfBlock) && !(e instanceof RfArchitecture)) {
            return "";
        }
        RfNamedElement element = (RfNamedElement)e;
        if (shouldFilter(element)) {
            return "";
        }

        // Links are resolved with the ".html" extension and "#" as the anchor separator.
        final String url = SpecadorVhdlLinkResolver.getInstance().getLinkToElement(element, ".html", "#");
        if (url.isEmpty()) {
            return "";
        }
        return url;
    }

    @Override
    public List<ILibraryWrapper> getLibraries(SpecadorModel m) {
        // Projects without the VHDL nature contribute no libraries.
        if (!m.hasVhdlNature()) {
            return Collections.emptyList();
        }
        return wrapLibraries(RfManager.getInstance().getRfProject(m.getProject()));
    }

    @Override
    public List<ILibraryWrapper> getLibraries(RfMixedLangProject project) {
        // In a mixed-language project, the VHDL sub-project is chosen by the VHDL nature id and
        // cast to RfProject.
        return wrapLibraries((RfProject)project.getSingleLangProject(LanguageKind.VHDL.NATURE_ID));
    }

    private List<ILibraryWrapper> wrapLibraries(RfProject p) {
        // The library named "non-top-files" is never listed, nor is any library the contributor
        // filters.
        return p.getLibraries().stream()
                .filter(l -> !l.getName().equals("non-top-files") && !shouldFilter(l)) // discard "non-top-files"
                .map(l -> new LibraryWrapper(getModel(), l))
                .collect(Collectors.toList());
    }

    @Override
    public List<ILibraryWrapper> getSelectedLibraries(SpecadorModel m) {
        // A selection exists only when the project has the VHDL nature and VHDL library export is
        // on. Wrapped libraries are then kept by matching their names against the model's chosen
        // VHDL library names.
        if (!m.hasVhdlNature() || !m.isExportVhdlLibraries()) {
            return Collections.emptyList();
        }
        return getLibraries(m).stream()
                .filter(x -> m.getVhdlLibraries().contains(x.getName()))
                .collect(Collectors.toList());
    }

    @Override
    public String getDesignTopFile(IRfDesignElement element) {
        // Only architectures have a top file; anything else gives an empty string.
        if (!(element instanceof RfArchitecture)) {
            return "";
        }

        final StringBuilder result = new StringBuilder();
        // The path is built as libraries/<library>-vhdl/<entity>/<architecture> with platform
        // separators, for example "libraries/mylib-vhdl/fifo/rtl".
        result.append("libraries").append(File.separator).append(getLibraryName(element)).append(File.separator);
        result.append(((RfArchitecture)element).getEntityName()).append(File.separator).append(element.getName());
        return result.toString();
    }

    @Override
    public String getLibraryName(IRfNamedElement element) {
        // Elements with no enclosing library fall back to "work-vhdl". Others get a "-vhdl"
        // suffix, so "mylib" becomes "mylib-vhdl".
        if (element.getEnclosingLibrary() == null) {
            return "work-vhdl";
        }
        return element.getEnclosingLibrary().getName() + "-vhdl";
    }

    @Override
    public boolean isPublic(IRfNamedElement element) {
        // Every VHDL element is treated as public.
        return true;
    }

    @Override
    public boolean isFilteredByName(IRfNamedElement element) {
        // With no matchers, no element is filtered by name.
        StringMatcher[] matchers = getModel().getFilterMatchers();
        if(matchers==null)
            return false;
        RfNamedElement nelem = (RfNamedElement)element;
        for (StringMatcher matcher : matchers) {
            // Both the short name and the full name label are lowercased before matching, and a
            // hit on either by any matcher filters the element. The cast requires a VHDL model
            // element.
            if (matcher.match(nelem.getName().toLowerCase()) || matcher.match(nelem.getFullNameLabel().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IDesignInstanceWrapper getInstance(IRfDesignElement instancedElement, ElementPath instanceElementPath,
            String instanceName) {

        return new InstanceWrapper(getModel(), instancedElement, instanceElementPath, instanceName);
    }

    @Override
    public String getKind(IRfNamedElement elem) {
        // Spaces in the kind name become hyphens so the result is a single token, for example "x
        // y" becomes "x-y".
        return RfKind.of(elem).getName().replace(" ", "-");
    }

    @Override
    public String getURL(IRfNamedElement originalElement) {
        RfNamedElement e = (RfNamedElement)originalElement;

        SpecadorModel m = getModel();
        // With no model set, no URL can be built and an empty string is returned.
        if (m == null) {
            return "";
        }
        // The URL starts with the platform separator and the output folder. After that,
        // "libraries/" and the later separators are fixed forward slashes, and the library falls
        // back to "work" without the "-vhdl" suffix. An architecture of entity "fifo" in no
        // library, with output folder "out" on a '/' platform, gives "/out/libraries/work/fifo/".
        final StringBuilder result = new StringBuilder(File.separator);

        result.append(m.getOutputFolderName()).append(File.separator);
        result.append("libraries/");
        result.append(((e.getEnclosingLibrary() == null) ? "work" : e.getEnclosingLibrary().getName())).append("/");
        if (e instanceof RfArchitecture) {
            result.append(((RfArchitecture)e).getEntityName()).append("/");
        }

        return result.toString();
    }

    @Override
    public IFreeMarkerWrapper getWrapper(IRfNamedElement element) {
        // Architectures, entities and components get wrappers; any other kind, packages included,
        // yields null.
        if (element instanceof RfArchitecture) {
            return new ArchitectureWrapper(getModel(), (RfArchitecture)element);
        }
        if (element instanceof RfEntity) {
            return new EntityWrapper(getModel(), (RfNamedElement)element);
        }
        if (element instanceof RfComponent) {
            return new ComponentWrapper(getModel(), (RfComponent)element);
        }
        return null;
    }

    @Override
    public boolean isValidForHTMLPreview(IRfNamedElement selectedElement) {
        // HTML preview is offered only for entities, architectures and components.
        if (!(selectedElement instanceof RfEntity || selectedElement instanceof RfArchitecture
                || selectedElement instanceof RfComponent)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isValidForTemplate(IRfNamedElement selectedElement) {
        // Templates accept everything the preview accepts, plus packages.
        if (!isValidForHTMLPreview(selectedElement)
                && !(selectedElement instanceof RfPackage)) {
            return false;
        }

        return true;
    }

    @Override
    public void addSpecadorPreviewListenerToBuildListeners() {
        // Registers the shared preview listener instance; the remove method below takes out that
        // same instance.
        BuildEventManager.getInstance().addListener(SpecadorPreviewListener.INSTANCE);
    }

    @Override
    public void removeSpecadorPreviewListenerFromBuildListeners() {
        BuildEventManager.getInstance().removeListener(SpecadorPreviewListener.INSTANCE);
    }

    @Override
    public String getFullPath(IRfNamedElement element) {
        if (!(element instanceof RfNamedElement)) {
            return "";
        }
        // Resolution here uses the ".rst" extension.
        String url = SpecadorVhdlLinkResolver.getInstance().getLinkToElement(
                (RfNamedElement)element,
                ".rst", 
                "#");
        if (url.isEmpty()) {
            return "";
        }
        // Any anchor is cut off so that the path names a file, so "lib/fifo.rst#rtl" becomes
        // "lib/fifo.rst".
        if (url.contains("#")) {
            url = url.substring(0, url.indexOf("#"));
        }
        // The result is prefixed with the output path and a "source" folder, for example
        // "/doc/source/lib/fifo.rst".
        return getModel().getOutputPath() + File.separator + "source" + File.separator + url;
    }

    @Override
    public String getFullNameLabel(IRfNamedElement element) {
        // Returns the hash of the full name label in hexadecimal, not the label itself. A null
        // label hashes to 0 and gives "0".
        return Integer.toHexString(Objects.hashCode(element.getFullNameLabel()));
    }

    @Override
    public SpecadorModel getModel() {
        return model;
    }

    @Override
    public void setModel(SpecadorModel model) {
        // The resolver singleton gets the model first, so links resolve against the same model
        // this contributor uses.
        SpecadorVhdlLinkResolver.getInstance().setModel(model);
        this.model = model;
    }

    @Override
    public SpecadorMarkdownWrapper getElementsAndComments(IRfNamedElement element, Map<String, String> comments) {
        // Each supported kind adds a title and then its sections in a fixed order, each list
        // passed with its heading. The wrappers are built on the model field, and unsupported
        // kinds return null.
        SpecadorMarkdownWrapper markdownWrapper = new SpecadorMarkdownWrapper();
        if (element instanceof RfEntity) {
            EntityWrapper ew = new EntityWrapper(model, (RfEntity)element);
            markdownWrapper.addTitle(
                    ew.getMarkdownHeaderName(),
                    comments);
            insertMarkdownHeader(markdownWrapper, comments, ew.getGenerics(), "Generics");
            insertMarkdownHeader(markdownWrapper, comments, ew.getPorts(), "Ports");
            insertMarkdownHeader(markdownWrapper, comments, ew.getTypes(), "Types");
            insertMarkdownHeader(markdownWrapper, comments, ew.getFunctions(), "Functions");
            insertMarkdownHeader(markdownWrapper, comments, ew.getProcedures(), "Procedures");
        } else if (element instanceof RfArchitecture) {
            ArchitectureWrapper aw = new ArchitectureWrapper(model, (RfArchitecture)element);
            markdownWrapper.addTitle(
                    aw.getMarkdownHeaderName(),
                    comments);
            insertMarkdownHeader(markdownWrapper, comments, aw.getTypes(), "Types");
            insertMarkdownHeader(markdownWrapper, comments, aw.getFunctions(), "Functions");
            insertMarkdownHeader(markdownWrapper, comments, aw.getProcedures(), "Procedures");
            insertMarkdownHeader(markdownWrapper, comments, aw.getProcesses(), "Processes");
            insertMarkdownHeader(markdownWrapper, comments, aw.getRecords(), "Records");
        } else if (element instanceof RfPackage) {
            PackageWrapper pw = new PackageWrapper(model, (RfPackage)element);
            markdownWrapper.addTitle(
                    pw.getMarkdownHeaderName(),
                    comments);
            insertMarkdownHeader(markdownWrapper, comments, pw.getConstants(), "Constants");
            insertMarkdownHeader(markdownWrapper, comments, pw.getTypes(), "Types");
            insertMarkdownHeader(markdownWrapper, comments, pw.getFunctions(), "Functions");
            insertMarkdownHeader(markdownWrapper, comments, pw.getProcedures(), "Procedures");
            insertMarkdownHeader(markdownWrapper, comments, pw.getRecords(), "Records");
        } else if (element instanceof RfComponent) {
            ComponentWrapper cw = new ComponentWrapper(model, (RfComponent)element);
            markdownWrapper.addTitle(
                    cw.getMarkdownHeaderName(),
                    comments);
            insertMarkdownHeader(markdownWrapper, comments, cw.getGenerics(), "Generics");
            insertMarkdownHeader(markdownWrapper, comments, cw.getPorts(), "Ports");
        } else {
            return null;
        }
        return markdownWrapper;
    }

}
