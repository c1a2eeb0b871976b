/*
 * Reads and writes which menu function each remote-controller custom key is bound to, storing one
 * row per key with the key type as the row id.
 */
package com.evralix.sdk.customkey;

/**
 * 遥控器自定义按键功能
 */
public class GDUCustomKey {

    /**
     * 获取遥控器按键绑定的菜单功能
     * @param customKey
     * @return
     */
    public CustomKeyMenu getCustomKeySetting(CustomKey customKey) {
        // No CustomKey has type 0, so the helper's id-0 guard never applies here. A missing row or
        // a query failure gives null and falls through to MENU_NULL.
        RcCustomKeyBean bean = RcCustomKeyDaoHelper.query((int) customKey.type);
        if (bean != null) {
            int menuType = bean.getMenuType();
            // Turns the stored code back into a constant; any code not listed, including 0, gives
            // MENU_NULL.
            switch (menuType) {

                case 0x65:
                    return CustomKeyMenu.GIMBAL_CENTER;

                case 0x66:
                    return CustomKeyMenu.GIMBAL_DOWN;

                case 0x67:
                    return CustomKeyMenu.GIMBAL_CENTER_DOWN;

                case 0x68:
                    return CustomKeyMenu.GIMBAL_PITCH_CENTER;

                case 0x5:
                    return CustomKeyMenu.CHANGE_IMAGE_MODE;

                case 0x3:
                    return CustomKeyMenu.ADD_EV;

                case 0x4:
                    return CustomKeyMenu.DEV_EV;

                default:
                    break;
            }
        }
        return CustomKeyMenu.MENU_NULL;
    }


    /**
     * 设置自定义按键的功能
     * @param customKey     自定义的按键
     * @param customKeyMenu 按键定义的功能
     */
    public void setCustomKey(CustomKey customKey, CustomKeyMenu customKeyMenu) {
        // insertOrReplace keyed by the key type means a new binding overwrites the previous one
        // for that key; both combination-key values are stored as 0.
        RcCustomKeyDaoHelper.insertData(new RcCustomKeyBean((long) customKey.type, customKeyMenu.menu, 0, 0));
    }

}
