/*
 * Each Presenter method sends one activation request; the View receives the token and model on
 * success, or nulls through onTokenReponse on failure.
 */
package com.talroza.newhometv.ui.login;

import com.talroza.newhometv.data.model.ActiveAppModel;
import com.talroza.newhometv.data.model.ActiveAppModelV2;

public interface LoginContract {

    interface View {
        void onTokenReponse(String token, ActiveAppModel activeAppModel);

        void onTokenReponseV2(String token, ActiveAppModelV2 activeAppModel);

    }

    interface Presenter {
        void activeTvMax(ActiveAppModel activeAppModel);


        void activeTvMaxV2(ActiveAppModelV2 activeAppModel);
    }

}
