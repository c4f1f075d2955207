package app.links;

import app.core.AppLog;

import app.menu2.ItemListener;

import app.bootstrap.AppBootstrap;

public class LinkHandler
{

    static ItemListener overviewListener;
    static Integer      overviewId;



    public static boolean openLink(String string)
    {

        if ("OVERVIEW".equalsIgnoreCase(string))
        {
            if (overviewListener != null)
            {
                overviewListener.onAction(overviewId);
            }
            // True even when no listener has been registered.
            return true;
        }
        else if (string.startsWith("http://") || (string.startsWith("tel:")))
        {
            try
            {
                AppBootstrap.getInstance().getHandler().getMidlet().openUrl(string);
                return true;
            }
            catch (final Exception e)
            {
                AppLog.logErrorTrace("Starting Url " + string, e);
            }
        }

        return false;

    }

    public static void setOverviewTarget(ItemListener overviewListener, Integer overviewId)
    {
        LinkHandler.overviewListener = overviewListener;
        LinkHandler.overviewId = overviewId;
    }

}
