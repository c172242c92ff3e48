/*
 * Receives, in one call, the items added to a list and the items removed from it.
 */
package com.CyleRia.SaberRubai;

import java.util.List;

public interface ListsChangeListener
{
	void onListsChanged(List<AudioItem> itemsAdded, List<AudioItem> itemsRemoved);
}
