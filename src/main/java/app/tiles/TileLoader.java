/*
 * Base for tile loaders, holding an owner theme, priority, size limit and a string parameter map;
 * subclasses create the tile source and start loading. FileOpenResult reports either success or an
 * error message.
 */
package app.tiles;

import org.oscim.theme.IRenderTheme;

import java.util.HashMap;

public abstract class TileLoader {
    protected IRenderTheme listener;
    protected int priority=0;
    protected int maxSize=20;
    protected final ParamMap params=new ParamMap();

    public void setOwner(IRenderTheme listener){
        this.listener=listener;
    }

    public abstract TileSource createSource();
    public abstract FileOpenResult getListener();
    public abstract void start();

    public String getParam(String name){
        return params.get(name);
    }

    /**
     * Returns this so parameters chain, e.g. putParam(a, x).putParam(b, y).
     */
    public TileLoader putParam(String name, String value){
        params.put(name, value);
        return this;
    }


    public static class ParamMap extends HashMap<String, String> {


        private static final long serialVersionUID=1L;

        /**
         * Equal only to another ParamMap holding the same entries; hashCode is still HashMap's,
         * which depends on the entries alone.
         */
        @Override
        public boolean equals(Object o){
            if(!(o instanceof ParamMap)){
                return false;
            } else if(!entrySet().equals(((ParamMap)o).entrySet())){
                return false;
            } else{
                return true;
            }
        }
    }


    /**
     * Either success with no message or failure with a non-null message; SUCCESS is one shared
     * success instance.
     */
    public static class FileOpenResult {

        public static final FileOpenResult SUCCESS=new FileOpenResult();

        private final String errorMessage;
        private final boolean success;

        public FileOpenResult(String errorMessage){
            // A null message is rejected, so a failed result always carries text.
            if(errorMessage==null){
                throw new IllegalArgumentException("error message must not be null");
            }
            this.success=false;
            this.errorMessage=errorMessage;
        }

        public FileOpenResult(){
            this.success=true;
            this.errorMessage=null;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public boolean isSuccess(){
            return success;
        }

        @Override
        public String toString(){
            return "FileOpenResult [success="+success+", errorMessage="+errorMessage+"]";
        }

    }

}
