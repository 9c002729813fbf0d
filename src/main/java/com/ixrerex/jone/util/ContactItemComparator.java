package com.ixrerex.jone.util;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface objA, ContactItemInterface objB) {
		String keyA = objA.getItemForIndex();
		String keyB = objB.getItemForIndex();

		// If either key is null the result is -1, which places objA first whichever side holds the
		// null.
		if(keyA == null || keyB == null)
		{
			return -1;
		}
		return keyA.compareTo(keyB);
	}

	
}
