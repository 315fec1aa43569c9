/*
 * Fills the inspect view for selections made in the power domain view. canHandle accepts only
 * events whose source is a PowerDomainView, and getInput then reads wrapper events for projects
 * where a given feature is enabled. An element path is resolved to an elaborated instance, or to a
 * field of its parent instance. The power domain name and isolation or retention rule text are
 * attached before the result is delegated to VhdlInspectViewContributor. Isolation strategies,
 * retention rules and power domain entries are instead shown as a jump to their source lines
 * through DVTInspectViewUtils.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.IInspectViewInputContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.power.domain.PowerDomainView;

public class VhdlPFInspectViewContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		Object source = event.getSource();

		if (source == null) {
			return false;
		}

		if (source instanceof PowerDomainView) {
			return true;
		}

		return false;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent event) {
		// Only wrapper events carry an element this contributor can read; for other event types it
		// returns null.
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}
		
		IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getElement();
		IProject project = wrapper.getProject();

		if (project == null) {
			return null;
		}

		// The contribution is gated by a per-project feature check on a fixed key.
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7668646C")) {
			return null;
		}

		Object obj = wrapper.getRfElement();
		if (obj instanceof ElementPath) {
			// The elaboration manager and power format model both come from the project's
			// mixed-language model, passed false as its second argument.
			RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			if (mixedLangProject == null) {
				return null;
			}

			ELManager manager = mixedLangProject.getELManager();
			if (manager == null) {
				return null;
			}

			DVTPFModel pfModel = mixedLangProject.getPFModel();
			ElementPath elementPath = (ElementPath) obj;

			// find Power Domain Info
			String pdName = pfModel.getPDNameForPath(elementPath);
			DVTPFInfo pdInfo = pfModel.getPDInfoForInstance(elementPath);

			// find the VHDL element based on the path from power format
			ELInstance rfInstance = manager.getMemory().instanceFor(elementPath);

			IRfNamedElement field = null;
			IRfInstanceElement instance = null;
			String ruleDetails = "";

			// When the full path has no elaborated instance, the last segment is treated as a
			// field of the parent instance; the parent instance may also be missing.
			if (rfInstance == null) {
				// Retries with the parent path, and resolves the last segment by name only when
				// the parent's description has a design element as its type.
				rfInstance = manager.getMemory().instanceFor(elementPath.removeLastSegment());
				// we need to find the instance for the remaining path
				if (rfInstance != null && rfInstance.getDescription() != null
						&& rfInstance.getDescription().getAssociatedType() instanceof IRfDesignElement) {
					instance = rfInstance.getDescription();

					IRfNamedElement module = instance.getAssociatedType();

					// at this point we have the instance and the element to find
					String fieldName = elementPath.lastSegment();
					// fixing name if it points to an array element
					if (fieldName.contains("[")) {
						// Array element selections keep only the base name, so "mem[3]" is looked
						// up as "mem".
						fieldName = fieldName.substring(0, fieldName.indexOf("["));
					}
					field = DesignUtils.getFieldOrInstanceByName(fieldName, DesignUtils.DesignRequest.of(module));

					// also get PD info on the instance
					pdName = pfModel.getPDNameForPath(elementPath.removeLastSegment());
					pdInfo = pfModel.getPDInfoForInstance(elementPath.removeLastSegment());

					if (pdInfo != null) {
						// get isolation rules
						String isolationStrategyName = pdInfo.getIsolationStrategyByElement(elementPath);

						if (isolationStrategyName != null) {
							DVTPFIsolationStrategyInfo isolationStrategyByName = pdInfo
									.getIsolationStrategyByName(isolationStrategyName);

							isolationStrategyName = "Isolation strategy: " + isolationStrategyName;

							if (isolationStrategyByName != null) {
								// Produces text such as "Isolation strategy: iso1 [Clamp value:
								// 0]"; the clamp part is added only when the strategy can be found
								// by name.
								isolationStrategyName = isolationStrategyName + " [Clamp value: "
										+ isolationStrategyByName.getClampValue() + "]";
							}

							ruleDetails = isolationStrategyName;
						}

						// get retention rules
						String retentionRuleName = pdInfo.getRetentionRuleByElement(elementPath);
						if (retentionRuleName != null) {
							retentionRuleName = "Retention rule: " + retentionRuleName;
							// When both exist, the retention rule text replaces the isolation
							// text, because ruleDetails holds a single string.
							ruleDetails = retentionRuleName;
						}
					}
				}
			} else {
				// With a full-path instance, only retention rules are looked up for the details
				// line.
				instance = rfInstance.getDescription();

				if (pdInfo != null) {
					// get retention rules
					String retentionRuleName = pdInfo.getRetentionRuleByElement(elementPath);
					if (retentionRuleName != null) {
						retentionRuleName = "Retention rule: " + retentionRuleName;
						ruleDetails = retentionRuleName;
					}
				}
			}

			// now call the regular contributor to get the contribution for this element
			VhdlInspectViewContributor vhdlInspectViewContributor = new VhdlInspectViewContributor();
			// A resolved field takes precedence over the instance when choosing what the VHDL
			// contributor describes.
			if (field != null) {
				return vhdlInspectViewContributor.processNamedElement(project, field, null, pdName, ruleDetails);
			} else {
				return vhdlInspectViewContributor.processNamedElement(project, instance, null, pdName, ruleDetails);
			}
		} else if (obj instanceof DVTPFIsolationStrategyInfo) {
			DVTPFIsolationStrategyInfo isolationStrategy = (DVTPFIsolationStrategyInfo) obj;

			// Builds a jump to the strategy's source lines, labelled with its name.
			GoToInfo goTo = GoToInfo.of(isolationStrategy.getFilePath(), -1, -1, isolationStrategy.getStartLine(),
					isolationStrategy.getEndLine(), isolationStrategy.getStrategyName(), event.getLanguage());
			InspectViewGoToInfo info = new InspectViewGoToInfo(goTo);

			return DVTInspectViewUtils.getInstance().processGoToInfos(Collections.singletonList(info),
					event.getProject(), event.getNofContextLine(), event.getLanguage(), true);
		} else if (obj instanceof DVTPFRetentionRuleInfo) {
			DVTPFRetentionRuleInfo retentionRule = (DVTPFRetentionRuleInfo) obj;
			// Same jump as for isolation strategies, labelled with the rule name.
			GoToInfo goTo = GoToInfo.of(retentionRule.getFilePath(), -1, -1, retentionRule.getStartLine(),
					retentionRule.getEndLine(), retentionRule.getRuleName(), event.getLanguage());
			InspectViewGoToInfo info = new InspectViewGoToInfo(goTo);

			return DVTInspectViewUtils.getInstance().processGoToInfos(Collections.singletonList(info),
					event.getProject(), event.getNofContextLine(), event.getLanguage(), true);
		} else if (obj instanceof DVTPFInfo) {
			DVTPFInfo pfInfo = (DVTPFInfo) obj;
			// Power domain entries jump to their definition, labelled with the domain name.
			GoToInfo goTo = GoToInfo.of(pfInfo.getFilePath(), -1, -1, pfInfo.getStartLine(),
					pfInfo.getEndLine(), pfInfo.getPowerDomainName(), event.getLanguage());
			InspectViewGoToInfo info = new InspectViewGoToInfo(goTo);
			
			return DVTInspectViewUtils.getInstance().processGoToInfos(Collections.singletonList(info),
					event.getProject(), event.getNofContextLine(), event.getLanguage(), true);
		}

		// Wrapped objects of any other type produce an inspect input with empty text rather than
		// null.
		return new InspectViewInput("");
	}

}
