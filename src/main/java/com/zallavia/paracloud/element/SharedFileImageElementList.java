/*
 * Wraps a list of SharedFileImageElement entries, storing and returning the same list reference,
 * which is null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class SharedFileImageElementList {

	private List<SharedFileImageElement> sharedFiles;

	public List<SharedFileImageElement> getSharedFiles() {
		return sharedFiles;
	}

	public void setSharedFiles(List<SharedFileImageElement> sharedFiles) {
		this.sharedFiles = sharedFiles;
	}
}
