/*
 * One listener serves an ActivityChooserView for button clicks, long clicks, list item clicks and
 * popup dismissal, dispatching on which view or row fired. A click on h launches the default
 * activity's intent, a click on f clears o and calls a(p), and a long click on h sets o and calls
 * a(p). Item clicks then use o to choose between setting the default activity and launching the
 * chosen one. Events from any other view, or rows of any other type, throw
 * IllegalArgumentException.
 */
package com.CyleRia.SaberRubai;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener
        implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    private final ActivityChooserView chooser;

    private ChooserListener(final ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    ChooserListener(final ActivityChooserView chooser, final byte b) {
        this(chooser);
    }

    @Override
    public final void onClick(final View view) {
        if (view == chooser.h) {
            chooser.b();
            // The default activity is turned into an index and then into an intent through
            // chooseActivity; a null intent launches nothing.
            final ResolveInfo info = chooser.b.getDefaultActivity();
            final int i = chooser.b.getDataModel().getActivityIndex(info);
            final Intent chosenIntent = chooser.b.getDataModel().chooseActivity(i);
            if (chosenIntent != null) {
                chooser.s.startActivity(chosenIntent);
            }
        } else if (view == chooser.f) {
            // Clearing o before a(p) means later type 0 item clicks launch an activity instead of
            // setting the default.
            chooser.o = false;
            chooser.a(chooser.p);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss() {
        // n is optional and is told of the dismissal only when set.
        if (chooser.n != null) {
            chooser.n.onDismiss();
        }

        if (chooser.actionProvider != null) {
            chooser.actionProvider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> view, final View itemView,
                                  final int pos, final long id) {
        final ActivityChooserAdapter adapter =
                (ActivityChooserAdapter) view.getAdapter();
        // Row type 1 calls a(Integer.MAX_VALUE), type 0 is an activity row, and any other type
        // throws.
        final int itemType = adapter.getItemViewType(pos);
        switch (itemType) {
            case 1:
                chooser.a(Integer.MAX_VALUE);
                break;
            case 0:
                chooser.b();
                if (chooser.o) {
                    // With o set, row 0 is skipped and setDefaultActivity(pos) is called only for later rows.
                    if (pos > 0) {
                        chooser.b.getDataModel().setDefaultActivity(pos);
                    }
                } else {
                    // When showsDefaultActivity is false, the row is shifted by one, so tapping
                    // row 0 chooses activity index 1; when it is true, the row and index match.
                    final int index = !chooser.b
                            .showsDefaultActivity() ? pos + 1 : pos;
                    final Intent launchIntent =
                            chooser.b.getDataModel().chooseActivity(index);
                    if (launchIntent != null) {
                        chooser.s.startActivity(launchIntent);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (view == chooser.h) {
            // o is set only when getCount is above zero, and the method returns true either way,
            // which consumes the long press so no plain click follows it.
            if (chooser.b.getCount() > 0) {
                chooser.o = true;
                chooser.a(chooser.p);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }
}
