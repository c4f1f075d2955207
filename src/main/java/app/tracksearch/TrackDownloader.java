/*
 * Downloads one track file into the application's "touren" directory when it is not already there,
 * then parses that local file into a Track stored in the public track field. The local path comes
 * from source.filePath and is rejected if any segment is a parent reference; source.fileName is
 * used as the HTTP URL. A download that fails part-way deletes the file it was writing. After the
 * download step, a path ending in "trk" is opened directly, and one ending in "pk" is opened as a
 * package through its inner "/tour.trk" entry. Every failure reaches the caller as an IOException.
 */
package app.tracksearch;

import app.core.TextUtils2;
import app.io.PackLoader;
import app.storage.FileHandle;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.tour2.TrackInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class TrackDownloader {

    /**
     * Null until download() has parsed a file; a false return or an exception leaves it unset.
     */
    public Track track;
    
    /**
     * filePath gives the location relative to the download directory, and fileName is opened as
     * the download URL.
     */
    public TrackInfo source;
    
    public TrackDownloader(TrackInfo selected){
        this.source = selected;
    }
    
    /**
     * Returns false only when the local path ends in neither "trk" nor "pk". Any exception along
     * the way is printed and rethrown as an IOException whose message is the original exception's
     * toString, so callers never see the original exception type.
     */
    public boolean download()  throws IOException  {
        InputStream trackin=null;
        OutputStream out=null;
        FileHandle target=null;
        HttpConnection cin=null;
        try {
            AppHost application = AppContext.getApplication();
            if (application == null) {
                throw new Exception("Application not set, not download directory known!");
            }
            String dir = application.getDirectory("touren");
            String trackFile=null;
            String url;
            // The check runs before the path is joined, so an entry such as "a/../x" or
            // "a/%2e%2e/x" cannot point outside the download directory.
            if (hasParentSegment(this.source.filePath)) {
                throw new IOException("Invalid track path: " + this.source.filePath);
            }
            // The leading slash is dropped so the source path is appended after the directory's
            // separator rather than adding a second one.
            if(this.source.filePath.startsWith("/")) {
                trackFile = TextUtils2.withTrailingSlash(dir) + this.source.filePath.substring(1);
            }else {
                trackFile = TextUtils2.withTrailingSlash(dir) + this.source.filePath;
            }
            FileHandle trackFileOnDisk =  (FileHandle) Connector.open(trackFile, 3);
            // Kept in target so the finally block can close the handle if an exception leaves it
            // open.
            target = trackFileOnDisk;
            
            // An existing file is reused as it is, and nothing is fetched again.
            if (!target.exists()){
                try {
                    url = this.source.fileName;
                    cin = (HttpConnection) Connector.open(url, 3, true);
                    cin.setRequestMethod("GET");
                    int rc = cin.getResponseCode();
                    trackin = cin.openInputStream();
                    // An unknown length comes back as -1, which also passes the size cap below, so
                    // an undeclared length is not limited.
                    int len = (int) cin.getLength();
                    
                    // A non-200 code, or a declared length above 2,000,000 bytes, throws before
                    // the file is created, and the catch below turns that into an IOException for
                    // the caller.
                    if (rc == 200 && len <= 2000000)
                    {
                        trackFileOnDisk.createFile();
                        out = trackFileOnDisk.openOutput();
                        byte tmp[] = new byte[2048];
                        int b = 0;
                        int l = 0;
                        while ((b = trackin.read(tmp)) != -1)
                        {
                            if (b > 0) {
                            	out.write(tmp, 0, b);
                            }
                            // With a declared length of 5000, the reads return 2048, 2048 and 904
                            // bytes, l reaches 5000, and the loop stops.
                            l+= b;
                            // Stops once the declared length is reached even if the stream stays
                            // open; with an unknown length (-1) it reads to the end of the stream.
                            if (len >= 0 && l >= len) break;
                        }
                        out.flush();
                    }else {
                        throw new IOException("HTTP response code: " + rc);
                    }
                } catch (Exception ex) {
                    // remove the partially written file
                    if (out != null) try { out.close(); out = null; } catch (Exception closeEx){}
                    trackFileOnDisk.delete();
                    throw ex;
                }
                // On success the streams and the file handle are released and their variables
                // nulled, so the finally block does not close them a second time before the file
                // is reopened by path for parsing.
                if (out != null) try { trackin.close(); trackin = null; } catch (Exception ex){}
                if (cin != null) try { cin.close(); cin = null;} catch (Exception ex){}
                if (out != null) try { out.close(); out = null; } catch (Exception ex){}
                try { trackFileOnDisk.close(); trackFileOnDisk = null; target = null; } catch (Exception ex){}
            } // end download
            {
            		String openPath=trackFile;
                	// The suffix test compares plain endings, so any name ending in those letters
                	// matches, with or without a dot.
                	if (trackFile.endsWith("trk")) {
                		trackin =  PackLoader.openPackageBasic(openPath, null, 16);
                	}else if (trackFile.endsWith("pk"))
                	{
                		// trackFile itself is extended, so the rename below also receives the
                		// inner package path.
                		trackFile += "/tour.trk";
                		trackin =  PackLoader.openPackageBasic(trackFile, null, 10);
                	}
                	if (trackin != null) {
                		InputStream inn = trackin;
                		this.track = new Track(TrackErrorConfig.getInstance()
                				.withFlags(false,true), inn);
                		// The Track constructor has consumed the stream by now; nulling it keeps
                		// the finally block from closing it again.
                		inn.close();
                		trackin = null;
                		track.rename(trackFile);
                	}else{
                		return false;
                	}
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        } finally {
            if (trackin != null) try { trackin.close(); } catch (Exception ex){}
            if (out != null) try { out.close(); } catch (Exception ex){}
            if (target != null) try { target.close(); } catch (Exception ex){}
            if (cin != null) try { cin.close(); } catch (Exception ex){}
        }

        return true;
        
    }

    /**
     * Splits on both '/' and '\\'. Each segment is lower-cased and every "%2e" is turned into "."
     * before it is compared with "..", so "A/%2E%2e/b" yields the segment ".." and returns true,
     * while "..a" does not match. Looping up to i == length lets the last segment be checked too.
     * An empty path returns false.
     */
    private static boolean hasParentSegment(String path) {
        int start = 0;
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '/' || path.charAt(i) == '\\') {
                String segment = path.substring(start, i).toLowerCase().replace("%2e", ".");
                if (segment.equals("..")) {
                    return true;
                }
                start = i + 1;
            }
        }
        return false;
    }

}
