/*
 * Stand-in for jp.drarelor.rhino.ScriptableObjectFactory from the maker's own Rhino helper
 * library (not in this repository, not on Maven Central). Only the member the program's
 * classes implement: a factory that makes a new instance of a script object for a given scope.
 */
package jp.drarelor.rhino;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public interface ScriptableObjectFactory {

	/**
	 * Makes a new instance of this object bound to the given scope.
	 *
	 * @param scope the scope the new instance belongs to
	 * @return the new instance
	 * @throws RhinoException on a script error
	 */
	Object create(Scriptable scope) throws RhinoException;
}
