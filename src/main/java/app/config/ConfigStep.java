/*
 * Holds one step's URL text and builds a new MapUrl request from it on each toRequest call.
 */
package app.config;

import app.maps.MapUrl;

public class ConfigStep
{

    private String url;



    public ConfigStep(String url)
    {
        this.url = url;
    }



    public MapUrl toRequest()
    {
        return new MapUrl(url);
    }



    @Override
    public String toString()
    {
        return url;
    }

}
