/*
 * View binding for an audio layout. bind looks up each required child by id in a fixed order. If a
 * lookup fails, it throws a NullPointerException that names the first missing id; otherwise it
 * builds the binding. The binding keeps eight of the found views as public fields. Four more
 * lookups only have to succeed: audio_layout, pregnancy_img, text_layout and the root.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorririo.matuan.R;
import com.dorririo.matuan.ui.widget.MediumBoldTextView;
import com.dorririo.matuan.ui.widget.RoundFrameLayout;
import com.dorririo.matuan.ui.widget.lottie.SafeLottieView;

public final class AudioLayoutBinding  {
  public final MediumBoldTextView audioContent;

  public final SafeLottieView audioLottie;

  public final TextView changeText;

  public final TextView guideButton;

  public final ImageView imageStart;

  public final TextView shortToast;

  public final TextView timeText;

  public final MediumBoldTextView title;

  /**
   * Stores eight views as fields. timeText comes from the argument named time.
   */
  public AudioLayoutBinding(ConstraintLayout rootView, MediumBoldTextView audioContent,
      FrameLayout audioLayout, SafeLottieView audioLottie,
      TextView changeText, TextView guideButton, ImageView imageStart,
      ImageView pregnancyImg, ConstraintLayout root,
      TextView shortToast, RoundFrameLayout textLayout, TextView time,
      MediumBoldTextView title) {
    this.audioContent = audioContent;
    this.audioLottie = audioLottie;
    this.changeText = changeText;
    this.guideButton = guideButton;
    this.imageStart = imageStart;
    this.shortToast = shortToast;
    this.timeText = time;
    this.title = title;
  }

  /**
   * rootView must be a ConstraintLayout, or the cast below throws ClassCastException before the
   * later ids are checked.
   */
  public static AudioLayoutBinding bind(View rootView) {
    int id;
    // Each failed lookup records its id and breaks out of this labelled block to the throw at the
    // end. Only a full set of views reaches the return inside.
    missingId: {
      MediumBoldTextView audioContent = rootView.findViewById(R.id.audio_content);
      if (audioContent == null) {
        id = R.id.audio_content;
        break missingId;
      }

      FrameLayout audioLayout = rootView.findViewById(R.id.audio_layout);
      if (audioLayout == null) {
        id = R.id.audio_layout;
        break missingId;
      }

      SafeLottieView audioLottie = rootView.findViewById(R.id.audio_lottie);
      if (audioLottie == null) {
        id = R.id.audio_lottie;
        break missingId;
      }

      TextView changeText = rootView.findViewById(R.id.change_text);
      if (changeText == null) {
        id = R.id.change_text;
        break missingId;
      }

      TextView guideBtn = rootView.findViewById(R.id.guide_btn);
      if (guideBtn == null) {
        id = R.id.guide_btn;
        break missingId;
      }

      ImageView imageStart = rootView.findViewById(R.id.image_start);
      if (imageStart == null) {
        id = R.id.image_start;
        break missingId;
      }

      ImageView pregnancyImg = rootView.findViewById(R.id.pregnancy_img);
      if (pregnancyImg == null) {
        id = R.id.pregnancy_img;
        break missingId;
      }

      // The root is the passed view itself, not a lookup, so it has no null check. It is passed
      // twice to the constructor.
      ConstraintLayout root = (ConstraintLayout) rootView;

      TextView shortToast = rootView.findViewById(R.id.short_toast);
      if (shortToast == null) {
        id = R.id.short_toast;
        break missingId;
      }

      RoundFrameLayout textLayout = rootView.findViewById(R.id.text_layout);
      if (textLayout == null) {
        id = R.id.text_layout;
        break missingId;
      }

      TextView time = rootView.findViewById(R.id.time);
      if (time == null) {
        id = R.id.time;
        break missingId;
      }

      MediumBoldTextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }

      return new AudioLayoutBinding(root, audioContent, audioLayout, audioLottie, changeText,
          guideBtn, imageStart, pregnancyImg, root, shortToast, textLayout, time, title);
    }
    // getResourceName turns the numeric id into a package:type/entry name for the message. If
    // every view is missing, the first id, audio_content, is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
