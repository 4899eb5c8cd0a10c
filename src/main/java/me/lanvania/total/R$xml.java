package me.lanvania.total;

/**
 * Holds an int id for each xml resource, declared as compile-time constants like the string ids.
 * Callers keep the copied value until they are recompiled.
 */
public final class R$xml {
    /**
     * These six ids are consecutive in name order and share no values with the string ids.
     */
    public static final int data_preference = 2131099648;
    public static final int global_tracker_ = 2131099649;
    public static final int player_preference = 2131099650;
    public static final int pref_general = 2131099651;
    public static final int pref_headers = 2131099652;
    public static final int server_preference = 2131099653;

    /**
     * An instance has no fields; only the static constants matter.
     */
    public R$xml() {
    }
}
