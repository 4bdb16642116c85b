/*
 * Converts between org.json objects and chat data. A JSONObject is turned into text and parsed by
 * the app's Gson into a ChatMessage, and a room name is wrapped in an object with one "room" key.
 */
package com.lorrodex.teritorio.ui.chat.json;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.models.ChatMessage;

import org.json.JSONObject;

public class ChatMessageJson {
    public static ChatMessage toChatMessage(JSONObject json) {
        return App.getGson().fromJson(json.toString(), ChatMessage.class);
    }

    public static JSONObject createRoomJson(String room) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("room", room);
        }
        catch (Exception e) {
            // Any exception yields null, which callers must handle.
            json = null;
        }
        return json;
    }
}
