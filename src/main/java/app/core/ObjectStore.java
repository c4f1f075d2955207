/*
 * Persists one object as JSON in a single file, through ObjectSerializer and FileJob. load parses
 * the file and deserializes it to the given class, while save serializes and writes it.
 * saveWithMode either saves on the caller's thread or hands the save to TaskExecutor. Load and
 * save both lock the store, so they never overlap on one instance.
 */
package app.core;

import app.io.FileJob;
import app.serial.JsonObject;
import app.serial.JsonParser;
import app.serial.ObjectSerializer;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class ObjectStore
{
	private ObjectSerializer serializer = new ObjectSerializer();
	private String fileName;
	public ObjectStore(String fileName)
	{
		this.fileName = fileName;
	}
	
	/**
	 * loads the object with the given type from disk
	 */
	public Object load(final Class clazz) throws Exception
	{
		synchronized(this)
		{
			// A one-element array carries the parsed result out of the anonymous FileJob, whose
			// method cannot assign a local variable.
			final JsonObject[] jsonHelper = new JsonObject[1];
			new FileJob(fileName) 
			{
				// Lets checked exceptions from parsing escape processStreams, which declares none,
				// so they reach the caller of load.
				@SneakyThrows
				protected void processStreams(InputStream in, OutputStream out, Object options)
				{
					jsonHelper[0] = new JsonObject(new JsonParser(in));
				}
			}.execute();
			JsonObject json = jsonHelper[0];
			// If processStreams never set the holder, load returns null instead of an object.
			if (json != null)
				return serializer.deserialize(json, clazz);
			return null;
		}
	}

	/**
	 * saves an object on disk
	 */
	void save(final Object provider, final Class clazz) throws Exception
	{
		synchronized(this)
		{
			JsonObject json = serializer.serialize(provider, clazz);
			final String data = json.toString(3);
			new FileJob(fileName, 3)
			{
				@SneakyThrows
				protected void processStreams(InputStream in, OutputStream out, Object options)
				{
					out.write(data.getBytes());
				}
			}.execute();
		}
	}
	
	/**
	 * saves the data with mode
	 */	
	public void saveWithMode(final Object provider, final Class clazz, app.core.ExecutorId mode) throws Exception
	{
		// An immediate save throws to the caller; in every other mode the save runs later through
		// TaskExecutor.
		if (mode == ExecutorId.IMMEDIATE)
		{
			save(provider, clazz);
		}
		else
		{
			TaskExecutor.runOn(new Runnable()
			{
				public void run()
				{
					try
					{
						save(provider, clazz);
					}
					catch (Exception e)
					{
						// On a background thread no caller is left to receive the exception, so it
						// is only logged.
						AppLog.logErrorLine("Save failed! "+provider+" / "+e);
					}
				}
			}, mode);
		}
	}	
}
