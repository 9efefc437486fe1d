/*
 * Holds Drive location settings, each computed on first read and cached in a static field.
 */
package app.pointo.drive;

import java.util.Collections;
import java.util.List;

public class DriveSettings {
	private static List<String> spaceList = null;
	private static Boolean useRootFolder = null;
	private static Boolean debugMode = null;

	/**
	 * Drive spaces to use: the root folder when enabled, else the app data folder.
	 */
	static List<String> getSpaces() {
		// The list is built once; since this class only ever assigns false to useRootFolder, it
		// becomes the single entry appDataFolder.
		if(spaceList == null){
			if(isRootFolder())
				spaceList = Collections.singletonList("root");
			else
				spaceList = Collections.singletonList("appDataFolder");
		}

		return spaceList;
	}

	public static boolean isRootFolder() {
		if(useRootFolder == null) useRootFolder = false;
		return useRootFolder;
	}

	public static boolean isDebugMode() {
		if(debugMode == null) debugMode = false;
		return debugMode;
	}
}
