/*
 * Items sorted by ContactItemComparator supply an index key and display text.
 */
package com.ixrerex.jone.util;

public interface ContactItemInterface {
    public String getItemForIndex();
    
    public String getDisplayInfo();
}
