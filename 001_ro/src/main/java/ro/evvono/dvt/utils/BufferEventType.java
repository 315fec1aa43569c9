/*
 * Lists five buffer event kinds: requests, shutdown, delivery and error.
 */
package ro.evvono.dvt.utils;

enum BufferEventType {
	REQUEST_NEXT,
	REQUEST_REPOSITION,
	SHUTDOWN,
	DELIVER_BUFFER,
	ERROR;

}
