/*
 * Checks the chill rules under Robolectric without a server: which price a chill shows for the
 * caller's profile type, how distances and dates become display text, and which label the state
 * chip shows for each mix of host, request state, payment, end time and cancellation. Each test
 * first stores a profile with profile(), because the rules read the caller from CAStorage, then
 * builds chills with chill() and checks what comes back.
 */
package com.e510.chill.chills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.ChillManager;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.custom.chillState.CAChillState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chill rules: prices per profile type, distance and date texts, the state shown for each status. */
@RunWith(RobolectricTestRunner.class)
public class ChillRulesTest {

    /**
     * Stores a minimal profile as the current user. The price rules read its type and the chip
     * compares its nick with the host's nick, so it must run before those calls.
     */
    static void profile(int tipo, String nick) {
        Chiller me = new Chiller();
        me.tipo = tipo;
        me.nick = nick;
        CAStorage.setProfile(me);
    }

    /**
     * Builds a live chill that is not cancelled, with fechaFin one day (86400000 ms) ahead. The
     * three prices differ (5, 10, 0), so the one each profile type picks is visible.
     */
    static Chill chill(String host, String estado, String tipoInscripcion) {
        Chill c = new Chill();
        c.chiller = new Chiller();
        c.chiller.nick = host;
        c.cancelado = "0";
        c.fechaFin = System.currentTimeMillis() + 86400000L;
        c.estado = estado;
        c.tipoInscripcion = tipoInscripcion;
        c.bote = 5.0;
        c.boteM = 10.0;
        c.boteW = 0.0;
        return c;
    }

    @Test
    public void thePriceFollowsTheProfileType() {
        Chill c = chill("host", null, null);
        profile(1, "me");
        // Type 1 takes boteM (10), type 2 takes boteW (0) and counts as free, and type 3 takes
        // bote (5).
        assertEquals(10.0, ChillManager.getBoteForChill(c), 0);
        assertFalse(ChillManager.isChillFree(c));
        profile(2, "me");
        assertEquals(0.0, ChillManager.getBoteForChill(c), 0);
        assertTrue(ChillManager.isChillFree(c));
        profile(3, "me");
        assertEquals(5.0, ChillManager.getBoteForChill(c), 0);
        c.bote = null;
        // With bote null, type 3 reads a price of 0, yet the chill still has a price because boteM
        // is 10.
        assertEquals(0.0, ChillManager.getBoteForChill(c), 0);
        assertTrue(ChillManager.chillHasAnyBote(c));
    }

    @Test
    public void distancesAndDatesAreWrittenForPeople() {
        // Below one km the distance is written in meters without rounding up: 0.4567 km gives 456
        // m, not 457, and 12.345 km gives 12 km.
        assertEquals("456 m", Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM("0.4567"));
        assertEquals("12 km", Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM("12.345"));
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(2026, java.util.Calendar.MARCH, 7, 20, 30);
        String[] chip = DateUtils.getArrayStringDate(day.getTimeInMillis());
        assertEquals("07", chip[1]);
        // A timestamp from today shows only its hour, while a timestamp from another day shows
        // dd/MM/yyyy.
        assertEquals(DateUtils.getHour(System.currentTimeMillis()), DateUtils.getDateChatLastMessage(System.currentTimeMillis()));
        assertEquals("07/03/2026", DateUtils.getDateChatLastMessage(day.getTimeInMillis()));
    }

    @Test
    public void theChipShowsTheCallersStateInTheChill() {
        profile(3, "me");
        CAChillState chip = new CAChillState(ChillApplication.INSTANCE);
        // One chip is reused for every case, so each call has to set the label from the new chill
        // alone.
        Object[][] cases = {
                // host, estado, tipoInscripcion -> label
                {"me", null, null, R.string.hoster},
                {"host", null, null, R.string.i_want_go_state},
                {"host", "0", "1", R.string.pending_state},
                {"host", "0", "0", R.string.pending_state},
                {"host", "-1", "0", R.string.rejected_state},
                {"host", "1", "0", R.string.pay},
        };
        for (Object[] k : cases) {
            chip.selectRightViewforState(chill((String) k[0], (String) k[1], (String) k[2]));
            assertEquals(ChillApplication.INSTANCE.getString((Integer) k[3]), label(chip));
        }
        Chill paid = chill("host", "1", "0");
        paid.estadoPago = "1";
        chip.selectRightViewforState(paid);
        // Paying on an accepted request turns pay into accept_state.
        assertEquals(ChillApplication.INSTANCE.getString(R.string.accept_state), label(chip));
        Chill over = chill("host", "1", "0");
        over.fechaFin = System.currentTimeMillis() - 1000;
        chip.selectRightViewforState(over);
        // An end time in the past shows finish_state, and cancelado "1" then takes precedence over
        // finished.
        assertEquals(ChillApplication.INSTANCE.getString(R.string.finish_state), label(chip));
        over.cancelado = "1";
        chip.selectRightViewforState(over);
        assertEquals(ChillApplication.INSTANCE.getString(R.string.cancelled), label(chip));
    }

    static String label(CAChillState chip) {
        return ((TextView) chip.findViewById(R.id.state_text)).getText().toString();
    }
}
