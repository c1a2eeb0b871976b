/*
 * Public-field holder for one version entry and its download file.
 */
package com.evralix.sdk.upgrade;

public class VersionDataBean {
    public String version;
    public String version_code;
    public String version_log;
    public String download_url;
    public String file_name;
}
