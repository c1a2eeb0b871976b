/*
 * One row of the custom-key table. id is the primary key, which GDUCustomKey sets to the key type,
 * menuType holds a CustomKeyMenu code, and combKey1 and combKey2 are stored as plain ints.
 */
package com.evralix.sdk.customkey;

public class RcCustomKeyBean {
    /**
     * Nullable, so an entity with no id lets the database assign one on insert.
     */
    private Long id;

    private int menuType;
    private int combKey1;
    private int combKey2;

    public RcCustomKeyBean(Long id, int menuType, int combKey1, int combKey2) {
        this.id = id;
        this.menuType = menuType;
        this.combKey1 = combKey1;
        this.combKey2 = combKey2;
    }

    public RcCustomKeyBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMenuType() {
        return this.menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public int getCombKey1() {
        return this.combKey1;
    }

    public void setCombKey1(int combKey1) {
        this.combKey1 = combKey1;
    }

    public int getCombKey2() {
        return this.combKey2;
    }

    public void setCombKey2(int combKey2) {
        this.combKey2 = combKey2;
    }
}
