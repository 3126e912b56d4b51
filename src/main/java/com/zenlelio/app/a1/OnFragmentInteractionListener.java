package com.zenlelio.app.a1;

/**
 * Callbacks that fragments use to ask the hosting activity for actions or navigation.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int action);
    void editUser(long user_id, boolean trigger_db_data_changer_async_task);
    void viewWeekProfile(long week_id, String filter_txt);
    void viewDayProfile(long day_id, String filter_txt);
}
