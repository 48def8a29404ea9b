package hk.solrara.doctorfinder.network;

import com.google.api.client.util.Key;

public class GetServerTimeResponse extends BaseResponse {

    @Key
    public String DayOfWeek;

    @Key
    public String ServerTime;

    public boolean isWorkingHours(){
        // the last dash-separated part of ServerTime is read as the time of day
        String[] serverTimeSplit = ServerTime.split("-");
        // E.g. "093000" parses to 93000 and passes, while "090000" fails, because both bounds are
        // exclusive.
        Integer time = Integer.parseInt(serverTimeSplit[serverTimeSplit.length - 1]);
        return time > 90000 && time < 190000 && !DayOfWeek.equals("SAT") && !DayOfWeek.equals("SUN");
    }
}
