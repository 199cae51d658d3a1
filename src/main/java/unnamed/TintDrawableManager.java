package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables that need special handling and tints those that have a tint registered. None
 * are registered in this app, so lookups fall back to the plain resources.
 */
final class TintDrawableManager {

    private static TintDrawableManager instance;

    /**
     * Created on first use. synchronized keeps two threads from creating separate instances.
     */
    static synchronized TintDrawableManager get() {
        if (instance == null) {
            instance = new TintDrawableManager();
        }
        return instance;
    }

    /**
     * Null hands the lookup back to the caller.
     */
    Drawable loadDrawable(Context context, int resId) {
        // Always null, so every caller falls back to the plain resource.
        return null;
    }

    /**
     * Returns the drawable unchanged whatever failIfNotKnown is.
     */
    Drawable tintDrawable(Context context, int resId, boolean failIfNotKnown, Drawable drawable) {
        return drawable;
    }
}
