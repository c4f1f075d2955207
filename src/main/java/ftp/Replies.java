/*
 * Holds FTP reply templates keyed by status code, optionally narrowed by command name, and turns
 * them into reply lines ready to send. getReply chains buildMessage with formatMultiline.
 * buildMessage picks the most specific template and fills its placeholders through
 * resolvePlaceholder. formatMultiline adds the code prefix and CRLF endings. Templates containing
 * newlines, such as the STAT status and the help list, become multi-line replies.
 */
package ftp;

import app.io.LineReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class Replies
  extends Hashtable
{
    /**
     * Keys are FtpServer.status.<code> or FtpServer.status.<code>.<COMMAND>, where the suffix must
     * equal the request's getCommand value to be chosen. In the text, {CMD} and {ARG} come from
     * the request and {0}, {1} and so on index the substitutes array.
     */
    public Replies()
    {
        put("FtpServer.status.110","Restart marker reply");
        put("FtpServer.status.120","Service ready in {0} minutes");
        put("FtpServer.status.125","Data connection already open; transfer starting");
        put("FtpServer.status.150","File status okay; about to open data connection");
        put("FtpServer.status.200","Command {CMD} okay");
        put("FtpServer.status.200.CWD","Directory changed to {0}");
        put("FtpServer.status.200.CDUP","Directory changed to {0}");
        put("FtpServer.status.202","Command {CMD} not implemented, superfluous at this site");
        put("FtpServer.status.211","System status, or system help reply");
        // The embedded newlines make formatMultiline write a 211- first line, bare middle lines
        // and a closing 211 line.
        put("FtpServer.status.211.STAT","FtpServer\nConnected to {0}\nConnected from {1}\nLogged in as {2}\nEnd of status");
        put("FtpServer.status.212","Directory status");
        put("FtpServer.status.213","File status");
        put("FtpServer.status.213.SIZE","{0}");
        put("FtpServer.status.213.MDTM","{0}");
        // This text also contains newlines, so it is sent in the multi-line form.
        put("FtpServer.status.214","The following commands are implemented.\n" +
            "ABOR  APPE  CDUP  CWD   DELE  HELP  LIST  MDTM\n" +
            "MKD   MODE  NLST  NOOP  PASS  PASV  PORT  PWD\n" +
            "QUIT  REST  RETR  RMD   RNFR  RNTO  SITE  SIZE\n" +
            "STAT  STOR  STOU  STRU  SYST  TYPE  USER\n" +
            "End of help"
        );
        put("FtpServer.status.214.ABOR","Syntax: ABOR");
        put("FtpServer.status.214.APPE","Syntax: APPE <sp> <pathname>");
        put("FtpServer.status.214.CDUP","Syntax: CDUP");
        put("FtpServer.status.214.CWD","Syntax: CWD <sp> <pathname>");
        put("FtpServer.status.214.DELE","Syntax: DELE <sp> <pathname>");
        put("FtpServer.status.214.HELP","Syntax: HELP [<sp> <string>]");
        put("FtpServer.status.214.LIST","Syntax: LIST [<sp> <pathname>]");
        put("FtpServer.status.214.MDTM","Syntax: MDTM <sp> <pathname>");
        put("FtpServer.status.214.MKD","Syntax: MKD <sp> <pathname>");
        put("FtpServer.status.214.MODE","Syntax: MODE <sp> <mode-code>");
        put("FtpServer.status.214.NLST","Syntax: NLST [<sp> <pathname>]");
        put("FtpServer.status.214.NOOP","Syntax: NOOP");
        put("FtpServer.status.214.PASS","Syntax: PASS <sp> <password>");
        put("FtpServer.status.214.PASV","Syntax: PASV");
        put("FtpServer.status.214.PORT","Syntax: PORT <sp> <host-port>");
        put("FtpServer.status.214.PWD","Syntax: PWD");
        put("FtpServer.status.214.QUIT","Syntax: QUIT");
        put("FtpServer.status.214.REST","Syntax: REST <sp> <marker>");
        put("FtpServer.status.214.RETR","Syntax: RETR <sp> <pathname>");
        put("FtpServer.status.214.RMD","Syntax: RMD <sp> <pathname>");
        put("FtpServer.status.214.RNFR","Syntax: RNFR <sp> <pathname>");
        put("FtpServer.status.214.RNTO","Syntax: RNTO <sp> <pathname>");
        put("FtpServer.status.214.SITE","Syntax: SITE <sp> <string>");
        put("FtpServer.status.214.STOR","Syntax: STOR <sp> <pathname|@temp.tar>");
        put("FtpServer.status.214.STOU","Syntax: STOU");
        put("FtpServer.status.214.SYST","Syntax: SYST");
        put("FtpServer.status.214.TYPE","Syntax: TYPE <sp> <type-code>");
        put("FtpServer.status.214.USER","Syntax: USER <sp> <username>");
        put("FtpServer.status.214.UNKNOWN","Unknown command {0}");
        put("FtpServer.status.215","UNIX Type: FtpServer");
        put("FtpServer.status.220","Service ready for new user");
        put("FtpServer.status.221","Service closing control connection");
        put("FtpServer.status.221.QUIT","Goodbye");
        put("FtpServer.status.225","Can't open data connection");
        put("FtpServer.status.226","Closing data connection");
        put("FtpServer.status.227.PASV","Entering Passive Mode ({0})");
        put("FtpServer.status.230","User logged in, proceed");
        put("FtpServer.status.250","Requested file action okay, completed");
        put("FtpServer.status.250.STOU","Requested file action okay, completed. Generated file: {0}");
        put("FtpServer.status.257.MKD","\"{0}\" created");
        put("FtpServer.status.257.PWD","\"{0}\" is current directory");
        put("FtpServer.status.257.PWD","\"{0}\" is current directory");
        put("FtpServer.status.257.RMD","\"{0}\" deleted");
        put("FtpServer.status.331","User name okay, need password for {ARG}");
        put("FtpServer.status.331.ANONYMOUS","Guest login ok, send your complete e-mail address as password");
        put("FtpServer.status.332","Need account for login");
        put("FtpServer.status.350","Requested file action pending further information");
        put("FtpServer.status.350.REST","Restarting at {ARG}. Send STORE or RETRIEVE to initiate transfer");
        put("FtpServer.status.421","Service not available, closing control connection");
        put("FtpServer.status.425","Can't open data connection");
        put("FtpServer.status.426","Connection closed; transfer aborted");
        put("FtpServer.status.431.CWD","No such directory");
        put("FtpServer.status.450","Requested file action not taken");
        put("FtpServer.status.451","Requested action aborted. Local error in processing");
        put("FtpServer.status.452","Requested action not taken");
        put("FtpServer.status.500","Syntax error, command {CMD} unrecognized");
        put("FtpServer.status.501","Syntax error in parameters or arguments");
        put("FtpServer.status.501.REST","\"{ARG}\" is not a valid argument");
        put("FtpServer.status.501.MLST","\"{ARG}\" is not a valid pathname");
        put("FtpServer.status.501.MLSD","\"{ARG}\" is not a valid directory");
        put("FtpServer.status.502","Command {CMD} not implemented");
        put("FtpServer.status.503","Bad sequence of commands");
        put("FtpServer.status.504","Command {CMD} not implemented for that parameter");
        put("FtpServer.status.521.MKD","\"{0}\" already exists");
        put("FtpServer.status.530","Access denied");
        put("FtpServer.status.532","Need account for storing files");
        put("FtpServer.status.550","Requested action not taken");
        put("FtpServer.status.550.RETR","File {ARG} unavailable");
        put("FtpServer.status.550.APPE","File {ARG} unavailable");
        put("FtpServer.status.550.SIZE","File {ARG} unavailable");
        put("FtpServer.status.550.MDTM","File {ARG} unavailable");
        put("FtpServer.status.552","Requested file action aborted");
        put("FtpServer.status.553","Requested action not taken");
    }
    // Looks up the message for the code (command specific first) and expands its {...} placeholders.
    private String buildMessage(int code, FtpRequest request,
        String[] substitutes){
        // Example: code 257 with a request whose command is PWD tries FtpServer.status.257.PWD
        // first and uses FtpServer.status.257 only if that is absent; a code with neither key
        // yields an empty message.
        String key="FtpServer.status."+code;
        String rawValue=null;
        if(request!=null){
            rawValue=this.lookup(key+"."+request.getCommand());
        }
        if(rawValue==null)
            rawValue=this.lookup(key);
        if(rawValue==null)
            rawValue="";
        // The search looks for the first '{' and the first '}' from the current position. If '}'
        // is missing or comes before '{', the remaining text is copied literally, e.g. a}{0} is
        // returned unchanged.
        int rawValueIndex=0;
        int startIndex=rawValue.indexOf('{',rawValueIndex);
        if(startIndex==-1)
           return rawValue;
        int endIndex=rawValue.indexOf('}',rawValueIndex);
        if(endIndex==-1||startIndex>endIndex)
            return rawValue;
        StringBuffer buf=new StringBuffer();
        buf.append(rawValue.substring(rawValueIndex,startIndex));
        String value=null;
        // Each pass replaces one {name} with its value, moves past the '}' and copies the literal
        // text up to the next '{', ending with the tail once no further placeholder is found.
        for(;;){
            value=this.resolvePlaceholder(request,substitutes,
                rawValue.substring(startIndex+1,endIndex));
            buf.append(value);
            rawValueIndex=endIndex+1;
            startIndex=rawValue.indexOf('{',rawValueIndex);
            if(startIndex==-1){
                buf.append(rawValue.substring(rawValueIndex));
                break;
            }
            endIndex=rawValue.indexOf('}',rawValueIndex);
            if(endIndex==-1||startIndex>endIndex){
                buf.append(rawValue.substring(rawValueIndex));
                break;
            }
            buf.append(rawValue.substring(rawValueIndex,startIndex));
        }
        return buf.toString();
    }
    private String resolvePlaceholder(FtpRequest req,String[] substitutes, String name){

        // CMD and ARG come from the request only when one is given; with a null request they fall
        // through to the numeric lookup and become empty.
        if(req!=null){
            if(name.equals("CMD"))
                return req.getCommand();
            else if(name.equals("ARG"))
                return req.getArgument();
        }
        int index=-1;
        String value="";
        // A name that is not an in-range integer index, or any lookup without substitutes,
        // resolves to the empty string instead of failing.
        if(substitutes==null)
            return "";
        try{
            index=Integer.parseInt(name);
        }catch(NumberFormatException ex){
            return value;
        }
        if(index<0||index>=substitutes.length)
            return value;
        value=substitutes[index];
        return value;
    }
    /**
     * Returns null for an absent key, which buildMessage treats as the signal to fall back to the
     * generic code or to an empty message.
     */
    public String lookup(String key){
        String res=(String)this.get(key);
        return res;
    }
    /**
     * Example: code 257, a PWD request and substitutes {"/pub"} give 257 "/pub" is current
     * directory followed by CRLF.
     */
    public String getReply(int code,FtpRequest request,String[] substitutes){
        String value=this.buildMessage(code,request,substitutes);
        return this.formatMultiline(value,code);
    }
    public String formatMultiline(String message, int code){
        // A single-line message becomes the code, a space, the message and CRLF, e.g. 200 Command
        // NOOP okay for a NOOP request.
        if(message.indexOf('\n')==-1){
            return code+" "+message+"\r\n";
        }
        // Multi-line form: the first line is prefixed with the code and '-', middle lines are
        // written bare and the last line gets the code and a space, each ending in CRLF; A, B, C
        // under 211 gives 211-A, B, 211 C.
        StringBuffer buf=new StringBuffer(256);
        try{
            byte[] msgArr=message.getBytes();
            LineReader reader=new LineReader(new InputStreamReader(
                new ByteArrayInputStream(msgArr)));
            buf.append(String.valueOf(code));
            buf.append('-');
            String thisLine=reader.readLine();
            String nextLine=null;
            // every line but the last is written as is; the last one gets the code prefix
            while((nextLine=reader.readLine())!=null){
                buf.append(thisLine);
                buf.append("\r\n");
                thisLine=nextLine;
            }
            buf.append(String.valueOf(code));
            buf.append(' ');
            buf.append(thisLine);
            buf.append("\r\n");
            reader.close();
        }catch(IOException ex){
        }
        return buf.toString();
    }
}
