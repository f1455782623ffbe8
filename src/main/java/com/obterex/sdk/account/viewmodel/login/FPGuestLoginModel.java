/*
 * Keeps the given context; its onCreate and guestLogin methods have empty bodies.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

public class FPGuestLoginModel {

    private Context context;
    public FPGuestLoginModel(Context context){
        this.context = context;
    }

    public void onCreate(){

    }

    public void guestLogin() {

    }


}
