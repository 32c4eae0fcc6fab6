/*
 * Hosts BaseFragment screens and serves as their OnFragmentInteractionListener, giving them
 * navigation, toolbar titles, a loading overlay, keyboard closing, alert dialogs and permission
 * results posted as EventBus events. A root fragment is placed with showInitialFragment in a
 * container remembered as lastInitialLayout, and the addFragment overloads push further fragments
 * onto the back stack, each keyed by its class name. getFragment reads that stack by position from
 * the top, and performBackPressed and the title and cleaning methods rely on it. Back navigation
 * falls back to the root container when the stack runs out. The toolbar is only used after
 * setToolbar has been called; until then the title and visibility calls do nothing or log an
 * error.
 */
package com.e510.libutils.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.e510.libutils.R;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.OnFragmentInteractionListener {

    public static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    public static final int PERMISSION_CAMERA_REQUEST_CODE= 2;
    public static final int PERMISSION_WRITE_REQUEST_CODE= 3;
    public static final int PERMISSION_RECORD_AUDIO_CODE = 4;
    public static final int PERMISSION_READ_MEDIA_IMAGES_CODE = 5;
    public static final int PERMISSION_NOTIFICATIONS_REQUEST_CODE = 6;
    public static final int PERMISSION_READ_MEDIA_VIDEOS_CODE= 7;
    private static final String TAG = LogUtil.makeLogTag(BaseActivity.class);
    private MenuItem searchItem;
    private MenuItem filterItem;
    private boolean isInitial;
    private long timeOpenFragment;
    /**
     * Container holding the root fragment; performBackPressed and checkUpdateTitleNavigationBar
     * look here when the back stack has nothing to offer, and showInitialFragment overwrites it
     * with the container it fills.
     */
    private int lastInitialLayout = R.id.fragment_container;
    /**
     * Supplied from outside by setToolbar; every title and colour method checks it or catches the
     * failure, so nothing happens before it is set.
     */
    private Toolbar toolbar;
    private KProgressHUD hud;

    public int getLastInitialLayout() {
        return lastInitialLayout;
    }

    public void setLastInitialLayout(int lastInitialLayout) {
        this.lastInitialLayout = lastInitialLayout;
    }

    /**
     * Builds the overlay on the first call and returns the same instance afterwards, so label
     * changes made through it persist between calls; it cannot be cancelled by the user and dims
     * the background by half.
     */
    private KProgressHUD getHud() {
        if (hud == null) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setWindowColor(getResources().getColor(R.color.loadingColor))
                    .setLabel(getResources().getString(R.string.loading))
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        return hud;
    }

    private void setHud(KProgressHUD hud) {
        this.hud = hud;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void setToolbarBackgroundColor(int colorId){
        if(toolbar != null){
            toolbar.setBackgroundColor( Utils.getColor( getBaseContext(), colorId ) );
        }
    }

    @Override
    public void showToolbar(){
        // If no toolbar was set, getToolbar() returns null and the resulting NullPointerException
        // is only logged.
        try{
            getToolbar().setVisibility( View.VISIBLE);
        }catch(Exception e){
            LogUtil.logE(TAG, "showToolbar: " + e.getMessage() );
        }
    }

    @Override
    public void hideToolbar(){
        try{
            getToolbar().setVisibility( View.GONE);
        }catch(Exception e){
            LogUtil.logE(TAG, "hideToolbar: " + e.getMessage() );
        }
    }

    /**
     * The isRegistered check keeps repeated calls harmless, because EventBus throws when the same
     * subscriber is registered twice.
     */
    public void registerEventBus() {
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Guarded the same way, so calling it when not registered does nothing.
     */
    public void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this) == true) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d("VICTOR", uri.toString());
    }

    @Override
    public void setTitleNavigationToolbar(int stringId) {
        // An unknown resource id throws Resources.NotFoundException, which is logged instead of
        // propagating.
        try {
            setTitleNavigationToolbar(getResources().getString(stringId));
        } catch (Exception e) {
            LogUtil.logE(TAG, "setTitleNavigationToolbar: " + e.getMessage());
        }
    }

    @Override
    /**
     *  Sets a string as toolbar title
     */
    public void setTitleNavigationToolbar(String title) {
        // Writes the toolbar's own built-in title, unlike setTitleNavigationBar, which writes into
        // a custom TextView inside the toolbar.
        if (title != null && toolbar != null) {
            try {
                toolbar.setTitle(title);
            } catch (Exception e) {
                LogUtil.logE(TAG, "setTitleNavigationToolbar: " + e.getMessage());
            }
        }
    }

    @Override
    /**
     *   Sets a title to the navigation bar
     */
    public void setTitleNavigationBar(int stringId) {
        try {
            setTitleNavigationBar(getResources().getString(stringId));
        } catch (Exception e) {
            LogUtil.logE(TAG, "setTitleNavigationBar: " + e.getMessage());
        }
    }

    @Override
    /**
     *   Sets a title to the navigation bar
     */
    public void setTitleNavigationBar(String title) {
        // A null title leaves the current text in place rather than clearing it.
        if (title != null && toolbar != null) {
            try {
                // The built-in title is blanked so it does not show alongside the custom
                // toolbar_title view; if the layout has no such view, the bar ends up with no
                // title at all.
                toolbar.setTitle("");
                TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
                if (tvTitle != null) {
                    tvTitle.setText(title);
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "setTitleNavigationBar: " + e.getMessage());
            }
        }
    }

    /**
     *   Sets a title to the navigation bar
     */
    @Override
    public void setTitleNavigationBar(SpannableString title) {
        // Same as the String version, but keeps the spans of the text, such as colour or style
        // ranges.
        if (title != null && toolbar != null) {
            try {
                toolbar.setTitle("");
                TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
                if (tvTitle != null) {
                    tvTitle.setText(title);
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "setTitleNavigationBar: " + e.getMessage());
            }
        }
    }

    /**
     *   Sets a sub title to the navigation bar
     */
    @Override
    public void setSubTitleNavigationBar(int stringId) {
        try {
            setSubTitleNavigationBar(getResources().getString(stringId));
        } catch (Exception e) {
            LogUtil.logE(TAG, "setTitleNavigationBar: " + e.getMessage());
        }
    }

    /**
     *   Sets a sub title to the navigation bar
     */
    @Override
    public void setSubTitleNavigationBar(String subTitle) {
        // A null subtitle changes nothing, while an empty string hides the subtitle view; any
        // other text makes it visible again and sets it.
        if (subTitle != null && toolbar != null) {
            try {
                TextView tvSubTitle = toolbar.findViewById(R.id.toolbar_subtitle);
                if (tvSubTitle != null) {
                    if (subTitle.equals("")) {
                        tvSubTitle.setVisibility(View.GONE);
                    } else {
                        tvSubTitle.setVisibility(View.VISIBLE);
                        tvSubTitle.setText(subTitle);
                    }
                }

            } catch (Exception e) {
                LogUtil.logE(TAG, "setTitleNavigationBar: " + e.getMessage());
            }
        }
    }

    @Override
    public void checkUpdateTitleNavigationBar() {
        // After the title is refreshed, the options menu is invalidated so menu items are rebuilt
        // for the fragment now on top.
        checkUpdateTitleNavigationBar(getActiveFragment());
        supportInvalidateOptionsMenu();
    }

    @Override
    public void checkUpdateTitleNavigationBar(BaseFragment fragment) {
        // A non-empty text title from the fragment wins over its title resource id; for example, a
        // fragment returning "" from getTitleNavigation shows getTitleId() instead.
        try {
            if (fragment != null) {
                String titleNavBar = fragment.getTitleNavigation();
                if (titleNavBar != null && !"".equals(titleNavBar)) {
                    setTitleNavigationBar(titleNavBar);
                } else {
                    setTitleNavigationBar(fragment.getTitleId());
                }
            } else {
                // With no fragment on the back stack, the root fragment in lastInitialLayout
                // supplies the title; a fragment there that is not a BaseFragment throws
                // ClassCastException, which is caught and logged.
                fragment = ((BaseFragment) getSupportFragmentManager().findFragmentById(lastInitialLayout));
                if (fragment != null) {
                    String titleNavBar = fragment.getTitleNavigation();
                    if (titleNavBar != null && !"".equals(titleNavBar)) {
                        setTitleNavigationBar(titleNavBar);
                    } else {
                        setTitleNavigationBar(fragment.getTitleId());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage());
        }
    }

    @Override
    public void showHud() {
        // The visibility check means repeated calls while the overlay is up do not show it twice.
        KProgressHUD hud = getHud();
        if (hud != null) {
            if (hud.isShowing() == false) {
                hud.show();
            }
        }
    }

    @Override
    public void showHud(int stringId) {
        // The label stays on the shared overlay, so a later plain showHud() keeps this text
        // instead of the default loading string.
        KProgressHUD hud = getHud();
        hud.setLabel(getResources().getString(stringId));
        showHud();
    }

    @Override
    public void showHud(String text) {
        KProgressHUD hud = getHud();
        hud.setLabel(text);
        showHud();
    }

    @Override
    public void hideHud() {
        // Calling this before any showHud still builds the overlay first, then dismisses it.
        KProgressHUD hud = getHud();
        hud.dismiss();
    }

    @Override
    public void onBackPressed() {
        performBackPressed();
    }

    @Override
    public void performBackPressed() {
        // A fragment can consume the back press by returning true from onBackPressed; in that case
        // the stack is left untouched.
        BaseFragment activeFragment = getActiveFragment();
        boolean isHandled = false;
        if (activeFragment != null) {
            isHandled = activeFragment.onBackPressed();
        }

        // Read before super.onBackPressed pops the stack, because after the pop this fragment
        // becomes position 1 and position 2 would name a different one.
        BaseFragment penultimFragment = getPenultimFragment();

        if (isHandled == false) {
            // The keyboard is closed before the pop so it does not stay open over the fragment
            // that is revealed.
            checkAndCloseKeyboard();
            super.onBackPressed();

            // Runs after the pop, so the title comes from the new top fragment, or from the root
            // container when the stack is now empty.
            checkUpdateTitleNavigationBar();

            // Fragments hidden with hideFragment stay hidden after the one above them is popped,
            // so the revealed fragment is shown again explicitly before it is told it is in front.
            if (penultimFragment != null) {
                if (penultimFragment.isVisible() == false) {
                    showFragment(penultimFragment);
                }
                penultimFragment.onBecomeFrontFromBackPressed();
                showHideBackButton(penultimFragment.isSecondLevel());
            } else {
                /** Si no hay fragments para mostrar volver a pantalla inicial*/
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getLastInitialLayout());
                // Reached when the stack had one entry or none before the pop; the root fragment
                // is restored and the back button is hidden because nothing remains to go back to.
                if (fragment != null) {
                    if (fragment.isVisible() == false) {
                        showFragment(fragment);
                    }
                    fragment.onBecomeFrontFromBackPressed();
                }
                showHideBackButton(false);
            }
        }
    }

    /**
     * Returns the fragment located behind the active fragment
     *
     * @return
     */
    @Override
    public BaseFragment getPenultimFragment() {
        // Position 2 counts from the top, so with three entries this reads back-stack index 1.
        return getFragment(2);
    }


    /**
     * Returns the currently active fragment
     *
     * @return
     */
    @Override
    public BaseFragment getActiveFragment() {
        // Position 1 counts from the top; with three entries it reads index 2, the most recent
        // addFragment.
        return getFragment(1);
    }

    /**
     * Returns the fragment according to its position in backstack
     *
     * @param position
     * @return
     */
    @Override
    public BaseFragment getFragment(int position) {
        try {
            /** Validamos si hay Fragments**/
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                return null;
            }

            // Positions count down from the top: with a count of 3, position 1 gives index 2 and
            // position 2 gives index 1; a position larger than the count gives a negative index
            // and null.
            int entryIndex = (getSupportFragmentManager().getBackStackEntryCount() - position);
            if (entryIndex >= 0) {
                // The back-stack entry name is used as the fragment tag, which works because
                // addFragment uses the class name for both.
                String name = getSupportFragmentManager().getBackStackEntryAt(entryIndex).getName();
                return (BaseFragment) getSupportFragmentManager().findFragmentByTag(name);
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * @void Cierra todos los fragments de la pila de navegación
     */
    @Override
    public void cleanAllBackStackEntries() {
        // Passing null means no class filter, so every fragment on the back stack is closed.
        cleanAllBackStackEntries(null);
    }

    @Override
    public void cleanAllBackStackEntries (ArrayList<String> allowedEntries){
        try {
            // All fragments are gathered first, so the back stack is read completely before any
            // closeThis call runs.
            ArrayList<BaseFragment> listFragments = new ArrayList<>();
            for (int entryIndex = 0; entryIndex < getSupportFragmentManager().getBackStackEntryCount(); ++entryIndex) {

                String name = getSupportFragmentManager().getBackStackEntryAt(entryIndex).getName();
                BaseFragment fragmentToPop = (BaseFragment) getSupportFragmentManager().findFragmentByTag(name);

                if (fragmentToPop != null) {

                    boolean isAllowed = true;
                    if(allowedEntries != null) {
                        // When a list is given, only fragments whose fully qualified class name
                        // appears in it are closed; the rest stay on the stack.
                        isAllowed = allowedEntries.contains( fragmentToPop.getClass().getName() );
                    }

                    if(isAllowed == true){
                        listFragments.add(fragmentToPop);
                    }
                }
            }

            // Closing runs from the last collected entry to the first, so the most recently added
            // fragment is closed first.
            for (int i = listFragments.size() - 1; i >= 0; i--) {
                listFragments.get(i).closeThis();
            }

            listFragments.clear();

        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }
    }

    public void cleanAllFragments (ArrayList<String> allowedEntries){
        try {
            // cleaning ALL fragments - maybe not pertenecients to fragment backstack
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments){
                if(fragment != null){

                    boolean isAllowed = true;
                    if(allowedEntries != null) {
                        isAllowed = allowedEntries.contains( fragment.getClass().getName() );
                    }

                    // Fragments that are not BaseFragment are skipped, since only BaseFragment
                    // offers closeThis.
                    if(isAllowed == true && fragment instanceof BaseFragment){
                        ((BaseFragment)fragment).closeThis();
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.logE(TAG, "cleanAllFragments: " + e.getMessage(), e);
        }
    }

    @Override
    public void cleanAllFragmentsUpperThan(String fragmentClassName) {
        cleanAllFragmentsUpperThan(fragmentClassName,  false);
    }

    @Override
    public void cleanAllFragmentsUpperThan(String fragmentClassName, boolean isIncluded) {
        try {
            boolean isLimitFound = false;
            ArrayList<BaseFragment> listFragments = new ArrayList<>();
            // Walks from the top of the stack downwards and stops at the first fragment whose
            // class name matches, so only fragments above that limit are gathered.
            for (int entryIndex = (getSupportFragmentManager().getBackStackEntryCount()-1); entryIndex >= 0; --entryIndex) {

                String name = getSupportFragmentManager().getBackStackEntryAt(entryIndex).getName();
                BaseFragment fragmentToPop = (BaseFragment) getSupportFragmentManager().findFragmentByTag(name);

                if (fragmentToPop != null) {
                    if(fragmentClassName != null && fragmentClassName.equals( fragmentToPop.getClass().getName() )){
                        isLimitFound = true;
                        // With isIncluded the matching fragment is closed as well; otherwise it
                        // stays as the new top.
                        if(isIncluded == true){
                            if(fragmentToPop instanceof BaseFragment){
                                listFragments.add( fragmentToPop );
                            }
                        }
                        break;
                    }
                    else {
                        if(fragmentToPop instanceof BaseFragment){
                            listFragments.add( fragmentToPop );
                        }
                    }
                }
            }

            // Nothing is closed unless the limit class was found; with stack A, B, C, D (D on top)
            // and limit B, the list is [D, C], and C then D are closed, while isIncluded gives [D,
            // C, B], closed as B, C, D.
            if(isLimitFound == true){
                for (int i = listFragments.size() - 1; i >= 0; i--) {
                    listFragments.get(i).closeThis();
                }
            }

            listFragments.clear();

        } catch (Exception e) {
            LogUtil.logE(TAG, "cleanAllFragments: " + e.getMessage(), e);
        }
    }

    /**
     * @param fragment
     * @void Lanza el fragment elegido como raíz.
     */
    @Override
    public void showInitialFragment(BaseFragment fragment) {
        showInitialFragment(fragment, R.id.fragment_container);
    }

    @Override
    public void showInitialFragment(BaseFragment fragment, int container) {
        showInitialFragment(fragment, container, true);
    }

    @Override
    public void showInitialFragment(BaseFragment fragment, int container, boolean cleanBackStackEntries) {
        try {
            // Clearing the stack is optional, so a caller can pass false to swap the root fragment
            // and keep the fragments above it.
            if(cleanBackStackEntries == true){
                checkAndCloseKeyboard();
                cleanAllBackStackEntries();
            }

            // Recorded before the transaction so later back presses and title lookups find this
            // root in the right container.
            setLastInitialLayout(container);
            // replace without addToBackStack, so the root cannot be popped with back; commit runs
            // asynchronously.
            getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
            if(toolbar != null){
                // Sets the toolbar's built-in title from the fragment's title resource, not the
                // custom toolbar_title view.
                toolbar.setTitle(getString(fragment.getTitleId()));
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "showInitialFragment: " + e.getMessage(), e);
        }
    }

    @Override
    public void insertFragment(BaseFragment fragment, int container){
        try{
            // Unlike showInitialFragment, this neither records the container as the root nor
            // clears the back stack or sets a title.
            getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
        }catch(Exception e){
            LogUtil.logE(TAG, "insertFragment: " + e.getMessage(), e );
        }
    }

    @Override
    public void cleanInitialFragment(int container){
        try{
            // If the container holds no fragment, remove(null) throws and the error is only
            // logged.
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(container)).commit();
        }catch(Exception e){
            LogUtil.logE(TAG, "showInitialFragment: " + e.getMessage(), e );
        }
    }

    /**
     * @param fragment
     * @void Oculta el fragment indicado
     */
    @Override
    public void hideFragment(BaseFragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();

                // When animated, only an exit animation is given, so the fragment slides out to
                // the left.
                if (fragment.showHideAnimated()) {
                    fragmentManager.beginTransaction().setCustomAnimations(0, R.anim.exit_to_left).hide(fragment).commit();
                } else {
                    fragmentManager.beginTransaction().hide(fragment).commit();
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "hideFragment: " + e.getMessage(), e);
            }
        }
    }

    /**
     * @param fragment
     * @void Muestra el fragment indicado
     */
    @Override
    public void showFragment(BaseFragment fragment) {
    if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // When animated, only an enter animation is given, so the fragment slides in from
                // the left, mirroring hideFragment.
                if (fragment.showHideAnimated()) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_left, 0).show(fragment).commit();
                } else {
                    fragmentManager.beginTransaction().show(fragment).commit();
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "showFragment: " + e.getMessage(), e);
            }
        }
    }


    /**
     * @param fragment
     * @void Elimina el fragment indicado
     */
    @Override
    public void removeFragment(Fragment fragment) {
        removeFragment(fragment, false);
    }

    @Override
    public void removeFragment(Fragment fragment, boolean checkHigher){
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The removal is committed asynchronously, while popBackStackImmediate below pops
                // the top back-stack entry at once.
                fragmentManager.beginTransaction().remove(fragment).commit();

                if(checkHigher == true){
                    // checkHigher additionally pops the most recent back-stack entry, which is not
                    // necessarily the entry of the fragment just removed.
                    fragmentManager.popBackStackImmediate();
                }

            } catch (Exception e) {
                LogUtil.logE(TAG, "removeFragment: " + e.getMessage(), e);
            }
        }
    }

    /**
     * @param fragment
     * @void Lanza un nuevo fragment y lo agrega a la pila de navegación, sin
     * animación lateral.
     */
    @Override
    public void addFragment(Fragment fragment) {
        // Goes through the debounce and into the default fragment_container with no custom
        // animation.
        addFragment(fragment, false, false);
    }

    /**
     * @param fragment
     * @void Lanza un nuevo fragment y lo agrega a la pila de navegación, sin
     * animación
     */
    @Override
    public void addFragment(Fragment fragment, int destinationRoot) {
        addFragment(fragment, false, false, FragmentAnimation.NONE, destinationRoot);
    }

    @Override
    public void addFragment(Fragment fragment, int destinationRoot, boolean animSingleTask) {
        // animSingleTask true skips the 500 ms debounce in canAddFragment.
        addFragment(fragment,false, animSingleTask, FragmentAnimation.NONE, destinationRoot);
    }

    /**
     * @param fragment
     * @void Lanza un nuevo fragment y lo agrega a la pila de navegación,
     * seleccionando el tipo de animación
     */
    @Override
    public void addFragment(Fragment fragment, FragmentAnimation fragmentAnimation) {
        addFragment(fragment, false, false, fragmentAnimation);
    }

    @Override
    public void addFragment(Fragment fragment, FragmentAnimation fragmentAnimation, int destinationRoot) {
        addFragment(fragment, false, false, fragmentAnimation, destinationRoot);
    }

    /**
     * @param fragment
     * @void Lanza un nuevo fragment y lo agrega a la pila de navegación, con
     * animación lateral
     */
    @Override
    public void addFragmentAnimated(Fragment fragment) {
        addFragment(fragment, false, false, FragmentAnimation.PUSH);
    }

    /**
     * @param fragment
     * @void Lanza el nuevo fragment en una capa superior a la original, para
     * cubrir completamente también la barra de navegación y sin animación
     */
    @Override
    public void addFullFragment(Fragment fragment) {
        // Adds into R.id.layout_activity_main instead of fragment_container.
        addFragment(fragment, false, false, FragmentAnimation.NONE, R.id.layout_activity_main);
    }

    @Override
    public void addFullFragment(Fragment fragment, boolean animSingleTask, FragmentAnimation fragmentAnimation) {
        addFragment(fragment, false, animSingleTask, fragmentAnimation, R.id.layout_activity_main);
    }

    /**
     * @param fragment
     * @void Lanza el nuevo fragment en una capa superior a la original, para
     * cubrir completamente también la barra de navegación y con animación
     * lateral
     */
    @Override
    public void addFullFragmentAnimated(Fragment fragment) {
        addFragment(fragment, false, false, FragmentAnimation.PUSH, R.id.layout_activity_main);
    }

    @Override
    public void addFullFragmentAnimated(Fragment fragment, FragmentAnimation fragmentAnimation) {
        addFragment(fragment, false, false, fragmentAnimation, R.id.layout_activity_main);
    }

    public void addFragment(Fragment fragment, boolean isNightTheme) {
        addFragment(fragment, isNightTheme, false);
    }

    public void addFragment(Fragment fragment, boolean isNightTheme, boolean animSingleTask) {
        addFragment(fragment, isNightTheme, animSingleTask, FragmentAnimation.NONE);
    }

    public void addFragment(Fragment fragment, boolean isNightTheme, boolean animSingleTask, FragmentAnimation fragmentAnimation) {
        addFragment(fragment, isNightTheme, animSingleTask, fragmentAnimation, R.id.fragment_container);
    }

    public void addFragment(Fragment fragment, boolean isNightTheme, boolean animSingleTask, FragmentAnimation fragmentAnimation, int root) {
        try {
            // animSingleTask bypasses the debounce without updating its timestamp, so a forced add
            // does not delay the next regular one.
            if (animSingleTask == true || canAddFragment(fragment) == true) {
                checkAndCloseKeyboard();
                // The class name becomes both the back-stack entry name and the fragment tag,
                // which getFragment and the clean methods use to find the fragment again.
                String name = fragment.getClass().getName();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                // The four-argument setCustomAnimations sets enter, exit, pop-enter and pop-exit;
                // NONE keeps the default transition.
                if (fragmentAnimation != FragmentAnimation.NONE) {
                    if (fragmentAnimation == FragmentAnimation.NONE_WAIT) {
                        // NONE_WAIT and NONE_PUSH give the new fragment no enter animation and
                        // only animate the fragment below and the pop.
                        transaction.setCustomAnimations(0, R.anim.wait, 0, R.anim.wait);
                    } else if (fragmentAnimation == FragmentAnimation.NONE_PUSH) {
                        transaction.setCustomAnimations(0, R.anim.exit_to_right, 0, R.anim.exit_to_right);
                    } else if (fragmentAnimation == FragmentAnimation.PUSH) {
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                    } else if (fragmentAnimation == FragmentAnimation.MODAL) {
                        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                    } else if (fragmentAnimation == FragmentAnimation.ALPHA) {
                        transaction.setCustomAnimations(R.anim.alpha_0_to_100, R.anim.alpha_100_to_0, R.anim.alpha_0_to_100, R.anim.alpha_100_to_0);
                    }
                }

                // Added to the back stack under the class name so the system back press can pop
                // it.
                transaction.addToBackStack(name);
                // add rather than replace keeps the fragment below alive underneath, which
                // performBackPressed relies on to show it again.
                transaction.add(root, fragment, name).commit();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "addFragment: " + e.getMessage(), e);
        }
    }

    /**
     * @param fragment
     * @void Evita lanzar un fragment cuando ha sucedido un clic muy cercano de
     * otro lanzado.
     */
    private boolean canAddFragment(Fragment fragment) {
        // Default on a null fragment is the tag "-", used only in the log message.
        boolean canOpenFragment = false;
        String tag = "-";
        if (fragment != null) {
            tag = fragment.getClass().getName();
        }
        /** Dejamos una tolerancia de 500 milisegundos para esperar a que se actualice la vista*/
        long timeAllowToOpen = System.currentTimeMillis() - 500;

        // timeOpenFragment starts at 0, so the first add always passes; if the last add was at
        // 10000 ms, a call at 10300 gives a limit of 9800 and is refused, while a call at 10600
        // gives 10100 and is accepted.
        if (this.timeOpenFragment < timeAllowToOpen) {
            // Only accepted adds refresh the timestamp; refused calls do not push the window
            // further out.
            this.timeOpenFragment = System.currentTimeMillis();
            canOpenFragment = true;
        } else {
            LogUtil.logE(TAG, "Time can't add Fragment " + tag);
        }
        return canOpenFragment;
    }

    /**
     * @void Permite cerrar el teclado visual, si ha sido mostrado.
     */
    @Override
    public void checkAndCloseKeyboard() {
        try {
            // toggleSoftInput flips the keyboard state, so without this visibility check a call
            // with the keyboard closed could open it.
            if (KeyboardVisibilityEvent.isKeyboardVisible(this)) {
                View view = this.getCurrentFocus();
                if (view != null) {
                    // Focus is cleared so the focused view does not ask for the keyboard again.
                    view.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "checkAndCloseKeyboard" + e.getMessage(), e);
        }
    }

    private boolean isPermissionGranted(@NonNull int[] grantResults){
        // Only the first result counts; an empty array, which the system delivers when the request
        // is interrupted, is treated as a refusal.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each handled code posts either its own granted event or the shared PERMISSION_CANCELLED
        // event, so subscribers must track which request they made; codes without a case here post
        // nothing.
        switch(requestCode){
            case PERMISSION_LOCATION_REQUEST_CODE:
                if(isPermissionGranted(grantResults) == true ) {
                    EventBus.getDefault().post(EventCode.PERMISSION_LOCATION_GRANTED);
                }else{
                    EventBus.getDefault().post(EventCode.PERMISSION_CANCELLED);
                }
                break;
            case PERMISSION_CAMERA_REQUEST_CODE:
                if(isPermissionGranted(grantResults) == true ) {
                    EventBus.getDefault().post(EventCode.PERMISSION_CAMERA_GRANTED);
                }else{
                    EventBus.getDefault().post(EventCode.PERMISSION_CANCELLED);
                }
                break;
            case PERMISSION_WRITE_REQUEST_CODE:
                if(isPermissionGranted(grantResults) == true ) {
                    EventBus.getDefault().post(EventCode.PERMISSION_WRITE_GRANTED);
                }else{
                    EventBus.getDefault().post(EventCode.PERMISSION_CANCELLED);
                }
                break;
            case PERMISSION_READ_MEDIA_IMAGES_CODE:
                if(isPermissionGranted(grantResults) == true ) {
                    EventBus.getDefault().post(EventCode.PERMISSION_READ_MEDIA_IMAGES_GRANTED);
                }else{
                    EventBus.getDefault().post(EventCode.PERMISSION_CANCELLED);
                }
                break;
            case PERMISSION_READ_MEDIA_VIDEOS_CODE:
                if(isPermissionGranted(grantResults) == true ) {
                    EventBus.getDefault().post(EventCode.PERMISSION_READ_MEDIA_VIDEOS_GRANTED);
                }else{
                    EventBus.getDefault().post(EventCode.PERMISSION_CANCELLED);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void enableToolbar(){
    }

    @Override
    public void showHideBackButton(boolean show){
    }

    @Override
    public void showAlert(int messageId){
        // Uses the attention string as title.
        showAlert(getString(R.string.attention), getString(messageId));
    }

    @Override
    public void showAlert(String message){
        showAlert(getString(R.string.attention), message);
    }

    @Override
    public void showMessage(String message){
        // Same dialog as showAlert, with the message string as title instead of attention.
        showAlert(getString(R.string.message), message);
    }

    @Override
    public void showAlert(String title, String message){
        // The default listener only closes the dialog, needed because the dialog cannot be
        // cancelled by tapping outside or pressing back.
        showAlert(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    @Override
    public void showAlert(String title, String message, DialogInterface.OnClickListener positiveBtnClick){
        // The String cast picks the four-argument overload with a button text, since a bare null
        // would be ambiguous against other overloads.
        showAlert(title, message, (String) null, positiveBtnClick);
    }


    @Override
    public void showAlert(String title, String message, String textBtnOk, DialogInterface.OnClickListener clickPositiveBtn){
        // A null message shows nothing at all, and the listener is never called.
        if(message != null){
            try{
                // Without a given text the single button uses the ok_one_option string.
                String btnOk = (textBtnOk == null ? getString(R.string.ok_one_option) : textBtnOk);
                AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.AlertCustomDialogStyle);
                builder.setTitle( title );
                builder.setMessage( message );
                builder.setCancelable( false );
                // The single button is a neutral button, unlike the two-button dialog, which uses
                // positive and negative.
                builder.setNeutralButton(btnOk, clickPositiveBtn );
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }catch(Exception e){
                LogUtil.logE(getClass().getName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void showAlert(String title, String message, DialogInterface.OnClickListener clickPositiveBtn, DialogInterface.OnClickListener clickNegativeBtn){
        // No button text given, so the ok_two_options default applies.
        showAlert(title, message, null, clickPositiveBtn, clickNegativeBtn);
    }

    @Override
    public void showAlert(String title, String message, String textBtnOk, DialogInterface.OnClickListener clickPositiveBtn, DialogInterface.OnClickListener clickNegativeBtn){
        if(message != null){
            try{
                // The default text differs from the one-button dialog: ok_two_options instead of
                // ok_one_option.
                String btnOk = (textBtnOk == null ? getString(R.string.ok_two_options) : textBtnOk);
                AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.AlertCustomDialogStyle);
                builder.setTitle( title );
                builder.setMessage( message );
                builder.setCancelable( false );
                builder.setPositiveButton( btnOk, clickPositiveBtn );
                // The negative button always reads the cancel string and cannot be renamed through
                // these overloads.
                builder.setNegativeButton( R.string.cancel, clickNegativeBtn);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }catch(Exception e){
                LogUtil.logE(getClass().getName(), e.getMessage(), e);
            }
        }
    }
}
