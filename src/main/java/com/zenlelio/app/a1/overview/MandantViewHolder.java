/*
 * Binds one MandantItem to a list row. It turns taps and long presses on the whole row into
 * callbacks to an OnRowClickedListener, passing the holder itself so the listener can read the
 * bound item and its adapter position. Each row has two indicators: a radio button that marks the
 * current mandant and a separate selection view, and set_current_mode shows one and hides the
 * other. set_mandant_item must run before any click is handled, because the listeners read
 * get_item().
 */
package com.zenlelio.app.a1.overview;

import android.view.View;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

public class MandantViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = MandantViewHolder.class.getSimpleName();
    private final View mView;
    private final TextView mMandantNameView;
    private final RadioButton mCurrentMandant;
    private final View mSelected;
    private MandantItem mItem;

    MandantViewHolder(final View view) {
        super(view);
        Log.d(TAG, "constructor MandantViewHolder()");
        mView = view;
        mMandantNameView = view.findViewById(R.id.frgmnt_mandants_item_mandant_name);
        mCurrentMandant = view.findViewById(R.id.radio_button);
        mSelected = view.findViewById(R.id.row_checkbox);
    }

    /**
     * Called on each bind. It replaces the held item, so a reused holder always reports the item
     * it was last bound to.
     */
    void set_mandant_item(MandantItem mandant_item) {
        Log.d(TAG, "set_mandant_item() mandant_item = " + mandant_item);
        mItem = mandant_item;
        mMandantNameView.setText(mItem.get_name());
        mCurrentMandant.setChecked(mItem.isCurrent_mandant());
    }

    void set_on_row_clicked_listener(final OnRowClickedListener onRowClickedListener) {
        mView.setOnClickListener(v -> {
            Log.d(TAG, "onClick() view = " + v + " is selected = " + v.isSelected());
            onRowClickedListener.onRowClicked(MandantViewHolder.this);
        });
        mView.setOnLongClickListener(v -> {
            Log.d(TAG, "onLongClick() view = " + v + " is selected = " + v.isSelected());
            // The listener's boolean is passed straight to the framework as whether the long press
            // was consumed.
            return onRowClickedListener.onLongRowClicked(MandantViewHolder.this);
        });
    }

    MandantItem get_item() {
        return mItem;
    }

    public void set_selected(boolean selected) {
        // Selection is shown only when the row's root view implements Checkable; for any other
        // root this call does nothing.
        if (mView instanceof Checkable) {
            ((Checkable) mView).setChecked(selected);
        }
    }

    public interface OnRowClickedListener {
        void onRowClicked(final MandantViewHolder mandantViewHolder);

        boolean onLongRowClicked(final MandantViewHolder mandantViewHolder);
    }

    public void set_current_mode(boolean current_mode) {
        // Only alpha changes, so both views keep their space in the layout and the row does not
        // shift when the mode switches.
        if (current_mode) {
            mSelected.setAlpha(0.0f);
            mCurrentMandant.setAlpha(1.0f);
        } else {
            mSelected.setAlpha(1.0f);
            mCurrentMandant.setAlpha(0.0f);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "MandantViewHolder{" +
                "mView=" + mView +
                ", mMandantNameView=" + mMandantNameView +
                ", mCurrentMandant=" + mCurrentMandant +
                ", mSelected=" + mSelected +
                ", mItem=" + mItem +
                "}";
    }
}
