package com.iflytek.viafly.webapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the web app's layouts and images by name among the app's resources, where they carry the
 * prefix "viafly_" (a ".9" suffix of a nine-patch name is dropped). Views of these layouts are
 * found by tag.
 */
public final class ResourceLoader {

    static final String PREFIX = "viafly_";

    private ResourceLoader() {
    }

    static int getId(Context context, String name, String type) {
        // A nine-patch is looked up without its ".9": "bg.9" becomes "viafly_bg". A name that
        // already has the prefix is not prefixed twice.
        String resName = name.endsWith(".9") ? name.substring(0, name.length() - 2) : name;
        if (!resName.startsWith(PREFIX)) {
            resName = PREFIX + resName;
        }
        // getIdentifier gives 0 when this package has no resource of that name and type.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * Inflates the layout into parent; null when there is no such layout.
     */
    public static View inflateLayout(Context context, String name, ViewGroup parent) {
        int id = getId(context, name, "layout");
        if (id == 0) {
            return null;
        }
        // With attachToRoot true and parent not null, the returned view is parent itself, not the
        // inflated root.
        return LayoutInflater.from(context).inflate(id, parent, true);
    }

    public static Drawable loadDrawable(Context context, String name) {
        int id = getId(context, name, "drawable");
        if (id == 0) {
            // A missing layout gives null, but a missing drawable throws.
            throw new Resources.NotFoundException("drawable " + name);
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * A state drawable: names[i] is drawn in states[i]; by default states are {normal, pressed}.
     * An empty name draws nothing in its state.
     */
    public static Drawable loadStateDrawable(Context context, int[][] states, String[] names) {
        if (states == null) {
            // A negative attribute matches when that state is off, so the first entry covers every
            // state except pressed.
            states = new int[][] { new int[] { -android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_pressed } };
        }
        StateListDrawable drawable = new StateListDrawable();
        // the pressed state must come before the plain one, or it is never chosen
        for (int i = names.length - 1; i >= 0; i--) {
            // states must have at least as many entries as names, because states[i] is read for
            // every non-empty name.
            if (!TextUtils.isEmpty(names[i])) {
                drawable.addState(states[i], loadDrawable(context, names[i]));
            }
        }
        return drawable;
    }
}
