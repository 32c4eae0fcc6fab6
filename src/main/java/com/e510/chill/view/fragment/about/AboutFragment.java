/*
 * Shows an "about" screen with the app name and its installed version, in the form "v
 * <versionName> (<versionCode>)". onCreateView inflates the layout, applies the fonts and sets the
 * navigation title through mListener when one is attached. It then calls initViews, which must run
 * first because inflateViews writes into the text views it finds. The options menu is cleared so
 * this screen shows no menu items.
 */
package com.e510.chill.view.fragment.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.LogUtil;

public class AboutFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(AboutFragment.class);
    private TextView txtName;
    private TextView txtVersion;


    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public String getTitleNavigation() {
        return getString(R.string.about_us);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_about, container, false);

        FontUtils.setStandarTypeValueText(rootView, getContext(), "VAGRounded-Bold.otf");

        if (mListener != null) mListener.setTitleNavigationBar(getTitleNavigation());
        initViews(rootView);
        inflateViews();
        return rootView;
    }

    public void initViews(View rootView) {
        txtName = (TextView) rootView.findViewById(R.id.company_name);
        txtVersion = (TextView) rootView.findViewById(R.id.company_version);

        // Only in the swinger app build is the layout's default image replaced with the chillapp
        // logo.
        if (ChillApplication.isSwingerApp()) {
            ImageView image = (ImageView) rootView.findViewById(R.id.image);
            image.setImageDrawable(ImageUtils.getDrawable(getActivity(), R.drawable.logo_chillapp));
        }
    }

    /**
     * Reads versionName and versionCode from the package manager, e.g. "1.2.3" and 45 give "v
     * 1.2.3 (45)".
     */
    public void inflateViews() {
        String versionName = "";
        int code = 0;


        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pinfo.versionName;
            code = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }

        txtName.setText(getString(R.string.app_name));
        txtVersion.setText("v " + versionName + " (" + code + ")");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first removes any items already in the menu before the base class adds its
            // own.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

}
