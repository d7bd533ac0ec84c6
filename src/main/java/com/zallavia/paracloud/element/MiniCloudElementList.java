/*
 * Wraps a list of MiniCloudElement; the setter keeps the given list reference and the getter
 * returns it.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class MiniCloudElementList {

	private List<MiniCloudElement> miniClouds;

	public List<MiniCloudElement> getMiniClouds() {
		return miniClouds;
	}

	public void setMiniClouds(List<MiniCloudElement> miniClouds) {
		this.miniClouds = miniClouds;
	}
}
