/*
 * Client for a separately installed background service, reached by binding to it and exchanging
 * Messenger messages. The constructor binds at once; connected then flips asynchronously in the
 * connection callbacks, while bound holds the result of bindService. isReady() reports connected
 * and isConnected() reports bound. fetchFiles() and getAddressBook() send a request carrying
 * replyMessenger, block the caller up to 3 s on lock, then read the result that ReplyHandler
 * stores. The message codes used are 1 (set listener), 2 (address book) and 4 (files).
 */
package app.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import app.event.Listener;

import app.core.ExecutorId;
import app.core.Releasable;
import app.core.TaskExecutor;

import store.AddressBook;

import app.service2.Connection;
import app.service2.Readiness;

import app.storage.PathUtils;

import app.ui3.AppActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class ServiceClient implements Releasable, Connection {
	/**
	 * Replies from the service arrive at this messenger and are handled by ReplyHandler.
	 */
	final Messenger replyMessenger = new Messenger(new ReplyHandler());
	Context context;
	boolean connected;
	boolean bound;
	Messenger serviceMessenger = null;
	/**
	 * Set to this instance; the requesting thread waits on it and ReplyHandler notifies it.
	 */
	Readiness lock;
	Intent serviceIntent;
	/**
	 * Holds the bundle of the latest reply. Each request sets it to null before sending, so a
	 * timeout leaves it null.
	 */
	Bundle result;
	String rootPath;

	private ServiceClient(Context context, String rootPath) {
		this.context = context;
		this.lock = this;

		this.serviceIntent = new Intent();
		this.serviceIntent.setClassName("onyx.services", "onyx.services.ServerService");
		// The service gets the raw rootPath, while this client keeps the normalized form for
		// writing files.
		serviceIntent.putExtra("nmsRoot", rootPath);
		this.rootPath = PathUtils.normalizePath(rootPath);

		// bindService only starts the binding; connected turns true later in onServiceConnected,
		// so requests made straight after create() return early.
		bound = this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		Log.i("WHIN", "mBindService " + bound);
	}

	/**
	 * Bound to the main looper, so replies are always handled on the main thread, whatever thread
	 * sent the request.
	 */
	class ReplyHandler extends Handler {
		ReplyHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both reply types store the bundle and wake the thread waiting on lock in fetchFiles()
			// or getAddressBook().
			case 4:
				ServiceClient.this.result = msg.getData();
				synchronized (ServiceClient.this.lock) {
					ServiceClient.this.lock.notify();
				}
				break;
			case 2:
				ServiceClient.this.result = msg.getData();
				synchronized (ServiceClient.this.lock) {
					ServiceClient.this.lock.notify();
				}
				break;
			}
		}
	}

	public static ServiceClient create(String root) {
		return new ServiceClient(MIDlet.getContext(), root);
	}

	@Override
	public boolean isReady() {
		return connected;
	}

	@Override
	public void fetchFiles() {
		if (!connected) {
			return;
		}
		try {
			Message msg = Message.obtain(null, 4, 0, 0);
			msg.replyTo = replyMessenger;
			result = null;
			serviceMessenger.send(msg);
			// Waits at most 3 s; a timeout leaves result null, so nothing is written below.
			synchronized (lock) {
				lock.wait(3000);
			}

			if (result != null) {
				// Each key is a file name relative to rootPath and its value is the file's bytes.
				// Files that already exist are left untouched.
				for (String key : result.keySet()) {
					byte[] val = result.getByteArray(key);
					File f = new File(rootPath, key);
					if (!isInsideRoot(f)) {
						continue;
					}
					if (!f.exists()) {
						FileOutputStream fo = new FileOutputStream(f);
						try {
							fo.write(val);
						} finally {
							fo.close();
						}
					}
				}
			}

		} catch (Exception es) {
			es.printStackTrace();
		}

	}

	/**
	 * Example: with rootPath /data/nms, a key "../x.txt" resolves to /data/x.txt, which lacks the
	 * prefix "/data/nms/", so it is skipped. The added separator also rejects a sibling such as
	 * /data/nms2/a.
	 */
	private boolean isInsideRoot(File f) throws IOException {
		String base = new File(rootPath, ".").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}

	@Override
	public void close() {
		try {
			if (context != null && connection != null) {
				// Unbinding also clears both flags, so later requests return early until a new
				// client is created.
				context.unbindService(connection);
				bound = false;
				connected = false;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isConnected() {
		return bound;
	}

	@Override
	public void setListener(Listener lst) {
		if (!connected) {
			return;
		}
		// Fire-and-forget: no replyTo is set and no reply is awaited.
		Message msg = Message.obtain(null, 1, 0, 0);
		try {
			msg.setData(lst.toBundle());
			serviceMessenger.send(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public AddressBook getAddressBook() {
		if (!connected) {
			return null;
		}
		try {
			Message msg = Message.obtain(null, 2, 0, 0);
			msg.replyTo = replyMessenger;
			result = null;
			serviceMessenger.send(msg);
			synchronized (lock) {
				lock.wait(3000);
			}

			if (result != null) {
				return new AddressBook(result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void rebind() {
		// Rebinding happens only when a bind was requested but no connection has arrived;
		// otherwise the call does nothing.
		if (!bound || connected) {
			return;
		} else {
			if (context != null && connection != null) {
				context.unbindService(connection);
				bound = this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
				try {
					// After the 100 ms pause, connected may still be false because
					// onServiceConnected arrives asynchronously, so callers should check
					// isReady().
					Thread.sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void offerInstall() {
		// Asks whether to install the service; on confirm it opens the download page on the
		// default executor and then finishes the MIDlet.
		AppActions.showPrompt(StringTable.question, StringTable.smsServiceInstall, new CommandListener() {
			@Override
			public void commandAction(Command item, Displayable slot) {

				if (item == AppActions.cmdConfirm) {
					TaskExecutor.runOn(new Runnable() {
						@Override
						public void run() {
							try {
								AppActions.openPlatformUrl("https://mapvendor.example/downloads/service2/");
								((MIDlet) context).finish();
							} catch (Exception ex) {
							}
						}
					}, ExecutorId.DEFAULT);

				}
			}
		});
	}

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			serviceMessenger = new Messenger(boundService);
			connected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only connected is cleared here; bound stays true, which is the case rebind()
			// retries.
			serviceMessenger = null;
			connected = false;
		}
	};
}
