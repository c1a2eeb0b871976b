/*
 * Receives one RESFlvData item together with an integer type.
 */
package com.lib.rtmp;

public interface RESFlvDataCollecter {
    public void collect(RESFlvData flvData,int type);
}
