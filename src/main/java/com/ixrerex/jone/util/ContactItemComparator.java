package com.ixrerex.jone.util;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface objA, ContactItemInterface objB) {
		String keyA = objA.getItemForIndex();
		String keyB = objB.getItemForIndex();

		// A null key sorts before any other key, and two null keys are equal.
		if(keyA == null || keyB == null)
		{
			return keyA == keyB ? 0 : keyA == null ? -1 : 1;
		}
		return keyA.compareTo(keyB);
	}

	
}
