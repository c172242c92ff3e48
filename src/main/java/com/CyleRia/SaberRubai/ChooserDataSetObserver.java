/*
 * Relays data-set notifications from an observed adapter to chooserView.b: each onChanged or
 * onInvalidated first runs the base DataSetObserver handling, then calls the matching notify
 * method on chooserView.b.
 */
package com.CyleRia.SaberRubai;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver
{

	final ActivityChooserView	chooserView;

	ChooserDataSetObserver(ActivityChooserView chooserView)
	{
		this.chooserView = chooserView;
	}

	@Override
	public void onChanged()
	{
		super.onChanged();
		chooserView.b.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated()
	{
		super.onInvalidated();
		chooserView.b.notifyDataSetInvalidated();
	}
}
