/*
 * Resources wrapper that reuses the base resources' assets, metrics and configuration, and sends
 * drawable lookups through the tint manager while its context is still reachable, falling back to
 * the plain lookup otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public final class ContextResources extends Resources {

    private final WeakReference<Context> contextRef;

    /**
     * True only when the compat delegate has vector resources enabled and the platform API level
     * is 20 or lower.
     */
    public static boolean isLegacyVersion() {

        return (CompatDelegate.isVectorResourcesEnabled() && android.os.Build.VERSION.SDK_INT <= 20);
    }
    public ContextResources(Context context, Resources resources) {

        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        contextRef = new WeakReference<>(context);
    }
    @Override public final Drawable getDrawable(int id) throws NotFoundException {

        Drawable value;
        Context context;
        value = null;
        // The context is held weakly, so once it has been collected the drawable comes from
        // super.getDrawable(id) with no tinting.
        if ((context = contextRef.get()) != null) {
            TintDrawableManager tintManager;
            if ((value = (tintManager = TintDrawableManager.get())
                .loadDrawable(context, id)) == null) {
                value = super.getDrawable(id);
            }
            if (value != null) {
                value = tintManager.tintDrawable(context, id, false, value);
            }
        } else {
            value = super.getDrawable(id);
        }
        return value;
    }
}
