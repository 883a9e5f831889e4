package unnamed;

/** Options of one play or preload request, handed through to its data source factory. */
public class PreloadParams
{
}
