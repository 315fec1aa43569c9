package ro.evvono.dvt.ui.custompragma;

public class TranslatePragma extends CustomPragma {
	public TranslatePragma(String prefix) {
		super("", prefix + " translate_off", prefix + " translate_on", true, true, "210;210;210", false);
	}

	private static final long serialVersionUID = 1L;
}
