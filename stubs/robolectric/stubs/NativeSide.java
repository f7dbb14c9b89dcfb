/*
 * Stand-in for the game's native (C++) side, which is not rebuilt: the shadows of the project's
 * native methods record here each call, with the thread it ran on, and keep each EditText handed
 * over under its nPtrDir, as the native side does.
 */
package stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeSide
{
	/** Each call as "thread: name(arguments)", in the order they came. */
	public static final List<String> sCalls = new CopyOnWriteArrayList<String>();
	public static final Map<Integer, Object> sEditTexts = new ConcurrentHashMap<Integer, Object>();

	static void record(String strCall)
	{
		sCalls.add(Thread.currentThread().getName() + ": " + strCall);
	}

	/** Waits up to five seconds for a call that ends with strCall and returns its record. */
	public static String await(String strCall) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			for (String strRecord : sCalls)
			{
				if (strRecord.endsWith(": " + strCall))
				{
					return strRecord;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the native side never got " + strCall + "; it got " + sCalls);
	}
}
