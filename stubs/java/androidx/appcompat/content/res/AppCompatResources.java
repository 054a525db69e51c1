// Stand-in for androidx (AARs on a registry that can't be reached): compat resources, from the context.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
