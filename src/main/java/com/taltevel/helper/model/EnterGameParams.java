/*
 * Enter-game parameters that add level, creation time and VIP. BaseInterface copies level and VIP
 * into User along with the server and role fields.
 */
package com.taltevel.helper.model;

/**
 * 进入游戏参数
 */
public class EnterGameParams extends RoleParams {

    public final int roleLevel;
    public final long createTime;
    public final int roleVip;

    public EnterGameParams(String userId, String userName, String serverId, String serverName, String roleId,
            String roleName, int roleLevel, long createTime, int roleVip) {
        super(userId, userName, serverId, serverName, roleId, roleName);
        this.roleLevel = roleLevel;
        this.createTime = createTime;
        this.roleVip = roleVip;
    }
}
