/*
 * Contract for looking up a remote file's size, which is handed to a listener callback as an int.
 */
package com.evralix.gduclient.helper;

public interface IHttpHelper
{
    public void getFileSize(String httpurl, IHttpHelper.OnFileGetListener listener);

    public interface OnFileGetListener
    {
        public void onFileSizeGet(int httpFileSize);
    }
}
