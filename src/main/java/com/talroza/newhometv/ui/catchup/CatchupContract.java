/*
 * Defines the two halves of the catch-up screen: the presenter's requests for channels, date
 * ranges, schedules and logs, and the view's callbacks, which receive the loaded lists or null on
 * failure.
 */
package com.talroza.newhometv.ui.catchup;

import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.data.model.TvChannel;

import java.util.Date;
import java.util.List;

public interface CatchupContract {

    /**
     * The date lists return at once; the other three methods report back asynchronously.
     */
    interface Presenter{
        void getListChannel();
        List<Date> getLast30Days();
        List<Date> getNext7Days();
        void getBroadcastSchedule(String channelId, String date);
        void writeLog(LogModel logModel);

    }

    interface View{
        void onListChanelResponse(List<TvChannel> listChanelResponse);
        void onBroadcastScheduleReponse(List<Broadcast> list);
    }
}
