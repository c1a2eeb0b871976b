package com.evralix.sdk.filetransfer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : This class is used to get the JSON data to be uploaded
 * @Package : com.evralix.sdk.filetransfer
 */
public class IdDataMessage {

    public int id;
    public int data;

    /**
     * @description getId method is to get an id value
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * @description setId method is to set an id value
     * @param Id ID value
     */
    public void setId(int Id) {
        this.id = Id;
    }

    /**
     * @description getData method is to get data value of type int
     * @return int
     */
    public int getData() {
        return data;
    }

    /**
     * @description setData method is to set data value of type int
     * @param data data value
     */
    public void setData(int data) {
        this.data = data;
    }

    /**
     * Builds an object with keys "id" and "data". For example, id 3 and data 7 give
     * {"id":3,"data":7}. Returns null if building fails, so callers must check it before use.
     */
    String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
