/*
 * Fills the chill form with the values of an existing chill so it can be edited, and adds a cancel
 * action that deletes that chill. The constructor first lets the parent presenter set up the form.
 * It then makes the cancel button visible and routes its clicks here. Only when the fragment holds
 * a chill does it copy that chill's fields into the widgets, ending with the type switches and tag
 * selectors. A cancel click asks for confirmation and queues a background delete job; every other
 * click goes to the parent handler.
 */
package com.e510.chill.presenter.mychills;

import android.content.DialogInterface;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobDeleteChill;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.model.SelectOption;
import com.e510.chill.presenter.chills.NewChillPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.custom.CASelectorFeatures;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.libutils.E510Utils;

import java.util.List;

public class EditChillPresenter extends NewChillPresenter implements View.OnClickListener {


    public EditChillPresenter(NewChillFragment editChillFragment) {
        super(editChillFragment);
        init();
    }

    /**
     * Runs once from the constructor, after the parent constructor has set up the fragment.
     * Without a chill the widgets keep whatever the parent set.
     */
    private void init() {
        newChillFragment.getCancelChillButton().setVisibility(View.VISIBLE);
        newChillFragment.getCancelChillButton().setOnClickListener(this);
        if (newChillFragment.getChill() != null) {
            fillFields();
        }
    }

    /**
     * Maps a reminder code to its description through the stored reminder options. A code with no
     * entry yields an empty string, so the reminder text is cleared rather than showing the raw
     * code.
     */
    private String getSelectOption(String codigo){
        String descrip = "";
        SelectOption so = CAStorage.getChillRecordatorios().get(codigo);
        if (so != null){
            descrip = so.descrip;
        }
        return descrip;
    }

    /**
     * Marks every tag of the chill in the given selector by its code, so the selector reflects all
     * saved tags, not only the first one.
     */
    private void selectTagsChills(CASelectorFeatures caSelectorJustHostTime, List<ChillsTags> tagsChills) {
        for (ChillsTags tag : tagsChills) {
            caSelectorJustHostTime.selectItem(tag.codigo);
        }
    }

    /**
     * Keeps the two type switches opposite: true checks the hot-time switch and unchecks the party
     * switch, false does the reverse.
     */
    private void setCheckedTypeChill(boolean both) {
        newChillFragment.getSwitchButtonJustHotTime().setChecked(both);
        newChillFragment.getSwitchButtonChillParty().setChecked(!both);
    }

    /**
     * The first tag alone decides the type. A hot-time first tag enables that kind, checks its
     * switch and marks all tags in the hot-time selector; a party first tag does the same with the
     * features selector. A null or empty tag list falls back to the party state with no tags
     * marked. If the first tag is of neither type, nothing here changes.
     */
    private void fillTypeChill() {
        Chill chill = newChillFragment.getChill();
        if (chill.tags != null && chill.tags.size() != 0) {
            ChillsTags tag = chill.tags.get(0);
            if (tag.isTypeJustTimeHotTime()) {
                manageEnableKindProfile(true);
                setCheckedTypeChill(true);
                selectTagsChills(newChillFragment.getCaSelectorJustHostTime(), chill.tags);
            } else if (tag.isTypeParty()) {
                manageEnableKindProfile(false);
                setCheckedTypeChill(false);
                selectTagsChills(newChillFragment.getCaSelectorFeatures(), chill.tags);
            }
        } else {
            manageEnableKindProfile(false);
            setCheckedTypeChill(false);
        }
    }

    /**
     * Requires a non-null chill, which init checks before calling. Each widget is overwritten from
     * the chill, so this must run after the parent has built the form.
     */
    private void fillFields() {

        newChillFragment.getCaFinderText().setText(newChillFragment.getChill().descrip);
        newChillFragment.getEtxtChillTitle().setText(newChillFragment.getChill().titulo);
        newChillFragment.getTxtChillLocation().setText(newChillFragment.getChill().direccion);
        newChillFragment.getTxtChillStartDay().setText(DateUtils.getStartDateText(newChillFragment.getContext(), newChillFragment.getChill()
                .fechaIni));
        newChillFragment.getTxtChillEndDay().setText(DateUtils.getEndDateText(newChillFragment.getContext(), newChillFragment.getChill()
                .fechaFin));
        // The private switch is on only when the stored flag equals "1"; the private description
        // is then shown or hidden to match the switch.
        newChillFragment.getSwitchPrivateChill().setChecked(newChillFragment.getChill()
                .privado.equals("1"));

        if (newChillFragment.getSwitchPrivateChill().isChecked()) {
            newChillFragment.getTxtPrivateChillDesc().setVisibility(View.VISIBLE);
        } else {
            newChillFragment.getTxtPrivateChillDesc().setVisibility(View.GONE);
        }
        newChillFragment.getTxtRemind().setText(getSelectOption(newChillFragment.getChill().chillRecordatorio));

        /**
         * Manage box office
         */

        String boxOfficeSex = "";
        // Each pot follows the same rule. -1 means no price: the text is cleared and the switch is
        // off. 0 or null shows empty text with the switch on. Any other value is shown with the
        // switch on, e.g. 25 shows "25".
        if (newChillFragment.getChill().bote!=null && newChillFragment.getChill().bote.intValue() != 0){
            boxOfficeSex = String.valueOf(newChillFragment.getChill().bote.intValue());
        }

        if (newChillFragment.getChill().bote != null && newChillFragment.getChill().bote.intValue() == -1){
            newChillFragment.getEdtCollection().setText("");
            newChillFragment.getSwitchPrice1().setChecked(false);
        }else{
            newChillFragment.getEdtCollection().setText(boxOfficeSex);
            newChillFragment.getSwitchPrice1().setChecked(true);
        }
        String boxOfficeWomen = "";
        if (newChillFragment.getChill().boteW!=null && newChillFragment.getChill().boteW.intValue() != 0){
            boxOfficeWomen = String.valueOf(newChillFragment.getChill().boteW.intValue());
        }
        if (newChillFragment.getChill().boteW != null && newChillFragment.getChill().boteW.intValue() == -1){
            newChillFragment.getEdtCollectionW().setText("");
            newChillFragment.getSwitchPrice2().setChecked(false);
        }else{
            newChillFragment.getEdtCollectionW().setText(boxOfficeWomen);
            newChillFragment.getSwitchPrice2().setChecked(true);
        }

        String boxOfficeMen = "";
        if (newChillFragment.getChill().boteM!=null && newChillFragment.getChill().boteM.intValue() != 0){
            boxOfficeMen = String.valueOf(newChillFragment.getChill().boteM.intValue());
        }

        if (newChillFragment.getChill().boteM != null && newChillFragment.getChill().boteM.intValue() == -1){
            newChillFragment.getEdtCollectionM().setText("");
            newChillFragment.getSwitchPrice3().setChecked(false);
        }else{
            newChillFragment.getEdtCollectionM().setText(boxOfficeMen);
            newChillFragment.getSwitchPrice3().setChecked(true);
        }


        // A null extended address is shown as an empty field.
        String descripLocation = "";
        if(newChillFragment.getChill().direccionAmpliada!=null){
            descripLocation = newChillFragment.getChill().direccionAmpliada;
        }
        newChillFragment.getEdtUbicationDescription().setText(descripLocation);

        // The chill photo is loaded into the profile image only for a party form. Its URL is the
        // chill image base URL followed by the photo name.
        if (newChillFragment.getIsParty()) {
            ImageUtils.loadImg(newChillFragment.getContext(), newChillFragment.getProfileUserImg(), Constants.getInstance()
                    .API_AWS_URL_CHILL + newChillFragment.getChill().foto);
        }
        // Type switches and tag selections are applied last, after all text fields and price
        // switches.
        fillTypeChill();
    }

    /**
     * The confirm button queues the delete job only when the fragment still has a listener,
     * showing the progress overlay first. The job is tagged DELETE_CHILL and carries the chill id.
     * The negative button only closes the dialog.
     */
    private void actionCancel() {
        newChillFragment.showAlert(
                newChillFragment.getString(R.string.info),
                newChillFragment.getString(R.string.are_you_sure_cancel_chill),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (newChillFragment.mListener != null) {
                            newChillFragment.showHud();
                            E510Utils.getJobManager().addJobInBackground(new JobDeleteChill("DELETE_CHILL", newChillFragment.getChill().idChills));
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The cancel button is handled here; all other views go to the parent so the inherited
        // form buttons keep working.
        if (view.getId() == R.id.cancel_chills_button) {
            actionCancel();
        } else {
            super.onClick(view);
        }
    }
}
