/*
 * Lists and deletes media files on a media server over HTTP and reports the results through two
 * listener interfaces. Each public method starts a new thread, builds a URL from a GDUComment base
 * string plus its argument, and hands it to a parse method. That method fetches the reply, reads
 * it as JSON, and calls the listener on the worker thread, not the caller's thread. Every failure,
 * whether in fetching, parsing or a missing field, is reported as error code -1.
 */
package com.evralix.api;

import com.evralix.api.Util.HttpFetcher;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.multimedia.MultimediaType;
import com.evralix.remotecontrol.model.GDUComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GduMultimediaManager {

    /**
     * The reply must hold a "data" array plus "totalPage" and "currentPage". An error on any
     * single item fails the whole page with -1, so a partial list is never delivered.
     */
    private void parseQueryResult(String url, OnMultiMediaQueryListener listener) {
        try {
            String str = HttpFetcher.fetchUrl(url);

            // No response (no server, or a status other than 200) is a failure.
            if (str == null) {
                listener.onQueryFailed(-1);
                return;
            }

            List<MultiMediaItemBean> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // A new formatter is created on each call, which keeps it local to the worker thread.
            // The pattern needs exactly 17 digits and uses the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

            int totalPage = jsonObject.getInt("totalPage");
            int currentPage = jsonObject.getInt("currentPage");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String path = object.getString("path");
                String sizeStr = object.getString("size");
                String thumbPath = object.getString("thumb");
                String title = object.getString("title");
                String created = object.getString("created");
                // For a title of the form a_B_C.ext, joins B with the part of C before its first
                // dot. A title with fewer than three underscore-separated parts throws here.
                String filename = title.split("_")[1] + title.split("_")[2].split("\\.")[0];
                long timeLong = sdf.parse(filename).getTime();
                MultiMediaItemBean bean = new MultiMediaItemBean();
                bean.path = path;
                bean.lastModified = timeLong;
                // Keeps the created text up to its first dot.
                bean.lastModified_Str = created.split("\\.")[0];
                // Type 1 is set for every item, whatever type was queried.
                bean.type = 1;
                bean.coverPath = thumbPath;
                bean.name = title;
                bean.size = sizeStr;
                list.add(bean);
            }
            listener.onQuerySucceed(list, totalPage, currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onQueryFailed(-1);
        }
    }

    private void parseDeleteResult(String url, OnMultiMediaDeleteListener listener) {
        try {
            String str = HttpFetcher.fetchUrl(url);

            // No response gives a null str, which fails here like a bad body.
            JSONObject jsonObject = new JSONObject(str);
            // getString throws when "Result" is missing, which also gives -1. Only the exact text
            // "OK" counts as success.
            String result = jsonObject.getString("Result");

            if (result != null && result.equals("OK")) {
                listener.onDeleteSucceed();
            } else {
                listener.onDeleteFailed(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onDeleteFailed(-1);
        }
    }

    /**
     * 按类型查询多媒体
     * @param searchMediaBean 查询媒体类型（图像/视频）
     * @param pageCount 结果分页数量
     * @param listener 监听结果
     */
    public void queryMultiMediaByType(MultimediaType searchMediaBean, int pageCount, OnMultiMediaQueryListener listener) {
        if (GlobalVariable.connType == ConnType.MGP03_RC_USB) {
            MultimediaType videoType = MultimediaType.VIDEO;
        }

        // 异步: the page of the chosen type from the media server GDUComment names.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any type other than VIDEO uses the picture page URL. pageCount is appended to it
                // as text.
                String pageUrl = searchMediaBean == MultimediaType.VIDEO ? GDUComment.urlVideoPage : GDUComment.urlPicPage;
                parseQueryResult(pageUrl + pageCount, listener);
            }
        });
        thread.start();
    }

    /**
     * 删除多媒体文件
     * @param type 删除媒体类型（图像/视频）
     * @param fileName 删除多媒体文件名
     * @param listener 监听结果
     */
    public void deleteMultimediaByType(MultimediaType type, String fileName, OnMultiMediaDeleteListener listener) {
        // 异步
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any type other than VIDEO uses the picture delete URL. fileName is appended to
                // it as given.
                String deleteUrl = type == MultimediaType.VIDEO ? GDUComment.videoDelete : GDUComment.picDelete;
                parseDeleteResult(deleteUrl + fileName, listener);
            }
        });
        thread.start();
    }

    /**
     * 查询监听器
     */
    public interface OnMultiMediaQueryListener {
        /**
         * 查询成功
         * @param list 多媒体文件列表
         * @param totalPage 总页数
         * @param currentPage 当前页
         */
        void onQuerySucceed(List<MultiMediaItemBean> list, int totalPage, int currentPage);

        /**
         * 查询失败
         * @param errorCode 错误码
         */
        void onQueryFailed(int errorCode);
    }

    /**
     * 删除监听器
     */
    public interface OnMultiMediaDeleteListener {
        /**
         * 删除成功
         */
        void onDeleteSucceed();

        /**
         * 删除失败
         * @param errorCode 错误码
         */
        void onDeleteFailed(int errorCode);
    }

}
