package unnamed;

import android.app.ContextProvider;
import android.content.Context;

/**
 * Which process the app's code runs in, for the log files that each process keeps apart.
 */
public final class StatManager {

    private static final StatManager instance = new StatManager();

    public static StatManager getInstance() {
        return instance;
    }

    public boolean isMainProcess() {
        return ProcessDelegate.Companion.getInstance().isMainProcess();
    }

    /**
     * The part of the process name after the package name, such as ":push"; empty in the main process.
     */
    public static String getProcessSuffix() {
        Context context = ContextProvider.get();
        String name = ProcessInfo.getProcessName(context);
        return name.startsWith(context.getPackageName()) ? name.substring(context.getPackageName().length()) : name;
    }
}
