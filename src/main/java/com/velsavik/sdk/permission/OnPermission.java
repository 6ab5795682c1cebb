package com.velsavik.sdk.permission;

import java.util.List;

/**
 * The outcome of a GoatPermissions request.
 */
public interface OnPermission {

    /**
     * @param granted the permissions granted
     * @param isAll   whether every requested permission was granted
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * @param denied the permissions denied
     * @param quick  whether one of them is denied for good ("don't ask again"), so asking again
     *               shows no dialog
     */
    void noPermission(List<String> denied, boolean quick);
}
