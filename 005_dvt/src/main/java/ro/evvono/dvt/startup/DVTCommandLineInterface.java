package ro.evvono.dvt.startup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.cli.CliConstants;
import ro.evvono.dvt.startup.cli.DVTCliHandler;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTCommandLineInterface implements IStartup {

    private static CLIThread cliThread;

    private static class CLIThread extends Thread {

        /** The filename where the host and port num are written */
        private static final String DVT_CLI_SOCKET_FILENAME = "dvt_cli_socket";

        private static final String DVT_LOG_VAR = "DVT_LOG_LOCATION";
        /** The filename where the dvt_log_location are written. */
        private static final String DVT_LOG_FILE = "dvt_log_location";
        /** Maximum number of most recent entries kept in the {@link #DVT_LOG_FILE} file */
        private static final int DVT_LOG_FILE_COUNT = 7500;

        /** The file name to store the PID of the DVT process */
        private static final String DVT_PID_FILE = "dvt_pid";
        /** The matcher used to split the commands and arguments*/
        private static final Pattern TAB_PATTERN = Pattern.compile("\\t");
        private static final Pattern HAS_ERRORS = Pattern.compile("(?m)^" + Pattern.quote("[ERROR] ") + "\\s*(.*)");
        /** The port set by the OS from which the socket is opened */
        private int port;
        /** The local host from which the server is run */
        private String host;

        public CLIThread() {
            super("DVT CLI");
        }

        @Override
        public void run() {
            try (ServerSocket nwSkt = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());) {
                port = nwSkt.getLocalPort();

                try {
                    host = InetAddress.getLocalHost().getHostName();
                } catch (Exception ex) {
                    safeLogError(ex);
                }

                IResource resource = ResourcesPlugin.getWorkspace().getRoot();
                File wsLocation = resource.getLocation().toFile();

                File socketFile = new File(wsLocation, DVT_CLI_SOCKET_FILENAME);
                writeToFile(socketFile, host + " " + port);

                saveDumpLocationAndPid();

                while (true) {
                    Socket socket = nwSkt.accept();
                    Writer writer = new BufferedWriter(new PrintWriter(
                            socket.getOutputStream()));

                    BufferedReader streamReader = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));

                    String arg = streamReader.readLine();
                    if (arg != null) {
                        List<String> command = new ArrayList<>();
                        for (String element : TAB_PATTERN.split(arg, 0)) {
                            if (!element.isEmpty()) {
                                command.add(element);
                            }
                        }

                        StringBuilder resultBuilder = new StringBuilder();

                        try {
                            String commandResult = DVTCliHandler.handleCommand(command);

                            resultBuilder.append(commandResult);
                        } catch (Exception e) {
                            String errMsg = "[ERROR] DVT CLI encountered an unexpected error:\n" + e.getMessage();
                            writer.write(errMsg);
                            resultBuilder.append(errMsg);
                        }

                        String result = resultBuilder.toString();

                        Matcher matcher = HAS_ERRORS.matcher(result);

                        if (!isTestMode()) {
                            if (matcher.find()) {
                                if (matcher.groupCount() > 0) {
                                    openErrorDialog(matcher.group(1));
                                }
                            }
                        }

                        writer.write(result);
                        writer.flush();
                    }

                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                }
            } catch (Throwable e) {
                // Do not report errors for expected SocketExceptions

                if (!(e instanceof SocketException)) {
                    safeLogError(e);
                }

                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e1) {
                }

                // If exception, restart the thread, and keep going
                startCLI();
            }
        }

        /**
         * Saves (appends) to {@link #DVT_LOG_FILE} the value from the {@link #DVT_LOG_VAR} environment variable
         * and saves the PID of the process.
         */
        private void saveDumpLocationAndPid() {
            try {
                IResource resource = ResourcesPlugin.getWorkspace().getRoot();
                File wsLocation = resource.getLocation().toFile();
                String dumpPath = System.getenv(DVT_LOG_VAR);
                if (dumpPath == null || dumpPath.isEmpty()) {
                    return;
                }

                Deque<String> oldFiles = getLogFileList();
                oldFiles.addLast(dumpPath);
                if (oldFiles.size() > DVT_LOG_FILE_COUNT) {
                    oldFiles.removeFirst();
                }

                // write the new list to the file
                StringBuilder sb = new StringBuilder();
                for (String dump : oldFiles) {
                    sb.append(dump + "\n");
                }
                writeToFile(new File(wsLocation, DVT_LOG_FILE), sb.toString());

                // extract the PID of the process
                String pid = ManagementFactory.getRuntimeMXBean().getName();
                if (pid == null) {
                    return;
                }

                if (pid.indexOf('@') != -1) {
                    pid = pid.substring(0, pid.indexOf('@'));
                }
                // only write the PID if it is numeric
                Integer.valueOf(pid);
                writeToFile(new File(wsLocation, DVT_PID_FILE), pid + "\n");
            } catch (NumberFormatException e) {
                // nothing to do if it fails
            }
        }

        /**
         * Gets the list of dumps from the {@value #DVT_LOG_FILE} file
         * @return A list of {@link #DVT_LOG_FILE_COUNT} of
         *            the most recent dumps in case their number exceeds that limit
         *         A list of the dumps found in the {@link #DVT_LOG_FILE} otherwise
         */
        private static Deque<String> getLogFileList() {
            Deque<String> ret = new LinkedList<>();
            IResource resource = ResourcesPlugin.getWorkspace().getRoot();
            File wsLocation = resource.getLocation().toFile();
            try (InputStream in = new BufferedInputStream(new FileInputStream(new File(wsLocation, DVT_LOG_FILE))); //
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));) {
                for (String line; (line = br.readLine()) != null;) {
                    ret.addLast(line);
                    if (ret.size() > DVT_LOG_FILE_COUNT) {
                        ret.removeFirst();
                    }
                }
            } catch (IOException e) {
                // missing or unreadable file, keep what was read so far
            }
            return ret;
        }

        private void writeToFile(File file, String string) {
            try {
                Files.write(file.toPath(), string.getBytes());
            } catch (IOException e) {
            }
        }

        private void safeLogError(Throwable ex) {
            try {
                DVTLogger.INSTANCE.logError(ex);
            } catch (Throwable e) {
                // Not able to do much, ignore
            }
        }

        private static boolean isTestMode() {
            return CliConstants.IS_TEST_MODE;
        }

        private void openErrorDialog(final String errorMessage) {
            try {
                final IWorkbench workbench = PlatformUI.getWorkbench();
                workbench.getDisplay().asyncExec(() ->  {
                    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                    new MessageDialog(window == null ? null : window.getShell(), "DVT CLI Error Encountered", null, errorMessage,
                            MessageDialog.WARNING,  new String[] { IDialogConstants.OK_LABEL }, 0).open();
                });
            } catch (Exception | LinkageError ex) {
                // no workbench (headless): the answer still goes to the client
            }
        }
    }

    @Override
    public void earlyStartup() {
        writeLastWorkspaceLocation();

        if(cliThread == null) {
            // if cli thread is not started, start it
            startCLI();
        }
    }

    /**
     * Write the canonical workspace location to the last_workspace_path file
     * in the DVT user directory
     */
    private void writeLastWorkspaceLocation() {
        try {
            String userDirStr = System.getenv("DVT_USER_DIR");
            if (userDirStr == null) {
                userDirStr = System.getProperty("user.home") + File.separatorChar + ".dvt";
            }
            File dvtUserDir = new File(userDirStr);
            if(!dvtUserDir.exists()) {
                dvtUserDir.mkdirs();
            }
            if(!dvtUserDir.isDirectory()) {
                return;
            }

            File dvtUserDirLWSP = new File(dvtUserDir, "last_workspace_path");
            String lwspStr = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getCanonicalPath();
            Files.write(dvtUserDirLWSP.toPath(), lwspStr.getBytes());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private static void startCLI() {
        cliThread = new CLIThread();
        cliThread.start();
    }

    public static String getHost() {
        if (cliThread == null) {
            return null;
        }
        return cliThread.host;
    }

    public static int getPort() {
        if (cliThread == null) {
            return 0;
        }
        return cliThread.port;
    }
}
