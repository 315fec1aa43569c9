/*
 * Base for interpreter debug model elements that reports suspend and resume events to the
 * connected protocol client. fireEvent maps an Eclipse DebugEvent to Debug Adapter Protocol
 * notifications sent through DebugClient.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.lsp4j.debug.ContinuedEventArguments;
import org.eclipse.lsp4j.debug.InvalidatedEventArguments;
import org.eclipse.lsp4j.debug.StoppedEventArguments;

import ro.evvono.dvt.debug.DebugClient;

public abstract class IntrpDebugElement extends DebugElement {

	protected IntrpDebugElement(IDebugTarget target) {
		super(target);
	}

	/**
	 * Replaces DebugElement's delivery without calling it, so event kinds other than SUSPEND and
	 * RESUME are dropped here.
	 */
	public void fireEvent(DebugEvent event) {
		if(event.getKind() == DebugEvent.SUSPEND) {
			
			// A source that is neither a target nor a thread leaves the thread id unset.
			final StoppedEventArguments stop = new StoppedEventArguments();
			stop.setAllThreadsStopped(false);
			if (event.getSource() instanceof IntrpDebugTarget) {
				// A target-level suspend uses the id of the target's current thread, and a
				// thread-level suspend uses the interpreter thread's id.
				stop.setThreadId(((IntrpDebugTarget) event.getSource()).getCurrentThread().getId());
			} else if (event.getSource() instanceof IntrpDebugThread) {
				stop.setThreadId(((IntrpDebugThread) event.getSource()).getId());
			}
				
			// All four step details report "step"; client requests and any other detail report
			// "pause".
			switch (event.getDetail()) {
			case DebugEvent.STEP_INTO:
			case DebugEvent.STEP_OVER:
			case DebugEvent.STEP_END:
			case DebugEvent.STEP_RETURN:
				stop.setReason("step");
				break;
			case DebugEvent.BREAKPOINT:
				stop.setReason("breakpoint");
				break;
			case DebugEvent.CLIENT_REQUEST:
				stop.setReason("pause");
				break;
			default:
				stop.setReason("pause");
			}
			// The client receives a continued event for all threads immediately before each
			// stopped event.
			DebugClient.INSTANCE.run(client -> {
				ContinuedEventArguments cont = new ContinuedEventArguments();
				cont.setAllThreadsContinued(true);
				client.continued(cont);
				client.stopped(stop);
			});
		} else if(event.getKind() == DebugEvent.RESUME) {
			// After a resume the client hears that all threads continued and that its thread list
			// is invalidated, so it can fetch the threads again.
			ContinuedEventArguments cont = new ContinuedEventArguments();
			cont.setAllThreadsContinued(true);
			DebugClient.INSTANCE.run(client -> {
				client.continued(cont);
				InvalidatedEventArguments invalid = new InvalidatedEventArguments();
				invalid.setAreas(new String[] {"threads"});
				client.invalidated(invalid);
			});
		}
	}
	
}
