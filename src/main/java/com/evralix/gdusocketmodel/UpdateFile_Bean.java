/*
 * Describes one file to upload and turns it into a JSON string holding name, MD5, length, target
 * path and id. Name and length are read from the local file when it exists. The target path is
 * chosen from the name and the compute-stick flag, unless setPathDrone was called first.
 */
package com.evralix.gdusocketmodel;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFile_Bean {
    public int id;
    public String pathLocal;
    private String pathDrone;
    private int length;
    private String name;
    public String md5_Str;
    public boolean isJson;
    public boolean isComputeStick;

    public UpdateFile_Bean() {
    }

    public String toJson() {
        // pathLocal must be set before this call, because File's constructor throws a
        // NullPointerException on null.
        File file = new File(pathLocal);
        // If pathLocal is not an existing regular file, name and length keep their earlier values,
        // which are null and 0 on a fresh object.
        if (file.exists() && file.isFile()) {
            name = file.getName();
            length = (int) file.length();
        }
        JSONObject object = new JSONObject();
        // The chosen default is stored in pathDrone, so later calls reuse it even if name changes.
        if (TextUtils.isEmpty(pathDrone)){
            if ("nfz".equals(name)){
                pathDrone = "/usr/share/data/adsp/";
            }else{
                pathDrone = "/home/linaro/ota_package/";//w4 等升级包路径
            }

            // The compute-stick path overrides the name-based choice, including for a file named
            // nfz.
            if (isComputeStick){
                pathDrone = "/media/internal/upgrade/";//融合的升级包
            }
        }

        try {
            object.put("name", name);
            object.put("MD5", md5_Str);
            object.put("length", length);//文件长度
            object.put("path", pathDrone);//飞机上存储路径
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of a partial object when any put fails.
            return null;
        }

        return object.toString();
    }

    public void setPathDrone(String pathDrone) {
        this.pathDrone = pathDrone;
    }
}
