/*
 * Maps FTP client paths onto a physical directory tree and writes Unix ls-style listings.
 * resolvePath resolves a client path against a fixed root and a client-visible current directory.
 * toClientPath then cuts the result back to client form, or toPhysicalPath redirects it to another
 * root when a site map is configured. changeDir, the access checks and the inner ListArguments
 * parser all go through these conversions before opening anything through Connector. The listing
 * methods then write one CRLF-terminated line per visible entry.
 */
package ftp;

import app.bluetooth2.Connector;
import app.core.DelimitedTokenizer;
import app.core.TextUtils2;
import app.io.FileJob;
import app.storage.FileHandle;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FtpFileView
{

    /**
     * Physical root with forward slashes; setRoot makes sure it ends with '/', which the
     * substring(rootDir.length()-1) cuts and resolvePath rely on.
     */
    private String rootDir;

    /**
     * Client-visible directory: it starts with '/' and has no trailing slash unless it is the
     * root, since resolvePath drops its first character before appending it to rootDir.
     */
    private String currentDir;

    private boolean chroot;

    /**
     * Optional map from a first path segment to another physical root; null turns off both the
     * remapping in toPhysicalPath and the extra allowance in isAllowedPath.
     */
    private FtpConfig sitesRoot;

    private String formatGroup(FileHandle file)
    {
        return "group";
    }

    private String formatDate(FileHandle file)
    {
        long date=file.getLastModified();
        return FtpDateFormat.formatListing(new Date(date));
    }

    private String formatSize(FileHandle file)
    {
        // Directories report size 0; the value is right-aligned to 12 characters, e.g. 1234
        // becomes eight spaces then 1234, and longer values are returned unpadded.
        String size=String.valueOf(file.isDirectory()?0:file.getLength());
        int len=size.length();
        if(len>12)
            return size;
        String prefix="            ";
        prefix=prefix.substring(0,12-len);
        return prefix+size;
    }

    private String formatLinkCount(FileHandle file)
    {
        if(file.isDirectory())
            return String.valueOf(3);
        return String.valueOf(1);
    }

    private String formatName(FileHandle file)
    {
        String name=file.getName();
        // Directory names may end in a slash, e.g. pub/; one slash is removed so the listing shows
        // pub.
        if(name.endsWith("/"))
            name=name.substring(0,name.length()-1);
        return name;
    }

    private String formatOwner(FileHandle file)
    {
        return "user";
    }

    private String formatPermissions(FileHandle file)
    {
        // Builds a 10-character mode: type, read bit from canRead, a fixed w and seven dashes,
        // e.g. -rw------- for a readable file.
        StringBuffer buf=new StringBuffer(13);
        if(file.isDirectory())
            buf.append('d');
        else
            buf.append('-');
        if(file.canRead())
            buf.append('r');
        else
            buf.append('-');
        buf.append('w');
        buf.append("-------");
        return buf.toString();
    }
    private String toUnixPath(String path){
        return path.replace('\\','/');
    }
    /**
     * Writes one long-format line without a terminator; the listing methods add the CRLF.
     */
    private void writeEntry(FileHandle f,Writer out)throws IOException{
        out.write(this.formatPermissions(f));
        out.write(" ");
        out.write(" ");
        out.write(" ");
        out.write(this.formatLinkCount(f));
        out.write(" ");
        out.write(this.formatOwner(f));
        out.write(" ");
        out.write(this.formatGroup(f));
        out.write(" ");
        out.write(this.formatSize(f));
        out.write(" ");
        out.write(this.formatDate(f));
        out.write(" ");
        out.write(this.formatName(f));
    }

    private String stripTrailingSlash(String path)
    {
        if(path.length()>1&&path.charAt(path.length()-1)=='/')
        {
            return path.substring(0,path.length()-1);
        }
        return path;
    }

    /**
     * Relative paths start from rootDir plus currentDir, absolute ones from rootDir. Example with
     * root /data/ and current /pub: docs/../a.txt goes /data/pub, /data/pub/docs, /data/pub,
     * /data/pub/a.txt.
     */
    private String resolvePath(String path){
        String cwd=null;
        if(path.length()==0||path.charAt(0)!='/')
            cwd=this.rootDir+this.currentDir.substring(1);
        else
        	cwd=this.rootDir;
        if(cwd.charAt(cwd.length()-1)=='/')
        {
            cwd=cwd.substring(0,cwd.length()-1);
        }
        DelimitedTokenizer tok=new DelimitedTokenizer(path,"/");
        String s=null;
        while(tok.hasMoreTokens()){
            s=tok.nextToken();
            s=s.trim();
            if(s.equals(".")){
               continue;
            }
            if(s.equals("..")){
                // ".." drops a segment only while cwd still begins with rootDir including its
                // slash, so once cwd is /data for root /data/ further ".." tokens change nothing.
                if(cwd.startsWith(this.rootDir)){
                    int idx=cwd.lastIndexOf('/');
                    if(idx!=-1){
                       cwd=cwd.substring(0,idx);
                    }
                }
                continue;
            }
            if(s.equals("~")){
                // "~" discards everything resolved so far and restarts at the root without its
                // trailing slash.
                cwd=this.rootDir.substring(0,this.rootDir.length()-1).trim();
                continue;
            }
            cwd+="/"+s;
        }
        if((!path.equals(""))&&path.charAt(path.length()-1)=='/')
        {
            cwd+="/";
        }
        // A result shorter than the root, such as /data for root /data/, is replaced by the root
        // itself.
        if(cwd.length()<this.rootDir.length())
            return this.rootDir;
        return cwd;
    }
    /**
     * Expects a non-empty path, since its last character is read; also resets the current
     * directory to the client root.
     */
    private void setRoot(String rootDir){
        rootDir=this.toUnixPath(rootDir);
        this.rootDir=rootDir;
        if(this.rootDir.charAt(this.rootDir.length()-1)!='/'){
            this.rootDir+="/";
        }
        this.currentDir="/";
    }

    /**
     * currentDir changes only when the physical path exists and is a directory; otherwise false is
     * returned and it stays as it was.
     */
    public boolean changeDir(String dir) throws IOException
    {
        String clientDir=this.toClientPath(dir);
        dir=this.toPhysicalPath(dir);
        if(dir.equals(""))
            dir="/";
        FileHandle f=( FileHandle)Connector.open(dir);
        if(!f.exists())
        {
            f.close();
            return false;
        }
        if(!f.isDirectory())
        {
            f.close();
            return false;
        }
        f.close();
        currentDir=clientDir;
        currentDir=stripTrailingSlash(currentDir);
        return true;
    }

    /**
     * Cuts the resolved path just before the root's trailing slash, so /data/pub/a.txt under
     * /data/ becomes /pub/a.txt; resolvePath never returns less than the root's length, so at
     * least one character remains.
     */
    public String toClientPath(String path)
    {
        String newPath=this.toUnixPath(path);
        newPath=this.resolvePath(newPath);
        newPath=newPath.substring(this.rootDir.length()-1).trim();
        newPath=this.stripTrailingSlash(newPath);
        return newPath;
    }

    public String getCurrentDir()
    {
        return this.currentDir;
    }
    /**
     * With a site map, the first segment of the client-form path (from FileJob.rootName) is looked
     * up; when mapped, the result is FileJob.joinPath of that root and the client-form path
     * instead of the path under rootDir.
     */
    public String toPhysicalPath(String path){
        String newPath=this.toUnixPath(path);
        newPath=this.resolvePath(newPath);
        if(this.sitesRoot!=null){
           String subPath=newPath.substring(this.rootDir.length()-1).trim();
		   String site=FileJob.rootName(subPath);
		   String mappedRoot=this.sitesRoot.getProperty(site);
		   if(mappedRoot!=null){
			   newPath=   FileJob.joinPath(mappedRoot, subPath);
		   }
        }
        return newPath;
    }
    /**
     * Does not resolve . or .. segments; returns null for any path not starting with rootDir.
     */
    public String toRelativePath(String path){
        String newPath=this.toUnixPath(path);
		if (!newPath.startsWith(this.rootDir)) {
            return null;
        }
        newPath=newPath.substring(this.rootDir.length()-1).trim();
        newPath=this.stripTrailingSlash(newPath);
        return newPath;
    }
    public boolean isAllowed(String path,boolean isClientPath)
    {
        return isAllowedPath(path,isClientPath);
    }
    /**
     * A client path is only slash-converted and compared as given; otherwise it is resolved
     * through toPhysicalPath first. Paths outside rootDir pass only when a site map exists and its
     * startsWithValue accepts them.
     */
    public boolean isAllowedPath(String path,boolean isClientPath)
    {
        String newPath=null;
        if(isClientPath)
            newPath=this.toUnixPath(path);
        else
            newPath=this.toPhysicalPath(path);
        if(!newPath.startsWith(this.rootDir)){
           return this.sitesRoot!=null&&this.sitesRoot.startsWithValue(newPath);
        }
        return true;
    }
    public boolean isAllowedCheck(String path,boolean spool)
    {
        return isAllowedPath(path,spool);
    }


    /**
     * Writes every visible entry in long form whatever flags were given; returns false when the
     * target directory could not be listed.
     */
    public boolean listNames(String argument,Writer writer) throws IOException
    {
        ListArguments args=new ListArguments(argument);
        String[] entries=args.getEntries();
        if(entries==null)
            return false;
        FileHandle f=null;
        for(int i=0;i<entries.length;i++){
            f=( FileHandle)Connector.open(entries[i]);
            if(!args.isShowHidden()&&f.isHidden()){
                f.close();
                continue;
            }
            this.writeEntry(f,writer);
            writer.write("\r\n");
            f.close();
        }
        return true;
    }
    /**
     * Same walk as listNames, but uses the long form only with the l flag and otherwise writes
     * just the name.
     */
    public boolean listFiles(String argument,Writer writer) throws IOException
    {
        ListArguments args=new ListArguments(argument);
        String[] entries=args.getEntries();
        if(entries==null)
            return false;
        FileHandle f=null;
        for(int i=0;i<entries.length;i++){
            f=( FileHandle)Connector.open(entries[i]);
            if(!args.isShowHidden()&&f.isHidden()){
                f.close();
                continue;
            }
            if(args.isLongFormat()){
                this.writeEntry(f,writer);
            }
            else{
                writer.write(this.formatName(f));
            }
            writer.write("\r\n");
            f.close();
        }
        return true;
    }

    public FtpFileView(String rootDir,FtpConfig sitesRoot)
    {
        this.rootDir="/";
        this.currentDir="/";
        this.chroot=false;
        setRoot(rootDir);
        this.sitesRoot=sitesRoot;
    }

    /**
     * Parses an ls-style argument into flags and full entry paths, all inside the constructor.
     */
    private class ListArguments{

        private boolean showHidden;
        private boolean longFormat;
        /**
         * Stays null when the directory is missing or not a directory, which callers report as
         * failure; an empty array means nothing matched.
         */
        private String[] entries=null;

        public ListArguments(String argument) throws IOException{
            String arg=null;
            String dir="./";
            String name=null;
            showHidden=false;
            longFormat=false;
            if(argument!=null){
                arg=argument.trim();
                StringBuffer args=new StringBuffer(4);
                DelimitedTokenizer tok=new DelimitedTokenizer(arg," ");
                String token=null;
                // Tokens starting with '-' add their letters to the flags and any other token
                // becomes the target, the last one winning; "-la docs" gives flags la and target
                // docs.
                while(tok.hasMoreTokens())
                {
                    token=tok.nextToken();
                    if(token.charAt(0)=='-'){
                        if(token.length()>1){
                            args.append(token.substring(1));
                        }
                    }
                    else
                      dir=token;
                }
                arg=args.toString();
            }else{
                arg="";
            }
            this.showHidden=arg.indexOf('a')!=-1;
            this.longFormat=arg.indexOf('l')!=-1;
            dir=toPhysicalPath(dir);
            FileHandle file=( FileHandle)Connector.open(dir);
            // A target that is not an existing directory is split at its last slash into directory
            // and name filter, e.g. /data/pub/a.txt gives /data/pub/ and a.txt; a path ending in
            // '/' is not split.
            if(file.exists()==false||file.isDirectory()==false){
                int pos=dir.lastIndexOf('/');
                if(pos!=-1&&pos!=(dir.length()-1)){
                    name=dir.substring(pos+1);
                    dir=dir.substring(0,pos+1);
                }
            }
            file.close();
            FileHandle dirFile=( FileHandle)Connector.open(dir);
            if(dirFile.exists()==false){
                dirFile.close();
                return ;
            }
            if(dirFile.isDirectory()==false){
                dirFile.close();
                return ;
            }
            Enumeration files=dirFile.listElements();
            Vector filesVector=new Vector();
            String entry=null;
            while(files.hasMoreElements()){
                entry=(String)files.nextElement();
                // With a name filter only the exactly equal child is kept; kept entries are
                // prefixed with the directory.
                if(name!=null&&!name.equals(entry))
                    continue;
                filesVector.addElement(TextUtils2.withTrailingSlash(dir)+entry);
            }
            dirFile.close();
            this.entries=new String[filesVector.size()];
            for(int i=0;i<this.entries.length;i++){
                this.entries[i]=(String)filesVector.elementAt(i);
            }
        }

        /**
         * Return resolved argument file path / names
         * @return the entries, or null if the directory could not be listed
         */
         public String[] getEntries()
         {
            return this.entries;
         }
          /**
           * Return whether hidden entries are listed.
           * @return boolean
           */
         public boolean isShowHidden(){
            return this.showHidden;
         }

          /**
           * Return whether the long listing format was requested.
           * @return boolean
           */
         public boolean isLongFormat(){
            return this.longFormat;
         }
    }
}
