package ro.evvono.dvt.typeparametersinfo;

import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.vlogdt.typeparametersinfo.VlogTypeParametersInfoContributor;

/**
 * The type parameter contributors by language.
 */
public class TypeParametersInfoContributor {

	public static final TypeParametersInfoContributor INSTANCE = new TypeParametersInfoContributor();

	/**
	 * Filled once in the constructor and not changed afterwards; only LanguageKind.VLOG is
	 * present.
	 */
	private final Map<LanguageKind, ITypeParametersInfoContributor> contributors = new EnumMap<>(LanguageKind.class);

	private TypeParametersInfoContributor() {
		contributors.put(LanguageKind.VLOG, new VlogTypeParametersInfoContributor());
	}

	/**
	 * @return the contributor of the language, or null if it has none
	 */
	public ITypeParametersInfoContributor get(LanguageKind languageKind) {
		return languageKind == null ? null : contributors.get(languageKind);
	}
}
