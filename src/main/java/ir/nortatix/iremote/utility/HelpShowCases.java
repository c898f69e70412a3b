/*
 * Shows ShowcaseView help overlays from a single shared instance. Each overlay gets a replacement
 * end button, inflated from R.layout.view_custom_button and placed at the bottom-left of the
 * overlay with a 12dp margin on each side. One overload points the overlay at a view id with the
 * fixed CustomShowcaseTheme2 style. The other sets no target and uses its int argument as the
 * style resource. Both show the overlay and return it, or return null when any step throws.
 */
package ir.nortatix.iremote.utility;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import ir.nortatix.iremote.R;

public class HelpShowCases {
    private static HelpShowCases ourInstance = new HelpShowCases();

    public static HelpShowCases getInstance() {
        return ourInstance;
    }

    private HelpShowCases() {
    }

    public ShowcaseView helpCase(Activity activity, int viewId, String title, String desc) {

        ShowcaseView view = null;
        try {

            // Inflated with no parent, so layout params from the XML root are not kept; the params
            // built next decide the button's placement.
            Button endButton = (Button) activity.getLayoutInflater().inflate(R.layout.view_custom_button, null);
            RelativeLayout.LayoutParams endBtnBarButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            endBtnBarButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            endBtnBarButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Converts 12dp to pixels with the display density: at density 2.0 the margin is 24
            // px, at 1.5 it is 18 px, and the cast truncates any fraction.
            final Float scale = activity.getResources().getDisplayMetrics().density;
            int pixels = (int) (12 * scale);
            endBtnBarButtonParams.setMargins(pixels, pixels, pixels, pixels);

            // ViewTarget resolves viewId inside the activity, so the id must belong to a view in
            // the activity's current layout.
            view = new ShowcaseView.Builder(activity)
                    .withMaterialShowcase()
                    .setTarget(new ViewTarget(viewId, activity))
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .replaceEndButton(endButton)
                    .setContentTitle(title)
                    .setContentText(desc)
                    .build();
            // Applied after build, to the button that replaceEndButton installed.
            view.setButtonPosition(endBtnBarButtonParams);
            view.show();

        } catch (Exception e) {
            // Any failure is only logged and the method returns null, so callers must check the
            // result before using it.
            Log.e("helpCaseException", e.getMessage());
        }
        return view;
    }

    /**
     * The int named target is passed to setStyle as a style resource, and no view target is set
     * for this overlay.
     */
    public ShowcaseView helpCase(Activity activity, String title, String desc, int target) {

        ShowcaseView view = null;
        try {

            Button endButton = (Button) activity.getLayoutInflater().inflate(R.layout.view_custom_button, null);
            RelativeLayout.LayoutParams endBtnBarButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            endBtnBarButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            endBtnBarButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            final Float scale = activity.getResources().getDisplayMetrics().density;
            int pixels = (int) (12 * scale);
            endBtnBarButtonParams.setMargins(pixels, pixels, pixels, pixels);

            view = new ShowcaseView.Builder(activity)
                    .withMaterialShowcase()
                    .setStyle(target)
                    .replaceEndButton(endButton)
                    .setContentTitle(title)
                    .setContentText(desc)
                    .build();
            view.setButtonPosition(endBtnBarButtonParams);
            view.show();

        } catch (Exception e) {
            Log.e("helpCaseException", e.getMessage());
        }
        return view;
    }

}
