package com.melnodex.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melnodex.child.story.App;

/**
 * Facts about the phone's SIM: which mobile operator it belongs to (the China Telecom data plan
 * is offered only on Telecom cards) and its subscriber id for the plan's order.
 */
public final class DeviceUtils {

    /** The three mainland operators, by the MCC+MNC codes of their SIM cards. */
    public enum Operator {
        CMCC("46000", "46002", "46004", "46007", "46008"),
        CUCC("46001", "46006", "46009"),
        CTCC("46003", "46005", "46011");

        private final String[] codes;

        Operator(String... codes) {
            this.codes = codes;
        }

        /**
         * This is an exact match of the five-digit code; for example, "46003" is CTCC.
         */
        boolean owns(String simOperator) {
            for (String code : codes) {
                if (code.equals(simOperator)) {
                    return true;
                }
            }
            return false;
        }
    }

    private DeviceUtils() {
    }

    private static TelephonyManager telephony() {
        Context ctx = App.getInstance();
        // This is null before the App instance exists, and every method then answers false or "".
        return ctx == null ? null
                : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** True when the SIM in the phone is one of the operator's. */
    public static boolean isOperator(Operator operator) {
        TelephonyManager tm = telephony();
        if (tm == null || operator == null) {
            return false;
        }
        // getSimOperator gives "" when no SIM is ready.
        String simOperator = tm.getSimOperator();
        // a subscriber id also starts with the MCC+MNC
        if (simOperator == null || simOperator.length() < 5) {
            simOperator = getImsi();
        }
        // Only the first five digits are compared, so an id starting "46011…" counts as CTCC. When
        // both sources are empty, the answer is false.
        return simOperator.length() >= 5 && operator.owns(simOperator.substring(0, 5));
    }

    /** The SIM's subscriber id, or "" without a SIM or without the permission to read it. */
    public static String getImsi() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return "";
        }
        try {
            // Without READ_PHONE_STATE, and for ordinary apps on Android 10 and later, this throws
            // SecurityException, which is read here as no id.
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
