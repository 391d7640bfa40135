/*
 * Base listener that supplies the table of child listeners keyed by string and leaves action to
 * subclasses.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.util.Hashtable;

public abstract class TagEventAdapter implements TagEventListener{
  private Hashtable<String, TagEventListener> oListeners;
  public TagEventAdapter(){
    oListeners = new Hashtable<String, TagEventListener>();
  }
  public TagEventListener getChildListener(String s){
    return(oListeners.get(s));
  }
  public void setChildListener(String s, TagEventListener oListener){
    oListeners.put(s,oListener);
  }
  public void setListeners(Hashtable<String, TagEventListener> oListeners){
  	// Replaces the table by reference, so adapters given the same table share their registrations.
  	this.oListeners = oListeners;
  }
  public Hashtable<String, TagEventListener> getListeners(){
    return(oListeners);
  }
}
