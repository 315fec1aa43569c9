/*
 * Supplies Inspect View content for selections made in the power domain view. canHandle accepts an
 * event only when its source is a PowerDomainView. getInput unwraps the selected reflection
 * element and branches on its type. An ElementPath is resolved through the mixed-language
 * project's elaboration memory to an instance, or to a field of its containing module, and passed
 * to VlogInspectViewContributor together with the power domain name and any rule text. Isolation
 * strategies, retention rules and power domains each become one go-to entry that
 * DVTInspectViewUtils turns into input.
 */
package ro.evvono.vlogdt.model.reflection.views;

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

/**
 * Power format related Inspect View contributor for SystemVerilog
 *
 */
public class VlogPFInspectViewContributor implements IInspectViewInputContributor {

	@Override
	public boolean canHandle(SelectionChangedEvent event) {
		// A null source and any source other than a PowerDomainView both return false.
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
		// Only wrapper events are handled; every other event type yields null.
		if (event.getType() != InspectViewUpdateEventCommon.TYPE.WRAPPER) {
			return null;
		}

		// The cast relies on wrapper events carrying an IDVTElementWrapper; any other element type
		// would throw ClassCastException.
		IDVTElementWrapper wrapper = (IDVTElementWrapper) event.getElement();
		IProject project = wrapper.getProject();

		if (project == null) {
			return null;
		}

		// Input is produced only when the collector reports this feature enabled for the wrapper's
		// project; otherwise null is returned.
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7376")) {
			return null;
		}

		Object obj = wrapper.getRfElement();
		if (obj instanceof ElementPath) {
			// this is an instance

			// retrieve the mixed lang project
			RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project,
					false);
			if (mixedLangProject == null) {
				return null;
			}

			ELManager manager = mixedLangProject.getELManager();
			if (manager == null) {
				return null;
			}

			DVTPFModel pfModel = mixedLangProject.getPFModel();
			
			ElementPath elementPath = (ElementPath) obj;
			// Domain name and info are first taken for the full path; they are replaced further
			// down when the path turns out to name a field.
			String pdName = pfModel.getPDNameForPath(elementPath);
			DVTPFInfo pdInfo = pfModel.getPDInfoForInstance(elementPath);

			IRfNamedElement field = null;
			IRfInstanceElement instance = null;

			String ruleDetails = "";

			// A non-null result means the path names an elaborated instance, and the else branch
			// handles it.
			ELInstance rfInstance = manager.getMemory().instanceFor(elementPath);
			if (rfInstance == null) {
				// no instance was found for this path, look for a field with this name in the
				// containing module
				rfInstance = manager.getMemory().instanceFor(elementPath.removeLastSegment());
				// For a path such as top.u_core.sig, the lookup falls back to top.u_core and
				// requires its description's associated type to be an IRfDesignElement.
				if (rfInstance != null && rfInstance.getDescription() != null
						&& rfInstance.getDescription().getAssociatedType() instanceof IRfDesignElement) {
					// only module or interface instances
					instance = rfInstance.getDescription();

					IRfNamedElement module = instance.getAssociatedType();
					String fieldName = elementPath.lastSegment();
					// An indexed segment such as sig[3] is cut to sig so the lookup matches the
					// declared name.
					if (fieldName.contains("[")) {
						fieldName = fieldName.substring(0, fieldName.indexOf("["));
					}
					field = DesignUtils.getFieldOrInstanceByName(fieldName, DesignUtils.DesignRequest.of(module));

					// update PD name and PD info with the correct ones, based on current path
					pdName = pfModel.getPDNameForPath(elementPath.removeLastSegment());
					// The field is reported under the power domain of its containing instance path
					// rather than under its own path.
					pdInfo = pfModel.getPDInfoForInstance(elementPath.removeLastSegment());

					// check if this instance is not also a strategy or retention rule
					if (pdInfo != null) {

						// The strategy is matched on the full element path; the clamp value is
						// appended only when the named strategy's info is found, giving text like
						// "Isolation strategy: iso [Clamp value: 0]".
						String strategy = pdInfo.getIsolationStrategyByElement(elementPath);
						if (strategy != null) {
							DVTPFIsolationStrategyInfo strategyInfo = pdInfo.getIsolationStrategyByName(strategy);
							ruleDetails = "Isolation strategy: " + strategy;
							if (strategyInfo != null) {
								ruleDetails += " [Clamp value: " + strategyInfo.getClampValue() + "]";
							}
						}

						// Assigning rather than appending means a matching retention rule replaces
						// any isolation text, so retention wins when both match.
						String retention = pdInfo.getRetentionRuleByElement(elementPath);
						if (retention != null) {
							ruleDetails = "Retention rule: " + retention;
						}

					}
				}
			} else {
				// we got the instance
				instance = rfInstance.getDescription();

				// Direct instances are checked only for retention rules, not for isolation
				// strategies.
				if (pdInfo != null) {
					String retention = pdInfo.getRetentionRuleByElement(elementPath);
					if (retention != null) {
						ruleDetails = "Retention rule: " + retention;
					}
				}
			}

			// if field is null, the element found is actually an instance
			// otherwise we found a field (e.g. "a" in "mod.a")
			if (field != null) {
				// A resolved field takes precedence over the containing instance that was used to
				// find it.
				return VlogInspectViewContributor.getInstance().processNamedElement(project, field, null, pdName,
						ruleDetails);
			}

			return VlogInspectViewContributor.getInstance().processNamedElement(project, instance, null, pdName,
					ruleDetails);
		} else if (obj instanceof DVTPFIsolationStrategyInfo) {
			// this is an isolation strategy
			DVTPFIsolationStrategyInfo isolation = (DVTPFIsolationStrategyInfo) obj;

			// Builds one go-to entry spanning the strategy's start and end lines in its file,
			// labelled with the strategy name.
			GoToInfo goTo = GoToInfo.of(isolation.getFilePath(), -1, -1, isolation.getStartLine(), isolation.getEndLine(),
					isolation.getStrategyName(), event.getLanguage());
			InspectViewGoToInfo info = new InspectViewGoToInfo(goTo);

			// This branch and the two below use the event's own project and context-line count
			// rather than the wrapper's project.
			return DVTInspectViewUtils.getInstance().processGoToInfos(Collections.singletonList(info), event.getProject(),
					event.getNofContextLine(), event.getLanguage(), true);
		} else if (obj instanceof DVTPFRetentionRuleInfo) {
			// this is a retention rule
			DVTPFRetentionRuleInfo rule = (DVTPFRetentionRuleInfo) obj;

			// Same go-to construction as for isolation strategies, labelled with the rule name.
			GoToInfo goTo = GoToInfo.of(rule.getFilePath(), -1, -1, rule.getStartLine(), rule.getEndLine(),
					rule.getRuleName(), event.getLanguage());
			InspectViewGoToInfo info = new InspectViewGoToInfo(goTo);

			return DVTInspectViewUtils.getInstance().processGoToInfos(Collections.singletonList(info), event.getProject(),
					event.getNofContextLine(), event.getLanguage(), true);

		} else if (obj instanceof DVTPFInfo) {
			// this is a power domain
			DVTPFInfo domainInfo = (DVTPFInfo) obj;

			// Power domains are matched after the two more specific info types and are labelled
			// with the domain name.
			GoToInfo goTo = GoToInfo.of(domainInfo.getFilePath(), -1, -1, domainInfo.getStartLine(), domainInfo.getEndLine(),
					domainInfo.getPowerDomainName(), event.getLanguage());
			InspectViewGoToInfo info = new InspectViewGoToInfo(goTo);

			return DVTInspectViewUtils.getInstance().processGoToInfos(Collections.singletonList(info), event.getProject(),
					event.getNofContextLine(), event.getLanguage(), true);
		}

		// we didn't find anything relevant for inspect view contributor
		return new InspectViewInput("");
	}
}
