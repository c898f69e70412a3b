/*
 * Loads the Vazir font from the app's assets. getInstance stores the given context in a static
 * field, so Vazir needs getInstance to have been called first.
 */
package ir.nortatix.iremote.utility;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceItems {

    private static String VAZIR = "fonts/Vazir_FD.ttf";

    private static TypeFaceItems ourInstance = new TypeFaceItems();
    private static Context context;

    public static TypeFaceItems getInstance(Context context) {
        TypeFaceItems.context = context;
        return ourInstance;
    }

    private TypeFaceItems() {
    }

    public Typeface Vazir() {
        // Creates a new Typeface from the asset on each call, without caching.
        return Typeface.createFromAsset(context.getAssets(), VAZIR);
    }

}
