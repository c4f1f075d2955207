/*
 * Unpacks a zip archive into a directory while reporting progress. extract measures the archive
 * size and opens it through FileJob. extractEntries then rejects any entry whose path resolves
 * outside the output directory, creates directories and copies files through extractEntry.
 * Progress compares the underlying file position with the archive size. Any failure is rethrown
 * unchecked.
 */
package app.media;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.io.DownloadStats;
import app.io.FileJob;
import app.io.ProgressListener;
import app.io.ProgressListener2;
import app.io.ProgressTracker;
import app.io.RateLimiter;
import app.service2.ArchiveExtractor;

public class ZipExtractor implements ArchiveExtractor {

    /**
     * Gives the file channel's position, meaning the compressed bytes read from disk, including
     * buffered read-ahead. Other stream types, or a failing channel, report 0.
     */
    private long getPosition(InputStream input) {
        if (input instanceof FileInputStream) {
            try {
                return ((FileInputStream) input).getChannel().position();
            } catch (IOException e) {
                return 0;
            }
        }

        return 0;
    }

    private static boolean isInsideDir(String outputDir, String filePath) throws IOException {
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        // The separator suffix stops a sibling such as /data/outside from passing as inside
        // /data/out. The canonical forms have already resolved any .. segments.
        String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        return target.equals(base) || target.getPath().startsWith(prefix);
    }

    private void extractEntries(InputStream input, String outputDir, final long totalSize, final ProgressListener scanProgress) {

        try {
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(input));
            final ProgressTracker tracker = new app.io.ProgressTracker(scanProgress, 5);
            tracker.setThreshold(1);

            for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                final String filePath = FileJob.joinPath(outputDir, entry.getName());
                // An entry named ../x resolves above outputDir and aborts the whole extraction.
                // Files already written stay on disk.
                if (!isInsideDir(outputDir, filePath)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    // create directories manually
                    FileJob.createDirectories(filePath);
                } else {

                    final RateLimiter limiter = new RateLimiter(128 * 1024L);
                    extractEntry(zipIn, filePath, new ProgressListener2() {
                        @Override
                        public boolean onProgress(long position, long count) {

                            if (limiter.tryAcquire(count)) {
                                tracker.update(getPosition(input), totalSize, null);
                            }

                            return false;
                        }
                    });
                }
            }
            // Reports completion at the full archive size, since the last throttled update may
            // fall short of it.
            tracker.update(totalSize, totalSize, null);


        } catch (Throwable _ex) {
            // Checked exceptions, such as the IOException above, leave extract unwrapped even
            // though it declares none.
            throw rethrowUnchecked(_ex);
        }
    }

    private void extractEntry(final ZipInputStream in, String filePath, final ProgressListener2 listener) {
        final DownloadStats downloadStats = new DownloadStats();
        new FileJob(filePath, 3) {
            @Override
            protected void processStreams(InputStream input, OutputStream output, Object o) {
                // Copies from the zip stream, which yields only the current entry's data, into the
                // output FileJob opened for filePath.
                transfer(in, output, listener);
            }
        }.execute();
    }

    @Override
    public void extract(String source, final String outputDir, final ProgressListener scanProgress) {
        // total size of the archive, used for the extraction progress

        final long totalSize = FileJob.fileSize(source);

        new FileJob(source) {
            @Override
            protected void processStreams(InputStream inputStream, OutputStream outputStream, Object o) {
                    extractEntries(inputStream, outputDir,totalSize, scanProgress);
            }
        }.execute();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
