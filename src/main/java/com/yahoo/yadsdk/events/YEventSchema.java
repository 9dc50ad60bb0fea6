package com.yahoo.yadsdk.events;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Schema needed to deliver the event 
 */
public class YEventSchema {
    /**
     * Built on the first lookup and only read after that.
     */
    private static HashMap<String, SortedSet<String>> schemas = null;
    
    /**
     * Finds a schema for the associated event type
     * @param eventType the type of event for which schema is required
     * @return the set of fields that needs to be added to the end point for delivering the event
     */
    public static SortedSet<String> getEventSchema(String eventType) {
        SortedSet<String> result = null;
        if (eventType != null) {
            
            // Creation and population happen together under the class lock, so populateSchemas
            // runs only once.
            synchronized (YEventSchema.class) {
                // Populate the schemas if they haven't been already
                if (schemas == null) {
                    schemas = new HashMap<String, SortedSet<String>>();
                    populateSchemas();
                }
            }
            
            // An unknown type returns null, the same as a null eventType.
            if (schemas.get(eventType) == null) {
                YAdLog.w("yadsdk_log", "YEventSchema: Event type " + eventType + " is unknown. Exiting gracefully!", 
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else {
                // Callers get a copy, so changes to it leave the shared schema unchanged.
                result = new TreeSet<String>(schemas.get(eventType));
            }
            
        }
        return result;
    }
    
    /**
     * Each type gets its own new TreeSet, so no two types share a field set. Fields iterate in
     * sorted order: "apd" gives adType, srcId, tarId.
     */
    private static void populateSchemas() {

        SortedSet<String> fields = new TreeSet<String>();
        fields.add("adType");
        fields.add("srcId");
        fields.add("tarId");
        schemas.put("apd", fields);

        fields = new TreeSet<String>();
        fields.add("tarId");
        schemas.put("apf", fields);
        
        fields = new TreeSet<String>();
        fields.add("usage");
        schemas.put("apu", fields);

        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("adc", fields);

        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("adr", fields);

        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("adex", fields);

        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("adi", fields);

        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("adlp", fields);

        // Ad Error, ad not available
        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("ade_unAvlbl", fields);

        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("ade_bdAst", fields);

        // Ad Error, invalid ad parameters
        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("ade_invArgs", fields);

        // Ad Error, Max retry
        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("ade_mxRtrs", fields);

        // Ad Error, Server Unreachable
        fields = new TreeSet<String>();
        fields.add("adType");
        schemas.put("ade_srvrUnrchbl", fields);
        
        fields = new TreeSet<String>();
        fields.add("usage");
        schemas.put("internal", fields);
        
        fields = new TreeSet<String>();
        fields.add("pdEvId");
        schemas.put("appd", fields);
        
        fields = new TreeSet<String>();
        fields.add("url");
        schemas.put("beacon", fields);

    }
}
