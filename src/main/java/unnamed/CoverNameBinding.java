/*
 * Binds a layout that holds a cover image and a name text view, failing with a message that names
 * the first required view found missing.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorririo.matuan.R;

public final class CoverNameBinding {
  public final ImageView cover;

  public final TextView name;

  public CoverNameBinding(LinearLayout rootView, ImageView cover, TextView name) {
    this.cover = cover;
    this.name = name;
  }

  public static CoverNameBinding bind(View view) {
    // id tracks the view currently being looked up, so the error names the one that was missing.
    int id = R.id.cover;
    ImageView cover = view.findViewById(R.id.cover);
    if (cover != null) {
        id = R.id.name;
        TextView name = view.findViewById(R.id.name);
        if (name != null) {
            // The root must be a LinearLayout, or the cast throws.
            return new CoverNameBinding(((LinearLayout) (view)), cover, name);
        }
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
