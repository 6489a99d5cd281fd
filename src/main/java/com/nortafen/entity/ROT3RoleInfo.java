/*
 * Holds the role data the game reports through ROT3SDK.reportRoleInfo, with the report kind kept
 * as an InfoType. Fields stay null until set.
 */
package com.nortafen.entity;

/**
 * 角色信息
 */
public class ROT3RoleInfo {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String serverId;
    private String serverName;
    /**
     * Null until setType is called; getType then throws a NullPointerException.
     */
    private InfoType type;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 上报类型的序号：CREATE 为 0，ENTER 为 1，UPGRADE 为 2。
     */
    public int getType() {
        // Based on declaration order, so reordering the constants changes the numbers reported.
        return type.ordinal();
    }

    public void setType(InfoType type) {
        this.type = type;
    }

    public enum InfoType {
        CREATE,
        ENTER,
        UPGRADE
    }

}
