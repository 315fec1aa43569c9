/*
 * Adapts the Verilog/SystemVerilog reflection model to the Specador documentation generator: it
 * picks libraries, macros, covergroups, assertions and UVM test classes, and wraps them or turns
 * them into links, paths and markdown sections. Most queries first check the model's Verilog
 * nature and export flags, then narrow results to the libraries, modules, interfaces and packages
 * the user selected. The SpecadorModel passed to setModel is stored here and also handed to the
 * shared link resolver, so setModel must run before the wrapper, link, URL and filter methods.
 * Paths built here follow a libraries/<lib>/{modules,interfaces,packages,classes} layout with
 * nested classes as further folders.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IAssertWrapper;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.specador.templates.SpecadorMarkdownWrapper;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Verilog contributor that Specador reaches through the ISpecadorContributor interface; it holds
 * one model at a time, so one instance serves one export or preview at a time.
 */
public class Contributor implements ISpecadorContributor {

    /**
     * Model from the last setModel call; it is null until then, and wrappers, name filters and URL
     * building all read it.
     */
    private SpecadorModel model;

    @Override
    public List<ILibraryWrapper> getLibraries(final SpecadorModel model) {
        // Projects without the Verilog nature have no Verilog reflection project, so they yield no
        // libraries.
        if (!model.hasVlogNature()) {
            return Collections.emptyList();
        }
        return this.toLibraryWrappers(RfManager.getInstance().getVlogProject(model.getProject()));
    }

    @Override
    public List<ILibraryWrapper> getLibraries(final RfMixedLangProject mixedProject) {
        // Picks the Verilog part of a mixed-language project and casts it to the Verilog
        // reflection project type.
        return this.toLibraryWrappers((RfProject) mixedProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID));
    }

    /**
     * Wrappers are built with the stored model from setModel, not with the model argument of the
     * public callers.
     */
    private List<ILibraryWrapper> toLibraryWrappers(final RfProject rfProject) {
        // The library named "non-top-files" is always dropped, and so is any library that
        // shouldFilter rejects.
        return rfProject.getLibraries().stream()
                .filter(l -> !l.getName().equals("non-top-files"))
                .filter(l -> !this.shouldFilter(l))
                .map(l -> new LibraryWrapper(this.getModel(), l))
                .collect(Collectors.toList());
    }

    @Override
    public List<ILibraryWrapper> getSelectedLibraries(final SpecadorModel model) {
        // Returns libraries only when Verilog library export is enabled, keeping those whose
        // wrapper name appears in the model's selected library names.
        if (model.hasVlogNature() && model.isExportVlogLibraries()) {
            return this.getLibraries(model).stream()
                    .filter(w -> model.getVlogLibraries().contains(w.getName()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<String> getPackages(final IProject project) {
        // Collects package names from the project's package list; a null list gives an empty
        // result, not null.
        final List<RfPackage> packages = RfManager.getInstance().getVlogProject(project).getAllPackages(false);
        List<String> packageNames = new ArrayList<>();
        if (packages != null) {
            for (final RfPackage pkg : packages) {
                packageNames.add(pkg.getName());
            }
        } else {
            packageNames = new ArrayList<>();
        }
        return packageNames;
    }

    /**
     * Decides by the nearest enclosing library, module, interface or package, walking up scopes
     * from the element itself; the first such scope found settles the answer and the outer ones
     * are never checked.
     */
    private boolean isInSelectedScope(final RfNamedElement element,
                                      final List<RfNamedElement> selectedLibs,
                                      final Set<String> selectedModules,
                                      final Set<String> selectedInterfaces,
                                      final Map<String, Set<String>> selectedPackages) {
        RfNamedElement scope = element;
        while (scope != null) {
            if (scope instanceof RfLibrary) {
                // Libraries are compared as reflection objects against the selected library
                // elements, not by name.
                return selectedLibs.contains(scope);
            } else if (scope instanceof RfModule) {
                // Modules and interfaces are checked by the name of their enclosing library only,
                // so selecting one module or interface set entry admits every module or interface
                // in that library.
                return selectedModules.contains(scope.getEnclosingLibrary().getName());
            } else if (scope instanceof RfInterface) {
                return selectedInterfaces.contains(scope.getEnclosingLibrary().getName());
            } else if (scope instanceof RfPackage) {
                // Packages must be listed under their own library's name; a package named p in
                // library a is outside the scope if only library b lists p.
                if (selectedPackages.containsKey(scope.getEnclosingLibrary().getName()) &&
                        selectedPackages.get(scope.getEnclosingLibrary().getName()).contains(scope.getName())) {
                    return true;
                }
                return false;
            } else {
                // Any other scope, such as a class or function, defers to its enclosing scope;
                // reaching a null scope means no deciding scope was found, so the element is out
                // of scope.
                scope = scope.getEnclosingScope();
            }
        }
        return false;
    }

    private boolean isMacroInSelectedScope(final VlogMacroInfo macro,
                                           final List<RfNamedElement> selectedLibs,
                                           final Set<String> selectedModules,
                                           final Set<String> selectedInterfaces,
                                           final Map<String, Set<String>> selectedPackages) {
        // Macros without a file instance cannot be placed in any scope and are always kept.
        if (macro.getFileInstance() == null) {
            return true;
        }
        // Otherwise scope is judged from the semantic scope of the file that defines the macro.
        return this.isInSelectedScope(macro.getFileInstance().getSemanticScope(), selectedLibs, selectedModules, selectedInterfaces, selectedPackages);
    }

    /**
     * Shared pipeline for the four macro queries; macroFilter picks the macro category and
     * everything else is the same.
     */
    private List<IFreeMarkerWrapper> getFilteredMacroWrappers(
            final SpecadorModel model,
            final Predicate<VlogMacroInfo> macroFilter) {
        final IProject project = model.getProject();
        if (project == null) {
            return Collections.emptyList();
        }
        // Selected library elements are computed once per call so each macro's scope test reuses
        // them.
        final List<RfNamedElement> selectedLibs = this.getSelectedLibraries(model)
                .stream()
                .map(w -> (RfNamedElement) w.getNamedElement())
                .collect(Collectors.toList());
        final Set<String> selectedModules = model.getVlogModules();
        final Set<String> selectedInterfaces = model.getVlogInterfaces();
        final Map<String, Set<String>> selectedPackages = model.getVlogPackagesByLibrary();
        // Holds names seen so far; the dedup filter below depends on the stream running
        // sequentially.
        final Set<String> seenMacroNames = new HashSet<>();
        // Filters run in order: name filter, category, scope, then name dedup, so only macros that
        // passed the earlier filters take part in dedup and the first one with a given name wins.
        return RfManager.getInstance().getVlogProject(project).getAllMacros().stream()
                .filter(m -> !this.shouldFilter(m))
                .filter(macroFilter::test)
                .filter(m -> this.isMacroInSelectedScope(m, selectedLibs, selectedModules, selectedInterfaces, selectedPackages))
                .filter(m -> seenMacroNames.add(m.getName()) && !m.isPredefined())
                .map(m -> new MacroWrapper(this.getModel(), m))
                .collect(Collectors.toList());
    }

    @Override
    public List<IFreeMarkerWrapper> getDefinedControlDefines(final SpecadorModel model) {
        if (model.hasVlogNature() && model.isExportVlogControlDefines()) {
            // Control defines share the macro export flag gate but select macros the parser marks
            // as defined config macros.
            return this.getFilteredMacroWrappers(model, VlogMacroInfo::isDefinedConfigMacro);
        }
        return Collections.emptyList();
    }

    @Override
    public List<IFreeMarkerWrapper> getUndefinedControlDefines(final SpecadorModel model) {
        if (model.hasVlogNature() && model.isExportVlogControlDefines()) {
            return this.getFilteredMacroWrappers(model, VlogMacroInfo::isUndefConfigMacro);
        }
        return Collections.emptyList();
    }

    @Override
    public List<IFreeMarkerWrapper> getDefines(final SpecadorModel model) {
        if (model.hasVlogNature() && model.isExportVlogMacros()) {
            // Plain defines are gated by the macro export flag rather than the control-define
            // flag.
            return this.getFilteredMacroWrappers(model, VlogMacroInfo::isReplacementMacro);
        }
        return Collections.emptyList();
    }

    @Override
    public List<IFreeMarkerWrapper> getIfndefGuards(final SpecadorModel model) {
        if (model.hasVlogNature() && model.isExportVlogIfndefGuards()) {
            // Include guards have their own export flag.
            return this.getFilteredMacroWrappers(model, VlogMacroInfo::isIfndefGuard);
        }
        return Collections.emptyList();
    }

    /**
     * Finds UVM test classes that act as verification tops: first every factory object, then those
     * instantiated inside another object are removed, then only test or root objects whose class
     * qualifies are kept.
     */
    @Override
    public List<IRfNamedElement> getVerificationTops(final SpecadorModel model) {
        if (!model.hasVlogNature()) {
            return Collections.emptyList();
        }
        final IProject project = model.getProject();
        if (project == null) {
            return Collections.emptyList();
        }
        // Without a factory, or with an empty one, there is nothing to inspect.
        final RfXvmFactory factory = RfVHUtils.getXvmFactory(project);
        if (factory == null || factory.isEmpty()) {
            return Collections.emptyList();
        }
        // Identity-based sets, so two distinct objects that compare equal are still tracked
        // separately.
        final Set<RfXvmObject> childs = Collections.newSetFromMap(new IdentityHashMap<>());
        final Set<RfXvmObject> tops = Collections.newSetFromMap(new IdentityHashMap<>());
        tops.addAll(factory.getObjects());

        if (tops.isEmpty()) {
            return Collections.emptyList();
        }

        // Objects instantiated inside another object (other than tests and roots) are not tops
        for (RfXvmObject topObject : tops) {
            // For example, if test_a instantiates env_b, env_b goes into childs and stops being a
            // top, while a child of type TEST or ROOT stays a candidate.
            for (RfXvmObjectInstance ch : RfXvmFactory.getChildInstances(topObject)) {
                final RfXvmObject obj = ch.getObject();
                if (!RfXvmBase.Type.TEST.equals(RfXvmFactory.getObjectType(obj)) && !RfXvmBase.Type.ROOT.equals(RfXvmFactory.getObjectType(obj))) {
                    childs.add(obj);
                }
            }
        }
        // Removal happens after the scan so the tops set is not changed while it is being
        // iterated.
        for (RfXvmObject child : childs) {
            tops.remove(child);
        }

        final List<IRfNamedElement> verificationTops = new ArrayList<>();

        for (final RfXvmObject topObject : tops) {
            // Only test and root objects remain candidates past this point.
            if (!RfXvmBase.Type.TEST.equals(RfXvmFactory.getObjectType(topObject)) && !RfXvmBase.Type.ROOT.equals(RfXvmFactory.getObjectType(topObject))) {
                continue;
            }
            final RfClass cls = topObject.getRfClass();
            // The class must derive from uvm_test, and uvm_test itself is excluded, so only user
            // test classes are reported.
            if (cls == null || !cls.isSubClass("uvm_test", false) || "uvm_test".equals(cls.getName())) {
                continue;
            }
            // Library and package checks use the stored model's selections, not the model
            // argument.
            if (!this.getModel().getVlogLibraries().contains(cls.getEnclosingLibrary().getName())) {
                continue;
            }
            // Classes outside any package skip the package check and need only a selected library.
            if (cls.getEnclosingPackage() != null && !this.getModel().getVlogPackages().contains(cls.getEnclosingPackage().getName())) {
                continue;
            }
            if (this.shouldFilter(cls)) {
                continue;
            }
            verificationTops.add(cls);
        }
        return verificationTops;
    }

    @Override
    public List<IAssertWrapper> getAssertions(final IProject project) {
        if (project == null) {
            return Collections.emptyList();
        }
        // Lists every assert or expect in the project apart from those inside encrypted regions;
        // this query is not gated by export flags or scope selection.
        return Arrays.asList(RfManager.getInstance().getVlogProject(project).getAllAssertExpects())
                .stream()
                .filter(a -> !a.isInsideEncrypted())
                .map(a -> new AssertWrapper(this.getModel(), a))
                .collect(Collectors.toList());
    }

    @Override
    public List<IFreeMarkerWrapper> getCovergroups(final SpecadorModel model) {
        if (model.hasVlogNature() && model.isExportVlogCovergroups()) {
            if (model.getProject() == null) {
                return Collections.emptyList();
            }
            final List<RfNamedElement> selectedLibs = this.getSelectedLibraries(model)
                    .stream()
                    .map(w -> (RfNamedElement) w.getNamedElement())
                    .collect(Collectors.toList());
            final Set<String> selectedModules = model.getVlogModules();
            final Set<String> selectedInterfaces = model.getVlogInterfaces();
            final Map<String, Set<String>> selectedPackages = model.getVlogPackagesByLibrary();
            // Covergroups are taken only when declared directly in a class, then checked against
            // the name filter and the selected scope starting from the covergroup itself.
            return Arrays.asList(RfManager.getInstance().getVlogProject(model.getProject()).getAllCovergroups())
                    .stream()
                    .filter(c -> c.getEnclosingScope() instanceof RfClass)
                    .filter(c -> !this.shouldFilter(c))
                    .filter(c -> this.isInSelectedScope(c, selectedLibs, selectedModules, selectedInterfaces, selectedPackages))
                    .map(c -> new CoverGroupWrapper(this.getModel(), c))
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    @Override
    public String getHyperlink(final IRfNamedElement elem) {
        if (!(elem instanceof RfNamedElement)) {
            return "";
        }
        final RfNamedElement namedElem = (RfNamedElement) elem;

        if (this.shouldFilter(namedElem)) {
            return "";
        }

        // Generate blocks get no link.
        if (namedElem instanceof RfGenerateBlock) {
            return "";
        }

        // Identity check against the sentinel class used for circular inheritance; it is not a
        // real element and gets no link.
        if (namedElem == RfClass.CIRCULAR_INHERITANCE) {
            return "";
        }

        // Asks the shared resolver for an HTML link with "#" as anchor separator.
        final String link = SpecadorVlogLinkResolver.getInstance().getLinkToElement(namedElem, ".html", "#");

        if (link.isEmpty()) {
            return "";
        } else {
            return link;
        }
    }

    /**
     * Builds libraries/<lib>-sv/modules/<name> with the platform separator; for module top in
     * library rtl on Unix this gives libraries/rtl-sv/modules/top, and non-modules give an empty
     * string.
     */
    @Override
    public String getDesignTopFile(final IRfDesignElement node) {
        if (!(node instanceof RfModule)) {
            return "";
        }

        final StringBuilder topFile = new StringBuilder();

        topFile.append("libraries")
                .append(File.separator)
                .append(this.getLibraryName(node))
                .append(File.separator);

        topFile.append("modules").append(File.separator)
                .append(node.getName());

        return topFile.toString();
    }

    /**
     * Unlike getDesignTopFile this always uses "/" separators.
     */
    @Override
    public String getVerificationTopPath(final IRfNamedElement node) {
        if (!(node instanceof RfClass)) {
            return "";
        }

        StringBuilder path = new StringBuilder();

        path.append("libraries/").append(this.getLibraryName(node) + "/");

        // An enclosing module wins over an enclosing package, and a class in neither goes under
        // "classes".
        if (node.getEnclosingScope(RfModule.class) != null) {
            path.append("modules/").append(node.getEnclosingScope(RfModule.class).getName());
        } else if (node.getEnclosingScope(RfPackage.class) != null) {
            path.append("packages/").append(((RfClass) node).getEnclosingPackage().getName());
        } else {
            path.append("classes");
        }

        // Adds the chain of enclosing classes without the class's own name; for class c nested in
        // b nested in a inside package p of library lib the result is
        // libraries/lib-sv/packages/p/a/b.
        final String classPath = this.getClassPath(node, false);

        if (!classPath.isEmpty()) {
            path.append("/").append(classPath);
        }

        return path.toString();
    }

    /**
     * Gives one "../" for each class enclosing this class; class c nested in b nested in a yields
     * "../../", and a top-level class yields "".
     */
    @Override
    public String getPathToUpperMostClass(final IRfNamedElement node) {
        if (!(node instanceof RfClass)) {
            return "";
        }

        final RfClass rfClass = (RfClass) node;
        final DVTStringBuilder path = new DVTStringBuilder();

        // The search starts from the class's enclosing scope so the class itself is not counted.
        RfClass upperClass = rfClass.getEnclosingScope().getEnclosingScope(RfClass.class);
        while (upperClass != null) {
            path.append("../");
            upperClass = upperClass.getEnclosingScope().getEnclosingScope(RfClass.class);
        }

        return path.toString();
    }

    /**
     * Joins enclosing class names with "/", outermost first, adding the class's own name only when
     * className is true.
     */
    @Override
    public String getClassPath(final IRfNamedElement node, final boolean className) {
        if (!(node instanceof RfClass)) {
            return "";
        }

        final DVTStringBuilder path = new DVTStringBuilder(className ? node.getName() : "");

        final RfClass rfClass = (RfClass) node;
        RfClass enclosing = rfClass.getEnclosingScope().getEnclosingScope(RfClass.class);
        while (enclosing != null) {
            // Prepending while walking outward puts the outermost class first: for c in b in a,
            // true gives a/b/c and false gives a/b/ before trimming.
            path.prepend(enclosing.getName() + "/");
            enclosing = enclosing.getEnclosingScope().getEnclosingScope(RfClass.class);
        }
        final String pathStr = path.toString();
        // Drops the trailing "/" that remains when the own name is omitted; a top-level class with
        // className false yields "".
        if (!pathStr.isEmpty() && !className) {
            return pathStr.substring(0, pathStr.length() - 1);
        } else {
            return pathStr;
        }
    }

    @Override
    public boolean isPublic(final IRfNamedElement elem) {
        final RfNamedElement element = (RfNamedElement) elem;
        // A comment block marked protected hides the element even when the language declares it
        // public.
        if (element.getCommentBlock() != null && element.getCommentBlock().isProtected()) {
            return false;
        }

        return element.isPublic();
    }

    /**
     * Returns true when any filter pattern matches the element's name or full name; with no
     * matchers nothing is filtered.
     */
    @Override
    public boolean isFilteredByName(final IRfNamedElement node) {
        final StringMatcher[] matchers = this.getModel().getFilterMatchers();
        if (matchers == null) {
            return false;
        }

        final RfNamedElement elem = (RfNamedElement) node;

        for (final StringMatcher matcher : matchers) {
            // Macros are also matched with a leading backtick, so a pattern written as a macro use
            // also filters the macro definition.
            if (elem instanceof VlogMacroInfo) {
                if (matcher.match("`" + elem.getName()) || matcher.match("`" + elem.getFullName())) {
                    return true;
                }
            }
            if (matcher.match(elem.getName()) || matcher.match(elem.getFullName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getParserPath(final IRfNamedElement elem) {
        // Non-macros use the interface default; macros report their defining file's parser path,
        // or "" when the file or path is unknown.
        if (!(elem instanceof VlogMacroInfo)) {
            return ISpecadorContributor.super.getParserPath(elem);
        }
        final VlogMacroInfo macro = (VlogMacroInfo) elem;
        if (macro.getFileInstance() == null || macro.getFileInstance().getParserPath() == null) {
            return "";
        } else {
            return macro.getFileInstance().getParserPath().path;
        }
    }

    @Override
    public IDesignInstanceWrapper getInstance(final IRfDesignElement node, final ElementPath parent, final String name) {
        return new InstanceWrapper(this.getModel(), node, parent, name);
    }

    @Override
    public String getKind(final IRfNamedElement element) {
        // Spaces in the kind name become hyphens, so a kind named "some kind" yields "some-kind".
        return RfKind.of(element).getName().replace(" ", "-");
    }

    @Override
    public String getFullNameLabel(final IRfNamedElement element) {
        // Label is the hex form of the full name's hash code; a null full name hashes to 0 and
        // yields "0".
        return Integer.toHexString(Objects.hashCode(((RfNamedElement) element).getFullName()));
    }

    /**
     * Builds a URL-like path: separator, output folder, libraries/<library name>/ and then a
     * kind-specific tail ending in "/"; kinds other than module, interface and class give "".
     */
    @Override
    public String getURL(final IRfNamedElement element) {
        final RfNamedElement elem = (RfNamedElement) element;
        final SpecadorModel model = this.getModel();
        if (model == null) {
            return "";
        }
        final StringBuilder url = new StringBuilder(File.separator);

        url.append(model.getOutputFolderName())
                .append(File.separator);

        // Uses the raw library name here, without the "-sv" suffix that getLibraryName adds.
        url.append("libraries/")
                .append(elem.getEnclosingLibrary().getName())
                .append(File.separator);

        if (elem instanceof RfModule) {
            // Modules and interfaces get only the kind folder, without their own name.
            url.append("modules/");
        } else if (elem instanceof RfInterface) {
            url.append("interfaces/");
        } else if (elem instanceof RfClass) {
            // Package is checked before enclosing module here, the reverse of
            // getVerificationTopPath.
            if (elem.getEnclosingPackage() != null) {
                url.append("packages/")
                        .append(elem.getEnclosingPackage().getName())
                        .append("/");
            } else if (elem.getEnclosingScope(RfModule.class) != null) {
                url.append("modules/")
                        .append(elem.getEnclosingScope(RfModule.class).getName())
                        .append("/");
            } else {
                url.append("classes/");
            }

            // The class path comes from the registered Verilog contributor, giving enclosing class
            // names without the class's own name.
            url.append(LanguageContributor.get(LanguageKind.VLOG).getClassPath(elem, false))
                    .append("/");
        } else {
            return "";
        }

        return url.toString();
    }

    @Override
    public IFreeMarkerWrapper getWrapper(final IRfNamedElement element) {
        // Only classes, interfaces and modules get wrappers; any other element gives null,
        // matching isValidForHTMLPreview.
        if (element instanceof RfClass) {
            return new ClassWrapper(this.getModel(), (RfClass) element);
        } else if (element instanceof RfInterface) {
            return new InterfaceWrapper(this.getModel(), (RfInterface) element);
        } else if (element instanceof RfModule) {
            return new ModuleWrapper(this.getModel(), (RfModule) element);
        } else {
            return null;
        }
    }

    @Override
    public boolean isValidForHTMLPreview(final IRfNamedElement node) {
        return node instanceof RfClass || node instanceof RfInterface || node instanceof RfModule;
    }

    @Override
    public void addSpecadorPreviewListenerToBuildListeners() {
        // Registers the shared preview listener for build events; calls should be paired with the
        // removal below so the listener is not left registered.
        BuildEventManager.getInstance().addListener(SpecadorPreviewListener.INSTANCE);
    }

    @Override
    public void removeSpecadorPreviewListenerFromBuildListeners() {
        BuildEventManager.getInstance().removeListener(SpecadorPreviewListener.INSTANCE);
    }

    @Override
    public String getFullPath(final IRfNamedElement elem) {
        if (!(elem instanceof RfNamedElement)) {
            return "";
        }
        // Uses the reStructuredText link form and drops everything from the first "#", so a link
        // a.rst#b yields <output>/source/a.rst.
        final String link = SpecadorVlogLinkResolver.getInstance().getLinkToElement((RfNamedElement) elem, ".rst", "#");

        if (link.isEmpty()) {
            return "";
        } else {
            return this.getModel().getOutputPath() + File.separator
                    + "source"
                    + File.separator
                    + (link.contains("#") ? link.substring(0, link.indexOf("#")) : link);
        }
    }

    @Override
    public String getLibraryName(final IRfNamedElement elem) {
        // Elements without a library fall under "work-sv"; others get their library name plus
        // "-sv", so lib becomes lib-sv.
        if (elem.getEnclosingLibrary() == null) {
            return "work-sv";
        } else {
            return elem.getEnclosingLibrary().getName() + "-sv";
        }
    }

    @Override
    public int getNumberOfClassesWithInner(IRfNamedElement node) {
        // Non-classes count as zero.
        if (!(node instanceof RfClass)) {
            return 0;
        }
        final RfClass rfClass = (RfClass) node;
        final List<RfClass> inners = rfClass.getLocalMembers(RfClass.class);
        if (inners == null || inners.isEmpty()) {
            // A class with no inner classes counts as one.
            return 1;
        }
        return 1 + inners.stream()
                .filter(c -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(c))
                .mapToInt(c -> this.getNumberOfClassesWithInner(c)).sum();
    }

    @Override
    public SpecadorModel getModel() {
        return this.model;
    }

    @Override
    public void setModel(final SpecadorModel model) {
        // The resolver is a shared singleton, so it is updated here so links built by getHyperlink
        // and getFullPath follow the same model as this contributor.
        SpecadorVlogLinkResolver.getInstance().setModel(model);
        this.model = model;
    }

    @Override
    public boolean isValidForTemplate(final IRfNamedElement element) {
        // Packages can have a template but not an HTML preview; these are the four kinds
        // getElementsAndComments handles.
        return this.isValidForHTMLPreview(element) || element instanceof RfPackage;
    }

    @Override
    public SpecadorMarkdownWrapper getElementsAndComments(final IRfNamedElement element, final Map<String, String> commentMap) {
        final SpecadorMarkdownWrapper markdownParams = new SpecadorMarkdownWrapper();
        if (element instanceof RfModule) {
            // Uses the stored model field, the same value getModel returns.
            final ModuleWrapper moduleWrapper = new ModuleWrapper(model, (RfModule) element);
            // The order of these calls sets the order of sections in the markdown output.
            markdownParams.addTitle(moduleWrapper.getMarkdownHeaderName(), commentMap);
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getParameters(), "Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getLocalparams(), "Local Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getPorts(), "Ports");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getVariables(), "Variables");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getTypeAliases(), "Typedefs");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getAssertions(), "Assertions");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getStructTypeAliases(), "Structs");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getAlwaysBlocks(), "Always Blocks");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getClockingBlocks(), "Clocking Blocks");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getEvents(), "Events");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getFunctions(), "Functions");
            this.insertMarkdownHeader(markdownParams, commentMap, moduleWrapper.getTasks(), "Tasks");
        } else if (element instanceof RfInterface) {
            final InterfaceWrapper interfaceWrapper = new InterfaceWrapper(model, (RfInterface) element);
            markdownParams.addTitle(interfaceWrapper.getMarkdownHeaderName(), commentMap);
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getParameters(), "Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getLocalparams(), "Local Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getPorts(), "Ports");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getVariables(), "Variables");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getAssertions(), "Assertions");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getModports(), "Modports");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getClockingBlocks(), "Clocking Blocks");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getEvents(), "Events");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getFunctions(), "Functions");
            this.insertMarkdownHeader(markdownParams, commentMap, interfaceWrapper.getTasks(), "Tasks");
        } else if (element instanceof RfClass) {
            // Classes also list inherited variables, functions and tasks next to their own
            // members.
            final ClassWrapper classWrapper = new ClassWrapper(model, (RfClass) element);
            markdownParams.addTitle(classWrapper.getMarkdownHeaderName(), commentMap);
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getParameters(), "Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getLocalparams(), "Local Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getVariables(), "Variables");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getInheritedVariables(), "Inherited Variables");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getConstraints(), "Constraints");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getPureTypeAliases(), "Typedefs");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getAssertions(), "Assertions");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getConstructors(), "Constructors");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getEnumTypeAliases(), "Enums");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getStructTypeAliases(), "Structs");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getCoverGroups(), "Covergroups");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getEvents(), "Events");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getFunctions(), "Functions");
            // The string argument picks which inherited member group is returned.
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getInheritedMisc("functions"), "Inherited Functions");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getTasks(), "Tasks");
            this.insertMarkdownHeader(markdownParams, commentMap, classWrapper.getInheritedMisc("tasks"), "Inherited Tasks");
        } else if (element instanceof RfPackage) {
            // Packages add DPI export and import sections that the other kinds lack.
            final PackageWrapper packageWrapper = new PackageWrapper(model, (RfPackage) element);
            markdownParams.addTitle(packageWrapper.getMarkdownHeaderName(), commentMap);
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getParameters(), "Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getLocalParameters(), "Local Parameters");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getVariables(), "Variables");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getEnums(), "Enums");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getStructs(), "Structs");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getTypedefs(), "Typedefs");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getEvents(), "Events");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getFunctions(), "Functions");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getDPIExports(), "DPI Exports");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getDPIImports(), "DPI Imports");
            this.insertMarkdownHeader(markdownParams, commentMap, packageWrapper.getTasks(), "Tasks");
        } else {
            return null;
        }
        return markdownParams;
    }
}
