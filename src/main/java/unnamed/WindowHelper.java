package unnamed;

import android.graphics.Rect;
import android.view.Window;

/**
 * Window queries: fullscreen state and bounding rect of a given window.
 */
public interface WindowHelper
{
  /**
   * Window fullscreen
   *
   * @param window window object
   * @return Whether the window is full screen
   */
  boolean isFullScreen(final Window window);

  /**
   * Get the Rect of Window
   *
   * @param window window object
   * @return Rect object
   */
  Rect getWindowRect(final Window window);
}
