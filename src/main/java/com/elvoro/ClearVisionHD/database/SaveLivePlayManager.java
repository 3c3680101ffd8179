/*
 * Saves and restores the live-play item set through the database engine held by AppManager,
 * returning false when no engine exists.
 */
package com.elvoro.ClearVisionHD.database;

import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

public class SaveLivePlayManager {

	public boolean saveLivePlayInfo(BookMarkInfo bookmarkInfo){
		boolean bSuccessfull = false;
		
		if(AppManager.getInstance().getDbEngine() == null) 
			return bSuccessfull;
		
		// delete all of old info 
		AppManager.getInstance().getDbEngine().removeSaveLiveInfo();
		// With no items, clearing the old rows is the whole save and counts as success; the result
		// of the removal itself is not checked.
		if (bookmarkInfo.getBookMarkItemVector().size() <= 0) {
			bSuccessfull = true;
		} else{
			bSuccessfull = AppManager.getInstance().getDbEngine().addSaveLiveInfo(bookmarkInfo);
		}
		
		return bSuccessfull;
	}
	
	public boolean getLivePlayInfo(BookMarkInfo bookMarkInfo){
		boolean bSuccessfull = false;
		if (AppManager.getInstance().getDbEngine() != null) {
			bSuccessfull = AppManager.getInstance().getDbEngine().getSaveLiveInfo(bookMarkInfo);
		}
		
		return bSuccessfull;
	}
	
}
