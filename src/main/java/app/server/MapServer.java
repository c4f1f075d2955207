package app.server;

import app.core.AppLog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.io.ProgressListener;
import app.io.ProgressTracker;

import app.bluetooth2.Connector;
import app.bluetooth2.ServerSocketConnection;
import app.bluetooth2.SocketConnection;

public class MapServer implements Runnable{
   
   public MapDirectory map;
   public AtlasSet tiles;
   public TerrainChecker reliefMap;
   
   public static volatile MapServer current;
   
   /**
    * Keys include the leading dot, so lookups must pass the extension as ".png" rather than "png".
    */
   public static Hashtable<String, String> mimeTypes;
   
   static {
      mimeTypes = new Hashtable();
      String imagePrefix = "image/";
      mimeTypes.put(".gif", imagePrefix + "gif");
      mimeTypes.put(".jpg", imagePrefix + "jpeg");
      mimeTypes.put(".jpeg", imagePrefix + "jpeg");
      mimeTypes.put(".png", imagePrefix + "png");
      mimeTypes.put(".pbf",  "application/x-protobuf");
      mimeTypes.put(".html", "text/" + "html");
      mimeTypes.put(".htm", "text/" + "html");
      mimeTypes.put(".txt", "text/" + "plain");
      mimeTypes.put(".json", "text/" + "json");
   }

   private final ServerSocketConnection serverSocket;
   private volatile boolean running;
   private final Thread acceptThread = new Thread(this);

   /**
    * Binds the listening socket before loading the map, so a busy port fails before any map work;
    * current and running are set before start() so the accept loop sees running true on its first
    * check.
    */
   private MapServer(String map,int port) throws Exception{
      serverSocket = Connector.openServerSocket(port, true);
      try {
         loadMap(map);
      } catch (Exception e) {
         // a map that fails to load frees the port again, so a later open can bind it
         serverSocket.close();
         throw e;
      }
      current = this;
      current.running = true;
      acceptThread.start();
   }

   public static boolean isRunning(){
      return current != null && current.running;
   }
   
   /**
    * Reuses a running server and only swaps the map; otherwise starts a new one. Any failure,
    * including a taken port, is logged and not rethrown.
    */
   public static void open(String mapPath) {
      try {
         if(MapServer.isRunning()) {
            current.loadMap(mapPath);
         } else {
            // start server on default port 9000
            new MapServer(mapPath,9000);
         }
      } catch (Exception e) {
         AppLog.writeLog("Server stopped running ! "+e.getMessage());
      }
   }

   protected static ProgressTracker dispatcher = new ProgressTracker(2);
   
   public static void setListener(ProgressListener p) {
      dispatcher.setListener(p);
   }

   /**
    * Clears running at once, so an open right after it starts a new server; closing the socket
    * makes the blocked accept throw, which ends run(). It waits for that end, as the port is freed
    * only once the accept has returned. current still points at the stopped server.
    */
   public static void stop() {
      try {
         if (current != null) {
            current.running = false;
            current.serverSocket.close();
            current.acceptThread.join();
            dispatcher.setListener(null);
         }
      } catch (IOException | InterruptedException e) {
         AppLog.writeLog("Server stopped running ! "+e.getMessage());
      }
   }

   /**
    * Called when a map package was unpacked: the server serves the map the package belongs to, and
    * its atlas list is read again, so the new package is served too. name is that map's folder,
    * null when the package's manifest names none: then the map served stays.
    */
   public void setAtlasName(String name) throws Exception {
      if (name != null) {
         loadMap(name);
      }
      rebuildTiles();
   }

   public void rebuildTiles() {
      tiles = new AtlasSet(map.listPackFiles());
   }
   /**
    * Reopening the map that is already loaded does nothing, so tiles and relief data are not
    * rebuilt.
    */
   public void loadMap(String name) throws Exception {
      if(map == null || !map.getName().equals(name)) {
         map = new MapDirectory(name);
         rebuildTiles();
         reliefMap = new TerrainChecker(map, "/map/relief", "bitset.bin");
      }
   }
   /**
    * With an unbounded queue the pool never grows past its 8 core threads; extra connections wait
    * in the queue instead.
    */
   private final ThreadPoolExecutor workers = new ThreadPoolExecutor(8, 10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());

   @Override
   public void run() {
      // Loops until running goes false; only an IOException from accept, such as the one stop()
      // causes by closing the socket, ends it.
      while (this.running) {
         try {
            SocketConnection socket = (SocketConnection)this.serverSocket.acceptAndOpen();
            // The worker is given the pool's active count at hand-off time, which is only a
            // snapshot and may already be stale when it runs.
            HttpWorker runner = new HttpWorker(this,socket,workers.getActiveCount());
            this.workers.execute(runner);
         } catch (IOException e) {
            AppLog.writeLog("Server stopped running !");
            this.running = false;
         }
      }
   }
}
