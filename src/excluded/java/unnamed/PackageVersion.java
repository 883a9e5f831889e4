/*
 * Looks up the versionName of an installed package through the PackageManager, returning an empty
 * string when no context is available or the lookup fails, and logging the failure at debug level.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageVersion {

    public static final String TAG = "h";

    public static String getVersionName(String packageName) {
        String current_version_name = "";

        Context context = AppContextProvider2.getContext();
        if (context == null){
            return  current_version_name;
        }

        // Throwable is caught last, so even errors from the lookup end in the empty-string result
        // instead of propagating.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
            current_version_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.d(TAG,"getVersion NameNotFoundException : "+exception.getMessage());
        } catch (Exception e){
            Logger2.d(TAG,"getVersion: "+e.getMessage());
        } catch (Throwable e){
            Logger2.d(TAG,"throwable");
        }
        return current_version_name;
    }

}
