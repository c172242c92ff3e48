package com.CyleRia.SaberRubai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

    /**
     * Returns the dialog built but not shown, so the caller must call show(). The title is
     * about_dialog_title formatted with app_name.
     */
    static AlertDialog createAboutDialog(Context context) {
        final String aboutTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The view is inflated and the dialog is built through this same themed wrapper, so the
        // AboutDialog style applies to both the custom view and the dialog frame.
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View view = View.inflate(wrapper, R.layout.about_dialog, null);

        final TextView appVersion = (TextView) view.findViewById(R.id.app_version);
        if (appVersion != null) {
            // Html.fromHtml lets the format string carry markup around the version, which
            // getAppVersion returns as an empty string when the package lookup fails.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        
        TextView devBy = (TextView)view.findViewById(R.id.app_developer);
        if (devBy != null) {
        	// The name is parsed as HTML so its bold tags render. The view is made visible
        	// explicitly, whatever its visibility in the layout.
        	devBy.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
        	devBy.setVisibility(View.VISIBLE);
        }
        
        final TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        final TextView copyright = (TextView) view.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        final View aboutSeparator = (View)view.findViewById(R.id.about_separator);
        if (aboutSeparator != null)
        	aboutSeparator.setVisibility(View.VISIBLE);
        
        final View aboutLayout = view.findViewById(R.id.about_andromo);
        if (aboutLayout != null) {
            
        	aboutLayout.setVisibility(View.GONE);
        }

        final View logoView = view.findViewById(R.id.andromo_logo);
        if (logoView != null)
            logoView.setVisibility(View.GONE);

        final View bannerView = view.findViewById(R.id.andromo_banner);
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);

        final TextView customText = (TextView) view.findViewById(R.id.custom_text);
        if (customText != null)
            customText.setVisibility(View.GONE);

        AnalyticsSetup.isEnabled();
        final View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null)
            analyticsNotice.setVisibility(View.GONE);

        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(wrapper)
                .setTitle(aboutTitle)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads versionName from this app's own package info. A NameNotFoundException is swallowed,
     * and the initial empty string is returned instead.
     */
    private static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = appInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        return appVersion;
    }
}
