/*
 * Handles "file" URLs whose path ends in ".config" by loading the numbered steps in that file and
 * issuing each step as a request through the supplied handler, one at a time. Each request carries
 * a callback that starts the next step, so the chain advances only when the previous request calls
 * back. Every output passed through the wrapped consumer is collected in a list that handle resets
 * per run. When the steps run out, the view is reset and the collected outputs are logged as an
 * error, or an info alert is shown if there were none.
 */
package app.config;

import app.core.ValueChecks;
import app.core.ObjectList;
import app.core.Applicable;
import app.core.ValueConsumer;
import app.core.AppLog;
import app.core.TextUtils2;

import app.maps.MapUrl;

import garlenix.urlhandlers.UrlHandler;
import garlenix.urlhandlers.UrlAction;

import java.util.Enumeration;

import fendelor.apps.common.TrackController;

import app.ui3.AppActions;

public class ConfigRunner implements UrlHandler
{

    /**
     * Outputs collected during the current run; finishConfig treats a non-empty list as a failed
     * configuration.
     */
    private ObjectList<String>   results;
    private TrackController gui;



    public ConfigRunner(TrackController gui)
    {
        ValueChecks.requireNonNull(gui, "gui must not be null!");
        this.gui = gui;
    }

    /**
     * Records each result in results before forwarding it to out, which may be null.
     */
    private ValueConsumer<String> wrapOutput(final ValueConsumer<String> out)
    {
        return new ValueConsumer<String>()
        {

            @Override
            public void apply(String result)
            {
                results.add(result);
                if (out != null)
                {
                    out.apply(result);
                }
            }
        };
    }



    private void runSteps(final UrlAction handler, final Enumeration<ConfigStep> steps, final ValueConsumer<String> out)
    {

        // With no steps left, including a file that has no steps, the run finishes here.
        if (!steps.hasMoreElements())
        {
            finishConfig();
            return;
        }

        // The step is taken before the request is issued, so the callback resumes with the next
        // one.
        MapUrl url = steps.nextElement().toRequest();
        url.setCallback(new Applicable()
        {

            @Override
            public void apply()
            {
                // A later step runs in the previous request's callback, on whatever thread that
                // request ends on: its failure is logged here and ends the chain.
                try
                {
                    runSteps(handler, steps, out);
                }
                catch (RuntimeException e)
                {
                    AppLog.logErrorTrace("Configuration step failed", e);
                }
            }

        });

        // Checked exceptions are rethrown unchecked: for the first step they reach the catch in
        // handle, and for later steps the callback's catch.
        try
        {
            handler.handle(handler, url, out);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private void finishConfig()
    {
        gui.resetView();
        if (results != null && results.size() > 0)
        {
            AppLog.logErrorLine("Configuration fehlgeschlagen!\n\n" + TextUtils2.join((String[]) results.toArray(new String[results.size()]), "\n"));
        }
        else
        {
            showInfo("Configuration erfolgreich durchgeführt!");
        }

    }

    @Override
    public void handle(final UrlAction baseHandler, MapUrl url, final ValueConsumer<String> out)
    {

        String configUrl = url.getUrl();

        if (configUrl == null) return;

        try
        {
            // A fresh list for each run, so outputs from an earlier configuration do not count
            // against this one.
            results = new ObjectList<String>();

            runSteps(baseHandler, new ConfigSteps(configUrl).getSteps().elements(), wrapOutput(out));
        }
        catch (Exception e)
        {
            AppLog.logErrorTrace("#config received '" + url + "'!", e);
        }
    }

    @Override
    public boolean accepts(MapUrl url)
    {
        // For example, a "file" URL with the path "setup.config" is accepted, and one with
        // "setup.txt" is not.
        return url.getBaseUrl().equals("file") && url.getPath().endsWith(".config");
    }

    protected void showInfo(String message)
    {
        AppActions.showAlert("Info", message);
    }

}
