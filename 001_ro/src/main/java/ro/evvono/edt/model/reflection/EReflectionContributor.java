/*
 * Contributes e-language specifics to the shared reflection machinery: the nature id, the plugin
 * configuration and a source viewer configuration. It also finds the vr_ad register-kind enum in a
 * struct layer and restores invocation info for a project's reflection data.
 */
package ro.evvono.edt.model.reflection;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.AbstractEReflectionContributor;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.core.EPluginConfig;

public class EReflectionContributor extends AbstractEReflectionContributor {

	@Override
	public String getNature() {
		return "ro.evvono.edt.enature";
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		// A new viewer configuration is built on each call, with null as its second argument.
		return new ESourceViewerConfiguration(EPluginConfig.getInstance(), null);
	}

	@Override
	public IRfNamedElement getVrAdEnumItemFromStructLayer(IRfDefElement qualScope) {
		// Only struct layers carry struct qualifiers; any other scope, including null, yields
		// null.
		if (!(qualScope instanceof RfStructLayer)) {
			return null;
		}

		RfStructLayer rfStructLayer = (RfStructLayer) qualScope;
		List<RfStructQualifier> rfStructQualifiers = rfStructLayer.getStructQualifiers();

		if (rfStructQualifiers == null) {
			return null;
		}

		// Qualifiers are scanned in list order and the first match is returned, so when several
		// qualifiers match only the earliest counts. Qualifiers without an enum are skipped, and
		// an empty list falls through to null.
		for (RfStructQualifier rfStructQualifier : rfStructQualifiers) {

			// check if the enum's associated type is the vr_ad_reg_kind scalar type
			RfEnum rfEnum = rfStructQualifier.getEnum();

			if (rfEnum == null) {
				continue;
			}

			if ((rfEnum.getAssociatedType() instanceof RfScalarType)
					&& "vr_ad_reg_kind".equals(rfEnum.getAssociatedType().getName())) { //$NON-NLS-1$
				return rfEnum;
			}
		}

		return null;
	}

	@Override
	public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> bcFilesInstances) {

		// A project that has no reflection project yet is skipped. Otherwise null is passed for
		// the first two arguments of restoreInvocationsInfo.
		RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);

		if (rfProject != null) {
			rfProject.restoreInvocationsInfo(null, null, bcFilesInstances);
		}
	}
}
