/*
 * Serializable holder for one mount's id byte, type name and version string. GetMountVersionTool
 * fills one per queried mount, with the x.y.z text it read or 0.0.0 when the query fails.
 */
package com.evralix.sdk.upgrade;

import java.io.Serializable;

public class MountVersionBean implements Serializable {
    //挂载id
    private byte mountId;
    //挂载名称
    private String mountTypeName;
    //版本号
    private String version;

    public byte getMountId() {
        return mountId;
    }

    public void setMountId(byte mountId) {
        this.mountId = mountId;
    }

    public String getMountTypeName() {
        return mountTypeName;
    }

    public void setMountTypeName(String mountTypeName) {
        this.mountTypeName = mountTypeName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
