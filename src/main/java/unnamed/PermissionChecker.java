package unnamed;

import android.content.Context;

/**
 * Checks runtime permissions for a context; true only when all are granted.
 */
public interface PermissionChecker {

  /**
   * Computes whether the given permissions have been granted to your app.
   *
   * @return whether all of the permissions are granted
   */
  boolean hasPermissions(Context context, String... permissions);

}
