/*
 * Adds, updates and removes local configuration records through AppManager's database engine, so
 * createDbEngine must have been called before any of these run.
 */
package com.elvoro.ClearVisionHD.local;

import com.elvoro.ClearVisionHD.manager.AppManager;

public class LocalConfigureManager {

	/**
	 * Inserts only while AppManager's in-memory list is empty; it does not add to that list
	 * itself.
	 */
	public boolean addLocalConfigure(LocalConfigureInfo local) {
		if (AppManager.getInstance().getLocalConfigureInfoList().size() <= 0) {
			return AppManager.getInstance().getDbEngine().addLocalConfigureInfo(local) > -1;
		}
		else {
			return false;
		}
	}
	
	public boolean upDataLocalConfigure(LocalConfigureInfo local) {
		return AppManager.getInstance().getDbEngine().upDateLocalConfigureInfo(local) > -1;
	}
	
	public boolean removeLocalConfigure(LocalConfigureInfo local) {
		return AppManager.getInstance().getDbEngine().removeLocalConfigureInfo(local);
	}
}
