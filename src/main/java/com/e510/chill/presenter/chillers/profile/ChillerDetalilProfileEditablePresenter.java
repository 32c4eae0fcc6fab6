/*
 * Shows the signed-in user's own profile on the chiller detail screen, using the base presenter's
 * view filling but taking the chiller from the stored profile. The super constructor runs the base
 * setup first, which wires the chat button and resizes the toolbar. This class's init then loads
 * the profile, sets the title with an optional verified badge, hides the chat and last-connection
 * controls, and fills the views. Event-bus messages later reload the profile and either refresh
 * the photo count or rerun the whole setup.
 */
package com.e510.chill.presenter.chillers.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.activity.ProfileActivity;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.TopImageSpan;

public class ChillerDetalilProfileEditablePresenter extends ChillerProfilePresenter implements ChillerProfilePresenterInterface {

    public ChillerDetalilProfileEditablePresenter(ChillerDetailFragment chillerDetailFragment) {
        super(chillerDetailFragment);
        init();
    }

    /**
     * Also called again on UPDATE_DETAIL_CHILLER_VIEW, so each step must be safe to repeat. The
     * stored profile is re-read every time, so edits made elsewhere appear here.
     */
    private void init(){
        setCurrentChiller(CAStorage.getProfile());

        chillerDetailFragment.mListener.setTitleNavigationBar(CAStorage.getProfile().nick);
        Chiller chiller = CAStorage.getProfile();
        // The badge is added only for premium profiles outside the swinger build. A space is
        // appended and the image span covers just that last character. For nick "Ana" the text is
        // "Ana " of length 4, so index is 3 and the span [3,4) draws a 14dp icon in place of the
        // space.
        if (chiller != null && chiller.isPremium()) {
            if (!ChillApplication.isSwingerApp()) {
                String text = CAStorage.getProfile().nick + " ";
                SpannableString spannableString = new SpannableString(text);
                int index = text.length();
                index = index - 1;
                Drawable drawable = ImageUtils.getDrawable(chillerDetailFragment.getContext(), R.drawable.ic_verified);
                drawable.setBounds(0, 0, ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
                ImageSpan image = new TopImageSpan(drawable);
                spannableString.setSpan(image, index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                chillerDetailFragment.mListener.setTitleNavigationBar(spannableString);
            }
        }

        chillerDetailFragment.getBottomLayoutAppearChillers().hideButtonChat();
        chillerDetailFragment.getBottomLayoutAppearChillers().hideLastConnection();
        chillerDetailFragment.getCentralMessage().setVisibility(View.VISIBLE);
        chillerDetailFragment.getViewNoData().setVisibility(View.GONE);

        addValuesToView();
    }

    /*
     * LISTENERS
     */
    @Override
    public void onClick(View view) {
        // Replaces the base dispatch entirely, so only the gallery button is handled here and
        // other ids do nothing.
        int id = view.getId();
        BaseFragment.OnFragmentInteractionListener listener = chillerDetailFragment.mListener;

        if (id == R.id.gallery_container_button) {
            openGallery(listener);
        }
    }

    @Override
    public void openGallery(BaseFragment.OnFragmentInteractionListener listener) {
        // The gallery opens with the fragment's iAmTheChiller-or-profile-edit result as its first
        // flag. It always receives the stored profile rather than currentChiller, and it is added
        // with a PUSH animation.
        if (listener != null) {
            listener.addFragment(ChillerGalleryFragment.newInstance(chillerDetailFragment.iAmTheChiller() || chillerDetailFragment.isProfileEdit(),CAStorage.getProfile()), FragmentAnimation.PUSH);
        }
    }

    @Override
    public void addMenuActionClick(View menuActionProfile) {
        menuActionProfile.setOnClickListener(this);
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.edit){
            openEditProfile();
        } else if (id == R.id.chiller_action_comments) {
            commentsAction();
        }
    }

    private void openEditProfile() {
        // The clean-info flag is set to false on the application instance before ProfileActivity
        // starts.
        ChillApplication.INSTANCE.setNecessaryCleanInfo(false);
        Intent intent = new Intent(chillerDetailFragment.getActivity(), ProfileActivity.class);
        chillerDetailFragment.getActivity().startActivity(intent);
    }

    /**
     * Unlike init, the title text comes from the fragment's getTitleNavigation, not the nick. The
     * plain title is set first and is replaced by the badged version only when the premium and
     * build checks pass.
     */
    private void updateTitleNavigation() {
        if (chillerDetailFragment.mListener != null) {
            chillerDetailFragment.mListener.setTitleNavigationBar(chillerDetailFragment.getTitleNavigation());
            Chiller chiller = CAStorage.getProfile();
            if (chiller != null && chiller.isPremium()) {
                if (!ChillApplication.isSwingerApp()) {
                    String text = chillerDetailFragment.getTitleNavigation() + " ";
                    SpannableString spannableString = new SpannableString(text);
                    int index = text.length();
                    index = index - 1;
                    Drawable drawable = ImageUtils.getDrawable(chillerDetailFragment.getContext(), R.drawable.ic_verified);
                    drawable.setBounds(0, 0, ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
                    ImageSpan image = new TopImageSpan(drawable);
                    spannableString.setSpan(image, index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    chillerDetailFragment.mListener.setTitleNavigationBar(spannableString);
                }
            }
        }
    }

    @Override
    public void onMessageEvent(VXEventResponse vxEventResponse) {
        if(vxEventResponse!=null){
            // A photo-count refresh only re-reads the profile and updates the counter. A full
            // detail update reruns init and then reapplies the fragment's title, so that title
            // replaces the nick set during init.
            if(vxEventResponse.senderCode.equals("REFRESH_GALLERY_NUMBER_OF_PHOTOS")){
                setCurrentChiller(CAStorage.getProfile());
                updateTotalNumberOfPhotos();
            }else if(vxEventResponse.senderCode.equals("UPDATE_DETAIL_CHILLER_VIEW")){
                init();
                updateTitleNavigation();
            }
        }
    }

}
