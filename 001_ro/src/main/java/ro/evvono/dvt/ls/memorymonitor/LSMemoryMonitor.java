package ro.evvono.dvt.ls.memorymonitor;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.MemoryMonitorIssueParams;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Implementation of the Memory Monitor feature, for the Language Server
 */
public class LSMemoryMonitor extends MemoryMonitor {

	/**
	 * The instance of this class.
	 */
	private static final LSMemoryMonitor instance = new LSMemoryMonitor();

	/**
	 * Diagnostic to be given to the Client, in case of "Build" memory monitor warning
	 *  - it is needed to be able to highlight on top of a build warning, a lint warning.  
	 */
	private Diagnostic buildDiagnostic;
	
	
	/**
	 * Private constructor.
	 */
	private LSMemoryMonitor() {
		// nothing to do
	}
	
	/**
	 * Getter for the class instance.
	 *  
	 * @return Instance of this class.
	 */
	public static LSMemoryMonitor getInstance() {
		return instance;
	}
	
	
	@Override
	public void startMonitoring(final MemoryMonitoringType type, final String command) {
		try {
			super.startMonitoring(type, command);
			if (shouldMonitor(type)) {
				// The message is empty unless the state is already WARNING or ERROR when
				// monitoring starts.
				final MemoryMonitorIssueParams p = new MemoryMonitorIssueParams(MemoryMonitorState.STARTED, 
						buildMessage().trim(), 
						null, type);
				LClient.INSTANCE.run(l -> l.displayMemoryMonitorIssue(p));
			}
			
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	protected void reportToConsole() {
		
		try {
			if (!MemoryMonitorState.WARNING.equals(state) && 
					!MemoryMonitorState.ERROR.equals(state)) {
				// Only a build run clears the stored build diagnostic; a lint or other run ending
				// normally leaves it in place, so it is still shown next to later non-build
				// warnings.
				if (MemoryMonitoringType.BUILD.equals(monitoringType)) {
					// if the diagnostic is not existing any more, reinitialize it
					buildDiagnostic = null;
				}
				return;
			}
			
			// create the diagnostic and publish it
			
			final List<Diagnostic> diagnostics = new ArrayList<>();
			
			final Diagnostic diag = new Diagnostic();
			diag.setMessage(getConsoleMessage());
			
			diag.setSource("DVT");
			diag.setSeverity(
					MemoryMonitorState.WARNING.equals(state)?
							DiagnosticSeverity.Warning :
								DiagnosticSeverity.Error);
			
			// just put the diagnostic on top of the .ls file
			diag.setRange(new Range(new Position(0,0), new Position(0,0)));
			
			diagnostics.add(diag);
			
			// Kept so that later diagnostics from other monitoring types can include it.
			if (MemoryMonitoringType.BUILD.equals(monitoringType)) {
				buildDiagnostic = diag;
			}
			
			// A non-build diagnostic replaces the whole diagnostic list for the file, so a
			// still-active build warning is republished alongside it to keep it from disappearing.
			if (!MemoryMonitoringType.BUILD.equals(monitoringType) && buildDiagnostic != null) {
				// we need to show also the build malfunction
				diagnostics.add(buildDiagnostic);
			}
			
			
			final String activeBuildConfig = LSStateManager.INSTANCE.getActiveBuildConfig();
			final File projectRoot = new File(LSManager.INSTANCE.getRootPath());
			final File lsFileDir = new File(projectRoot, ".dvt");
			// Diagnostics are attached to <root>/.dvt/<active build config>.ls, e.g. "default"
			// gives .dvt/default.ls, so the target follows whichever build config is active.
			final File lsFile = new File(lsFileDir, activeBuildConfig + ".ls");
			
			final PublishDiagnosticsParams params = new PublishDiagnosticsParams(
					LSUtils.INSTANCE.convertFilePathToFileURI(lsFile.getAbsolutePath()), 
					diagnostics);
			
			LClient.INSTANCE.run(l -> l.displayMemoryMonitorDiagnostic(params));
			
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	protected void reportPendingBuild() {
		// report monitoring feature end
		 final String usedMem = getRecommendedHeap();
		 // The final state is sent together with the used memory, while the start notification
		 // sends null for it.
		 final MemoryMonitorIssueParams p = new MemoryMonitorIssueParams(
				 state, buildMessage().trim(), usedMem, monitoringType);
		 LClient.INSTANCE.run(l -> l.displayMemoryMonitorIssue(p));
		
		// The notification is sent before the superclass runs its own end handling, so state and
		// monitoringType are read before that handling.
		super.reportPendingBuild();
	}
	
	
	@Override
	protected String buildMessage() {
		
		try {
			
			// Any other state yields an empty message, which callers send as-is.
			if (!MemoryMonitorState.WARNING.equals(state) && 
					!MemoryMonitorState.ERROR.equals(state)) {
				return "";
			}
			
			String method;
			
			switch (monitoringType) {
			case BUILD:
				method = "Build";
				break;
			case LINT:
				method = "Lint";
				break;
			// Batch and GUI documentation generation share one label.
			case GEN_DOC_BATCH:
			case GEN_DOC_GUI:
				method = "HTML Documentation Generation";
				break;
			case RUNTIME_ELAB:
				method = "UVM Runtime Elaboration";
				break;
			case XSIM:
				method = "DVT Run All";
				break;
			// Types with no label give an empty message and no formatting takes place.
			default:
				return "";
			}
			
			
			final String usedMem = getRecommendedHeap();
			
			if (MemoryMonitorState.WARNING.equals(state)) {
				return MessageFormat.format(LSMemoryMonitorConstants.WARNING_MESSAGE, 
						method, memoryLimit, LSStateManager.INSTANCE.getActiveBuildConfig(), 
						usedMem);
			} else {
				// The error text takes one more argument than the warning text, the error details.
				return  MessageFormat.format(LSMemoryMonitorConstants.ERROR_MESSAGE, 
						method, memoryLimit, LSStateManager.INSTANCE.getActiveBuildConfig(), 
						usedMem, getThresholdText());
			}
				
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	@Override
	protected void onMonitorStop() {
	}

	@Override
	protected void cleanup() {
	}
}
