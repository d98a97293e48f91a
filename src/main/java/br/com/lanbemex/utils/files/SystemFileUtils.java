package br.com.lanbemex.utils.files;

/**
 * Pastas do aplicativo.
 */
public class SystemFileUtils {

	/**
	 * @return a pasta do aplicativo, da propriedade de sistema appHome.
	 */
	public String getHomeApp() {
		return System.getProperty("appHome");
	}

}
