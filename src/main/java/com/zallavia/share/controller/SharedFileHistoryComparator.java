/*
 * Orders shared-file image history elements by access timestamp, newest first.
 */
package com.zallavia.share.controller;

import com.zallavia.paracloud.element.SharedFileImageHistoryElement;

import java.util.Comparator;

class SharedFileHistoryComparator implements Comparator<SharedFileImageHistoryElement> {

    /**
     * Method for sorting a List on the basis of Access Timestamp
     */
    @Override
    public int compare(SharedFileImageHistoryElement first, SharedFileImageHistoryElement second) {
            // A larger timestamp returns -1 and so sorts earlier; comparing rather than
            // subtracting avoids the overflow a subtraction could give.
            if (first.getAccessTimeStamp() > second.getAccessTimeStamp()) {
                return -1;
            }
            if (first.getAccessTimeStamp() < second.getAccessTimeStamp()) {
                return 1;
            }
            // Equal timestamps tie, so a stable sort keeps their prior order.
            return 0;
	}
	

}
