package ro.evvono.dvt.ui.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A simple Java netcat client implementation.
 *
 */
public class NetcatClient {

	/**
	 * Main method for the NetcatClient
	 * @param args command line arguments
	 */
	public static void main(String[] args) {

		// The -w and -z flags may appear before or after the host and port.
		boolean minus_w_flag = false;
		boolean minus_z_flag = false;
		int netTimeout = 0;

		String host = null;
		int port = 0;

		// parse command line arguments
		for(int i = 0; i < args.length; i++) {
			if(args[i].equals("-z")) {
				minus_z_flag = true;
			}
			else if(args[i].equals("-w")) {
				minus_w_flag = true;
				// Advance past the flag so its value is consumed and not read again as a host.
				i++;
				if(i == args.length) {
					System.out.println("jnetcat: Expected one argument for -w flag");
					System.exit(1);
				}
				// Only unsigned decimal digits pass, so negative or signed values are rejected.
				if(args[i].matches("^\\d+$")) {
					netTimeout = Integer.parseInt(args[i]);
				}
				else {
					System.out.println("jnetcat: Expected positive integer as argument for -w flag");
					System.exit(1);
				}
			}
			else if(args[i].startsWith("-")) {
				System.out.println("jnetcat: Ignoring unknown flag: " + args[i]);
			}
			else {
				if(host == null) {
					host = args[i];
					// The token after the host is always taken as its port. A second host token is
					// ignored.
					i++;
					if(i == args.length) {
						System.out.println("jnetcat: Expected port after host");
						System.exit(1);
					}
					if(args[i].matches("^\\d+$")) {
						port = Integer.parseInt(args[i]);
					}
					else {
						System.out.println("jnetcat: Expected positive integer as port");
						System.exit(1);
					}
				}
				else {
					System.out.println("jnetcat: Ignoring unknown argument: " + args[i]);
				}
			}
		}

		// With -z the process only probes the port and exits before any data is piped, with exit
		// code 0 if it is open and 1 if not.
		if(minus_z_flag) {
			// if -z is used, checking if the port is open or not.
			System.exit(checkAvailability(host, port)?0:1);
		}

		try (Socket socket = new Socket(host, port)) {

			// pipes input stream to socket output stream
			Pipe inPipe = new Pipe(System.in, socket.getOutputStream());
			inPipe.start();

			// pipes socket input stream to output stream
			Pipe outPipe = new Pipe(socket.getInputStream(), System.out);
			outPipe.start();

			long startTime = 0;

			if(minus_w_flag) {
				// taking the current timestamp
				startTime = System.currentTimeMillis();
			}

			// The loop continues until both directions have finished. End of input on stdin alone
			// does not end the session.
			while(!(inPipe.isDone() && outPipe.isDone())) {
				if(minus_w_flag) {
					// when -w flag is used, we need to compute the difference between the current
					// timestamp and the start of the pipes to see if the timeout has passed.

					long stopTime = System.currentTimeMillis();

					// The timeout counts from when the pipes start, not from the last activity.
					// For example, -w 5 ends the session after more than 5000 ms even while data
					// is flowing.
					if(stopTime - startTime > netTimeout * 1000) {
						// Reaching the timeout counts as success, not failure.
						System.exit(0);
					}
				}

				// waiting some amount of time (to not block the CPU)
				Thread.sleep(100);
			}

			// finished, this is a success use case
			System.exit(0);
		}
		catch(UnknownHostException e) {
			// when connecting to an invalid host
			System.out.println("jnetcat: Unknown host " + host);
			System.exit(1);
		}
		catch(Exception e) {
			// Other failures, such as a refused connection, exit with 1 and print nothing.
			System.exit(1);
		}
	}

	/**
	 * Utility method for checking if the port and host are available for connecting
	 *
	 * @param host host to connect to
	 * @param port port to connect to
	 * @return true if a connection could be opened, false otherwise
	 */
	private static boolean checkAvailability(String host, int port) {
		try (Socket socket = new Socket(host, port)) {
		    return true;
		} catch (IOException ex) {
		    return false;
		}
	}
}
