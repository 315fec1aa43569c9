/*
 * Pairs an XThread with the type of view it runs for; both are set in the constructor and only
 * read after that.
 */
package ro.evvono.dvt.interpreter;

public class ThreadByViewWrapper {

    private ThreadByViewType viewType;

    private XThread thread;

    public ThreadByViewWrapper(ThreadByViewType viewType, XThread thread) {
        super();
        this.viewType = viewType;
        this.thread = thread;
    }

    public ThreadByViewType getViewType() {
        return viewType;
    }

    public XThread getThread() {
        return thread;
    }

}
