/*
 * Defines the callbacks between the live player screen and its presenter; getListChannel answers
 * through View.onListChannelResponse, while writeLog gives nothing back to the view.
 */
package com.talroza.newhometv.ui.tvplaying;

import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.data.model.TvChannel;

import java.util.List;

/**
 * The player screen loads the channel list through its presenter, and the player fragment sends
 * its play logs through the same presenter.
 */
public interface TvPlayingContract {

    interface View {
        /**
         * A null list means the request failed.
         */
        void onListChannelResponse(List<TvChannel> tvChannels);
    }

    interface Presenter {
        void getListChannel();

        void writeLog(LogModel logModel);
    }
}
