/*
 * Turns one channel JSON object into a Station: its name, its code, an optional website, a long
 * name with each "{s}" replaced by the channel name, and StreamInfo entries built from the
 * "streams" array in array order.
 */
package app.radio;

import java.util.ArrayList;

import app.json.JsonArray;
import app.json.JsonObject;
import app.model.Station;
import app.model.StreamInfo;

public final class ChannelParser {

    public final Station parseChannel(JsonObject obj) {
        Station channel = new Station();
        obj.getInt("id");
        String channelName = obj.getString("name");
        channel.name = channelName;

        String channelCode = obj.getString("code");
        channel.code = channelCode;

        channel.website = obj.optString("website");

        String longName = obj.getString("longName");
        // For example, name "Rock" and longName "{s} FM" give "Rock FM"; a longName without the
        // marker is kept as it is.
        longName = longName.replace("{s}", channelName);
        channel.longName = longName;

        ArrayList<StreamInfo> streamList = new ArrayList<>();
        JsonArray streamsJson = obj.getJsonArray("streams");
        for (int i = 0; i < streamsJson.length(); i++) {
            JsonObject streamInfoObj = streamsJson.getJsonObject(i);
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.name = streamInfoObj.getString("name");
            streamInfo.url = streamInfoObj.getString("url");
            streamList.add(streamInfo);
        }
        channel.streams = streamList;

        return channel;
    }

}
