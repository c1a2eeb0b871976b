package com.evralix.drone;

/**
 * RTK状态: the positioning status of RTK1 (main antenna) and RTK2 as the texts that RTK and
 * RtkNetManager compare with: "Fixed", "Float", "2D", "3D", "3D_F"; "None" for any other code.
 */
public class RTK_Model {
    private String rtk1_status;
    private String rtk2_status;
    //天线状态
    private byte rtkAntenna;

    /**
     * 状态码: 1 = 2D, 2 = 3D, 3 = 3D_F, 4 = Float, 5 = Fixed, others = None.
     */
    private static String statusText(int status) {
        switch (status) {
            case 1:
                return "2D";
            case 2:
                return "3D";
            case 3:
                return "3D_F";
            case 4:
                return "Float";
            case 5:
                return "Fixed";
            default:
                return "None";
        }
    }

    public static RTK_Model parseRTKStatus(short status) {
        RTK_Model model = new RTK_Model();
        model.rtk1_status = statusText(status);
        return model;
    }

    public static RTK_Model parseRTK2Status(byte status) {
        RTK_Model model = new RTK_Model();
        model.rtk2_status = statusText(status);
        return model;
    }

    public void setRtkAntenna(byte rtkAntenna) {
        this.rtkAntenna = rtkAntenna;
    }

    public String getRtk1_status() {
        return rtk1_status;
    }

    public String getRtk2_status() {
        return rtk2_status;
    }
}
