/*
 * Maps numeric gimbal or payload type codes to constants, each carrying an integer key and a text
 * label. Callers turn a received code into a constant with get, and read getKey or getValue back
 * out. Keys have gaps and are not in declaration order, so ordinal() cannot stand in for the key.
 */
package com.evralix.drone;

public enum GimbalType {
    ByrdT_None_Zoom(0, "ByrdT_None_Zoom"),
    ByrdT_4k(2, "ByrdT_4k"),
    ByrdT_10X_C_Zoom(3, "ByrdT_10X_C_Zoom"),
    ByrdT_30X_Zoom(4, "ByrdT_30X_Zoom"),
    ByrdT_GTIR800(5, "ByrdT_GTIR800"),
    ByrdT_TMS(6, "ByrdT_TMS"),
    ByrdT_Loudspeaker(8, "ByrdT_Loudspeaker"),
    ByrdT_Searchlight(9, "ByrdT_Searchlight"),
    ByrdT_Gas_Detector(10, "ByrdT_Gas_Detector"),
    ByrdT_35X_Zoom(12, "ByrdT_35X_Zoom"),
    FUGUAJI(13, "FuGuaJi"),
    ByrdT_4kc(15, "ByrdT_4kc"),
    ByrT_6k(20, "ByrT_6k"),
    ByrdT_10X_Zoom(23, "ByrdT_10X_Zoom"),
    //红外相机
    ByrT_IR_1K(26, "PDL-1K"),
    ByrT_6k_B(27, "ByrT_6k_B"),
    //双镜头相机
    Small_Double_Light(28, "PDL-300"),
    //扩音器
    MP130_LOUDSPEAKER(29, "mp130_loudspeaker"),
    GIMBAL_8KC(30, "gimbal_8kc"),
    //四光吊舱
    GIMBAL_FOUR_LIGHT(31, "gimbal_four_light"),
    /**
     * Key 33 is declared before key 32, one of several places where declaration order and key
     * order differ; reordering constants changes ordinal() and values() order but never a key.
     */
    DROPPER(33, "dropper"),
    //探照灯
    FLOODLIGHT(32, "flood_light"),
    FIVE_LENS_PTZ(35, "five_lens_ptz"),
    // 正射相机
    ORTHO_CAMERA(36, "gimbal_Orthophoto_camera"),
    GIMBAL_IR_1KG(37,"ir_1kg"),
    WATER_INTAKE_TOOL(128,"water_intake_tool"),
    LIDAR(129,"lidar"),
    GAS_DETECTOR(130,"GAS"),
    CUSTOM_GAS_DETECTOR(133,"CUSTOM_GAS"),//自定义 气体检测仪
    ByrdT_30X_Zoom_NEW(38, "PVL-30X"),
    GIMBAL_PTL600(39, "PTL600"),
    GIMBAL_PDL_10X(41, "PDL_10X"),
    GIMBAL_PDL_S220(42,"PDL_S220"),
    GIMBAL_PDL_300C(43,"PDL_300C"),
    GIMBAL_FOUR_LIGHT_NEW(44, "PQL01C"),
    GIMBAL_PDL_1kC(45, "PDL_1kC"),
    GIMBAL_MICRO_FOUR_LIGHT(47,"PQL02"),
    GIMBAL_450J(48,"450J"),
    GIMBAL_PDL_S200(53, "PDL_S200"),
    GIMBAL_PDL_S220PRO_FOUR_LIGHT(54, "PDL_S220Pro"),
    GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT(55, "PDL_S220Pro_SX"),
    GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT(56, "PDL_S220Pro_IR640"),
    GIMBAL_PTL_S220_IR640(57, "PTL_S220_IR640"),
    GIMBAL_PDL_S200_IR640(58, "PDL_S200_IR640"),
    GIMBAL_PQL02_SE(59,"PQL02SE"),
    GIMBAL_PWG01(60,"PWG01"),
    GIMBAL_CAPTURE_NET(134,"PGD01"),
    ByrT_DJI(18,"ByrT_DJI"),
    MULTI_MOUNT(241,"MultiMount"),
    //转接环
    GIMBAL_ADAPTER_RING(242,"AdapterRing");

    /**
     * Code for this constant; every key in the list is distinct, so get finds at most one match.
     */
    int key;
    String value;

    GimbalType(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    /**
     * Scans values() linearly and returns the constant whose key matches; an unlisted code such as
     * 1 or 7 returns null, so callers must check before use.
     */
    public static GimbalType get(int key) {
        for (GimbalType e : values()) {
            if (e.getKey() == key) {
                return e;
            }
        }
        return null;
    }
}
