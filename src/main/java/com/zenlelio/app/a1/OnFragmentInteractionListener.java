/*
 * Declares host callbacks for a title id, editing a user, and viewing week or day profiles by id
 * and name.
 */
package com.zenlelio.app.a1;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int title_id);
    void editUser(long user_id, boolean is_new);
    void viewWeekProfile(long wp_id, String wp_name);
    void viewDayProfile(long dp_id, String dp_name);
}
