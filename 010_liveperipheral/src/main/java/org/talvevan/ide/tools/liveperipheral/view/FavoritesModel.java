/*
 * Pairs a list of favorite node path strings, kept as the given reference, with the register model
 * they filter; ContentProvider takes it as viewer input.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.List;

import org.talvevan.ide.tools.liveperipheral.model.RegisterModel;

public class FavoritesModel {
	private List<String> fFavorites;
	private RegisterModel fRegisterModel; 
	
	public FavoritesModel(List<String> favorites, RegisterModel registerModel) {
		fFavorites = favorites;
		fRegisterModel = registerModel;
	}

	public List<String> getFavorites() {
		return fFavorites;
	}
	
	public RegisterModel getRegisterModel() {
		return fRegisterModel;
	}
}
