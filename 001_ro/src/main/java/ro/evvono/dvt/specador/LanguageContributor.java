/*
 * Keeps one static table from language kind to its documentation contributor, filled when the
 * class loads with the Verilog, VHDL and e implementations. init hands the same model to every
 * registered contributor. get looks up a contributor by kind and yields null for a kind that has
 * no entry.
 */
package ro.evvono.dvt.specador;

import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.specador.Contributor;

public enum LanguageContributor {
	INSTANCE;

	private final static Map<LanguageKind, ISpecadorContributor> contributors = new EnumMap<LanguageKind, ISpecadorContributor>(
			LanguageKind.class);

	static {
		
		LanguageContributor.contributors.put(LanguageKind.VLOG, new Contributor());
		LanguageContributor.contributors.put(LanguageKind.VHDL, new ro.evvono.vhdldt.specador.Contributor());
		LanguageContributor.contributors.put(LanguageKind.E, new ro.evvono.edt.specador.Contributor());
	}
	
	public static void init(SpecadorModel model) {
		contributors.forEach((key, value) -> value.setModel(model));
	}

	public static ISpecadorContributor get(LanguageKind kind) {
		return contributors.get(kind);
	}
}
