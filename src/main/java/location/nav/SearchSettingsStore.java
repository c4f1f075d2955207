package location.nav;

import app.icons.SearchCriteria;

/**
* Interface for accessing the current search settings
*/

public interface SearchSettingsStore {

   /**
    * Returns the current search criteria.
    */
   public SearchCriteria getSettings ();
   
   /**
    * Stores new search criteria.
    */
   public void setSettings (SearchCriteria sc);
   
   public boolean isEnabled ();
   
}
