/*
 * Holds one process-wide instance that keeps the platform context and, on init, plugs platform
 * implementations into the app's static registries. These include a log sink forwarding to AppLog,
 * a Base64 byte encoder, identifier and service implementations, navigation defaults and a
 * UI-thread runner. It also registers Bluetooth and SMS connectors, gives the pack loader its
 * cache and database factory, and installs a hook run for files. init must run before getHandler
 * is useful, since the handler stays null until then.
 */
package app.bootstrap;

import app.core.ByteEncoders;
import app.core.PlatformContext;
import app.core.TaskExecutor;
import app.core.ValueConsumer;
import app.core.AppLog;

import app.logging2.Log2;
import app.logging2.Logger;
import app.navigation.NavRegistry;
import app.navigation.PreferenceNavDefaults;
import app.storage.FileHandle;

import java.io.File;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

import app.io.MapResourceCache;
import app.io.PackLoader;

import app.bluetooth2.Connector;
import app.bluetooth2.SmsProvider;
import app.bluetooth2.BluetoothProvider;

import app.db3.SqliteConnectionFactory;

public class AppBootstrap {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppBootstrap instance = new AppBootstrap();
    private PlatformContext handler;

    public static PlatformContext getHandler() {
        return instance.handler;
    }

    public static AppBootstrap getInstance() {
        return instance;
    }

    public void init(PlatformContext handler) {
        this.handler = handler;
        Log2.setSink(new Logger(){

            @Override
            public void error(String message, Throwable e) {
                AppLog.logError(message, e);
            }

            @Override
            public void printError(String message, Throwable e) {
                AppLog.logErrorTrace(message, e);
            }

            @Override
            public void info(String msg) {
                AppLog.logInfo(msg, 0);
            }
        });
        ByteEncoders.setEncoder(new Base64Encoder());
        ident.Identifiers.setImplementation(new ident.IdentifiersImpl());
        services.Services.setImplementation(new services.ServicesImpl());
        NavRegistry.setDefaults(new PreferenceNavDefaults());
        // Tasks handed to the UI runner are queued with callSerially, so they run later on the
        // display's event thread rather than on the caller's thread.
        TaskExecutor.setUiRunner(new ValueConsumer<Runnable>(){

            @Override
            public void apply(Runnable task) {
                DisplayManager.getDisplay(null).callSerially(task);
            }
        });
        Connector.registerProvider(new BluetoothProvider());
        Connector.registerProvider(new SmsProvider());
        PackLoader.configure(MapResourceCache.getInstance(), SqliteConnectionFactory.instance);
        // Only paths ending in one of the five listed extensions go to scanMediaFile. endsWith is
        // case-sensitive, so /sd/track.gpx is scanned while /sd/track.GPX and /sd/photo.jpg are
        // not.
        FileHandle.setFileFactory(new ValueConsumer<File>(){

            @Override
            public void apply(File file) {
                String name = file.getAbsolutePath();
                if (name.endsWith(".trk") || name.endsWith(".gpx") || name.endsWith(".info") || name.endsWith(".mf") || name.endsWith(".txt")) {
                    MIDlet.scanMediaFile(name);
                }
            }
        });
    }
}
