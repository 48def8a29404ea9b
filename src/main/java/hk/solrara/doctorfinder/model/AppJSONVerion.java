/*
 * Holds two version strings, one per mobile platform, through plain getters and setters.
 */
package hk.solrara.doctorfinder.model;

public class AppJSONVerion {

	private String aOS;
	private String iOS;

	public String getaOS() {
		return aOS;
	}

	public void setaOS(String aOS) {
		this.aOS = aOS;
	}

	public String getiOS() {
		return iOS;
	}

	public void setiOS(String iOS) {
		this.iOS = iOS;
	}

}
