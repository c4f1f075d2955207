/*
 * Loads a config table from a URL and reads the values under the keys step0, step1 and so on, in
 * order, into a list of steps. Reading stops at the first missing or empty value, or after step98,
 * so a gap in the numbering drops every later step. A load failure is logged and rethrown
 * unchecked with the same message.
 */
package app.config;

import app.core.ObjectList;
import app.core.IndexedList;
import app.core.AppLog;
import app.core.TextUtils2;
import app.core.ConfigTable;

import java.io.InputStream;
import java.io.OutputStream;

import app.io.FileJob;

public class ConfigSteps
{

    private ObjectList<ConfigStep> steps;



    public ConfigSteps(String configUrl)
    {

        steps = new ObjectList<ConfigStep>();

        ConfigTable config;

        config = loadConfig(configUrl);

        for (int i = 0; i < 99; i++)
        {
            String value = config.getString("step" + i);
            if (TextUtils2.isNullOrEmpty(value))
            {
                break;
            }
            steps.add(new ConfigStep(value));
        }
    }



    private ConfigTable loadConfig(String configUrl)
    {

        try
        {

            final ConfigTable config = new ConfigTable();

            // The table is filled in the job's stream callback and returned once execute returns.
            new FileJob(configUrl)
            {

                @Override
                protected void processStreams(InputStream in, OutputStream out, Object obj)
                {
                    config.load(in);
                }

            }.execute();

            return config;
        }
        catch (Exception e)
        {
            String string = "Loading config from '" + configUrl + "' failed!, " + e.getMessage();
            AppLog.logErrorTrace(string, e);
            throw new RuntimeException(string, e);
        }
    }

    public IndexedList<ConfigStep> getSteps()
    {
        return steps;
    }

}
