package com.evralix.sdk.filetransfer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : This class is used to get the complete JSON data that is to be uploaded
 * @Package : com.evralix.sdk.filetransfer
 */
public class FileTransferRecord {
    /**
     * The int fields default to 0, so an unset id or fid is written as 0.
     */
    int id;
    int fid;
    String chk;
    String response;
    String path;

    /**
     * @description getId method is to get an id value
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * @description setId method is to set  an id value
     * @param id ID value
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return  int
     * @description getFid method is to get File FID
     */
    public int getFid() {
        return fid;
    }

    /**
     * @description setFid method is to set file FID
     * @param fid FID value of file
     */
    public void setFid(int fid) {
        this.fid = fid;
    }

    /**
     * @return  String
     * @description getChk method is to  get check code
     */
    public String getChk() {
        return chk;
    }

    /**
     * @description  setChk method is to  set check code
     * @param chk value
     */
    public void setChk(String chk) {
        this.chk = chk;
    }

    /**
     * @return  String
     * @description getResponse method is to  get Response value
     */
    public String getResponse() {
        return response;
    }

    /**
     * @description setResponse method is to  set Response value
     * @param response value
     */
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * @return  String
     * @description getPath method is to get Path value
     */
    public String getPath() {
        return path;
    }

    /**
     * @description setPath method is to set Path value
     * @param path value
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The response field is written under the key "res", not "response". For example, id 1, fid 2,
     * path "a", chk "x" and response "ok" give an object with "id":1, "fid":2, "path":"a",
     * "chk":"x" and "res":"ok".
     */
    String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", id);
            jsonObject.put("fid", fid);
            // With org.json, putting a null value removes the key, so a null path, chk or response
            // is left out rather than written as null.
            jsonObject.put("path", path);
            jsonObject.put("chk", chk);
            jsonObject.put("res", response);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure this returns null, never partial JSON.
            return null;
        }
    }
}
