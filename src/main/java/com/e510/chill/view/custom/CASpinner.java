/*
 * Wraps a NoDefaultSpinner and a title in one layout. setItems builds a CustomSpinnerAdapter over
 * Spinner wrappers. The three selection methods scan the adapter for the wrapper whose inner
 * object matches a code, then select that index, turning on centering first if requested.
 * setSelection compares a string codigo on SelectOption, while the country and province versions
 * compare int ids and stop at the first match. Nothing is selected if setItems has not run or no
 * item matches.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.model.Paises;
import com.e510.chill.model.Provincias;
import com.e510.chill.model.SelectOption;
import com.e510.chill.model.Spinner;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.CustomSpinnerAdapter;

import java.util.ArrayList;

public class CASpinner extends RelativeLayout {
    private TextView title;
    /**
     * Returned as is by getSpinner; each selection method here goes through it.
     */
    private NoDefaultSpinner noDefaultSpinner;
    private Context context;
    CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Read only just before a selection; when true, the spinner is told to center before
     * setSelection.
     */
    private boolean center;

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public NoDefaultSpinner getSpinner() {
        return this.noDefaultSpinner;

    }

    public CASpinner(Context context) {
        super(context);
        init(context);
    }

    public CASpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CASpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Metodo init
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ca_spinner, this, true);
        this.noDefaultSpinner = view.findViewById(R.id.spinner);
        this.title = view.findViewById(R.id.title);
        FontUtils.setStandarTypeValueText(view, context);
    }

    /**
     * Metodo setItems
     *
     * @param list
     */
    public void setItems(ArrayList<Spinner> list) {
        // Replaces any earlier adapter; the selection methods read whichever adapter is current.
        customSpinnerAdapter = new CustomSpinnerAdapter(this.context, R.layout.custom_spinner, list);
        noDefaultSpinner.setAdapter(customSpinnerAdapter);
    }

    /**
     * Metodo getItems
     *
     * @return ArrayList<Spinner>
     */
    public ArrayList<Spinner> getItems() {
        // Returns an empty list when setItems has not run; the cast expects the adapter's getItems
        // to hold an ArrayList.
        if (customSpinnerAdapter != null)
            return (ArrayList<Spinner>) customSpinnerAdapter.getItems();
        return new ArrayList<>();
    }

    /**
     * Metodo setTitle
     *
     * @param s
     */
    public void setTitle(String s) {
        this.title.setText(s);
    }

    /**
     * Metodo getTitle
     *
     * @return TextView
     */
    public TextView getTitle() {
        return this.title;
    }

    /**
     * Metodo getSelectItem
     *
     * @return Spinner
     */
    public Spinner getSelectItem() {
        // The cast expects every item to be a Spinner.
        return (Spinner) this.noDefaultSpinner.getSelectedItem();
    }

    /**
     * Metodo setSelection
     *
     * @param codigo
     */
    public void setSelection(int codigo) {

        if (customSpinnerAdapter != null) {
            int newIndex = -1;
            // The loop does not stop early, so with repeated codes the last match wins; codes 5,
            // 7, 5 searched for 5 select index 2.
            for (int i = 0; i < customSpinnerAdapter.getCount(); i++) {
                Spinner spinner = (Spinner) customSpinnerAdapter.getItems().get(i);
                SelectOption option = (SelectOption) spinner.getObject();
                // Turns the int into its string form and compares it with equals against
                // option.codigo; every item's object must be a SelectOption for the cast above to
                // pass.
                if (String.valueOf(codigo).equals(option.codigo)) {
                    newIndex = i;
                }
            }

            // -1 means no item matched, and the spinner keeps its current selection.
            if (newIndex != -1) {
                if(this.isCenter()) {
                    // Centering is only ever switched on here, never off.
                    this.noDefaultSpinner.setCenter(true);
                }
                this.noDefaultSpinner.setSelection(newIndex);
            }
        }
    }

    /**
     * Metodo setPaisSelection
     *
     * @param codigo
     */
    public void setPaisSelection(int codigo) {

        if (customSpinnerAdapter != null) {
            int newIndex = -1;
            for (int i = 0; i < customSpinnerAdapter.getCount(); i++) {
                Spinner spinner = (Spinner) customSpinnerAdapter.getItems().get(i);
                Object obj = spinner.getObject();
                // Items whose object is not a Paises are skipped instead of failing a cast.
                if(obj instanceof Paises) {
                    Paises paises = (Paises) obj;
                    if (codigo == paises.idPais) {
                        newIndex = i;
                        break;
                    }
                }
            }

            if (newIndex != -1) {
                if(this.isCenter()) {
                    this.noDefaultSpinner.setCenter(true);
                }
                // The false argument selects the item without animation.
                this.noDefaultSpinner.setSelection(newIndex, false);
            }
        }
    }

    /**
     * Metodo setProvinciaSelection
     *
     * @param codigo
     */
    public void setProvinciaSelection(int codigo) {

        if (customSpinnerAdapter != null) {
            int newIndex = -1;
            for (int i = 0; i < customSpinnerAdapter.getCount(); i++) {
                Spinner spinner = (Spinner) customSpinnerAdapter.getItems().get(i);
                Object obj = spinner.getObject();
                // Same scan as setPaisSelection, matching idProvincia and skipping items that are
                // not Provincias.
                if(obj instanceof Provincias) {
                    Provincias provincias = (Provincias) obj;
                    if (codigo == provincias.idProvincia) {
                        newIndex = i;
                        break;
                    }
                }
            }

            if (newIndex != -1) {
                if(this.isCenter()) {
                    this.noDefaultSpinner.setCenter(true);
                }
                this.noDefaultSpinner.setSelection(newIndex, false);
            }
        }
    }
}
