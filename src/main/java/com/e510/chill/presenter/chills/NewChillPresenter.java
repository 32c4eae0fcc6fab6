/*
 * Drives the form for creating or editing a chill: the constructor wires every listener at once,
 * and from then on text watchers, switches, pickers and selectors copy user input into the Chill
 * object owned by the fragment. Pressing create runs a chain of checks (required fields, date
 * order, minimum price), normalises the amounts and queues a background JobCreateChill tagged
 * "CREATE_EDIT_CHILL". The outcome comes back through onMessageEvent, which is also how the
 * invitee list and a chosen place reach the presenter. Two pieces of state are shared throughout:
 * the fragment's Chill and the invitee list kept here.
 */
package com.e510.chill.presenter.chills;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobCreateChill;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.model.PlaceAutocomplete;
import com.e510.chill.model.SelectOption;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.EditTextUtils;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.chills.InviteChillsFragment;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.chills.UbicationFragment;
import com.e510.chill.view.fragment.selector.SelectorFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter para la clase {@link NewChillFragment}
 */
public class NewChillPresenter implements View.OnClickListener {
    /**
     * Invitees keyed by nick. The list is seeded from the chill's existing users in init, opened
     * for editing by InviteChillsFragment, replaced as a whole by updateChillersInvitedAction and
     * finally handed to JobCreateChill.
     */
    private VXArrayList chillersSelectedToInvite;
    private static final String TAG = LogUtil.makeLogTag(NewChillPresenter.class);
    /**
     * Every view and the Chill model are reached through this fragment, so it must have its views
     * built before the presenter is constructed.
     */
    protected NewChillFragment newChillFragment;
    /**
     * Tags passed to openDatePicker to choose whether the picked moment becomes fechaIni or
     * fechaFin.
     */
    private static final int START_DATE = 1;
    private static final int END_DATE = 2;
    /**
     * Limits are kept as strings because they are concatenated into the counter labels; only the
     * description limit is parsed, in init.
     */
    private static final String MAX_TITLE_CHARACTERS = "30";
    private static final String MAX_UBICATION_CHARACTERS = "120";
    private static final String MAX_DESCRIPTION_CHARACTERS = "400";
    private static final String MAX_DESCRIPTION_CHARACTERS_BIG = "1000";

    /**
     * Picks the description limit: 400 by default, 1000 for a party, and a value from storage
     * overrides both. For example, a stored "250" gives 250 even for a party. The result is passed
     * to Integer.parseInt, so a stored value must be an integer string.
     */
    private String getMaxCharsDesc() {
        String maxChars = MAX_DESCRIPTION_CHARACTERS;

        if (newChillFragment.getIsParty()) {
            maxChars = MAX_DESCRIPTION_CHARACTERS_BIG;
        }

        String maxCharsStored = CAStorage.getChillsDescMaxChars();
        maxChars = maxCharsStored != null ? maxCharsStored : maxChars;

        return maxChars;
    }

    /**
     * init runs from the constructor, so all listeners are attached as soon as the presenter
     * exists.
     */
    public NewChillPresenter(NewChillFragment newChillFragment) {
        this.newChillFragment = newChillFragment;
        init();
    }

    private void init() {
        chillersSelectedToInvite = new VXArrayList();

        // When editing, the chill's current users become the starting invitees; a null user list
        // leaves the list empty.
        if (newChillFragment.getChill().usuarios != null) {
            for (int i = 0; i < newChillFragment.getChill().usuarios.size(); i++) {
                Chiller chiller = newChillFragment.getChill().usuarios.get(i);
                chillersSelectedToInvite.addItem(chiller.nick, chiller);
            }
        }

        contableEditText(newChillFragment.getEtxtChillTitle());
        contableEditText(newChillFragment.getEdtUbicationDescription());

        // The same limit feeds both the finder's character counter and the hard length cap on its
        // edit field, so the two always agree.
        int maxChars = Integer.parseInt(getMaxCharsDesc());
        newChillFragment.getCaFinderText().getFinderText().setMaxChars(maxChars);
        EditTextUtils.setMaxLenght(newChillFragment.getCaFinderText().getEdtFinder(), maxChars);

        contableEditText(newChillFragment.getEdtCollection());
        contableEditText(newChillFragment.getEdtCollectionW());
        contableEditText(newChillFragment.getEdtCollectionM());

        ((MainActivity) newChillFragment.getActivity()).getFloatingToolbarButton().setOnClickListener(this);
        newChillFragment.getUbicationLayout().setOnClickListener(this);
        newChillFragment.getStartDateLayout().setOnClickListener(this);
        newChillFragment.getEndDateLayout().setOnClickListener(this);
        newChillFragment.getBtnCreateChill().setOnClickListener(this);
        newChillFragment.getAlertLayout().setOnClickListener(this);
        newChillFragment.getBtnInviteChills().setOnClickListener(this);

        // The party switch is checked before its listener is attached, so the listener does not
        // fire; manageEnableKindProfile(false) is called explicitly to put the form into party
        // mode.
        newChillFragment.getCaSelectorFeatures().setItems(CAStorage.getChillsTagsParty());
        newChillFragment.getCaSelectorJustHostTime().setItems(CAStorage.getChillsTagsJustHotTime());
        newChillFragment.getSwitchButtonChillParty().setChecked(true);
        manageEnableKindProfile(false);

        // Shows the explanation text only while the chill is marked private.
        newChillFragment.getSwitchPrivateChill().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newChillFragment.getTxtPrivateChillDesc().setVisibility(View.VISIBLE);
                } else {
                    newChillFragment.getTxtPrivateChillDesc().setVisibility(View.GONE);
                }
            }
        });

        // The party and Just Hot Time switches are kept opposite: each listener sets the other
        // switch to the inverse value. The echo stops after one round because
        // CompoundButton.setChecked only notifies when the state actually changes.
        newChillFragment.getSwitchButtonChillParty().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newChillFragment.getSwitchButtonJustHotTime().setChecked(!isChecked);
                manageEnableKindProfile(!isChecked);
            }
        });

        newChillFragment.getSwitchButtonJustHotTime().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newChillFragment.getSwitchButtonChillParty().setChecked(!isChecked);
                manageEnableKindProfile(isChecked);
            }
        });

        // In the Chill app the title cannot be typed. With focus and long-press disabled, the
        // field behaves like a button that opens the preset title list, and the finder and title
        // counter are hidden.
        if (ChillApplication.isChillApp()) {
            newChillFragment.getCaFinderText().setVisibility(View.GONE);
            newChillFragment.getTotalTitleCharacters().setVisibility(View.GONE);
            newChillFragment.getEtxtChillTitle().setFocusable(false);
            newChillFragment.getEtxtChillTitle().setFocusableInTouchMode(false);
            newChillFragment.getEtxtChillTitle().setLongClickable(false);
            newChillFragment.getEtxtChillTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTitles();
                }
            });
        }

        // Each price switch is turned on before its listener is attached, so no alert appears
        // while the form is set up.
        newChillFragment.getSwitchPrice1().setChecked(true);
        newChillFragment.getSwitchPrice1().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newChillFragment.getLayoutKitty1().setEnabled(true);
                    newChillFragment.getLayoutKitty1().setAlpha(1.0f);
                    newChillFragment.getEdtCollection().setEnabled(true);
                } else {
                    // Clearing the text resets chill.bote to null through the watcher, and getBote
                    // reports -1 while this switch is off.
                    newChillFragment.getLayoutKitty1().setEnabled(false);
                    newChillFragment.getLayoutKitty1().setAlpha(0.3f);
                    newChillFragment.getEdtCollection().setText("");
                    newChillFragment.getEdtCollection().setEnabled(false);
                    newChillFragment.showAlert(R.string.alert_parejas_no_apuntan);
                }
            }
        });

        // Same pattern as the first price switch, for the second amount field and its kitty
        // layout.
        newChillFragment.getSwitchPrice2().setChecked(true);
        newChillFragment.getSwitchPrice2().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newChillFragment.getLayoutKitty2().setEnabled(true);
                    newChillFragment.getLayoutKitty2().setAlpha(1.0f);
                    newChillFragment.getEdtCollectionW().setEnabled(true);
                } else {
                    newChillFragment.getLayoutKitty2().setEnabled(false);
                    newChillFragment.getLayoutKitty2().setAlpha(0.3f);
                    newChillFragment.getEdtCollectionW().setText("");
                    newChillFragment.getEdtCollectionW().setEnabled(false);
                    newChillFragment.showAlert(R.string.alert_chicas_no_apuntan);
                }
            }
        });

        // Same pattern again, for the third amount field and its kitty layout.
        newChillFragment.getSwitchPrice3().setChecked(true);
        newChillFragment.getSwitchPrice3().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newChillFragment.getLayoutKitty3().setEnabled(true);
                    newChillFragment.getLayoutKitty3().setAlpha(1.0f);
                    newChillFragment.getEdtCollectionM().setEnabled(true);
                } else {
                    newChillFragment.getLayoutKitty3().setEnabled(false);
                    newChillFragment.getLayoutKitty3().setAlpha(0.3f);
                    newChillFragment.getEdtCollectionM().setText("");
                    newChillFragment.getEdtCollectionM().setEnabled(false);
                    newChillFragment.showAlert(R.string.alert_chicos_no_apuntan);
                }
            }
        });
    }

    /**
     * The enabled argument means "Just Hot Time mode". The feature selector and the three amount
     * fields are usable only when it is false, and an amount stays disabled whenever its own price
     * switch is off. For example, with enabled false and the second price switch off, the second
     * amount field remains disabled.
     */
    protected void manageEnableKindProfile(boolean enabled) {
        newChillFragment.getCaSelectorFeatures().setEnabled(!enabled);
        newChillFragment.getEdtCollection().setEnabled(!enabled);

        if (!newChillFragment.getSwitchPrice1().isChecked()) {
            newChillFragment.getEdtCollection().setEnabled(false);
        }

        newChillFragment.getEdtCollectionW().setEnabled(!enabled);

        if (!newChillFragment.getSwitchPrice2().isChecked()) {
            newChillFragment.getEdtCollectionW().setEnabled(false);
        }

        newChillFragment.getEdtCollectionM().setEnabled(!enabled);

        if (!newChillFragment.getSwitchPrice3().isChecked()) {
            newChillFragment.getEdtCollectionM().setEnabled(false);
        }

        // The Just Hot Time tag selector works the opposite way to the feature selector, so
        // exactly one of the two tag selectors is enabled.
        newChillFragment.getCaSelectorJustHostTime().setEnabled(enabled);

        // Clearing these fields resets the model amounts to null through the watcher. getBote
        // and its siblings return 0 in this mode.
        if (enabled) {
            newChillFragment.getEdtCollection().setText("");
            newChillFragment.getEdtCollectionW().setText("");
            newChillFragment.getEdtCollectionM().setText("");
        }
    }

    /**
     * Adds a single watcher whose behaviour is chosen by the view id of the field it is attached
     * to. Title and location fields refresh their counters and copy the text into the chill. The
     * amount fields parse their text with Double.valueOf, so they must hold a decimal number
     * whenever they are not empty.
     */
    private void contableEditText(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length, then Constants.SPACE, "/", Constants.SPACE
                // and the limit. For example, a 12-character title shows 12, the separator and 30.
                if (editText.getId() == R.id.new_chill_title) {
                    int numCharacters = newChillFragment.getEtxtChillTitle().getText().length();
                    newChillFragment.getTotalTitleCharacters().setText(numCharacters
                            + Constants.SPACE + "/" + Constants.SPACE + MAX_TITLE_CHARACTERS);
                    // The model is updated on every keystroke, so haveAllFieldsComplete sees the
                    // latest text without reading the view.
                    newChillFragment.getChill().titulo = editText.getText().toString();
                } else {
                    if (editText.getId() == R.id.new_chill_ubication_description) {
                        int numCharacters = newChillFragment.getEdtUbicationDescription().getText().length();
                        newChillFragment.getTxtUbicationTotalCharacters().setText(numCharacters
                                + Constants.SPACE + "/" + Constants.SPACE + MAX_UBICATION_CHARACTERS);
                        newChillFragment.getChill().direccionAmpliada = editText.getText().toString();
                    } else {
                        // Amounts are parsed only when the field is non-empty. An emptied field
                        // clears the value in the chill.
                        if (editText.getId() == R.id.new_chill_collection) {
                            //Es 0 para Party Chill.
                            if (!editText.getText().toString().equals("")) {
                                newChillFragment.getChill().bote = Double.valueOf(editText.getText().toString());
                            } else {
                                newChillFragment.getChill().bote = null;
                            }
                        } else {
                            if (editText.getId() == R.id.new_chill_collection2) {
                                //Solo para Party Chill
                                if (!editText.getText().toString().equals("")) {
                                    newChillFragment.getChill().boteW = Double.valueOf(editText.getText().toString());
                                } else {
                                    newChillFragment.getChill().boteW = null;
                                }
                            } else {
                                if (editText.getId() == R.id.new_chill_collection3) {
                                    //Solo para Party Chill.
                                    if (!editText.getText().toString().equals("")) {
                                        newChillFragment.getChill().boteM = Double.valueOf(editText.getText().toString());
                                    } else {
                                        newChillFragment.getChill().boteM = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares the picked moment with the calendar captured when the picker opened. Any different
     * day returns true, because the date picker's minimum date already keeps earlier days out. On
     * the same day, an earlier hour or the same hour with an earlier minute returns false. For
     * example, at 14:30, picking 14:29 or 13:59 fails, while 14:30 passes.
     */
    private boolean isSelectDateIsGreaterThanCurrentDate(Calendar calendar, int selectedYear, int selectedMonth, int selectedDay, int selectedHour, int selectedMinute) {
        if (selectedYear != calendar.get(Calendar.YEAR) || selectedMonth != calendar.get(Calendar.MONTH)
                || selectedDay != calendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            if (selectedHour < calendar.get(Calendar.HOUR_OF_DAY)) {
                return false;
            } else {
                if (selectedHour == calendar.get(Calendar.HOUR_OF_DAY) && selectedMinute < calendar.get(Calendar.MINUTE)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Runs in two stages: choosing a date opens a 24-hour time picker preset to the current hour
     * and minute. Only a valid combination is stored, as epoch milliseconds, in the field chosen
     * by caller and shown in txtDate; an invalid time shows an alert and changes nothing.
     */
    private void openDatePicker(final int caller, final TextView txtDate) {
        // Captured once per opening. The same calendar serves as the minimum date and as the
        // baseline for the time check, so a dialog left open keeps the baseline from the moment it
        // was opened.
        final Calendar calendar = DateUtils.getCurrentDate();

        DatePickerDialog datePickerDialog;

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, final int dayOfMonth) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(newChillFragment.getContext(), R.style.datepicker, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (isSelectDateIsGreaterThanCurrentDate(calendar, year, monthOfYear, dayOfMonth, hourOfDay, minute)) {
                            Date date = DateUtils.getDateWithHour(year, monthOfYear, dayOfMonth, hourOfDay, minute);

                            if (caller == START_DATE) {
                                newChillFragment.getChill().fechaIni = date.getTime();
                                txtDate.setText(DateUtils.getStartDateText(newChillFragment.getContext(), date.getTime()));
                            } else {
                                newChillFragment.getChill().fechaFin = date.getTime();
                                txtDate.setText(DateUtils.getEndDateText(newChillFragment.getContext(), date.getTime()));
                            }
                        } else {
                            newChillFragment.showAlert(newChillFragment.getString(R.string.info),newChillFragment.getString(R.string.selected_date_must_be_greater_than_current_date),null);
                        }

                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                timePickerDialog.show();
            }
        };

        datePickerDialog = new DatePickerDialog(newChillFragment.getContext(), R.style.datepicker, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Days before today cannot be selected; this is what allows the date comparison above to
        // treat every other day as later.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

        datePickerDialog.show();
    }


    /**
     * Requires a non-empty title and description, both coordinates (set only by the place event)
     * and both dates. A date of 0 counts as unset, because the fields stay 0 until a time is
     * picked.
     */
    private boolean haveAllFieldsComplete() {
        Chill chill = newChillFragment.getChill();

        if (newChillFragment.getChill().titulo != null
                && !"".equals(newChillFragment.getChill().titulo) && newChillFragment.getChill().descrip != null
                && !"".equals(newChillFragment.getChill().descrip) && chill.latitud != null
                && chill.longitud != null && chill.titulo != null && chill.descrip != null &&
                !chill.descrip.equals("") && chill.fechaIni != 0 && chill.fechaFin != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists the stored preset titles by their descrip. Choosing one sets the title text, and the
     * title watcher then copies it into chill.titulo. A null or empty list opens nothing.
     */
    private void openTitles() {
        VXArrayList chillsTitles = CAStorage.getChillsTitulos();
        if (chillsTitles != null && chillsTitles.size() > 0) {

            ArrayList<String> tagsTitles = new ArrayList();
            for (int i = 0; i < chillsTitles.size(); i++) {
                ChillsTags chillsTags = (ChillsTags) chillsTitles.get(i);
                tagsTitles.add(chillsTags.descrip);
            }
            final String[] tagsArray = tagsTitles.toArray(new String[tagsTitles.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(newChillFragment.getActivity());
            builder.setTitle(R.string.title);
            builder.setItems(tagsArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (newChillFragment.getEtxtChillTitle() != null) {
                        newChillFragment.getEtxtChillTitle().setText(tagsArray[item]);
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Opens the stored reminder options full screen; the chosen option's code goes into the chill
     * and its description into the label. Nothing opens without a listener or without options.
     */
    private void openReminder() {
        final VXArrayList items = CAStorage.getChillRecordatorios();

        if (newChillFragment.mListener != null && items != null && items.size() > 0) {
            final SelectorFragment selectorFragment = SelectorFragment.newInstance(items);
            newChillFragment.mListener.addFullFragment(selectorFragment);
            selectorFragment.setOnClickItem(new OnClickItem() {
                @Override
                public void onClick(View view, Object data) {
                    SelectOption option = (SelectOption) data;
                    newChillFragment.getChill().chillRecordatorio = option.codigo;
                    newChillFragment.getTxtRemind().setText(option.descrip);
                }
            });
        }
    }

    /**
     * The result decides between continuing the submission and showing the end-date alert in
     * actionCreateEditChill.
     */
    private boolean isStartingDateOlderThanEndDate() {
        return DateUtils.isStartingDateOlderThanEndDate(newChillFragment.getChill().fechaIni, newChillFragment.getChill().fechaFin);
    }

    /**
     * Tags come only from the selector that matches the active mode, so selections left in the
     * other selector are not sent.
     */
    private ArrayList<ChillsTags> getSelectedTags() {
        ArrayList<ChillsTags> chillTags = new ArrayList<>();

        if (newChillFragment.getSwitchButtonChillParty().isChecked()) {
            chillTags.addAll(newChillFragment.getCaSelectorFeatures().getSelectedItems());
        } else {
            chillTags.addAll(newChillFragment.getCaSelectorJustHostTime().getSelectedItems());
        }

        return chillTags;
    }

    /**
     * Later rules override earlier ones: a missing amount becomes 0, Just Hot Time forces 0, and a
     * switched-off first price forces -1. For example, an amount of 15 with Just Hot Time on gives
     * 0, and with the first price switch off gives -1 in either mode.
     */
    private Double getBote() {
        Double bote;

        if (newChillFragment.getChill().bote == null) {
            bote = 0.0;
        } else {
            bote = newChillFragment.getChill().bote;
        }

        if (newChillFragment.getSwitchButtonJustHotTime().isChecked()) {
            bote = 0.0;
        }

        if (!newChillFragment.getSwitchPrice1().isChecked()) {
            bote = -1.0;
        }

        return bote;
    }

    /**
     * Same rules as getBote, applied to boteW with the second price switch.
     */
    private Double getBoteW() {
        Double boteW;

        if (newChillFragment.getChill().boteW == null) {
            boteW = 0.0;
        } else {
            boteW = newChillFragment.getChill().boteW;
        }

        if (newChillFragment.getSwitchButtonJustHotTime().isChecked()) {
            boteW = 0.0;
        }

        if (!newChillFragment.getSwitchPrice2().isChecked()) {
            boteW = -1.0;
        }


        return boteW;

    }

    /**
     * Same rules as getBote, applied to boteM with the third price switch.
     */
    private Double getBoteM() {
        Double boteM;

        if (newChillFragment.getChill().boteM == null) {
            boteM = 0.0;
        } else {
            boteM = newChillFragment.getChill().boteM;
        }

        if (newChillFragment.getSwitchButtonJustHotTime().isChecked()) {
            boteM = 0.0;
        }

        if (!newChillFragment.getSwitchPrice3().isChecked()) {
            boteM = -1.0;
        }


        return boteM;
    }


    /**
     * Validates in a fixed order (complete fields, date order, minimum price) and shows one alert
     * for the first check that fails. Only when all three pass does it fill in the final values
     * and queue the job.
     */
    private void actionCreateEditChill() {
        //Esto es el campo descripción
        newChillFragment.getChill().descrip = newChillFragment.getCaFinderText().getText();

        // Outside the Swinger app the description and reminder are not asked for, so fixed values
        // are set here to let the completeness check pass.
        if (!ChillApplication.isSwingerApp()) {
            newChillFragment.getChill().descrip = "-";
            newChillFragment.getChill().chillRecordatorio = "1";
        }

        //Invocamos a la api para que registre el chill.
        if (haveAllFieldsComplete()) {
            if (isStartingDateOlderThanEndDate()) {

                // The stored minimum is a string. When it is absent, the minimum is 0 and "0" is
                // used in the alert text.
                String precioParty = CAStorage.getMinPrecioParty();
                double minPriceCollection = 0;

                if (precioParty != null) {
                    minPriceCollection = Double.parseDouble(precioParty);
                } else {
                    precioParty = "0";
                }


                // In single-price mode the second and third amounts copy the first before the
                // checks run.
                if (!newChillFragment.isMultiPrice()) {
                    newChillFragment.getChill().boteW = newChillFragment.getChill().bote;
                    newChillFragment.getChill().boteM = newChillFragment.getChill().bote;

                }


                // In multi-price mode outside Just Hot Time, every price that is switched on (not -1) must reach the
                // minimum. A disabled price is exempt. For example, with a minimum of 10, the
                // values 12, -1 and 8 raise the alert because of the 8.
                if (!newChillFragment.getSwitchButtonJustHotTime().isChecked() && newChillFragment.isMultiPrice() && ((getBote() != -1 && getBote() < minPriceCollection) || (getBoteW() != -1 && getBoteW() < minPriceCollection) || (getBoteM() != -1 && getBoteM() < minPriceCollection))) {
                    String alertMessage = newChillFragment.getString(R.string.price_collection_minim, precioParty);
                    newChillFragment.showAlert(alertMessage);

                } else if (!newChillFragment.getSwitchButtonJustHotTime().isChecked() && getBote() < minPriceCollection && minPriceCollection > 0) {
                    String alertMessage = newChillFragment.getString(R.string.price_collection_minim, precioParty);
                    newChillFragment.showAlert(alertMessage);

                } else {
                    // The HUD stays visible until createEditChillAction hides it when the job's
                    // response arrives.
                    newChillFragment.showHud();
                    // The private switch is stored as the string "1" when on and "0" when off.
                    newChillFragment.getChill().privado = !newChillFragment.getSwitchPrivateChill().isChecked() ? "0" : "1";
                    newChillFragment.getChill().tags = getSelectedTags();
                    // The getters replace nulls with 0 and apply the mode and switch rules, so the
                    // job receives 0, -1 or an amount for each price, never null.
                    newChillFragment.getChill().bote = getBote();
                    newChillFragment.getChill().boteW = getBoteW();
                    newChillFragment.getChill().boteM = getBoteM();
                    // These are the device's coordinates, sent separately from the chill's chosen
                    // location.
                    VXArrayList coordinates = LocationUtils.getUserLatLong(newChillFragment.getContext());

                    // The sender code "CREATE_EDIT_CHILL" is what onMessageEvent matches to route
                    // the job's response to createEditChillAction.
                    E510Utils.getJobManager().addJobInBackground(new JobCreateChill("CREATE_EDIT_CHILL", newChillFragment.getChill(), chillersSelectedToInvite, (String) coordinates.get("LATITUDE"),
                            (String) coordinates.get("LONGITUDE"), newChillFragment.getFotoPath(), newChillFragment.getEtxtCapacity().getText().toString()));
                }
            } else {
                newChillFragment.showAlert(newChillFragment.getString(R.string.info), newChillFragment.getString(R.string.end_date_must_be_older_than_starting_date), null);
            }

        } else {
            newChillFragment.showAlert(newChillFragment.getString(R.string.info), newChillFragment.getString(R.string.fill_all_fields), null);
        }
    }

    /**
     * Dispatches by view id. The toolbar button and the invite button share one branch, and ids
     * without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The address notice is shown first; only confirming it opens the location screen,
            // whose choice comes back through onMessageEvent(PlaceAutocomplete).
            case R.id.ubication_layout:
                newChillFragment.showAlert(newChillFragment.getString(R.string.app_name),
                        newChillFragment.getString(R.string.alert_address_hiden), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (newChillFragment.mListener != null) {
                                    newChillFragment.mListener.addFragmentAnimated(UbicationFragment.newInstance(newChillFragment.getChill()));
                                }
                            }
                        });
                break;

            case R.id.floating_toolbar_button:
            case R.id.floating_button_invite_chills:
                if (newChillFragment.mListener != null) {
                    newChillFragment.mListener.addFragmentAnimated(InviteChillsFragment.newInstance(chillersSelectedToInvite));
                }
                break;

            case R.id.new_chills_create_chills_button:
                actionCreateEditChill();
                break;

            case R.id.start_date_layout:
                openDatePicker(START_DATE, newChillFragment.getTxtChillStartDay());
                break;

            case R.id.end_date_layout:
                openDatePicker(END_DATE, newChillFragment.getTxtChillEndDay());
                break;

            case R.id.alert_layout:
                openReminder();
                break;
        }
    }


    /**
     * Code 0 means the chill was deleted: the HUD is hidden, the user's chill list is told to
     * refresh, and confirming the alert closes the form. Any other code is passed to the
     * fragment's generic response handling.
     */
    private void deleteChillAction(VXEventResponse response) {
        newChillFragment.hideHud();
        if (response.code == 0) {
            //ACTUALIZAMOS LOS CHILLS CREADOS
            EventBus.getDefault().post(new VXEventResponse("UPDATE_MY_CHILLS"));
            String title = newChillFragment.getResources().getString(R.string.info);
            String message = newChillFragment.getResources().getString(R.string.chill_deleted);
            newChillFragment.showAlert(title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    newChillFragment.closeThis();
                }
            });
        } else {
            newChillFragment.processResponse(response);
        }
    }

    /**
     * Picks the success text first by edit versus create (an existing idChills means edit) and app
     * flavour. Party mode then overrides that choice even when editing. For example, editing a
     * party outside the Swinger app shows the create message.
     */
    private void createEditChillAction(VXEventResponse response) {
        newChillFragment.hideHud();
        if (response.code == 0) {
            String msg = "";

            if (newChillFragment.getChill().idChills != null) {
                msg = newChillFragment.getString(R.string.success_edit_chill);
            } else if (ChillApplication.isSwingerApp()) {
                msg = newChillFragment.getString(R.string.alert_new_meeting_validation);
            } else {
                msg = newChillFragment.getString(R.string.success_create_chill);
            }

            if (newChillFragment.getIsParty()) {
                if (ChillApplication.isSwingerApp()) {
                    msg = newChillFragment.getString(R.string.alert_new_meeting_validation);
                } else {
                    msg = newChillFragment.getString(R.string.success_create_chill);
                }
            }

            // Both refresh events are posted only after the user dismisses the alert, and the form
            // closes after them.
            newChillFragment.showAlert(newChillFragment.getString(R.string.info), msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Disparar evento para actualizar datos del detalle
                    EventBus.getDefault().post(new VXEventResponse(0, null, "REFRESH_CHILL_LIST"));
                    EventBus.getDefault().post(new VXEventResponse(0, null, newChillFragment.getChill(), "UPDATE_DETAIL_CHILL_VIEW"));

                    newChillFragment.closeThis();
                }
            });
        } else {
            newChillFragment.processResponse(response);
        }

    }

    /**
     * Actualizamos el botón flotante
     */
    public void updateNumTotalGuests() {
        // With invitees, the button drops its icon and shows Constants.PLUS followed by the count;
        // for example, 3 invitees shows PLUS and "3". With none, it returns to the add-guests icon
        // with no text.
        int totalGuests = chillersSelectedToInvite.size();
        MainActivityPresenter mainActivityPresenter = ((MainActivity) newChillFragment.getActivity()).getMainActivityPresenter();

        if (totalGuests > 0) {
            mainActivityPresenter.setFloatingToolbarButtonIcon(android.R.color.transparent);
            mainActivityPresenter.setFloatingToolbarButtonText(Constants.PLUS + String.valueOf(totalGuests));
        } else {
            mainActivityPresenter.setFloatingToolbarButtonIcon(R.drawable.ic_add_guests);
            mainActivityPresenter.setFloatingToolbarButtonText("");
        }
    }

    private void updateChillersInvitedAction(VXArrayList vxArrayList) {
        // The list is replaced, not merged, so later invite screens and the create job see exactly
        // the list returned in the event.
        this.chillersSelectedToInvite = vxArrayList;
        updateNumTotalGuests();
    }


    public void onMessageEvent(VXEventResponse response) {
        try {

            if (response.senderCode != null) {
                if (response.senderCode.equals("DELETE_CHILL")) {
                    deleteChillAction(response);

                } else if (response.senderCode.equals("CREATE_EDIT_CHILL")) {
                    createEditChillAction(response);

                } else if (response.senderCode.equals("UPDATE_CHILLERS_INVITED")) {
                    updateChillersInvitedAction((VXArrayList) response.object);
                }
            }

        } catch (Exception ex) {
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }

    /**
     * Supplies the latitude and longitude that haveAllFieldsComplete requires, and shows the
     * chosen address in the location field.
     */
    public void onMessageEvent(PlaceAutocomplete autocomplete) {
        newChillFragment.getChill().latitud = autocomplete.getLatitude();
        newChillFragment.getChill().longitud = autocomplete.getLongitude();
        newChillFragment.getChill().direccion = autocomplete.getDirection();
        newChillFragment.getTxtChillLocation().setText(autocomplete.getDirection());
    }

}
