package com.yahoo.uda.yi13n;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * This abstract base class should be implemented by different database subclasses that handle the data persistence
 */
public abstract class EventBuffer {

    protected final static TimeUnit QUEUE_TIMEOUT_UNITS = TimeUnit.MILLISECONDS;
    protected final static int HAVE_EVENTS_CLUSTER_SIZE = 8;

    public Thread queueThread = null;
    public BlockingQueue<Event> eventQueue = null;
    /**
     * volatile so the queue thread sees a stop request, and callers see its running state, without
     * locking.
     */
    protected volatile boolean queueThreadShouldRun = true;
    protected volatile boolean threadIsRunning = false;

    public EventBuffer()
    {
        // Unbounded queue, so producers never block when adding events.
        eventQueue = new LinkedBlockingQueue<Event>();
    }

    /**
     * startup  Prepare the buffer for use.
     * @param msgClusterSize Size of the message clusters
     */
    abstract public void startup(int msgClusterSize);

    /**
     * addEvent  Add a new event to the event buffer to be uploaded, or not.
     * Subclass will fill in relevant details for source instance identification
     * @param  Event to be added to the buffer in persistent/ram store
     */
    abstract public void addEvent(final Event newEvent);

    /**
     * drain  Tell the backing database that we will be inserting a big batch of data.
     * Subclasses may need to do things like open a database transaction
     */
    abstract public void drain();

    /**
     * sessionizeAndPersist  Run a series of tasks on the new event
     * Potentially use the event to  open a new session.
     * @param  Event that triggered the current drain/fill/flush operation
     */
    abstract public void sessionizeAndPersist(final Event currentEvent);

    /**
     * needsToFlush  Query database for information related to the trigger of this YI13N flush.
     * Note that this event might not be from the local instance
     * @return  Boolean for whether or not to flush
     */
    abstract public boolean needsToFlush();

    /**
     * trim Enforce any storage constraints (such as total rows)
     */
    abstract public void trim();

    /**
     * prepareToFlush  Fill in the events that are ready to be uploaded
     * @param JSONArray that receives the events
     * @param Array of cluster IDs to be uploaded:  the output of this fn
     * @param Number of errors since we last had success
     */
    abstract public void prepareToFlush(final JSONArray anyQueue, final ArrayList<Integer> clusterIdArray, final int numErrors);

    /**
     * commitDelete  Tell database to delete the events that we just sent along
     * Note that some of these may be from other source instances
     * @param Array of cluster IDs to be uploaded:  the output of {@link #prepareToFlush(JSONArray, ArrayList, int)}
     */
    abstract protected void commitDelete(final ArrayList<Integer> clusterIdArray);


    /**
     * Close any handles as appropriate.
     */
    abstract public void cleanup();

    /**
     * Start the event queue thread that takes in data not coming from the direct request path
     */
    public void startQueueThread()
    {
        this.queueThread = new Thread(new Runnable() {
            YI13N yi13n = YI13N.getInstance();
            // Read once when the thread is built; the value, in seconds, is both the poll wait and
            // the flush age limit, and later changes do not reach a running thread.
            long timeout = yi13n.getUploadThreadSleepTime();   // seconds
            @Override
            public void run() {
                Event e = null;
                while (queueThreadShouldRun)
                {
                    threadIsRunning = true;
                    try {
                        // Seconds converted to milliseconds; e.g. a 30 second sleep time waits up
                        // to 30000 ms.
                        e = eventQueue.poll(timeout * 1000l, QUEUE_TIMEOUT_UNITS);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    // null events are ignored
                    // DUMMY events wake the poll() up but otherwise are ignored
                    if (e != null && e.type != Event.EventType.DUMMY) {
                        // add this event to DB, call sessionizeAndPersist()
                        sessionizeAndPersist(e);
                    } else {
                        // An empty poll or a DUMMY event skips both flush checks, so a timed-out
                        // flush waits until a real event arrives.
                        continue;
                    }

                    // Flush by async trigger if "first event ever" or if the flush has timed out,
                    // then flush by volume if appropriate.
                    if (yi13n.hasConnectivity() && (e.firstEventEver || flushTimedOut(timeout))) {
                        if (yi13n.getConsoleLoggingEnabled()) {
                            InternalLogger.log("YI13N: flush first event post-install.");
                        }
                        yi13n.flush();
                    }
                    // trim runs even without connectivity, so stored data stays bounded while
                    // offline.
                    if (needsToFlush()) {
                        // trim to set maximum DB size
                        trim();
                        if (yi13n.hasConnectivity()) {
                            yi13n.flush();
                        }
                    }
                }
                // Cleared only after the loop exits; each iteration sets it back to true.
                threadIsRunning = false;
            }
        });

        this.queueThread.start();
    }

    private boolean flushTimedOut(long flushTimeout)
    {
        // Compared in whole seconds; true only when strictly more than flushTimeout seconds have
        // passed.
        long now = System.currentTimeMillis() / 1000;
        return (now - YI13N.getInstance().getLastFlushTime()) > flushTimeout;
    }
}
