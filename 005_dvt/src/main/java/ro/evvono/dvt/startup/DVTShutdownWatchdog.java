package ro.evvono.dvt.startup;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleEvent;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupPlugin;

/**
 * Listens to events that indicate the application is exiting. When any of them is observed, a JVM
 * forced termination is scheduled after a delay. The delay (in seconds) can be adjusted with the
 * {@code ro.evvono.dvt.shutdown.timeout} system property; a non-positive value disables the
 * watchdog. Individual events can be ignored through the
 * {@code ro.evvono.dvt.shutdown.ignore.events} system property.
 */
public class DVTShutdownWatchdog implements IStartup {

    /**
     * Delay in seconds before the forced halt; a non-positive value makes earlyStartup register no
     * listener at all.
     */
    static final int TIMEOUT;
    static {
        // Default of 60 seconds, kept when the property is absent or is not a valid integer.
        int timeout = 60;
        try {
            String timeoutProperty = System.getProperty("ro.evvono.dvt.shutdown.timeout");
            if (timeoutProperty != null) {
                timeout = Integer.parseInt(timeoutProperty);
            }
        } catch (Exception e) {
            // ignore, keeps the default timeout
        }
        TIMEOUT = timeout;
    }

    /**
     * Starts the (one and only) JVM force-exit timer.
     */
    enum Timer {
        /** the one and only instance */
        I;

        /**
         * Guards that only one timer thread is ever created, however many events fire.
         */
        private final AtomicBoolean timerThreadStarted = new AtomicBoolean(false);
        /**
         * Insertion-ordered and synchronized, since events arrive from different threads and are
         * listed in arrival order in the final message.
         */
        final Set<Event> triggers = Collections.synchronizedSet(new LinkedHashSet<>());

        /**
         * Starts the timer if it hasn't started already.
         *
         * @param event
         *            an event that triggered the timer; all such events are collected and displayed
         *            just before forced JVM termination
         */
        synchronized void start(Event event) {
            // The event is recorded even when the thread already runs, so later triggers still
            // appear in the message.
            triggers.add(event);
            startTimerThread();
        }

        private void startTimerThread() {
            if (timerThreadStarted.compareAndSet(false, true)) {
                // Once started, the timer cannot be cancelled; the halt follows after TIMEOUT
                // seconds whatever happens meanwhile.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // With TIMEOUT = 60 this sleeps 60000 ms.
                            Thread.sleep(TimeUnit.SECONDS.toMillis(TIMEOUT));
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        System.err.println(new StringBuilder()
                                .append("JVM forcibly terminated ").append(TIMEOUT)
                                .append(" seconds after application exit was detected from these events: ")
                                .append(Arrays.stream(triggers.toArray())
                                        .map(event -> event.toString().toLowerCase())
                                        .collect(Collectors.joining(", ")))
                                .toString());
                        // halt skips shutdown hooks and finalization, so a hook stuck on exit
                        // cannot block termination.
                        Runtime.getRuntime().halt(0);
                    }
                };
                thread.setName("Shutdown Timer");
                // Daemon, so the timer itself never keeps the JVM alive if it exits normally
                // first.
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /**
     * Events that indicate application exit. Any of them starts the timer; each can be disabled
     * through a system property.
     */
    enum Event {
        /**
         * Listened-to event: A shutdown hook of the JVM Runtime.
         */
        RUNTIME_SHUTDOWN {
            @Override
            void listen() {
                // The hook only starts the timer; if other hooks hang, the timer thread still
                // halts the JVM.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        Timer.I.start(RUNTIME_SHUTDOWN);
                    }
                });
            }
        },

        /**
         * Listened-to event: The DVT bundle stopping.
         */
        BUNDLE_STOPPED {
            @Override
            void listen() {
                DVTStartupPlugin.getContext().addBundleListener(e -> {
                    // Only the STOPPED event of the bundle with symbolic name "ro.evvono.dvt"
                    // counts; other bundles are ignored.
                    if ((e.getBundle() != null) && (e.getType() == BundleEvent.STOPPED)
                            && Objects.equals(e.getBundle().getSymbolicName(), "ro.evvono.dvt")) {
                        Timer.I.start(BUNDLE_STOPPED);
                    }
                });
            }
        },

        /**
         * Listened-to event: The display shell being disposed while the system count of workbench
         * windows is reduced to 0.
         */
        DISPLAY_SHELL_DISPOSED {
            @Override
            void listen() {
                // The filter must be added on the UI thread, hence syncExec; it sees every widget
                // dispose but reacts only to shells once no workbench window remains.
                Display.getDefault().syncExec(() -> Display.getDefault().addFilter(SWT.Dispose, event -> {
                    if (event.widget instanceof Shell
                            && PlatformUI.getWorkbench().getWorkbenchWindowCount() <= 0) {
                        Timer.I.start(DISPLAY_SHELL_DISPOSED);
                    }
                }));
            }
        },

        /**
         * Listened-to event: the workbench post-shutdown notification.
         */
        WORKBENCH_POST_SHUTDOWN {
            @Override
            void listen() {
                Display.getDefault().syncExec(() -> {
                    PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {

                        @Override
                        public boolean preShutdown(IWorkbench workbench, boolean forced) {
                            // Never vetoes shutdown; the listener exists only for the
                            // post-shutdown notification.
                            return true;
                        }

                        @Override
                        public void postShutdown(IWorkbench workbench) {
                            Timer.I.start(WORKBENCH_POST_SHUTDOWN);
                        }
                    });
                });
            }
        },

        /**
         * Listened-to event: the workbench window closed.
         */
        WORKBENCH_WINDOW_CLOSED {
            @Override
            void listen() {
                Display.getDefault().syncExec(() -> {
                    PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {

                        @Override
                        public void windowOpened(IWorkbenchWindow window) {
                            // ignore
                        }

                        @Override
                        public void windowDeactivated(IWorkbenchWindow window) {
                            // ignore
                        }

                        @Override
                        public void windowClosed(IWorkbenchWindow window) {

                            // Fires only when the last window closes, not on each window close.
                            if (PlatformUI.getWorkbench().getWorkbenchWindowCount() <= 0) {
                                Timer.I.start(WORKBENCH_WINDOW_CLOSED);
                            }
                        }

                        @Override
                        public void windowActivated(IWorkbenchWindow window) {
                            // ignore
                        }
                    });
                });
            }
        };

        /**
         * Starts listening to the represented event.
         */
        abstract void listen();

        /**
         * Checks if the represented event is listed in the ignored-events system property.
         *
         * @return true if the event should be ignored, false otherwise
         */
        boolean isIgnored() {
            // Substring match without case, so "workbench_window_closed" or a list such as
            // "runtime_shutdown,bundle_stopped" works; an empty property ignores nothing.
            return System.getProperty("ro.evvono.dvt.shutdown.ignore.events", "")
                    .toLowerCase()
                    .contains(name().toLowerCase());
        }
    }

    /**
     * Registers a listener for each event not ignored; a failing registration is logged and does
     * not stop the rest.
     */
    public void earlyStartup() {
        if (TIMEOUT > 0) {
            int nofActiveEvents = 0;
            for (Event event : Event.values()) {
                try {
                    if (event.isIgnored()) {
                        // do nothing
                    } else {
                        event.listen();
                        // Counts only listeners that registered without throwing.
                        nofActiveEvents += 1;
                    }
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
            if (nofActiveEvents > 0) {
                DVTLogger.INSTANCE.logInfo(new StringBuilder()
                        .append("Shutdown watchdog is enabled with ").append(TIMEOUT)
                        .append(" seconds timeout and ").append(nofActiveEvents).append(" / ")
                        .append(Event.values().length).append(" events")
                        .toString());
            } else {
                DVTLogger.INSTANCE.logInfo("Shutdown watchdog is disabled because all events are ignored");
            }
        } else {
            DVTLogger.INSTANCE
                    .logInfo(new StringBuilder()
                            .append("Shutdown watchdog is disabled because timeout is set to ").append(TIMEOUT)
                            .toString());
        }
    }
}
