/*
 * Connects the documentation generator to the e language model. It answers the generator's queries
 * about packages, links, paths and names. It also gathers packages, macros, covergroups, checks,
 * tests and verification tops from the project's reflection model, wrapping each element for the
 * templates. The model passed to setModel is shared with the link resolver singleton and read by
 * most queries, so it has to be set before links, paths or wrappers are requested. Most collecting
 * methods are gated by the model's E nature and export flags and restricted to the packages
 * selected in the model.
 */
package ro.evvono.edt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IPackageWrapper;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.specador.templates.ITestWrapper;
import ro.evvono.dvt.specador.templates.SpecadorMarkdownWrapper;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.views.EVHTopUnitContributor;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Contributor class for the Specador
 * 
 */
public class Contributor implements ISpecadorContributor {

	/**
	 * Set through setModel and null until then; getURL returns an empty string in that case.
	 */
	private SpecadorModel model;

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public SpecadorModel getModel() {
		return model;
	}
	@Override
	public void setModel(SpecadorModel model) {
		// The resolver is a singleton, so setting the model here makes every link it builds use
		// this same model.
		SpecadorELinkResolver.getInstance().setModel(model);
		this.model = model;
	}

	@Override
	public List<String> getPackages(IProject project) {
		List<String> packages = new ArrayList<>();
		
		Collection<RfStruct> projectPackages = RfManager.getInstance().getRfProject(project).getAllPackages();
		
		for (RfStruct struct : projectPackages) {
			Collection<RfType> types = struct.getTypes();
			
			if (types.isEmpty())
				continue;
			
			boolean hasRealType = false;
			
			for (RfType type : types) {
				if (!type.isPredefined()) {
					hasRealType = true;
					break;
				}
			}
			
			if (hasRealType)
				packages.add(struct.getName());
		}

		return packages;
	}

	@Override
	public List<String> getPackages(RfMixedLangProject project) {
		// Delegates to the E single-language part of a mixed-language project. The cast assumes
		// that part is an RfProject.
		return getPackages(((RfProject) project.getSingleLangProject(LanguageKind.E.NATURE_ID)).getProject());
	}

	@Override
	public String getFullNameLabel(IRfNamedElement e) {
		// Produces a short hex id from the hash of the element's full name label; for example,
		// hash 255 gives "ff". A null label hashes to 0 and gives "0", and different labels can
		// share an id.
		return Integer.toHexString(Objects.hashCode(e.getFullNameLabel()));
	}

	@Override
	public String getVerificationTopPath(IRfNamedElement e) {
		// Only structs have a verification path, of the form packages/<package name>; anything
		// else gives an empty string.
		if (!(e instanceof RfStruct))
			return "";

		return new StringBuilder("packages/").append(((RfStruct) e).getPackageName()).toString();
	}
	
	@Override
	public String getPackageName(IRfNamedElement e) {
		if (!(e instanceof RfStruct))
			return "";
				
		return ((RfStruct) e).getPackageName();
	}

	@Override
	public String getHyperlink(IRfNamedElement e) {
		if (!(e instanceof RfNamedElement))
			return "";
		
		if (e instanceof RfPredefinedStruct)
			return "";
		
		RfNamedElement element = (RfNamedElement) e;
		
		if (shouldFilter(element))
			return "";
		
		if (element instanceof RfPredefinedScalar)
			return "";

		SpecadorELinkResolver resolver = SpecadorELinkResolver.getInstance();

		String link = resolver.getLinkToElement(element, ".html", "#");

		if (link.isEmpty())
			return "";

		return link;
	}

	@Override
	public String getFullPath(IRfNamedElement e) {
		if (!(e instanceof RfNamedElement))
			return "";
		
		SpecadorELinkResolver resolver = SpecadorELinkResolver.getInstance();

		String link = resolver.getLinkToElement((RfNamedElement) e, ".rst", "#");
		
		if (link.isEmpty())
			return "";
		
		if (link.contains("#"))
			link = link.substring(0, link.indexOf("#"));
			
		return new StringBuilder(String.valueOf(model.getOutputPath())).append(File.separator).append("source").append(File.separator).append(link).toString();		
	}

	@Override
	public boolean isValidForHTMLPreview(IRfNamedElement el) {
		if (el instanceof RfStruct)
			return true;

		return false;
	}

	@Override
	public void addSpecadorPreviewListenerToBuildListeners() {
		BuildEventManager.getInstance().addListener(SpecadorPreviewListener.INSTANCE);
	}

	@Override
	public void removeSpecadorPreviewListenerFromBuildListeners() {
		BuildEventManager.getInstance().removeListener(SpecadorPreviewListener.INSTANCE);
	}

	@Override
	public SpecadorMarkdownWrapper getElementsAndComments(IRfNamedElement element, Map<String, String> parameters) {
		if (!(element instanceof RfStruct))
			return null;
		
		if (model.getEdtPackages().contains(element.getName()))
			return null;
		
		SpecadorMarkdownWrapper md = new SpecadorMarkdownWrapper();
		UnitWrapper uw = new UnitWrapper(model, (RfStruct) element);
		
		md.addTitle(uw.getMarkdownHeaderName(), parameters);

		// The order of these calls sets the order of sections in the output.
		insertMarkdownHeader(md, parameters, uw.getSubtypes(), "Subtypes");
		insertMarkdownHeader(md, parameters, uw.getFields(), "Fields");
		insertMarkdownHeader(md, parameters, uw.getPorts(), "Ports");
		insertMarkdownHeader(md, parameters, uw.getChecks(), "Checks");
		insertMarkdownHeader(md, parameters, uw.getMethods(), "Methods");
		insertMarkdownHeader(md, parameters, uw.getExtendedMethods(), "Extended methods");
		insertMarkdownHeader(md, parameters, uw.getTCMs(), "TCMs");
		insertMarkdownHeader(md, parameters, uw.getExtendedTCMs(), "Extended TCMs");
		insertMarkdownHeader(md, parameters, uw.getEvents(), "Events");
		insertMarkdownHeader(md, parameters, uw.getExtendedEvents(), "Extended Events");

		return md;
	}
	
	@Override
	public boolean isFilteredByName(IRfNamedElement e) {
		StringMatcher[] matchers = getModel().getFilterMatchers();
		
		if (matchers == null)
			return false;
		
		RfNamedElement element = (RfNamedElement) e;
		
		for (StringMatcher matcher : matchers)
			if (matcher.match(element.getName()))
				return true;
		
		return false;
	}

	@Override
	public boolean isPublic(IRfNamedElement e) {
		return ((RfNamedElement) e).isPublic();
	}

	@Override
	public IDesignInstanceWrapper getInstance(IRfDesignElement instance, ElementPath path, String name) {
		return null;
	}

	@Override
	public List<IRfNamedElement> getVerificationTops(SpecadorModel model) {
		if (!model.hasEdtNature() || !model.isExportEdtPackages())
			return Collections.<IRfNamedElement> emptyList();

		final IProject project = model.getProject();
		
		if (project == null)
			return Collections.emptyList();

		return EVHTopUnitContributor.INSTANCE.getTops(RfManager.getInstance().getRfProject(project), false).values().stream()
				.filter(e -> model.getEdtPackages().contains(e.getPackageName()))
				.collect(Collectors.toList());
	}

	@Override
	public Map<String, List<IFreeMarkerWrapper>> getMacros(SpecadorModel model) {
		if (!model.hasEdtNature() || !model.isExportEdtMacros())
			return Collections.emptyMap();

		final IProject project = model.getProject();
		
		if (project == null)
			return Collections.emptyMap();
		
		LinkedList<RfMacro> nonPredefinedMacros = new LinkedList<>();
		HashSet<String> addedMacros = new HashSet<>();
		Map<String, List<IFreeMarkerWrapper>> macros = new LinkedHashMap<>();
		Set<String> packages = model.getEdtPackages();
		
		// The order of these checks matters. A name is recorded in addedMacros before the
		// preprocessing and package checks, so a macro rejected by those checks still blocks later
		// macros of the same name.
		for (RfMacro macro : RfManager.getInstance().getRfProject(project).getAllMacros(true, false)) {
			if (shouldFilter(macro))
				continue;
			
			// If macro is predefined, skip it
			if (macro.isPredefined())
				continue;
			
			// If macro has no module or is defined in a test, skip it
			if (macro.getModule() == null || macro.getModule().isDefinedInTest())
				continue;

			// If macro was already registered, skip it
			if (!addedMacros.add(macro.getName()))
				continue;

			// If the macro is a preprocessing one and is conditional, skip it
			if (macro.isPreprocessing() && !macro.isNotConditional())
				continue;

			// If macro's package is not in the list of packages, skip it. 
			if (macro.getModule() != null && packages.contains(macro.getModule().getPackageName()))
				nonPredefinedMacros.add(macro);
		}

		for (RfMacro macro : nonPredefinedMacros) {
				MacroWrapper macroWrapper = new MacroWrapper(getModel(), macro);

				if (macroWrapper.getType().isEmpty())
					continue;
				
				if (!macros.containsKey(macroWrapper.getType()))
					macros.put(macroWrapper.getType(), new LinkedList<>());
				
				macros.get(macroWrapper.getType()).add(macroWrapper);
		}

		return macros;
	}

	@Override
	public List<IPackageWrapper> getPackages(SpecadorModel model) {
		if (!model.hasEdtNature() || !model.isExportEdtPackages())
			return Collections.emptyList();

		final IProject project = model.getProject();
		
		if (project == null)
			return Collections.emptyList();

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		return rfProject.getAllPackages().stream()
				.filter(e -> !shouldFilter(e))
				.filter(e -> getModel().getEdtPackages().contains(e.getName()))
				.map(e -> new PackageWrapper(getModel(), e, rfProject))
				.collect(Collectors.toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getCovergroups(SpecadorModel model) {
		if (!model.hasEdtNature() || !model.isExportEdtCovergroups())
			return Collections.emptyList();

		final IProject project = model.getProject();
		
		if (project == null)
			return Collections.emptyList();
		
		final Set<String> packages = model.getEdtPackages();

		// Collects the events of all structs that have at least one cover item, keeping those that
		// are unfiltered and whose enclosing package is selected. The casts rely on
		// UnitWrapper.getEvents yielding EventWrapper instances.
		return RfManager.getInstance().getRfProject(project).getAllStructs().stream()
				.map(e -> new UnitWrapper(getModel(), e).getEvents())
				.flatMap(Collection::stream)
				.filter(m -> !((EventWrapper)m).getCoverItems().isEmpty())
				.filter(e -> !shouldFilter(((EventWrapper) e).event))
				.filter(e -> packages.contains(((EventWrapper)e).getEnclosingPackage()))
				.collect(Collectors.toList());
	}

	@Override
	public List<ITestWrapper> getTests(IProject project) {
		return RfManager.getInstance().getRfProject(project)
				.getAllTests().stream()
				.filter(e -> !shouldFilter(e))
				.map(e -> new TestWrapper(getModel(), e))
				.collect(Collectors.toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getChecks(SpecadorModel model) {
		if (!model.hasEdtNature() || !model.isExportEdtChecks())
			return Collections.<IFreeMarkerWrapper> emptyList();

		final IProject project = model.getProject();
		
		if (project == null)
			return Collections.emptyList();
		
		final Set<String> packages = model.getEdtPackages();

		// Gathers the checks of every struct through UnitWrapper and keeps the unfiltered ones
		// whose enclosing package is selected. The casts rely on UnitWrapper.getChecks yielding
		// CheckWrapper instances.
		return RfManager.getInstance().getRfProject(project).getAllStructs()
				.stream()
				.map(e -> new UnitWrapper(getModel(), e).getChecks())
				.flatMap(Collection::stream)
				.filter(e -> !shouldFilter(((CheckWrapper) e).element))
				.filter(m -> packages.contains(((CheckWrapper)m).getEnclosingPackage()))
				.collect(Collectors.toList());
	}

	@Override
	public IFreeMarkerWrapper getWrapper(IRfNamedElement element) {
		if (!(element instanceof RfStruct))
			return null;
		
		UnitWrapper uw = new UnitWrapper(getModel(), (RfStruct) element);
		
		if (!uw.getUnitType().isEmpty())
			return uw;

		return null;
	}

	@Override
	public String getKind(IRfNamedElement e) {
		// Turns the kind's name into a token by replacing spaces with hyphens; for example, "foo
		// bar" becomes "foo-bar".
		RfKind kind = RfKind.of(e);
		
		return kind.getName().replace(" ", "-");
	}

	@Override
	public String getURL(IRfNamedElement e) {
		RfNamedElement element = (RfNamedElement) e;
		
		SpecadorModel model = getModel();
		
		if (model == null)
			return "";
		
		StringBuilder result = new StringBuilder(File.separator);
		
		result.append(model.getOutputFolderName()).append(File.separator);

		if (element instanceof RfStruct) {
			result.append("packages/").append(((RfStruct) element).getPackageName()).append("/");
		} else {
			return "";
		}

		return result.toString();
	}
}
