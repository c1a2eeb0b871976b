/*
 * Describes one update file and renders it as JSON with name, MD5, length, target directory and
 * id, returning null if building the JSON throws.
 */
package com.evralix.drone;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFileBean {
    private String pathDrone,name;
    public String pathLocal,md5_Str;
    public boolean isJson;
    private int length;
    public int id ;
    public String toJson(){
        File file=new File(pathLocal);
        // A missing file leaves name and length at their earlier values, null and 0 at first, and
        // a null name then selects the OTA directory.
        if(file.exists()&&file.isFile()){
            name=file.getName();
        length= (int) file.length();}
        JSONObject jsonObject=new JSONObject();
        if("nfz".equals(name)){pathDrone="/usr/share/data/adsp/";
        }else {
            pathDrone="/home/linaro/ota_package/";}
            try {
                jsonObject.put("name",name);
                jsonObject.put("MD5",md5_Str);
                jsonObject.put("length",length);
                jsonObject.put("path",pathDrone);
                jsonObject.put("id",id);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }


    }
}
