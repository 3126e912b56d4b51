/*
 * Wraps one byte of notification flags with one bit per action. It turns them into a
 * comma-separated label, or into parallel label and checked arrays for a multi-choice list.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class NotificationActions {
    private byte mData = 0;

    public NotificationActions(byte data) {
         setData(data);
    }

    public enum Action {
        /**
         * Bit masks ENTRY=1, EMA_ON=2, EMA_OFF=4. The toCharSequence and toBooleanArray arrays
         * depend on this declaration order.
         */
        ENTRY((byte) 1), EMA_ON((byte) 2), EMA_OFF((byte) 4);

        private byte mask;

        Action(byte flag) {
            mask = flag;
        }

        boolean getValue(byte flags) {
            // True if any bit of the mask is set in flags.
            return (flags & mask) > 0;
        }

        byte setValue(boolean right, byte flags) {
            // Clears the bit, then sets it again only if right is true. For example, flags 5 with
            // EMA_OFF and false gives 1.
            flags = (byte) (flags & ~mask);

            if (right)
                flags = (byte) (flags | mask);

            return flags;
        }
    }

    public boolean getAction(Action action) {
        return action.getValue(mData);
    }

    public void setAction(boolean new_val, Action action) {
        mData = action.setValue(new_val, mData);
    }

    /**
     * Data 0 gives the "no notifications" text. Otherwise the set actions are joined with ", ", so
     * data 5 gives entry then EMA off. Bits outside 1, 2 and 4 are not shown, yet they make data
     * non-zero.
     */
    public String toString(Context context) {
        String result = "";

        if (getData() == 0)
            result = context.getString(R.string.no_notifications_text);
        else {
            boolean flag = false;

            if (getAction(Action.ENTRY)) {
                result += context.getString(R.string.entry_text);
                flag = true;
            }

            if (getAction(Action.EMA_ON)) {
                if (flag)
                    result += ", ";

                result += context.getString(R.string.ema_on_text);
                flag = true;
            }

            if (getAction(Action.EMA_OFF)) {
                if (flag)
                    result += ", ";

                result += context.getString(R.string.ema_off_text);
            }
        }

        return result;
    }

    public CharSequence[] toCharSequence(Context context) {
        // Index i matches the i-th enum constant, as in toBooleanArray, so labels and check states
        // line up.
        CharSequence[] result = new CharSequence[NotificationActions.Action.values().length];

        result[0] = context.getString(R.string.entry_text);
        result[1] = context.getString(R.string.ema_on_text);
        result[2] = context.getString(R.string.ema_off_text);
        
        return result;
    }

    public boolean[] toBooleanArray() {
        boolean[] result = new boolean[NotificationActions.Action.values().length];

        result[0] = getAction(NotificationActions.Action.ENTRY);
        result[1] = getAction(NotificationActions.Action.EMA_ON);
        result[2] = getAction(NotificationActions.Action.EMA_OFF);

        return result;
    }

    public byte getData() {
        return mData;
    }

    public void setData(byte data) {
        this.mData = data;
    }
}
