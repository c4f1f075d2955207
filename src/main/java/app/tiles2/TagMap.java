/*
 * Holds a private map from string keys to objects, with no members exposing it.
 */
package app.tiles2;

import java.util.HashMap;

class TagMap
 {
  private HashMap<String,Object> values=new HashMap<String,Object>();
 }
