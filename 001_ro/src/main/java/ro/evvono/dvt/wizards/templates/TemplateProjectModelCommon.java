/*
 * Owns one TemplateEngine shared by project and file template models; callers scan it through
 * getEngine before generate writes output and records the target path.
 */
package ro.evvono.dvt.wizards.templates;

/**
 * Class performing common operations between project and file templates
 *
 */
public abstract class TemplateProjectModelCommon {

	protected final TemplateEngine engine = new TemplateEngine();
	protected String targetPath;
	protected boolean initialized;

	protected TemplateProjectModelCommon() {
	}

	/**
	 * Runs at most once; later calls do nothing.
	 */
	public void generate() {
		if (!initialized) {
			engine.computeTargetPath();
			engine.writeFiles();
			targetPath = engine.getTargetPath();
			initialized = true;
		}
	}

	public TemplateEngine getEngine() {
		return engine;
	}

}
