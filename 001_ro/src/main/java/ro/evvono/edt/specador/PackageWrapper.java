/*
 * Represents a package through a representative struct, whose name is used as the package name,
 * and lists the package's structs, units, sequences and scalar types. The three struct lists share
 * filterStructs, which searches all of the project's structs. It keeps those whose package name
 * equals the representative's name, that pass the given predicate, whose module exists and is not
 * defined in test, and that the E language contributor does not filter; each kept struct is
 * wrapped as a UnitWrapper. Scalars instead come from the representative's own types.
 * getNumberOfClasses counts structs with the same package, module and contributor filters but no
 * kind predicate.
 */
package ro.evvono.edt.specador;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IPackageWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;

public class PackageWrapper extends Wrapper implements IPackageWrapper {

	RfStruct representative;
	private RfProject project;

	public PackageWrapper(SpecadorModel model, RfStruct representative, RfProject project) {
		super(model, representative);
		this.representative = representative;
		this.project = project;
	}

	@Override
	public String getPackageName() {
		return representative.getName();
	}

	private List<IFreeMarkerWrapper> filterStructs(Predicate<RfStruct> predicate) {
		// The package match is an exact string comparison. Structs with a null module are dropped
		// before isDefinedInTest is called on them.
		Stream<RfStruct> stream = project.getAllStructs().stream()
				.filter(struct -> struct.getPackageName().equals(representative.getName())).filter(predicate)
				.filter(struct -> (struct.getModule() != null && !struct.getModule().isDefinedInTest()));

		return stream.filter(struct -> !LanguageContributor.get(LanguageKind.E).shouldFilter(struct))
				.map(struct -> (IFreeMarkerWrapper) new UnitWrapper(getModel(),struct)).collect(Collectors.toList());
	}

	@Override
	public List<IFreeMarkerWrapper> getStructs() {
		// Plain structs are those that are neither units nor sequences.
		return filterStructs(struct -> !struct.isUnit() && !struct.isSequence());
	}

	@Override
	public List<IFreeMarkerWrapper> getUnits() {
		return filterStructs(struct -> struct.isUnit());
	}

	@Override
	public List<IFreeMarkerWrapper> getSequences() {
		return filterStructs(struct -> struct.isSequence());
	}

	@Override
	public List<IFreeMarkerWrapper> getScalars() {
		Stream<RfType> stream = representative.getTypes().stream();

		// Only RfScalarType entries are kept, so the cast in the final map cannot fail. They are
		// also filtered by module and by the E contributor, like the structs.
		return stream.filter(type -> type instanceof RfScalarType)
				.filter(type -> (type.getModule() != null && !type.getModule().isDefinedInTest()))
				.filter(type -> !LanguageContributor.get(LanguageKind.E).shouldFilter(type))
				.map(type -> (IFreeMarkerWrapper) new ScalarWrapper(getModel(), (RfScalarType) type)).collect(Collectors.toList());
	}

	@Override
	public int getNumberOfClasses() {
		Stream<RfStruct> stream = project.getAllStructs().stream()
				.filter(s -> s.getPackageName().equals(representative.getName()));

		// Counts every kind of struct together; the long count is narrowed to int.
		long nr = stream.filter(s -> s.getModule() != null && !s.getModule().isDefinedInTest())
				.filter(s -> !LanguageContributor.get(LanguageKind.E).shouldFilter(s)).count();

		return (int) nr;
	}

}
