package com.zallavia.share.controller;

import com.zallavia.paracloud.element.SharedFileImageElement;

import java.util.Comparator;

/**
 * Newest first: a larger shared timestamp sorts earlier, and equal timestamps compare as 0.
 */
class SharedFileImageComparator implements Comparator<SharedFileImageElement> {

    /**
     * Method for sortin g List on the basis of Shared Timestamp
     */
    @Override
    public int compare(SharedFileImageElement se, SharedFileImageElement se1) {
            if (se.getSharedTimeStamp() > se1.getSharedTimeStamp()) {
                return -1;
            }
            if (se.getSharedTimeStamp() < se1.getSharedTimeStamp()) {
                return 1;
            }
            return 0;
	}

}
