/*
 * Maps language keys to sound values and returns the entry for the language set in AppSettings,
 * falling back to the first entry. The single-value constructor builds a table whose only entry
 * has the null default key.
 */
package app.sound2;

import settings.AppSettings;

public class SoundChoices {

	public static class SoundChoice {
		private String key;
		private String value;
		
		public SoundChoice( String key, String value ) {
			this.key = key;
			this.value = value;
		}
		
	}
	
	private SoundChoice choices[];
	
	public static final String defaultKey = null; 
	
	public SoundChoices(SoundChoice values[]) {
		choices = values;
	}
	
	public SoundChoices(String value) {
		this.choices = new SoundChoice[] { new SoundChoice(defaultKey, value) } ;
	}
	
	// get value matching key or default
	private String lookup(String key) {
		if ( key != null ) {
			// The lookup key is lowercased but stored keys are compared unchanged, so only
			// lowercase stored keys can ever match.
			key = key.toLowerCase();
			for ( SoundChoice k : choices ) {
				
				if ( k.key != null && k.key.equals(key) ) {
					return k.value;
				}
			}
		}
		// Used for a null key or when nothing matches, so choices must hold at least one entry.
		return choices[0].value;
	}
	
	// get the user selected value or the default
	public String current() {
		String key = AppSettings.instance.getLanguage();
		return lookup(key);
	}
	
	// check if value exists as alternative settings
	public boolean hasChoice(String value) {
		// A null value counts as present.
		if ( value == null ) return true;
		if ( choices != null ) {
			for ( SoundChoice choice : choices ) {
				if ( choice.value != null  ) {
					if ( choice.value.equals(value) ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
