/*
 * Loads tiles from one class-wide queue. enqueue adds a tile once and passes this Runnable to the
 * background executor. run reads the tiles through the subclass's ElevationModel methods and hands
 * each finished one to notifyTileLoaded. The queue, the pending counter and the stop flag are
 * static, so every loader shares them under the ElevationLoader.class lock. cancel empties the
 * queue and raises the stop flag, which a running pass checks before each tile.
 */
package app.elevation;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.TaskExecutor;
import app.io.HttpClient;

public class ElevationLoader implements Runnable
{
    private static ObjectList<ElevationTile> queue = new ObjectList<ElevationTile>();
    private static int pendingCount = 0;
    private static boolean stopRequested = false;

    public ElevationLoader()
    {
    }

    private void processQueue()
    {
	final ObjectList<ElevationTile> snapshot;

	synchronized (ElevationLoader.class) 
	{
	    // Works on a copy so the lock is not held during reads; tiles added meanwhile stay queued
	    // for a later pass.
	    snapshot = (ObjectList<ElevationTile>)queue.clone();
	    stopRequested = false;
	}

	int count = snapshot.size();

	for (int i = 0; i < count; i++) 
	{
	    if (stopRequested) 
	    {
		stopRequested = false;
		break;
	    }

	    ElevationTile tile = (ElevationTile)snapshot.elementAt(i);

	    byte[] content = null;

	    try 
	    {
		// keeps the InterruptedException handler reachable for the compiler
		if (false)
		{
		    throw new InterruptedException();
		}

		if (this instanceof ElevationModel) 
		{
		    content = ((ElevationModel)this).readTileData(tile.path);
		}
	    } 
	    catch (final InterruptedException ex) 
	    {
		synchronized (ElevationLoader.class)
		{
		    queue.clear();
		}
		return;
	    } 
	    catch (final Exception ex) 
	    {
		AppLog.logError("ELEVATIONMAP processItemsInQueue Laden fehlgeschlagen", ex);
		ex.printStackTrace();
	    }

	    tile.data = content;

	    // Without error tolerance the pass ends here and the tile stays queued and counted. With
	    // it, the tile gets an "ERROR " path prefix and is still removed and announced, with null
	    // data.
	    if (content == null) 
	    {
		if (((ElevationModel)this).isErrorTolerant())
		{
		    tile.path = "ERROR " + tile.path;
		}
		else 
		{
		    return;
		}
	    }

	    synchronized (ElevationLoader.class) 
	    {
		// Removes the tile from the live queue rather than the snapshot, because enqueue or cancel
		// may have changed the queue since the copy.
		queue.removeObject(tile);
		pendingCount--;
	    }

	    if (this instanceof ElevationModel) 
	    {
		((ElevationModel)this).notifyTileLoaded(tile);
	    }
	}
    }

    public void run() 
    {
	processQueue();
    }

    protected void enqueue(ElevationTile tile) 
    {
	synchronized (ElevationLoader.class) 
	{
	    if (!queue.contains(tile)) 
	    {
		pendingCount++;
		queue.append(tile);
	    }
	}

	TaskExecutor.runOnUnique(this, ExecutorId.BACKGROUND, 0, false);
    }

    public synchronized void cancel(boolean interrupt) 
    {
	synchronized (ElevationLoader.class)
	{
	    queue.clear();
	    // A pass in progress sees the flag before its next tile and stops.
	    stopRequested = true;
	}

	if (interrupt) 
	{
	    HttpClient.interrupted = true;
	}
    }
}
