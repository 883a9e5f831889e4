/*
 * Accumulates every byte array passed to writeBytes in an in-memory buffer and returns the whole
 * accumulation from takeBytes, which also swaps in a fresh buffer so the next batch starts empty.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BufferedByteSink extends StreamFilter
{
	public ByteArrayOutputStream buffer;

	public BufferedByteSink(final StreamFilter sink)
	{
		super(sink);

		this.buffer = new ByteArrayOutputStream();
	}

	@Override
	public final byte[] takeBytes(final byte[] bytes)
	{
		final byte[] ret = this.buffer.toByteArray();

		try
		{
			this.buffer.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		this.buffer = new ByteArrayOutputStream();

		return ret;
	}

	@Override
	public final void writeBytes(final byte[] bytes)
	{
		try
		{
			this.buffer.write(bytes);
		}
		catch (final Throwable ignored)
		{
			ignored.printStackTrace();
		}
	}
}
