/*
 * View binding for the activity_enter_stage layout. inflate builds the layout from the inflater
 * and passes it to bind. bind checks, in a fixed order, that each required child exists, and
 * throws a NullPointerException naming the first missing id. The binding keeps the root and the
 * four stage views as public fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dorririo.matuan.R;
import com.dorririo.matuan.ui.widget.MediumBoldTextView;

public final class EnterStageBinding {
  public final ConstraintLayout rootView;

  public final MediumBoldTextView stage2;

  public final MediumBoldTextView stage3;

  public final MediumBoldTextView stage4;

  public final MediumBoldTextView stage5;

  public EnterStageBinding(ConstraintLayout rootView, ImageView back,
      Guideline guideLine, MediumBoldTextView hint,
      ConstraintLayout root, TextView secondTitlt, MediumBoldTextView stage2,
      MediumBoldTextView stage3, MediumBoldTextView stage4,
      MediumBoldTextView stage5, FrameLayout topBar) {
    // rootView is set from root. bind passes the same cast view for both the first argument and
    // root.
    this.rootView = root;
    this.stage2 = stage2;
    this.stage3 = stage3;
    this.stage4 = stage4;
    this.stage5 = stage5;
  }

  /**
   * Inflates with no parent and without attaching.
   */
  public static EnterStageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EnterStageBinding inflate(LayoutInflater inflater,
                                          ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so the parent only supplies layout params, then adds the view
    // when asked. attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_enter_stage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Same labelled-block pattern as the inflate path: the first null lookup stores its id and jumps
   * to the throw.
   */
  public static EnterStageBinding bind(View rootView) {
    int id;
    missingId: {
      ImageView back = rootView.findViewById(R.id.back);
      if (back == null) {
        id = R.id.back;
        break missingId;
      }

      Guideline guideLine = rootView.findViewById(R.id.guide_line);
      if (guideLine == null) {
        id = R.id.guide_line;
        break missingId;
      }

      MediumBoldTextView hint = rootView.findViewById(R.id.hint);
      if (hint == null) {
        id = R.id.hint;
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout. This happens
      // before second_titlt and the stage views are checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      TextView secondTitlt = rootView.findViewById(R.id.second_titlt);
      if (secondTitlt == null) {
        id = R.id.second_titlt;
        break missingId;
      }

      MediumBoldTextView stage2 = rootView.findViewById(R.id.stage2);
      if (stage2 == null) {
        id = R.id.stage2;
        break missingId;
      }

      MediumBoldTextView stage3 = rootView.findViewById(R.id.stage3);
      if (stage3 == null) {
        id = R.id.stage3;
        break missingId;
      }

      MediumBoldTextView stage4 = rootView.findViewById(R.id.stage4);
      if (stage4 == null) {
        id = R.id.stage4;
        break missingId;
      }

      MediumBoldTextView stage5 = rootView.findViewById(R.id.stage5);
      if (stage5 == null) {
        id = R.id.stage5;
        break missingId;
      }

      FrameLayout topBar = rootView.findViewById(R.id.topBar);
      if (topBar == null) {
        id = R.id.topBar;
        break missingId;
      }

      return new EnterStageBinding((ConstraintLayout) rootView, back, guideLine, hint, root,
          secondTitlt, stage2, stage3, stage4, stage5, topBar);
    }
    // Only the first missing id is reported, for example back when all views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
