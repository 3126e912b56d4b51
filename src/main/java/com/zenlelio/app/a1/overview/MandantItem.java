/*
 * Holds one mandant row as read from the list cursor: an immutable id, uid and name, plus a
 * mutable current_mandant flag that the view holder shows as its radio button's checked state.
 */
package com.zenlelio.app.a1.overview;

class MandantItem {
    private final long id;
    private final long uid;
    private final String name;
    /**
     * The constructor does not set this, so it starts false until setCurrent_mandant is called.
     */
    private boolean current_mandant;

    MandantItem(long id, long uid, String name) {
        this.id = id;
        this.uid = uid;
        this.name = name;
    }

    public long get_id() {
        return id;
    }

    public String get_name() {
        return name;
    }

    public long get_uid() {
        return uid;
    }

    public boolean isCurrent_mandant() {
        return current_mandant;
    }

    public void setCurrent_mandant(boolean current_mandant) {
        this.current_mandant = current_mandant;
    }

    @Override
    public String toString() {
        return "MandantItem{" +
                "id=" + id +
                ", uid=" + uid +
                ", name='" + name + '\'' +
                ", current_mandant=" + current_mandant +
                '}';
    }
}
