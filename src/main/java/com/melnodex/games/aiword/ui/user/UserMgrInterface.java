/*
 * Contract for the platform account layer: login with a completion worker, current account, VIP
 * purchase.
 */
package com.melnodex.games.aiword.ui.user;

import android.app.Activity;

import worker.BeanWorker;

public interface UserMgrInterface<T> {

    public void doAfterLogin(Activity activity, BeanWorker<T> worker);

    public BaseDuoUser getUser();

    public void openVip(Activity activity);
}
