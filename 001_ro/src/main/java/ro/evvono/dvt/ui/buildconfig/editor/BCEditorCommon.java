/*
 * Shared base for the build config editor. It keeps the viewer configuration that configureViewer
 * creates and answers most model and element queries with null, empty or fixed values. The static
 * createBuildConfigGenerator builds a generator whose language flags are read from the project's
 * natures. Those flags are read again each time they are queried.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.utils.buildconfig.DefaultBuildConfigGenerator;

public abstract class BCEditorCommon extends DVTEditor {

	/**
	 * Also returned by getModuleName, so the module name equals this editor id.
	 */
	public static final String EDITOR_ID = "ro.evvono.dvt.ui.editor.BuildConfigEditor";

	/**
	 * Template name that the generator from createBuildConfigGenerator reports.
	 */
	public static final String HELP_TEMPLATE = "default.build.help.ftl";

	public static final String HELP_SUFFIX = ".help";

	/** The editor's source viewer configuration */
	protected BCSourceViewerConfiguration sourceViewerConfiguration;

	protected BCEditorCommon() {
		super();
	}

	protected BCEditorCommon(IDocument buildScript) {
		super(buildScript);
	}

	/**
	 * Configures the viewer.
	 */
	protected void configureViewer(BCEditor editor) {
		// Binding the configuration to the editor lets its hover and content assist reach the
		// editor. BRACKETS matching is added before the configuration is installed, and the field
		// keeps that same instance.
		sourceViewerConfiguration = new BCSourceViewerConfiguration(editor);

		sourceViewerConfiguration.setCharacterPairMatcher(new DefaultCharacterPairMatcher(BRACKETS));
		setSourceViewerConfiguration(sourceViewerConfiguration);

	}
	
	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	public DVTWordFinder getWordFinder() {
		return BCWordFinder.getInstance();
	}

	@Override
	public LanguageKind getLanguageKind() {
		return null;
	}

	/**
	 * Always null here, which makes getBreadcrumb return null unless a subclass overrides this
	 * method.
	 */
	public IRfNamedElement getCurrentElement(boolean includeSelf) {
		return null;
	}

	@Override
	public IRfNamedElementAndScope getCurrentElement() {
		return null;
	}
	@Override
	public IRfNamedElementAndScope getElementAndScopeAt(int atOffset) {
		return null;
	}

	@Override
	public void connectFile(IDocument document, IFile file) {
	}

	@Override
	public String getModuleName() {
		return EDITOR_ID;
	}

	@Override
	public String getEditorKind() {
		return "";
	}

	/**
	 * Helper method to create the build config generator.
	 * 
	 * @param project the build config file's project
	 * @return the generator
	 */
	public static DefaultBuildConfigGenerator createBuildConfigGenerator(final IProject project) {
		// A null project gives a null generator, so callers must check the result.
		if (project == null) {
			return null;
		}

		// The anonymous generator keeps the given project. Every flag method calls hasNature at
		// query time, so its result follows the natures the project has then.
		return new DefaultBuildConfigGenerator() {

			@Override
			public String getTemplateFileName() {
				return HELP_TEMPLATE;
			}

			@Override
			public boolean isE() {
				// hasNature throws CoreException when the lookup fails, for example on a closed or
				// missing project. That case is reported as the nature being absent, and the same
				// pattern holds for each flag below.
				try {
					return project.hasNature("ro.evvono.edt.enature");
				} catch (CoreException ex) {
					return false;
				}
			}

			@Override
			public boolean isSLN() {
				try {
					return project.hasNature("ro.evvono.slndt.slnnature");
				} catch (CoreException ex) {
					return false;
				}
			}

			@Override
			public boolean isPSS() {
				try {
					return project.hasNature("ro.evvono.pssdt.pssnature");
				} catch (CoreException ex) {
					return false;
				}
			}

			@Override
			public boolean isMSDL() {
				try {
					return project.hasNature("ro.evvono.msdldt.msdlnature");
				} catch (CoreException ex) {
					return false;
				}
			}

			@Override
			public boolean isVlog() {
				try {
					return project.hasNature("ro.evvono.vlogdt.VlogNature");
				} catch (CoreException ex) {
					return false;
				}
			}

			@Override
			public boolean isVhdl() {
				try {
					return project.hasNature("ro.evvono.vhdldt.VhdlNature");
				} catch (CoreException ex) {
					return false;
				}
			}

			// True for every project, whatever natures it has.
			@Override
			public boolean isAutoconfig() {
				return true;
			}
		};
	}

	/**
	 * Delegates to the boolean overload above, which returns null here.
	 */
	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean b) {
		return getCurrentElement(b);
	}
}
