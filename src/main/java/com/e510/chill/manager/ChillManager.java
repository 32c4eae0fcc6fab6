/*
 * Works out what a chill costs for the current user, choosing the base, M or W amounts by the
 * stored profile's tipo. The bote and gasto lookups follow the same rule, and isChillFree builds
 * on the bote lookup; chillHasAnyBote checks all three bote fields without looking at the profile.
 */
package com.e510.chill.manager;

import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.libutils.utils.LogUtil;

public class ChillManager {
    private static final String TAG = LogUtil.makeLogTag(ChillManager.class);

    /**
     * Tipo 1 reads boteM, tipo 2 reads boteW, and any other tipo or no profile reads bote. The
     * chosen field is not backed by the base one, so tipo 1 with boteM null and bote 5 gives 0.
     */
    public static double getBoteForChill(Chill chill) {
        Double bote = chill.bote;
        Chiller chiller = CAStorage.getProfile();
        if (chiller != null) {
            if (chiller.tipo.intValue() == 1) {
                bote = chill.boteM;
            } else if (chiller.tipo.intValue() == 2) {
                bote = chill.boteW;
            }
        }

        if (bote == null) {
            return 0;
        }
        return bote;
    }

    /**
     * Ignores the profile. With bote 5, boteM null and tipo 1, this returns true while isChillFree
     * also returns true.
     */
    public static boolean chillHasAnyBote(Chill chill) {
        if (chill.bote != null && chill.bote > 0) {
            return true;
        }
        if (chill.boteW != null && chill.boteW > 0) {
            return true;
        }
        if (chill.boteM != null && chill.boteM > 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same tipo rule as getBoteForChill on the gasto fields, and a null chosen field
     * gives 0.
     */
    public static double getGastoForChill(Chill chill) {
        Double bote = chill.gasto;
        Chiller chiller = CAStorage.getProfile();
        if (chiller != null) {
            if (chiller.tipo.intValue() == 1) {
                bote = chill.gastoM;
            } else if (chiller.tipo.intValue() == 2) {
                bote = chill.gastoW;
            }
        }

        if (bote == null) {
            return 0;
        }
        return bote;
    }

    public static boolean isChillFree(Chill chill) {
        Double bote = getBoteForChill(chill);
        // The value is the profile-specific bote, where null has already become 0, so a null
        // chosen field counts as free.
        if (bote != null && bote == 0){
            return true;
        }
        return false;
    }

}
