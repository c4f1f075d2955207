/*
 * Carries out a map action, such as delete, clear cache or update, on one target or on the targets
 * a user picks. launch runs a plain-path target directly. Otherwise it opens a MapUpdateScreen,
 * whose choice starts a chain of pack downloads for Update or runs execute for the other actions.
 * execute calls onStart, then runs a task that calls onPrepare, processes targets while holding
 * the lock, calls onLoad and reports through onComplete. Subclasses hook in through the empty
 * protected methods.
 */
package app.maps2;

import app.core.AppLog;
import app.core.IndexedList;
import app.core.Task;
import app.core.TaskExecutor;
import app.geo3.RendererRegistry;
import app.io.AssetFilter;
import app.io.FileDeleter;
import app.storage.FileHandle;
import app.io.FileJob;
import app.io.LogSink;
import app.io.ServerUrls;
import app.license.LicenseManager;
import app.maps.Downloadable;
import app.maps.MapUrl;
import app.pack.PackLocator;
import app.ui3.AppActions;
import garlenix.urlhandlers.MapDownloadHandler;
import shared.onyx.lang.StringTable;

public class MapUpdateTask {
	private MapTarget target;

	private MapAction mode;

	private Object lock;

	private Runnable onDone;
	
	public MapUpdateTask(MapTarget target, MapAction mode, Object lock) {
		this.target = target;
		this.mode = mode;
		// A caller-supplied lock serializes work across the tasks that share it; without one, each
		// task locks only on its own object.
		this.lock = lock!=null ? lock : new Object();
	}
	
	protected void onComplete(boolean success) {
		if (onDone!=null) {
			onDone.run();
		}
		
	}
	
	private void startDownload(final MapDownloadHandler handler, MapTarget thisTarget) {
		try {
			String url = thisTarget.getMap().getUnversionedPath(true);
			/* if is in pack, retrieve correct index in order to get right file name */
			int pos = url.indexOf(".pk2");
			// Only pack paths download. The archive path keeps everything up to and including
			// ".pk2", and its file name is fetched from the pk2Map server URL into the archive's
			// directory, unpacked. Other targets, and any failure, complete at once so a chain
			// keeps going.
			if (pos>0) {
				boolean unpack = true;
				String archivePath = url.substring(0, pos + 4);
				String item = FileJob.fileName(archivePath);
				String destination = FileJob.containerDirectory(archivePath);
				
				url = ServerUrls.getInstance().buildUrl(ServerUrls.pk2Map)+"/"+item;
				handler.startDownload(null, new MapUrl(url), destination, unpack);				

			} else {
				handler.onComplete(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.onComplete(null);
		}
	}

	
	/** chain downloads */
	private void chainDownloads(final MapTarget[] items) {
		MapDownloadHandler handler = new MapDownloadHandler(LicenseManager.getInstance()) {

			// Counts downloads started; items[0] is started outside the handler, hence 1. With
			// three items, completions start items[1] and then items[2], and the third completion
			// ends the chain through super.onComplete.
			private int loaded = 1;

			@Override
			public void onComplete(Downloadable item) {
				if (loaded<items.length) {
					loaded++;
					MapUpdateTask.this.startDownload(this, items[loaded-1]);
				} else {
					super.onComplete(null);
				}
			}
			
		};
		
		startDownload(handler, items[0]);
	}

	protected void onPrepare(MapTarget target) {
		
	}

	protected void onLoad(MapTarget target) throws Exception {
		
	}

	protected void onStart(MapTarget target) {
		
	}

	// include logger dialog!
	protected LogSink createContext() {
		return AppActions.createStatusDialog();
	}

	public void start() {
		execute(null);
	}
	
	protected void process(MapTarget map, LogSink c) throws InterruptedException {
		String path = map.getPath();
		if (path!=null && path.contains("/")) {
			// map paths are plain; the file layer opens file URLs
			path = FileHandle.withFileScheme(path);
			if (path.contains(".pk2")) {
				IndexedList<String> parts = new PackLocator(path).getPartFiles();
				String[] files = new String[parts.size()];
			    parts.toArray(files);
				// Part files are deleted only when the first part exists.
				boolean exists =FileJob.existsSimple(files[0]); 
				if (exists) {
					FileJob.deleteAll(files, c);
				}
			} else {
				/* delete simple */
				String parent = FileJob.parentPath(path);
				// A map inside its own folder is processed as that whole folder, unless the folder
				// is named maps or the target is a plain path.
				if (!"maps".equals(FileJob.fileName(parent)) && !map.hasPath()) {
					path = parent;
				}
				if (!map.hasPath() && map.getMap().isSearchable()) {
					RendererRegistry.resetRenderer();
				}
				
				applyCacheAction(path, c);
			}
		}
	}

	private void applyCacheAction(String path, LogSink loggerContext) throws InterruptedException {
		// Update does nothing here; its work happens through the download chain.
		if (this.mode==MapAction.Delete && FileJob.existsSimple(path)) {
			FileJob.deleteWithListener(path, loggerContext);
		} else 
			if (this.mode==MapAction.ClearCache) {
				new FileDeleter(path).setFilter(new AssetFilter()).setListener(loggerContext).deleteFiles();
			}
	}

	void execute(final MapTarget[] mapTargets) {
		onStart(null);
		final Object monitor = lock;
		TaskExecutor.runDefault(new Task() {
		
			public void onInit() throws Exception {
				onPrepare(target);

				// A null array means the constructor's target. Null entries, which are unticked
				// rows from the screen, are skipped, and all targets share one log sink.
				if (mapTargets!=null) {
					synchronized(monitor) {
						LogSink c = createContext();
						for (int i=0; i<mapTargets.length; i++) {
							MapTarget item = mapTargets[i];
							if (item!=null) {
								process(item, c);
							}
						}
					}
				} else {
				    synchronized(monitor) {
					    process(target, createContext());
				    }
				}
				onLoad(target);
			}
			
			public void onComplete() {
				if (error!=null) {
					AppLog.logError(StringTable.err0034DeleteFile, error);
				}
				MapUpdateTask.this.onComplete(error==null);
			}
		});
		
	}

	public MapAction getMode() {
		return mode;
	}

	public MapUpdateTask setOnDone(Runnable onDone) {
		this.onDone = onDone;
		return this;
	}

	public void launch() {
		// A plain file (an overlay) has no map whose layers the screen could offer: it is
		// processed at once.
		if (target.hasPath()) {
			start();
			return;
		}
		new MapUpdateScreen(target.getMap(), mode) {
			public void onSelected(MapTarget[] objects) {
				if (objects!=null && objects.length>0) {
					if (mode==MapAction.Update) {
						MapUpdateTask.this.chainDownloads(objects);
					} else {
						MapUpdateTask.this.execute(objects);
					}
				} else {
					if (onDone!=null)
						onDone.run();
				}
			}
		};
	}
		
}
