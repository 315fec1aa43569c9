/*
 * Drives an open refactoring wizard without a user, for tests. Each method starts a background
 * thread that every two seconds walks the wizard shell's widget tree on the UI thread and clicks
 * buttons chosen by their text. It then runs the supplied runnable on the UI thread to open the
 * wizard. The watcher is started first because syncExec blocks the caller until the runnable
 * returns. Each watcher stops only after it has clicked a closing button; until then it keeps
 * polling.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * The helpers for testing the Verissimo autofixes.
 * 
 * 
 */
@ForTestingOrDebuggingOnly
public class VerissimoAutofixTestHelper {

    /**
     * Api for running other autofixes.
     * You must use the wizard SWT object from within your autofix.
     * runnable is the command that opens the wizard
     */
    public static void runAutofixThread(final RefactoringWizard wizard, Runnable r) {
        new Thread(new Runnable() {
            // Flags live on the anonymous runnable and are volatile because the UI-thread callback
            // writes them while the polling loop on the background thread reads them.
            volatile boolean finished = false;
            volatile boolean errorsPreviewed = false;
            volatile boolean changesPreviewed = false;

            @Override
            public void run() {
                while (!finished) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            // While the wizard has no shell, a poll does nothing and the loop
                            // tries again after the sleep.
                            Shell shell = wizard.getShell();
                            if (shell != null) {
                                Control[] children = shell.getChildren();
                                Queue<Object> childrenList = new LinkedList<Object>();
                                // Breadth-first walk: each composite appends its children to the
                                // queue, so buttons inside nested layouts are reached too.
                                childrenList.addAll(Arrays.asList(children));

                                if (children.length > 0) {
                                    while (childrenList.size() > 0) {
                                        Object top = childrenList.poll();
                                        if (top instanceof Composite) {
                                            childrenList.addAll(Arrays.asList(((Composite) top).getChildren()));
                                        }
                                        else if (top instanceof Button) {
                                            Button button = (Button) top;
                                            // An OK button ends the run at once, whatever page is
                                            // showing.
                                            if (button.getText().equals("OK")) {
                                                button.notifyListeners(SWT.Selection, new Event());
                                                finished = true;
                                                return;
                                            }
                                            else if (button.getText().startsWith("&Next") && button.isEnabled()) {
                                                button.notifyListeners(SWT.Selection, new Event());

                                                // First Next click: errorsPreviewed is still false,
                                                // so only it gets set; second click: it is already
                                                // true, so changesPreviewed becomes true as well.
                                                if (errorsPreviewed) {
                                                    changesPreviewed = true;
                                                }
                                                errorsPreviewed = true;
                                            }
                                            else if (changesPreviewed && button.getText().equals("&Finish")) {
                                                button.notifyListeners(SWT.Selection, new Event());
                                                finished = true;
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    });

                    try {
                        // Two-second pause between polls gives the wizard time to show its next
                        // page; an interrupt only shortens the wait, and the loop still runs until
                        // finished is set.
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }

        }).start();

        // Opens the wizard on the UI thread while the watcher clicks through it.
        Display.getDefault().syncExec(r);
    }

    /**
     * Variant for AI autofixes: rather than stepping through with Next and Finish, it presses
     * Retry while an error label is shown and presses OK only when exactly two buttons are queued
     * at that point of the walk.
     */
    public static void runAIAutofixThread(final RefactoringWizard wizard, Runnable r) {
        new Thread(new Runnable() {
            volatile boolean finished = false;

            @Override
            public void run() {
                while (!finished) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            Shell shell = wizard.getShell();
                            // Reset on every poll and set only when a Label containing "Errors
                            // detected" is dequeued, so it affects only buttons reached later in
                            // the same walk.
                            boolean didEncounterErrors = false;
                            if (shell != null) {
                                Control[] children = shell.getChildren();
                                Queue<Object> childrenList = new LinkedList<Object>();
                                childrenList.addAll(Arrays.asList(children));
                                Long noOfButtons = 0L;
                                if (children.length > 0) {
                                    while (childrenList.size() > 0) {
                                        Object top = childrenList.poll();
                                        if (top instanceof Composite) {
                                            childrenList.addAll(Arrays.asList(((Composite) top).getChildren()));
                                            // Recounted after each composite is expanded: the
                                            // number of buttons still waiting in the queue at that
                                            // moment, not every button in the shell.
                                            noOfButtons = childrenList.stream().filter(Button.class::isInstance).count();
                                        } else if (top instanceof Button) {
                                            Button button = (Button) top;

                                            // With errors shown, an enabled Next is clicked, and a
                                            // Retry click ends this poll without setting finished,
                                            // so polling goes on after the retry.
                                            if (didEncounterErrors) {
                                                if (button.getText().startsWith("&Next") && button.isEnabled()) {
                                                    button.notifyListeners(SWT.Selection, new Event());
                                                }
                                                if (button.getText().equals("Retry")) {
                                                    button.notifyListeners(SWT.Selection, new Event());
                                                    return;
                                                }
                                            } else {
                                                // Without errors, OK ends the run only when the
                                                // latest recount found exactly two queued buttons;
                                                // otherwise it is left alone and the next poll looks
                                                // again.
                                                if (button.getText().equals("OK") && noOfButtons == 2) {
                                                    button.notifyListeners(SWT.Selection, new Event());
                                                    finished = true;
                                                    return;
                                                }
                                            }
                                        } else if (top instanceof Label) {
                                            if (((Label) top).getText().contains("Errors detected")) {
                                                didEncounterErrors = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    });

                    // Same two-second pause as the other watcher; an interrupt is swallowed and
                    // polling continues until finished.
                    try {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }

        }).start();

        // Runs the opener synchronously on the UI thread while the watcher polls in the
        // background.
        Display.getDefault().syncExec(r);
    }

}
