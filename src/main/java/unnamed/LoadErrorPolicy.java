package unnamed;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/** The load error policy of the app's video sources: the library's default retries and delays. */
public class LoadErrorPolicy extends DefaultLoadErrorHandlingPolicy
{
}
