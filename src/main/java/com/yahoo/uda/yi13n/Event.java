/*
 * Holds one analytics event: a type, a space id, a priority, an optional ULT context and
 * timestamps taken at construction. Exception, location and telemetry data can be attached
 * afterwards. Every constructor routes to initData, and constructors without explicit timestamps
 * use the current clock split into seconds and milliseconds. toJSONObject serializes the event
 * with short keys and emits each optional part only when it is non-null.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public enum EventType {
        PAGEVIEW,
        EVENT,
        CLICK,
        LINKVIEWS,
        DUMMY,
        EXCEPTION,
        ORIENTATION_CHANGE,
        TELEMETRY;

        @Override
        public String toString() {
            // These wire codes become the "t" value in toJSONObject, and eventTypeForString maps
            // them back.
            switch(this) {
                case PAGEVIEW: return "pv";
                case EVENT: return "ev";
                case CLICK: return "cl";
                case LINKVIEWS: return "lv";
                case DUMMY: return "dummy";
                case EXCEPTION: return "exception";
                case ORIENTATION_CHANGE: return "orient_change";
                case TELEMETRY: return "telemetry";
                default: return "";
            }
        }

        /**
         * Reverse of toString, called on an existing constant. Any unrecognized code, including
         * "dummy", falls through to DUMMY, and a null argument throws NullPointerException.
         */
        public EventType eventTypeForString(String str) {
            if (str.equals("pv")) {
                return PAGEVIEW;
            } else if (str.equals("ev")) {
                return EVENT;
            } else if(str.equals("cl")) {
                return CLICK;
            } else if(str.equals("lv")) {
                return LINKVIEWS;
            } else if(str.equals("exception")) {
                return EXCEPTION;
            } else if(str.equals("orient_change")) {
                return ORIENTATION_CHANGE;
            } else if(str.equals("telemetry")) {
                return TELEMETRY;
            } else {
                return DUMMY;
            }
        }
    };

    public static final String SESSION_START_STRING = "session_start";
    public static final String SESSION_STOP_STRING = "session_stop";
    public static final String TELEMETRY_STRING = "telemetry";

    public EventType type;
    public long spaceid = 0;
    public int timestamp = 0;
    public int timestamp_ms = 0;
    public YI13N.EventPriority priority;
    public ULTContext ult = null;
    public String exceptionStackTrace = null;
    public String exceptionName = null;
    public String exceptionReason = null;
    public boolean firstEventEver = false;
    public LocationContext location = null;
    public TelemetryContext telemetry = null;

    public Event(EventType type, long spaceid) {
        initData(type, spaceid, YI13N.EventPriority.INFO, null);
    }

    public Event(EventType type, long spaceid, YI13N.EventPriority priority) {
        initData(type, spaceid, priority, null);
    }

    public Event(EventType type, long spaceid, YI13N.EventPriority priority, ULTContext ult) {
        initData(type, spaceid, priority, ult);
    }

    public Event(EventType type, long spaceid, YI13N.EventPriority priority, ULTContext ult, int ts, int ts_ms) {
        initData(type, spaceid, priority, ult, ts, ts_ms);
    }

    // Add location to event after construction if necessary
    public void setLocation(LocationContext location) {
        this.location = location;
    }

    public void setTelemetry(TelemetryContext telemetry) {
        this.telemetry = telemetry;
    }

    // Add stack trace or exception information to event after construction if necessary
    public void setExceptionStackTrace(String st) {
        this.exceptionStackTrace = st;
    }

    public void setExceptionName(String name) {
        this.exceptionName = name;
    }

    public void setExceptionReason(String reason) {
        this.exceptionReason = reason;
    }

    /**
     * Seconds since the epoch, truncated to int.
     */
    public static int getUnixTime() {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    private void initData(EventType type, long spaceid, YI13N.EventPriority priority, ULTContext ult) {
        long now = System.currentTimeMillis();
        // Splits one clock read so that seconds and milliseconds agree. For example, now = 1700123
        // ms gives ts 1700 and ts_ms 123.
        initData(type, spaceid, priority, ult, (int)(now / 1000L), (int)(now % 1000L));
    }

    protected void annotateLocation() {
        // Takes whatever LocationTracker last recorded. A null result leaves location null, so
        // toJSONObject omits _loc.
        location = LocationTracker.getInstance().getLastLocation();
        if (YI13N.getInstance().getConsoleLoggingEnabled() && location == null) {
            InternalLogger.log("Event: try to annotate the event with location but failed since no location data is available");
        }
    }

    private void initData(EventType type, long spaceid, YI13N.EventPriority priority, ULTContext ult, int ts, int ts_ms) {
        this.type = type;
        this.spaceid = spaceid;
        this.timestamp = ts;
        this.timestamp_ms = ts_ms;
        this.priority = priority;
        this.ult = ult;
    }

    public JSONObject toJSONObject() {
        // Keys: t is the type code, s the space id, _ts/_ms the time. pp, lv and ci come from ult,
        // _err_* from the exception setters, and _loc and _telemetry from attached contexts.
        JSONObject j = new JSONObject();
        try {
            j.put("t", type.toString());
            j.put("s", spaceid);
            j.put("_ts", timestamp);
            j.put("_ms", timestamp_ms);
            // Each ult part is checked separately, so a ULT context with only some parts set still
            // contributes those parts.
            if (ult != null && ult.pp != null) {
                j.put("pp", new JSONObject(ult.pp.getMap()));
            }
            if (ult != null && ult.lv != null) {
                // since linkviews are ordinal, provide them as an array
                j.put("lv", ult.lv.toJSONArray());
            }
            if (ult != null && ult.ci != null) {
                j.put("ci", new JSONObject(ult.ci.getMap()));
            }
            if (exceptionStackTrace != null) {
                j.put("_err_st", exceptionStackTrace);
            }
            if (exceptionName != null) {
                j.put("_err_nm", exceptionName);
            }
            if (exceptionReason != null) {
                j.put("_err_rs", exceptionReason);
            }
            if (location != null) {
                j.put("_loc", location.toJSON());
            }
            if (telemetry != null) {
                j.put("_telemetry", telemetry.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return j;
    }

    public int sizeInBytes()
    {
        // Counts only the ULT context, not the exception, location or telemetry data. ult must be
        // non-null here.
        return ult.sizeInBytes();
    }
}
