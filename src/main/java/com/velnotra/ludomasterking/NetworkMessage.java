/*
 * Holds one message passed between participants and converts it to and from a JSON string under
 * the keys "id", "type", "fromParticipantId", "toParticipantId" and "message". Both toJson and
 * parseJson catch JSONException and ignore it. After such a failure, toJson returns whatever keys
 * were written so far, and parseJson keeps the fields it had already set.
 */
package com.velnotra.ludomasterking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMessage {
    public int messageId;
    public int messageType;
    public String fromParticipantId;
    public List<String> toParticipantIds;
    public String message;

    public NetworkMessage() {

    }

    public NetworkMessage(int messageId, int messageType, String fromParticipantId, List<String> toParticipantIds, String message) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.fromParticipantId = fromParticipantId;
        this.toParticipantIds = toParticipantIds;
        this.message = message;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", messageId);
            jsonObject.put("type", messageType);
            jsonObject.put("fromParticipantId", fromParticipantId);
            // With a null recipient list the key is left out, and parseJson then leaves
            // toParticipantIds with its previous value rather than clearing it.
            if (toParticipantIds != null) {
                JSONArray toParticipantJsonArray = new JSONArray();
                for (int i = 0; i < toParticipantIds.size(); ++i)
                    toParticipantJsonArray.put(toParticipantIds.get(i));
                jsonObject.put("toParticipantId", toParticipantJsonArray);
            }
            // org.json's put with a null value removes the key, so a null message is left out and
            // parseJson's getString for it would fail.
            jsonObject.put("message", message);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    public void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt and getString throw on a missing key, so parsing stops at the first missing
            // required key and the later fields keep their old values.
            messageId = jsonObject.getInt("id");
            messageType = jsonObject.getInt("type");
            fromParticipantId = jsonObject.getString("fromParticipantId");
            // optJSONArray returns null when the key is absent, so a message without recipients is
            // not treated as an error.
            JSONArray toParticipantJsonArray = jsonObject.optJSONArray("toParticipantId");
            if (toParticipantJsonArray != null) {
                toParticipantIds = new ArrayList<>();
                for (int i = 0 ; i < toParticipantJsonArray.length(); ++i)
                    toParticipantIds.add(toParticipantJsonArray.getString(i));
            }
            message = jsonObject.getString("message");
        } catch (JSONException e) {
        }
    }
}
