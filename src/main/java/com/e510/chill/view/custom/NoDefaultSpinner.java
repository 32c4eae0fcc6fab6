/*
 * A spinner that starts with no item selected and shows a placeholder in its place. setAdapter
 * wraps the given adapter in a dynamic proxy. It then uses reflection on two non-public
 * AdapterView setters to store -1 as both the next and the current selected position. When the
 * proxy sees getView asked for a negative position, SpinnerAdapterProxy builds a text view showing
 * the select string instead of calling the wrapped adapter, and all other calls pass straight
 * through. The center flag is read at that moment to set the placeholder's gravity.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends AppCompatSpinner {

    /**
     * Read each time a placeholder is built, so changing it only affects placeholders built
     * afterwards.
     */
    private boolean center;

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // From here on, every adapter call goes through the proxy. The adapter the superclass
        // holds implements only SpinnerAdapter and cannot be cast to the original adapter's class.
        final SpinnerAdapter adapter = newProxy(orig);

        super.setAdapter(adapter);

        // Reset the selected position so no item is shown as selected by default
        try {
            // Runs after super.setAdapter so the -1 written here is the last selection stored.
            // These setters are not public, so any lookup or access failure is rethrown unchecked
            // from setAdapter.
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            n.setAccessible(true);
            n.invoke(this, -1);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        // A null adapter fails here with a NullPointerException from obj.getClass().
        return (SpinnerAdapter)java.lang.reflect.Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[] { SpinnerAdapter.class }, new SpinnerAdapterProxy(obj));
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    protected class SpinnerAdapterProxy implements InvocationHandler {

        protected SpinnerAdapter adapter;

        /**
         * Looked up once per handler so invoke can recognise getView calls by Method equality.
         */
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter adapter) {
            this.adapter = adapter;

            try {
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            try {
                // The && short-circuits, so args is only indexed for getView, and methods without
                // parameters, whose args array is null, go directly to the adapter. Example:
                // getView(-1, ...) yields the placeholder, while getView(2, ...) is forwarded to
                // the wrapped adapter.
                return m.equals(getView) && (Integer)(args[0]) < 0
                    ? getView((Integer)(args[0]), (View)args[1], (ViewGroup)args[2])
                    : m.invoke(adapter, args);
            }
            catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the exception the adapter itself
                // threw.
                throw e.getTargetException();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {


            if (position < 0) {
                // A fresh view is inflated on each call and convertView is ignored, so placeholder
                // views are never recycled.
                final TextView v = (TextView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_spinner_item, parent, false);
                v.setText(getResources().getString(R.string.select));
                if(isCenter()) {
                    v.setGravity(Gravity.CENTER);
                }
                FontUtils.setStandarTypeValueText(v, getContext());
                return v;
            }

            // Reached only by direct calls, since invoke sends only negative positions here.
            return adapter.getView(position, convertView, parent);
        }
    }
}
