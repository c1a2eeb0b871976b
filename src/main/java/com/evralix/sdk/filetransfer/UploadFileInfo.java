/*
 * Holds the upload-request fields that FileUploader fills in and serializes into one JSON object
 * with the keys id, fid, type, size, path, swin and len. FileUploader sends the resulting string
 * as the upload-info command, after the connect step and before streaming begins.
 */
package com.evralix.sdk.filetransfer;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileInfo {
    public int id;
    public String type;
    public long size;
    public String path;
    /**
     * Defaults to 1, but FileUploader always overwrites it with its window size before
     * serializing.
     */
    public int swin = 1;
    public int fid;
    public int len;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSwin() {
        return swin;
    }

    public void setSwin(int swin) {
        this.swin = swin;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns null when a put fails, which FileUploader checks before sending.
     */
    String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("fid", fid);
            object.put("type", type);
            object.put("size", size);
            object.put("path", path);
            object.put("swin", swin);
            object.put("len", len);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }

}
