/*
 * Runs soscmd commands for the paths selected in the workbench and shows the results in SWT
 * message boxes, form dialogs and the plugin console, then refreshes Eclipse resources and their
 * label decorators. Each command method first calls preDMSetup and sets Action to a tag. Most of
 * them then build a command list that starts with SOSCMD and a SosBase subcommand, add any options
 * returned by a form dialog, pass it to Activator.getMiroRa().runSosCmd and return the exit
 * status. The shared static state is shell (the parent of every message box), text (the directory
 * passed to every runSosCmd call), Action and resList. After a successful command,
 * refreshResWkspace reloads the status maps through sosRefresh and then refreshes resList, or the
 * whole workspace root when resList is null.
 */
package SelleNix;

import MiroRa.MiroRaExecRetWrap;

import firstplugin.Activator;
import firstplugin.decorators.CheckOutDecorator;
import firstplugin.decorators.OutOfDateDecorator;

import forms.CancelCoForm;
import forms.CiForm;
import forms.CoForm;
import forms.MessageForm;
import forms.UpdateWAForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * @summary This Class contains functions which execute DM commands and display
 *          output graphically to the user.
 */
public class SOSHandler implements SosBase {

	/**
	 * Stays null until setShell is called; every MessageBox built here uses it as its parent.
	 */
	static Shell shell = null;
	/**
	 * Filled by preDMSetup from Activator.getTALDATO_DIR() and passed as the second argument of
	 * each runSosCmd call.
	 */
	static String text = null;
	static StringBuffer cmdOutput = null;
	/**
	 * Tag of the running command ("CI", "CO", "Disc", "Update" and so on), read by refreshWkspace
	 * and refreshResWkspace.
	 */
	static String Action = "";
	/**
	 * Resources that refreshResWkspace refreshes and relabels; sosUpdateWA sets this to null so
	 * the next refresh covers the whole workspace.
	 */
	private static ArrayList<IResource> resList = new ArrayList<IResource>();

	public static ArrayList<IResource> getResList() {
		return resList;
	}

	/**
	 * Copies the elements into the held list instead of keeping the caller's list, so later
	 * changes to selResList do not reach resList; recreates the list if sosUpdateWA left it null.
	 */
	public static void setResList(ArrayList<IResource> selResList) {
		if (resList != null)
			resList.clear();
		else
			resList = new ArrayList<IResource>();

		resList.addAll(selResList);

	}

	public static Shell getShell() {
		return shell;
	}

	public static void showNoSelDBox() {
		MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION);
		box.setMessage("Nothing selected");
		box.open();
	}

	public static void showMsgBox(String msg) {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
		box.setMessage(msg);
		box.open();
	}

	/**
	 * Resets the per-command state (directory, output buffer, Action) and must run before a
	 * command list is sent, because runSosCmd receives text.
	 */
	public static void preDMSetup() {
		Activator.getDefault();
		text = Activator.getTALDATO_DIR();
		cmdOutput = new StringBuffer();
		Action = "";
	}

	public static void setShell(Shell shell) {
		SOSHandler.shell = shell;
	}

	/**
	 * Implements Check-In functionality
	 * 
	 * @param selList
	 *            <code>String</code> of selected input from left frame.
	 */
	public static int sosCheckIn(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		StringBuffer cmdOut = new StringBuffer();
		int ctr = 0;

		try {
			StringBuffer statusOut = new StringBuffer();
			preDMSetup();
			Action = "CI";
			retVal = new MiroRaExecRetWrap();
			ArrayList<String> argList = new ArrayList<String>();
			List<String> cmdList = new ArrayList<String>();
			// With an empty selection no dialog opens and no command runs.
			if (!selList.isEmpty()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION);
				String file_separator = System.getProperty("file.separator");
				Display display = Display.getDefault();
				CiForm ciForm = new CiForm(display);
				// Element 0 of the returned list becomes the description or log message, and
				// elements 1 onward are added as extra options.
				List<String> retList = ciForm.createDBox();
				if (ciForm.getCancelled() == 0) {

					// A status of "?" makes that path get a create command instead of ci.
					List<String> statList = Activator.getMiroRa().getStatus(
							selList);

					// Statuses are read from the last toward the first while ctr walks selList
					// from index 0; with selList [a, b] and statuses [s0, s1], a is handled with
					// s1 and b with s0.
					ListIterator<String> li = statList.listIterator(statList
							.size());

					while (li.hasPrevious()) {
						String stat = li.previous();
						// Both lists are cleared on each pass so that each path runs as its own
						// command.
						cmdList.clear();
						argList.clear();

						cmdList.add(SOSCMD);
						argList.add(selList.get(ctr));
						if (stat.equals("?")) {
							cmdList.add(SOS_CREATE_CMD);
							// For example, retList ["fix", "-x"] with status "?" gives [soscmd,
							// "create ", "-aDescription=fix", "-x"] and the single path as its
							// argument.
							cmdList.add("-aDescription=" + retList.get(0));
						} else {
							cmdList.add(SOS_CI_CMD);
							cmdList.add("-aLog=" + retList.get(0));
						}
						for (int i = 1; i < retList.size(); i++) {
							cmdList.add(retList.get(i));
						}
						retVal = Activator.getMiroRa().runSosCmd(cmdList,
								text, argList);
						MessageConsoleStream out = Activator.getConsoleStream();
						out.println(retVal.getStdErr().toString()
								+ retVal.getStdOut().toString());
						cmdOut.append(retVal.getStdOut().toString());
						cmdOut.append(retVal.getStdErr().toString());
						ctr++;
					}
					// Only the last command's exit status decides the refresh and the returned
					// value.
					if (retVal.getExitStatus() == 0)
						refreshResWkspace("r");
					// The box shows stdout and stderr gathered from every path's command.
					box.setMessage(cmdOut.toString());
					box.open();

				}// End of if (no-cancel)
			}// End of if (!selList...)

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Implements Check-Out functionality
	 * 
	 * @param selList
	 *            <code>String</code> of selected input from left frame.
	 */
	public static int sosCheckOut(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		StringBuffer cmdOut = null;
		try {
			cmdOut = new StringBuffer();
			preDMSetup();
			Action = "CO";
			retVal = new MiroRaExecRetWrap();
			ArrayList<String> argList = new ArrayList<String>();
			List<String> cmdList = new ArrayList<String>();
			if (!selList.isEmpty()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION);
				String file_separator = System.getProperty("file.separator");

				// One co command covers the whole selection, and every selected path goes in as an
				// argument.
				cmdList.add(SOSCMD);
				cmdList.add(SOS_CO_CMD);
				Display display = Display.getDefault();
				CoForm coForm = new CoForm(display);
				List<String> retList = coForm.createDBox();
				if (coForm.getCancelled() == 0) {
					for (int i = 0; i < retList.size(); i++)
						cmdList.add(retList.get(i));
					retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
							selList);
					box.setMessage(retVal.getStdErr().toString()
							+ retVal.getStdOut().toString());
					MessageConsoleStream out = Activator.getConsoleStream();
					out.println(retVal.getStdErr().toString()
							+ retVal.getStdOut().toString());

					box.open();

					// Only a zero exit status triggers the refresh; the console line reports
					// success or failure either way.
					if (retVal.getExitStatus() == 0) {
						out.println("Checkout of selection succeeded");
						refreshResWkspace("w");
					} else
						out.println("Checkout of selection failed!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Implements History functionality
	 * 
	 * @param selList
	 *            <code>String</code> of selected input from left frame.
	 */
	public static int sosHistory(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		try {
			StringBuffer statusOut = new StringBuffer();
			preDMSetup();
			Action = "History";
			retVal = new MiroRaExecRetWrap();
			List<String> cmdList = new ArrayList<String>();
			if (!selList.isEmpty()) {
				String file_separator = System.getProperty("file.separator");
				cmdList.add(SOSCMD);
				cmdList.add(SOS_HIST_CMD);
				// Runs with no dialog, and only stdout is shown in the MessageForm.
				retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
						selList);
				Display display = Display.getDefault();
				MessageForm msgForm = new MessageForm(display, "History",
						"History of selection", retVal.getStdOut().toString());
				msgForm.createDBox();
			} else {
				showNoSelDBox();
				// Returns 1 without running any command when nothing is selected.
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Reloads the checked-out map from getStartupStatus("-sco") and the out-of-date map from
	 * "-snt"; selList is not read. No command goes through runSosCmd, so the value returned is the
	 * exit status of a freshly built wrapper. When refresh is true, refreshResWkspace also runs.
	 */
	public static int sosRefresh(List<String> selList, boolean refresh) {

		MiroRaExecRetWrap retVal = null;
		try {
			preDMSetup();
			Action = "Refresh";
			retVal = new MiroRaExecRetWrap();

			Display.getDefault();
			// reload the checked-out and out-of-date status maps
			Activator.getDefault().setSosCOStatusMap(
					Activator.getDefault().getMiroRa()
							.getStartupStatus("-sco"));
			Activator.getDefault().setSosOoDStatusMap(
					Activator.getDefault().getMiroRa()
							.getStartupStatus("-snt"));
			// refreshResWkspace calls back into sosRefresh with refresh false, and that false
			// argument is what stops the two methods from calling each other forever.
			if (refresh)
				refreshResWkspace("r");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Implements Cancel Check-out functionality
	 * 
	 * @param selList
	 *            <code>String</code> of selected input from left frame.
	 */
	public static int sosCancelCheckOut(List<String> selList) {

		MiroRaExecRetWrap retVal = null;

		try {

			preDMSetup();
			Action = "Disc";
			retVal = new MiroRaExecRetWrap();

			List<String> cmdList = new ArrayList<String>();
			if (!selList.isEmpty()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION);
				String file_separator = System.getProperty("file.separator");
				cmdList.add(SOSCMD);
				cmdList.add(SOS_DISC_CMD);
				Display display = Display.getDefault();
				CancelCoForm discForm = new CancelCoForm(display);
				List<String> retList = discForm.createDBox();
				// A cancelled dialog leaves the command unrun and the wrapper's default status is
				// returned.
				if (discForm.getCancelled() == 0) {
					for (int i = 0; i < retList.size(); i++)
						cmdList.add(retList.get(i));
					retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
							selList);
					box.setMessage(retVal.getStdOut().toString()
							+ retVal.getStdErr().toString());

					box.open();
					MessageConsoleStream out = Activator.getConsoleStream();
					out.println(retVal.getStdErr().toString()
							+ retVal.getStdOut().toString());
					// Resources are refreshed only after a zero exit status, once the box has been
					// closed.
					if (retVal.getExitStatus() == 0) {
						refreshResWkspace("r");
					}

				}// End of if (no-cancel)
			}// End of if (!selList...)
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Implements Update functionality
	 * 
	 * @param selList
	 *            <code>String</code> of selected input from left frame.
	 */

	public static int sosUpdateSelected(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		StringBuffer cmdOut = null;
		try {
			cmdOut = new StringBuffer();
			preDMSetup();
			Action = "Update";
			retVal = new MiroRaExecRetWrap();

			List<String> cmdList = new ArrayList<String>();

			// The notice is shown and no command runs.
			if (selList.isEmpty()) {
				// Returns 1 here, before anything is sent to runSosCmd.
				showNoSelDBox();
				return 1;
			}
			String file_separator = System.getProperty("file.separator");
			cmdList.add(SOSCMD);
			cmdList.add(SOS_USEREV_CMD);
			cmdList.add("-rso ");
			retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
					selList);
			// A zero exit status first refreshes the selected paths one by one, then the later
			// refreshResWkspace call reloads the status maps and refreshes resList.
			if (retVal.getExitStatus() == 0) {
				refreshWkspace(selList, "r");
			}
			MessageConsoleStream out = Activator.getConsoleStream();
			out.println(retVal.getStdErr().toString()
					+ retVal.getStdOut().toString());
			String allOut = retVal.getStdOut().toString()
					+ retVal.getStdErr().toString();
			if (retVal.getExitStatus() == 0)
				refreshResWkspace("");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Implements Select functionality
	 * 
	 * @param selList
	 *            <code>String</code> of selected input from left frame.
	 */

	public static int sosSelect(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		StringBuffer cmdOut = null;
		try {
			cmdOut = new StringBuffer();
			preDMSetup();
			Action = "Sel";
			retVal = new MiroRaExecRetWrap();

			List<String> cmdList = new ArrayList<String>();
			// After the notice the method goes on, so select still runs with an empty argument
			// list.
			if (selList.isEmpty())
				showNoSelDBox();
			String file_separator = System.getProperty("file.separator");
			cmdList.add(SOSCMD);
			cmdList.add(SOS_SEL_CMD);
			cmdList.add("-yscroll");
			cmdList.add("-sall");
			// Two commands run in order: select with -yscroll and -sall on the selection, then gui
			// with no paths; only the second exit status is returned.
			retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
					selList);
			cmdList.clear();
			cmdList.add(SOSCMD);
			cmdList.add(SOS_GUI_CMD);
			// Empties the caller's list so that gui receives no path arguments.
			selList.clear();
			retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
					selList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Runs update over the whole work area with options from UpdateWAForm and no path arguments; a
	 * cancelled dialog runs nothing. On success resList is cleared and set to null, so
	 * refreshResWkspace takes its else branch and refreshes the workspace root to infinite depth.
	 */
	public static int sosUpdateWA(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		String msg;
		try {
			preDMSetup();
			Action = "UpdateWA";
			retVal = new MiroRaExecRetWrap();
			List<String> cmdList = new ArrayList<String>();
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION);
			String file_separator = System.getProperty("file.separator");

			cmdList.add(SOSCMD);
			cmdList.add(SOS_UPDATE_CMD);
			Display display = Display.getDefault();
			UpdateWAForm updForm = new UpdateWAForm(display);
			List<String> retList = updForm.createDBox();

			if (updForm.getCancelled() == 0) {

				for (int i = 0; i < retList.size(); i++)
					cmdList.add(retList.get(i));
				retVal = Activator.getMiroRa().runSosCmd(cmdList, text, null);

				MessageConsoleStream out = Activator.getConsoleStream();

				out.println(retVal.getStdErr().toString()
						+ retVal.getStdOut().toString());

				if (retVal.getExitStatus() == 0) {
					if (resList != null)
						resList.clear();
					resList = null;
					refreshResWkspace("r");
					// The success or failure message appears only after the refresh has finished.
					msg = "Updated workarea successfully.";
				}

				else {
					msg = "Error in updating workarea!";
				}
				box.setMessage(msg);
				box.open();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Show SOS console
	 * 
	 * @param <code>IWorkbenchWindow</code>
	 */

	public static void showConsole(IWorkbenchWindow window) {

		try {
			// Looks up the console named "SOS" and shows it in the console view of the active
			// page; any exception is printed and ignored.
			IConsole myConsole = Activator.findConsole("SOS");
			IWorkbenchPage page = window.getActivePage();
			String id = IConsoleConstants.ID_CONSOLE_VIEW;
			IConsoleView view = (IConsoleView) page.showView(id);
			view.display(myConsole);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps each path string to a workspace resource, a folder when java.io.File reports a
	 * directory and a file otherwise, and refreshes each one to depth one. When Action is "CO", it
	 * also records "O" under the project-relative path in the checked-out map and collects the
	 * resource for a CheckOutDecorator label event. A null argList refreshes the whole root
	 * instead. perms is not read.
	 */
	public static void refreshWkspace(List<String> argList, String perms) {

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		List<IResource> arrResList = new ArrayList<IResource>();
		int ctr = 0;
		try {
			if (argList != null) {
				for (String src : argList) {
					Path srcPath = new Path(src);

					File f = new File(src);

					// The same string is read both as a workspace-root-relative Path and as a
					// java.io.File path.
					IResource folder = f.isDirectory() ? root
							.getFolder(srcPath) : root.getFile(srcPath);
					if (Action.equals("CO")) {
						Activator.getSosCOStatusMap().put(
								folder.getProjectRelativePath().toString(), "O");
						arrResList.add(folder);
					}
					folder.refreshLocal(IResource.DEPTH_ONE, null);
				}
				CheckOutDecorator coDec = getCheckOutDecorator();
				if (coDec != null) {

					coDec.fireLabelEvent(new LabelProviderChangedEvent(coDec,
							arrResList.toArray()));
				}
			} else {
				root.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calls sosRefresh first so the status maps are reloaded before the decorators fire their
	 * label events and read them again. Folders in resList are refreshed to depth one and other
	 * resources to depth zero, then both decorators are notified for all of resList. A null
	 * resList refreshes the root to infinite depth. perms is not read.
	 */
	public static void refreshResWkspace(String perms) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		CheckOutDecorator coDec = null;
		OutOfDateDecorator oDec = null;

		sosRefresh(null, false);

		try {
			if (resList != null) {
				for (IResource res : resList) {
					if (Action.equals("CO")) {
					} else if (Action.equals("Disc")) {
					} else if (Action.equals("CI")) {
					}

					if (Action.equals("Update")) {
					} else if (Action.equals("UpdateWA")) {
					}
					if (res instanceof IFolder) {
						IFolder folder = (IFolder) res;

						folder.refreshLocal(IResource.DEPTH_ONE, null);

					} else {
						res.refreshLocal(IResource.DEPTH_ZERO, null);
					}
				}
				coDec = getCheckOutDecorator();
				if (coDec != null)
					coDec.fireLabelEvent(new LabelProviderChangedEvent(coDec,
							resList.toArray()));
				oDec = getOutOfDateDecorator();
				if (oDec != null)
					oDec.fireLabelEvent(new LabelProviderChangedEvent(oDec,
							resList.toArray()));
			} else {
				root.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static int sosDiff(List<String> selList) {

		MiroRaExecRetWrap retVal = null;
		try {
			StringBuffer cmdOut = new StringBuffer();
			preDMSetup();
			Action = "Diff";
			retVal = new MiroRaExecRetWrap();

			List<String> cmdList = new ArrayList<String>();
			if (selList.isEmpty()) {
				// The notice does not stop the method; the size and status checks below still run.
				showNoSelDBox();
			}
			String file_separator = System.getProperty("file.separator");
			cmdList.add(SOSCMD);
			cmdList.add(SOS_DIFF_CMD);
			cmdList.add("-gui");
			// The size check runs before any status lookup, so two selected paths return 1 at
			// once.
			if (selList.size() > 1) {
				showMsgBox("Please select only one checked out file.");
				return 1;
			}

			List<String> statusList = Activator.getMiroRa().getStatus(
					selList);

			ListIterator<String> li = statusList.listIterator(statusList
					.size());

			// only checked-out files can be diffed
			while (li.hasPrevious()) {
				String stat = li.previous();
				// A single status other than "O" stops the method with a message and 1, so diff
				// -gui runs only when every status is "O".
				if (stat.equals("O")) {
				} else {
					showMsgBox("Please select only one checked out file.");
					return 1;
				}
			}

			retVal = Activator.getMiroRa().runSosCmd(cmdList, text,
					selList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal.getExitStatus();
	}

	/**
	 * Looks the decorator up by id through the workbench decorator manager; callers check the
	 * result for null before firing label events.
	 */
	public static CheckOutDecorator getCheckOutDecorator() {
		IDecoratorManager decoratorMgr = Activator.getDefault().getWorkbench()
				.getDecoratorManager();
		// class name of the decorator
		String decoratorId = "firstplugin.decorators.CheckOutDecorator";
		return (CheckOutDecorator) decoratorMgr
				.getLabelDecorator(decoratorId);
	}

	/**
	 * Same lookup for the out-of-date decorator, whose result refreshResWkspace also checks for
	 * null.
	 */
	public static OutOfDateDecorator getOutOfDateDecorator() {
		IDecoratorManager decoratorMgr = Activator.getDefault().getWorkbench()
				.getDecoratorManager();
		// class name of the decorator
		String decoratorId = "firstplugin.decorators.OutOfDateDecorator";
		return (OutOfDateDecorator) decoratorMgr
				.getLabelDecorator(decoratorId);
	}

}
