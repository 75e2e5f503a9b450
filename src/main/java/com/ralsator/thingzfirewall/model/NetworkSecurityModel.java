/*
 * Immutable menu tile: the constructor sets all three values and there are no setters.
 */
package com.ralsator.thingzfirewall.model;

/**
 * One dashboard menu tile: its name, icon drawable and the activity it opens.
 */
public class NetworkSecurityModel {

    private String menuName;
    private int menuIcon;
    /**
     * Class<?> accepts any class; nothing here checks that it is an Activity.
     */
    private Class<?> className;

    public NetworkSecurityModel(String menuName, int menuIcon, Class<?> className) {
        this.menuName = menuName;
        this.menuIcon = menuIcon;
        this.className = className;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public Class<?> getClassName() {
        return className;
    }
}
