package com.CyleRia.SaberRubai;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for the activity chooser list. It shows up to maxActivityCount activities from the data
 * model, can hide the default activity, and can add a footer row after them.
 */
final class ActivityChooserAdapter extends BaseAdapter {
    private ActivityChooserModel dataModel;
    private boolean showDefault;
    final ActivityChooserView chooserView;
    private int maxActivityCount;
    private boolean showFooter;
    private boolean showHighlight;
    
    private ActivityChooserAdapter(final ActivityChooserView view) {
        // Starts limited to 4 activity rows, with the default activity shown.
        maxActivityCount = 4;
        showDefault = true;
        chooserView = view;        
    }
    
    /**
     * The byte argument is unused; it only selects this constructor.
     */
    ActivityChooserAdapter(ActivityChooserView view, byte unused)
    {
        this(view);
    }
    
    // Measures the widest item view, with the item limit lifted while measuring.
    //
    // Returns: The content width in pixels.
    public final int measureContentWidth()
    {
        int left;
        View itemView;
        int count, pos;
        int max;
        int widthSpec;
        int heightSpec;
        int width;
    
        // The row limit is lifted so every activity counts toward the width, and it is put back
        // before returning.
        left = maxActivityCount;
        maxActivityCount = 0x7fffffff;
        itemView = null;
        max = 0;
        // Mode 0 is UNSPECIFIED, so each row reports its natural width.
        widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
    
        count = getCount();
        for (pos = 0; pos < count; ++pos) {
            // The previous row goes back in as convertView so it can be reused. A null parent
            // measures each row detached.
            itemView = getView(pos, itemView, null);
            itemView.measure(widthSpec, heightSpec);
            width = itemView.getMeasuredWidth();
            max = Math.max(max, width);
        }
    
        maxActivityCount = left;
    
        // Example: rows measuring 120, 200 and 180 px give 200.
        return max;
    }

    // Sets the maximal number of activities to display.
    public final void setMaxActivityCount(int maxActivityCount) {
        // Only a real change triggers notifyDataSetChanged.
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    // Sets a data model to be used by this adapter.
    //  
    //    Parameters:
    //    dataModel  The data model.
    public final void setDataModel(ActivityChooserModel dataModel) {
        // Set the data model after unregistering from the old one.
        ActivityChooserModel oldDataModel = chooserView.b.dataModel;
        // The observer is registered and unregistered only while the chooser view is shown. An
        // IllegalStateException from unregistering is ignored.
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException ise) {
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }
        // Notifies listeners even when the same model is set again.
        notifyDataSetChanged();
    }
    
    // Sets whether to show the footer item.
    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    // Sets whether to show the default activity.
    //  
    //Parameters:
    //  showDefaultActivity    True to show the default activity.
    //  highlightDefaultActivity    True to highlight the default activity.
    public final void setDefaultActivityFlags(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        // Changing either flag, or both, triggers a single refresh.
        if ((this.showDefault != showDefaultActivity) || (this.showHighlight != highlightDefaultActivity)) {
            this.showDefault = showDefaultActivity;
            this.showHighlight = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    // Gets the default activity of the data model.
    public final ResolveInfo getDefaultActivity() {
        // Throws NullPointerException if no data model has been set; the same applies to
        // getActivityCount and getCount.
        return dataModel.getDefaultActivity();
    }

    // Returns the count of activities.
    //  
    //Returns:The activity count.
    public final int getActivityCount() {
        return dataModel.getActivityCount();
    }

    // Gets the maximal number of activities to display.
    public final int getMaxActivityCount() {
        return maxActivityCount;
    }

    // Gets the data model backing this adapter.
    //  
    // Returns:The data model.
    public final ActivityChooserModel getDataModel() {
        return dataModel;
    }

    // Returns whether to show the default activity.
    //  
    // Returns:True to show the default activity.
    public final boolean showsDefaultActivity() {
        return showDefault;
    }
    
    // Returns the number of items in the data set
    //  
    // Returns: the number of items in the data set
    @Override
    public final int getCount() {
        int activityCount;
        
        activityCount = dataModel.getActivityCount();
        // Example: 6 activities with the default hidden and a limit of 4 gives 6-1=5, capped to 4.
        // With the footer, that makes 5 rows.
        if (!showDefault && (dataModel.getDefaultActivity() != null)) {
            --activityCount;
        }
        activityCount = Math.min(activityCount, maxActivityCount);
        if (showFooter)
            activityCount += 1; 
            
        return activityCount;
    }

    // Returns the item that corresponds to the specified position in the data set
    //  
    // Parameters:
    //index   the item index
    //  
    //Returns: the item at the specified position
    @Override
    public final Object getItem(int index) {
        int type;
        int item_index;
        Object item;

        // The row type decides between a model activity and the footer, which yields null.
        type = getItemViewType(index);
        switch (type) {
        case 0:
            // With the default hidden, adapter position p maps to model index p+1, so model index
            // 0 is skipped.
            if (!showDefault && dataModel.getDefaultActivity() != null) {
                item_index = index + 1;
            } else
                item_index = index;
            item = dataModel.getActivity(item_index);
            break;
        case 1:
            // Special footer item.
            item = null;
            break;
        default:
            throw new IllegalArgumentException();
        }
        
        return item;
    }

    // Returns the id that corresponds the specified position in the data set
    //  
    //Parameters:index   the item index
    //  
    //Returns: the id that corresponds the specified position in the data set, which is the item index.
    @Override
    public final long getItemId(int index) {
        // Ids are just positions, so they change whenever rows shift.
        return index;
    }

    // Returns the view type at the given index
    @Override
    public final int getItemViewType(int index) {
        int type;
        
        // The footer is always the last row, so this relies on getCount() including it.
        if (showFooter && (index == (getCount() - 1)))
            type = 1;
        else
            type = 0;
        
        return type;            
    }
    
    // Gets a View that displays the data at the specified position in the data set.
    //  
    // Parameters:
    //  position    The position of the item within the adapter's data set of the item 
    //              whose view we want.
    //convertView The old view to reuse, if possible.
    //parent      The parent that this view will eventually be attached to.
    //  
    //Returns:A View corresponding to the data at the specified position.
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        View result;
        int type;
        Context context;
        ImageView icon;
        PackageManager packageManager;
        ResolveInfo activity;
        TextView titleView;

        type = getItemViewType(position);
        switch (type) {
        case 0:
            // A recycled footer view has id 1, not R.id.abs__list_item, so it is inflated afresh
            // rather than reused for an activity row.
            if ((convertView == null) || (convertView.getId() != R.id.abs__list_item)) {
                context = chooserView.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
            }
    
            packageManager = chooserView.s.getPackageManager();
            // Type-0 rows always map to a model activity, so the cast to ResolveInfo holds.
            activity = (ResolveInfo)getItem(position);
            
            // Set the icon.
            icon = (ImageView)convertView.findViewById(R.id.abs__icon);
            icon.setImageDrawable(activity.loadIcon(packageManager));
            
            // Set the title.
            titleView = (TextView)convertView.findViewById(R.id.abs__title);
            titleView.setText(activity.loadLabel(packageManager));
    
            if (ActivityChooserView.t) {
                // If showing the default activity, highlight it.
                if (showDefault && (position == 0) && showHighlight) {
                    // Only position 0 is highlighted, and only when the default is shown and
                    // highlighting is on. Every other row is reset, because a recycled view may
                    // still be activated.
                    convertView.setActivated(true);
                } else {
                    convertView.setActivated(false);
                }
            }
            result = convertView;
            break;
        case 1:
            // Special case for "show all apps".  Expects that convertView persists
            if ((convertView == null) || (convertView.getId() != 1)) {
                // The footer view is built once and tagged with id 1. A recycled view with that id
                // keeps its title and is returned unchanged.
                context = chooserView.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                convertView.setId(1);
                titleView = (TextView)convertView.findViewById(R.id.abs__title);
                titleView.setText(chooserView.s.getString(R.string.abs__activity_chooser_view_see_all));
            }
            result = convertView;
            break;
        default:
            throw new IllegalArgumentException();
        }

        return result;
    }

    // Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
