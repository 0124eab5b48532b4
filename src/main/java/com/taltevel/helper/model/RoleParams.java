/*
 * Account, server and role fields shared by role creation and entering the game. All fields are
 * public and final.
 */
package com.taltevel.helper.model;

/**
 * 创建角色与进入游戏共有的账号、区服和角色信息
 */
public class RoleParams {

    public final String userId;
    public final String userName;
    public final String serverId;
    public final String serverName;
    public final String roleId;
    public final String roleName;

    /**
     * Only code in this package can call this constructor, as CreateRoleParams and EnterGameParams
     * do through super.
     */
    RoleParams(String userId, String userName, String serverId, String serverName, String roleId, String roleName) {
        this.userId = userId;
        this.userName = userName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
