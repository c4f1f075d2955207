package ftp;

import app.core.ObjectList;

public class FtpConfig {


    private int port;
    private String rootDir;
    private String address;
    /**
     * Created on the first addProperty call and null until then.
     */
    private ObjectList<Property2> properties;
    private Replies replies;
    public boolean warningsEnabled = true;
    public boolean infoEnabled = false;
    public boolean debugEnabled = false;


    public static class Property2 {

        private String name;
        private String value;

        public Property2(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }


    /**
     * Initialize the configuration object with the port number and IP address
     * for the server to bind to.
     * @param port - the port number to listen to
     * @param localAddress - the local IP address to bind to or a blank string
     * for no preference.
     */
    public FtpConfig(int port, String rootDir, String localAddress) {
        this.port = port;
        this.rootDir = rootDir;
        this.address = localAddress;
        this.replies = new Replies();
    }


    /**
     * Get the local address specified for the data port.
     * @return the IP address or null if none specified
     */
    public String getAddress() {
        return this.address;
    }


    /**
     * Get the port number
     * @return the port number
     */
    public int getPort() {
        return this.port;
    }


    public FtpConfig addProperty(String name, String value) {
        // The list is made lazily, so lookups must allow for null.
        if (this.properties==null) {
            this.properties = new ObjectList<Property2>();
        }
        // Duplicate names are kept; getProperty returns the first one added.
        this.properties.add(new Property2(name, value));
        return this;
    }


    public FtpFileView createFileView() {
        return new FtpFileView(rootDir, this);
    }


    public Replies getReplies() {
        return replies;
    }


    public FtpConfig getConfig() {
        return this;
    }


    /**
     * Search property set for given property name.
     * @param name
     * @return null if property not found, the property value otherwise
     */
    public String getProperty(String name) {
        String returnValue = null;
        if (this.properties!=null && this.properties.size()!=0) {
            for (Property2 property : this.properties) {
                // property.name comes first, so a null name throws unless no property holds a null
                // name.
                if (property.name.equals(name)) {
                    returnValue = property.value;
                    break;
                }
            }
        }
        return returnValue;
    }


    public boolean startsWithValue(String text) {
        boolean returnValue = false;
        if (this.properties!=null && this.properties.size()!=0) {
            for (Property2 property : this.properties) {
                // Matches when any stored value is a prefix of text; an empty value matches every
                // text.
                if (text.startsWith(property.value)) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }


    public void setAddress(String address) {
        this.address = address;
    }


    public void error(Object msg) {
        // Errors are printed through the warning channel and are silenced when warnings are
        // disabled.
        warn(msg.toString());
    }


    public void warn(String msg) {
        if (warningsEnabled) {
            System.out.println("warning:"+msg);
        }
    }


    public void info(String msg) {
        if (infoEnabled) {
            System.out.println("info:"+msg);
        }
    }


    public void debug(String msg) {
        if (debugEnabled) {
            System.out.println("debug:"+msg);
        }
    }

}
