/*
 * Orders shared-file image elements by shared timestamp, newest first.
 */
package com.zallavia.share.controller;

import com.zallavia.paracloud.element.SharedFileImageElement;

import java.util.Comparator;

class SharedFileImageComparator implements Comparator<SharedFileImageElement> {

    /**
     * Method for sorting a List on the basis of Shared Timestamp
     */
    @Override
    public int compare(SharedFileImageElement first, SharedFileImageElement second) {
            // Example: timestamps 200 and 100 return -1, placing 200 before 100 for a descending
            // order.
            if (first.getSharedTimeStamp() > second.getSharedTimeStamp()) {
                return -1;
            }
            if (first.getSharedTimeStamp() < second.getSharedTimeStamp()) {
                return 1;
            }
            // Ties return 0, so a stable sort leaves equal elements in their prior order.
            return 0;
	}

}
