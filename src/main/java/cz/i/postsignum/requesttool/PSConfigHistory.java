/*
 * Typed accessors for three ConfigHistory properties: card library path, device number and a
 * workaround flag. Each getter returns a default when its property is unset: an empty string, 0 or
 * false.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.util.ConfigHistory;

public class PSConfigHistory extends ConfigHistory {

	public PSConfigHistory(String title) {
		super(title);
	}


	public String getCardLibraryPath() {
		String cardLibraryPath = (String) (getProperty("CardLibraryPath"));
		if (cardLibraryPath == null) {
			return ("");
		} else {
			return (cardLibraryPath);
		}
	}


	public void setCardLibraryPath(String cardLibraryPath) {
		setProperty("CardLibraryPath", cardLibraryPath);
	}

	public Integer getCardLDeviceNum() {
		// The cast expects that the property was stored as an Integer, as setCardLDeviceNum does.
		Integer deviceNum = (Integer) (getProperty("CardLDeviceNum"));
		if (deviceNum == null) {
			return (new Integer(0));
		} else {
			return (deviceNum);
		}
	}

	public void setCardLDeviceNum(Integer deviceNum) {
		setProperty("CardLDeviceNum", deviceNum);
	}

	public Boolean getCardWorkaround() {
		Boolean workaround = (Boolean) (getProperty("CardWorkaround"));
		if (workaround == null) {
			return Boolean.FALSE;
		} else {
			return workaround;
		}
	}

	public void setCardWorkaround(Boolean workaround) {
		setProperty("CardWorkaround", workaround);
	}

}
