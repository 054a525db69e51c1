// Stand-in for the GPM SDK's native side (libGPM), which can't be had here. initNativeCCStrategy fills the
// strategy's fields by name, as the native side does, from the cloud-control settings: a properties file of
// field names and values, named by the system property gpm.cloudcontrol (default
// stubs/gpm-cloudcontrol.properties). postMemoryStatus keeps each post for a run to read.
package com.tencent.gcloud.gpm.jni;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GPMNativeHelper {
    /** Each post as {type, level, pss}. */
    public static final List<long[]> memoryPosts = new ArrayList<>();

    public static void postMemoryStatus(int type, int level, long pss) {
        memoryPosts.add(new long[] {type, level, pss});
    }

    public static void initNativeCCStrategy(Object strategy) {
        Properties settings = new Properties();
        try (Reader in = new FileReader(System.getProperty("gpm.cloudcontrol", "stubs/gpm-cloudcontrol.properties"))) {
            settings.load(in);
        } catch (IOException missing) {
            return;
        }
        for (String name : settings.stringPropertyNames()) {
            try {
                Field field = strategy.getClass().getDeclaredField(name);
                field.setAccessible(true);
                String value = settings.getProperty(name).trim();
                if (field.getType() == boolean.class) field.setBoolean(strategy, Boolean.parseBoolean(value));
                else field.setInt(strategy, Integer.parseInt(value));
            } catch (ReflectiveOperationException unknown) {
                // the native side skips keys that the strategy does not have
            }
        }
    }
}
