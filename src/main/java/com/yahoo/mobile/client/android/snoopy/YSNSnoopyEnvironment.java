/*
 * Logs one info line when built, if the log level is Basic or higher. The line gives the package,
 * environment and store count, and whether a Flurry key was given; the class has no other effect.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;

import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;

import java.util.List;

/**
 * Reports, at the Basic log level and above, what Snoopy was started with.
 */
class YSNSnoopyEnvironment {

    YSNSnoopyEnvironment(Context context, List<YSNEventStore> stores, YSNSnoopy.YSNEnvironment environment,
                         YSNSnoopy.YSNLogLevel logLevel, String flurryApiKey) {
        if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            YSNLogger.logInfo("Started for " + context.getPackageName() + " in " + environment + " with "
                    + stores.size() + " store(s), Flurry " + (flurryApiKey != null ? "on" : "off"));
        }
    }
}
