package unnamed;

/** Told of every error that ends a preload download. */
public interface PreloadErrorListener
{
  void onError(Throwable error);
}
