/*
 * For each nested type class of the three R classes, such as R.string, and each field in it, looks
 * up the same name and type in the app's resource table and requires the same id and type name.
 */
package com.callalin.kart.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource that the app's table holds under a name of the three hand-kept R classes has their id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void theFixedRClassesMatchTheLinkedTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Class<?>[] fixed = {R.class, com.vallera.pay.oversea.lib.R.class, io.lorralor.sdk.sectionsurvey.R.class};
        for (Class<?> r : fixed) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int linked = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
                    // Zero means the table lacks that name, so the field is skipped; getInt runs
                    // only for names that resolve.
                    if (linked == 0) continue;
                    String where = r.getName() + "." + type.getSimpleName() + "." + field.getName();
                    // Hex strings make a failure show both ids readably.
                    assertEquals(where, Integer.toHexString(field.getInt(null)), Integer.toHexString(linked));
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(linked));
                }
            }
        }
    }
}
