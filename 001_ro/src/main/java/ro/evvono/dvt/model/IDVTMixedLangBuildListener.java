/*
 * Callbacks for mixed-language build stages, full and incremental, each split into before and
 * after elaboration, plus build-config rebuilds, extended checks and a per-project lookup.
 * DVTModelManager reaches an implementation only if it is also registered as an IDVTBuildListener.
 */
package ro.evvono.dvt.model;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IDVTMixedLangBuildListener {

	public void postMixedLangFullBuildPreElab(IProject project);

    /**
     * Empty default, so implementers may skip it.
     */
    public default void postMixedLangFullBuildPostElab(IProject project) {}

	public void postIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> nATmap);

	public void postMixedLangIncrementalBuildPreElab(IProject project, Map<LanguageKind, Set<FileCompileInfo>> nATmap, Set<String> namespaces);

	public default void postMixedLangIncrementalBuildPostElab(IProject project, Map<LanguageKind, Set<FileCompileInfo>> nATmap, Set<String> namespaces) {};

	public void postBuildConfigIncrementalBuild(IProject project);

    public IRfSingleLangProject getRfProject(IProject project);
    
    public void performExtendedChecks(IProject project, ChecksKindWrapper buildKind);
}
