/*
 * Extracts an archive into a scratch directory "unziptemp" below baseName, passes that path to
 * processTemp, and deletes the directory again whether or not processing succeeds. Any progress
 * listener has to be set through withOptions before execute; until then options is null when it is
 * passed to extract.
 */
package app.core;

import app.io.FileJob;
import app.io.FileList;
import app.io.ProgressListener;
import app.service2.ArchiveExtractor;

public abstract class TempFileJob
{
	private ArchiveExtractor source;
	private ProgressListener options;
	private String archiveName;
	private String baseName;
	
	public TempFileJob(ArchiveExtractor source, String baseName, String archiveName)
	{
		this.source = source;
		this.baseName = baseName;
		this.archiveName = archiveName;
	}
	public void execute() throws Exception
	{
		final String tempPath = FileJob.joinPath(baseName, "unziptemp");
		try
		{
         // Deleting before creating keeps leftovers from an earlier interrupted run from mixing
         // with the new extraction.
         FileJob.deleteIfExists(tempPath);
         FileJob.createDirectories(tempPath);
			source.extract(archiveName, tempPath, options);
			// The file list is built only when processTemp asks for it, after extraction has
			// finished.
			processTemp(tempPath, new ValueSupplier<FileList>()
			{
				public FileList getValue()
				{
					try
					{
						return new FileList(99, new String[] { tempPath });
					}
					catch (Exception e)
					{
						// getValue cannot throw checked exceptions, so a failure to list the files
						// is rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
				
			});
		}
		finally
		{
			FileJob.deleteIfExists(tempPath);
		}
	}
	protected abstract void processTemp(String tempPath, ValueSupplier<FileList> files) throws Exception;
	public TempFileJob withOptions(ProgressListener options)
	{
		this.options = options;
		return this;
	}
}
