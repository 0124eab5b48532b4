/*
 * Role-creation parameters that add a creation time and party name to the shared account and role
 * fields. BaseInterface copies only the server and role fields into User.
 */
package com.taltevel.helper.model;

/**
 * 创建角色参数
 */
public class CreateRoleParams extends RoleParams {

    public final long createTime;
    public final String partyName;

    public CreateRoleParams(String userId, String userName, String serverId, String serverName, String roleId,
            String roleName, long createTime, String partyName) {
        super(userId, userName, serverId, serverName, roleId, roleName);
        this.createTime = createTime;
        this.partyName = partyName;
    }
}
