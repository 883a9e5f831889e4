package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;
import androidx.core.util.Preconditions;

public final class TextClassifierHolder {
  /**
   * The TextView being wrapped.
   */
  public TextView textView;

  /**
   * A developer-set TextClassifier to use. If this is null, the TextView uses system defaults.
   */
  public TextClassifier classifier;

  /**
   * Find out which {@link TextClassifier} to be used. The value returned can be a developer-set
   * TextClassifier or the system defaults.
   */
  public TextClassifier getTextClassifier() {
    // Without a set classifier, use the system one, or NO_OP rather than null when the service is
    // missing.
    if (classifier == null) {
      TextClassificationManager systemService = textView.getContext().getSystemService(TextClassificationManager.class);
      if (systemService != null) {
        return systemService.getTextClassifier();
      }
      return TextClassifier.NO_OP;
    } else {
      return classifier;
    }
  }

  /**
   * Constructs a TextClassifierHolder for the given view.
   *
   * @param view the TextView whose settings we are querying/updating.
   */
  public TextClassifierHolder(TextView view) {
    // Rejects null so getTextClassifier can dereference textView.
    Preconditions.checkNotNull(view);
    this.textView = view;
  }

  /**
   * Set a specific TextClassifier for this TextView. The TextClassifier you specify will take
   * precedence over system defaults.
   *
   * @param classifier the TextClassifier.
   */
  public void setTextClassifier(TextClassifier classifier) {
    // Passing null returns to system defaults.
    this.classifier = classifier;
  }
}
