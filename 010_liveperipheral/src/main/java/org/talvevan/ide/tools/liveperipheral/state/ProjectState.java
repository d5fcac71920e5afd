/*
 * Bundles the favorites and properties saved for a project, and converts the whole object to and
 * from JSON with Gson.
 */
package org.talvevan.ide.tools.liveperipheral.state;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The persisted state of a project: favorites and properties
 */
public class ProjectState {

	private Favorites fFavorites = new Favorites();
	private Properties fProperties = new Properties();
	
	/**
	 * @return the fFavorites
	 */
	public Favorites getFavorites() {
		return fFavorites;
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return fProperties;
	}

	/**
	 * Returns the current session state as JSON.
	 * 
	 * @param state the current session state
	 * @return	The current state as JSON
	 */
	public static String toJson(ProjectState state) {
		String json =  "";
		Gson gson = new Gson();
		json = gson.toJson(state);
		return json;
	}
	
	/**
	 * Returns a session state object from a JSON string.
	 * 
	 * @param json the state as a string
	 * @return the session state as a Java object
	 */
	public static ProjectState fromJson(String json) {
		ProjectState state = null;
		try {
			// Gson returns null for empty input, and the catch covers malformed text; both fall
			// back to a fresh default state below. Fields missing from the JSON keep their
			// initialized defaults.
			state = new Gson().fromJson(json, ProjectState.class);
		} catch (JsonSyntaxException e) {
			// do nothing, returns a fresh, default, state instead
		}
		return state != null ? state : new ProjectState();
	}
}
