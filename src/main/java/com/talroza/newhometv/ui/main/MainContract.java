/*
 * Pairs the requests a presenter can start with the callbacks a view receives, so that each
 * Presenter method fetches one kind of data and answers through its matching View method.
 */
package com.talroza.newhometv.ui.main;

import com.talroza.newhometv.data.model.App;
import com.talroza.newhometv.data.model.Box;
import com.talroza.newhometv.data.model.Category;
import com.talroza.newhometv.data.model.TvChannel;

import java.util.List;

public interface MainContract {
    interface Presenter {
        void getListChannel();
        void getInfo();
        void updateApk();
        void getCategory();
    }

    /**
     * MainPresenter passes null to the channel, info and category callbacks when a request fails,
     * so implementations must accept null.
     */
    interface View {
        void onListChanelResponse(List<TvChannel> tvChannels);
        void onInfoResponse(Box box);
        void onUpdateApkReponse(App app);
        void onListCategory(List<Category> list);
    }

}
