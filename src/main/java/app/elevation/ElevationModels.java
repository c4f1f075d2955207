/*
 * Lazily created registry that builds each ElevationModel class once by reflection. It initialises
 * the model with the given path, or with the bootstrap handler's directories, and returns the
 * cached instance on later calls. reset drops the registry so that the next lookup builds fresh
 * models.
 */
package app.elevation;

import app.bootstrap.AppBootstrap;

import java.util.Hashtable;

public class ElevationModels 
{
    public static final Class modelClass = WorldElevationModel30.class;

    private Hashtable<Class, ElevationModel> modelCache = new Hashtable<Class, ElevationModel>();
    private static ElevationModels instance;

    public ElevationModels() 
    {
    }

    public static ElevationModel getDefault() 
    {
	try 
	{
	    return getModel(modelClass, null);
	} 
	catch (final Exception ex) 
	{
	    ex.getMessage();
	    return null;
	}
    }

    public static ElevationModel getModel(Class modelClass, String path) 
    {
	if (instance == null) 
	{
	    instance = new ElevationModels();
	}

	ElevationModel elevationModel = (ElevationModel)instance.modelCache.get(modelClass);

	if (elevationModel == null) 
	{
	    try 
	    {
		elevationModel = (ElevationModel)modelClass.newInstance();

		// The path counts only on the first call for a class; later calls return the cached model
		// as it is.
		if (path != null) 
		{
		    elevationModel.init(path, null);
		} 
		else 
		{
		    elevationModel.init(AppBootstrap.getHandler().getElevationDir(), AppBootstrap.getHandler().getNetElevationDir());
		}

		// Only a model whose init returned is cached; if init throws, the uncached instance is
		// still returned.
		instance.modelCache.put(modelClass, elevationModel);
	    } 
	    catch (final Exception ex) 
	    {
		ex.printStackTrace();
	    }
	}

	return elevationModel;
    }

    public static void reset() 
    {
	instance = null;
    }
}
